/*
 * Runs MapActivity and small subclasses under Robolectric with the active network cleared. It
 * checks how the starting zoom and centre are chosen from intent extras or subclass defaults, and
 * that a long press reports the touched point through onSelection. It also covers adding and
 * removing markers and SQL tile overlays, setCenter's animated move, and tile-cache clearing when
 * an overlay is removed or the activity destroyed. Two static helpers are covered too: getDistance
 * in metres, and getGoogleLatLon against StubServer's geocode page.
 */
package com.garmeria.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.garmeria.map.providers.SafaTileProvider;
import com.garmeria.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Records the last point passed to onSelection, stored as {lng, lat}.
     */
    public static class PickingMapActivity extends MapActivity {
        double[] selected;

        @Override
        protected void onSelection(double lng, double lat) {
            selected = new double[] { lng, lat };
        }
    }

    /**
     * Overrides the default zoom and centre, so they can be seen to apply when the intent carries
     * no extras.
     */
    public static class TehranMapActivity extends MapActivity {
        @Override
        protected int getInitialZoom() {
            return 11;
        }

        @Override
        protected double[] getInitialLatLon() {
            return new double[] { 35.7, 51.4 };
        }
    }

    @Before
    public void noDataConnection() {
        // osmdroid downloads no tile while the network is down
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static <T extends MapActivity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume to visible; idling the main
        // looper then runs any work the activity posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void opensAtTheExtrasAndALongPressSelectsThePoint() {
        Intent intent = new Intent().putExtra(MapActivity.EXTRA_LAT, 36.3).putExtra(MapActivity.EXTRA_LNG, 59.6)
                .putExtra(MapActivity.EXTRA_ZOOM, 15);
        PickingMapActivity activity = open(PickingMapActivity.class, intent).get();
        assertEquals(15, activity.mapView.getZoomLevel());
        assertEquals(36.3, activity.mapView.getMapCenter().getLatitude(), 1e-3);
        assertEquals(59.6, activity.mapView.getMapCenter().getLongitude(), 1e-3);

        // A single ACTION_DOWN at the view's middle, followed by two seconds of looper time with
        // no UP, counts as a long press. The middle maps to the centre given in the extras.
        float x = activity.mapView.getWidth() / 2f, y = activity.mapView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(activity.selected);
        // onSelection receives longitude first, then latitude.
        assertEquals(59.6, activity.selected[0], 1e-3);
        assertEquals(36.3, activity.selected[1], 1e-3);
    }

    @Test
    public void withoutExtrasTheDefaultsHold() {
        MapActivity activity = open(TehranMapActivity.class, new Intent()).get();
        assertEquals(11, activity.mapView.getZoomLevel());
        assertEquals(35.7, activity.mapView.getMapCenter().getLatitude(), 1e-3);
        assertEquals(51.4, activity.mapView.getMapCenter().getLongitude(), 1e-3);

        Intent zoomOnly = new Intent().putExtra(MapActivity.EXTRA_ZOOM, 13);
        // Extras override the defaults one by one: here the zoom comes from the intent and the
        // centre from the subclass.
        activity = open(TehranMapActivity.class, zoomOnly).get();
        assertEquals(13, activity.mapView.getZoomLevel());
        assertEquals(35.7, activity.mapView.getMapCenter().getLatitude(), 1e-3);
    }

    @Test
    public void markersOverlaysAndCentre() {
        MapActivity activity = open(MapActivity.class, new Intent().putExtra(MapActivity.EXTRA_ZOOM, 15)).get();
        // addMarker takes longitude first, then latitude.
        Marker marker = activity.addMarker(51.4, 35.7);
        assertTrue(activity.mapView.getOverlays().contains(marker));
        assertEquals(35.7, marker.getPosition().getLatitude(), 1e-6);
        assertEquals(51.4, marker.getPosition().getLongitude(), 1e-6);
        activity.removeMarker(marker);
        assertFalse(activity.mapView.getOverlays().contains(marker));

        TilesOverlay overlay = activity.addSqlOverlay(new SafaTileProvider(new int[] { 3, 7 }));
        assertTrue(activity.mapView.getOverlays().contains(overlay));
        // The overlay's tile source is named from the provider's ints joined by underscores; for
        // example, {3, 7} gives SafaSqlLayer_3_7.
        assertEquals("SafaSqlLayer_3_7", ((CustomTilesOverlay) overlay).getTileProvider().getTileSource().name());
        activity.removeOverlay(overlay);
        assertFalse(activity.mapView.getOverlays().contains(overlay));

        activity.setCenter(new double[] { 35.75, 51.45 });
        // Five seconds of looper time lets the centring animation run to its end.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        activity.mapView.computeScroll(); // what the next draw does: the animation has ended
        assertEquals(35.75, activity.mapView.getMapCenter().getLatitude(), 1e-3);
        assertEquals(51.45, activity.mapView.getMapCenter().getLongitude(), 1e-3);
    }

    /**
     * A fixed tile key at zoom 12, used to plant a cached drawable and then look it up.
     */
    private static final MapTile TILE = new MapTile(12, 2650, 1600);

    private static void plantTile(MapTileProviderBase provider) {
        // Reporting a completed request puts the drawable into the provider's cache, so getMapTile
        // returns it until that cache is cleared.
        provider.mapTileRequestCompleted(new MapTileRequestState(TILE, new MapTileModuleProviderBase[0], provider),
                new ColorDrawable());
        assertNotNull(provider.getMapTile(TILE));
    }

    @Test
    public void removingOrDestroyingClearsTheTileProviders() {
        ActivityController<MapActivity> controller = open(MapActivity.class, new Intent());
        MapActivity activity = controller.get();
        CustomTilesOverlay kept = (CustomTilesOverlay) activity.addSqlOverlay(new SafaTileProvider(new int[] { 1 }));
        CustomTilesOverlay removed = (CustomTilesOverlay) activity.addSqlOverlay(new SafaTileProvider("ortho"));
        plantTile(removed.getTileProvider());
        // Removing an overlay clears its provider's cache at once, while the other providers keep
        // theirs until destroy.
        activity.removeOverlay(removed);
        assertNull(removed.getTileProvider().getMapTile(TILE));
        MapTileProviderBase map = activity.mapView.getTileProvider();
        plantTile(map);
        plantTile(kept.getTileProvider());

        // a second map opened over this one and closed leaves this one's map in place
        open(MapActivity.class, new Intent()).pause().stop().destroy();
        Marker marker = activity.addMarker(51.4, 35.7);
        // The new marker lands on the MapView that is still the first child of rootView.
        assertTrue(((MapView) activity.rootView.getChildAt(0)).getOverlays().contains(marker));

        // Destroying the activity empties both the map's own tile cache and the cache of the
        // overlay that stayed.
        controller.pause().stop().destroy();
        assertNull(map.getMapTile(TILE));
        assertNull(kept.getTileProvider().getMapTile(TILE));
    }

    @Test
    public void distanceInMetres() {
        assertEquals(0, MapActivity.getDistance(new double[] { 35.7, 51.4 }, new double[] { 35.7, 51.4 }));
        // 0.1 degree of latitude is about 11.1 km, so the result must lie within 100 m of 11100.
        // This also shows the arrays here are {lat, lon}, the reverse of addMarker's order.
        int d = MapActivity.getDistance(new double[] { 35.7, 51.4 }, new double[] { 35.8, 51.4 });
        assertTrue(String.valueOf(d), Math.abs(d - 11100) < 100);
    }

    @Test
    public void geocodingFollowsTheRedirectAndReadsThePage() throws Exception {
        StubServer.start();
        // getGoogleLatLon follows the redirect and reads the coordinates from the page, returning
        // {lat, lng}; a query with no result gives null.
        double[] latLng = MapActivity.getGoogleLatLon("http://geocode.example/geocode?q=Azadi+Square,+Tehran");
        assertNotNull(latLng);
        assertEquals(35.699739, latLng[0], 1e-6);
        assertEquals(51.338097, latLng[1], 1e-6);
        assertNull(MapActivity.getGoogleLatLon("http://geocode.example/geocode?q=Nowhere"));
    }
}
