/*
 * Checks two rules of the stored user state: the account counts as active only with an expiry date
 * after today, and logging out leaves the current schedule alone.
 */
package com.galdatro.darsyar.data;

import android.content.Context;

import com.galdatro.darsyar.domain.Schedule;
import com.galdatro.infrastructure.date.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PersistanceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void inactiveWithoutAnExpiryAfterToday() {
        // With nothing stored the expiry date reads as an empty string.
        assertEquals("", Persistance.getExpiryDate(context));
        assertFalse(Persistance.isActive(context));

        Persistance.setExpiryDate(context, "1390/01/01");
        assertFalse(Persistance.isActive(context));
        // An expiry of today is still inactive, so the date must be strictly later than today.
        Persistance.setExpiryDate(context, DateHelper.getPersianDate());
        assertFalse(Persistance.isActive(context));
        // Text that is not a date also counts as inactive.
        Persistance.setExpiryDate(context, "garbage");
        assertFalse(Persistance.isActive(context));

        Persistance.logout(context);
        assertFalse(Persistance.isActive(context));
    }

    @Test
    public void userStateKeepsOffTheScheduleKeys() {
        Schedule.saveScheduleSession(context, new Schedule(3, "x"));
        Persistance.setUserId(context, 42);
        Persistance.setName(context, "علی");
        Persistance.setToken(context, "tok");
        assertEquals(3, Schedule.getScheduleId(context));
        Persistance.logout(context);
        // Logout clears the user fields but keeps the schedule id, so the two use separate keys.
        assertEquals(3, Schedule.getScheduleId(context));
    }
}
