/*
 * A CheckBox whose three constructors all end in init, which sets the Persian typeface from
 * UIHelper.
 */
package com.galdatro.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.galdatro.darsyar.ui.UIHelper;

/** CheckBox with its text in the Persian typeface. */
public class CheckBox extends android.widget.CheckBox {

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
        // Layout editors run the view in edit mode, where the typeface lookup is skipped and the
        // default face shows.
        if (!isInEditMode()) {
            setTypeface(UIHelper.getFace(getContext()));
        }
    }
}
