/*
 * Builds a per-month study report. The query sums eTime minus sTime over the StudyTime rows of the
 * current schedule in a date range, grouped by year and month with the newest first, and each row
 * becomes a month label with its total.
 */
package com.galdatro.darsyar.domain;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdatro.darsyar.data.DBHelper;
import com.galdatro.infrastructure.date.DateHelper;

import java.util.ArrayList;

public class ReportByMonth {
    private String month;
    private int studyTime;
    public ReportByMonth(Cursor cursor) {
        studyTime=cursor.getInt(cursor.getColumnIndex("s"));
        // The label is DateHelper's name for the month number, a space, then the year.
        month= DateHelper.getMonthString(cursor.getInt(cursor.getColumnIndex("m")))+" "+cursor.getInt(cursor.getColumnIndex("y"));
    }
    /**
     * Takes dates in the same YYYY/MM/DD text form as ReportByLesson, and builds the same optional
     * lessonId IN filter from a non-empty id list.
     */
    public static ArrayList<ReportByMonth> getReportByMonth(Context context, String fromDate, String toDate, ArrayList<Integer> lessonIds) {
        String lessonIdsFilter="";
        if(lessonIds!=null&&lessonIds.size()>0){
            String ids="";
            for (int n =0;n<lessonIds.size();n++) {
                ids+=lessonIds.get(n).toString()+",";
            }

            // The trailing comma left by the loop is cut, so [3, 7] gives "3,7".
            ids=ids.substring(0, ids.lastIndexOf(','));
            lessonIdsFilter="lessonId IN("+ids+") ";
            lessonIdsFilter+=" AND ";
        }


        ArrayList<ReportByMonth>reportByMonthsList=new ArrayList<>();
        SQLiteDatabase db = DBHelper.getDB(context);
        // Ordering by y and then m, both descending, puts the latest month first. A month with no
        // rows in the range does not appear.
        String query="select sum(eTime-sTime) as s,year as y ,month as m from StudyTime as st where "+lessonIdsFilter+"(YEAR || '/' ||substr('0'||MONTH,-2) || '/' || substr('0'||DAY,-2))" +
                ">=? AND " +
                "(YEAR || '/' ||substr('0'||MONTH,-2) || '/' || substr('0'||DAY,-2))" +
                "<=? " +
                "AND st.scheduleId=" + Schedule.getScheduleId(context) + " " +
                "group by y , m order by y desc,m desc" ;
        // Only the dates are bound; the filter and the schedule id are already part of the SQL
        // text.
        Cursor reportByMonthCursor=db.rawQuery(query,new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
        if(reportByMonthCursor!=null&&reportByMonthCursor.moveToFirst()){
            do {
                reportByMonthsList.add(new ReportByMonth(reportByMonthCursor));
            }while (reportByMonthCursor.moveToNext());
        }
        reportByMonthCursor.close();
        db.close();
        return reportByMonthsList;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public int getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(int studyTime) {
        this.studyTime = studyTime;
    }
}
