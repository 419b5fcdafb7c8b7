/*
 * Pairs a lesson with an hour count and an id, forming one slot of a PlanDay. It reads and writes
 * short-key JSON (i, l, h) with the lesson nested as its own text, and getList turns a JSON array
 * of these objects into a list.
 */
package com.galdatro.darsyar.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanLesson {
    private int id;
    private Lesson lesson;
    private int houre;
    public PlanLesson(int id, Lesson lesson, int houre) {
        this.id = id;
        this.lesson = lesson;
        this.houre = houre;
    }
    /**
     * A missing key leaves id and hours at 0 and the lesson null.
     */
    public PlanLesson(String jsonString) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonString);

        if (jsonObject.has("i"))
            id=jsonObject.getInt("i");
        if (jsonObject.has("l"))
            lesson=new Lesson(jsonObject.getString("l"));
        if (jsonObject.has("h"))
            houre=jsonObject.getInt("h");
    }
    public Lesson getLesson() {
        return lesson;
    }
    public void setLesson(Lesson lesson) {
        this.lesson = lesson;
    }
    public int getHoure() {
        return houre;
    }
    public void setHoure(int houre) {
        this.houre = houre;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    @androidx.annotation.NonNull
    public String getDisplayText() {
        // The text is the hour count, a fixed label and the lesson name, so 2 hours gives "2", the
        // label, then the name.
        return houre+" ساعت "+lesson.getName();
    }
    /**
     * Works the same way as PlanDay.getList: each array element's JSON text is parsed by the
     * string constructor.
     */
    public static ArrayList<PlanLesson> getList(String json) throws Exception {
        ArrayList<PlanLesson>planLessons=new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++)
        {
            planLessons.add(new PlanLesson(jsonArray.getString(i)));
        }
        return planLessons;
    }

    @androidx.annotation.NonNull
    @Override
    public String toString() {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("i",id);
            // The lesson is written as a string, so the reader rebuilds it with new
            // Lesson(String).
            jsonObject.put("l",lesson.toString());
            jsonObject.put("h",houre);
            return jsonObject.toString();
        } catch (JSONException ignored) {
        }
        return "";
    }

    /**
     * Adds to the current value; Plan.getCompactPlanDays uses it to merge adjacent slots.
     */
    public void addHoure(int hours) {
        houre+=hours;
    }
}
