/* Stand-in for MPAndroidChart's YAxis (see README). */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
