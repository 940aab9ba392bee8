/*
 * A row of seven numeric fields, framed by a clear button and a search button, built in code to
 * take a hyphen-joined seven-part code and keep a short history of searched codes. Each field
 * passes focus to the next when Enter is released, and Enter in the last field presses search.
 * Search opens a dialog of past codes when the first field is empty; otherwise it needs fields two
 * to four, fills five to seven with "0", and joins all seven. The joined code is moved or added to
 * the newest end of an in-memory history, the history is rewritten to SharedPreferences, and the
 * listener gets the code. Picking a dialog entry splits it back into the fields without searching.
 */
package com.garmeria.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("deprecation")
public class NosaziCodeView extends LinearLayout {
    /**
     * Checked only when a code not yet in the history is added; the default caps the list at 10
     * entries.
     */
    private int historySize = 10;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds the last joined code; it stays "" until the first search gets past validation.
     */
    private String nosaziCodeStr;
    /**
     * A no-op default lets the search path call the listener without a null check, so any
     * replacement passed to the setter must not be null.
     */
    private NosaziListener nosaziListener = new NosaziListener() {
        @Override
        public void OnClickSearchButton(String nosaziCode) {
            //do nothing
        }
    };

    /**
     * Empties all seven fields, then hides the keyboard using the clicked button's window token.
     */
    private View.OnClickListener btnClearOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            clearTextS();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    };

    /**
     * Checks fields in order and stops at the first empty one, so an empty first field always
     * opens the history dialog whatever the other fields hold.
     */
    private View.OnClickListener btnSearchOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (et1.getText().toString().equals("")) {
                showNosaziDialog(arrayOFnosazicode);
            } else if (et2.getText().toString().equals("")) {
                et2.requestFocus();
            } else if (et3.getText().toString().equals("")) {
                et3.requestFocus();
            } else if (et4.getText().toString().equals("")) {
                et4.requestFocus();
            } else {
                // The "0" defaults are written into the fields themselves, so they stay visible;
                // fields 12, 3, 45, 6 with the rest blank give "12-3-45-6-0-0-0".
                if (et5.getText().toString().equals("")) {
                    et5.setText("0");
                }
                if (et6.getText().toString().equals("")) {
                    et6.setText("0");
                }
                if (et7.getText().toString().equals("")) {
                    et7.setText("0");
                }
                nosaziCodeStr = et1.getText().toString() + "-" + et2.getText().toString() + "-" + et3.getText().toString()
                        + "-" + et4.getText().toString()
                        + "-" + et5.getText().toString() + "-" + et6.getText().toString() + "-" + et7.getText().toString();

                // A repeated code is moved to the end of the list, which marks it as newest; the
                // size is unchanged, so no cap check is needed here.
                if (arrayOFnosazicode.contains(nosaziCodeStr)) {
                    arrayOFnosazicode.remove(nosaziCodeStr);
                    arrayOFnosazicode.add(nosaziCodeStr);
                } else {

                    // A full list loses its oldest entry at index 0; only one is removed per
                    // addition, so a list already above a lowered cap keeps its length, e.g. 12
                    // entries with a cap of 10 stay at 12.
                    if (arrayOFnosazicode.size() >= historySize) {
                        arrayOFnosazicode.remove(0);
                        arrayOFnosazicode.add(nosaziCodeStr);
                    } else {
                        arrayOFnosazicode.add(nosaziCodeStr);
                    }


                }
                // The whole list is rewritten before the listener runs and before the keyboard is
                // hidden.
                saveHistoryArray(mContext);
                nosaziListener.OnClickSearchButton(nosaziCodeStr);
                hideKeyBoard(v);
            }
        }
    };

    private EditText et1;
    private EditText et2;
    private EditText et3;
    private EditText et4;
    private EditText et5;
    private EditText et6;
    private EditText et7;
    private ImageButton btnSearch;
    private ImageButton btnClear;

    /**
     * Ordered oldest to newest; entry i is saved under the key "i".
     */
    private ArrayList<String> arrayOFnosazicode;

    /**
     * Each constructor sets mContext before init, since init reads it to restore history and build
     * the child views.
     */
    public NosaziCodeView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        init();
    }

    public NosaziCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        init();

    }

    public NosaziCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        init();
    }

    public void setNosaziListener(NosaziListener nosaziListener) {
        this.nosaziListener = nosaziListener;
    }

    /**
     * Replaces the plain white background that configEditText gives each field.
     */
    public void setBackgroundEditTexts(@DrawableRes int resid) {
        et1.setBackgroundResource(resid);
        et2.setBackgroundResource(resid);
        et3.setBackgroundResource(resid);
        et4.setBackgroundResource(resid);
        et5.setBackgroundResource(resid);
        et6.setBackgroundResource(resid);
        et7.setBackgroundResource(resid);
    }

    /**
     * Only affects later additions. Restoring reads every saved key, whatever this size is.
     */
    public void setHistoryListSize(int size) {
        this.historySize = size;
    }

    /**
     * Runs the same validation, history and listener path as a tap on the search button.
     */
    public void callOnClickSearchButton() {
        btnSearch.callOnClick();
    }


    public void clearTextS() {
        et1.getText().clear();
        et2.getText().clear();
        et3.getText().clear();
        et4.getText().clear();
        et5.getText().clear();
        et6.getText().clear();
        et7.getText().clear();
    }

    /**
     * Splits on "-" and changes the fields only when there are exactly seven parts; String.split
     * drops trailing empty parts, so "1-2-3-4-5-6-" gives six and is ignored.
     */
    public void setNosaziCode(String nosaziCode) {
        String[] codeArray = nosaziCode.split("-");
        if (codeArray.length == 7) {
            et1.setText(codeArray[0]);
            et2.setText(codeArray[1]);
            et3.setText(codeArray[2]);
            et4.setText(codeArray[3]);
            et5.setText(codeArray[4]);
            et6.setText(codeArray[5]);
            et7.setText(codeArray[6]);
        }

    }

    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * History is restored before any view exists; all nine views are created before configuration
     * because each field is given the next view as its Enter target, and the last field is handed
     * btnSearch before that button is configured.
     */
    private void init() {
        arrayOFnosazicode = new ArrayList<>();
        restoreHistoryArray(mContext);
        nosaziCodeStr = "";
        this.setPadding(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
        et1 = new EditText(mContext);
        et2 = new EditText(mContext);
        et3 = new EditText(mContext);
        et4 = new EditText(mContext);
        et5 = new EditText(mContext);
        et6 = new EditText(mContext);
        et7 = new EditText(mContext);
        btnSearch = new ImageButton(mContext);
        btnClear = new ImageButton(mContext);

        //clear Button
        btnClear = configClearButton(btnClear, 1009);
        btnClear.setOnClickListener(btnClearOnclickListener);

        addView(btnClear);


        //first edit text
        et1 = configEditText(et1, 1001, et2);
        // Views are added in order: clear button, fields one to seven, then the search button; the
        // ids 1001 to 1009 are fixed.
        addView(et1);

        //sechondEditText
        et2 = configEditText(et2, 1002, et3);
        addView(et2);

        //thirdEditText
        et3 = configEditText(et3, 1003, et4);
        addView(et3);

        //forthEditText
        et4 = configEditText(et4, 1004, et5);
        addView(et4);

        //fifth EditText
        et5 = configEditText(et5, 1005, et6);
        addView(et5);

        //sixth Edit text
        et6 = configEditText(et6, 1006, et7);
        addView(et6);

        //7 digit editText
        et7 = configEditText(et7, 1007, btnSearch);
        addView(et7);

        //search button
        btnSearch = configSearchButton(btnSearch, 1008);
        btnSearch.setOnClickListener(btnSearchOnclickListener);
        addView(btnSearch);

        hideKeyBoard(this);
    }

    /**
     * Works on a reversed copy so the newest code is listed first while the stored list keeps its
     * oldest-first order.
     */
    private void showNosaziDialog(final ArrayList<String> arrayOFnosazicode) {

        ArrayList<String> arrayList = new ArrayList<>(arrayOFnosazicode);
        Collections.reverse(arrayList);

        final CharSequence[] NosaziCode = arrayList.toArray(new String[0]);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setTitle("کد نوسازی ");
        dialogBuilder.setItems(NosaziCode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The index refers to the reversed array built when the dialog was made; choosing
                // an entry fills the fields but does not start a search.
                String SelectedText = NosaziCode[item].toString();
                setNosaziCode(SelectedText);
            }
        });
        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();
    }

    /**
     * Weight 1 with wrap-content size lets the button share spare row width with the fields.
     */
    private ImageButton configSearchButton(final ImageButton btn, int ID) {
        btn.setId(ID);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1.0f;
        int margin = dpToPx(2);
        layoutParams.setMargins(margin, margin, margin, margin);
        btn.setLayoutParams(layoutParams);

        btn.setBackgroundResource(android.R.drawable.ic_menu_search);


        // Returning false leaves the event unconsumed, so the click listener still fires after the
        // press tint is applied.
        btn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changePressButtonColor(event, btn, Color.YELLOW);
                return false;
            }
        });

        return btn;
    }

    private ImageButton configClearButton(final ImageButton btn, int ID) {
        btn.setId(ID);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1.0f;
        // These fixed 30 dp values replace the wrap-content size set just above.
        layoutParams.width = dpToPx(30);
        layoutParams.height = dpToPx(30);

        int margin = dpToPx(2);
        layoutParams.setMargins(margin, margin, margin, margin);
        btn.setLayoutParams(layoutParams);

        btn.setBackgroundResource(android.R.drawable.ic_menu_delete);


        btn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changePressButtonColor(event, btn, Color.YELLOW);
                return false;
            }
        });
        return btn;
    }

    /**
     * The view argument is where Enter leads: a field gets focus, while a button is clicked.
     */
    private EditText configEditText(final EditText et, int ID, final View view) {
        et.setId(ID);
        LayoutParams layoutParams = new LayoutParams(
                dpToPx(40), dpToPx(40));
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1.0f;
        int margin = dpToPx(2);
        layoutParams.setMargins(margin, margin, margin, margin);
        et.setLayoutParams(layoutParams);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setTextColor(Color.BLACK);
        et.setBackgroundColor(Color.WHITE);
        et.setEms(10);
        et.setTextSize(13);
        et.setGravity(Gravity.CENTER);


        // Sets one of two IME action labels, chosen by whether the target is another field or the
        // search button.
        if (view instanceof EditText) {
            et.setImeActionLabel("بعدی", 0);
        } else {
            et.setImeActionLabel("جستجو", 0);
        }

        et.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of Enter is consumed, after moving focus; the Enter press and
                // every other key return false and keep their default handling.
                if (view instanceof EditText) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            view.requestFocus();
                            return true;
                        }

                    }

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return false;
                    }
                } else {

                    // The last field clicks search on the release of Enter but still returns
                    // false, so the event is not consumed.
                    if (view instanceof ImageButton) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                view.callOnClick();

                            }

                        }
                    }
                }
                return false;
            }
        });
        return et;
    }

    /**
     * Runs only on Jelly Bean and later, where setBackground exists; a press tints the icon and a
     * release clears the tint on the same drawable.
     */
    private void changePressButtonColor(MotionEvent event, ImageButton button, int pressColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Drawable drawable = button.getBackground();
                button.setBackground(changeColorIcon(drawable, pressColor));

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Drawable drawable = button.getBackground();
                drawable.clearColorFilter();
                button.setBackground(drawable);
            }
        }
    }

    private Drawable changeColorIcon(Drawable drawable, int color) {
        // With a black multiplier each colour channel is multiplied by zero and then given the
        // added colour, so every pixel takes the press colour while its alpha is kept, which draws
        // the icon as a solid silhouette.
        ColorFilter filter = new LightingColorFilter(Color.BLACK, color);
        drawable.setColorFilter(filter);
        return drawable;

    }

    /**
     * Clears the file first, then writes keys "0" to size-1, so the file holds only the current
     * list.
     */
    private void saveHistoryArray(Context context) {
        clearSharedPreferences(context);
        SharedPreferences settings = context.getSharedPreferences("HISTORY_NOSAZICODE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        for (int i = 0; i < arrayOFnosazicode.size(); i++) {
            editor.putString(i + "", arrayOFnosazicode.get(i));
        }
        editor.apply();
    }

    /**
     * Reads every saved key from "0" on and skips a code already loaded, so no duplicate is added.
     */
    private void restoreHistoryArray(Context context) {
        SharedPreferences settings = context.getSharedPreferences("HISTORY_NOSAZICODE", Context.MODE_PRIVATE);
        // The loop bound is the total number of entries in the file; when keys 0 to n-1 are all
        // present, index i equals the current list size, so the saved order is kept.
        final int loop = settings.getAll().size();
        for (int i = 0; i < loop; i++) {
            String nosazicode = settings.getString(i + "", null);
            if (nosazicode != null) {
                if (!arrayOFnosazicode.contains(nosazicode)) {
                    arrayOFnosazicode.add(i, nosazicode);
                }
            }
        }
    }

    /**
     * Removes every key in the history file, so rewriting a list leaves no entries under keys from
     * an earlier save.
     */
    private void clearSharedPreferences(Context context) {
        SharedPreferences settings = context.getSharedPreferences("HISTORY_NOSAZICODE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }


    /**
     * Scales by the display density. For example, at a density of 3, dpToPx(40) gives 120 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Does the reverse of dpToPx; at a density of 3, 120 px gives 40 dp.
     */
    private int pxToDp(int px) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        return Math.round(px / displayMetrics.density);
    }

    /**
     * Gets the joined seven-part code after it has been added to the history and saved.
     */
    public interface NosaziListener {
        void OnClickSearchButton(String nosaziCode);
    }


}
