package com.galdatro.ui;

import android.content.Context;
import android.util.AttributeSet;

/** TextView for Latin text: keeps the system typeface and lays out left to right. */
public class EnTextView extends android.widget.TextView {

    public EnTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextDirection(TEXT_DIRECTION_LTR);
    }
}
