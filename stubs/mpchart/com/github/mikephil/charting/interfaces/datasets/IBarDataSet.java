// Stand-in for MPAndroidChart 3.1.0 (IBarDataSet): only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    int getEntryCount();
    BarEntry getEntryForIndex(int index);
    String getLabel();
    int getColor();
    int getHighLightColor();
    int getHighLightAlpha();
    boolean isDrawValuesEnabled();
    float getValueTextSize();
}
