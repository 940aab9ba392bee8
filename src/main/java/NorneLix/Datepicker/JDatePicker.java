/*
 * A dialog for picking a Persian (Jalali) date with three wheels, for year, month and day, and
 * three buttons that report to a DatePickerListner. The year wheel spans 40 years either side of
 * the starting year, and the month wheel lists the twelve month names. Whenever the year or month
 * wheel turns, updateDays rebuilds the day wheel, so its length follows the month and leap year.
 * updateDays also returns the date the wheels currently show, which the select button passes on.
 * Cancel passes no date, today passes the current JDF date, and the dialog never dismisses itself.
 */
package NorneLix.Datepicker;

import NorneLix.Utilities.JDF;
import NorneLix.Utilities.JPersianDate;

import com.garmeria.common.JalaliCalendar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class JDatePicker extends Dialog implements IValidation {

	private Context mContext;
	private JPersianDate _JPersianDate;
	private JPersianDate CurPersianDate;
	 
	/**
	 * Half-width of the year range; year wheel index NoOfYear is always the starting year.
	 */
	private int NoOfYear = 40;
	
	@SuppressWarnings("deprecation")
	public JDatePicker(Context context, JPersianDate pPersianDate,   final	DatePickerListner dtp) {
		super(context);
			
		_JPersianDate = pPersianDate;
		// Both fields hold the same object, so the SetYear below on _JPersianDate changes
		// CurPersianDate too, and the caller's object as well.
		CurPersianDate = pPersianDate;
		
		this.mContext = context;
		LinearLayout lytmain = new LinearLayout(mContext);
		lytmain.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout lytdate =  new LinearLayout(mContext);
		LinearLayout lytbutton = new LinearLayout(mContext);
	
		JButton btnset = new JButton(mContext);
		JButton btncancel = new JButton(mContext);
		JButton btntoday = new JButton(mContext);
		
		// Persian labels for select, cancel and today.
		btnset.setText("انتخاب");
		btncancel.setText("انصراف");
		btntoday.setText("امروز");
		
		final WheelView month = new WheelView(mContext);
		final WheelView year = new WheelView(mContext);		
		final WheelView day = new WheelView(mContext);
		
		

		// Weights 1, 0.8 and 1.2 split the row between the year, month and day wheels.
		lytdate.addView(year,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1));
		
		// Android requires this before setContentView further down, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		lytdate.addView(month,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 0.8f));
		lytdate.addView(day,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1.2f));
		
		
		lytbutton.addView(btntoday, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,	1));				
		lytbutton.addView(btncancel,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));		
		lytbutton.addView(btnset,   new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		
		lytbutton.setPadding(10,5,10,5);
		
		
		lytmain.addView(lytdate);
		lytmain.addView(lytbutton);
		
		
		
		
		setContentView(lytmain);
		
		  // Set after setContentView so the dialog spans the full screen width.
		  getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Attached to the year and month wheels only; turning the day wheel needs no rebuild.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};
		
		 
		 
        // month
        int curMonth = _JPersianDate.GetMonth() - 1;
        String months[] = {"فروردین","اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر","دی", "بهمن", "اسفند"};
        // curMonth is zero-based, so month 7 gives index 6, which is also the entry painted blue.
        month.setViewAdapter(new DateArrayAdapter(context, months, curMonth));
        month.setCurrentItem(curMonth);
        month.addChangingListener(listener);
  
        // year
     
        if(_JPersianDate.GetYear() > 1000)
        {
	        // The range is start−40 to start+40, 81 entries; for 1402 that is 1362 to 1442. The
	        // last argument makes index 40, the start year, the highlighted one.
	        year.setViewAdapter(new DateNumericAdapter(context,_JPersianDate.GetYear() - NoOfYear, _JPersianDate.GetYear() + NoOfYear, NoOfYear));
	        // Evaluates to index 40, since both fields hold the same year.
	        year.setCurrentItem(CurPersianDate.GetYear() - (_JPersianDate. GetYear() - NoOfYear));
	        year.addChangingListener(listener);
        }
        else
        {
        	// A year of 1000 or less counts as unset and is replaced by today's year; because
        	// CurPersianDate is the same object, the index below still comes out as 40.
        	JDF Today = new JDF();        	
        	 
        	_JPersianDate.SetYear(Today.getIranianYear());
	        year.setViewAdapter(new DateNumericAdapter(context, _JPersianDate.GetYear() - NoOfYear,_JPersianDate.GetYear() + NoOfYear, NoOfYear));
	        year.setCurrentItem(CurPersianDate.GetYear() - (_JPersianDate. GetYear() - NoOfYear));
	        year.addChangingListener(listener);
	        
        }
        
   
        // day
        updateDays(year, month, day);
        // Set after updateDays so the day adapter already holds this month's length; day 15 gives
        // index 14.
        day.setCurrentItem( _JPersianDate.GetDay() - 1);
    
        // set button
        btnset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// Reads the wheels through updateDays, which also rebuilds the day adapter before
				// returning the date.
				JPersianDate c = updateDays(year, month, day);
				dtp.OnDoneButton(JDatePicker.this, c);
			}
		});
        
        btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dtp.OnCancelButton(JDatePicker.this);
			}
		});
        
        btntoday.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				JDF Today = new JDF();
				JPersianDate c = new JPersianDate(Today.getIranianYear(), Today.getIranianMonth(), Today.getIranianDay());
				// Passes today's date without moving the wheels.
				dtp.OnTodayButton(JDatePicker.this, c);
			}
		});
        
        
	}
	
	  /**
	   * <br>
	   * public interface {@link DatePickerListner}{<br>
	   *   void OnDoneButton(Dialog datedialog, JPersianDate c);<br>
	   * <blockquote> defined methode call when user click select button and end to select of date</blockquote><br>
	   * void OnCancelButton(Dialog datedialog);<br>
	   * <blockquote> defined methode call when user click cancel button and lose select of date</blockquote><br>
	   * void OnTodayButton(Dialog datedialog, JPersianDate c);<br>
	   * <blockquote> defined methode call when user click today button and select today is date</blockquote><br>
	   * } 
	   *<br>
	   */
	  public interface DatePickerListner
	  {
		  void OnDoneButton(Dialog datedialog, JPersianDate c );
		  void OnCancelButton(Dialog datedialog);
		  void OnTodayButton(Dialog datedialog, JPersianDate c );
	  }
	 
	  
	 /**
	  * Rebuilds the day wheel for the shown year and month and returns the shown date. The year is
	  * the start year plus the index minus 40, so start 1402 at index 42 gives 1404.
	  */
	 JPersianDate updateDays(WheelView year, WheelView month, WheelView day) {
 
		 int TmpYear = CurPersianDate.GetYear() + year.getCurrentItem() - NoOfYear;
		 int TmpMonth =  month.getCurrentItem() + 1;
		 // The day wheel lists the days of the month: 31 in the first six, 30 in the next five,
		 // 29 in Esfand, or 30 in a leap year.
		 int maxDays = TmpMonth <= 6 ? 31 : TmpMonth < 12 || JalaliCalendar.isLeapJalaliYear(TmpYear) ? 30 : 29;
		 
        // A fresh adapter each time resets the day list to 1 through maxDays.
        day.setViewAdapter(new DateNumericAdapter(mContext, 1, maxDays, 19));
        // Clamps the old day to the new month: day 31 shown and a switch to month 7 (30 days)
        // gives 30.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1 , true);
        
        return new JPersianDate(TmpYear,TmpMonth,curDay );
        
    }
	 
 
	/**
	 * A numeric wheel adapter that draws every entry bold in the shared font and paints the entry
	 * at index currentValue blue.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item

		int currentItem;
        // Index of item to be highlighted
        int currentValue;
       
         
  
        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(20);
            
            
        }
        
    

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
          if (this.currentItem == this.currentValue) {
                // Opaque blue in ARGB.
                view.setTextColor(0xFF0000F0);
            }
           // The no-argument GetFontFamily uses the font cached when the JButtons loaded it with a
           // Context, since this class never sets MContext.
           view.setTypeface(JCommon.GetFontFamily(),Typeface.BOLD);
        }
 
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index before delegating, so configureTextView can compare it with
            // currentValue.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
    
    /**
     * Adapter for string based wheel.
     * Highlights the current value if it is set
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;
        
        /**
         * Constructor
         */
        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            setTextSize(20);
        }

       

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
          // Same rule as DateNumericAdapter: only the month at index currentValue turns blue.
          if (this.currentItem == this.currentValue) {
                view.setTextColor(0xFF0000F0);
            }
          view.setTypeface(JCommon.GetFontFamily(),Typeface.BOLD);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

	@Override
	public boolean IsValid() {		
		// Reports valid without checking any state.
		return true;
	}
}
