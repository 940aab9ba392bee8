/*
 * Checks that a marker's bubble shows its title and thumbnail inside the map view, that tapping
 * the thumbnail starts PanoActivity for the marker's point, and that tapping the bubble closes it.
 * The map activity is set up with no network, and a marker is added and given a CustomInfoWindow.
 * The steps are then checked in order, with closing last because it detaches the view.
 */
package com.garmeria.shahrnama.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmeria.map.MapActivity;
import com.garmeria.panorama.PanoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomInfoWindowTest {

    @Test
    public void bubbleShowsClosesAndOpensThePanorama() {
        // Set before setupActivity so the map activity starts with no active network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MapActivity activity = Robolectric.setupActivity(MapActivity.class);
        // addMarker takes longitude first, then latitude, matching the extras checked below.
        Marker marker = activity.addMarker(51.338097, 35.699739);
        CustomInfoWindow bubble = new CustomInfoWindow(activity.mapView, "میدان آزادی", R.raw.arrow);
        marker.setInfoWindow(bubble);

        marker.showInfoWindow();
        View view = bubble.getView();
        // While the bubble is open, its view is attached directly to the map view.
        assertSame(activity.mapView, view.getParent());
        assertEquals("میدان آزادی", ((TextView) view.findViewById(R.id.bubble_title)).getText().toString());
        ImageView thumb = (ImageView) view.findViewById(R.id.bubble_image);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // The thumbnail drawable must come from the resource id passed to the constructor.
        assertEquals(R.raw.arrow, shadowOf(thumb.getDrawable()).getCreatedFromResId());

        thumb.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PanoActivity.class.getName(), started.intent.getComponent().getClassName());
        // The panorama is started for a result with code 1, carrying the marker's longitude and
        // latitude in the extras PanoActivity reads.
        assertEquals(1, started.requestCode);
        assertEquals(51.338097, started.intent.getDoubleExtra(PanoActivity.EXTRA_LNG, 0), 1e-6);
        assertEquals(35.699739, started.intent.getDoubleExtra(PanoActivity.EXTRA_LAT, 0), 1e-6);

        // Clicking the bubble itself closes it and detaches its view from the map.
        view.performClick();
        assertFalse(bubble.isOpen());
        assertTrue(view.getParent() == null);
    }
}
