/*
 * Defines the WeekDay lookup table, which pairs ids 0 to 6 with day names, and supplies its
 * create, drop and clear statements along with the seed rows. StudyTime stores these ids in
 * weekDayId, and getStudyTimes joins on them to get the wd name. The three builders only return
 * SQL text, while insertAll runs its statements on the database it is given.
 */
package com.galdatro.darsyar.domain;

import android.database.sqlite.SQLiteDatabase;

public class WeekDay {
    public static final String TABLE_NAME = "WeekDay";
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";


    public static String createTableQuery() {
        // id is a primary key without autoincrement, so the ids that insertAll writes become the
        // keys.
        return "create table " + WeekDay.TABLE_NAME + "(" +
                WeekDay.COL_ID + " integer primary key , " +
                WeekDay.COL_NAME + " text not null" +
                ");";
    }

    public static String dropTableQuery() {
        return "DROP TABLE IF EXISTS " + WeekDay.TABLE_NAME;
    }

    public static String deleteAllQuery() {
        return "DELETE FROM " + TABLE_NAME;
    }

    /**
     * Runs seven separate inserts with fixed ids 0 through 6. Running it again on a filled table
     * fails on the first duplicate id, so clear the table with deleteAllQuery first.
     */
    public static void insertAll(SQLiteDatabase db) {
        String insertQuery;
        insertQuery = " insert into " + WeekDay.TABLE_NAME + "(" +
                WeekDay.COL_ID + "," +
                WeekDay.COL_NAME +
                ") values (0,'شنبه');";
        db.execSQL(insertQuery);

        insertQuery = " insert into " + WeekDay.TABLE_NAME + "(" +
                WeekDay.COL_ID + "," +
                WeekDay.COL_NAME +
                ") values (1,'یکشنبه');";
        db.execSQL(insertQuery);

        insertQuery = " insert into " + WeekDay.TABLE_NAME + "(" +
                WeekDay.COL_ID + "," +
                WeekDay.COL_NAME +
                ") values (2,'دوشنبه');";
        db.execSQL(insertQuery);

        insertQuery = " insert into " + WeekDay.TABLE_NAME + "(" +
                WeekDay.COL_ID + "," +
                WeekDay.COL_NAME +
                ") values (3,'سه شنبه');";
        db.execSQL(insertQuery);

        insertQuery = " insert into " + WeekDay.TABLE_NAME + "(" +
                WeekDay.COL_ID + "," +
                WeekDay.COL_NAME +
                ") values (4,'چهارشنبه');";
        db.execSQL(insertQuery);

        insertQuery = " insert into " + WeekDay.TABLE_NAME + "(" +
                WeekDay.COL_ID + "," +
                WeekDay.COL_NAME +
                ") values (5,'پنج شنبه');";
        db.execSQL(insertQuery);

        insertQuery = " insert into " + WeekDay.TABLE_NAME + "(" +
                WeekDay.COL_ID + "," +
                WeekDay.COL_NAME +
                ") values (6,'جمعه');";
        db.execSQL(insertQuery);

    }
}
