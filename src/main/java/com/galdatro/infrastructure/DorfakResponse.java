// Envelope: JSON {"success":true|false,"data":<string or JSON>,"error":"<message>"}; "data" and "error" may be absent.
package com.galdatro.infrastructure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's reply envelope. getData gives "data" as text: a JSON value's text, or the string
 * itself (e.g. "INVALID_TOKEN", a date, a file name); null when absent.
 */
public class DorfakResponse {
    private final boolean success;
    private final String data;
    private final String error;

    public DorfakResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        success = json.optBoolean("success", false);
        data = json.isNull("data") ? null : json.get("data").toString();
        error = json.isNull("error") ? "" : json.get("error").toString();
    }

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
