/*
 * Checks StatsActivity's daily and total counts, its day-by-day navigation with prev and next, and
 * the intent its blocked map button starts. StubServer is started before each test. The second
 * test sets the stubs.data system property to a temporary directory, and the @After method clears
 * that property so later tests do not inherit it. Days are compared as yyyy/MM/dd strings worked
 * out from today, so the expected dates follow the clock.
 */
package com.garmeria.shahrnama.module;

import static com.garmeria.testing.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garmeria.common.CityConstants;
import com.garmeria.map.MapActivity;
import com.garmeria.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    @Before
    public void services() throws Exception {
        StubServer.start();
    }

    @After
    public void realData() {
        System.clearProperty("stubs.data");
    }

    private static String text(StatsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Joins the four daily counts (requests, blocked, users, android) with single spaces; four
     * empty views therefore give three spaces.
     */
    private static String counts(StatsActivity activity) {
        return text(activity, R.id.requests) + " " + text(activity, R.id.blocked) + " " + text(activity, R.id.users) + " "
                + text(activity, R.id.android);
    }

    /**
     * Today shifted by delta days, formatted in the US locale so the digits are Latin whatever the
     * default locale is.
     */
    private static String day(int delta) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, delta);
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(c.getTime());
    }

    @Test
    public void showsTotalsAndTheCountsOfEachDay() throws Exception {
        final StatsActivity activity = Robolectric.setupActivity(StatsActivity.class);
        // Today's page counts as loaded once next is enabled and the android total is neither its
        // "..." placeholder nor empty.
        waitFor("today", () -> activity.findViewById(R.id.next).isEnabled() && !text(activity, R.id.total_android).equals("...")
                && !text(activity, R.id.total_android).isEmpty());
        assertEquals(day(0), text(activity, R.id.date));
        assertEquals("4 1 3 1", counts(activity));
        assertEquals("8 3 6 3", text(activity, R.id.total_requests) + " " + text(activity, R.id.total_blocked) + " "
                + text(activity, R.id.total_users) + " " + text(activity, R.id.total_android));

        activity.findViewById(R.id.prev).performClick();
        // prev is disabled while a day loads. Waiting for it to be enabled again is how the test
        // knows the new day has arrived.
        assertFalse(activity.findViewById(R.id.prev).isEnabled());
        waitFor("yesterday", () -> activity.findViewById(R.id.prev).isEnabled());
        assertEquals(day(-1), text(activity, R.id.date));
        assertEquals("3 2 2 2", counts(activity));

        activity.findViewById(R.id.prev).performClick();
        waitFor("two days ago", () -> activity.findViewById(R.id.prev).isEnabled());
        // A day with no data shows zeros, not empty views.
        assertEquals("0 0 0 0", counts(activity));
        activity.findViewById(R.id.next).performClick();
        waitFor("yesterday again", () -> activity.findViewById(R.id.prev).isEnabled());
        assertEquals(day(-1), text(activity, R.id.date));
        assertEquals("3 2 2 2", counts(activity));

        // The map button is expected to start MapActivity at zoom 10 centred on Tehran.
        // getCenter's element 0 is compared with the latitude extra and element 1 with the
        // longitude extra.
        activity.findViewById(R.id.blocked_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(10, map.getIntExtra(MapActivity.EXTRA_ZOOM, 0));
        assertEquals(CityConstants.getCenter(CityConstants.TEHRAN)[0], map.getDoubleExtra(MapActivity.EXTRA_LAT, 0), 1e-9);
        assertEquals(CityConstants.getCenter(CityConstants.TEHRAN)[1], map.getDoubleExtra(MapActivity.EXTRA_LNG, 0), 1e-9);
    }

    @Test
    public void withoutALogOnNothingIsCounted() throws Exception {
        // Writes an account file whose single entry the activity's logon is not expected to match,
        // so nothing should be counted.
        File data = Files.createTempDirectory("reports").toFile();
        Files.write(new File(data, "reports-account.txt").toPath(), "other|secret\n".getBytes("UTF-8"));
        System.setProperty("stubs.data", data.getPath());

        final StatsActivity activity = Robolectric.setupActivity(StatsActivity.class);
        waitFor("the date", () -> !text(activity, R.id.date).isEmpty());
        // Nothing on screen marks the end of a failed logon, so the test sleeps and then idles the
        // looper once before checking.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(day(0), text(activity, R.id.date));
        // All four daily counts and the total stay empty, not zero.
        assertEquals("   ", counts(activity));
        assertEquals("", text(activity, R.id.total_requests));

        // the days can still be moved through
        assertTrue(activity.findViewById(R.id.prev).isEnabled());
        // Moving back a day needs no logon: the date changes at once, without waiting.
        activity.findViewById(R.id.prev).performClick();
        assertEquals(day(-1), text(activity, R.id.date));
        assertTrue(activity.findViewById(R.id.next).isEnabled());
    }
}
