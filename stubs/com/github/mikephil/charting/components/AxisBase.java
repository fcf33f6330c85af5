// Stand-in for MPAndroidChart's AxisBase: label step, label formatter and minimum of an axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private float granularity = 1f;
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };
    private float axisMinimum = Float.NaN;

    // The chart draws no grid lines, which the app turns off.
    public void setDrawGridLines(boolean enabled) {
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public boolean isAxisMinCustom() {
        return !Float.isNaN(axisMinimum);
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }
}
