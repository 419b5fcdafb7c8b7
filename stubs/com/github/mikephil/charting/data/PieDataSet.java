// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.data.PieDataSet), which no registry here serves.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/** The slices of a pie; each entry takes the colour at its index. */
public class PieDataSet extends DataSet<PieEntry> {
    /** Unset, the entry labels go inside their slices. */
    public enum ValuePosition {
        OUTSIDE_SLICE
    }

    private float sliceSpace;
    private ValuePosition xValuePosition;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public ValuePosition getXValuePosition() {
        return xValuePosition;
    }

    /** Entries carry no icons here, so icon settings have nothing to act on. */
    public void setDrawIcons(boolean enabled) {
    }

    /** Gap between slices in dp. */
    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    public void setIconsOffset(MPPointF offset) {
    }

    /** A slice is selected by touch, which this stand-in has not. */
    public void setSelectionShift(float shift) {
    }

    /** Where the entry labels go: inside their slice or outside it. */
    public void setXValuePosition(ValuePosition position) {
        xValuePosition = position;
    }
}
