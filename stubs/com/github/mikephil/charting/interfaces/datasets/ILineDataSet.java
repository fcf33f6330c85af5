// Stand-in for MPAndroidChart's ILineDataSet: what a LineChart reads from a line's data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    float getLineWidth();

    int getValueTextColor();

    float getValueTextSize();

    ValueFormatter getValueFormatter();
}
