package NorneLix.Datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import NorneLix.Utilities.JPersianDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JDateTest {

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    static Button button(View root, String text) {
        for (Button b : find(root, Button.class))
            if (text.contentEquals(b.getText()))
                return b;
        throw new AssertionError("no button " + text);
    }

    @Test
    public void doneWritesThePickedDate() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        JDate date = new JDate(activity);
        activity.setContentView(date);
        date.SetSelectPersianDate(new JPersianDate(1402, 5, 9));

        button(date, "...").performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof JDatePicker && picker.isShowing());
        List<WheelView> wheels = find(picker.getWindow().getDecorView(), WheelView.class);
        WheelView year = wheels.get(0), month = wheels.get(1), day = wheels.get(2);
        assertEquals(40, year.getCurrentItem());
        year.setCurrentItem(41);
        month.setCurrentItem(11);
        day.setCurrentItem(29);

        button(picker.getWindow().getDecorView(), "انتخاب").performClick();
        assertEquals("1403/12/30", date.getdate());
    }
}
