package com.galdatro.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/** Persian one-line text that scrolls without end when it is wider than the view. */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        // A marquee only runs while the view is selected or focused.
        setSelected(true);
    }
}
