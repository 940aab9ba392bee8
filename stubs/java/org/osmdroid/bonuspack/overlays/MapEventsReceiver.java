/*
 * Stand-in for the osmdroid bonus pack's MapEventsReceiver, which is not served by any package
 * registry: the map point of a tap or a long press, handed to the application.
 */
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.util.GeoPoint;

public interface MapEventsReceiver {

    boolean singleTapConfirmedHelper(GeoPoint p);

    boolean longPressHelper(GeoPoint p);
}
