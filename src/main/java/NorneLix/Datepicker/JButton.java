/*
 * A button whose text is drawn at size 20 in the shared asset font.
 */
package NorneLix.Datepicker;

import android.content.Context;
import android.widget.Button;

public class JButton extends Button
{

	public JButton(Context context) {
		super(context);
		this.setTextSize(20);
		this.setTypeface(JCommon.GetFontFamily(context));
	}

}
