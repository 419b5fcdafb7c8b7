/*
 * Pins StringHelper's number text rules: digits converting between Persian and Latin both ways,
 * zero padding to two digits, and comma grouping of thousands.
 */
package com.galdatro.infrastructure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Digit conversion, zero padding and thousands grouping. */
public class NumberRulesTest {

    @Test
    public void digitsConvertBothWays() {
        assertEquals("۱۴۰۳/۰۱/۰۹ ۱۲:۳۰", StringHelper.toPersianNumber("1403/01/09 12:30"));
        // The time part uses Arabic-Indic digits rather than Persian ones, and both sets must come
        // back as Latin digits.
        assertEquals("1403/01/09 12:30", StringHelper.toEnglishNumber("۱۴۰۳/۰۱/۰۹ ١٢:٣٠"));
    }

    @Test
    public void add0PadsToTwoDigits() {
        assertEquals("03", StringHelper.add0(3));
        assertEquals("12", StringHelper.add0(12L));
        assertEquals("00", StringHelper.add0(0));
    }

    @Test
    public void formatNumberGroupsThousands() {
        assertEquals("1,250,000", StringHelper.formatNumber(1250000));
        assertEquals("500", StringHelper.formatNumber(500));
    }
}
