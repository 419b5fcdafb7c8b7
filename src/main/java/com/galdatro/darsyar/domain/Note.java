/*
 * Stores reminder notes in the Note table, each tied to a schedule and holding an optional
 * reminder date and time. Inserts and per-schedule reads use the schedule currently chosen in
 * Schedule. The reminder check matches notes by exact date and time text, and getAll, insertList
 * and insertFromJson move every note out and back in as JSON with their ids kept. The schedule
 * link is a foreign key that SQLite enforces only after delete switches enforcement on.
 */
package com.galdatro.darsyar.domain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.galdatro.darsyar.data.DBHelper;
import com.galdatro.infrastructure.date.DateHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Note {

    public static final String TABLE_NAME = "Note";

    public static final String COL_ID = "id";
    public static final String COL_TITLE = "title";
    public static final String COL_BODY = "body";
    public static final String COL_REMEMBER_DATE = "rememberDate";
    public static final String COL_REMEMBER_TIME = "rememberTime";
    public static final String COL_SCHEDULE_ID = "scheduleId";

    private int id;
    private String title;
    private String body;
    private String rememberDate;
    private String rememberTime;
    private int scheduleId;



    /**
     * Reads a row with all six columns; remember date and time may be null because their columns
     * allow it.
     */
    public Note(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex(COL_ID));
        this.title = cursor.getString(cursor.getColumnIndex(COL_TITLE));
        this.body = cursor.getString(cursor.getColumnIndex(COL_BODY));
        this.rememberDate = cursor.getString(cursor.getColumnIndex(COL_REMEMBER_DATE));
        this.rememberTime = cursor.getString(cursor.getColumnIndex(COL_REMEMBER_TIME));
        this.scheduleId = cursor.getInt(cursor.getColumnIndex(COL_SCHEDULE_ID));
    }

    /**
     * The note is attached to the current schedule. Returns the new row id, or -1 when the insert
     * fails, for example when the title or body is null.
     */
    public static long insert(Context ctx, String title, String body, String rememberDate, String rememberTime) {

        SQLiteDatabase database = DBHelper.getDB(ctx);
        ContentValues cv = new ContentValues();

        cv.put(COL_TITLE, title);
        cv.put(COL_BODY, body);
        cv.put(COL_REMEMBER_DATE, rememberDate);
        cv.put(COL_REMEMBER_TIME, rememberTime);
        cv.put(COL_SCHEDULE_ID, Schedule.getScheduleId(ctx));

        long result = database.insert(Note.TABLE_NAME, "nullColumnHack", cv);
        database.close();

        return result;
    }

    /**
     * Leaves the schedule id unchanged, so a note stays with the schedule it was created under.
     */
    public static long update(Context ctx, int noteId, String title, String body, String rememberDate, String rememberTime) {

        SQLiteDatabase database = DBHelper.getDB(ctx);
        ContentValues cv = new ContentValues();

        cv.put(COL_TITLE, title);
        cv.put(COL_BODY, body);
        cv.put(COL_REMEMBER_DATE, rememberDate);
        cv.put(COL_REMEMBER_TIME, rememberTime);

        long result = database.update(Note.TABLE_NAME, cv, COL_ID + "=" + noteId, null);
        database.close();

        return result;
    }

    public static ArrayList<Note> getNotes(Context ctx) {
        ArrayList<Note> notes = new ArrayList<>();

        String[] projection = new String[]{
                Note.COL_ID,
                Note.COL_TITLE,
                Note.COL_BODY,
                Note.COL_REMEMBER_DATE,
                Note.COL_REMEMBER_TIME,
                Note.COL_SCHEDULE_ID
        };

        SQLiteDatabase database = DBHelper.getDB(ctx);
        // Only notes of the currently selected schedule are listed.
        Cursor cursor = database.query(Note.TABLE_NAME, projection, COL_SCHEDULE_ID + "=" + Schedule.getScheduleId(ctx), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                notes.add(new Note(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return notes;
    }

    public static ArrayList<Note> getCurrentTimeNotes(Context ctx) {
        // Stored remember values must equal these strings character for character, because the
        // query compares text, not times.
        String currDate = DateHelper.getPersianDate();
        // Only the first five characters of the current time are used, so stored remember times
        // must hold exactly that prefix form.
        String currTime = DateHelper.getPersianTime().substring(0, 5);

        ArrayList<Note> notes = new ArrayList<>();

        String[] projection = new String[]{
                Note.COL_ID,
                Note.COL_TITLE,
                Note.COL_BODY,
                Note.COL_REMEMBER_DATE,
                Note.COL_REMEMBER_TIME,
                Note.COL_SCHEDULE_ID
        };

        SQLiteDatabase database = DBHelper.getDB(ctx);
        // There is no schedule filter here, so matching notes from every schedule are returned.
        Cursor cursor = database.query(Note.TABLE_NAME, projection, COL_REMEMBER_DATE + "='" + currDate + "' and " + COL_REMEMBER_TIME + "='" + currTime + "'", null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                notes.add(new Note(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return notes;
    }

    public static long delete(Context ctx, int noteId) {
        // Returned unchanged when a constraint exception is caught but its message matches neither
        // test below.
        long result = -90;
        SQLiteDatabase database = DBHelper.getDB(ctx);
        try {

            if (!database.isReadOnly()) {
                database.execSQL("PRAGMA foreign_keys = ON;");
            }
            result = database.delete(Note.TABLE_NAME, COL_ID + "=" + noteId, null);
        } catch (SQLiteConstraintException e) {
            // Returns -80 when the message equals the first text exactly or sorts at or after the
            // second text; the finally block still closes the database.
            if (e.getLocalizedMessage().compareTo("error code 19: constraint failed") == 0 || e.getLocalizedMessage().compareTo("FOREIGN KEY constraint failed (code 787)") >= 0) {
                return -80;
            }
        } finally {
            database.close();
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getRememberDate() {
        return rememberDate;
    }

    public void setRememberDate(String rememberDate) {
        this.rememberDate = rememberDate;
    }

    public String getRememberTime() {
        return rememberTime;
    }

    public void setRememberTime(String rememberTime) {
        this.rememberTime = rememberTime;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    /**
     * id and scheduleId are read as strings and then parsed, so either numbers or numeric strings
     * are accepted; a non-numeric value throws.
     */
    public Note(String json) throws Exception {
        JSONObject jsnObj = new JSONObject(json);
        if (jsnObj.has("i"))
            this.id = Integer.parseInt(jsnObj.getString("i"));

        if (jsnObj.has("b"))
            this.body = jsnObj.getString("b");

        if (jsnObj.has("rd"))
            this.rememberDate = jsnObj.getString("rd");

        if (jsnObj.has("rt"))
            this.rememberTime = jsnObj.getString("rt");

        if (jsnObj.has("t"))
            this.title = jsnObj.getString("t");

        if (jsnObj.has("s"))
            this.scheduleId = Integer.parseInt(jsnObj.getString("s"));

    }

    /**
     * Unlike getNotes, this reads every note of every schedule.
     */
    public static ArrayList<Note> getAll(Context context) {
        ArrayList<Note> data = new ArrayList<>();
        String[] projection = new String[]{
                Note.COL_ID,
                Note.COL_TITLE,
                Note.COL_BODY,
                Note.COL_REMEMBER_DATE,
                Note.COL_REMEMBER_TIME,
                Note.COL_SCHEDULE_ID

        };
        SQLiteDatabase database = DBHelper.getDB(context);
        Cursor cursor = database.query(Note.TABLE_NAME, projection, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                data.add(new Note(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return data;
    }

    /**
     * Keeps each note's id and schedule id. Null text fields become the string "null", so a
     * missing reminder date is stored as that text instead of SQL null. A duplicate id or an
     * unknown schedule under enforced foreign keys stops the loop at that note.
     */
    public static void insertList(Context context, ArrayList<Note> notes) {
        SQLiteDatabase database = DBHelper.getDB(context);
        try {
            for (Note note : notes) {
                // values are bound as arguments so quotes in the text can't break the statement
                database.execSQL(" insert into " + Note.TABLE_NAME + "(" +
                        Note.COL_ID + "," +
                        COL_SCHEDULE_ID + "," +
                        COL_BODY + "," +
                        COL_REMEMBER_DATE + "," +
                        COL_REMEMBER_TIME + "," +
                        COL_TITLE +
                        ") values (?,?,?,?,?,?);",
                        new Object[]{
                                note.getId(),
                                note.getScheduleId(),
                                String.valueOf(note.getBody()),
                                String.valueOf(note.getRememberDate()),
                                String.valueOf(note.getRememberTime()),
                                String.valueOf(note.getTitle())});
            }
        } finally {
            database.close();
        }
    }

    public static long deleteAll(Context context) {
        SQLiteDatabase database = DBHelper.getDB(context);
        long result = database.delete(Note.TABLE_NAME, null, null);
        database.close();
        return result;
    }

    @Override
    public String toString() {
        JSONObject jsnObj = new JSONObject();
        try {
            jsnObj.put("i", this.id);
            jsnObj.put("b", this.body);
            jsnObj.put("s", this.scheduleId);
            jsnObj.put("rd", this.rememberDate);
            jsnObj.put("rt", this.rememberTime);
            jsnObj.put("t", this.title);
        } catch (Exception e) {
            // On failure, the exception's text is returned in place of JSON.
            return e.toString();
        }
        return jsnObj.toString();
    }

    /**
     * All elements are parsed before any insert, so one malformed note means no rows are written.
     */
    public static void insertFromJson(Context context, final String jsonString) throws Exception {
        JSONArray json = new JSONArray(jsonString);
        ArrayList<Note> data = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            data.add(new Note(json.getString(i)));
        }
        insertList(context, data);
    }

    public static String createTableQuery() {
        return "create table " + TABLE_NAME + "(" +
                COL_ID + " integer primary key autoincrement, " +
                COL_TITLE + " text not null, " +
                COL_BODY + " text not null, " +
                COL_REMEMBER_DATE + " text, " +
                COL_REMEMBER_TIME + " text, " +
                COL_SCHEDULE_ID + " integer not null, " +
                "FOREIGN KEY (" + COL_SCHEDULE_ID + ") REFERENCES Schedule (id)" +
                ");";
    }

    public static String dropTableQuery() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
