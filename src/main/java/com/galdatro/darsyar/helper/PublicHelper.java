package com.galdatro.darsyar.helper;

import com.galdatro.infrastructure.date.Roozh;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PublicHelper {

    /**
     * Midnight of the date the text starts with: "yyyy/MM/dd" (a time may follow), Persian when
     * the year is below 1700, else Gregorian; Persian or Latin digits. Text without a date gives
     * today, so it counts as no day left.
     */
    public static Date toGregorianDate(String date) {
        ArrayList<Integer> parts = new ArrayList<>();
        int value = -1;
        String text = date == null ? "" : date;
        for (int i = 0; i <= text.length() && parts.size() < 3; i++) {
            int digit = i < text.length() ? Character.digit(text.charAt(i), 10) : -1;
            if (digit >= 0) {
                value = (value < 0 ? 0 : value * 10) + digit;
            } else if (value >= 0) {
                parts.add(value);
                value = -1;
            }
        }
        if (parts.size() < 3 || parts.get(1) < 1 || parts.get(1) > 12 || parts.get(2) < 1 || parts.get(2) > 31)
            return currentDate();
        int year = parts.get(0), month = parts.get(1), day = parts.get(2);
        if (year < 1700) {
            Roozh roozh = new Roozh();
            roozh.PersianToGregorian(year, month, day);
            year = roozh.getYear();
            month = roozh.getMonth();
            day = roozh.getDay();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    /**
     * Today at midnight.
     */
    public static Date currentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
