// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.utils.MPPointF), which no registry here serves.
// The app makes one only as an icon offset, and entries carry no icons here (see PieDataSet).
package com.github.mikephil.charting.utils;

public class MPPointF {
    public MPPointF(float x, float y) {
    }
}
