/*
 * Keeps three on/off module flags in the private "SALE_PREF" file. Each setter writes one flag,
 * and getJson reads all three back into one JSON object.
 */
package com.galdatro.darsyar.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Modules bought with supply (ActivationActivity); sent to the server with /loadApp.
 */
public class SaleManagement {
    private static final String PREF = "SALE_PREF";
    private static final String ACTIVE_ALL_REPORT = "activeAllReport";
    private static final String ACTIVE_NOTE = "activeNote";
    private static final String ACTIVE_TIMER = "activeTimer";

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static void setActiveAllReport(Context context, boolean active) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a getJson
        // call right after this sees the new flag.
        pref(context).edit().putBoolean(ACTIVE_ALL_REPORT, active).apply();
    }

    public static void setActiveNote(Context context, boolean active) {
        pref(context).edit().putBoolean(ACTIVE_NOTE, active).apply();
    }

    public static void setActiveTimer(Context context, boolean active) {
        pref(context).edit().putBoolean(ACTIVE_TIMER, active).apply();
    }

    public static String getJson(Context context) {
        Map<String, Object> flags = new LinkedHashMap<>();
        // The LinkedHashMap keeps the key order fixed, and a flag never set reads as false. For
        // example, calling only setActiveNote(true) gives
        // {"activeAllReport":false,"activeNote":true,"activeTimer":false}.
        for (String key : new String[]{ACTIVE_ALL_REPORT, ACTIVE_NOTE, ACTIVE_TIMER})
            flags.put(key, pref(context).getBoolean(key, false));
        return new JSONObject(flags).toString();
    }
}
