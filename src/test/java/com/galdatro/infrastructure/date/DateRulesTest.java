/*
 * Fixes the Persian calendar rules that Roozh and DateHelper follow. Known dates convert both
 * ways, and Esfand 30 exists only in a leap year. Dates and HH:mm times are zero-padded
 * Latin-digit text. The two helpers run one Roozh conversion and read the result through getYear,
 * getMonth and getDay, unpadded, so 1 Farvardin shows as 1/1.
 */
package com.galdatro.infrastructure.date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.junit.Test;

/** Persian calendar conversion and the date/time texts the SQL stores and compares. */
public class DateRulesTest {

    private static String toPersian(int y, int m, int d) {
        Roozh r = new Roozh();
        r.GregorianToPersian(y, m, d);
        return r.getYear() + "/" + r.getMonth() + "/" + r.getDay();
    }

    private static String toGregorian(int y, int m, int d) {
        Roozh r = new Roozh();
        r.PersianToGregorian(y, m, d);
        return r.getYear() + "-" + r.getMonth() + "-" + r.getDay();
    }

    @Test
    public void knownDatesConvertBothWays() {
        // 1 Farvardin falls on 20 March in 2024 but 21 March in 2025, so no fixed Gregorian day
        // marks the year start.
        assertEquals("1403/1/1", toPersian(2024, 3, 20));
        assertEquals("1404/1/1", toPersian(2025, 3, 21));
        assertEquals("2021-3-21", toGregorian(1400, 1, 1));
        assertEquals("1357/11/22", toPersian(1979, 2, 11));
        assertEquals("2000-1-1", toGregorian(1378, 10, 11));
    }

    @Test
    public void leapYearEndsOnEsfand30() {
        // 1403 is a leap year, so its 30 Esfand is the day before 1404/1/1.
        assertEquals("2025-3-20", toGregorian(1403, 12, 30));
        assertEquals("1403/12/30", toPersian(2025, 3, 20));
        assertTrue(DateHelper.isValidDate(1403, 12, 30));
    }

    @Test
    public void commonYearEndsOnEsfand29() {
        assertEquals("1402/12/29", toPersian(2024, 3, 19));
        assertFalse(DateHelper.isValidDate(1402, 12, 30));
        assertFalse(DateHelper.isValidDate(1402, 7, 31));
    }

    @Test
    public void datesAreZeroPaddedLatinText() {
        // GregorianCalendar months start at 0, so 2 is March; 9 is padded to 09.
        assertEquals("1403/01/09", DateHelper.getPersianDate(new GregorianCalendar(2024, 2, 28).getTime()));
        assertArrayEquals(new int[]{1403, 1, 9}, DateHelper.dateStringToArrDate("۱۴۰۳/۰۱/۰۹"));
    }

    @Test
    public void dateRangeComparesAsText() {
        // Zero-padded text sorts in date order, so 1403/01/31 falls inside the bounds and
        // 1403/02/02 falls after them.
        assertTrue(DateHelper.dateExists("1403/01/01", "1403/02/01", "1403/01/31"));
        assertFalse(DateHelper.dateExists("1403/01/01", "1403/02/01", "1403/02/02"));
    }

    @Test
    public void weekDayZeroIsSaturday() {
        assertEquals(0, DateHelper.getWeekDay(1378, 10, 11)); // 2000-01-01, a Saturday
        assertEquals(4, DateHelper.getWeekDay(1403, 1, 1)); // 2024-03-20, a Wednesday
        assertEquals("شنبه", DateHelper.getWeekDayString(0));
    }

    @Test
    public void minutesRoundTripThroughHHmm() {
        // 485 = 8 × 60 + 5; hours are not wrapped at 24, so 1500 minutes gives 25:00.
        assertEquals("08:05", DateHelper.minuteToStrTime(485));
        assertEquals(485, DateHelper.strTimeToMinute("08:05"));
        assertEquals("25:00", DateHelper.minuteToStrTime(1500));
    }

    @Test
    public void dayDifferenceCountsCalendarDays() {
        // Two hours apart but on different calendar dates, so the count is 1.
        assertEquals(1, DateHelper.dateDiffInDay(new GregorianCalendar(2024, 2, 19, 23, 0).getTime(),
                new GregorianCalendar(2024, 2, 20, 1, 0).getTime()));
        // The result is the second date minus the first, so reversed dates give a negative count:
        // 365 days to 2025-03-19 plus one more makes 366.
        assertEquals(-366, DateHelper.dateDiffInDay(new GregorianCalendar(2025, 2, 20).getTime(),
                new GregorianCalendar(2024, 2, 19).getTime()));
    }
}
