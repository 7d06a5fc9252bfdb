/*
 * Unit tests of DateUtil's formatting of epoch seconds and ISO dates, and of genUnixTime. The
 * default time zone is pinned to UTC before each test and restored after it, so the expected
 * strings don't depend on the host's zone.
 */
package com.draletia.ditel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

public class DateUtilTest {

    private TimeZone saved;

    @Before
    public void utc() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        // Restoring the saved zone keeps the UTC override from leaking into later tests in the
        // same JVM.
        TimeZone.setDefault(saved);
    }

    @Test
    public void formatsEpochSecondsAndVoucherDates() {
        // 1500000000 seconds after the epoch is 14 July 2017, 02:40:00 UTC.
        assertEquals("02:40 AM 14/07/2017", DateUtil.formatUnixTimeToSDF("1500000000"));
        // A fraction after the decimal point is accepted and does not change the result.
        assertEquals("02:40 AM 14/07/2017", DateUtil.formatUnixTimeToSDF("1500000000.7"));
        assertEquals("02:40 14/07", DateUtil.formatUnixTimeToSim("1500000000"));
        assertEquals("05/03/2018", DateUtil.formatUnixTimeToSDFVoucherType("2018-03-05T10:20:30.000Z"));
        // Input that is not in the ISO form yields the text "NULL", not an exception.
        assertEquals("NULL", DateUtil.formatUnixTimeToSDFVoucherType("5 March"));
        long before = System.currentTimeMillis() / 1000;
        long now = Long.parseLong(DateUtil.genUnixTime());
        // genUnixTime is in seconds, bracketed by readings taken before and after the call.
        assertTrue(now >= before && now <= System.currentTimeMillis() / 1000);
    }
}
