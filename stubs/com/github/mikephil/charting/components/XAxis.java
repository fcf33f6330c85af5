// Stand-in for MPAndroidChart's XAxis: its labels go at the bottom, turned by the rotation angle.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    private float labelRotationAngle;

    // The chart always puts the x axis at the bottom, where the app places it.
    public void setPosition(XAxisPosition position) {
    }

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }
}
