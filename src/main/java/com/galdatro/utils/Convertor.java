/*
 * Converts dp to whole pixels by the display density, rounded: 10 dp at density 1.5 gives 15.
 */
package com.galdatro.utils;

import android.content.Context;

/**
 * Unit conversion.
 */
public class Convertor {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
