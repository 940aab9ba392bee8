/*
 * Shows paged search results from one of the city search content providers and reports a tapped
 * result to the hosting activity. onCreateView builds the list over an empty cursor and asks for
 * page 1. Each page is loaded by its own loader whose id is the page number, and onLoadFinished
 * appends the new cursor after the ones already shown. The arguments bundle carries the provider,
 * the query and the bounding box, and loadNextPage rewrites its page entry before each restart.
 * The host activity is expected to implement Callbacks to receive clicks.
 */
package com.garmeria.shahrnama.module;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.garmeria.shahrnama.module.providers.MashhadSearchProvider;
import com.garmeria.shahrnama.module.providers.TehranSearchProvider;

public class SearchFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Keys of the arguments bundle; the page and the four bounds are read back as strings and
	 * passed to the provider as selection arguments in the order query, page, left, bottom, right,
	 * top.
	 */
	public static final String EXTRA_PAGE = "EXTRA_PAGE";
	public static final String EXTRA_LEFT = "EXTRA_LEFT";
	public static final String EXTRA_RIGHT = "EXTRA_RIGHT";
	public static final String EXTRA_BOTTOM = "EXTRA_BOTTOM";
	public static final String EXTRA_TOP = "EXTRA_TOP";
	
	public static final String EXTRA_PROVIDER = "EXTRA_PROVIDER";
	
	/**
	 * Isfahan has no branch in onCreateView or onCreateLoader, so choosing it gives no view and no
	 * loader.
	 */
	public enum SearchProvider {
		Mashhad,
		Tehran,
		Isfahan,
		Shahrood,
	}
	
	/**
	 * Implemented by the host activity; label comes from the result row's second column, lng and
	 * lat from its third and fourth.
	 */
	public interface Callbacks {
        public void onSearchItemClick(double lng, double lat, String label);
    }
	
	protected View mView;
	
	protected ListView mResultsView;
	protected Button mMoreButton;
	protected TextView mHeaderText;
    protected ProgressBar mProgressBar;
    
    /**
     * Number of the last page requested; it is 0 until the first load, so the first request asks
     * for page 1.
     */
    protected int mPage = 0;
    protected Callbacks mCallbacks;
	
	/**
	 * Increments the page and restarts the loader with that number as id, using getArguments, so
	 * the fragment must have been created with an arguments bundle.
	 */
	public void loadNextPage() {
		Bundle args = this.getArguments();
		
		if (args.containsKey(EXTRA_PAGE))
			args.remove(EXTRA_PAGE);
		
		// The page is stored as a string because onCreateLoader reads every selection value with
		// getString.
		args.putString(EXTRA_PAGE, String.valueOf(++this.mPage));
		// one loader a page, so that the pages already shown keep their cursors open
		this.getActivity().getLoaderManager().restartLoader(this.mPage, args, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// reuse the already built view, detached from its old parent
		if (mView != null) {
			if (mView.getParent() != null)
				((ViewGroup)mView.getParent()).removeView(mView);
			return mView;
		}
		
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		mView = inflater.inflate(R.layout.fragment_search, container, false);
		
		this.mHeaderText = (TextView)mView.findViewById(R.id.search_phrase);
		// The header starts as the bare query; page 1 later appends the result count to it.
		this.mHeaderText.setText(this.getActivity().getIntent().getStringExtra("query"));
		this.mProgressBar = (ProgressBar)mView.findViewById(R.id.search_progress);
		this.mResultsView = (ListView)mView.findViewById(R.id.search_results);
		this.mResultsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter's cursor is the merge of all pages loaded so far, so a list position
				// maps directly to a row in it.
				SimpleCursorAdapter adaptor = (SimpleCursorAdapter) parent.getAdapter();
			    Cursor cursor = adaptor.getCursor();
			    cursor.moveToPosition(position);
				
			    String label = String.valueOf(cursor.getString(1));
			    // Coordinates arrive as text and are parsed here; a non-numeric value throws
			    // NumberFormatException.
			    double lng = Double.valueOf(cursor.getString(2));
			    double lat = Double.valueOf(cursor.getString(3));
			    
		    	if (mCallbacks != null)
		        	mCallbacks.onSearchItemClick(lng, lat, label);
			}
		});
		
		String[] to = null;
		String[] from = null;
		
		// Shahrood uses the Mashhad provider's columns here and its search URI in onCreateLoader.
		SearchProvider provider = (SearchProvider) this.getArguments().getSerializable(EXTRA_PROVIDER);
		
		if (provider == SearchProvider.Tehran) {
			from = TehranSearchProvider.RESULT_COLUMNS;
			// from gives the columns of the empty starting cursor, and to is passed as the
			// adapter's column list, so only the second result column is shown in a row.
			to = new String[] { TehranSearchProvider.RESULT_COLUMNS[1] };
		} else if (provider == SearchProvider.Mashhad) {
			from = MashhadSearchProvider.RESULT_COLUMNS;
			to = new String[] { MashhadSearchProvider.RESULT_COLUMNS[1] };
		} else if (provider == SearchProvider.Shahrood) {
			from = MashhadSearchProvider.RESULT_COLUMNS;
			to = new String[] { MashhadSearchProvider.RESULT_COLUMNS[1] };
		} else {
			// Returning null gives the fragment no view, and loadNextPage is not called.
			return null;
		}
		
		// The empty MatrixCursor has the provider's columns, so the first MergeCursor built in
		// onLoadFinished has a base to append to.
		this.mResultsView.setAdapter(new SimpleCursorAdapter(this.getActivity(), R.layout.view_search_result_item, new MatrixCursor(from), to, new int[] { R.id.search_result_name }, 0));
		this.mMoreButton = (Button)mView.findViewById(R.id.search_more);
		
		this.mMoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button stays hidden while a page loads and reappears in onLoadFinished only
				// if that page returned rows.
				mMoreButton.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				
				SearchFragment.this.loadNextPage();
			}
		});
		
		// Page 1 is requested only when the view is first built; a reused view returns early above
		// and does not reload.
		this.loadNextPage();
		
		return mView;
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Callbacks throws ClassCastException, which is caught
            // and printed, leaving mCallbacks null so result clicks are ignored.
            this.mCallbacks = (Callbacks) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment does not call into the old activity.
        this.mCallbacks = null;
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = null;
		CursorLoader loader = null;
		
		// args is the bundle passed to restartLoader, which is the fragment's own arguments.
		SearchProvider provider = (SearchProvider) args.getSerializable(EXTRA_PROVIDER);
		
		if (provider == SearchProvider.Tehran) {
			uri = TehranSearchProvider.SEARCH_URI;
		} else if (provider == SearchProvider.Mashhad || provider == SearchProvider.Shahrood) {
			uri = MashhadSearchProvider.SEARCH_URI;
		} else {
			return loader;
		}
		
		// Projection, selection and sort order are null; the search parameters travel only as
		// selection arguments.
		loader = new CursorLoader(
				this.getActivity(),
				uri,
				null,
				null,
				new String[] {
					args.getString("query"),
					args.getString(EXTRA_PAGE),
					args.getString(EXTRA_LEFT),
					args.getString(EXTRA_BOTTOM),
					args.getString(EXTRA_RIGHT),
					args.getString(EXTRA_TOP)
				},
				null);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		this.mProgressBar.setVisibility(View.GONE);
		// A null cursor leaves the More button hidden, so no further pages can be requested.
		if (cursor == null)
			return;
		
		// Only page 1 adds the total, read from the cursor extras under resultsCount; e.g. header
		// "park" with 42 results becomes "park (42)".
		if (this.mPage == 1)
			this.mHeaderText.setText(String.format("%s (%d)", this.mHeaderText.getText(), cursor.getExtras().getInt("resultsCount")));
		
		// An empty page leaves the More button hidden, which ends paging.
		if (cursor.getCount() > 0)
			this.mMoreButton.setVisibility(View.VISIBLE);
		
		SimpleCursorAdapter adaptor = (SimpleCursorAdapter) this.mResultsView.getAdapter();
		
		// append the new page to the results already shown
		adaptor.swapCursor(new MergeCursor(new Cursor[] { adaptor.getCursor(), cursor }));
		
		// Scrolls to the last row, which is the end of the page just appended.
		this.mResultsView.smoothScrollToPosition(adaptor.getCount() - 1);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
