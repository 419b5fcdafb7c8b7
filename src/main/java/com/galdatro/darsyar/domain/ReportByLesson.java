/*
 * Builds a per-lesson study report. One query sums eTime minus sTime over the StudyTime rows of
 * the current schedule in a date range, joins Lesson for the name, and turns each result row into
 * a ReportByLesson, largest total first.
 */
package com.galdatro.darsyar.domain;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdatro.darsyar.data.DBHelper;

import java.util.ArrayList;

public class ReportByLesson {

    public static final String COL_LESSON = "lesson";
    public static final String COL_STUDY_TIME = "studyTime";

    private String lesson;
    private int studyTime;

    /**
     * Reads the s and ln aliases produced by the report query.
     */
    public ReportByLesson(Cursor cursor) {
        studyTime=cursor.getInt(cursor.getColumnIndex("s"));
        lesson=cursor.getString(cursor.getColumnIndex("ln"));

    }

    /**
     * fromDate and toDate must be text in YYYY/MM/DD form with a two-digit month and day, because
     * they are compared as strings with the row date built the same way. A null or empty id list
     * applies no lesson filter.
     */
    public static ArrayList<ReportByLesson> getReportByLesson(Context context, String fromDate, String toDate, ArrayList<Integer> lessonIds) {
        String lessonIdsFilter="";
        if(lessonIds!=null&&lessonIds.size()>0){


            // Ids [3, 7] build "3,7,", the trailing comma is cut, and the filter becomes "lessonId
            // IN(3,7)  AND ", placed ahead of the date condition.
            String ids="";
            for (int n =0;n<lessonIds.size();n++) {
                ids+=lessonIds.get(n).toString()+",";
            }

            ids=ids.substring(0, ids.lastIndexOf(','));
            lessonIdsFilter="lessonId IN("+ids+") ";
            lessonIdsFilter+=" AND ";
        }
        ArrayList<ReportByLesson>reportByLessonsList=new ArrayList<>();
        SQLiteDatabase db = DBHelper.getDB(context);
        // substr('0'||MONTH,-2) keeps the last two characters, so month 3 becomes "03" and 12
        // stays "12". That makes string order match date order when the years have the same
        // length.
        String query="select sum(eTime-sTime) as s,l.name as ln from StudyTime as st " +
                " inner join Lesson as l on st.lessonId=l.id where "+lessonIdsFilter+"(YEAR || '/' ||substr('0'||MONTH,-2) || '/' || substr('0'||DAY,-2))" +
                ">=? AND " +
                "(YEAR || '/' ||substr('0'||MONTH,-2) || '/' || substr('0'||DAY,-2))" +
                "<=? " +
                "AND st.scheduleId=" + Schedule.getScheduleId(context) + " " +
                "group by st.lessonId order by s desc" ;
        // Only the two dates are bound as parameters; the ids and the schedule id are put into the
        // SQL text.
        Cursor reportByLessonCursor=db.rawQuery(query,new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
        if(reportByLessonCursor!=null&&reportByLessonCursor.moveToFirst()){
            do {
                reportByLessonsList.add(new ReportByLesson(reportByLessonCursor));
            }while (reportByLessonCursor.moveToNext());
        }
        reportByLessonCursor.close();
        db.close();
        return reportByLessonsList;
    }

    public String getLesson() {
        return lesson;
    }

    public void setLesson(String lesson) {
        this.lesson = lesson;
    }

    public int getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(int studyTime) {
        this.studyTime = studyTime;
    }
}
