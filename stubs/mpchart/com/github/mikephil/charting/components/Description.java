// Stand-in for MPAndroidChart 3.1.0 (Description): only the members this app calls.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
