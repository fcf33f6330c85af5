// Stand-in for MPAndroidChart's YAxis: a value axis; the app hides both, and only the left one's minimum is used.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
