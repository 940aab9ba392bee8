package com.garmeria.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Shows a GridAdapter: one line per row, the row's cells with the row's buttonsLayout beside them,
 * where the adapter moves the row's buttons on redraws. The lines are built again whenever the
 * adapter reports a change or an invalidation.
 */
public class GridView extends LinearLayout {

	public LinearLayout[] buttonsLayout = new LinearLayout[0];

	private GridAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			redraw();
		}

		@Override
		public void onInvalidated() {
			redraw();
		}
	};

	public GridView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(GridAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		// the adapter's row count is fixed, as are its own per-row arrays
		buttonsLayout = new LinearLayout[adapter.getCount()];
		for (int i = 0; i < buttonsLayout.length; i++) {
			buttonsLayout[i] = new LinearLayout(getContext());
			buttonsLayout[i].setOrientation(HORIZONTAL);
		}
		adapter.registerDataSetObserver(observer);
		redraw();
	}

	private static void detach(View view) {
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
	}

	private void redraw() {
		removeAllViews();
		for (int i = 0; i < buttonsLayout.length; i++) {
			View row = adapter.getView(i, null, this);
			LinearLayout line = new LinearLayout(getContext());
			line.setOrientation(HORIZONTAL);
			detach(buttonsLayout[i]);
			line.addView(buttonsLayout[i]);
			if (row != null) {
				detach(row);
				line.addView(row);
			}
			addView(line);
		}
	}
}
