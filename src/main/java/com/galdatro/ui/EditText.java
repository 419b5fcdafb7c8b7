/*
 * Each constructor of this EditText ends in init, so the typeface is set however the view is
 * created.
 */
package com.galdatro.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.galdatro.darsyar.ui.UIHelper;

/** EditText in the Persian typeface. */
public class EditText extends android.widget.EditText {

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
        // Skipped in a layout editor's preview, which then shows the default face.
        if (!isInEditMode()) {
            setTypeface(UIHelper.getFace(getContext()));
        }
    }
}
