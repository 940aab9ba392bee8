/*
 * Defines an XYTileSource with a single type, fetching 256-pixel PNG tiles for zoom 12 to 16.
 * Static lookups supply the name and base URL before the super call, and the inherited XY scheme
 * builds each tile's URL.
 */
package com.garmeria.map.providers;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

public class TehranTileProvider extends XYTileSource {
	public static enum Type {
		TehranMobile
	}
	
	public TehranTileProvider(Type type) {
		super(getName(type), ResourceProxy.string.unknown, 12, 16, 256, ".png", new String[] { getBaseUrl(type) });
	}
	
	protected static String getName(Type type) {
		String name = null;
		if (type == Type.TehranMobile) {
			name = "TehranMobile";
		}
		return name;
	}
	
	protected static String getBaseUrl(Type type) {
		String baseUrl = null;
		if (type == Type.TehranMobile) {
			baseUrl = "http://map.tehran.ir/tehran-mobile/";
		}
		return baseUrl;
	}
}
