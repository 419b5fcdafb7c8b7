package com.galdatro.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.galdatro.darsyar.R;

/**
 * Floating action button: a round accent-coloured button with an icon and a ripple. It has no
 * elevation, so the input panel that a layout places after it lies on top and takes the taps.
 */
public class FAB extends ImageButton {

    public FAB(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(getResources().getColor(R.color.colorAccent));
        setBackground(new RippleDrawable(ColorStateList.valueOf(0x40FFFFFF), circle, null));
    }
}
