/*
 * Stand-in for the osmdroid bonus pack's Marker, which is not served by any package registry: an
 * overlay on osmdroid 4.3 that draws osmdroid's default marker icon at its position, anchored at
 * a fraction of the icon, and opens its info window there.
 */
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

    private final MapView mMapView;
    private final Drawable mIcon;
    private GeoPoint mPosition = new GeoPoint(0.0, 0.0);
    private float mAnchorU = 0.5f;
    private float mAnchorV = 0.5f;
    private InfoWindow mInfoWindow;

    public Marker(MapView mapView) {
        super(mapView.getContext());
        mMapView = mapView;
        mIcon = mapView.getResourceProxy().getDrawable(ResourceProxy.bitmap.marker_default);
    }

    public GeoPoint getPosition() {
        return mPosition;
    }

    public void setPosition(GeoPoint position) {
        mPosition = position.clone();
    }

    /**
     * The point of the icon that stands on the position, as fractions of its width and height.
     */
    public void setAnchor(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
    }

    public void setInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    /**
     * Opens the info window, if one is set, above the top of the icon.
     */
    public void showInfoWindow() {
        if (mInfoWindow == null)
            return;
        int offsetX = (int) ((0.5f - mAnchorU) * mIcon.getIntrinsicWidth());
        int offsetY = (int) (-mAnchorV * mIcon.getIntrinsicHeight());
        mInfoWindow.open(this, mPosition, offsetX, offsetY);
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow)
            return;
        Point p = mapView.getProjection().toPixels(mPosition, null);
        int left = p.x - (int) (mAnchorU * mIcon.getIntrinsicWidth());
        int top = p.y - (int) (mAnchorV * mIcon.getIntrinsicHeight());
        mIcon.setBounds(left, top, left + mIcon.getIntrinsicWidth(), top + mIcon.getIntrinsicHeight());
        mIcon.draw(canvas);
    }
}
