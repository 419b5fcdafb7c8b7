// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.charts.Chart), which no registry here serves.
// A chart is a View that keeps the data and settings it is given and draws its entries plainly;
// there is no animation engine and no touch handling.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final float[] extraOffsets = new float[4];
    private final DecimalFormat defaultValueFormat = new DecimalFormat("###,###,##0.#");
    private T data;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** No touch handling here: touch, drag and highlight settings have nothing to act on. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** Nothing is ever highlighted here; the app only clears highlights (null). */
    public void highlightValues(Entry[] entries) {
        invalidate();
    }

    /** Extra room around the chart in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    /** No animation engine here: the chart is redrawn at once in its final state. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The text written for an entry's value (already turned into a percentage where asked). */
    protected String valueText(float value, Entry entry, int dataSetIndex) {
        IValueFormatter f = data.getValueFormatter();
        return f != null ? f.getFormattedValue(value, entry, dataSetIndex) : defaultValueFormat.format(value);
    }

    /** Sets the paint up for writing values. */
    protected void valuePaint() {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(dp(data.getValueTextSize()));
        paint.setTypeface(data.getValueTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Fills the legend's labels and colours in order. */
    protected abstract void legendItems(List<String> labels, List<Integer> colors);

    /** Draws axes and entries into the area left after the legend. */
    protected abstract void drawContent(Canvas canvas, RectF area);

    @Override
    protected void onDraw(Canvas canvas) {
        RectF area = new RectF(getPaddingLeft() + dp(extraOffsets[0]), getPaddingTop() + dp(extraOffsets[1]),
                getWidth() - getPaddingRight() - dp(extraOffsets[2]), getHeight() - getPaddingBottom() - dp(extraOffsets[3]));
        if (data == null || data.getEntryCount() == 0) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", area.centerX(), area.centerY(), paint);
            return;
        }
        area.bottom -= drawLegend(null, area);
        drawContent(canvas, area);
        drawLegend(canvas, area);
    }

    /**
     * Lays the legend out in rows under area (wrapping when word wrap is on) and returns its
     * height; draws it too when canvas is given.
     */
    private float drawLegend(Canvas canvas, RectF area) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        legendItems(labels, colors);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTypeface(legend.getTypeface());
        float form = dp(legend.getFormSize()), gap = dp(legend.getFormToTextSpace()), space = dp(legend.getXEntrySpace());
        float rowHeight = Math.max(form, paint.getFontSpacing()) + dp(3);
        boolean rtl = legend.getDirection() == Legend.LegendDirection.RIGHT_TO_LEFT;
        List<List<Integer>> rows = new ArrayList<>();
        List<Float> widths = new ArrayList<>();
        float rowWidth = 0;
        for (int i = 0; i < labels.size(); i++) {
            float w = form + gap + paint.measureText(labels.get(i) == null ? "" : labels.get(i));
            if (rows.isEmpty() || (legend.isWordWrapEnabled() && rowWidth + space + w > area.width())) {
                if (!rows.isEmpty()) widths.add(rowWidth);
                rows.add(new ArrayList<Integer>());
                rowWidth = w;
            } else {
                rowWidth += space + w;
            }
            rows.get(rows.size() - 1).add(i);
        }
        widths.add(rowWidth);
        float height = rows.size() * rowHeight + dp(4);
        if (canvas == null) return height;
        float y = area.bottom + dp(4);
        for (int r = 0; r < rows.size(); r++, y += rowHeight) {
            boolean right = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT;
            float x = right ? area.right - widths.get(r) : area.left;
            if (rtl) x += widths.get(r);
            float base = y + (rowHeight - paint.descent() - paint.ascent()) / 2f;
            for (int i : rows.get(r)) {
                String label = labels.get(i) == null ? "" : labels.get(i);
                float tw = paint.measureText(label);
                float formLeft = rtl ? x - form : x;
                paint.setColor(colors.get(i));
                canvas.drawRect(formLeft, y + (rowHeight - form) / 2f, formLeft + form, y + (rowHeight + form) / 2f, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(label, rtl ? formLeft - gap - tw : formLeft + form + gap, base, paint);
                x += (rtl ? -1 : 1) * (form + gap + tw + space);
            }
        }
        return height;
    }
}
