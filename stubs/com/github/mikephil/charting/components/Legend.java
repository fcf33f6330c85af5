// Stand-in for MPAndroidChart's Legend: the key under the chart, which the app turns off.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
