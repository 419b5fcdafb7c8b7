/*
 * Drives the Persian date and time wheels through the study-time screen and the note screen. The
 * helpers turn day offsets from the device clock into Persian dates and their slash-separated
 * strings, and map a date onto zero-based wheel positions. The first test uses them to move the
 * study-time filter's range and lesson choice, checking the list and the total after each change.
 * The second test checks what each picker opens on, how many minute steps it offers and what the
 * saved session holds.
 */
package com.galdatro.darsyar.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.Schedule;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.infrastructure.date.PersianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import static com.galdatro.darsyar.fragment.StudyTimeJobsTest.TIME;
import static com.galdatro.darsyar.fragment.StudyTimeJobsTest.click;
import static com.galdatro.darsyar.fragment.StudyTimeJobsTest.pick;
import static com.galdatro.darsyar.fragment.StudyTimeJobsTest.picker;
import static com.galdatro.darsyar.fragment.StudyTimeJobsTest.shown;
import static com.galdatro.darsyar.fragment.StudyTimeJobsTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {
    /**
     * Wheel ids in year, month, day order, matching the three positions that pickDate passes to
     * pick.
     */
    static final int[] DATE = {R.id.npYear, R.id.npMounth, R.id.npDay};

    /**
     * Counts back from the current system date in the Gregorian calendar, then converts the
     * result, so daysAgo(0) is today.
     */
    static PersianCalendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return new PersianCalendar(c.getTime());
    }

    static String date(PersianCalendar pc) {
        // Pads month and day to two digits but not the year. For example, year 1403, month 3, day
        // 5 gives 1403/03/05, the form the screens show.
        return pc.year + "/" + (pc.month < 10 ? "0" : "") + pc.month + "/" + (pc.day < 10 ? "0" : "") + pc.day;
    }

    /** Picks the date with the wheels: year from 1394, month and day from 1. */
    static void pickDate(MainActivity a, View root, int button, PersianCalendar pc) {
        // For example, 1403/12/30 becomes positions 9, 11 and 29.
        pick(a, root, button, DATE, pc.year - 1394, pc.month - 1, pc.day - 1);
    }

    /** Opens the filter's lesson list, taps the second lesson's box and accepts. */
    static void chooseSecondLesson(MainActivity a, View filter) {
        click(filter, R.id.btnLessonName);
        View dialog = shown(a, LessonMultiSelectorFragment.class).getView();
        ListView lv = dialog.findViewById(R.id.listview);
        // The adapter builds a fresh row view whose box is toggled, so calling this twice selects
        // and then clears the same lesson.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.chkLesson).performClick();
        click(dialog, R.id.btnAccept);
    }

    @Test
    public void filterDatesAndLessonsRerunTheList() {
        MainActivity a = AppRun.startMain();
        ArrayList<Lesson> lessons = Lesson.getLessons(a);
        // Sessions of 60 minutes today, 30 minutes three days ago for the second lesson, and 45
        // minutes ten days ago.
        StudyTime.insert(a, date(daysAgo(0)), "08:00", "09:00", lessons.get(0).getId(), "", 0);
        StudyTime.insert(a, date(daysAgo(3)), "08:00", "08:30", lessons.get(1).getId(), "", 0);
        StudyTime.insert(a, date(daysAgo(10)), "08:00", "08:45", lessons.get(0).getId(), "", 0);
        // a session of another schedule is not listed
        Schedule.saveScheduleSession(a, new Schedule((int) Schedule.insert(a, "ترم دوم"), "ترم دوم"));
        StudyTime.insert(a, date(daysAgo(1)), "10:00", "12:00", lessons.get(0).getId(), "", 0);
        // Switches back to schedule 1 so the screen lists that schedule's sessions, without the
        // 2-hour session from yesterday.
        Schedule.saveScheduleSession(a, new Schedule(1, ""));
        AppRun.openFromDrawer(a, MainActivity.INDEX_STUDY_TIME);
        View root = AppRun.current(a).getView();
        View filter = shown(a, DateFilterFragment.class).getView();
        ListView list = root.findViewById(R.id.lv);

        // the default range: the last seven days up to today
        assertEquals(date(daysAgo(7)), text(filter, R.id.txtStartDate));
        assertEquals(date(daysAgo(0)), text(filter, R.id.txtEndDate));
        // Today's 60 minutes and the 30 from three days ago give 90 minutes in two rows.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("مجموع مطالعه: 01:30", text(root, R.id.tvTotalTime));

        pickDate(a, filter, R.id.txtStartDate, daysAgo(12));
        assertEquals(date(daysAgo(12)), text(filter, R.id.txtStartDate));
        // Moving the start to twelve days back adds the 45-minute session: 135 minutes, shown as
        // 02:15.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("مجموع مطالعه: 02:15", text(root, R.id.tvTotalTime));
        pickDate(a, filter, R.id.txtEndDate, daysAgo(2));
        // Ending two days ago drops today's 60 minutes, leaving 30 + 45 = 75.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("مجموع مطالعه: 01:15", text(root, R.id.tvTotalTime));

        // one lesson chosen, then none again (all lessons)
        chooseSecondLesson(a, filter);
        assertEquals(lessons.get(1).getName(), text(filter, R.id.txtLessonName));
        // Only the 30-minute session belongs to the second lesson.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(lessons.get(1).getId(), ((StudyTime) list.getAdapter().getItem(0)).getIdLesson());
        assertEquals("مجموع مطالعه: 00:30", text(root, R.id.tvTotalTime));

        chooseSecondLesson(a, filter);
        // The second tap clears the box, so the label shows all lessons and both sessions in the
        // range return.
        assertEquals("همه", text(filter, R.id.txtLessonName));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void pickerShowsPersianDatesAndTimesInItsSteps() {
        MainActivity a = AppRun.startMain();
        AppRun.openFromDrawer(a, MainActivity.INDEX_STUDY_TIME);
        View input = AppRun.current(a).getView().findViewById(R.id.vgInput);
        click(AppRun.current(a).getView(), R.id.btnAdd);

        // the date picker opens on the date shown, in the Persian calendar
        PersianCalendar today = daysAgo(0);
        click(input, R.id.btnDate);
        View p = picker(a);
        assertEquals(a.getString(R.string.select_date), text(p, R.id.txtTitle));
        NumberPicker month = p.findViewById(R.id.npMounth);
        // The year wheel's value is an index into its displayed years, so the label at that index
        // is compared with today's year.
        assertEquals(String.valueOf(today.year), ((NumberPicker) p.findViewById(R.id.npYear)).getDisplayedValues()[((NumberPicker) p.findViewById(R.id.npYear)).getValue()]);
        assertEquals(DateHelper.getMonthString(today.month), month.getDisplayedValues()[month.getValue()]);
        // The day wheel is zero-based, so day d sits at value d - 1.
        assertEquals(today.day - 1, ((NumberPicker) p.findViewById(R.id.npDay)).getValue());
        click(p, R.id.btnSelect);
        // 1403 is a leap year: its Esfand has a 30th day, a Thursday (weekday 5 from Saturday)
        pick(a, input, R.id.btnDate, DATE, 9, 11, 29);
        assertEquals("1403/12/30", text(input, R.id.txtDate));

        // the time picker opens on the time shown and steps by one minute here
        click(input, R.id.btnStartTime);
        p = picker(a);
        assertEquals(a.getString(R.string.select_time), text(p, R.id.txtTitle));
        assertEquals(8, ((NumberPicker) p.findViewById(R.id.npHour)).getValue());
        // Sixty minute labels mean one-minute steps.
        assertEquals(60, ((NumberPicker) p.findViewById(R.id.npMin)).getDisplayedValues().length);
        click(p, R.id.btnSelect);
        // Hour 9 and minute 7 give 09:07, which is stored below as 9 * 60 + 7 = 547 minutes.
        pick(a, input, R.id.btnStartTime, TIME, 9, 7);
        pick(a, input, R.id.btnEndTime, TIME, 9, 52);
        click(input, R.id.btnSave);
        StudyTime row = StudyTime.getAll(a).get(0);
        assertEquals("1403/12/30", row.getDateString());
        assertEquals(5, row.getIdWeekDay());
        assertEquals(547, row.getStartTime());

        // the note's reminder time steps by five minutes
        View note = AppRun.show(a, new NoteFragment()).getView();
        click(note, R.id.btnTime);
        p = picker(a);
        NumberPicker min = p.findViewById(R.id.npMin);
        // Twelve labels ending at 55 mean five-minute steps.
        assertEquals(12, min.getDisplayedValues().length);
        assertEquals("55", min.getDisplayedValues()[11]);
        assertEquals(8, ((NumberPicker) p.findViewById(R.id.npHour)).getValue());
        // Position 7 is 7 * 5 = 35 minutes.
        min.setValue(7);
        click(p, R.id.btnSelect);
        assertEquals("08:35", text(note, R.id.txtTime));
        click(note, R.id.btnTime);
        // Reopening starts at the time now shown, so the minute wheel is at position 7 again.
        assertEquals(7, ((NumberPicker) picker(a).findViewById(R.id.npMin)).getValue());
    }
}
