/*
 * Builds tile request URLs for an osmdroid online tile source that serves SQL layer sets, a named
 * raster, two base map kinds or a live mode, at zoom 11 to 22 as 256-pixel PNG tiles. The
 * constructor derives the source name from the type, layer ids, raster name and cache mode, then
 * keeps these in fields. getTileURLString reads those fields to pick a base URL through getBaseUrl
 * and a mapType value through getMapType, both chosen per type. getLayerIds joins the ids once,
 * and getName reuses the joined string with underscores.
 */
package com.garmeria.map.providers;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class SafaTileProvider extends OnlineTileSourceBase {
    public static enum Type {
        GoogleMap, SqlLayer, RasterLayer, GoogleSatellite, LiveMode
    }
    
    /**
     * Sent unchanged as the k and requestId values of every tile URL.
     */
    protected static final String REQUEST_KEY = "0";
    protected static final String REQUEST_ID = "REQUEST_ID_PLACEHOLDER";
    
    protected static final int TILE_SIZE = 256;
    protected static final String TILE_EXTENSION = ".png";
    
    protected Type mType;
    protected int[] mLayerIds;
    protected String CacheMode;
    protected String mRasterName;
    
    protected static int getZoomMin() {
        return 11;
    }
    
    protected static int getZoomMax() {
        return 22;
    }
    
    /**
     * Only the public constructors below and subclasses reach this one; each fills in the
     * arguments its type needs and leaves the rest null.
     */
    protected SafaTileProvider(Type type, int[] layerIds, String rasterName, String cacheMode) {
        super(getName(type, layerIds, rasterName, cacheMode), ResourceProxy.string.unknown, getZoomMin(), getZoomMax(),
                TILE_SIZE, TILE_EXTENSION, new String[0]);
        mType = type;
        mLayerIds = layerIds;
        mRasterName = rasterName;
        this.CacheMode = cacheMode;
    }
    
    public SafaTileProvider(int[] layerIds) {
        this(Type.SqlLayer, layerIds, null, null);
    }
    
    public SafaTileProvider(int[] layerIds, String cacheMode) {
        this(Type.SqlLayer, layerIds, null, cacheMode);
    }
    
    public SafaTileProvider(String rasterName) {
        this(Type.RasterLayer, null, rasterName, null);
    }
    
    public SafaTileProvider(Type type) {
        this(type, null, null, null);
    }
    
    /**
     * Each configuration gets its own name, so layer ids [3, 7] give SafaSqlLayer_3_7 and each
     * raster name yields a distinct name.
     */
    protected static String getName(Type type, int[] layerIds, String rasterName, String cacheMode) {
        String name = null;
        if (type == Type.GoogleMap) {
            name = "SafaGoogleMap";
        }
        else if (type == Type.GoogleSatellite) {
            name = "GoogleSatellite";
        }
        else if (type == Type.SqlLayer) {
            name = "SafaSqlLayer_" + getLayerIds(layerIds).replace(',', '_');
        }
        else if (type == Type.RasterLayer) {
            name = "SafaRasterLayer_" + rasterName;
        }
        else if (type == Type.LiveMode) {
            name = "cacheMode" + cacheMode;
        }
        return name;
    }
    
    protected String getBaseUrl(Type type) {
        String baseUrl = null;
        if (type == Type.GoogleMap) {
            baseUrl = "http://203.0.113.1:8007/TileProvider.ashx";
        }
        else if (type == Type.GoogleSatellite) {
            baseUrl = "http://203.0.113.2:1008/TileProvider.ashx";
        }
        
        else if (type == Type.SqlLayer) {
            baseUrl = "http://203.0.113.3:3416/TileProvider.ashx";
        }
        else if (type == Type.RasterLayer) {
            baseUrl = "http://raster-tiles.example:8040/tp1/TileProvider.ashx";
        }
        return baseUrl;
    }
    
    @Override
    protected String getBaseUrl() {
        return getBaseUrl(mType);
    }
    
    protected String getMapType(Type type, int[] layerIds, String rasterName) {
        String result = null;
        if (type == Type.SqlLayer) {
            result = "SqlLayer&LayerIds=" + getLayerIds(layerIds);
        }
        else if (type == Type.GoogleMap) {
            result = "GoogleMap";
        }
        else if (type == Type.GoogleSatellite) {
            result = "GoogleSatellite";
        }
        else if (type == Type.RasterLayer) {
            result = "Raster_" + rasterName;
        }
        return result;
    }
    
    /**
     * Adds a comma after each id and trims the last character only if at least one id was added.
     * Null or empty arrays give an empty string, and [3, 7] gives 3,7.
     */
    protected static String getLayerIds(int[] layerIds) {
        String result = "";
        if (layerIds != null) {
            for (int layerId : layerIds) {
                result += layerId + ",";
            }
            if (layerIds.length > 0) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }
    
    @Override
    public String getTileURLString(MapTile tile) {
        // For an SqlLayer with ids [3, 7] and tile x=10, y=20 at zoom 12, this gives
        // ?x=10&y=20&z=12&mapType=SqlLayer&LayerIds=3,7 followed by the k and requestId constants.
        // The layer ids travel as an extra parameter inside the mapType value.
        String url = getBaseUrl() + "?x=" + tile.getX() + "&y=" + tile.getY() + "&z=" + tile.getZoomLevel() + "&mapType="
                + getMapType(this.mType, this.mLayerIds, this.mRasterName) + "&k=" + REQUEST_KEY + "&requestId="
                + REQUEST_ID;
        return url;
    }
}
