// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.formatter.IValueFormatter), which no registry here serves.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/** Gives the text drawn beside an entry for its (possibly percent) value. */
public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
