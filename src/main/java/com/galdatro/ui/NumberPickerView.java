package com.galdatro.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

/** Wheel of text values; getValue and setValue work with the index of the shown value. */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the typeface of the text field that shows the selected value. */
    public void setContentTextTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof android.widget.TextView) {
                ((android.widget.TextView) child).setTypeface(typeface);
            }
        }
        invalidate();
    }

    /** Shows the given values, indexed from 0. */
    public void refreshByNewDisplayedValues(String[] values) {
        // The old values are cleared first: NumberPicker refuses a range longer than its values.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
    }
}
