// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.components.Description), which no registry here serves.
package com.github.mikephil.charting.components;

/** The chart's description; the app only switches it off, and no text is ever given to it. */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
