/*
 * Shows a wheel of VISIBLE_ITEMS rows built around currentItem from a WheelViewAdapter, and turns
 * it by touch. Until setViewAdapter is called, setCurrentItem does nothing. Every change of
 * currentItem goes through buildItems, which rebuilds all rows and reuses the old child views slot
 * by slot. The changing listeners are then told the old and new index. onTouchEvent turns vertical
 * drag distance into whole item steps, sized by getItemHeight.
 */
package NorneLix.Datepicker;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the current item in the middle with its neighbours above and below, built
 * from the adapter's views. A drag of one item's height turns it by one item, upwards to the next.
 */
public class WheelView extends LinearLayout {

	/**
	 * An odd count, so slot VISIBLE_ITEMS / 2 = 2 is the middle, with two neighbours on each side.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SELECTED_BACKGROUND = 0x3300A0F0;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * Y at which the drag was last counted. It moves by whole item heights only, so leftover
	 * distance carries into the next MOVE.
	 */
	private float lastTouchY;

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Keeps the old index if the new adapter still has it. With 0 items, min gives -1 and max
		// lifts it to 0. No listener is notified here.
		currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
		buildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * The wheel moves straight to the item, whether animated or not. The index is kept inside the
	 * adapter's items, and the listeners hear of every change.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return;
		// Out-of-range indices clamp to the ends, so -5 becomes 0. An equal index changes nothing
		// and notifies nobody.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index == currentItem)
			return;
		// Saved before the overwrite so the listeners receive both indices.
		int old = currentItem;
		currentItem = index;
		// Rebuilt before the listeners run, so they already see the new rows.
		buildItems();
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, currentItem);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void buildItems() {
		// Children are collected before removeAllViews so each view can go back to the adapter for
		// reuse in the same slot.
		List<View> cached = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++)
			cached.add(getChildAt(i));
		removeAllViews();
		for (int slot = 0; slot < VISIBLE_ITEMS; slot++) {
			// Slot 0 shows currentItem - 2 and slot 4 shows currentItem + 2. At currentItem 0,
			// slots 0 and 1 fall below zero and get empty items.
			int index = currentItem - VISIBLE_ITEMS / 2 + slot;
			View cachedView = slot < cached.size() ? cached.get(slot) : null;
			View item = index >= 0 && index < viewAdapter.getItemsCount()
					? viewAdapter.getItem(index, cachedView, this)
					: viewAdapter.getEmptyItem(cachedView, this);
			// Non-middle slots are set to 0 explicitly, because a reused view may still carry the
			// highlight from a previous middle slot.
			item.setBackgroundColor(slot == VISIBLE_ITEMS / 2 ? SELECTED_BACKGROUND : 0);
			addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private int getItemHeight() {
		// Uses the first row's measured height. Before layout that height is 0, so it falls back
		// to 40 dp, which is 80 px at density 2.
		if (getChildCount() > 0 && getChildAt(0).getHeight() > 0)
			return getChildAt(0).getHeight();
		return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// Keeps a parent from taking over the vertical drag.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			int itemHeight = getItemHeight();
			// The cast truncates toward zero, so only whole items count. A move 2.5 heights upward
			// gives 2 steps, and 2.5 downward gives -2.
			int steps = (int) ((lastTouchY - event.getY()) / itemHeight);
			if (steps != 0) {
				// Subtracts only the consumed distance, so the leftover half item counts toward
				// the next MOVE.
				lastTouchY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			return true;
		default:
			// UP and every other action are consumed too, and none of them moves the wheel.
			return true;
		}
	}
}
