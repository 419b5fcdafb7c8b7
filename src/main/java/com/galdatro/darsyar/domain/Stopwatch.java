/*
 * Stores the stopwatch's time, lap and running flag in the STOPWATCH_PREF shared preferences, so
 * the values outlive the screen or process that set them. Each value has a static getter and
 * setter that open the preferences on every call.
 */
package com.galdatro.darsyar.domain;

import android.content.Context;

public class Stopwatch {

    private static final String STOPWATCH_PREF = "STOPWATCH_PREF";
    private static final String TIME = "TIME";
    private static final String LAP = "LAP";
    private static final String RUNNING = "RUNNING";

    public static long getTime(Context context) {
        // Returns 0 when no time was stored yet, and getLap likewise returns 0 for a missing lap.
        return context.getSharedPreferences(STOPWATCH_PREF, Context.MODE_PRIVATE).getLong(TIME, 0);
    }

    public static void setTime(Context context, long time) {
        // apply writes in the background, but a getter called afterwards in the same process still
        // sees the new value.
        context.getSharedPreferences(STOPWATCH_PREF, Context.MODE_PRIVATE).edit().putLong(TIME, time).apply();
    }

    public static long getLap(Context context) {
        return context.getSharedPreferences(STOPWATCH_PREF, Context.MODE_PRIVATE).getLong(LAP, 0);
    }

    public static void setLap(Context context, long lap) {
        context.getSharedPreferences(STOPWATCH_PREF, Context.MODE_PRIVATE).edit().putLong(LAP, lap).apply();
    }

    public static boolean isRunning(Context context) {
        // Defaults to false, so a fresh install reads as stopped.
        return context.getSharedPreferences(STOPWATCH_PREF, Context.MODE_PRIVATE).getBoolean(RUNNING, false);
    }

    public static void setRunning(Context context, boolean running) {
        context.getSharedPreferences(STOPWATCH_PREF, Context.MODE_PRIVATE).edit().putBoolean(RUNNING, running).apply();
    }

}
