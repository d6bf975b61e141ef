// Plain stand-in for the MPAndroidChart class AxisBase (the library is not served here).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    /**
     * Unset bounds stay 0 here; MPAndroidChart computes them from the data.
     */
    private float axisMaximum, axisMinimum;
    private int gridColor;
    private ValueFormatter valueFormatter;

    public void setAxisMaximum(float max) { axisMaximum = max; }
    public float getAxisMaximum() { return axisMaximum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMinimum() { return axisMinimum; }
    public void setGridColor(int color) { gridColor = color; }
    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
}
