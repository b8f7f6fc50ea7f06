package cn.zenrevik.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KwDateTest {

    // CopyrightChecker and TencentAdController store dates as text and read them back with
    // new KwDate(String) to decide whether a day (or 30 days) has passed.
    @Test
    public void storedTextReadsBackAsTheSameTime() {
        KwDate written = new KwDate(1500000000000L);
        assertEquals(1500000000000L, new KwDate(written.toDateTimeString()).getTime());

        KwDate day = new KwDate(written.toDateString());
        assertEquals(written.toDateString(), day.toDateString());
        day.increase(86400, 1);
        assertTrue(day.after(written));
        assertTrue(day.before(new KwDate()));
    }
}
