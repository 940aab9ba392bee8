/*
 * Exercises GridAdapter on a GridView hosted by an activity that records the adapter's callbacks.
 * show() builds an adapter over GridEntity rows with five columns. It passes {1} to setInputType,
 * maps the codes in columns 2 and 4 to labels through two lookup tables, and marks column 3 as a
 * date. Each test then reads a row's line: its buttons are found by their text, and its cells are
 * the TextViews that are neither buttons nor edit fields. The tests cover edit and save, cancel
 * and delete, a property the edit does not change, a new item, and the long-press and spinner
 * callbacks.
 */
package com.garmeria.views;

import static com.garmeria.testing.Ui.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import NorneLix.Datepicker.JDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridAdapterTest {

    /**
     * Records spinner picks as base item|parent item|entity class|column, and item clicks as
     * TableNo|Date, so each call is one comparable string.
     */
    public static class Host extends Activity implements GridAdapter.GridViewCallbacks {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onSpinnerClick(Spinner spinnerBase, Spinner spinnerParrentBase, String entityName, int columnNumber) {
            calls.add(spinnerBase.getSelectedItem() + "|" + spinnerParrentBase.getSelectedItem() + "|" + entityName + "|" + columnNumber);
        }

        @Override
        public void onItemClick(String TableNo, String Date) {
            calls.add(TableNo + "|" + Date);
        }
    }

    /**
     * Each name matches a GridEntity getter and setter pair, such as getName and setName.
     */
    private static final String[] COLUMNS = { "Name", "Phone", "Kind", "Born", "Shade" };

    private Host host;
    private GridView grid;
    private List<Object> objects;

    @Before
    public void setUp() {
        // The grid is set as the activity's content, so its rows are laid out and can be measured.
        host = Robolectric.setupActivity(Host.class);
        grid = new GridView(host);
        host.setContentView(grid);
        objects = new ArrayList<Object>();
        // Kinds 1 and 2 and shades r and g are codes that the lookups in show() turn into labels.
        objects.add(new GridEntity("Ali", "0912", "1", "1402/05/09", "r"));
        objects.add(new GridEntity("Sara", "0935", "2", "1399/12/30", "g"));
    }

    private GridAdapter show(HashMap<String, GridAdapter.state> states, boolean longClick) {
        GridAdapter adapter = new GridAdapter(grid, host, GridEntity.class, null, objects, COLUMNS, states, longClick);
        // The field is assigned directly after construction so the callbacks reach Host.
        adapter.activity = host;
        adapter.setInputType(new int[] { 1 });
        HashMap<String, String> kinds = new HashMap<String, String>();
        kinds.put("1", "مسکونی");
        kinds.put("2", "تجاری");
        HashMap<String, String> shades = new HashMap<String, String>();
        shades.put("g", "سبز");
        shades.put("r", "قرمز");
        ArrayList<HashMap<String, String>> lookups = new ArrayList<HashMap<String, String>>();
        lookups.add(kinds);
        lookups.add(shades);
        // The lookup list is in column order: kinds for Kind (column 2), shades for Shade (column
        // 4).
        adapter.setCI(new int[] { 2, 4 }, lookups);
        // In edit mode the date column gets a JDate picker rather than a text field.
        adapter.setDateFormatPlaces(new int[] { 3 });
        grid.setAdapter(adapter);
        return adapter;
    }

    /** The grid's line of a row: its buttons, then its cells. */
    private ViewGroup line(int row) {
        return (ViewGroup) grid.getChildAt(row);
    }

    private Button button(int row, String text) {
        for (Button b : find(line(row), Button.class))
            if (text.contentEquals(b.getText()))
                return b;
        throw new AssertionError("no " + text + " in row " + row);
    }

    /**
     * Edit fields and buttons are TextViews too, so they are filtered out, leaving only the
     * displayed cell texts.
     */
    private List<String> cells(int row) {
        List<String> texts = new ArrayList<String>();
        for (TextView t : find(line(row), TextView.class))
            if (!(t instanceof Button) && !(t instanceof EditText))
                texts.add(t.getText().toString());
        return texts;
    }

    @Test
    public void editSaveShowsTheNewValues() {
        show(null, false);
        assertEquals(2, grid.getChildCount());
        // Kind 1 and shade r are shown by their labels; the name, phone and date are shown as
        // stored.
        assertEquals("[Ali, 0912, مسکونی, 1402/05/09, قرمز]", cells(0).toString());

        button(0, "ویرایش").performClick();
        // Editing gives text fields only for Name and Phone, and the Phone field is numeric. Kind
        // and Shade become spinners and Born a JDate.
        List<EditText> inputs = find(line(0), EditText.class);
        assertEquals(2, inputs.size());
        assertEquals(InputType.TYPE_CLASS_NUMBER, inputs.get(1).getInputType());
        List<Spinner> spinners = find(line(0), Spinner.class);
        assertEquals("مسکونی", spinners.get(0).getSelectedItem());
        assertEquals(1, find(line(0), JDate.class).size());

        inputs.get(0).setText("Reza");
        inputs.get(1).setText("0999");
        // Selecting position 1 picks the second kind label, and the save is expected to write its
        // code 2 back to the object.
        spinners.get(0).setSelection(1);
        button(0, "ذخیره").performClick();

        GridEntity ali = (GridEntity) objects.get(0);
        assertEquals("Reza", ali.getName());
        // NickName has no column, so it keeps the value it was built with after the save.
        assertEquals("Ali-F05", ali.getNickName());
        assertEquals("0999", ali.getPhone());
        assertEquals("2", ali.getKind());
        assertEquals("[Reza, 0999, تجاری, 1402/05/09, قرمز]", cells(0).toString());
        assertTrue(find(line(0), EditText.class).isEmpty());
        button(0, "ویرایش");
        button(0, "حذف");
        // After saving, the row's buttons panel is back to two buttons: edit and delete.
        assertTrue(grid.buttonsLayout[0].getChildCount() == 2);
    }

    @Test
    public void cancelKeepsAndDeleteCollapses() {
        show(null, false);
        button(1, "ویرایش").performClick();
        find(line(1), EditText.class).get(0).setText("Other");
        // Cancel discards the typed text. The object and the row keep the old name, and the next
        // edit starts from it.
        button(1, "انصراف").performClick();
        assertEquals("Sara", ((GridEntity) objects.get(1)).getName());
        assertEquals("[Sara, 0935, تجاری, 1399/12/30, سبز]", cells(1).toString());
        button(1, "ویرایش").performClick();
        assertEquals("Sara", find(line(1), EditText.class).get(0).getText().toString());
        button(1, "انصراف").performClick();

        button(1, "حذف").performClick();
        // Delete is expected to shrink the row to zero height rather than remove it from the grid.
        // Measuring the grid at 2000 px wide lays the rows out so their heights can be read.
        ShadowLooper.idleMainLooper();
        grid.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(0, line(1).getMeasuredHeight());
        assertTrue(line(0).getMeasuredHeight() > 0);
    }

    /**
     * Its only property is an int while the grid edits text. The test expects saving "12" to leave
     * it at 3 and the cell to keep showing 3.
     */
    public static class Building {
        private int floors = 3;

        public int getFloors() {
            return floors;
        }

        public void setFloors(int floors) {
            this.floors = floors;
        }
    }

    @Test
    public void aValueItsSetterRefusesIsNotShownAsSaved() {
        objects.clear();
        objects.add(new Building());
        GridAdapter adapter = new GridAdapter(grid, host, Building.class, null, objects, new String[] { "Floors" }, null, false);
        adapter.activity = host;
        adapter.setInputType(new int[] { 0 });
        grid.setAdapter(adapter);
        button(0, "ویرایش").performClick();
        find(line(0), EditText.class).get(0).setText("12");
        button(0, "ذخیره").performClick();
        assertEquals(3, ((Building) objects.get(0)).getFloors());
        assertEquals("[3]", cells(0).toString());
    }

    @Test
    public void aNewItemIsFilledAndSaved() {
        GridAdapter adapter = show(null, false);
        // After newItem, a fresh adapter is built with the first adapter's statesBase. The test
        // expects a third line whose fields start empty.
        adapter.newItem();
        show(adapter.statesBase, false);
        assertEquals(3, grid.getChildCount());
        List<EditText> inputs = find(line(2), EditText.class);
        assertEquals("", inputs.get(0).getText().toString());
        inputs.get(0).setText("Nima");
        inputs.get(1).setText("0901");
        button(2, "ذخیره").performClick();

        GridEntity nima = (GridEntity) objects.get(2);
        assertEquals("Nima", nima.getName());
        assertEquals("0901", nima.getPhone());
        // Kind was never picked, so the spinner's first entry, code 1, is what gets saved.
        assertEquals("1", nima.getKind());
        assertTrue(cells(2).contains("Nima"));
        assertTrue(find(line(2), EditText.class).isEmpty());
    }

    @Test
    public void longPressAndSpinnerChoiceReachTheActivity() throws Exception {
        GridAdapter adapter = show(null, true);
        // Long-pressing the third TextView of the second row is expected to call onItemClick.
        find(line(1), TextView.class).get(2).performLongClick();

        List<Method> getters = new ArrayList<Method>();
        // Collects the adapter's getters, except getClass, in adapter.methods order. The
        // long-press must report the row's values from getters 12 and 13 as TableNo and Date.
        for (Method m : adapter.methods)
            if (m.getName().startsWith("get") && !m.getName().equals("getClass"))
                getters.add(m);
        Object sara = objects.get(1);
        assertEquals(getters.get(12).invoke(sara) + "|" + getters.get(13).invoke(sara), host.calls.get(0));

        button(0, "ویرایش").performClick();
        ShadowLooper.idleMainLooper();
        host.calls.clear();
        List<Spinner> spinners = find(line(0), Spinner.class);
        // Choosing position 0 of the Shade spinner must report its item, the Kind spinner's item,
        // the entity class name and column 4.
        spinners.get(1).setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals("سبز|مسکونی|" + GridEntity.class.getName() + "|4", host.calls.get(host.calls.size() - 1));
    }
}
