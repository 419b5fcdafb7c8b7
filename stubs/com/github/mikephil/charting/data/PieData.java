// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.data.PieData), which no registry here serves.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/** One pie: a single data set of slices. */
public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(new ArrayList<PieDataSet>());
        addDataSet(dataSet);
    }
}
