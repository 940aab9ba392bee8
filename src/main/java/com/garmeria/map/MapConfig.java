/*
 * Mutable value object bundling a map center, zoom, online tile source, optional tile overlay and
 * optional bounding box.
 */
package com.garmeria.map;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.overlay.TilesOverlay;

public class MapConfig {
	public double longitude;
	public double latitude;
	public int zoom;
	public OnlineTileSourceBase tileSource;
	public TilesOverlay tileOverlay;
	public BoundingBoxE6 bbox;

	public MapConfig(double longitude, double latitude, int zoom,
			OnlineTileSourceBase tileSource, TilesOverlay tileOverlay,
			BoundingBoxE6 bbox) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.zoom = zoom;
		this.tileSource = tileSource;
		this.tileOverlay = tileOverlay;
		this.bbox = bbox;
	}

	/**
	 * The shorter constructors chain into the full one and fill omitted arguments with null; for
	 * example, the four-argument form leaves tileOverlay and bbox null.
	 */
	public MapConfig(double longitude, double latitude, int zoom,
			OnlineTileSourceBase tileSource, TilesOverlay tileOverlay) {
		this(longitude, latitude, zoom, tileSource, tileOverlay, null);
	}

	public MapConfig(double longitude, double latitude, int zoom,
			OnlineTileSourceBase tileSource) {
		this(longitude, latitude, zoom, tileSource, null);
	}
}
