/*
 * Sets the Persian typeface from UIHelper in the constructor, except in a layout editor's preview.
 */
package com.galdatro.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.galdatro.darsyar.ui.UIHelper;

/** TextView in the Persian typeface (assets/fonts/fa.ttf). */
public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(UIHelper.getFace(context));
        }
    }
}
