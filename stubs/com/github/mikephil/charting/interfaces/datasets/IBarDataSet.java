// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.interfaces.datasets.IBarDataSet), which no registry here serves.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet extends IDataSet {
}
