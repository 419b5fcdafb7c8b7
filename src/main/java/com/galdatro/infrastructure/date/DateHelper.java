package com.galdatro.infrastructure.date;

import com.galdatro.infrastructure.StringHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * Persian-calendar dates and times in the forms the database keeps: dates as "yyyy/MM/dd" text with
 * Latin digits (zero-padded, so text order is date order), times as "HH:mm", durations in minutes.
 * Week days are indexed 0 = Saturday .. 6 = Friday, as the WeekDay table.
 */
public class DateHelper {
    private static final String[] WEEK_DAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه"};
    private static final String[] WEEK_DAYS_EN = {"Saturday", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday"};
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    /** Today as "yyyy/MM/dd". */
    public static String getPersianDate() {
        return getPersianDate(new Date());
    }

    public static String getPersianDate(Date date) {
        PersianCalendar pc = new PersianCalendar(date);
        return pc.year + "/" + StringHelper.add0(pc.month) + "/" + StringHelper.add0(pc.day);
    }

    /** Now as "HH:mm:ss". */
    public static String getPersianTime() {
        Calendar c = Calendar.getInstance();
        return StringHelper.add0(c.get(Calendar.HOUR_OF_DAY)) + ":" + StringHelper.add0(c.get(Calendar.MINUTE))
                + ":" + StringHelper.add0(c.get(Calendar.SECOND));
    }

    /** Today for display, e.g. "چهارشنبه ۱ فروردین ۱۴۰۳". */
    public static String getStyledDateString() {
        PersianCalendar pc = new PersianCalendar();
        return StringHelper.toPersianNumber(pc.strWeekDay + " " + pc.day + " " + pc.strMonth + " " + pc.year);
    }

    public static String getWeekDayString(int weekDay) {
        return WEEK_DAYS[weekDay];
    }

    /** English week-day name; an index outside 0..6 (callers pass 7) means today. */
    public static String getWeekDayStringEn(int weekDay) {
        if (weekDay < 0 || weekDay > 6) weekDay = new PersianCalendar().weekDay;
        return WEEK_DAYS_EN[weekDay];
    }

    /** Persian month name of month 1..12. */
    public static String getMonthString(int month) {
        return MONTHS[month - 1];
    }

    /** Week day (0 = Saturday) of a Persian date. */
    public static int getWeekDay(int year, int month, int day) {
        // Julian day 0 is a Monday; shift so that Saturday is 0.
        return (Roozh.j2d(year, month, day) + 2) % 7;
    }

    /** "yyyy/MM/dd" (any digits) to {year, month, day}. */
    public static int[] dateStringToArrDate(String date) {
        String[] parts = StringHelper.toEnglishNumber(date).trim().split("/");
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())};
    }

    public static boolean isValidDate(int year, int month, int day) {
        try {
            return month >= 1 && month <= 12 && day >= 1 && day <= Roozh.monthLength(year, month);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** True when sDate <= date <= eDate ("yyyy/MM/dd" texts). */
    public static boolean dateExists(String sDate, String eDate, String date) {
        return sDate != null && eDate != null && date != null && sDate.compareTo(date) <= 0 && date.compareTo(eDate) <= 0;
    }

    /** Whole calendar days from one date to another (negative when to is before from). */
    public static int dateDiffInDay(Date from, Date to) {
        return (int) Math.round((dayStart(to) - dayStart(from)) / 86400000d);
    }

    private static long dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** "HH:mm" (any digits) to minutes since midnight. */
    public static int strTimeToMinute(String time) {
        String[] parts = StringHelper.toEnglishNumber(time).trim().split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /** Minutes to "HH:mm"; hours run past 24 for long totals (1500 gives "25:00"). */
    public static String minuteToStrTime(int minutes) {
        return StringHelper.add0(minutes / 60) + ":" + StringHelper.add0(minutes % 60);
    }

    /** Minutes for display, e.g. 150 gives "۲ ساعت و ۳۰ دقیقه". */
    public static String minuteToHoureMinuteStyledString(int minutes) {
        int h = minutes / 60, m = minutes % 60;
        String s = h > 0 ? h + " ساعت" + (m > 0 ? " و " + m + " دقیقه" : "") : m + " دقیقه";
        return StringHelper.toPersianNumber(s);
    }

    /** Minutes for display in English, e.g. 150 gives "2 h 30 min". */
    public static String minuteToHoureMinuteStyledStringEn(int minutes) {
        int h = minutes / 60, m = minutes % 60;
        return h > 0 ? h + " h" + (m > 0 ? " " + m + " min" : "") : m + " min";
    }
}
