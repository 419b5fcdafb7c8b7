// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.data.PieEntry), which no registry here serves.
package com.github.mikephil.charting.data;

/** A slice: its value and the label drawn beside it and in the legend. */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(0, value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
