// Stand-in for MPAndroidChart's Description: the text in the chart's bottom right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    public Description() {
        setTextSize(8f);
    }

    public String getText() {
        return "Description Label";
    }
}
