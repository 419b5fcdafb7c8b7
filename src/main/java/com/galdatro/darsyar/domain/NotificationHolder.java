/*
 * Holds one notification. When reading JSON, key "i" is required, while a missing "t" or "b" reads
 * as an empty string.
 */
package com.galdatro.darsyar.domain;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A notification's id, title and HTML body; toString() gives the JSON the (String) constructor
 * reads, so it can travel in an Intent extra.
 */
public class NotificationHolder {
    private final int id;
    private final String title;
    private final String body;

    public NotificationHolder(int id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    public NotificationHolder(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // getInt throws JSONException when "i" is absent or not a number, so a notification
        // without an id cannot be read.
        this.id = object.getInt("i");
        this.title = object.optString("t", "");
        this.body = object.optString("b", "");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("i", id);
        // Null fields are left out. new NotificationHolder(3, "Hi", null) gives {"i":3,"t":"Hi"},
        // and reading that back gives the body "" rather than null.
        if (title != null) map.put("t", title);
        if (body != null) map.put("b", body);
        return new JSONObject(map).toString();
    }
}
