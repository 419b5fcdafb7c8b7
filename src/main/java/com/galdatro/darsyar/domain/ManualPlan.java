/*
 * Models a study plan: a name, a date range, the schedule it belongs to, and its lesson slots
 * grouped by weekday, and stores plans in the manualPlan SQLite table. Each plan holds two lists:
 * per-day lesson lists and one flat list of every slot in day order. Index-based edits and
 * shuffling must update both lists, so they go through setManualPlanLesson. The per-day lists are
 * persisted as JSON text in the planDays column. toString and the JSON constructor round-trip the
 * whole object, and copy and insertFromJson both depend on that round trip.
 */
package com.galdatro.darsyar.domain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.galdatro.darsyar.data.DBHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.utils.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualPlan {

    public static final String TABLE_NAME = "manualPlan";

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_PLAN_DAYS = "planDays";
    public static final String COL_SCHEDULE_ID = "scheduleId";
    public static final String COL_START_DATE = "sDate";
    public static final String COL_END_DATE = "eDate";

    private String name;
    private int id;
    /**
     * Each day owns its own slot list. The flat list below is a separate ArrayList holding the
     * same elements in day-then-slot order, so replacing a slot in one list does not change the
     * other.
     */
    private ArrayList<ManualPlanDay> manualPlanDays = new ArrayList<>();
    private ArrayList<ManualPlanLesson> manualPlanLessons = new ArrayList<>();
    private int scheduleId;
    private String sDate;
    private String eDate;

    public ManualPlan() {
    }

    /**
     * Expects a row that has every column in getAll's projection. Only the per-day lists come from
     * the database; the flat lesson list has no column, so it is left empty here.
     */
    public ManualPlan(Cursor cursor) throws Exception {
        this.id = cursor.getInt(cursor.getColumnIndex(COL_ID));
        this.name = cursor.getString(cursor.getColumnIndex(COL_NAME));
        this.manualPlanDays = ManualPlanDay.getList(cursor.getString(cursor.getColumnIndex(COL_PLAN_DAYS)));
        this.scheduleId = cursor.getInt(cursor.getColumnIndex(COL_SCHEDULE_ID));
        this.sDate = cursor.getString(cursor.getColumnIndex(COL_START_DATE));
        this.eDate = cursor.getString(cursor.getColumnIndex(COL_END_DATE));
    }

    /**
     * Missing keys leave the field defaults. The "d" and "l" values are JSON array text stored as
     * strings, which is the form toString writes.
     */
    public ManualPlan(String json) throws Exception {
        JSONObject jsnObj = new JSONObject(json);
        if (jsnObj.has("i"))
            this.id = jsnObj.getInt("i");

        if (jsnObj.has("d"))
            this.manualPlanDays = ManualPlanDay.getList(jsnObj.getString("d"));

        if (jsnObj.has("n"))
            this.name = jsnObj.getString("n");

        if (jsnObj.has("l"))
            this.manualPlanLessons = ManualPlanLesson.getList(jsnObj.getString("l"));

        if (jsnObj.has("s"))
            this.scheduleId = jsnObj.getInt("s");

        if (jsnObj.has("sd"))
            this.sDate = jsnObj.getString("sd");

        if (jsnObj.has("ed"))
            this.eDate = jsnObj.getString("ed");
    }

    /**
     * Builds an empty plan with one day per array entry, named by DateHelper from the entry's
     * index, and one null slot per count. For example, {2,0,3} gives three days holding 2, 0 and 3
     * nulls, plus a flat list of 5 nulls.
     */
    public ManualPlan(Integer days[]) {
        for (int dayIndex = 0; dayIndex < days.length; dayIndex++) {
            ArrayList<ManualPlanLesson> manualPlanLessons = new ArrayList<>();
            for (int i = 0; i < days[dayIndex]; i++) {
                manualPlanLessons.add(null);
            }
            // The day keeps the local list itself, while addAll copies its elements into the flat
            // list, so the day lists and the flat list are distinct objects from this point on.
            this.manualPlanDays.add(new ManualPlanDay(DateHelper.getWeekDayString(dayIndex), manualPlanLessons));
            this.manualPlanLessons.addAll(manualPlanLessons);
        }
    }

    /**
     * Saves the day lists as JSON text under the current schedule id from Schedule, not under this
     * object's scheduleId. Returns the new row id, or -1 if SQLite rejects the row, for example
     * when a not-null column gets null.
     */
    public static long insert(Context ctx, String name, String sDate, String eDate, ArrayList<ManualPlanDay> manualPlanDays) {
        SQLiteDatabase database = DBHelper.getDB(ctx);
        ContentValues cv = new ContentValues();
        cv.put(COL_NAME, name);
        cv.put(COL_START_DATE, sDate);
        cv.put(COL_END_DATE, eDate);
        cv.put(COL_SCHEDULE_ID, Schedule.getScheduleId(ctx));
        cv.put(COL_PLAN_DAYS, manualPlanDays.toString());
        long result = database.insert(TABLE_NAME, "nullColumnHack", cv);
        database.close();
        return result;
    }

    /**
     * Overwrites every stored column of the row with the given id, including moving it to the
     * current schedule. Returns the number of rows changed, which is 0 when no row has that id.
     */
    public static long update(Context ctx, int id, String name, String sDate, String eDate, ArrayList<ManualPlanDay> manualPlanDays) {
        SQLiteDatabase database = DBHelper.getDB(ctx);
        ContentValues cv = new ContentValues();
        cv.put(COL_NAME, name);
        cv.put(COL_START_DATE, sDate);
        cv.put(COL_END_DATE, eDate);
        cv.put(COL_SCHEDULE_ID, Schedule.getScheduleId(ctx));
        cv.put(COL_PLAN_DAYS, manualPlanDays.toString());
        long result = database.update(TABLE_NAME, cv, "id=" + id, null);
        database.close();
        return result;
    }

    public static ArrayList<ManualPlan> getAll(Context ctx) throws Exception {
        ArrayList<ManualPlan> manualPlans = new ArrayList<>();
        String[] projection = new String[]{
                ManualPlan.COL_ID,
                ManualPlan.COL_NAME,
                ManualPlan.COL_SCHEDULE_ID,
                ManualPlan.COL_PLAN_DAYS,
                ManualPlan.COL_START_DATE,
                ManualPlan.COL_END_DATE,
        };

        SQLiteDatabase database = DBHelper.getDB(ctx);
        // Only plans of the currently selected schedule are returned; a row whose planDays text is
        // not valid JSON makes the whole call throw.
        Cursor cursor = database.query(ManualPlan.TABLE_NAME, projection, ManualPlan.COL_SCHEDULE_ID + "=" + Schedule.getScheduleId(ctx), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                manualPlans.add(new ManualPlan(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return manualPlans;
    }

    public static long delete(Context ctx, int id) {
        // Stays -90 if the delete throws a constraint exception, which is logged, so callers can
        // tell that case apart from a count of 0 or 1.
        long result = -90;
        SQLiteDatabase database = DBHelper.getDB(ctx);
        try {
            result = database.delete(TABLE_NAME, COL_ID + "=" + id, null);
        } catch (SQLiteConstraintException e) {
            LogHelper.e("delete_plan_e="+e.getLocalizedMessage());
        } finally {
            database.close();
        }
        return result;
    }

    public ArrayList<ManualPlanDay> getManualPlanDays() {
        return manualPlanDays;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setManualPlanDays(ArrayList<ManualPlanDay> manualPlanDays) {
        this.manualPlanDays = manualPlanDays;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getsDate() {
        return sDate;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }

    public String geteDate() {
        return eDate;
    }

    public void seteDate(String eDate) {
        this.eDate = eDate;
    }

    /**
     * Maps a flat index onto a day and a slot by counting slots day by day, then writes the lesson
     * into both that day's list and the flat list. For example, with days of 2 and 3 slots, index
     * 3 is the second slot of the second day. The index must be below the total number of day
     * slots.
     */
    public void setManualPlanLesson(int index, ManualPlanLesson manualPlanLesson) {
        int counter = 0;
        while (counter < manualPlanLessons.size()) {
            for (ManualPlanDay manualPlanDay :
                    manualPlanDays) {
                for (int y = 0; y < manualPlanDay.getManualPlanLessons().size(); y++) {
                    if (counter == index) {
                        manualPlanDay.getManualPlanLessons().set(y, manualPlanLesson);
                        manualPlanLessons.set(counter, manualPlanLesson);
                        return;
                    }
                    counter++;
                }
            }
        }
    }

    /**
     * Writes the list in order onto flat positions 0, 1, 2 and so on, so entries past the plan's
     * slot count must not be passed.
     */
    public void setPlanLessons(ArrayList<ManualPlanLesson> manualPlanLessons) {
        for (int i = 0; i < manualPlanLessons.size(); i++) {
            this.setManualPlanLesson(i, manualPlanLessons.get(i));
        }
    }

    /**
     * Counts distinct lesson ids across all days, so lessons with ids 4, 4 and 7 give 2. Every
     * slot must hold a lesson at this point.
     */
    public int getLessonCount() {
        Set<Integer> lessonIds = new HashSet<>();
        for (ManualPlanDay manualPlanDay :
                manualPlanDays) {
            for (ManualPlanLesson manualPlanLesson :
                    manualPlanDay.getManualPlanLessons()) {
                lessonIds.add(manualPlanLesson.getLesson().getId());
            }
        }
        return lessonIds.size();
    }

    /**
     * Shuffling the flat list and then writing it back slot by slot moves lessons between days
     * while each day keeps its slot count.
     */
    public void shuffle() {
        Collections.shuffle(manualPlanLessons);
        this.setPlanLessons(manualPlanLessons);
    }

    /**
     * New day objects, but each one shares the original's lesson list, so a change to a slot
     * through either object shows in both.
     */
    public ArrayList<ManualPlanDay> getCompactManualPlanDays() {
        ArrayList<ManualPlanDay> compactManualPlanDays = new ArrayList<>();
        for (ManualPlanDay manualPlanDay :
                manualPlanDays) {
            compactManualPlanDays.add(new ManualPlanDay(manualPlanDay.getWeekDay(), manualPlanDay.getManualPlanLessons()));
        }
        return compactManualPlanDays;
    }

    public ArrayList<ManualPlanLesson> getManualPlanLessons() {
        return manualPlanLessons;
    }

    /**
     * Parses this plan's own JSON form, so the copy holds newly built day, lesson and Lesson
     * objects instead of shared references.
     */
    public ManualPlan copy() throws Exception {
        return new ManualPlan(this.toString());
    }

    public int size() {
        return this.manualPlanLessons.size();
    }

    public ManualPlanLesson getManualPlanLesson(int i) {
        return this.manualPlanLessons.get(i);
    }

    @Override
    public String toString() {
        JSONObject jsnObj = new JSONObject();
        try {
            jsnObj.put("i", this.id);
            jsnObj.put("n", this.name);
            // An ArrayList's toString joins its elements' JSON with brackets, so the lists are
            // stored as JSON array text inside a string, which the JSON constructor reads back
            // with getString.
            jsnObj.put("d", this.manualPlanDays.toString());
            jsnObj.put("l", this.manualPlanLessons.toString());
            jsnObj.put("s", this.scheduleId);
            jsnObj.put("sd", this.sDate);
            jsnObj.put("ed", this.eDate);
        } catch (JSONException e) {
            return "";
        }
        return jsnObj.toString();
    }

    /**
     * Inserts with explicit ids, so restored rows keep their original ids. A duplicate id fails
     * the statement and stops the loop at that plan. String.valueOf writes a null name or date as
     * the text "null", so the not-null columns accept it.
     */
    public static void insertList(Context context, ArrayList<ManualPlan> manualPlans) {
        SQLiteDatabase database = DBHelper.getDB(context);
        try {
            for (ManualPlan manualPlan : manualPlans) {
                // values are bound as arguments so quotes in the text can't break the statement
                database.execSQL(" insert into " + ManualPlan.TABLE_NAME + "(" + ManualPlan.COL_ID + "," + ManualPlan.COL_NAME + "," + ManualPlan.COL_SCHEDULE_ID + "," + ManualPlan.COL_PLAN_DAYS + "," + ManualPlan.COL_START_DATE + "," + ManualPlan.COL_END_DATE + ") values (?,?,?,?,?,?);",
                        new Object[]{manualPlan.getId(), String.valueOf(manualPlan.getName()), manualPlan.getScheduleId(), String.valueOf(manualPlan.getManualPlanDays()), String.valueOf(manualPlan.getsDate()), String.valueOf(manualPlan.geteDate())});
            }
        } finally {
            database.close();
        }
    }

    public static long deleteAll(Context context) {
        SQLiteDatabase database = DBHelper.getDB(context);
        long result = database.delete(ManualPlan.TABLE_NAME, null, null);
        database.close();
        return result;
    }

    /**
     * Every element must parse as a plan before anything is written, so one bad element inserts
     * nothing.
     */
    public static void insertFromJson(Context context, final String jsonString) throws Exception {
        JSONArray json = new JSONArray(jsonString);
        ArrayList<ManualPlan> data = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            data.add(new ManualPlan(json.getString(i)));
        }
        insertList(context, data);
    }

    /**
     * The id is a plain integer primary key with no autoincrement, and no column has a foreign
     * key, unlike the Note table.
     */
    public static String createTableQuery() {
        return "create table "+TABLE_NAME+"("+COL_ID+" integer primary key , "+COL_NAME+" text not null , "+COL_START_DATE+" text not null, "+COL_END_DATE+" text not null, "+COL_PLAN_DAYS+" text not null, "+COL_SCHEDULE_ID+" integer not null);";
    }
}
