// /loadApp reply: JSON {"messageType":0|1|2|3,"message":"<text>","accessDenied":0|1,"adsTypeService":<int>,"data":<DorfakResponse envelope, as JSON or its text>}; absent fields read as 0, "" and null.
package com.galdatro.domain;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start-up reply: a message to show (messageType 1 message, 2 new version, 3 error), whether
 * this install is refused, the ad service to use, and the account data as a DorfakResponse text.
 */
public class LoadApplication {
    private final int messageType;
    private final String message;
    private final int accessDenied;
    private final int adsTypeService;
    private final String data;

    public LoadApplication(Context context, String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        messageType = json.optInt("messageType", 0);
        message = json.isNull("message") ? "" : json.get("message").toString();
        accessDenied = json.optInt("accessDenied", 0);
        adsTypeService = json.optInt("adsTypeService", 0);
        data = json.isNull("data") ? null : json.get("data").toString();
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public int getAccessDenied() {
        return accessDenied;
    }

    public int getAdsTypeService() {
        return adsTypeService;
    }

    public String getData() {
        return data;
    }
}
