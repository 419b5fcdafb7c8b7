/*
 * One lesson slot in a manual plan: an id, the Lesson it refers to, a length in minutes and a
 * description. It serializes to a short-keyed JSON object in which "l" holds the Lesson's own
 * string form and "h" holds the minutes. getList rebuilds a list from the JSON array text that a
 * day's toString produces.
 */
package com.galdatro.darsyar.domain;

import com.galdatro.infrastructure.date.DateHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualPlanLesson {
    private int id;
    private Lesson lesson;
    private int minutes;
    private String description;

    public ManualPlanLesson() {
    }

    public ManualPlanLesson(int id, Lesson lesson, int minutes, String description) {
        this.id = id;
        this.lesson = lesson;
        this.minutes = minutes;
        this.description = description;
    }

    public ManualPlanLesson(String json) throws Exception {
        JSONObject jsnObj = new JSONObject(json);
        if (jsnObj.has("i"))
            this.id = jsnObj.getInt("i");

        if (jsnObj.has("l"))
            this.lesson = new Lesson(jsnObj.getString("l"));

        // "h" holds the minutes; a missing key leaves 0.
        if (jsnObj.has("h"))
            this.minutes = jsnObj.getInt("h");

        if (jsnObj.has("d"))
            this.description = jsnObj.getString("d");
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Lesson getLesson() {
        return lesson;
    }

    public void setLesson(Lesson lesson) {
        this.lesson = lesson;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Formats the minutes with DateHelper, then adds a space and the lesson name; a lesson must be
     * set.
     */
    public String getDisplayText() {
        return DateHelper.minuteToHoureMinuteStyledString(this.minutes) + " " + this.lesson.getName();
    }

    public static ArrayList<ManualPlanLesson> getList(String json) throws Exception {
        ArrayList<ManualPlanLesson> manualPlanLessons = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            manualPlanLessons.add(new ManualPlanLesson(jsonArray.getString(i)));
        }
        return manualPlanLessons;
    }

    @Override
    public String toString() {
        JSONObject jsnObj = new JSONObject();
        try {
            jsnObj.put("i", this.id);
            // The Lesson is stored as a string value, so its JSON is nested as text, not as an
            // object.
            jsnObj.put("l", this.lesson.toString());
            jsnObj.put("h", this.minutes);
            jsnObj.put("d", this.description);
        } catch (JSONException e) {
            return "";
        }
        return jsnObj.toString();
    }

    /**
     * Adds to the current total rather than replacing it; a negative value subtracts.
     */
    public void addMinutes(int minutes) {
        this.minutes += minutes;
    }
}
