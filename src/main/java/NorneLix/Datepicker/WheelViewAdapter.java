package NorneLix.Datepicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {

	/**
	 * Gets count of items
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a view for an item
	 *
	 * @param index the item index
	 * @param cachedView the cached view
	 * @param parent the parent
	 * @return the wheel item view
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);
	
	/**
	 * Gets a view for an empty item
	 *
	 * @param cachedView the cached view
	 * @param parent the parent
	 * @return the empty item view
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 *
	 * @param observer the observer to be registered
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer that is called when changes happen to the data used by this adapter.
	 *
	 * @param observer the observer to be unregistered
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
