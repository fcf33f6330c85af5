// Stand-in for MPAndroidChart's Legend: colour and label of each data set under the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
