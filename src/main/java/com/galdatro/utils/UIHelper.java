package com.galdatro.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's Persian typeface, loaded once from the asset "fonts/fa.ttf".
 */
public class UIHelper {
    private static Typeface face;

    public static Typeface getFace(Context context) {
        if (face == null) face = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/fa.ttf");
        return face;
    }
}
