/*
 * A text view that applies JCommon's shared asset font in each of its three constructors, so it
 * looks the same whether built in code or inflated from XML with attributes.
 */
package NorneLix.Datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class JTextView extends TextView
{

	public JTextView(Context context) {
		super(context);
		SetTypeFace(context);
	}

	public JTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SetTypeFace(context);

	}

	public JTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		SetTypeFace(context);
	}

	private void SetTypeFace(Context pcontext)
	{
		this.setTypeface(JCommon.GetFontFamily(pcontext));	
	}
	 

}
