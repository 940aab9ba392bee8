package com.garmeria.map;

import android.content.Context;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * This class is a trick to be able to access mTileProvider protected field
 */
public class CustomTilesOverlay extends TilesOverlay {
	/**
	 * Wraps the provider with a default resource proxy built from aContext.
	 */
	public CustomTilesOverlay(MapTileProviderBase aTileProvider, Context aContext) {
		super(aTileProvider, new DefaultResourceProxyImpl(aContext));
	}

	/**
	 * Exposes the protected provider so MapActivity can detach it and clear its cache.
	 */
	public MapTileProviderBase getTileProvider() {
		return mTileProvider;
	}
}
