/*
 * Stand-in for the osmdroid bonus pack's MapEventsOverlay, which is not served by any package
 * registry: an invisible overlay on osmdroid 4.3 that turns the screen point of a tap or a long
 * press into a GeoPoint through the map's projection and hands it to its MapEventsReceiver.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MapEventsOverlay extends Overlay {

    private final MapEventsReceiver receiver;

    public MapEventsOverlay(Context context, MapEventsReceiver receiver) {
        super(context);
        this.receiver = receiver;
    }

    @Override
    protected void draw(Canvas c, MapView mapView, boolean shadow) {
        // nothing to draw: the overlay only listens
    }

    private static GeoPoint toGeoPoint(MotionEvent e, MapView mapView) {
        return (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        return receiver.singleTapConfirmedHelper(toGeoPoint(e, mapView));
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapView mapView) {
        return receiver.longPressHelper(toGeoPoint(e, mapView));
    }
}
