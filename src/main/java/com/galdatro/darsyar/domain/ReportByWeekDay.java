/*
 * Builds a per-week-day study report. StudyTime is joined to WeekDay for the day name, eTime minus
 * sTime is summed per weekDayId within a date range and the current schedule, and results are
 * ordered by weekDayId ascending.
 */
package com.galdatro.darsyar.domain;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdatro.darsyar.data.DBHelper;

import java.util.ArrayList;

public class ReportByWeekDay {
    private String weekDay;
    private int studyTime;
    /**
     * Private, so rows come only from getReportByWeekDay, read from its s and wd aliases.
     */
    private ReportByWeekDay(Cursor cursor) {
        studyTime = cursor.getInt(cursor.getColumnIndex("s"));
        weekDay=cursor.getString(cursor.getColumnIndex("wd"));
    }

    /**
     * Dates must be YYYY/MM/DD text with a padded month and day, since they are compared as
     * strings; a null or empty id list leaves out the lesson filter.
     */
    public static ArrayList<ReportByWeekDay> getReportByWeekDay(Context context, String fromDate, String toDate, ArrayList<Integer> lessonIds) {
        String lessonIdsFilter="";

        if(lessonIds!=null&&lessonIds.size()>0){

            String ids="";

            for (int n =0;n<lessonIds.size();n++) {
                ids+=lessonIds.get(n).toString()+",";
            }

            // Cuts the trailing comma from the loop, so ids [3, 7] give "3,7" inside IN().
            ids=ids.substring(0, ids.lastIndexOf(','));
            lessonIdsFilter="lessonId IN("+ids+") ";
            lessonIdsFilter+=" AND ";
        }
        ArrayList<ReportByWeekDay> reportByWeekDayList=new ArrayList<>();
        SQLiteDatabase db = DBHelper.getDB(context);
        // Groups and orders by st.weekDayId, so the list follows the id order of the week days.
        // Days with no study in the range are left out.
        String query="select sum(eTime-sTime) as s,w.name as wd from StudyTime as st " +
                " inner join WeekDay as w on st.weekDayId=w.id where "+lessonIdsFilter+"(YEAR || '/' ||substr('0'||MONTH,-2) || '/' || substr('0'||DAY,-2))" +
                ">=? AND " +
                "(YEAR || '/' ||substr('0'||MONTH,-2) || '/' || substr('0'||DAY,-2))" +
                "<=? AND " +
                "scheduleId=" + Schedule.getScheduleId(context) + " " +
                "group by st.weekDayId order by st.weekDayId asc" ;
        Cursor reportByWeekDayCursor=db.rawQuery(query,new String[]{String.valueOf(fromDate), String.valueOf(toDate)});

        if(reportByWeekDayCursor!=null&&reportByWeekDayCursor.moveToFirst()){
            do {
                reportByWeekDayList.add(new ReportByWeekDay(reportByWeekDayCursor));
            }while (reportByWeekDayCursor.moveToNext());
        }
        reportByWeekDayCursor.close();
        db.close();
        return reportByWeekDayList;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public int getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(int studyTime) {
        this.studyTime = studyTime;
    }
}
