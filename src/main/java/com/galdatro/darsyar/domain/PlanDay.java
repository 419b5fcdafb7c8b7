/*
 * Holds one week day of a plan: its label and its ordered lesson slots. It writes itself as a JSON
 * object whose planLessons value is the list's text, and getList parses an array of such objects
 * back; Plan uses this for its planDays column and JSON form.
 */
package com.galdatro.darsyar.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanDay {
    private String weekDay;
    private ArrayList<PlanLesson>planLessons=new ArrayList<>();
    /**
     * Keeps the given list itself, so changes Plan makes to that list show up here.
     */
    public PlanDay(String weekDay, ArrayList<PlanLesson> planLessons) {
        this.weekDay = weekDay;
        this.planLessons = planLessons;
    }
    /**
     * A missing key leaves weekDay null or the slot list empty.
     */
    public PlanDay(String jsonString) throws Exception {
        JSONObject json = new JSONObject(jsonString);
        if (json.has("weekDay"))
            weekDay=json.getString("weekDay");
        if (json.has("planLessons"))
            planLessons=PlanLesson.getList(json.getString("planLessons"));
    }
    public PlanDay() {

    }
    public String getWeekDay() {
        return weekDay;
    }
    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }
    public ArrayList<PlanLesson> getPlanLessons() {
        return planLessons;
    }
    public void setPlanLessons(ArrayList<PlanLesson> planLessons) {
        this.planLessons = planLessons;
    }

    /**
     * Reads JSON array text such as ArrayList.toString output. getString yields each element's
     * JSON text, which the string constructor parses again, and "[]" gives an empty list.
     */
    public static ArrayList<PlanDay> getList(String json) throws Exception {
        ArrayList<PlanDay> planDays = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            planDays.add(new PlanDay(jsonArray.getString(i)));
        }
       return planDays;
    }
    @androidx.annotation.NonNull
    @Override
    public String toString() {
        // As in Plan, the lesson list is stored as text and read back with getString.
        JSONObject object = new JSONObject();
        try {
            object.put("weekDay" , weekDay);
            object.put("planLessons" ,planLessons.toString());
            return object.toString();
        } catch (JSONException ignored) {
        }
        return "";
    }
}
