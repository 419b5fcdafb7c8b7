/*
 * Checks the SQLite schema, its seed rows and the way rows are tied to the current schedule. count
 * reads the single number a count(*) query returns. The first test opens the database through
 * DBHelper as a fresh install would. The second adds a schedule, makes it current, and shows that
 * lessons and study times are stored under it and hidden when another schedule is current.
 */
package com.galdatro.darsyar.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.Schedule;
import com.galdatro.darsyar.domain.StudyTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static int count(SQLiteDatabase db, String sql) {
        // Reads column 0 of the first row; try-with-resources closes the cursor even when the read
        // throws.
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void freshInstallHasTheSchemaAndItsSeeds() {
        SQLiteDatabase db = DBHelper.getDB(context);
        assertEquals(9, count(db, "select count(*) from sqlite_master where type='table' and name in "
                + "('Schedule','WeekDay','Lesson','StudyTime','Note','plan','manualPlan','Curriculum','CurriculumLesson')"));
        // The seeded schedule has id 1, and its name starts with the fixed prefix the like pattern
        // matches.
        assertEquals(1, count(db, "select count(*) from Schedule where id=1 and name like 'سال تحصیلی %'"));
        assertEquals(7, count(db, "select count(*) from WeekDay where id between 0 and 6"));
        db.close();
        ArrayList<Lesson> lessons = Lesson.getLessons(context);
        // A fresh install seeds two lessons, both under schedule 1.
        assertEquals(2, lessons.size());
        assertEquals(1, lessons.get(0).getScheduleId());
    }

    @Test
    public void lessonAndStudyTimeGoToTheCurrentSchedule() {
        long scheduleId = Schedule.insert(context, "سال دوم");
        // The seeded schedule already has id 1, so a newly inserted schedule gets a larger id.
        assertTrue(scheduleId > 1);
        Schedule.saveScheduleSession(context, new Schedule((int) scheduleId, "سال دوم"));
        assertEquals(scheduleId, Schedule.getScheduleId(context));

        Lesson lesson = new Lesson();
        lesson.setName("فیزیک");
        lesson.setCoefficient(2);
        lesson.setDifficultypercent(3);
        long lessonId = Lesson.insert(context, lesson);
        assertTrue(lessonId > 0);
        ArrayList<Lesson> lessons = Lesson.getLessons(context);
        // Only the new lesson is listed, because the two seeded lessons belong to schedule 1 and
        // this schedule is now current.
        assertEquals(1, lessons.size());
        assertEquals("فیزیک", lessons.get(0).getName());
        assertEquals(2, lessons.get(0).getCoefficient());

        // 1403/02/15 is Saturday 4 May 2024: week day 0.
        assertTrue(StudyTime.insert(context, "1403/02/15", "08:00", "09:30", (int) lessonId, "فصل یک", 12) > 0);
        ArrayList<StudyTime> times = StudyTime.getStudyTimes(context, 0, 20, "1403/01/01", "1403/12/29", null);
        assertEquals(1, times.size());
        StudyTime time = times.get(0);
        // Times are stored as minutes since midnight: 08:00 gives 8 × 60 = 480 and 09:30 gives 9 ×
        // 60 + 30 = 570.
        assertEquals(480, time.getStartTime());
        assertEquals(570, time.getEndTime());
        assertEquals("فیزیک", time.getNameLesson());
        assertEquals("شنبه", time.getNameWeek());
        assertEquals(12, time.getPageNumb());
        // The sum is 570 − 480 = 90 minutes for the one session in range.
        assertEquals(90, StudyTime.GetSumOfAllStudyTime(context, "1403/01/01", "1403/12/29", null).intValue());
        // A range that starts the day after the session leaves it out.
        assertEquals(0, StudyTime.getStudyTimes(context, 0, 20, "1403/02/16", "1403/12/29", null).size());

        Schedule.saveScheduleSession(context, new Schedule(1, "first"));
        // After switching back to schedule 1 the study time is not listed, and the two seeded
        // lessons return.
        assertEquals(0, StudyTime.getStudyTimes(context, 0, 20, "1403/01/01", "1403/12/29", null).size());
        assertEquals(2, Lesson.getLessons(context).size());
    }
}
