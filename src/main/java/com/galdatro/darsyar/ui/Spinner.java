/*
 * Wraps a platform Spinner inside a FrameLayout, inflating a right-to-left or left-to-right layout
 * chosen by the dir_rtl attribute, which defaults to true. The adapter, selection and listener
 * methods pass straight through to the inner spinner, which each layout must give the id spinner.
 * In the layout preview init returns early, so the inner spinner stays null.
 */
package com.galdatro.darsyar.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;

import com.galdatro.darsyar.R;

public class Spinner extends FrameLayout {

    /**
     * Only read when init chooses the layout; changing it later with setRTL does not inflate
     * again.
     */
    private boolean isRTL = true;

    private android.widget.Spinner spinner;

    public Spinner(Context context) {
        super(context);
        init(context, null, 0);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (isInEditMode()) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.dir, defStyle, 0);
        isRTL = a.getBoolean(R.styleable.dir_rtl, true);
        // The TypedArray is recycled once the single value has been read.
        a.recycle();
        LayoutInflater.from(getContext()).inflate((!isRTL) ? R.layout.spinner_layout_ltr : R.layout.spinner_layout_rtl, this);
        spinner = findViewById(R.id.spinner);

    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public boolean isRTL() {
        return isRTL;
    }

    /**
     * This only updates the flag and does not swap the inflated layout.
     */
    public void setRTL(boolean isRTL) {
        this.isRTL = isRTL;
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public void setSelection(int selectedItemPosition) {
        spinner.setSelection(selectedItemPosition);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }
}
