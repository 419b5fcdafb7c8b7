// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.charts.BarLineChartBase), which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/** A chart on an x axis and left and right y axes; entries are placed against the left axis. */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private int maxVisibleValueCount = 100;
    /** Where entries go: the content rectangle and the x and y ranges it shows. */
    protected final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** No touch handling here (see Chart): zoom, drag and scale settings have nothing to act on. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** Values are written beside entries only while the chart holds at most this many entries. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
        invalidate();
    }

    protected boolean valuesShown() {
        return getData().getEntryCount() <= maxVisibleValueCount;
    }

    protected float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    protected float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    /** Room left of the smallest and right of the largest x value, in x units. */
    protected abstract float xPadding();

    protected abstract void drawEntries(Canvas canvas);

    @Override
    protected void legendItems(List<String> labels, List<Integer> colors) {
        for (IDataSet set : getData().getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }

    @Override
    protected void drawContent(Canvas canvas, RectF area) {
        T data = getData();
        xMin = data.bound(false, false) - xPadding();
        xMax = data.bound(false, true) + xPadding();
        if (xMax <= xMin) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        float[] left = axisLeft.range(data.bound(true, false), data.bound(true, true));
        float[] right = axisRight.range(data.bound(true, false), data.bound(true, true));
        // In MPAndroidChart a data set may depend on the right axis. Here every entry is scaled by
        // the left axis range, and the right range only places the right axis labels.
        yMin = left[0];
        yMax = left[1];
        axisPaint(axisLeft);
        float[] leftValues = axisLeft.labelValues(left[0], left[1]);
        float[] rightValues = axisRight.labelValues(right[0], right[1]);
        float textHeight = paint.getFontSpacing();
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        content.set(area.left + labelWidth(axisLeft, leftValues) + dp(4), area.top + (xBottom ? textHeight / 2 : textHeight + dp(4)),
                area.right - labelWidth(axisRight, rightValues) - dp(4), area.bottom - (xBottom ? textHeight + dp(4) : textHeight / 2));
        if (content.width() <= 0 || content.height() <= 0) return;
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, leftValues, left, true);
        drawYAxis(canvas, axisRight, rightValues, right, false);
        axisPaint(xAxis);
        for (float v : xAxis.labelValues(xMin, xMax)) {
            float x = px(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v, xAxis), x,
                    xBottom ? content.bottom + dp(2) - paint.ascent() : content.top - dp(2) - paint.descent(), paint);
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(content.left, xBottom ? content.bottom : content.top, content.right, xBottom ? content.bottom : content.top, paint);
        drawEntries(canvas);
    }

    private void axisPaint(AxisBase axis) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(dp(10));
        paint.setTypeface(axis.getTypeface());
        paint.setStrokeWidth(dp(1) / 2);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private float labelWidth(YAxis axis, float[] values) {
        axisPaint(axis);
        float w = 0;
        for (float v : values) w = Math.max(w, paint.measureText(axis.getValueFormatter().getFormattedValue(v, axis)));
        return w;
    }

    /** The axis line, its labels outside the chart and, for the left axis, its grid lines. */
    private void drawYAxis(Canvas canvas, YAxis axis, float[] values, float[] range, boolean isLeft) {
        axisPaint(axis);
        float x = isLeft ? content.left : content.right;
        paint.setColor(Color.GRAY);
        canvas.drawLine(x, content.top, x, content.bottom, paint);
        paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : values) {
            float y = content.bottom - (v - range[0]) / (range[1] - range[0]) * content.height();
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(axis.getValueFormatter().getFormattedValue(v, axis), isLeft ? x - dp(4) : x + dp(4),
                    y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
