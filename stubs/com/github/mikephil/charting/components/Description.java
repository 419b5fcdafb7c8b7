// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.components.Description), which no registry here serves.
package com.github.mikephil.charting.components;

/** The chart's description; the app gives it no text and only switches it off, so none is drawn. */
public class Description {
    public void setEnabled(boolean enabled) {
    }
}
