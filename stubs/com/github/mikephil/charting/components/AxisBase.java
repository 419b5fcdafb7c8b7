// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.components.AxisBase), which no registry here serves.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** What the x and y axes share: labels, their formatter and spacing, and grid lines. */
public abstract class AxisBase {
    private Typeface typeface;
    private boolean drawGridLines = true;
    private float granularity;
    private int labelCount = 6;
    private boolean forceLabels;
    private IAxisValueFormatter valueFormatter;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** About count labels; with force, exactly count labels spread evenly from bottom to top. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        if (valueFormatter == null) valueFormatter = new DefaultAxisValueFormatter(1);
        return valueFormatter;
    }

    /** The values in [min, max] where labels (and grid lines) go. */
    public float[] labelValues(float min, float max) {
        float range = max - min;
        if (forceLabels || range <= 0) {
            float[] v = new float[range <= 0 ? 1 : labelCount];
            for (int i = 0; i < v.length; i++) v[i] = v.length == 1 ? min : min + range * i / (v.length - 1);
            return v;
        }
        double raw = range / labelCount;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw / mag > 5 ? 10 * mag : raw / mag > 2 ? 5 * mag : raw / mag > 1 ? 2 * mag : mag;
        if (granularity > 0 && step < granularity) step = granularity;
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step + 1e-6) + 1;
        float[] v = new float[Math.max(0, n)];
        for (int i = 0; i < v.length; i++) v[i] = (float) (first + i * step);
        return v;
    }
}
