// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.data.PieDataSet), which no registry here serves.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/** The slices of a pie; each entry takes the colour at its index. */
public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition {
        INSIDE_SLICE, OUTSIDE_SLICE
    }

    private boolean drawIcons = true;
    private float sliceSpace;
    private MPPointF iconsOffset = new MPPointF(0, 0);
    private float selectionShift = 18f;
    private ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public ValuePosition getXValuePosition() {
        return xValuePosition;
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    /** Gap between slices in dp. */
    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    public void setIconsOffset(MPPointF offset) {
        iconsOffset = offset;
    }

    /** Kept for a selected slice, which needs touch; this stand-in has none. */
    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    /** Where the entry labels go: inside their slice or outside it. */
    public void setXValuePosition(ValuePosition position) {
        xValuePosition = position;
    }
}
