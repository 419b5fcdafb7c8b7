package com.galdatro.infrastructure;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number text helpers: zero padding, Persian/Latin digit conversion and thousands grouping.
 */
public class StringHelper {
    private static final String PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹";
    private static final String ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩";

    /** Pads to at least two digits: 3 gives "03", 12 gives "12". */
    public static String add0(long number) {
        return number >= 0 && number < 10 ? "0" + number : String.valueOf(number);
    }

    /** Latin digits to Persian digits; other characters are kept. */
    public static String toPersianNumber(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray())
            sb.append(ch >= '0' && ch <= '9' ? PERSIAN_DIGITS.charAt(ch - '0') : ch);
        return sb.toString();
    }

    /** Persian and Arabic-Indic digits to Latin digits; other characters are kept. */
    public static String toEnglishNumber(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            int i = Math.max(PERSIAN_DIGITS.indexOf(ch), ARABIC_DIGITS.indexOf(ch));
            sb.append(i >= 0 ? (char) ('0' + i) : ch);
        }
        return sb.toString();
    }

    /** Groups thousands with commas: 1250000 gives "1,250,000". */
    public static String formatNumber(long number) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }
}
