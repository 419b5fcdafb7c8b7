/*
 * Extends the library CheckBox with the bg_cb drawable on the right, a 10 dp gap converted to
 * pixels, and grey text. init runs after each super constructor, so it overrides XML values, and
 * it skips all styling in the layout editor preview.
 */
package com.galdatro.darsyar.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.galdatro.darsyar.R;
import com.galdatro.utils.Convertor;

public class CheckBox extends com.galdatro.ui.CheckBox {
    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckBox(Context context) {
        super(context);
        init();
    }

    private void init() {
        // isInEditMode is true in the layout preview, where resources and Convertor calls are
        // skipped.
        if (isInEditMode()) {
            return;
        }
        setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.bg_cb,0);
        setCompoundDrawablePadding(Convertor.dpToPx(getContext(),10));
        setTextColor(Color.parseColor("#737374"));
    }

}
