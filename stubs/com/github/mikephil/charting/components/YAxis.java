// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.components.YAxis), which no registry here serves.
package com.github.mikephil.charting.components;

/** A value axis on the left or right of the chart; its labels sit outside the chart. */
public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private float spaceTop = 10f;
    private Float axisMinimum;

    /** Labels always sit outside the chart here, the one position the app asks for. */
    public void setPosition(YAxisLabelPosition position) {
    }

    /** Room above the largest value, in percent of the value range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** The axis range for data from dataMin to dataMax: {bottom, top}. */
    public float[] range(float dataMin, float dataMax) {
        float min = axisMinimum != null ? axisMinimum : Math.min(0, dataMin);
        float max = Math.max(min, dataMax);
        if (max - min == 0) max = min + 1;
        return new float[]{min, max + (max - min) * spaceTop / 100f};
    }
}
