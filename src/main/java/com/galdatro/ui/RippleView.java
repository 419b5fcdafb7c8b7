/*
 * Draws its own RippleDrawable over the text instead of using it as the background, and keeps it
 * in step with the view. Pressed state, touch point and size are passed to it, and the view
 * accepts the drawable's invalidations.
 */
package com.galdatro.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import com.galdatro.darsyar.ui.UIHelper;

/**
 * Clickable Persian text (a button) that draws a ripple over its background when touched, so any
 * background set on it keeps the effect.
 */
public class RippleView extends android.widget.TextView {

    private RippleDrawable ripple;

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        if (!isInEditMode()) {
            setTypeface(UIHelper.getFace(context));
        }
        setRippleColor(0x33000000);
    }

    public void setRippleColor(int color) {
        if (ripple != null) {
            // Detaches the old drawable so its callbacks no longer redraw this view.
            ripple.setCallback(null);
        }
        // The mask keeps the ripple inside the view's bounds.
        ripple = new RippleDrawable(ColorStateList.valueOf(color), null, new ColorDrawable(Color.WHITE));
        ripple.setCallback(this);
        // Copies the current pressed state, so a ripple set in the middle of a press starts in
        // step.
        ripple.setState(getDrawableState());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds follow the scroll offset, so the ripple covers the visible area of scrolled
        // text.
        ripple.setBounds(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        ripple.draw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Guards against calls made before setRippleColor has run.
        if (ripple != null) {
            ripple.setState(getDrawableState());
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (ripple != null) {
            ripple.setHotspot(x, y);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, the ripple's animation frames would not redraw the view.
        return who == ripple || super.verifyDrawable(who);
    }
}
