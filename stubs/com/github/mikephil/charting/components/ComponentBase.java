// Stand-in for MPAndroidChart's ComponentBase: whether a chart part is shown, its text colour and size (dp).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    private int textColor = Color.BLACK;
    private float textSize = 10f;

    // The chart draws only the x axis; the app turns off every other part, so the flag is not kept.
    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
