/*
 * Draws a centred row of dots, one for each item in the attached ViewPager's adapter, and redraws
 * on every page change. With no pager or no adapter the count is 0 and nothing is drawn.
 */
package com.galdatro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galdatro.darsyar.R;

/** One dot per page of a ViewPager; the dot of the current page is in the accent colour. */
public class CircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four density-independent pixels, converted to pixels for the screen's density.
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // The number of dots can change the measured width, so a new layout is requested as well
        // as a redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes three radii of room: its diameter and one radius of gap.
        int width = (int) (getCount() * radius * 3) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // Centres the row: with 3 dots, radius 8 and width 100, the row spans 72, so x = 14 + 12 =
        // 26 and the dots sit at 26, 50 and 74.
        float x = (getWidth() - count * radius * 3) / 2 + radius * 1.5f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // viewPager is non-null here, because a count above 0 needs it.
            paint.setColor(i == viewPager.getCurrentItem()
                    ? getResources().getColor(R.color.colorAccent) : 0xFFBDBDBD);
            canvas.drawCircle(x + i * radius * 3, y, radius, paint);
        }
    }
}
