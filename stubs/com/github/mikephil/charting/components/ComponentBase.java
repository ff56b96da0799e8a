/* Stand-in for MPAndroidChart's ComponentBase (see README): settings shared by chart parts. */
package com.github.mikephil.charting.components;

public class ComponentBase {
    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }
}
