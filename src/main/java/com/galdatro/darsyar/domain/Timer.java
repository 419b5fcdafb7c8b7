/*
 * Keeps a timer's state in static get and set pairs over one SharedPreferences file, so every
 * caller sees the same remaining time, start time and running flag.
 */
package com.galdatro.darsyar.domain;

import android.content.Context;

/**
 * Timer state lives in private SharedPreferences, so it survives a process restart. apply() writes
 * asynchronously. Absent values read as 0 or false.
 */
public class Timer {
    /**
     * The file name used by all six accessors; the other three constants are the key names.
     */
    private static final String TIMER_PREF = "TIMER_PREF";
    private static final String REMINE_TIME = "REMINE_TIME";
    private static final String START_TIME = "START_TIME";
    private static final String RUNNING = "RUNNING";

    /**
     * Returns the int exactly as it was stored, with no unit conversion.
     */
    public static int getRemineTime(Context context) {
        return context.getSharedPreferences(TIMER_PREF, context.MODE_PRIVATE).getInt(REMINE_TIME, 0);
    }

    public static void setRemineTime(Context context, int remineTime) {
        context.getSharedPreferences(TIMER_PREF, context.MODE_PRIVATE).edit().putInt(REMINE_TIME, remineTime).apply();

    }

    public static int getStartTime(Context context) {
        return context.getSharedPreferences(TIMER_PREF, context.MODE_PRIVATE).getInt(START_TIME, 0);
    }

    public static void setStartTime(Context context, int startTime) {
        context.getSharedPreferences(TIMER_PREF, context.MODE_PRIVATE).edit().putInt(START_TIME, startTime).apply();
    }

    public static boolean isRunning(Context context) {
        return context.getSharedPreferences(TIMER_PREF, context.MODE_PRIVATE).getBoolean(RUNNING, false);
    }

    /**
     * Changing the flag leaves both stored times as they are, so callers update the start time and
     * the remaining time themselves.
     */
    public static void setRunning(Context context, boolean running) {
        context
                .getSharedPreferences(TIMER_PREF, context.MODE_PRIVATE)
                .edit()
                .putBoolean(RUNNING, running)
                .apply();
    }
}
