// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.formatter.IAxisValueFormatter), which no registry here serves.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Gives the label an axis shows at a value. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
