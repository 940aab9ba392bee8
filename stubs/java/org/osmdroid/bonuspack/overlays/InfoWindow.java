/*
 * Stand-in for the osmdroid bonus pack's InfoWindow, which is not served by any package
 * registry: a view inflated from a layout that is shown on the map at a point, laid out by
 * osmdroid 4.3's MapView.LayoutParams, until it is closed.
 */
package org.osmdroid.bonuspack.overlays;

import android.view.LayoutInflater;
import android.view.View;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public abstract class InfoWindow {

    protected View mView;
    protected MapView mMapView;
    private boolean mIsOpen;

    public InfoWindow(int layoutResId, MapView mapView) {
        mMapView = mapView;
        mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, mapView, false);
    }

    public View getView() {
        return mView;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    /**
     * Fills the view for item, then shows it with its bottom centre at position, moved by the
     * offsets in pixels.
     */
    public void open(Object item, GeoPoint position, int offsetX, int offsetY) {
        close();
        onOpen(item);
        mMapView.addView(mView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, position, MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY));
        mIsOpen = true;
    }

    public void close() {
        if (mIsOpen) {
            mIsOpen = false;
            mMapView.removeView(mView);
            onClose();
        }
    }

    public abstract void onOpen(Object item);

    public abstract void onClose();
}
