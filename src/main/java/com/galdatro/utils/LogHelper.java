package com.galdatro.utils;

import android.util.Log;

/**
 * Debug and error logging; the arguments are joined by spaces, an exception also logs its trace.
 */
public class LogHelper {
    private static final String TAG = "Dorfak";

    public static void d(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void e(Object... parts) {
        Throwable t = null;
        for (Object part : parts) if (part instanceof Throwable) t = (Throwable) part;
        Log.e(TAG, join(parts), t);
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) sb.append(sb.length() > 0 ? " " : "").append(part);
        return sb.toString();
    }
}
