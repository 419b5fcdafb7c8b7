// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.interfaces.datasets.IDataSet), which no registry here serves.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** What a chart reads from a data set to draw it. */
public interface IDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    String getLabel();

    /** The colour of the entry at index; the colours repeat when there are fewer of them. */
    int getColor(int index);

    boolean isDrawValuesEnabled();
}
