/*
 * Maps one row of the StudyTime table (a study session with a date, start and end times, a lesson,
 * a page count and a note) and holds the static SQL that reads, totals and writes that table.
 * Objects come from a database cursor, from the short-key JSON that toString writes, or are stored
 * through insert and update, which turn a date string and two time strings into integer columns.
 * Every read and total except getAll is limited to the active schedule id from
 * Schedule.getScheduleId. Each method that runs SQL opens the database through DBHelper.getDB and
 * closes it before returning.
 */
package com.galdatro.darsyar.domain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdatro.darsyar.data.DBHelper;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.infrastructure.date.PersianCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyTime {
    public static final String TABLE_NAME = "StudyTime";
    public static final String COL_ID = "id";
    public static final String COL_YEAR = "year";
    public static final String COL_MONTH = "month";
    public static final String COL_DAY = "day";
    public static final String COL_WEEK_DAY_ID = "weekDayId";
    public static final String COL_START_TIME = "sTime";
    public static final String COL_END_TIME = "eTime";
    public static final String COL_SCHEDULE_ID = "scheduleId";
    public static final String COL_LESSON_ID = "lessonId";
    public static final String COL_DESCREPTION = "description";
    public static final String COL_PAGENUMB = "pageNumb";
    private int id;
    private int year;
    private int month;
    private int day;
    private int idWeekDay;
    /**
     * Stored as integers from DateHelper.strTimeToMinute, and every duration here is endTime minus
     * startTime: for 600 and 690 a session counts 90.
     */
    private int startTime;
    private int endTime;
    private int scheduleId;
    private int idLesson;
    /**
     * Starts empty so the JSON constructor leaves a non-null note when the de key is missing; the
     * Cursor constructor can still set it to null, since the column allows it.
     */
    private String description = "";
    private int pageNumb;
    /**
     * Not columns of StudyTime: these are filled only from the ln and wd columns that some queries
     * add, and toString does not write them.
     */
    private String nameLesson;
    private String nameWeek;


    /**
     * Sets every field as given; unlike insert, it does not work out the weekday from the date.
     */
    public StudyTime(int id, int year, int month, int day, int idWeekDay, int startTime, int endTime, int scheduleId,
                     int idLesson, int pageNumb, String nameLesson, String nameWeek, String description) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.day = day;
        this.idWeekDay = idWeekDay;
        this.startTime = startTime;
        this.endTime = endTime;
        this.scheduleId = scheduleId;
        this.idLesson = idLesson;
        this.pageNumb = pageNumb;
        this.nameLesson = nameLesson;
        this.nameWeek = nameWeek;
        this.description = description;

    }
    /**
     * Looks up each column by name, so the cursor may order them freely, but it must carry all
     * eleven StudyTime columns.
     */
    public StudyTime(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex(COL_ID));
        this.year = cursor.getInt(cursor.getColumnIndex(COL_YEAR));
        this.month = cursor.getInt(cursor.getColumnIndex(COL_MONTH));
        this.day = cursor.getInt(cursor.getColumnIndex(COL_DAY));
        this.idWeekDay = cursor.getInt(cursor.getColumnIndex(COL_WEEK_DAY_ID));
        this.startTime = cursor.getInt(cursor.getColumnIndex(COL_START_TIME));
        this.endTime = cursor.getInt(cursor.getColumnIndex(COL_END_TIME));
        this.scheduleId = cursor.getInt(cursor.getColumnIndex(COL_SCHEDULE_ID));
        this.idLesson = cursor.getInt(cursor.getColumnIndex(COL_LESSON_ID));
        this.description = cursor.getString(cursor.getColumnIndex(COL_DESCREPTION));
        this.pageNumb = cursor.getInt(cursor.getColumnIndex(COL_PAGENUMB));
        // getColumnIndex gives -1 for a column the query did not select, so the names stay null
        // for getAll, which selects neither ln nor wd.
        if (cursor.getColumnIndex("ln") > -1)
            this.nameLesson = cursor.getString(cursor.getColumnIndex("ln"));
        if (cursor.getColumnIndex("wd") > -1)
            this.nameWeek = cursor.getString(cursor.getColumnIndex("wd"));
    }

    /**
     * Reads the short keys written by toString; a missing key leaves its field at 0, or at the
     * empty note, and malformed JSON or a value getInt cannot read as an integer throws.
     * nameLesson and nameWeek stay null.
     */
    public StudyTime(String data) throws Exception {
        JSONObject jsonObject = new JSONObject(data);
        if(jsonObject.has("i"))
            this.id = jsonObject.getInt("i");
        if(jsonObject.has("y"))
            this.year = jsonObject.getInt("y");
        if(jsonObject.has("m"))
            this.month = jsonObject.getInt("m");
        if(jsonObject.has("d"))
            this.day = jsonObject.getInt("d");
        if(jsonObject.has("l"))
            this.idLesson = jsonObject.getInt("l");
        if(jsonObject.has("w"))
            this.idWeekDay = jsonObject.getInt("w");
        if(jsonObject.has("s"))
            this.scheduleId = jsonObject.getInt("s");
        if(jsonObject.has("st"))
            this.startTime = jsonObject.getInt("st");
        if(jsonObject.has("et"))
            this.endTime = jsonObject.getInt("et");
        if(jsonObject.has("de"))
            this.description = jsonObject.getString("de");
        if(jsonObject.has("p"))
            this.pageNumb = jsonObject.getInt("p");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getIdWeekDay() {
        return idWeekDay;
    }

    public void setIdWeekDay(int idWeekDay) {
        this.idWeekDay = idWeekDay;
    }

    /**
     * End minus start with no check, so a row whose end is before its start gives a negative
     * value.
     */
    public int getTime() {
        return endTime - startTime;
    }


    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getIdLesson() {
        return idLesson;
    }

    public void setIdLesson(int idLesson) {
        this.idLesson = idLesson;
    }

    public String getNameLesson() {
        return nameLesson;
    }

    public void setNameLesson(String nameLesson) {
        this.nameLesson = nameLesson;
    }

    public String getNameWeek() {
        return nameWeek;
    }

    public void setNameWeek(String nameWeek) {
        this.nameWeek = nameWeek;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPageNumb() {
        return pageNumb;
    }

    public void setPageNumb(int pageNumb) {
        this.pageNumb = pageNumb;
    }

    /**
     * Splits the date with DateHelper.dateStringToArrDate into year, month and day, then gets the
     * weekday id from those three parts, so the date string must be in the form that helper reads.
     * The schedule id comes from the active schedule, not from a parameter. Returns the new row
     * id, or -1 when SQLiteDatabase.insert fails.
     */
    public static long insert(Context context, String date, String startTime, String endTime, int idLesson, String description, int pageNumb) {
        SQLiteDatabase db = DBHelper.getDB(context);

        ContentValues cv = new ContentValues();

        int[] yearMonthDay = DateHelper.dateStringToArrDate(date);
        int idWeekDay = DateHelper.getWeekDay(yearMonthDay[0], yearMonthDay[1], yearMonthDay[2]);
        int sTime = DateHelper.strTimeToMinute(startTime);
        int eTime = DateHelper.strTimeToMinute(endTime);

        cv.put(COL_YEAR, yearMonthDay[0]);
        cv.put(COL_MONTH, yearMonthDay[1]);
        cv.put(COL_DAY, yearMonthDay[2]);
        cv.put(COL_WEEK_DAY_ID, idWeekDay);
        cv.put(COL_START_TIME, sTime);
        cv.put(COL_END_TIME, eTime);
        cv.put(COL_SCHEDULE_ID, Schedule.getScheduleId(context));
        cv.put(COL_LESSON_ID, idLesson);
        cv.put(COL_DESCREPTION, description);
        cv.put(COL_PAGENUMB, pageNumb);

        // The second argument matters only when the ContentValues is empty, and that never happens
        // here because ten values are always put.
        long id = db.insert(TABLE_NAME, "nullColumnHack", cv);

        db.close();

        return id;

    }

    /**
     * Works out the date parts, weekday and times the same way insert does, but does not put
     * scheduleId, so an edited row keeps its schedule. Returns the number of rows changed, which
     * is 0 when no row has this id.
     */
    public static long update(Context context, int id, String date, String startTime, String endTime, int idLesson, String description, int pageNumb) {
        SQLiteDatabase db = DBHelper.getDB(context);

        ContentValues cv = new ContentValues();

        int[] yearMonthDay = DateHelper.dateStringToArrDate(date);
        int idWeekDay = DateHelper.getWeekDay(yearMonthDay[0], yearMonthDay[1], yearMonthDay[2]);
        int sTime = DateHelper.strTimeToMinute(startTime);
        int eTime = DateHelper.strTimeToMinute(endTime);

        cv.put(COL_YEAR, yearMonthDay[0]);
        cv.put(COL_MONTH, yearMonthDay[1]);
        cv.put(COL_DAY, yearMonthDay[2]);
        cv.put(COL_WEEK_DAY_ID, idWeekDay);
        cv.put(COL_START_TIME, sTime);
        cv.put(COL_END_TIME, eTime);
        cv.put(COL_LESSON_ID, idLesson);
        cv.put(COL_DESCREPTION, description);
        cv.put(COL_PAGENUMB, pageNumb);

        long ret = db.update(TABLE_NAME, cv, COL_ID + "=" + id, null);

        db.close();
        return ret;
    }

    /**
     * Returns the number of rows removed: 0 or 1, since id is the primary key.
     */
    public static long delete(Context context, int id) {

        SQLiteDatabase db = DBHelper.getDB(context);

        long ret = db.delete(StudyTime.TABLE_NAME, StudyTime.COL_ID + "=" + id, null);

        db.close();

        return ret;
    }

    /**
     * This returns one page of sessions for the active schedule, newest first, filtered to
     * lessonIds when that list is non-empty. Bounds are compared as text against "year/MM/dd", so
     * they must use the same form, for example 1402/03/07. The inner join on Lesson drops rows
     * whose lesson no longer exists. The left join keeps rows with no matching weekday, and wd is
     * null for them.
     */
    public static ArrayList<StudyTime> getStudyTimes(Context context, int offset, int limit, String dateFrom, String dateTo, ArrayList<Integer> lessonIds) {
        // Joins lessonIds into a list such as 3,7,9, and the trailing comma is cut after the loop;
        // a null or empty list leaves ids empty and adds no lesson filter.
        String ids = "";
        if (lessonIds != null && lessonIds.size() > 0) {
            for (int i = 0; i < lessonIds.size(); i++)
                ids += lessonIds.get(i).toString() + ",";
            ids = ids.substring(0, ids.lastIndexOf(','));
        }
        ArrayList<StudyTime> studyTimes = new ArrayList<>();
        SQLiteDatabase db = DBHelper.getDB(context);
        // Dates are sorted newest first, and sessions on the same day are sorted by start time and
        // then end time, latest first.
        String order = " order by " + StudyTime.COL_YEAR + " desc,"
                + StudyTime.COL_MONTH + " desc,"
                + StudyTime.COL_DAY + " desc,"
                + StudyTime.COL_START_TIME + " desc,"
                + StudyTime.COL_END_TIME + " desc ";
        // With limit 20 and offset 40, the query skips 40 rows and returns the third page of 20.
        String limitCondition = " LIMIT " + limit + " OFFSET " + offset;
        // The aliases ln and wd are the names the Cursor constructor looks for when it fills
        // nameLesson and nameWeek.
        String query = "select st.*,w." + WeekDay.COL_NAME + " wd," + "l.name ln from " + StudyTime.TABLE_NAME + " as st left outer join " + WeekDay.TABLE_NAME + " as w on st." + StudyTime.COL_WEEK_DAY_ID + "=w." + WeekDay.COL_ID + " inner join Lesson as l on st." + StudyTime.COL_LESSON_ID + "=l.id where ";
        if (ids != "")
            query += " l.id IN(" + ids + ") " + " AND ";
        // Builds the date text by putting a 0 in front of the month and day and keeping their last
        // two characters, so month 3 becomes 03 and month 11 stays 11. Year 1402, month 3, day 7
        // therefore gives 1402/03/07 for the comparison.
        query += "(" + COL_YEAR + " || '/' ||substr('0'||" + COL_MONTH + ",-2) || '/' || substr('0'||" + COL_DAY + ",-2))" + ">='" + dateFrom + "' AND " + "(" + COL_YEAR + " || '/' ||substr('0'||" + COL_MONTH + ",-2) || '/' || substr('0'||" + COL_DAY + ",-2))" + "<='" + dateTo + "'" +
                " AND st." + StudyTime.COL_SCHEDULE_ID + "=" + Schedule.getScheduleId(context);
        query += order + limitCondition;
        Cursor cursor = db.rawQuery(query, null);
        // Each row becomes one StudyTime; no rows gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                studyTimes.add(new StudyTime(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return studyTimes;
    }

    /**
     * Uses the same lesson and date-range filter as getStudyTimes, but adds up end minus start
     * over every matching row. There is no join on Lesson, so rows whose lesson is gone still
     * count here while getStudyTimes drops them.
     */
    public static Integer GetSumOfAllStudyTime(Context context, String dateFrom, String dateTo, ArrayList<Integer> lessonIds) {
        String ids = "";
        if (lessonIds != null && lessonIds.size() > 0) {
            for (int i = 0; i < lessonIds.size(); i++)
                ids += lessonIds.get(i).toString() + ",";
            ids = ids.substring(0, ids.lastIndexOf(','));
        }
        int sum = 0;
        SQLiteDatabase db = DBHelper.getDB(context);
        String query = "select sum(" + StudyTime.COL_END_TIME + "-" + StudyTime.COL_START_TIME + ") from " + StudyTime.TABLE_NAME + " where  ";
        if (ids != "")
            query += COL_LESSON_ID + " IN(" + ids + ") " + " AND ";
        query += "(" + COL_YEAR + " || '/' ||substr('0'||" + COL_MONTH + ",-2) || '/' || substr('0'||" + COL_DAY + ",-2))" + ">='" + dateFrom + "' AND " + "(" + COL_YEAR + " || '/' ||substr('0'||" + COL_MONTH + ",-2) || '/' || substr('0'||" + COL_DAY + ",-2))" + "<='" + dateTo + "'" + " and " + StudyTime.COL_SCHEDULE_ID + "=" + Schedule.getScheduleId(context);
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst())
            sum = cursor.getInt(0);
        cursor.close();
        db.close();

        return sum;
    }

    /**
     * Adds up end minus start over every row of the active schedule, with no date or lesson
     * filter.
     */
    public static Integer GetSumOfAllStudyTime(Context context) {
        int sum = 0;
        SQLiteDatabase db = DBHelper.getDB(context);
        String query = "select sum(" + StudyTime.COL_END_TIME + "-" + StudyTime.COL_START_TIME + ") from " + StudyTime.TABLE_NAME + " where " + StudyTime.COL_SCHEDULE_ID + "=" + Schedule.getScheduleId(context);

        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst())
            sum = cursor.getInt(0);
        cursor.close();
        db.close();

        return sum;

    }

    /**
     * Returns the earliest session by year, month and day in the active schedule, or null when the
     * schedule has none. Rows on that first day have no further order, so SQLite chooses which of
     * them comes back.
     */
    public static StudyTime GetFirstOfStudyTime(Context context) {
        StudyTime st = null;
        SQLiteDatabase db = DBHelper.getDB(context);
        // Selects empty strings as ln and wd, so the Cursor constructor sets both names to empty
        // rather than leaving them null.
        String query = "select *,'' " + "ln,'' " + "wd" + " from " + StudyTime.TABLE_NAME +
                " where " + StudyTime.COL_SCHEDULE_ID + "=" + Schedule.getScheduleId(context) +
                " order by " + StudyTime.COL_YEAR + " asc," +
                StudyTime.COL_MONTH + " asc," +
                StudyTime.COL_DAY + " asc " +
                "LIMIT  1";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst())
            st = new StudyTime(cursor);
        cursor.close();
        db.close();

        return st;
    }

    /**
     * Matches the current date's PersianCalendar year, month and day, so rows count only if their
     * stored date parts are in that calendar too.
     */
    public static Integer getTodayStudyTime(Context context) {
        int sum = 0;
        SQLiteDatabase db = DBHelper.getDB(context);
        PersianCalendar pc = new PersianCalendar();
        String query = "select sum(" + StudyTime.COL_END_TIME + "-" + StudyTime.COL_START_TIME + ") from " + StudyTime.TABLE_NAME + " where " + StudyTime.COL_SCHEDULE_ID + "=" + Schedule.getScheduleId(context) + " and " + StudyTime.COL_YEAR + "=" + pc.year + " and " + StudyTime.COL_MONTH + "=" + pc.month + " and " + StudyTime.COL_DAY + "=" + pc.day;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst())
            sum = cursor.getInt(0);
        cursor.close();
        db.close();

        return sum;
    }

    /**
     * Counts the rows in the active schedule only.
     */
    public static int getStudyTimesCount(Context context) {
        SQLiteDatabase db = DBHelper.getDB(context);
        String query;
        Cursor cursor;

        query = "select count(*) from " + StudyTime.TABLE_NAME + " where " + COL_SCHEDULE_ID + "=" + Schedule.getScheduleId(context);
        cursor = db.rawQuery(query, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst())
            count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Covers the single day seven days before today, not the seven days up to today.
     */
    public static Integer GetSumOfPrevWeekStudyTime(Context context) {
        return GetSumOfStudyTime(context, -7);
    }

    /**
     * Uses the same per-day sum with an offset of -1.
     */
    public static Integer GetSumOfYesterdayStudyTime(Context context) {
        return GetSumOfStudyTime(context, -1);
    }

    /**
     * Moves today's date by daysToAdd with java.util.Calendar, which carries over month and year
     * boundaries, and then turns that moment into PersianCalendar fields to match the stored date
     * columns. For example, -1 gives yesterday.
     */
    private static Integer GetSumOfStudyTime(Context context, int daysToAdd) {
        int sum = 0;
        SQLiteDatabase db = DBHelper.getDB(context);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysToAdd);
        PersianCalendar pc = new PersianCalendar(calendar.getTime());
        String query = "select sum(" + StudyTime.COL_END_TIME + "-" + StudyTime.COL_START_TIME + ") from " + StudyTime.TABLE_NAME + " where " + StudyTime.COL_SCHEDULE_ID + "=" + Schedule.getScheduleId(context) + " and " + StudyTime.COL_YEAR + "=" + pc.year + " and " + StudyTime.COL_MONTH + "=" + pc.month + " and " + StudyTime.COL_DAY + "=" + pc.day;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst())
            sum = cursor.getInt(0);
        cursor.close();
        db.close();

        return sum;
    }

    /**
     * Gets the best single day: it groups rows by year, month and day, sums each group, sorts the
     * sums in descending order and keeps the first. Days totalling 90 and 120 give 120.
     */
    public static Integer GetRecordAllByDayStudyTime(Context context) {
        int sum = 0;
        SQLiteDatabase db = DBHelper.getDB(context);
        String query = "select sum(" + StudyTime.COL_END_TIME + "-" + StudyTime.COL_START_TIME + ") as s from " + StudyTime.TABLE_NAME + " where " + StudyTime.COL_SCHEDULE_ID + "=" + Schedule.getScheduleId(context) + " group by " + COL_YEAR + "," + COL_MONTH + "," + COL_DAY + " order by s desc limit 1";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst())
            sum = cursor.getInt(0);
        cursor.close();
        db.close();

        return sum;
    }

    /**
     * Total for the given date, leaving out the row whose id is studyTimeId.
     */
    public static int getTodayStudyTime(Context context, String date, int studyTimeId) {
        int sum = 0;
        SQLiteDatabase db = DBHelper.getDB(context);
        int[] yearMonthDay = DateHelper.dateStringToArrDate(date);
        // The date goes through the same dateStringToArrDate split as insert, so it must use the
        // same string form that insert receives.
        String query = "select sum(" + StudyTime.COL_END_TIME + "-" + StudyTime.COL_START_TIME + ") from " + StudyTime.TABLE_NAME + " where " + StudyTime.COL_SCHEDULE_ID + "=" + Schedule.getScheduleId(context) + " and " + StudyTime.COL_YEAR + "=" + yearMonthDay[0] + " and " + StudyTime.COL_MONTH + "=" + yearMonthDay[1] + " and " + StudyTime.COL_DAY + "=" + yearMonthDay[2] + " and " + StudyTime.COL_ID + "<>" + studyTimeId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst())
            sum = cursor.getInt(0);
        cursor.close();
        db.close();

        return sum;
    }

    /**
     * Returns every row across all schedules, with no ordering and with the names left null.
     * insertList writes the same eleven columns back.
     */
    public static ArrayList<StudyTime> getAll(Context context) {
        ArrayList<StudyTime> studyTimes = new ArrayList<>();

        String[] columns = {
                StudyTime.COL_ID,
                StudyTime.COL_YEAR,
                StudyTime.COL_MONTH,
                StudyTime.COL_DAY,
                StudyTime.COL_LESSON_ID,
                StudyTime.COL_START_TIME,
                StudyTime.COL_END_TIME,
                StudyTime.COL_WEEK_DAY_ID,
                StudyTime.COL_SCHEDULE_ID,
                StudyTime.COL_DESCREPTION,
                StudyTime.COL_PAGENUMB,
        };
        SQLiteDatabase db = DBHelper.getDB(context);
        Cursor cursor = db.query(StudyTime.TABLE_NAME, columns, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                studyTimes.add(new StudyTime(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return studyTimes;
    }

    /**
     * Writes each object's own id, schedule id and weekday id exactly as given, so ids are kept
     * when a table is copied back. There is no transaction: an id already in the table makes
     * execSQL throw, and any rows inserted before it stay.
     */
    public static void insertList(Context context, ArrayList<StudyTime> studyTimes) {
        SQLiteDatabase db = DBHelper.getDB(context);

        String insertQuery;
        for (StudyTime studyTime : studyTimes) {
            insertQuery = " insert into " + StudyTime.TABLE_NAME + "("
                    + StudyTime.COL_ID + ","
                    + StudyTime.COL_YEAR + ","
                    + StudyTime.COL_MONTH + ","
                    + StudyTime.COL_DAY + ","
                    + StudyTime.COL_LESSON_ID + ","
                    + StudyTime.COL_START_TIME + ","
                    + StudyTime.COL_END_TIME + ","
                    + StudyTime.COL_WEEK_DAY_ID + ","
                    + StudyTime.COL_SCHEDULE_ID + ","
                    + StudyTime.COL_DESCREPTION + ","
                    + StudyTime.COL_PAGENUMB +
                    ") values (" +
                    studyTime.getId() + "," +
                    studyTime.getYear() + "," +
                    studyTime.getMonth() + "," +
                    studyTime.getDay() + "," +
                    studyTime.getIdLesson() + "," +
                    studyTime.getStartTime() + "," +
                    studyTime.getEndTime() + "," +
                    studyTime.getIdWeekDay() + "," +
                    studyTime.getScheduleId() + "," +
                    "?," +
                    studyTime.getPageNumb() +
                    ");";

            // the free-text description is bound, not concatenated
            db.execSQL(insertQuery, new Object[]{studyTime.getDescription()});
        }


        db.close();

    }

    /**
     * Removes the rows of every schedule, not only the active schedule.
     */
    public static long deleteAll(Context context) {

        SQLiteDatabase db = DBHelper.getDB(context);

        long ret = db.delete(StudyTime.TABLE_NAME, null, null);

        db.close();

        return ret;
    }

    /**
     * Column order here differs from the order in insertList, which does no harm because every
     * insert names its columns. The foreign keys tie each row to Schedule, WeekDay and Lesson.
     */
    public static String createTableQuery() {
        return "create table " + StudyTime.TABLE_NAME + "(" +
                StudyTime.COL_ID + " integer primary key autoincrement, " +
                StudyTime.COL_YEAR + " integer not null, " +
                StudyTime.COL_MONTH + " integer not null, " +
                StudyTime.COL_PAGENUMB + " integer not null, " +
                StudyTime.COL_DESCREPTION + " text," +
                StudyTime.COL_DAY + " integer not null, " +
                StudyTime.COL_WEEK_DAY_ID + " integer not null, " +
                StudyTime.COL_START_TIME + " integer not null, " +
                StudyTime.COL_END_TIME + " integer not null, " +
                StudyTime.COL_SCHEDULE_ID + " integer not null, " +
                StudyTime.COL_LESSON_ID + " integer not null, " +
                "FOREIGN KEY (" + StudyTime.COL_SCHEDULE_ID + ") REFERENCES Schedule (id)" + ", " +
                "FOREIGN KEY (" + StudyTime.COL_WEEK_DAY_ID + ") REFERENCES " + WeekDay.TABLE_NAME + " (" + WeekDay.COL_ID + ")" + ", " +
                "FOREIGN KEY (" + StudyTime.COL_LESSON_ID + ") REFERENCES Lesson (id)" +
                ");";
    }

    /**
     * Writes the same short keys the String constructor reads. If an exception is thrown, the
     * exception text is returned instead of JSON.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i", id);
            jsonObject.put("y", year);
            jsonObject.put("m", month);
            jsonObject.put("d", day);
            jsonObject.put("l", idLesson);
            jsonObject.put("w", idWeekDay);
            jsonObject.put("s", scheduleId);
            jsonObject.put("st", startTime);
            jsonObject.put("et", endTime);
            jsonObject.put("de", description);
            jsonObject.put("p", pageNumb);

        } catch (Exception ex) {
            return ex.toString();
        }

        return jsonObject.toString();
    }

    /**
     * Expects a JSON array and reads each item as a string for the String constructor. All items
     * are parsed before insertList runs, so a parse error inserts nothing.
     */
    public static void insertFromJson(Context context, String data) throws Exception {
        JSONArray jsonArray = new JSONArray(data);
        ArrayList<StudyTime> studyTimes = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            studyTimes.add(new StudyTime(jsonArray.getString(i)));
        insertList(context, studyTimes);

    }
    /**
     * Keys are "date_lessonName", and page counts of rows sharing a key are added together. For
     * example, pages 4 and 6 give 10. Times are added the same way: the kept object's end time is
     * moved on by the earlier rows' time, so getTime() is the day's total for that lesson. The kept
     * object is the last row seen for its key, and it is modified in place. At most 5000 rows are
     * read.
     */
    public static HashMap<String,StudyTime> getMonthStudyTime(Context context, String yearMonthFrom, String yearMonthTo){
        HashMap<String,StudyTime> studyTimes = new HashMap<>();
        // Passing null lesson ids includes every lesson, and the two bounds go straight into the
        // year/MM/dd text comparison.
        for (StudyTime st :StudyTime.getStudyTimes(context,0,5000,yearMonthFrom,
                yearMonthTo,null)) {
            // Rows arrive newest first, so the entry already in the map for a key is a later
            // session on the same day, and its values are added onto the current row, which then
            // replaces it.
            if(studyTimes.containsKey(st.getDateString()+"_"+st.getNameLesson())){
                st.setPageNumb(studyTimes.get(st.getDateString()+"_"+st.getNameLesson()).getPageNumb()+st.getPageNumb());
                // If the stored entry counts 30 and this row runs from 600 to 650, the end becomes
                // 680, so getTime gives 80 while the start stays 600.
                st.setEndTime(st.getEndTime()+studyTimes.get(st.getDateString()+"_"+st.getNameLesson()).getTime());
            }
            studyTimes.put(st.getDateString()+"_"+st.getNameLesson(),st);

        }
        return studyTimes;
    }
    /**
     * Supplies the first half of the getMonthStudyTime key, and getMonthStudyTime adds an
     * underscore and the lesson name after it.
     */
    public String getDateString(){
        return getYear() + "/" + StringHelper.add0(getMonth()) + "/" + StringHelper.add0(getDay());

    }

}
