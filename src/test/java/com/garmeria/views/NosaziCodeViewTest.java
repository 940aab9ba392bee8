/*
 * Tests NosaziCodeView, whose seven fields are found by ids 1001 to 1007, through its search
 * listener and the HISTORY_NOSAZICODE shared preferences. search() clears the view, fills fields
 * starting from the first, and fires the search button; history() reads the stored codes under
 * keys 0 to 9. The tests cover optional fields filled with 0, Enter moving the focus, empty
 * required fields taking the focus, and a ten-code history without repeats that a new view
 * restores. They also cover setNosaziCode and the clear button.
 */
package com.garmeria.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NosaziCodeViewTest {

    private Activity activity;
    private NosaziCodeView view;
    private final List<String> searched = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        view = newView();
    }

    private NosaziCodeView newView() {
        NosaziCodeView v = new NosaziCodeView(activity);
        v.setNosaziListener(new NosaziCodeView.NosaziListener() {
            @Override
            public void OnClickSearchButton(String nosaziCode) {
                searched.add(nosaziCode);
            }
        });
        activity.setContentView(v);
        return v;
    }

    /**
     * Field n, counted from 1, has view id 1000 + n; the clear button is 1009.
     */
    private EditText field(NosaziCodeView v, int n) {
        return (EditText) v.findViewById(1000 + n);
    }

    /**
     * Joins the seven field texts with dashes, the form in which codes are reported and stored.
     */
    private String fields(NosaziCodeView v) {
        StringBuilder sb = new StringBuilder();
        for (int n = 1; n <= 7; n++)
            sb.append(n == 1 ? "" : "-").append(field(v, n).getText());
        return sb.toString();
    }

    private void search(NosaziCodeView v, String... parts) {
        v.clearTextS();
        for (int n = 0; n < parts.length; n++)
            field(v, n + 1).setText(parts[n]);
        v.callOnClickSearchButton();
    }

    /**
     * Keys 0 to 9 hold the saved codes, oldest at 0; keys with no value are skipped.
     */
    private List<String> history() {
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            String code = activity.getSharedPreferences("HISTORY_NOSAZICODE", Context.MODE_PRIVATE).getString(i + "", null);
            if (code != null)
                codes.add(code);
        }
        return codes;
    }

    /**
     * Sends a full Enter press, down then up.
     */
    private static void enter(EditText et) {
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchFillsTheOptionalFieldsAndKeepsTheCode() {
        search(view, "12", "3", "45", "6");
        // Fields 5 to 7 were left empty and become 0, both in the reported code and on screen.
        assertEquals("[12-3-45-6-0-0-0]", searched.toString());
        assertEquals("12-3-45-6-0-0-0", fields(view));
        assertEquals("[12-3-45-6-0-0-0]", history().toString());
    }

    @Test
    public void enterMovesOnAndOnTheLastFieldSearches() {
        field(view, 1).requestFocus();
        for (int n = 1; n <= 6; n++) {
            field(view, n).setText(String.valueOf(n));
            enter(field(view, n));
            // Enter on each of fields 1 to 6 moves the focus to the next field.
            assertTrue("field " + (n + 1), field(view, n + 1).hasFocus());
        }
        field(view, 7).setText("7");
        enter(field(view, 7));
        // Enter on field 7 searches instead of moving on.
        assertEquals("[1-2-3-4-5-6-7]", searched.toString());
    }

    @Test
    public void requiredFieldsTakeTheFocus() {
        // Fields 1 to 4 are required: an empty one takes the focus, and nothing is searched or
        // stored.
        search(view, "1", "", "3", "4");
        assertTrue(field(view, 2).hasFocus());
        search(view, "1", "2", "", "4");
        assertTrue(field(view, 3).hasFocus());
        search(view, "1", "2", "3", "");
        assertTrue(field(view, 4).hasFocus());
        assertTrue(searched.isEmpty());
        assertTrue(history().isEmpty());
    }

    @Test
    public void historyKeepsTheLastTenWithoutRepeatsAndARestart() {
        // Eleven searches overflow the ten slots and drop code 1. Searching 5 again moves it to
        // the newest place, leaving 2, 3, 4, 6 to 11, then 5.
        for (int i = 1; i <= 11; i++)
            search(view, "1", "2", "3", String.valueOf(i));
        search(view, "1", "2", "3", "5");
        List<String> codes = history();
        assertEquals(10, codes.size());
        assertEquals("1-2-3-2-0-0-0", codes.get(0));
        assertEquals("1-2-3-11-0-0-0", codes.get(8));
        assertEquals("1-2-3-5-0-0-0", codes.get(9));

        // a new view restores the history: its list shows it newest first
        NosaziCodeView again = newView();
        // A search with only an empty first field shows the history as an AlertDialog instead.
        search(again, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing());
        ListView list = ((android.support.v7.app.AlertDialog) dialog).getListView();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("1-2-3-5-0-0-0", list.getAdapter().getItem(0));
        assertEquals("1-2-3-2-0-0-0", list.getAdapter().getItem(9));

        // Position 1 of the newest-first list is code 11, and clicking it fills the fields.
        list.performItemClick(null, 1, 1);
        assertEquals("1-2-3-11-0-0-0", fields(again));
    }

    @Test
    public void clearAndMalformedCodes() {
        view.setNosaziCode("1-2-3-4-5-6-7");
        // A code with only three parts is ignored, and the earlier code stays.
        view.setNosaziCode("9-9-9");
        assertEquals("1-2-3-4-5-6-7", fields(view));
        ((ImageButton) view.findViewById(1009)).performClick();
        // Clearing empties all seven fields and opens no dialog.
        assertEquals("------", fields(view));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
