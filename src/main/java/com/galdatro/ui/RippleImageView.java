package com.galdatro.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Clickable icon with a round ripple behind the image when the layout gives it no background. */
public class RippleImageView extends ImageView {

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        if (getBackground() == null) {
            setBackground(new RippleDrawable(ColorStateList.valueOf(0x33000000), null, null));
        }
    }
}
