/*
 * A horizontal row that shows a chosen Persian date as text, with a "..." button that opens a
 * JDatePicker dialog and an image button that clears the choice. The chosen date lives in one
 * field. The dialog is seeded from GetSelectPersianDate, which falls back to today. Its done and
 * today callbacks write the picked date back into that field and the text. Clearing empties both,
 * so the next opening starts from today again.
 */
package NorneLix.Datepicker;

import NorneLix.Utilities.JDF;
import NorneLix.Utilities.JPersianDate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

@SuppressLint("NewApi") public class JDate extends LinearLayout{

	
	public JTextView _text;
	private Button _button;
	private ImageButton _btnclear; 
	private JPersianDate _SelectPersianDate;

	public JDate(Context context, AttributeSet attrs, int defStyle)	
	{
		super(context, attrs, defStyle);
		this.createChildControls(context);
	}
	
	public JDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.createChildControls(context);		
	}
	
	public JDate(Context context) {
		super(context);
		this.createChildControls(context);		
	}

	@SuppressWarnings("deprecation")
	private void createChildControls(Context context)  
	{
	
		this.setOrientation(HORIZONTAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));		
		
		this._text = new JTextView(context);
		// Weight 1 lets the text take the width the two fixed-size buttons leave over.
		this.addView(_text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
		
		this._button = new Button(context);
		this._button.setText("...");
		this._button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {			
			
				// Calling GetSelectPersianDate here also stores today in the field when nothing
				// was chosen, so the dialog always gets a date.
				JDatePicker dp = new JDatePicker(getContext(), GetSelectPersianDate(), new JDatePicker.DatePickerListner() {
					
					@Override
					public void OnDoneButton(Dialog datedialog, JPersianDate c) {
						// The dialog never closes itself, so each callback must dismiss it.
						datedialog.dismiss();
						SetSelectPersianDate( c );
						_text.setText(c.toString());				
						
					}
					
					@Override
					public void OnCancelButton(Dialog datedialog) {
						datedialog.dismiss();
					}

					@Override
					public void OnTodayButton(Dialog datedialog, JPersianDate c) {
						                                                                         
						datedialog.dismiss();
						SetSelectPersianDate(c) ;
						_text.setText(c.toString());				
						
					}

				});		
				
				dp.show();
				
			}
		});
		
		this._btnclear = new ImageButton(context);
		this._btnclear.setImageResource(android.R.drawable.ic_delete);
		this._btnclear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {				
				_text.setText("");
				// With the field null, the next dialog and any GetSelectPersianDate call fall back
				// to today.
				_SelectPersianDate = null;
			}
		});
		
		
		this.addView(_button,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.addView(_btnclear,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


		
	}
	
	
	public String getdate()
	{
		// Returns the shown text trimmed, so after clearing this is an empty string.
		return _text.getText().toString().trim();	
	}
	
	/**
	 * return value <b>selected date</b> 
	 * @return selected date 
	 * @return if selected date is <i>NULL</i>  then selected date is <b>current date</b>
	 * 
	 */
	public JPersianDate GetSelectPersianDate()
	{
		// The default is filled in lazily from JDF and kept once read, so this never returns null.
		if(_SelectPersianDate == null)
		{
			JDF Today = new JDF();
			_SelectPersianDate = new JPersianDate(Today.getIranianYear(), Today.getIranianMonth(), Today.getIranianDay());
		}
		return _SelectPersianDate;
	}
	

	/**
	 * set selected date
	 * @param _SelectPersianDate
	 */
	public void SetSelectPersianDate(JPersianDate _SelectPersianDate) {
		this._SelectPersianDate = _SelectPersianDate;
		// Keeps the visible text in step with the stored date.
		_text.setText(_SelectPersianDate.toString());
	}
	
	
}
