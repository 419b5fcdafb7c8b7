// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.components.XAxis), which no registry here serves.
package com.github.mikephil.charting.components;

/** The x axis; its labels are drawn on top unless it is put at the bottom. */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
