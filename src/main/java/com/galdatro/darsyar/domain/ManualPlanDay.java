/*
 * A single weekday in a manual plan: the day's label plus its ordered lesson slots. It converts to
 * and from a JSON object whose lesson list is held as JSON array text inside a string. getList
 * parses a JSON array of such objects, which is how a plan's planDays column and its "d" key are
 * read back.
 */
package com.galdatro.darsyar.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualPlanDay {

    private String weekDay;
    private ArrayList<ManualPlanLesson> manualPlanLessons = new ArrayList<>();

    public ManualPlanDay() {
    }

    public ManualPlanDay(String json) throws Exception {
        JSONObject jsnObj = new JSONObject(json);

        if (jsnObj.has("weekDay"))
            this.weekDay = jsnObj.getString("weekDay");

        // The value is a string containing a JSON array, as toString writes it, not a nested
        // array.
        if (jsnObj.has("manualPlanLessons"))
            this.manualPlanLessons = ManualPlanLesson.getList(jsnObj.getString("manualPlanLessons"));

    }

    /**
     * Keeps the given list itself rather than a copy, so later edits to either one are shared.
     */
    public ManualPlanDay(String weekDay, ArrayList<ManualPlanLesson> manualPlanLessons) {
        this.weekDay = weekDay;
        this.manualPlanLessons = manualPlanLessons;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public ArrayList<ManualPlanLesson> getManualPlanLessons() {
        return manualPlanLessons;
    }

    public void setManualPlanLessons(ArrayList<ManualPlanLesson> manualPlanLessons) {
        this.manualPlanLessons = manualPlanLessons;
    }

    public static ArrayList<ManualPlanDay> getList(String json) throws Exception {
        ArrayList<ManualPlanDay> manualPlanDays = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        // getString yields each element's JSON text, which the single-day constructor parses
        // again.
        for (int i = 0; i < jsonArray.length(); i++) {
            ManualPlanDay manualPlanDay = new ManualPlanDay(jsonArray.getString(i));
            manualPlanDays.add(manualPlanDay);
        }
        return manualPlanDays;
    }

    @Override
    public String toString() {
        JSONObject jsnObj = new JSONObject();
        try {
            jsnObj.put("weekDay", this.weekDay);
            jsnObj.put("manualPlanLessons", this.manualPlanLessons.toString());
        } catch (JSONException e) {
            return "";
        }
        return jsnObj.toString();
    }
}
