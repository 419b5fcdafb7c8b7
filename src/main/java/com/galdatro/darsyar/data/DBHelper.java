package com.galdatro.darsyar.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdatro.darsyar.domain.Curriculum;
import com.galdatro.darsyar.domain.CurriculumLesson;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.ManualPlan;
import com.galdatro.darsyar.domain.Note;
import com.galdatro.darsyar.domain.Plan;
import com.galdatro.darsyar.domain.Schedule;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.darsyar.domain.WeekDay;

/**
 * Opens the app's database. The schema and its first rows come from the domain classes' own
 * queries, each table created after the tables its foreign keys name.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "darsyar.db";
    private static final int DB_VERSION = 1;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Each call gives its own connection, so a caller closing it never closes another caller's
     * (some run on worker threads).
     */
    public static SQLiteDatabase getDB(Context context) {
        return new DBHelper(context.getApplicationContext()).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Schedule.createTableQuery());
        db.execSQL(WeekDay.createTableQuery());
        db.execSQL(Lesson.createTableQuery());
        db.execSQL(StudyTime.createTableQuery());
        db.execSQL(Note.createTableQuery());
        db.execSQL(Plan.createTableQuery());
        db.execSQL(ManualPlan.createTableQuery());
        db.execSQL(Curriculum.createTableQuery());
        db.execSQL(CurriculumLesson.createTableQuery());
        db.execSQL(Schedule.insertQuery());
        WeekDay.insertAll(db);
        Lesson.insertAll(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
