// Stand-in for MPAndroidChart 3.1.0 (IndexAxisValueFormatter): only the members this app calls.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final String[] mValues;

    public IndexAxisValueFormatter(String... values) {
        mValues = values;
    }

    /** The label at the whole index value, or "" when value is not a whole index in range. */
    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= mValues.length || index != (int) value) return "";
        return mValues[index];
    }
}
