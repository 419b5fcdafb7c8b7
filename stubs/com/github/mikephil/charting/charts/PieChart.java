// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.charts.PieChart), which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * One slice per entry, sized by its share of the total, with the value written in the slice and
 * the entry's label in it or beside it. The legend lists the entries.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private int entryLabelColor = Color.WHITE;
    private Typeface entryLabelTypeface;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Writes each value as its percentage of the total instead of the value itself. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
        invalidate();
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
        invalidate();
    }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    /** No centre text is ever given, so none is drawn. */
    public void setDrawCenterText(boolean enabled) {
    }

    /**
     * The typeface is ignored in this stub, while MPAndroidChart uses it for the text drawn in the
     * centre of the hole.
     */
    public void setCenterTextTypeface(Typeface typeface) {
    }

    /** The angle in degrees (clockwise from 3 o'clock) where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    /** No touch handling here, so the pie is never turned by hand. */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
        invalidate();
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelTypeface = typeface;
        invalidate();
    }

    /** In dp. */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
        invalidate();
    }

    @Override
    protected void legendItems(List<String> labels, List<Integer> colors) {
        for (PieDataSet set : getData().getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                labels.add(set.getEntryForIndex(i).getLabel());
                colors.add(set.getColor(i));
            }
        }
    }

    @Override
    protected void drawContent(Canvas canvas, RectF area) {
        PieDataSet set = getData().getDataSetByIndex(0);
        boolean outside = set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) total += Math.abs(set.getEntryForIndex(i).getValue());
        float cx = area.centerX(), cy = area.centerY();
        float radius = Math.min(area.width(), area.height()) / 2f * (outside ? 0.7f : 0.95f);
        if (radius <= 0) return;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float[] start = new float[set.getEntryCount() + 1];
        start[0] = rotationAngle;
        paint.reset();
        paint.setAntiAlias(true);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = total == 0 ? 0 : Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            start[i + 1] = start[i] + sweep;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start[i], sweep, true, paint);
        }
        // Gaps are imitated by painting lines in the hole colour along each slice edge, whereas
        // MPAndroidChart leaves real gaps between the slices.
        if (set.getSliceSpace() > 0 && set.getEntryCount() > 1) {
            paint.setColor(holeColor);
            paint.setStrokeWidth(dp(set.getSliceSpace()));
            for (int i = 0; i < set.getEntryCount(); i++) {
                double a = Math.toRadians(start[i]);
                canvas.drawLine(cx, cy, cx + radius * (float) Math.cos(a), cy + radius * (float) Math.sin(a), paint);
            }
        }
        float inner = 0;
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            inner = radius * holeRadius / 100f;
            canvas.drawCircle(cx, cy, inner, paint);
        }
        float mid = inner > 0 ? (radius + Math.max(inner, radius * transparentCircleRadius / 100f)) / 2f : radius * 0.65f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            double a = Math.toRadians((start[i] + start[i + 1]) / 2f);
            float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
            float value = usePercentValues ? (total == 0 ? 0 : Math.abs(e.getValue()) / total * 100f) : e.getValue();
            valuePaint();
            float lineHeight = paint.getFontSpacing();
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(valueText(value, e, 0), cx + mid * cos, cy + mid * sin - (outside ? paint.ascent() / 2 : 0), paint);
            }
            if (e.getLabel() == null) continue;
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(entryLabelColor);
            paint.setTypeface(entryLabelTypeface);
            paint.setTextSize(dp(entryLabelTextSize));
            if (outside) {
                paint.setStrokeWidth(dp(1));
                canvas.drawLine(cx + radius * cos, cy + radius * sin, cx + radius * 1.1f * cos, cy + radius * 1.1f * sin, paint);
                paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(e.getLabel(), cx + radius * 1.13f * cos, cy + radius * 1.13f * sin - paint.ascent() / 2, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(e.getLabel(), cx + mid * cos, cy + mid * sin + lineHeight, paint);
            }
        }
    }
}
