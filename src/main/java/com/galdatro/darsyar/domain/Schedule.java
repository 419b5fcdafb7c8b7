/*
 * Models a named schedule and keeps it in the SQLite table Schedule, reached through
 * DBHelper.getDB. Each static data method opens its own database handle and closes it before
 * returning, so the calls do not depend on one another's order. The selected schedule is kept
 * apart from the table in the LOGIN_PREF shared preferences; getScheduleId reads it, and delete
 * uses it to refuse removing the selected row. toString and the String constructor write and read
 * the same compact JSON with keys "i" and "n", and insertFromJson reads arrays of that form.
 */
package com.galdatro.darsyar.domain;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.galdatro.darsyar.data.DBHelper;
import com.galdatro.infrastructure.date.PersianCalendar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Schedule {
    public static final String TABLE_NAME = "Schedule";

    private static final String SCHEDULE_PREF = "LOGIN_PREF";

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";

    /**
     * Projection used by getSchedules; its order does not matter because the Cursor constructor
     * looks each column up by name.
     */
    private static String[] columns = new String[]{
            COL_ID,
            COL_NAME
    };

    public Schedule(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads from the cursor's current row, so the caller must have moved the cursor onto a row
     * first.
     */
    public Schedule(Cursor c) {
        this.id = c.getInt(c.getColumnIndex(Schedule.COL_ID));
        this.name = c.getString(c.getColumnIndex(Schedule.COL_NAME));
    }

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static String dropTableQuery() {
        return "DROP TABLE IF EXISTS Schedule";
    }

    /**
     * Clears the rows and also removes the table's sqlite_sequence entry, so the next
     * autoincrement id starts again from 1.
     */
    public static String deleteAllQuery() {
        return "DELETE FROM Schedule;" +
                "DELETE FROM sqlite_sequence WHERE name='Schedule';";
    }

    public static String createTableQuery() {
        return "create table Schedule(id integer primary key autoincrement, name text not null);";
    }

    /**
     * Seeds the row with id 1 whose name is a fixed label plus an academic-year range. With month
     * 3 of year Y the range is (Y-1)-Y, and with month 8 it is Y-(Y+1).
     */
    public static String insertQuery() {
        PersianCalendar pc = new PersianCalendar();
        return "insert into Schedule(id,name) values (1," +
                "'" +
                "سال تحصیلی " +
                (pc.month < 7 ?
                        (pc.year - 1) + "-" + pc.year :
                        pc.year + "-" + (pc.year + 1)
                ) +
                "') ";

    }

    /**
     * Falls back to 1 when nothing has been saved, which matches the id that insertQuery seeds.
     */
    public static int getScheduleId(Context context) {

        SharedPreferences pref = context.getSharedPreferences(SCHEDULE_PREF, Context.MODE_PRIVATE);
        return pref.getInt(COL_ID, 1);
    }

    public static void saveScheduleSession(Context context, Schedule schedule) {
        SharedPreferences pref = context.getSharedPreferences(SCHEDULE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(COL_ID, schedule.getId());
        editor.putString(COL_NAME, schedule.getName());
        editor.apply();
    }

    /**
     * Leaves id out so autoincrement assigns it. Returns the new row id, or -1 if
     * SQLiteDatabase.insert fails.
     */
    public static long insert(Context context, String name) {

        SQLiteDatabase writableDatabase = DBHelper.getDB(context);
        ContentValues values = new ContentValues();
        values.put(COL_NAME, name);
        long id = writableDatabase.insert(TABLE_NAME, "nullColumnHack", values);
        writableDatabase.close();

        return id;
    }

    public static int getScheduleCount(Context context) {
        SQLiteDatabase sqLiteDatabase = DBHelper.getDB(context);
        int count = 0;
        String query = "SELECT count(*) FROM " + TABLE_NAME;
        Cursor c = sqLiteDatabase.rawQuery(query, null);
        // An empty or null cursor leaves count at 0.
        if (c != null && c.moveToFirst())
            count = c.getInt(0);
        c.close();
        sqLiteDatabase.close();

        return count;
    }

    public static ArrayList<Schedule> getSchedules(Context context) {
        ArrayList<Schedule> schedules = new ArrayList<>();
        SQLiteDatabase db = DBHelper.getDB(context);
        Cursor c = db.query(TABLE_NAME,
                columns,
                null,
                null,
                null,
                null,
                null);
        if (c != null && c.moveToFirst()) {
            do {
                Schedule schedule = new Schedule(c);
                schedules.add(schedule);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return schedules;
    }

    /**
     * Returns the number of rows changed, so 0 means no schedule has that id.
     */
    public static long update(Context context, long scheduleId, String name) {
        SQLiteDatabase writableDatabase = DBHelper.getDB(context);
        ContentValues values = new ContentValues();
        values.put(COL_NAME, name);
        long rowCount = writableDatabase.update(TABLE_NAME, values, COL_ID + "=" + scheduleId, null);
        writableDatabase.close();

        return rowCount;
    }


    /**
     * response is -70 when the schedule to delete is the selected schedule,
     * -80 on a foreign key constraint failure and -90 on other constraint failures.
     */
    public static long delete(Context context, int id) {

        long result;

        try {
            if (id == Schedule.getScheduleId(context))
                result = -70L;
            else {
                SQLiteDatabase writableDatabase = DBHelper.getDB(context);
                try {
                    if (!writableDatabase.isReadOnly()) {
                        // Turns on foreign key checks for this connection, so rows that still
                        // reference the schedule make delete throw SQLiteConstraintException
                        // instead of leaving orphans.
                        writableDatabase.execSQL("PRAGMA foreign_keys = ON;");
                    }
                    // Returns 1 when the row was removed and 0 when no row had that id.
                    result = writableDatabase.delete(TABLE_NAME, COL_ID + "=" + id, null);
                } finally {
                    writableDatabase.close();
                }
            }

            return result;
        } catch (SQLiteConstraintException ex) {
            // Matches both message forms so either one maps to -80.
            if (ex.getLocalizedMessage().compareTo("error code 19: constraint failed") == 0 || ex.getLocalizedMessage().startsWith("FOREIGN KEY constraint failed")) {
                return -80;
            }
            return -90;
        }
    }


    /**
     * Clears every key in LOGIN_PREF, so getScheduleId returns 1 afterwards. commit writes
     * synchronously, while saveScheduleSession uses apply.
     */
    public static void resetScheduleSessionInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SCHEDULE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * A missing key leaves that field at its default: id 0 or name null. Integer.parseInt throws
     * if "i" is not numeric.
     */
    public Schedule(String json) throws Exception {
        JSONObject jo = new JSONObject(json);
        if (jo.has("i"))
            this.id = Integer.parseInt(jo.getString("i"));
        if (jo.has("n"))
            this.name = jo.getString("n");
    }

    public static ArrayList<Schedule> getAll(Context context) {
        ArrayList<Schedule> schedules = new ArrayList<>();
        String[] projection = new String[]{
                COL_ID,
                COL_NAME,
        };
        SQLiteDatabase db = DBHelper.getDB(context);

        Cursor c = db.query(TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                null);
        if (c != null && c.moveToFirst()) {
            do {
                schedules.add(new Schedule(c));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return schedules;
    }

    /**
     * Inserts with explicit ids and without a transaction, so a duplicate id throws partway
     * through and leaves the earlier rows in place.
     */
    public static void insertList(Context context, ArrayList<Schedule> list) {
        SQLiteDatabase db = DBHelper.getDB(context);
        try {
            for (Schedule item : list) {
                db.execSQL(
                        " insert into Schedule(id,name) values (?,?);",
                        new Object[]{item.getId(), item.getName()}
                );
            }
        } finally {
            db.close();
        }
    }

    /**
     * Parses every element before any insert, so malformed JSON inserts nothing.
     */
    public static void insertFromJson(Context context, String json) throws Exception {
        JSONArray ja = new JSONArray(json);
        ArrayList<Schedule> list = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            list.add(new Schedule(ja.getString(i)));
        }
        insertList(context, list);
    }

    /**
     * Unlike deleteAllQuery, this leaves sqlite_sequence untouched, so later autoincrement ids
     * continue from the old maximum.
     */
    public static long deleteAll(Context context) {
        SQLiteDatabase db = DBHelper.getDB(context);
        long deleted = db.delete(TABLE_NAME, null, null);
        db.close();
        return deleted;
    }

    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("i", this.id);
            // When name is null, JSONObject.put drops the "n" key, and the String constructor then
            // leaves name null again.
            jo.put("n", this.name);
            return jo.toString();
        } catch (Exception ex) {
            return ex.toString();
        }
    }
}
