/*
 * Drives JDate and its JDatePicker dialog under Robolectric. The button "..." opens the picker.
 * Its three WheelViews, year, month and day, are found in that order and turned by setCurrentItem
 * or by touch events. The choice is confirmed with a labelled button, and the result is read back
 * through getdate as year/month/day text. setUp gives each test a fresh activity whose content is
 * a JDate. The helpers find a button by its label and read a wheel's middle row, which holds the
 * current item.
 */
package NorneLix.Datepicker;

import static com.garmeria.testing.Ui.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import NorneLix.Utilities.JDF;
import NorneLix.Utilities.JPersianDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JDateTest {

    private Activity activity;
    private JDate date;

    /**
     * With several buttons sharing a label, the first one found wins. With none, the test fails
     * here.
     */
    static Button button(View root, String text) {
        for (Button b : find(root, Button.class))
            if (text.contentEquals(b.getText()))
                return b;
        throw new AssertionError("no button " + text);
    }

    /** The text of the wheel's middle item, the current one. */
    static String shown(WheelView wheel) {
        // WheelView builds five rows, so the middle one is child 2, filled with the current item.
        return ((TextView) wheel.getChildAt(wheel.getChildCount() / 2)).getText().toString();
    }

    /**
     * Expected text for today: JDF's Jalali date, formatted by JPersianDate.
     */
    static String today() {
        JDF today = new JDF();
        return new JPersianDate(today.getIranianYear(), today.getIranianMonth(), today.getIranianDay()).toString();
    }

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        date = new JDate(activity);
        activity.setContentView(date);
    }

    private View openPicker() {
        button(date, "...").performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is a JDatePicker that is showing.
        assertTrue(picker instanceof JDatePicker && picker.isShowing());
        // The decor view is the root searched for wheels and buttons.
        return picker.getWindow().getDecorView();
    }

    @Test
    public void doneWritesThePickedDate() {
        date.SetSelectPersianDate(new JPersianDate(1402, 5, 9));

        View picker = openPicker();
        List<WheelView> wheels = find(picker, WheelView.class);
        WheelView year = wheels.get(0), month = wheels.get(1), day = wheels.get(2);
        // Index 40 for 1402 means the year wheel starts 40 years earlier, at 1362.
        assertEquals(40, year.getCurrentItem());
        // Index 41 is 1403, month index 11 is the last month, and day index 29 is day 30. 1403 is
        // leap, so that day exists.
        year.setCurrentItem(41);
        month.setCurrentItem(11);
        day.setCurrentItem(29);

        button(picker, "انتخاب").performClick();
        assertEquals("1403/12/30", date.getdate());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Mehr has 30 days
        picker = openPicker();
        wheels = find(picker, WheelView.class);
        wheels.get(1).setCurrentItem(6);
        wheels.get(2).setCurrentItem(30);
        button(picker, "انتخاب").performClick();
        assertEquals("1403/07/30", date.getdate());
    }

    @Test
    public void wheelsSpanFortyYearsTwelveMonthsAndThirtyOneDays() {
        date.SetSelectPersianDate(new JPersianDate(1402, 5, 9));
        List<WheelView> wheels = find(openPicker(), WheelView.class);
        WheelView year = wheels.get(0), month = wheels.get(1), day = wheels.get(2);
        assertEquals("1402", shown(year));
        assertEquals("مرداد", shown(month));
        assertEquals("9", shown(day));

        // -5 clamps to index 0 and 1000 to the last index, so the years run from 1362 to 1442.
        year.setCurrentItem(-5);
        assertEquals("1362", shown(year));
        year.setCurrentItem(1000);
        assertEquals("1442", shown(year));
        month.setCurrentItem(0);
        assertEquals("فروردین", shown(month));
        // 99 clamps to day 31 of the first month. Switching to month index 6 shrinks the day wheel
        // and pulls the day down to 30.
        day.setCurrentItem(99);
        assertEquals("31", shown(day));
        month.setCurrentItem(6);
        assertEquals("30", shown(day));
        // 99 clamps to the last month. 1402 is a common year, so the day drops to 29.
        month.setCurrentItem(99);
        assertEquals("اسفند", shown(month));
        assertEquals("29", shown(day));
    }

    @Test
    public void aDragTurnsTheWheelAndThePickerSeesIt() {
        date.SetSelectPersianDate(new JPersianDate(1402, 5, 9));
        View picker = openPicker();
        WheelView month = find(picker, WheelView.class).get(1);
        // The same height WheelView uses: the first row's measured height, or 40 dp before layout.
        int itemHeight = month.getChildAt(0).getHeight() > 0 ? month.getChildAt(0).getHeight()
                : (int) (40 * activity.getResources().getDisplayMetrics().density);

        long now = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Moving up 2.5 item heights turns two steps, from month index 4 to 6, and keeps the half
        // height left over.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 300 - 2.5f * itemHeight, 0));
        // UP is consumed without moving the wheel.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300 - 2.5f * itemHeight, 0));
        assertEquals(6, month.getCurrentItem());
        assertEquals("مهر", shown(month));

        // A new DOWN resets the reference point and drops the earlier leftover. Moving down one
        // height turns back one month.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 100 + itemHeight, 0));
        assertEquals(5, month.getCurrentItem());

        button(picker, "انتخاب").performClick();
        // Month index 5 is written as 06, and day and year stay at the preset date.
        assertEquals("1402/06/09", date.getdate());
    }

    @Test
    public void todayCancelAndClear() {
        View picker = openPicker();
        List<WheelView> wheels = find(picker, WheelView.class);
        JDF today = new JDF();
        assertEquals(String.valueOf(today.getIranianYear()), shown(wheels.get(0)));
        // Wheel indices are zero-based, while JDF's month and day start at 1.
        assertEquals(today.getIranianMonth() - 1, wheels.get(1).getCurrentItem());
        assertEquals(today.getIranianDay() - 1, wheels.get(2).getCurrentItem());
        button(picker, "امروز").performClick();
        assertEquals(today(), date.getdate());

        // Cancel must keep the preset date even though the year wheel was moved.
        date.SetSelectPersianDate(new JPersianDate(1390, 1, 2));
        picker = openPicker();
        find(picker, WheelView.class).get(0).setCurrentItem(0);
        button(picker, "انصراف").performClick();
        assertEquals("1390/01/02", date.getdate());

        // The first image button clears the date to empty text.
        find(date, ImageButton.class).get(0).performClick();
        assertEquals("", date.getdate());
    }

    @Test
    public void theFontAssetLoads() {
        // Only non-null typefaces are checked, not which font they hold.
        assertNotNull(JCommon.GetFontFamily(activity));
        assertNotNull(new JButton(activity).getTypeface());
        assertNotNull(date._text.getTypeface());
    }
}
