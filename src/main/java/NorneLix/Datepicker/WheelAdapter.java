/*
 * Text-based wheel data: item count, item strings, longest item length.
 */
package NorneLix.Datepicker;

public interface WheelAdapter {

	int getItemsCount();
	

	String getItem(int index);
	

	int getMaximumLength();
}
