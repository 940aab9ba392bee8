/*
 * Drives SearchFragment under Robolectric with StubServer started, and also queries the two city
 * search providers directly through the ContentResolver. open() builds a host activity from an
 * intent carrying the query, the provider and the bounding box, and passes that intent's extras as
 * the fragment's arguments before attaching it. The tests then wait on the main looper for
 * results. One test pages through the Tehran results and checks that a row click reaches the host
 * and that results survive a trip through the back stack. Another checks a Shahrood search, and
 * the last checks that the providers honour the page and box arguments.
 */
package com.garmeria.shahrnama.module;

import static com.garmeria.testing.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmeria.shahrnama.module.providers.MashhadSearchProvider;
import com.garmeria.shahrnama.module.providers.TehranSearchProvider;
import com.garmeria.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /**
     * Records each pick as "lng lat label", so a test can compare every pick as one string.
     */
    public static class Host extends Activity implements SearchFragment.Callbacks {
        final List<String> picked = new ArrayList<String>();

        @Override
        public void onSearchItemClick(double lng, double lat, String label) {
            picked.add(lng + " " + lat + " " + label);
        }
    }

    @Before
    public void services() throws Exception {
        StubServer.start();
    }

    /**
     * Box corners in the order left, bottom, right, top, which open() and query() read by index 0
     * to 3.
     */
    private static final String[] TEHRAN_BOX = { "51.06", "35.52", "51.64", "35.83" };

    private static SearchFragment open(SearchFragment.SearchProvider provider, String[] box) {
        // the search activity hands its intent's extras to the fragment as its arguments
        Intent search = new Intent().putExtra("query", "میدان").putExtra(SearchFragment.EXTRA_PROVIDER, provider)
                .putExtra(SearchFragment.EXTRA_LEFT, box[0]).putExtra(SearchFragment.EXTRA_BOTTOM, box[1])
                .putExtra(SearchFragment.EXTRA_RIGHT, box[2]).putExtra(SearchFragment.EXTRA_TOP, box[3]);
        // setup() takes the host through create, start and resume before the fragment is added.
        Host host = Robolectric.buildActivity(Host.class, search).setup().get();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(host.getIntent().getExtras());
        // commitNow attaches the fragment synchronously, so getView() can be used as soon as open
        // returns.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static String header(SearchFragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.search_phrase)).getText().toString();
    }

    @Test
    public void pagesThroughTehranAndHandsOnThePick() throws Exception {
        final SearchFragment fragment = open(SearchFragment.SearchProvider.Tehran, TEHRAN_BOX);
        final Host host = (Host) fragment.getActivity();

        final ListView results = (ListView) fragment.getView().findViewById(R.id.search_results);
        final View more = fragment.getView().findViewById(R.id.search_more);
        // Results arrive off the main thread; waitFor idles the looper until the first page of 10
        // rows is shown.
        waitFor("page 1", () -> results.getAdapter().getCount() == 10);
        // A one-element array lets the anonymous observer set a flag the test can read. The flag
        // records whether page one's cursor is invalidated, which must not happen when page two is
        // added.
        final boolean[] pageOneClosed = { false };
        ((CursorAdapter) results.getAdapter()).getCursor().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                pageOneClosed[0] = true;
            }
        });
        // The header shows the query with the total the provider reports, 13, not the 10 rows
        // shown so far.
        assertEquals("میدان (13)", header(fragment));
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        // With 13 results and pages of 10, page two adds 3 rows for 13 in all, and the more button
        // is still shown.
        waitFor("page 2", () -> results.getAdapter().getCount() == 13);
        assertFalse("page 1's rows closed", pageOneClosed[0]);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The third page has no rows, so the test waits for the progress view to go rather than
        // for a count change. The more button then hides and the count stays 13.
        waitFor("page 3", () -> fragment.getView().findViewById(R.id.search_progress).getVisibility() == View.GONE);
        assertEquals(13, results.getAdapter().getCount());
        assertEquals(View.GONE, more.getVisibility());
        assertEquals("میدان (13)", header(fragment));

        // Row 0 is expected to carry these coordinates and label, which the host records as one
        // string.
        results.performItemClick(null, 0, 0);
        assertEquals("[51.338097 35.699739 میدان آزادی]", host.picked.toString());

        // back from another screen, the results and their pages are still there
        host.getFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        host.getFragmentManager().executePendingTransactions();
        // Popping the back stack rebuilds the fragment's view. Idling the looper lets it settle
        // before the adapter is read again from the new view.
        host.getFragmentManager().popBackStackImmediate();
        ShadowLooper.idleMainLooper();
        assertEquals(13, ((ListView) fragment.getView().findViewById(R.id.search_results)).getAdapter().getCount());
        assertEquals("میدان (13)", header(fragment));
    }

    @Test
    public void shahroodSearchesThroughMashhadsProvider() throws Exception {
        // A box around Shahrood; once the progress view is gone, the header must report zero
        // results.
        final SearchFragment fragment = open(SearchFragment.SearchProvider.Shahrood, new String[] { "54.93", "36.39", "55.02", "36.44" });
        waitFor("the answer", () -> fragment.getView().findViewById(R.id.search_progress).getVisibility() == View.GONE);
        assertEquals("میدان (0)", header(fragment));
    }

    /**
     * Selection arguments are passed by position: text, page, then left, bottom, right, top.
     */
    private static Cursor query(Activity activity, android.net.Uri uri, String text, String page, String[] box) {
        return activity.getContentResolver().query(uri, null, null,
                new String[] { text, page, box[0], box[1], box[2], box[3] }, null);
    }

    @Test
    public void providersAskTheirCityWithinTheBox() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Mashhad's provider returns 2 rows and reports the same total under resultsCount in the
        // cursor extras; column 1 holds the label.
        Cursor mashhad = query(activity, MashhadSearchProvider.SEARCH_URI, "میدان", "1", new String[] { "59.34", "36.1", "59.8", "36.53" });
        assertEquals(2, mashhad.getCount());
        assertEquals(2, mashhad.getExtras().getInt("resultsCount"));
        mashhad.moveToFirst();
        assertEquals("میدان شهدا", mashhad.getString(1));

        // A smaller box inside Tehran cuts the total to 2.
        Cursor small = query(activity, TehranSearchProvider.SEARCH_URI, "میدان", "1", new String[] { "51.33", "35.69", "51.40", "35.71" });
        assertEquals(2, small.getExtras().getInt("resultsCount"));
        // Page 3 of a 13-result search holds no rows, yet resultsCount still reports 13.
        Cursor beyond = query(activity, TehranSearchProvider.SEARCH_URI, "میدان", "3", TEHRAN_BOX);
        assertEquals(0, beyond.getCount());
        assertEquals(13, beyond.getExtras().getInt("resultsCount"));
    }
}
