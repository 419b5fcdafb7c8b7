/*
 * Both conversions pass through a Julian day number: g2d and j2d map a date to it, and d2g and d2j
 * map it back. The public methods then store the result for the getters. jalCal gives, for one
 * Persian year, the March day of Farvardin 1 and the leap flag, and both Persian-side methods
 * depend on it.
 */
package com.galdatro.infrastructure.date;

/**
 * Gregorian <-> Persian (Jalali) conversion by the jalaali arithmetic: the 33-year cycle
 * corrected by the break years of the astronomical calendar, through Julian day numbers.
 * Valid for Persian years -61..3177. After a conversion, getYear/getMonth/getDay hold the result.
 */
public class Roozh {
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    private int year, month, day;

    public void PersianToGregorian(int year, int month, int day) {
        set(d2g(j2d(year, month, day)));
    }

    public void GregorianToPersian(int year, int month, int day) {
        set(d2j(g2d(year, month, day)));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    private void set(int[] ymd) {
        year = ymd[0];
        month = ymd[1];
        day = ymd[2];
    }

    /** True when the Persian year has 366 days (Esfand has 30 days). */
    public static boolean isLeap(int jy) {
        return jalCal(jy)[0] == 0;
    }

    public static int monthLength(int jy, int jm) {
        // Months 1-6 have 31 days and 7-11 have 30, so monthLength(y, 12) is 29 unless isLeap(y).
        return jm <= 6 ? 31 : jm <= 11 ? 30 : isLeap(jy) ? 30 : 29;
    }

    /** {leap (0 = leap year), gregorian year of Farvardin 1, march day of Farvardin 1}. */
    private static int[] jalCal(int jy) {
        if (jy < BREAKS[0] || jy >= BREAKS[BREAKS.length - 1])
            throw new IllegalArgumentException("Invalid Persian year " + jy);
        int gy = jy + 621, leapJ = -14, jp = BREAKS[0], jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) break;
            leapJ += jump / 33 * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + ((n % 33) + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) leapJ++;
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) n = n - jump + (jump + 4) / 33 * 33;
        int leap = (((n + 1) % 33) - 1) % 4;
        if (leap == -1) leap = 4;
        return new int[]{leap, gy, march};
    }

    static int j2d(int jy, int jm, int jd) {
        int[] r = jalCal(jy);
        // Days before month jm: 31 for each month through month 7, then one less for each month
        // after; jm = 8 gives 7 * 31 - 1 = 216, which is six months of 31 days and one of 30.
        return g2d(r[1], 3, r[2]) + (jm - 1) * 31 - jm / 7 * (jm - 7) + jd - 1;
    }

    static int[] d2j(int jdn) {
        int gy = d2g(jdn)[0], jy = gy - 621;
        int[] r = jalCal(jy);
        int k = jdn - g2d(gy, 3, r[2]);
        if (k >= 0) {
            // Offsets 0-185 fall in the six 31-day months; k = 40 gives month 2, day 10.
            if (k <= 185) return new int[]{jy, 1 + k / 31, k % 31 + 1};
            k -= 186;
        } else {
            jy--;
            // k = -1, the day before Farvardin 1, becomes 178, which is month 12, day 29, or day
            // 30 when r[0] is 1.
            k += 179;
            if (r[0] == 1) k++;
        }
        return new int[]{jy, 7 + k / 30, k % 30 + 1};
    }

    /** Julian day number of a Gregorian date. */
    static int g2d(int gy, int gm, int gd) {
        // (gm - 8) / 6 is -1 for January and February and 0 otherwise, and (gm + 9) % 12 makes
        // March 0 and February 11, so each counted year starts in March.
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }

    static int[] d2g(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = (j % 1461) / 4 * 5 + 308;
        int gd = (i % 153) / 5 + 1;
        int gm = (i / 153) % 12 + 1;
        // (8 - gm) / 6 is 1 only for January and February, which undoes the March-based year used
        // in g2d.
        int gy = j / 1461 - 100100 + (8 - gm) / 6;
        return new int[]{gy, gm, gd};
    }
}
