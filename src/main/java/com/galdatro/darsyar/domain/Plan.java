/*
 * Models a study plan: a named set of week days, each holding an ordered list of lesson slots,
 * tied to a schedule and stored as one row of the plan table. Rows keep the day layout as JSON
 * text, and the Cursor constructor parses that text back into PlanDay and PlanLesson objects. The
 * whole object, including a flat lesson list, round-trips through toString and the JSON-string
 * constructor, and copy relies on that. Only the JSON and Integer[] constructors fill the flat
 * planLessons list, which mirrors the day slots in day order, so setPlanLesson, shuffle, size and
 * getPlanLesson act on plans built those ways. Each database method gets a connection from
 * DBHelper per call.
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

public class Plan {
    /**
     * These names are shared by the queries, the Cursor constructor and createTableQuery, and
     * insertList spells the same names in its own SQL text.
     */
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_PLAN_DAYS = "planDays";
    public static final String COL_SCHEDULE_ID = "scheduleId";
    public static final String TABLE_NAME = "plan";

    private int id;
    private String name;
    /**
     * Per-day slots; this is the part of the plan that goes into the planDays column, as JSON
     * text.
     */
    private ArrayList<PlanDay> planDays = new ArrayList<>();
    private int scheduleId;
    /**
     * Flat list of the same slots in day order, so index k is the k-th slot counted from the first
     * day; it is not written to the table, only to toString output.
     */
    private ArrayList<PlanLesson> planLessons = new ArrayList<>();


    /**
     * Builds a plan from a row of the plan table. The cursor must carry all four columns, as
     * getAll's projection does, since a missing one gives index -1 and the read fails; planLessons
     * stays empty.
     */
    public Plan(Cursor cursor) throws Exception {
        id= cursor.getInt(cursor.getColumnIndex(COL_ID));
        name=cursor.getString(cursor.getColumnIndex(COL_NAME));
        planDays=PlanDay.getList(cursor.getString(cursor.getColumnIndex(COL_PLAN_DAYS)));
        scheduleId=cursor.getInt(cursor.getColumnIndex(COL_SCHEDULE_ID));
    }
    /**
     * Reads the short-key JSON written by toString. Each key is optional, and a missing one leaves
     * the field's default (0, null or an empty list); d and l hold JSON array text that getList
     * parses.
     */
    public Plan(String plan) throws Exception {
        JSONObject jsonObject = new JSONObject(plan);

        if (jsonObject.has("i"))
            id = jsonObject.getInt("i");
        if (jsonObject.has("d"))
            planDays = PlanDay.getList(jsonObject.getString("d"));
        if (jsonObject.has("n"))
            name = jsonObject.getString("n");
        if (jsonObject.has("l"))
            planLessons = PlanLesson.getList(jsonObject.getString("l"));
        if (jsonObject.has("s"))
            scheduleId=jsonObject.getInt("s");
    }
    /**
     * Builds an empty layout from slot counts per day. Day i gets the label
     * DateHelper.getWeekDayString(i) and days[i] null slots, so {2, 3} gives two days and five
     * nulls in the flat list.
     */
    public Plan(Integer[] days) {

        for (int i = 0; i < days.length; i++) {
            ArrayList<PlanLesson> planLessons = new ArrayList<>();
            for (int j = 0; j < days[i]; j++) {
                planLessons.add(null);
            }
            planDays.add(new PlanDay(DateHelper.getWeekDayString(i), planLessons));
            // The day's list and the flat list are separate lists holding the same entries, so
            // both must be updated together, as setPlanLesson does.
            this.planLessons.addAll(planLessons);
        }

    }
    /**
     * Stores the name and day layout under the current schedule id; the flat lesson list is not
     * written. Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public static long insert(Context context, String name, ArrayList<PlanDay> planDays) {
        SQLiteDatabase db = DBHelper.getDB(context);
        ContentValues values = new ContentValues();
        values.put(COL_NAME, name);
        values.put(COL_SCHEDULE_ID, Schedule.getScheduleId(context));
        // ArrayList.toString wraps each PlanDay's JSON text in brackets, giving JSON array text
        // that PlanDay.getList reads back.
        values.put(COL_PLAN_DAYS, planDays.toString());
        long id =db.insert(TABLE_NAME, "nullColumnHack", values);
        db.close();
        return id;
    }
    /**
     * Returns only the plans of the current schedule, or an empty list when there are none.
     */
    public static ArrayList<Plan> getAll(Context context) throws Exception {

        ArrayList<Plan> plans=new ArrayList<>();
        String[] projection={COL_ID, COL_NAME, COL_SCHEDULE_ID, COL_PLAN_DAYS};
        SQLiteDatabase db=DBHelper.getDB(context);
        Cursor cursor =db.query(TABLE_NAME,projection,COL_SCHEDULE_ID+"="+Schedule.getScheduleId(context),null,null,null,null);
        try {
            if (cursor!=null&&cursor.moveToFirst()){
                do {
                    plans.add(new Plan(cursor));
                }while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return plans;
    }
    /**
     * Returns the number of rows deleted, 0 when no row has the id, or -90 when a constraint
     * exception stops the delete.
     */
    public static long delete(Context context, int id) {

        SQLiteDatabase db = DBHelper.getDB(context);
        try {
            return db.delete(TABLE_NAME, COL_ID + "=" + id, null);
        } catch (SQLiteConstraintException e) {
            LogHelper.e("delete_plan_e=" + e.getLocalizedMessage());
            return -90;
        } finally {
            db.close();
        }
    }
    public ArrayList<PlanDay> getPlanDays() {
        return planDays;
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
    public void setPlanDays(ArrayList<PlanDay> planDays) {
        this.planDays = planDays;
    }
    public int getScheduleId() {
        return scheduleId;
    }
    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    // Sets the lesson at the given position counted across all days in order.
    public void setPlanLesson(int i, PlanLesson planLesson) {
        // j counts slots across days. With days of 2 and 3 slots, i = 3 lands on the second day at
        // u = 1, and both that slot and flat index 3 are set; if no slot matches and the slot
        // total equals the flat size, the loop ends with nothing set.
        int j = 0;
        while (j < planLessons.size()) {
            for (PlanDay planDay : planDays) {
                for (int u = 0; u < planDay.getPlanLessons().size(); u++) {
                    if (j == i) {
                        planDay.getPlanLessons().set(u, planLesson);
                        planLessons.set(j, planLesson);
                        return;
                    }
                    j++;
                }
            }
        }
    }

    /**
     * Writes each entry at its own index, so the day slots take the order of the given list.
     */
    public void setPlanLessons(ArrayList<PlanLesson> planLessons) {
        for (int i = 0; i < planLessons.size(); i++) {
            setPlanLesson(i, planLessons.get(i));
        }
    }
    /**
     * Counts distinct lesson ids across all day slots, so a lesson placed in three slots counts
     * once.
     */
    public int getLessonCount() {
        Set<Integer> lessonIds = new HashSet<>();
        for (PlanDay planDay : planDays) {
            for (PlanLesson planLesson : planDay.getPlanLessons())
                lessonIds.add(planLesson.getLesson().getId());
        }
        return lessonIds.size();
    }

    /**
     * Shuffles the flat list in place, then writes it back through setPlanLessons so each day's
     * slots follow the new order; the number of slots per day does not change.
     */
    public void shuffle() {
        Collections.shuffle(planLessons);
        setPlanLessons(planLessons);
    }

    /**
     * Returns new days in which a run of the same lesson within one day becomes one entry. Slots
     * A, A, B become A with its own hours plus 1, then B, because each merged slot adds 1 whatever
     * its own hour value.
     */
    public ArrayList<PlanDay> getCompactPlanDays() {
        ArrayList<PlanDay> planDays = new ArrayList<>();

        for (PlanDay planDay : this.planDays) {

            ArrayList<PlanLesson> planLessons = new ArrayList<>();

            int slotCount = planDay.getPlanLessons().size();
            for (int i = 0; i < slotCount; i++) {

                // i > 0 keeps a merge from crossing into the previous day. The day's own slots are
                // read, as plans loaded from the table have no flat list, and each entry is a copy,
                // so addHoure leaves this plan's PlanLessons as they are.
                PlanLesson planLesson = planDay.getPlanLessons().get(i);
                if (i > 0 && planLesson.getLesson().getId() == planDay.getPlanLessons().get(i - 1).getLesson().getId()) {
                    planLessons.get(planLessons.size() - 1).addHoure(1);
                } else
                    planLessons.add(new PlanLesson(planLesson.getId(), planLesson.getLesson(), planLesson.getHoure()));
            }

            planDays.add(new PlanDay(planDay.getWeekDay(), planLessons));
        }
        return planDays;
    }
    public ArrayList<PlanLesson> getPlanLessons() {
        return planLessons;
    }
    /**
     * Round-trips through toString and the JSON constructor, so the copy's days and lessons are
     * newly parsed objects that share no lists with this plan.
     */
    public Plan copy() throws Exception {
        return new Plan(toString());
    }
    public int size() {
        return planLessons.size();
    }
    public PlanLesson getPlanLesson(int position) {
        return planLessons.get(position);
    }
    @androidx.annotation.NonNull
    @Override
    public String toString() {
        // Keys match the JSON constructor. The day and lesson lists go in as their toString text,
        // a string value rather than a nested array, so the reader fetches them with getString and
        // parses again.
        JSONObject object = new JSONObject();
        try {
            object.put("i",id);
            object.put("n" ,name);
            object.put("d" ,planDays.toString());
            object.put("l" ,planLessons.toString());
            object.put("s" ,scheduleId);
            return object.toString();
        } catch (JSONException e) {
            return "";
        }
    }


    /**
     * Inserts each plan with its own id, name, schedule id and day layout over one connection, and
     * opens no transaction. A duplicate id makes execSQL throw at that plan, and rows written
     * before it are not undone here. String.valueOf turns a null name into the text "null", which
     * passes the not null rule.
     */
    public static void insertList(Context context, ArrayList<Plan> plans) {
        SQLiteDatabase db = DBHelper.getDB(context);
        try {
            for (Plan plan : plans) {
                db.execSQL("insert into plan(id,name,scheduleId,planDays) values (?,?,?,?);",
                        new Object[]{plan.getId(), String.valueOf(plan.getName()), plan.getScheduleId(), String.valueOf(plan.getPlanDays())});
            }
        } finally {
            db.close();
        }
    }
    /**
     * Removes the plan rows of every schedule, not just the current one, and returns the count.
     */
    public static long deleteAll(Context context) {
        SQLiteDatabase db = DBHelper.getDB(context);
        long deleted = db.delete(TABLE_NAME, null ,null);
        db.close();
        return deleted;
    }
    /**
     * Expects a JSON array of plan objects in toString's format. Any lesson lists they carry are
     * dropped, because insertList stores only the four table columns.
     */
    public static void insertFromJson(Context context, String json) throws Exception {
        JSONArray jsonArray = new JSONArray(json);
        ArrayList<Plan> plans = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            plans.add(new Plan(jsonArray.getString(i)));
        }
        Plan.insertList(context, plans);
    }
    /**
     * Declaring id as integer primary key makes it the row id, so insert, which leaves id out,
     * gets a new id from SQLite while insertList keeps the id it is given.
     */
    public static String createTableQuery() {
       return "create table plan" +
                "(" +
                "id integer primary key , " +
                "name text not null , " +
                "planDays text not null, " +
                "scheduleId integer not null" +
                ");";
    }
}
