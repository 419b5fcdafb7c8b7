package com.galdatro.darsyar.domain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotificationHolderTest {
    @Test
    public void roundTripsThroughItsText() throws Exception {
        NotificationHolder holder = new NotificationHolder(12345, "یادآوری \"مرور\"", "<b>فصل ۲</b>\nصفحه ۱۰");
        NotificationHolder copy = new NotificationHolder(holder.toString());
        assertEquals(12345, copy.getId());
        assertEquals(holder.getTitle(), copy.getTitle());
        assertEquals(holder.getBody(), copy.getBody());
        assertEquals(holder.toString(), copy.toString());
    }
}
