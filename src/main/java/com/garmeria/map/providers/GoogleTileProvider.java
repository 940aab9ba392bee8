/*
 * Defines an osmdroid online tile source with two map kinds chosen by Type, serving zoom 1 to 22
 * as 256-pixel PNG tiles. The constructor gets the name and the single base URL from static
 * helpers, because they are needed before the super call. getTileURLString appends the tile's x, y
 * and zoom to the inherited base URL.
 */
package com.garmeria.map.providers;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class GoogleTileProvider extends OnlineTileSourceBase {
	
	public static enum Type {
		GoogleMap, GoogleEarth
	}
	
	protected static int getZoomMin() {
		return 1;
	}
	
	protected static int getZoomMax() {
		return 22;
	}
	
	public GoogleTileProvider(Type type) {
		super(getName(type), ResourceProxy.string.unknown, getZoomMin(), getZoomMax(), 256, ".png",
				new String[] { getBaseUrl(type) });
	}
	
	protected static String getName(Type type) {
		String name = null;
		if (type == Type.GoogleMap) {
			name = "GoogleMap";
		}
		else if (type == Type.GoogleEarth) {
			name = "GoogleEarth";
		}
		return name;
	}
	
	protected static String getBaseUrl(Type type) {
		String baseUrl = null;
		if (type == Type.GoogleMap) {
			baseUrl = "http://mt0.google.com/vt/";
		}
		else if (type == Type.GoogleEarth) {
			baseUrl = "http://khms0.google.com/kh/v=162";
		}
		return baseUrl;
	}
	
	@Override
	public String getTileURLString(MapTile tile) {
		// Each value is appended after an ampersand, so tile x=3, y=5 at zoom 4 gives the base URL
		// followed by &x=3&y=5&z=4.
		String url = getBaseUrl() + "&x=" + tile.getX() + "&y=" + tile.getY() + "&z=" + tile.getZoomLevel();
		return url;
	}
}
