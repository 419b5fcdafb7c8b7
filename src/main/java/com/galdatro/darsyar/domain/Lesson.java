/*
 * Represents a lesson and holds the static data access for the Lesson table, plus a compact JSON
 * form used to move lesson lists in and out. Most reads and writes are scoped to the current
 * schedule id from Schedule.getScheduleId. getAll, existsLesson, deleteAll and insert's
 * duplicate-name check act across all schedules. Apart from insertAll, which writes on a given
 * handle, every database method opens its handle through DBHelper and closes it before returning.
 * toString and the string constructor share single-letter keys, and insertFromJson and getList
 * parse arrays of that form.
 */
package com.galdatro.darsyar.domain;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.galdatro.darsyar.data.DBHelper;
import com.galdatro.utils.LogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Lesson {
    public final static String TABLE_NAME = "Lesson";

    public final static String COL_ID = "id";
    public final static String COL_NAME = "name";
    public final static String COL_SCHEDULE_ID = "scheduleId";
    public final static String COL_COEFFICIENT = "coefficient";////1:common 2:special
    public final static String COL_Difficulty_Percent = "difficultypercent";


    /**
     * Columns are an autoincrement id, a required name, coefficient, difficulty and schedule id,
     * the last being a foreign key to Schedule(id). Name has no unique constraint; insert and
     * update check for duplicates in code.
     */
    public static String createTableQuery() {
        return "create table " + TABLE_NAME + "(" + Lesson.COL_ID + " integer primary key " +
                "autoincrement, " + Lesson.COL_NAME + " text not null, " + Lesson.COL_COEFFICIENT + " integer not null, " +
                Lesson.COL_Difficulty_Percent + " integer not null, " +
                Lesson.COL_SCHEDULE_ID + " integer not null, " + "FOREIGN KEY (" + COL_SCHEDULE_ID + ") REFERENCES Schedule (id));";
    }

    public static String dropTableQuery() {
        return "DROP TABLE IF EXISTS " + Lesson.TABLE_NAME;
    }

    private int id;
    private String name;
    private int scheduleId;
    /**
     * These defaults of 1 apply to new objects and to JSON input that omits the c or d key.
     */
    private int coefficient = 1;
    private int difficultypercent = 1;
    /**
     * Selection flag for display only; it is never stored or serialized and is set by
     * getListWithSelected.
     */
    private boolean isChecked = false;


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

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(int coefficient) {
        this.coefficient = coefficient;
    }

    public int getDifficultypercent() {
        return difficultypercent;
    }

    public void setDifficultypercent(int difficultypercent) {
        this.difficultypercent = difficultypercent;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public Lesson() {

    }

    /**
     * Reads the five stored columns by name, so any query exposing them, such as
     * getSelectedLesson's l.*, can build a Lesson; isChecked stays false.
     */
    public Lesson(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex(COL_ID));
        this.name = cursor.getString(cursor.getColumnIndex(COL_NAME));
        this.scheduleId = cursor.getInt(cursor.getColumnIndex(COL_SCHEDULE_ID));
        this.coefficient = cursor.getInt(cursor.getColumnIndex(COL_COEFFICIENT));
        this.difficultypercent = cursor.getInt(cursor.getColumnIndex(COL_Difficulty_Percent));

    }

    /**
     * Adds a lesson to the current schedule and ignores the object's id and scheduleId. It returns
     * -1000 if a lesson with the same name exists in any schedule, otherwise the new row id from
     * SQLiteDatabase.insert.
     */
    public static long insert(Context context, Lesson lesson) {
        SQLiteDatabase db = DBHelper.getDB(context);
        // String.valueOf turns a null name into the text "null", so the bound argument is never
        // null.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + TABLE_NAME + " where " + COL_NAME + "=?", new String[]{String.valueOf(lesson.getName())});
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        if (count != 0) {
            db.close();
            return -1000;
        }
        ContentValues cv = new ContentValues();
        cv.put(COL_NAME, lesson.getName());
        cv.put(COL_SCHEDULE_ID, Schedule.getScheduleId(context));
        cv.put(COL_COEFFICIENT, lesson.getCoefficient());
        cv.put(COL_Difficulty_Percent, lesson.getDifficultypercent());

        long id = db.insert(TABLE_NAME, "nullColumnHack", cv);
        db.close();
        return id;
    }

    /**
     * Changes a lesson's name, coefficient and difficulty by id, leaving scheduleId as stored. The
     * duplicate check skips this lesson's own row and looks only within the current schedule, so
     * keeping the same name passes, while a clash returns -1000. Otherwise it returns the rows
     * updated.
     */
    public static long update(Context context, Lesson lesson) {
        SQLiteDatabase db = DBHelper.getDB(context);

        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + TABLE_NAME + " where " + COL_NAME + "=? and " + COL_ID + "<>" + lesson.getId() + " and " + COL_SCHEDULE_ID + "=" + Schedule.getScheduleId(context), new String[]{String.valueOf(lesson.getName())});
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        if (count != 0) {
            db.close();
            return -1000;
        }

        ContentValues cv = new ContentValues();
        cv.put(COL_NAME, lesson.getName());
        cv.put(COL_COEFFICIENT, lesson.getCoefficient());
        cv.put(COL_Difficulty_Percent, lesson.getDifficultypercent());

        long rowsUpdated = db.update(TABLE_NAME, cv, COL_ID + "=" + lesson.getId(), null);
        db.close();
        return rowsUpdated;
    }

    /**
     * Returns the current schedule's lessons sorted by name, or an empty list when there are none.
     */
    public static ArrayList<Lesson> getLessons(Context context) {
        ArrayList<Lesson> lessons = new ArrayList<>();
        String[] projection = {COL_ID, COL_NAME, COL_SCHEDULE_ID, COL_COEFFICIENT, COL_Difficulty_Percent};
        SQLiteDatabase db = DBHelper.getDB(context);
        Cursor cursor = db.query(TABLE_NAME, projection, COL_SCHEDULE_ID + "=" + Schedule.getScheduleId(context), null, null, null, COL_NAME);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Lesson lesson = new Lesson(cursor);
                lessons.add(lesson);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lessons;
    }

    /**
     * Foreign keys are enabled so that deleting a lesson still referenced by another table raises
     * a constraint error. A foreign-key failure maps to -80, any other to -90; otherwise the
     * deleted row count is returned.
     */
    public static long delete(Context context, int id) {
        long state;
        SQLiteDatabase db = DBHelper.getDB(context);
        try {
            if (!db.isReadOnly()) {
                db.execSQL("PRAGMA foreign_keys = ON;");
            }
            state = db.delete(TABLE_NAME, COL_ID + "=" + id, null);
        } catch (SQLiteConstraintException e) {
            LogHelper.e("delete_lesson_e=" + e.getLocalizedMessage());
            // Either the generic code-19 text or any message starting with the FOREIGN KEY wording
            // maps to -80.
            if (e.getLocalizedMessage().compareTo("error code 19: constraint failed") == 0) {
                state = -80;
            } else if (e.getLocalizedMessage().startsWith("FOREIGN KEY constraint failed")) {
                state = -80;

            } else {
                state = -90;
            }
        } finally {
            // Closing in finally releases the handle on both the success path and the exception
            // path.
            db.close();
        }
        return state;
    }

    /**
     * Seeds two lessons on the given handle, both in schedule 1 with coefficient and difficulty 1,
     * with ids taken from autoincrement. The handle is not closed, so the caller keeps control of
     * it.
     */
    public static void insertAll(SQLiteDatabase db) {
        db.execSQL(" insert into " + Lesson.TABLE_NAME + "(" + Lesson.COL_SCHEDULE_ID + "," + Lesson.COL_NAME + "," + Lesson.COL_COEFFICIENT + "," + Lesson.COL_Difficulty_Percent + ") values (1,'ادبیات',1,1);");
        db.execSQL(" insert into " + Lesson.TABLE_NAME + "(" + Lesson.COL_SCHEDULE_ID + "," + Lesson.COL_NAME + "," + Lesson.COL_COEFFICIENT + "," + Lesson.COL_Difficulty_Percent + ") values (1,'ریاضی',1,1);");
    }

    /**
     * Like getLessons, but across every schedule.
     */
    public static ArrayList<Lesson> getAll(Context context) {
        ArrayList<Lesson> lessons = new ArrayList<>();
        String[] projection = {COL_ID, COL_NAME, COL_SCHEDULE_ID, COL_COEFFICIENT, COL_Difficulty_Percent};
        SQLiteDatabase db = DBHelper.getDB(context);
        Cursor cursor = db.query(TABLE_NAME, projection, null, null, null, null, COL_NAME);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Lesson lesson = new Lesson(cursor);
                lessons.add(lesson);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lessons;
    }

    /**
     * Bulk insert that keeps each lesson's own id but replaces its scheduleId with the current
     * schedule. SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected, for
     * example when the id already exists. The result is not checked, so that lesson is left out
     * while the rest continue.
     */
    public static void insertList(Context context, ArrayList<Lesson> lessons) {
        SQLiteDatabase db = DBHelper.getDB(context);
        for (Lesson lesson : lessons) {
            ContentValues cv = new ContentValues();
            cv.put(COL_ID, lesson.getId());
            cv.put(COL_NAME, lesson.getName());
            cv.put(COL_SCHEDULE_ID, Schedule.getScheduleId(context));
            cv.put(COL_COEFFICIENT, lesson.getCoefficient());
            cv.put(COL_Difficulty_Percent, lesson.getDifficultypercent());

            db.insert(TABLE_NAME, "nullColumnHack", cv);
        }
        db.close();
    }

    /**
     * Deletes every lesson in all schedules, not only the current one.
     */
    public static long deleteAll(Context context) {
        SQLiteDatabase db = DBHelper.getDB(context);
        long state = db.delete(TABLE_NAME, null, null);
        db.close();
        return state;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i", this.id);
            jsonObject.put("n", this.name);
            jsonObject.put("s", this.scheduleId);
            jsonObject.put("c", this.coefficient);
            jsonObject.put("d", this.difficultypercent);
        } catch (Exception e) {
            return e.toString();
        }
        return jsonObject.toString();
    }

    /**
     * Every key is optional, and a missing one keeps the field default (0, null, or 1 for c and
     * d). Values are fetched as strings and parsed, so both 5 and "5" work, while non-numeric text
     * throws NumberFormatException.
     */
    public Lesson(String jsonString) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.has("i")) {
            this.id = Integer.parseInt(jsonObject.getString("i"));
        }
        if (jsonObject.has("n")) {
            this.name = jsonObject.getString("n");
        }
        if (jsonObject.has("s")) {
            this.scheduleId = Integer.parseInt(jsonObject.getString("s"));
        }
        if (jsonObject.has("c")) {
            this.coefficient = Integer.parseInt(jsonObject.getString("c"));
        }
        if (jsonObject.has("d")) {
            this.difficultypercent = Integer.parseInt(jsonObject.getString("d"));
        }
    }

    /**
     * Parses all elements into Lesson objects first, so a bad element throws before any row is
     * written; the complete list then goes to insertList.
     */
    public static void insertFromJson(Context context, String jsonString) throws Exception {
        JSONArray jsonArray = new JSONArray(jsonString);
        ArrayList<Lesson> lessons = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            lessons.add(new Lesson(jsonArray.getString(i)));
        Lesson.insertList(context, lessons);

    }

    /**
     * Returns the current schedule's lessons with isChecked set on those linked to curriculumId. A
     * curriculumId of 0 or less skips the lookup and leaves every lesson unchecked.
     */
    public static ArrayList<Lesson> getListWithSelected(Activity context, int curriculumId) {
        ArrayList<Lesson> lessons = Lesson.getLessons(context);
        if (curriculumId > 0) {
            ArrayList<Integer> lessonIds = new ArrayList<>();
            String[] projection = {CurriculumLesson.COL_LESSON_ID};
            SQLiteDatabase db = DBHelper.getDB(context);
            Cursor cursor = db.query(CurriculumLesson.TABLE_NAME, projection, " " + CurriculumLesson.COL_CURRICULUM_ID + "=" + curriculumId, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    lessonIds.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
            db.close();
            if (lessonIds.size() > 0) {
                for (int i = 0; i < lessons.size(); i++) {
                    // getId is boxed, so contains compares by value against the Integer ids from
                    // the link table.
                    if (lessonIds.contains(lessons.get(i).getId()))
                        lessons.get(i).setChecked(true);
                }
            }
        }
        return lessons;
    }

    /**
     * True when the table holds at least one lesson in any schedule.
     */
    public static boolean existsLesson(Context context) {
        SQLiteDatabase db = DBHelper.getDB(context);
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + Lesson.TABLE_NAME, null);
        boolean exists = false;
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0)
                exists = true;
        }
        cursor.close();
        db.close();
        return exists;
    }

    /**
     * Same parsing as insertFromJson, but it returns the lessons without touching the database.
     */
    public static ArrayList<Lesson> getList(String jsonString) throws Exception {
        ArrayList<Lesson> lessons = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++)
            lessons.add(new Lesson(jsonArray.getString(i)));
        return lessons;
    }

    /**
     * Returns one of two fixed labels: the first for coefficient 1, the second for any other
     * value, following the 1/2 coding noted on COL_COEFFICIENT.
     */
    public String getCoefficientString() {
        if (this.coefficient == 1) {
            return "عمومی";
        } else {
            return "تخصصی";
        }

    }
}
