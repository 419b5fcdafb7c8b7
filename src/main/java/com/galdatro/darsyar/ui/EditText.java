/*
 * Extends the library EditText with the bg_edittext background, a dark translucent text colour and
 * a grey hint colour. The styling runs after each super constructor, so it overrides XML values,
 * and it is skipped in the layout editor preview.
 */
package com.galdatro.darsyar.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.galdatro.darsyar.R;

public class EditText extends com.galdatro.ui.EditText {

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public EditText(Context context) {
        super(context);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }
        setBackgroundResource(R.drawable.bg_edittext);
        setTextColor(Color.parseColor("#CF000000"));
        setHintTextColor(Color.parseColor("#999999"));
    }
}
