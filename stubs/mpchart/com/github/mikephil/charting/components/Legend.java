// Stand-in for MPAndroidChart 3.1.0 (Legend): only the members this app calls.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
