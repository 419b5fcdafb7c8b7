package com.galdatro.darsyar.domain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One payment of the user, as /transactionLog/getList lists them: a JSON array of objects with
 * "a" amount (toman), "d" date and time, "de" description and "t" the payment's token.
 */
public class TransactionLog {
    private final int amount;
    private final String createDateTime;
    private final String description;
    private final String token;

    public TransactionLog(JSONObject object) {
        this.amount = object.optInt("a");
        this.createDateTime = object.optString("d");
        this.description = object.optString("de");
        this.token = object.optString("t");
    }

    public static ArrayList<TransactionLog> getList(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        ArrayList<TransactionLog> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(new TransactionLog(array.getJSONObject(i)));
        return list;
    }

    public int getAmount() {
        return amount;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public String getDescription() {
        return description;
    }

    public String getToken() {
        return token;
    }
}
