// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.charts.BarChart), which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Bars from y = 0 to each entry's value. Bars of several data sets at the same x share that
 * slot side by side, in data-set order.
 */
public class BarChart extends BarLineChartBase<BarData> {
    /**
     * Each x slot is fixed here at 0.85 x units, MPAndroidChart's default bar width.
     */
    private static final float SLOT = 0.85f;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean fitBars;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    /** Widens the x range so the outer bars are shown whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        invalidate();
    }

    @Override
    protected float xPadding() {
        return fitBars ? 0.5f : 0f;
    }

    @Override
    protected void drawEntries(Canvas canvas) {
        BarData data = getData();
        Map<Float, List<int[]>> slots = new TreeMap<>();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Float x = set.getEntryForIndex(i).getX();
                if (!slots.containsKey(x)) slots.put(x, new ArrayList<int[]>());
                slots.get(x).add(new int[]{s, i});
            }
        }
        for (Map.Entry<Float, List<int[]>> slot : slots.entrySet()) {
            // Here bars of several sets at one x are split side by side on their own. In
            // MPAndroidChart they overlap unless groupBars is called.
            float width = SLOT / slot.getValue().size();
            float left = slot.getKey() - SLOT / 2;
            for (int[] at : slot.getValue()) {
                IBarDataSet set = data.getDataSetByIndex(at[0]);
                Entry e = set.getEntryForIndex(at[1]);
                float l = px(left), r = px(left + width);
                left += width;
                paint.reset();
                paint.setAntiAlias(true);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(l, content.top, r, content.bottom, paint);
                }
                float top = py(Math.max(e.getY(), 0)), bottom = py(Math.min(e.getY(), 0));
                paint.setColor(set.getColor(at[1]));
                canvas.drawRect(l, Math.max(top, content.top), r, Math.min(bottom, content.bottom), paint);
                if (set.isDrawValuesEnabled() && valuesShown()) {
                    valuePaint();
                    float y = drawValueAboveBar ? top - dp(3) : top + dp(3) - paint.ascent();
                    canvas.drawText(valueText(e.getY(), e, at[0]), (l + r) / 2, y, paint);
                }
            }
        }
    }
}
