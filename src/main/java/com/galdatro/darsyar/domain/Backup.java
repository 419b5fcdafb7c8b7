package com.galdatro.darsyar.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The summary of the user's newest server backup: "i" id, "d" date and "t" time.
 */
public class Backup {
    private final int id;
    private final String date;
    private final String time;

    public Backup(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        this.id = object.getInt("i");
        this.date = object.optString("d");
        this.time = object.optString("t");
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
