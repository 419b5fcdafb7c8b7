/*
 * Sets every ListView to a transparent cache colour hint and a 2 dp divider height converted to
 * pixels. Each constructor calls init after super, so these values override any set from XML.
 */
package com.galdatro.darsyar.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.galdatro.utils.Convertor;

public class ListView extends android.widget.ListView {

    public ListView(Context context) {
        super(context, null);
        init();
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        setCacheColorHint(Color.TRANSPARENT);
        setDividerHeight(Convertor.dpToPx(getContext(),2));

    }
}
