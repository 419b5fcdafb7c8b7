/*
 * Stores curricula as rows of the SQLite table Curriculum and converts them to and from cursors
 * and compact JSON. insert and update check for a duplicate title, write the row, optionally link
 * the given lessons, and then call automaticplanning, all inside one transaction, so any exception
 * before it is marked successful rolls the whole change back. automaticplanning uses the caller's
 * open database and splits the curriculum's total time among its linked lessons in proportion to
 * each lesson's coefficient plus difficultypercent. The list and report queries add a derived
 * timeRead: the summed eTime minus sTime of StudyTime rows for linked lessons whose date falls
 * within the curriculum's dates. Most methods open their own database through DBHelper and close
 * it before returning; get and getTimeRead reuse a passed-in database and close only one they
 * opened themselves.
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
import org.json.JSONException;
import org.json.JSONObject;

public class Curriculum {

    public static final String COL_ID = "id";
    public static final String COL_TITLE = "title";
    public static final String COL_SCHEDULE_ID = "scheduleId";
    public static final String COL_START_DATE = "sDate";
    public static final String COL_END_DATE = "eDate";
    public static final String COL_TIME = "Time";
    public static final String COL_TIMEREAD = "timeRead";
    public static final String TABLE_NAME = "Curriculum";

    private int id;
    private String title;
    private String sDate;
    private String eDate;
    /**
     * Total planned time that automaticplanning splits among the linked lessons.
     */
    private int time;
    private int timeRead;
    /**
     * Set on insert from Schedule.getScheduleId and restored from backups; update never rewrites
     * it.
     */
    private int scheduleId;
    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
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

    public int getTimeRead() {
        return timeRead;
    }

    public void setTimeRead(int timeRead) {
        this.timeRead = timeRead;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Curriculum() {
    }

    /**
     * Reads each value by column name, so it works for both SELECT * and the report queries that
     * append timeRead.
     */
    public Curriculum(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(COL_ID));
        sDate = cursor.getString(cursor.getColumnIndex(COL_START_DATE));
        eDate = cursor.getString(cursor.getColumnIndex(COL_END_DATE));
        time = cursor.getInt(cursor.getColumnIndex(COL_TIME));
        title = cursor.getString(cursor.getColumnIndex(COL_TITLE));
        // active is not a stored column; it is recomputed on every read from DateHelper.dateExists
        // over the stored start and end dates and DateHelper.getPersianDate().
        active = DateHelper.dateExists(sDate, eDate, DateHelper.getPersianDate());
        // Only the getAll, getReport and getReportCurriculum queries supply timeRead; for a plain
        // SELECT * the index is -1 and timeRead stays 0.
        if (cursor.getColumnIndex(COL_TIMEREAD) > -1)
            timeRead = cursor.getInt(cursor.getColumnIndex(COL_TIMEREAD));
    }

    /**
     * Parses the short keys written by toString; a missing key leaves the field at its default,
     * and scheduleId, timeRead and active are never read from JSON.
     */
    public Curriculum(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("i"))
            id = jsonObject.getInt("i");
        if (jsonObject.has("s"))
            sDate = jsonObject.getString("s");
        if (jsonObject.has("e"))
            eDate = jsonObject.getString("e");
        if (jsonObject.has("t"))
            title = jsonObject.getString("t");
        if (jsonObject.has("ti"))
            time = jsonObject.getInt("ti");
    }

    /**
     * Returns the new row's id, or -1000 when a curriculum with the same title exists; if a
     * SQLiteConstraintException is caught, setTransactionSuccessful is skipped and endTransaction
     * rolls back the row, the lesson links and the planned times together.
     */
    public static int insert(Context context, Curriculum curriculum, ArrayList<Integer> lessonIds, boolean AutomaticPlanning) {
        SQLiteDatabase db = DBHelper.getDB(context);
        db.beginTransaction();
        int id = 0;
        try {
            String countQuery = "SELECT count(*) FROM Curriculum where title=?";
            Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(curriculum.getTitle())});
            int result = 0;
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            cursor.close();
            if (result == 0) {
                ContentValues values = new ContentValues();
                values.put(COL_TITLE, curriculum.getTitle());
                values.put(COL_START_DATE, curriculum.getsDate());
                values.put(COL_END_DATE, curriculum.geteDate());
                values.put(COL_TIME, curriculum.getTime());
                // scheduleId comes from Schedule.getScheduleId(context), not from the passed
                // curriculum.
                values.put(COL_SCHEDULE_ID, Schedule.getScheduleId(context));
                db.insertOrThrow(TABLE_NAME, "nullColumnHack", values);
                // With an autoincrement key, the highest id inside this transaction is the row
                // just inserted, so this reads back its id.
                String maxIdQuery = "SELECT id FROM Curriculum ORDER BY id DESC LIMIT 1";
                Cursor maxIdCursor = db.rawQuery(maxIdQuery, null);
                if (maxIdCursor != null && maxIdCursor.moveToFirst()) {
                    id = maxIdCursor.getInt(0);
                }
                maxIdCursor.close();
                // The flag only decides whether lessonIds are passed to CurriculumLesson.insert;
                // automaticplanning below runs either way, over whatever lessons are linked to the
                // curriculum at that point.
                if (AutomaticPlanning) {
                    CurriculumLesson.insert(context, id, lessonIds, db);
                }
                automaticplanning(context, id, db);
                // Marked successful only after planning, so a failure in any earlier step leaves
                // nothing committed.
                db.setTransactionSuccessful();
            } else {
                // a curriculum with this title already exists
                id = -1000;
            }
        } catch (SQLiteConstraintException e) {
            // constraint violations leave the transaction uncommitted
        } finally {
            db.endTransaction();
        }
        db.close();
        return id;
    }

    /**
     * Returns the number of rows changed (1 when the id exists, 0 when it does not), or -1000 when
     * another curriculum already uses the title.
     */
    public static int update(Context context, Curriculum curriculum, ArrayList<Integer> lessonIds, boolean AutoPlanning) {
        SQLiteDatabase db = DBHelper.getDB(context);
        db.beginTransaction();
        int rowsUpdated = 0;
        try {
            // Excluding the row's own id lets a curriculum keep its current title; for example,
            // saving id 5 under its existing title counts 0 matches and proceeds.
            String countQuery = "SELECT count(*) FROM Curriculum where title=? and id<>" + curriculum.getId();
            Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(curriculum.getTitle())});
            int result = 0;
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            cursor.close();
            if (result == 0) {
                ContentValues values = new ContentValues();
                values.put(COL_TITLE, curriculum.getTitle());
                values.put(COL_START_DATE, curriculum.getsDate());
                values.put(COL_END_DATE, curriculum.geteDate());
                values.put(COL_TIME, curriculum.getTime());
                rowsUpdated = db.update(TABLE_NAME, values, COL_ID + "=" + curriculum.getId(), null);
                // As in insert, the flag controls only the linking of lessonIds, while planning is
                // recomputed for every linked lesson in the same transaction.
                if (AutoPlanning) {
                    CurriculumLesson.insert(context, curriculum.getId(), lessonIds, db);
                }
                automaticplanning(context, curriculum.getId(), db);
                db.setTransactionSuccessful();
            } else {
                // another curriculum already has this title
                rowsUpdated = -1000;
            }
        } catch (SQLiteConstraintException e) {
            // constraint violations leave the transaction uncommitted
        } finally {
            db.endTransaction();
        }
        db.close();
        return rowsUpdated;
    }

    public static ArrayList<Curriculum> getAll(Context context) {
        ArrayList<Curriculum> curricula = new ArrayList<>();
        SQLiteDatabase db = DBHelper.getDB(context);
        // The derived table sums eTime minus sTime per curriculum over StudyTime rows of linked
        // lessons whose date falls in the curriculum's range; the left join with ifnull gives
        // curricula without such rows a timeRead of 0.
        String selectQuery = "select c.*,ifnull(su.timeRead,0) timeRead from Curriculum c " +
                "left join ( select cl.curriculumId,sum(st.eTime-st.sTime) [timeRead] from Curriculum c " +
                "inner join CurriculumLesson cl on c.id=cl.curriculumId " +
                "inner join StudyTime st " +
                " on cl.lessonId=st.lessonId and " +
                "(st.year || '/' ||substr('0'||st.month,-2) || '/' || substr('0'||st.day,-2))>=c." +
                COL_START_DATE + " and " +
                "(st.year || '/' ||substr('0'||st.month,-2) || '/' || substr('0'||st.day,-2))<=" +
                COL_END_DATE +
                "  group by cl.curriculumId) su " +
                " on c." + COL_ID + "=su.curriculumId";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Curriculum curriculum = new Curriculum(cursor);
                curricula.add(curriculum);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return curricula;
    }

    /**
     * Deletes the curriculum's CurriculumLesson links and then the row itself in one transaction;
     * returns the number of curriculum rows removed, or -90 when a constraint exception rolls both
     * deletions back.
     */
    public static long delete(Context context, int id) {
        SQLiteDatabase db = DBHelper.getDB(context);
        long effect = 0;
        db.beginTransaction();
        try {
            if (!db.isReadOnly()) {
                db.execSQL("PRAGMA foreign_keys = ON;");
            }
            // Links are removed first so no CurriculumLesson rows still point at the curriculum
            // when its row is deleted.
            db.delete("CurriculumLesson", "curriculumId=" + id, null);
            effect = db.delete(TABLE_NAME, Curriculum.COL_ID + "=" + id, null);
            db.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            if (e.getLocalizedMessage().compareTo("error code 19: constraint failed") != 0) {
                e.getLocalizedMessage().compareTo("FOREIGN KEY constraint failed (code 787)");
            }
            effect = -90;
        } finally {
            db.endTransaction();
        }
        db.close();
        return effect;
    }

    /**
     * Clears only the Curriculum table, without a transaction, and returns the number of rows
     * deleted.
     */
    public static long deleteAll(Context context) {
        SQLiteDatabase db = DBHelper.getDB(context);
        long effect = db.delete(TABLE_NAME, null, null);
        db.close();
        return effect;
    }


    /**
     * Returns null when no row has the id; the database is closed only when this method opened it,
     * so insert and update can pass their transaction's database through automaticplanning.
     */
    public static Curriculum get(Context context, int id, SQLiteDatabase db) {
        Curriculum curriculum = null;
        boolean newdb = false;
        if (db == null) {
            db = DBHelper.getDB(context);
            newdb = true;
        }
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " where " + COL_ID + "=" + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            curriculum = new Curriculum(cursor);
        }
        cursor.close();
        if (newdb) {
            db.close();
        }
        return curriculum;
    }

    /**
     * Sums the StudyTime rows of the curriculum's own lessons in its date range, as the join in
     * getAll does.
     */
    public static int getTimeRead(Context context, int curriculumId, SQLiteDatabase db) {
        int timeread = 0;
        boolean newdb = false;
        if (db == null) {
            db = DBHelper.getDB(context);
            newdb = true;
        }
        // Reads the curriculum's own start and end dates first, because the StudyTime filter below
        // compares against them as quoted literals.
        String dateQuery = "SELECT " + Curriculum.COL_START_DATE + "," + Curriculum.COL_END_DATE + " FROM " + Curriculum.TABLE_NAME + " where " + Curriculum.COL_ID + "=" + curriculumId;
        String sDate = "";
        String eDate = "";
        Cursor dateCursor = db.rawQuery(dateQuery, null);
        if (dateCursor != null && dateCursor.moveToFirst()) {
            sDate = dateCursor.getString(0);
            eDate = dateCursor.getString(1);
        }
        dateCursor.close();
        String countQuery = "SELECT SUM(eTime-sTime) FROM StudyTime where (year || '/' ||substr('0'||month,-2) || '/' || substr('0'||day,-2))>=" + "'" + sDate + "' AND (year || '/' ||substr('0'||month,-2) || '/' || substr('0'||day,-2))<=" + "'" + eDate + "'";
        // The IN subquery limits the sum to lessons linked to this curriculum; its curriculumId is
        // the only bound argument.
        countQuery += " AND lessonId IN (SELECT lessonId FROM CurriculumLesson WHERE curriculumId=?)";
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(curriculumId)});
        if (cursor != null && cursor.moveToFirst()) {
            timeread = cursor.getInt(0);
        }
        cursor.close();
        if (newdb) {
            db.close();
        }
        return timeread;
    }

    /**
     * Example: time 600 with linked lessons weighing 3+1=4 and 1+1=2 gives a sum of 6 and a unit
     * of 100, so the lessons get 400 and 200; the int cast truncates, so time 100 with weights 2
     * and 1 gives a unit of 33.33 and shares of 66 and 33.
     */
    private static void automaticplanning(Context context, int curriculumId, SQLiteDatabase db) {
        // The caller's open db is passed on, so get does not close it mid-transaction; the row
        // must exist, since get returns null otherwise.
        Curriculum curriculum = get(context, curriculumId, db);
        int sumcoefficient_difficultypercent = getSumcoefficient_difficultypercent(curriculumId, db);
        // The float cast keeps the fraction, so each share is multiplied out before truncation.
        float onecofficientTime = (float) curriculum.getTime() / sumcoefficient_difficultypercent;

        ArrayList<Lesson> lessons = CurriculumLesson.getSelectedLesson(context, curriculumId, db);
        for (int i = 0; i < lessons.size(); i++) {
            CurriculumLesson curriculumLesson = new CurriculumLesson();
            curriculumLesson.setCurriculumId(curriculumId);
            curriculumLesson.setLessonId(lessons.get(i).getId());
            curriculumLesson.setTime((int) ((lessons.get(i).getCoefficient() + lessons.get(i).getDifficultypercent()) * onecofficientTime));
            // Each lesson's share is written back through CurriculumLesson.update with the shared
            // db handle.
            CurriculumLesson.update(context, curriculumLesson, db);
        }
    }

    /**
     * Adds coefficient plus difficultypercent over every Lesson linked to the curriculum; this
     * total is the divisor for the per-unit time in automaticplanning.
     */
    private static int getSumcoefficient_difficultypercent(int curriculumId, SQLiteDatabase db) {
        String countQuery = "SELECT SUM(l.coefficient+l.difficultypercent) " +
                "FROM CurriculumLesson c INNER JOIN Lesson l ON l.id=c.lessonId" +
                " where c.curriculumId=" + curriculumId;
        Cursor cursor = db.rawQuery(countQuery, null);
        int sumcoefficient_difficultypercent = 0;
        if (cursor != null && cursor.moveToFirst()) {
            sumcoefficient_difficultypercent = cursor.getInt(0);
        }
        cursor.close();
        return sumcoefficient_difficultypercent;
    }

    /**
     * Counts the curriculum's CurriculumLesson links, 0 when it has none.
     */
    private int getCountLesson(int curriculumId, SQLiteDatabase db) {
        String countQuery = "SELECT COUNT(*) FROM CurriculumLesson " +
                "where curriculumId=" + curriculumId;
        Cursor cursor = db.rawQuery(countQuery, null);
        int countlesson = 0;
        if (cursor != null && cursor.moveToFirst()) {
            countlesson = cursor.getInt(0);
        }
        cursor.close();
        return countlesson;
    }

    /**
     * Returns true when at least one curriculum linking lessonId has date between its sDate and
     * eDate inclusive; date is bound twice, once per comparison, and compared as text.
     */
    public static boolean getExistCurriculum(Context context, String date, int lessonId) {
        boolean exist = false;
        SQLiteDatabase db = DBHelper.getDB(context);
        String query = "SELECT " + Curriculum.COL_ID + " FROM " +
                Curriculum.TABLE_NAME + " c " +
                "inner join CurriculumLesson cl " +
                "on c." + Curriculum.COL_ID + "=cl.curriculumId" +
                " where cl.lessonId=" + lessonId +
                " and ?>=c." + Curriculum.COL_START_DATE +
                " and ?<=c." + Curriculum.COL_END_DATE;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(date), String.valueOf(date)});
        if (cursor != null && cursor.moveToFirst()) {
            exist = true;
        }
        cursor.close();
        db.close();
        return exist;
    }

    /**
     * Runs the same timeRead query as getAll, limited to one id; unlike get, a missing id returns
     * an empty Curriculum with id 0 rather than null.
     */
    public static Curriculum getReport(Context context, int id) {
        Curriculum curriculum = new Curriculum();
        SQLiteDatabase db = DBHelper.getDB(context);
        String query = "select c.*,ifnull(su.timeRead,0) timeRead from Curriculum c left join (                select cl.curriculumId,sum(st.eTime-st.sTime) [timeRead]                from Curriculum c                inner join CurriculumLesson cl on c.id=cl.curriculumId                inner join StudyTime st                 on cl.lessonId=st.lessonId and (st.year || '/' ||substr('0'||st.month,-2) || '/' || substr('0'||st.day,-2))>=c.sDate and (st.year || '/' ||substr('0'||st.month,-2) || '/' || substr('0'||st.day,-2))<=eDate                 where c.id=" + id +
                " group by cl.curriculumId) su  on c.id=su.curriculumId where c.id=" + id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            curriculum = new Curriculum(cursor);
        }
        cursor.close();
        db.close();
        return curriculum;
    }

    /**
     * Runs the same query as getAll and returns every curriculum with its timeRead.
     */
    public static ArrayList<Curriculum> getReportCurriculum(Context context) {
        ArrayList<Curriculum> reports = new ArrayList<>();
        SQLiteDatabase db = DBHelper.getDB(context);
        String selectQuery = "select c.*,ifnull(su.timeRead,0) timeRead from Curriculum c " +
                "left join ( select cl.curriculumId,sum(st.eTime-sTime) [timeRead] from Curriculum c " +
                "inner join CurriculumLesson cl on c.id=cl.curriculumId " +
                "inner join StudyTime st " +
                " on cl.lessonId=st.lessonId and " +
                "(st.year || '/' ||substr('0'||st.month,-2) || '/' || substr('0'||st.day,-2))>=c." +
                COL_START_DATE + " and " +
                "(st.year || '/' ||substr('0'||st.month,-2) || '/' || substr('0'||st.day,-2))<=" +
                COL_END_DATE +
                "  group by cl.curriculumId) su " +
                " on c." + COL_ID + "=su.curriculumId";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Curriculum report = new Curriculum(cursor);
                reports.add(report);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return reports;
    }

    /**
     * Inserts each curriculum with its own id and no transaction; if one insert throws, for
     * example on a duplicate id, rows already inserted stay, the database is closed and the
     * exception propagates.
     */
    public static void insertList(Context context, ArrayList<Curriculum> curricula) {
        SQLiteDatabase database = DBHelper.getDB(context);
        try {
            for (Curriculum curriculum : curricula) {
                database.execSQL(" insert into Curriculum(id,title,scheduleId,sDate,eDate,Time) values (?,?,?,?,?,?);",
                        new Object[]{curriculum.getId(), String.valueOf(curriculum.getTitle()),
                                curriculum.getScheduleId(), String.valueOf(curriculum.getsDate()),
                                String.valueOf(curriculum.geteDate()), curriculum.getTime()});
            }
        } finally {
            database.close();
        }

    }

    /**
     * Restores a JSON array of objects in toString's format; every element is parsed before any
     * insert, so a malformed element throws before the database is touched.
     */
    public static void insertFromJson(Context context, String backup) throws Exception {
        JSONArray jsonArray = new JSONArray(backup);
        ArrayList<Curriculum> curricula = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            curricula.add(new Curriculum(jsonArray.getString(i)));
        }
        Curriculum.insertList(context, curricula);
    }

    /**
     * Serializes id, sDate, eDate, title and time under the short keys i, s, e, t and ti that the
     * JSON constructor reads; returns empty text if a put fails.
     */
    @Override
    public String toString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("i", this.id);
            jsonObj.put("s", this.sDate);
            jsonObj.put("e", this.eDate);
            jsonObj.put("t", this.title);
            jsonObj.put("ti", this.time);
        } catch (JSONException e) {
            return "";
        }
        return jsonObj.toString();
    }

    /**
     * Only stored fields get columns; timeRead and active are derived when reading, and the dates
     * are text compared as text.
     */
    public static String createTableQuery() {
        return "create table " + TABLE_NAME + "(" + COL_ID + " integer primary key autoincrement, "
                + COL_START_DATE + " text not null, " + COL_END_DATE + " text not null,"
                + COL_TITLE + " text not null," + COL_TIME + " integer not null, "
                + COL_SCHEDULE_ID + " integer not null);";
    }

    public static String dropTableQuery() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
