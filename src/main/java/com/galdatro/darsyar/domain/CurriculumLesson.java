/*
 * Stores the many-to-many link between curricula and lessons: each row pairs a curriculum id with
 * a lesson id and carries a planned time. Static methods build the schema and run every read and
 * write. Most open a handle through DBHelper and close it before returning. Variants that take a
 * SQLiteDatabase reuse the caller's handle and leave it open, or open and close their own only
 * when passed null. Reads return bare lesson ids, full Lesson rows joined from the lesson table,
 * or CurriculumLesson objects whose title and time-read fields come from query aliases rather than
 * stored columns.
 */
package com.galdatro.darsyar.domain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.galdatro.darsyar.data.DBHelper;

import java.util.ArrayList;

/**
 * One curriculum-lesson link plus two values that exist only in query results: the lesson title
 * and the summed study time.
 */
public class CurriculumLesson {
    public final static String TABLE_NAME = "CurriculumLesson";

    public final static String COL_CURRICULUM_ID = "curriculumId";
    public final static String COL_LESSON_ID = "lessonId";
    public final static String COL_TIME = "time";
    /**
     * Not a table column; it is the result alias for the lesson name in getList and get, and the
     * Cursor constructor reads it by that name.
     */
    public final static String COL_LESSONTITLE = "lessonTitle";
    /**
     * Also only a result alias, for the study time that getList sums from StudyTime.
     */
    public final static String COL_TIMEREAD = "timeRead";

    /**
     * Both ids are required and each is a foreign key, to the lesson table and to Curriculum(id).
     * There is no primary key or unique constraint, so a (curriculum, lesson) pair is kept unique
     * only by insert's count check.
     */
    public static String createTableQuery() {
        return "create table " + TABLE_NAME + "(" + COL_CURRICULUM_ID + " integer not null, " +
                COL_LESSON_ID + " text not null, " +
                COL_TIME + " text not null, " +
                "FOREIGN KEY (" + COL_LESSON_ID + ") REFERENCES " + Lesson.TABLE_NAME + " (" + Lesson.COL_ID + "), " +
                "FOREIGN KEY (" + COL_CURRICULUM_ID + ") REFERENCES Curriculum (id));";
    }

    public static String dropTableQuery() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    private int curriculumId;
    private int lessonId;
    private int time;
    private String lessonTitle;
    private int timeRead;

    public int getTimeRead() {
        return timeRead;
    }

    public void setTimeRead(int timeRead) {
        this.timeRead = timeRead;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle = lessonTitle;
    }

    public int getCurriculumId() {

        return curriculumId;
    }

    public void setCurriculumId(int curriculumId) {
        this.curriculumId = curriculumId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public CurriculumLesson() {
    }

    /**
     * Needs a cursor positioned on a row that exposes lessonId, lessonTitle, time and timeRead by
     * name, as the getList query does; curriculumId is not read and stays 0.
     */
    public CurriculumLesson(Cursor cursor) {
        this.lessonId = cursor.getInt(cursor.getColumnIndex(COL_LESSON_ID));
        this.lessonTitle = cursor.getString(cursor.getColumnIndex(COL_LESSONTITLE));
        this.time = cursor.getInt(cursor.getColumnIndex(COL_TIME));
        this.timeRead = cursor.getInt(cursor.getColumnIndex(COL_TIMEREAD));
    }

    /**
     * Inserts one link unless the same curriculum/lesson pair already exists, in which case it
     * returns -1000; otherwise it returns the new row id from SQLiteDatabase.insert. A null db is
     * opened here and closed before each return; a non-null db stays open for the caller.
     */
    public static long insert(Context context, CurriculumLesson curriculumLesson, SQLiteDatabase db) {
        boolean closeDb = false;
        if (db == null) {
            db = DBHelper.getDB(context);
            closeDb = true;
        }
        // Counts rows with this exact pair; for example, curriculum 3 already linked to lesson 7
        // gives count 1 and takes the -1000 path.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + TABLE_NAME + " where " + COL_CURRICULUM_ID + "=" + curriculumLesson.getCurriculumId() + " AND " +
                COL_LESSON_ID + "=" + curriculumLesson.getLessonId(), null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        // Closing only a handle this method opened keeps a caller's shared database usable after
        // the call.
        if (count != 0) {
            if (closeDb)
                db.close();
            return -1000;
        }
        ContentValues cv = new ContentValues();
        cv.put(COL_CURRICULUM_ID, curriculumLesson.getCurriculumId());
        cv.put(COL_LESSON_ID, curriculumLesson.getLessonId());
        cv.put(COL_TIME, curriculumLesson.getTime());

        // SQLite only consults nullColumnHack when cv is empty, which cannot happen here because
        // three values are always put.
        long id = db.insert(TABLE_NAME, "nullColumnHack", cv);
        if (closeDb)
            db.close();

        return id;
    }

    /**
     * Rewrites only the planned time of the row matched by the curriculum/lesson pair and returns
     * the number of rows changed, which is 0 when the pair is not linked. It follows the same db
     * ownership rule as insert.
     */
    public static long update(Context context, CurriculumLesson curriculumLesson, SQLiteDatabase db) {
        boolean closeDb = false;
        if (db == null) {
            db = DBHelper.getDB(context);
            closeDb = true;
        }
        ContentValues cv = new ContentValues();

        cv.put(COL_TIME, curriculumLesson.getTime());


        long rowsUpdated = db.update(TABLE_NAME, cv, COL_CURRICULUM_ID + "=" + curriculumLesson.getCurriculumId() + " AND " +
                COL_LESSON_ID + "=" + curriculumLesson.getLessonId(), null);
        if (closeDb)
            db.close();

        return rowsUpdated;
    }

    /**
     * Makes a curriculum's links match lessonIds exactly: links missing from the list are deleted,
     * new ids are inserted with time 0, and ids in both keep their stored time. Example: old
     * {1,2,3} and new {2,4} deletes 1 and 3, inserts 4, and leaves 2 untouched.
     */
    public static void insert(Context context, int curriculumId, ArrayList<Integer> lessonIds) {

        SQLiteDatabase db = DBHelper.getDB(context);
        // Read before any change, so both loops compare against the original set rather than a
        // partly updated one.
        ArrayList<Integer> oldLessons = getSelectedLessonIds(context, curriculumId);
        ContentValues cv = new ContentValues();
        for (int i = 0; i < oldLessons.size(); i++) {
            if (!lessonIds.contains(oldLessons.get(i))) {
                db.delete(TABLE_NAME, COL_CURRICULUM_ID + "=" + curriculumId + " AND " + CurriculumLesson.COL_LESSON_ID + "=" + oldLessons.get(i), null);
            }
        }
        for (int i = 0; i < lessonIds.size(); i++) {
            if (!oldLessons.contains(lessonIds.get(i))) {
                cv = new ContentValues();
                cv.put(COL_CURRICULUM_ID, curriculumId);
                cv.put(COL_LESSON_ID, lessonIds.get(i));
                cv.put(COL_TIME, 0);
                db.insert(TABLE_NAME, "nullColumnHack", cv);
            }
        }
        db.close();
    }

    /**
     * Same sync as the three-argument insert, but it runs entirely on the caller's db and does not
     * close it, so the read and all writes share one handle.
     */
    public static void insert(Context context, int curriculumId, ArrayList<Integer> lessonIds, SQLiteDatabase db) {

        ArrayList<Integer> oldLessons = getSelectedLessonIds(context, curriculumId, db);

        ContentValues cv = new ContentValues();
        // Without an old list nothing is deleted, and the condition below then inserts every given
        // id.
        if (oldLessons != null) {
            for (int i = 0; i < oldLessons.size(); i++) {
                if (!lessonIds.contains(oldLessons.get(i))) {
                    db.delete(TABLE_NAME, COL_CURRICULUM_ID + "=" + curriculumId + " AND " + CurriculumLesson.COL_LESSON_ID + "=" + oldLessons.get(i), null);
                }
            }
        }
        for (int i = 0; i < lessonIds.size(); i++) {
            if (oldLessons == null || !oldLessons.contains(lessonIds.get(i))) {
                cv = new ContentValues();
                cv.put(COL_CURRICULUM_ID, curriculumId);
                cv.put(COL_LESSON_ID, lessonIds.get(i));
                cv.put(COL_TIME, 0);
                db.insert(TABLE_NAME, "nullColumnHack", cv);
            }
        }
    }

    /**
     * Sets the planned time for one pair on its own handle and returns the rows updated, 0 if the
     * pair is not linked.
     */
    public static long update(Context context, int curriculumId, int lessonId, int time) {
        SQLiteDatabase db = DBHelper.getDB(context);
        ContentValues cv = new ContentValues();

        cv.put(COL_TIME, time);

        long rowsUpdated = db.update(TABLE_NAME, cv, COL_CURRICULUM_ID + "=" + curriculumId + " and " + COL_LESSON_ID + "=" + lessonId, null);
        db.close();
        return rowsUpdated;
    }

    /**
     * Removes one curriculum/lesson link and returns the deleted row count. Every
     * SQLiteConstraintException, whatever its message, yields -90.
     */
    public static long delete(Context context, int curriculumId, int lessonId) {
        SQLiteDatabase db = DBHelper.getDB(context);

        long state;
        try {
            // SQLite keeps foreign-key enforcement off per connection by default, so it is
            // switched on before the delete when the handle is writable.
            if (!db.isReadOnly()) {
                db.execSQL("PRAGMA foreign_keys = ON;");
            }
            state = db.delete(TABLE_NAME, COL_CURRICULUM_ID + "=" + curriculumId + " AND " + COL_LESSON_ID + "=" + lessonId, null);
        } catch (SQLiteConstraintException e) {
            if (e.getLocalizedMessage().compareTo("error code 19: constraint failed") == 0) {
            } else if (e.getLocalizedMessage().compareTo("FOREIGN KEY constraint failed (code 787)") == 0) {
            }
            state = -90;
        }
        db.close();
        return state;
    }

    /**
     * Returns the lesson ids linked to curriculumId in no specified order; it opens and closes its
     * own handle.
     */
    public static ArrayList<Integer> getSelectedLessonIds(Context context, int curriculumId) {
        ArrayList<Integer> lessonIds = new ArrayList<>();
        String[] projection = {CurriculumLesson.COL_LESSON_ID};
        SQLiteDatabase db = DBHelper.getDB(context);
        Cursor cursor = db.query(CurriculumLesson.TABLE_NAME, projection, " " + CurriculumLesson.COL_CURRICULUM_ID + "=" + curriculumId, null, null, null, null);
        // moveToFirst is false for an empty result, which skips the loop and returns an empty
        // list, never null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                lessonIds.add(cursor.getInt(0));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lessonIds;
    }

    /**
     * Returns full Lesson objects for each lesson linked to the curriculum. The inner join drops
     * link rows whose lesson no longer exists, and l.* supplies every column the Lesson cursor
     * constructor reads by name. A null db is opened and closed here.
     */
    public static ArrayList<Lesson> getSelectedLesson(Context context, int curriculumId, SQLiteDatabase db) {
        ArrayList<Lesson> lessons = new ArrayList<>();
        boolean closeDb = false;
        if (db == null) {
            db = DBHelper.getDB(context);
            closeDb = true;
        }
        Cursor cursor = db.rawQuery("select l.*  from " + Lesson.TABLE_NAME + " as l" +
                " inner join " + CurriculumLesson.TABLE_NAME + " as cl on cl." + CurriculumLesson.COL_LESSON_ID + "=l." + Lesson.COL_ID +
                " where cl." + CurriculumLesson.COL_CURRICULUM_ID + "=" + curriculumId, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Lesson lesson = new Lesson(cursor);
                lessons.add(lesson);
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (closeDb)
            db.close();
        return lessons;
    }

    /**
     * Builds one progress row per linked lesson: its id and name, the study time within the
     * curriculum's date range as timeRead, and the planned time. Each link is joined to its
     * Curriculum and Lesson, then left-joined to StudyTime, so a lesson with no sessions still
     * appears with a null sum.
     */
    public static ArrayList<CurriculumLesson> getList(Context context, int curriculumId) {
        ArrayList<CurriculumLesson> lessons = new ArrayList<>();
        SQLiteDatabase db = DBHelper.getDB(context);
        // Study time is counted only for days inside the curriculum's date range
        Cursor cursor = db.rawQuery("select l." + Lesson.COL_ID + " as " + COL_LESSON_ID + ",l." + Lesson.COL_NAME + " as " + COL_LESSONTITLE + ",sum(st.eTime-sTime) as " + COL_TIMEREAD + ",max(cl." + CurriculumLesson.COL_TIME + ") as " + COL_TIME + " from " + CurriculumLesson.TABLE_NAME + " cl " +
                " inner join Curriculum as c on c.id=cl." + COL_CURRICULUM_ID +
                " inner join " + Lesson.TABLE_NAME + " as l on l." + Lesson.COL_ID + "=cl." + CurriculumLesson.COL_LESSON_ID +
                " left join StudyTime st on cl." + CurriculumLesson.COL_LESSON_ID + "=st.lessonId and ((st.YEAR || '/' ||substr('0'||st.MONTH,-2) || '/' || substr('0'||st.DAY,-2))>=c.sDate and (st.YEAR || '/' ||substr('0'||st.MONTH,-2) || '/' || substr('0'||st.DAY,-2))<=c.eDate) " +
                " where cl." + COL_CURRICULUM_ID + "=" + curriculumId + "  group by l." + Lesson.COL_ID + ",l." + Lesson.COL_NAME, null);
        // The StudyTime date is rebuilt as YEAR/MM/DD, padding month and day with
        // substr('0'||x,-2), so that month 7 becomes 07 and sorts before 10 in the text comparison
        // against c.sDate and c.eDate. Several StudyTime rows repeat one link row, so time is
        // aggregated with max to collapse it back to a single value.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CurriculumLesson curriculumLesson = new CurriculumLesson(cursor);
                lessons.add(curriculumLesson);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lessons;
    }

    /**
     * Same query as the two-argument overload but on the caller's handle, which stays open; the
     * four-argument insert uses it so the read and the writes share one database.
     */
    public static ArrayList<Integer> getSelectedLessonIds(Context context, int curriculumId, SQLiteDatabase db) {
        ArrayList<Integer> lessonIds = new ArrayList<>();
        String[] projection = {CurriculumLesson.COL_LESSON_ID};
        Cursor cursor = db.query(CurriculumLesson.TABLE_NAME, projection, " " + CurriculumLesson.COL_CURRICULUM_ID + "=" + curriculumId, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                lessonIds.add(cursor.getInt(0));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return lessonIds;
    }

    /**
     * Fetches the title and planned time for one pair. When the pair or its lesson is missing, it
     * returns an empty object (title null, time 0) rather than null, and the ids on the result are
     * never set.
     */
    public static CurriculumLesson get(Context context, int curriculumId, int lessonId) {
        CurriculumLesson curriculumLesson = new CurriculumLesson();
        SQLiteDatabase db = DBHelper.getDB(context);
        Cursor cursor = db.rawQuery("select l." + Lesson.COL_NAME + " as " + COL_LESSONTITLE + ",cl." + CurriculumLesson.COL_TIME + " from " + CurriculumLesson.TABLE_NAME + " cl " +
                " inner join " + Lesson.TABLE_NAME + " as l on l." + Lesson.COL_ID + "=cl." + CurriculumLesson.COL_LESSON_ID +
                " where cl." + COL_CURRICULUM_ID + "=" + curriculumId + " and cl." + COL_LESSON_ID + "=" + lessonId, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Columns are read by position: 0 is the title alias and 1 is cl.time.
            curriculumLesson.setLessonTitle(cursor.getString(0));
            curriculumLesson.setTime(cursor.getInt(1));
        }
        cursor.close();
        db.close();
        return curriculumLesson;
    }
}
