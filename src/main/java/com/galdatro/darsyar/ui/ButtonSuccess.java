/*
 * Styles a RippleView as a button with white, centred 18-size text, the bg_button background and
 * no extra font padding. Each constructor runs init after super, so these values replace any that
 * were set from XML attributes. The one-argument constructor passes null attributes and the
 * two-argument one passes a default style of 0.
 */
package com.galdatro.darsyar.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galdatro.darsyar.R;
import com.galdatro.ui.RippleView;

public class ButtonSuccess extends RippleView {

    public ButtonSuccess(Context context) {
        super(context, null);
        init();
    }

    public ButtonSuccess(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public ButtonSuccess(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.bg_button);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        setTextSize(18);
    }
}
