/*
 * Checks DateUtil's string formats. The current time, date-and-time and epoch texts are checked by
 * regular expression, and the timeanddate stamp against the Persian date built from JDF. Parsing
 * of "/Date(ms)/" texts is checked in both directions, including the FormatException raised for
 * malformed input.
 */
package com.garmeria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.nfc.FormatException;

import NorneLix.Utilities.JDF;
import NorneLix.Utilities.JPersianDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void currentTimeStringsAndStamp() {
        assertTrue(DateUtil.getCurrentTime().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(DateUtil.getCurrentTimeAndDate().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(DateUtil.getCurrntEpochTimeLocal().matches("/Date\\(\\d+\\)/"));

        JDF today = new JDF();
        String persian = new JPersianDate(today.getIranianYear(), today.getIranianMonth(), today.getIranianDay()).toString();
        String stamp = DateUtil.timeanddate();
        assertTrue(stamp, stamp.matches("\\d{4},\\d\\d,\\d\\d'\\d\\d:\\d\\d:\\d\\d"));
        // The part before the apostrophe is today's Persian date with commas in place of slashes;
        // for example, 1402/05/09 becomes 1402,05,09.
        assertEquals(persian.replace("/", ","), stamp.substring(0, stamp.indexOf('\'')));
    }

    @Test
    public void epochTextRoundTripsAndItsOffsetOnlyNamesTheZone() throws Exception {
        Date date = DateUtil.getCurrentDateFromEpoch("/Date(1400000000000)/");
        assertEquals(1400000000000L, date.getTime());
        assertEquals("/Date(1400000000000)/", DateUtil.getCurrentEpochFromDate(date));
        // A trailing +0330 offset is accepted but leaves the millisecond value unchanged.
        assertEquals(1400000000000L, DateUtil.getCurrentDateFromEpoch("/Date(1400000000000+0330)/").getTime());
    }

    @Test
    public void badEpochTextIsAFormatException() {
        // Empty, null, a missing leading slash, empty digits and non-digits must all raise
        // FormatException.
        for (String bad : new String[] { "", null, "Date(1)/", "/Date()/", "/Date(abc)/" }) {
            try {
                DateUtil.getCurrentDateFromEpoch(bad);
                fail(bad);
            } catch (FormatException expected) {
            }
        }
    }
}
