/*
 * Converts a Date, read in the default time zone, to a Persian date through Roozh and fills the
 * public fields, with the names taken from DateHelper.
 */
package com.galdatro.infrastructure.date;

import java.util.Calendar;
import java.util.Date;

/**
 * A day of the Persian calendar: year, month (1-12), day, and its Persian week-day and month names.
 */
public class PersianCalendar {
    public int year;
    public int month;
    public int day;
    /** 0 = Saturday .. 6 = Friday. */
    public int weekDay;
    public String strWeekDay;
    public String strMonth;

    public PersianCalendar() {
        this(new Date());
    }

    public PersianCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Roozh roozh = new Roozh();
        roozh.GregorianToPersian(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        year = roozh.getYear();
        month = roozh.getMonth();
        day = roozh.getDay();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so % 7 turns Saturday into 0 and
        // leaves Friday as 6.
        weekDay = c.get(Calendar.DAY_OF_WEEK) % 7;
        strWeekDay = DateHelper.getWeekDayString(weekDay);
        strMonth = DateHelper.getMonthString(month);
    }
}
