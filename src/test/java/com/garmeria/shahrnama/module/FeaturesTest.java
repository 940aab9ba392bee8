/*
 * Checks, under Robolectric, that ShahrnamaDbHelper hands features back in the order they were
 * added with every field intact, that update and delete each report one affected row, and that
 * FeatureAdaptor labels a row by its name. A feature with no name is labelled by its coordinates
 * instead. The one test runs its steps in order on a single database: add two, read, rename the
 * first, delete the second, read again, then render a list.
 */
package com.garmeria.shahrnama.module;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {

    @Test
    public void addListUpdateDeleteAndShow() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShahrnamaDbHelper db = new ShahrnamaDbHelper(activity);
        Feature named = new Feature(51.338097, 35.699739, "میدان آزادی", "POINT(51.338097 35.699739)", "{}");
        Feature unnamed = new Feature(59.6155571, 36.2879209);
        long namedId = db.addFeature(named);
        long unnamedId = db.addFeature(unnamed);

        List<Feature> all = db.getAllFeatures();
        assertEquals(2, all.size());
        // The id returned by addFeature must match the id read back, and the first row must be the
        // first feature added.
        assertEquals(namedId, all.get(0).getId());
        assertEquals(named.getUuid(), all.get(0).getUuid());
        assertEquals("میدان آزادی", all.get(0).getName());
        assertEquals("POINT(51.338097 35.699739)", all.get(0).getGeometry());
        assertEquals("{}", all.get(0).getProperties());
        assertEquals(unnamedId, all.get(1).getId());
        assertEquals(59.6155571, all.get(1).getLongitude(), 1e-9);

        Feature renamed = all.get(0);
        renamed.setName("آزادی");
        assertEquals(1, db.updateFeature(renamed));
        assertEquals(1, db.deleteFeature(all.get(1)));
        all = db.getAllFeatures();
        assertEquals(1, all.size());
        assertEquals("آزادی", all.get(0).getName());

        ArrayList<Feature> shown = new ArrayList<Feature>(all);
        shown.add(unnamed);
        ListView list = new ListView(activity);
        list.setAdapter(new FeatureAdaptor(activity, shown));
        assertEquals("آزادی", label(list, 0));
        // The unnamed feature is added back to the shown list only, not to the database, and is
        // labelled longitude first at six decimals: 59.6155571 shows as 59.615557 and 36.2879209
        // as 36.287921.
        assertEquals("59.615557 36.287921", label(list, 1));
    }

    /**
     * Builds the row view at position with no view to recycle, then reads its R.id.name text.
     */
    private static String label(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }
}
