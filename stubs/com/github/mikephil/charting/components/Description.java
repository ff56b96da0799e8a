/* Stand-in for MPAndroidChart's Description (see README): the chart's description text. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
