/*
 * Checks each online tile source's name and the tile URL it builds for one fixed tile, along with
 * some zoom bounds. The check helper compares both values against expected strings. Each test
 * builds providers from different types, layer ids or raster names and passes them to it.
 */
package com.garmeria.map.providers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TileProvidersTest {

    /**
     * The tile is zoom 12, x 5, y 9, which is why every expected URL carries x=5, y=9 and z=12, or
     * the path 12/5/9.
     */
    private static final MapTile TILE = new MapTile(12, 5, 9);

    /**
     * The name is compared before the URL, so a wrong name fails before the URL for TILE is built.
     */
    private static void check(OnlineTileSourceBase source, String name, String url) {
        assertEquals(name, source.name());
        assertEquals(url, source.getTileURLString(TILE));
    }

    @Test
    public void googleTypes() {
        check(new GoogleTileProvider(GoogleTileProvider.Type.GoogleMap), "GoogleMap", "http://mt0.google.com/vt/&x=5&y=9&z=12");
        check(new GoogleTileProvider(GoogleTileProvider.Type.GoogleEarth), "GoogleEarth",
                "http://khms0.google.com/kh/v=162&x=5&y=9&z=12");
        assertEquals(1, new GoogleTileProvider(GoogleTileProvider.Type.GoogleMap).getMinimumZoomLevel());
        assertEquals(22, new GoogleTileProvider(GoogleTileProvider.Type.GoogleMap).getMaximumZoomLevel());
    }

    @Test
    public void safaTypesLayersAndRaster() {
        // Every Safa URL shares this query and tail; only the host, the mapType value and the
        // layer list differ between them.
        String query = "?x=5&y=9&z=12&mapType=";
        String tail = "&k=0&requestId=REQUEST_ID_PLACEHOLDER";
        // Layer ids are joined with underscores in the name and with commas in LayerIds, so the
        // array {3, 7} gives SafaSqlLayer_3_7 and LayerIds=3,7.
        check(new SafaTileProvider(new int[] { 3, 7 }), "SafaSqlLayer_3_7",
                "http://203.0.113.3:3416/TileProvider.ashx" + query + "SqlLayer&LayerIds=3,7" + tail);
        // The extra "c" argument leaves the name and URL the same as they would be for a single id
        // given on its own.
        check(new SafaTileProvider(new int[] { 12 }, "c"), "SafaSqlLayer_12",
                "http://203.0.113.3:3416/TileProvider.ashx" + query + "SqlLayer&LayerIds=12" + tail);
        // Built from the SqlLayer type alone, no ids are set, so the name ends with an underscore
        // and LayerIds is empty.
        check(new SafaTileProvider(SafaTileProvider.Type.SqlLayer), "SafaSqlLayer_",
                "http://203.0.113.3:3416/TileProvider.ashx" + query + "SqlLayer&LayerIds=" + tail);
        // A raster name is served from a different host and appears in mapType prefixed with
        // Raster_.
        check(new SafaTileProvider("ortho"), "SafaRasterLayer_ortho",
                "http://raster-tiles.example:8040/tp1/TileProvider.ashx" + query + "Raster_ortho" + tail);
        check(new SafaTileProvider(SafaTileProvider.Type.GoogleMap), "SafaGoogleMap",
                "http://203.0.113.1:8007/TileProvider.ashx" + query + "GoogleMap" + tail);
        check(new SafaTileProvider(SafaTileProvider.Type.GoogleSatellite), "GoogleSatellite",
                "http://203.0.113.2:1008/TileProvider.ashx" + query + "GoogleSatellite" + tail);
        check(new SafaTileProvider(SafaTileProvider.Type.LiveMode), "cacheModenull", "null" + query + "null" + tail);
        // The raster source starts at zoom 11, while the map type above starts at 1.
        assertEquals(11, new SafaTileProvider("ortho").getMinimumZoomLevel());
    }

    @Test
    public void tehranMobile() {
        TehranTileProvider tehran = new TehranTileProvider(TehranTileProvider.Type.TehranMobile);
        check(tehran, "TehranMobile", "http://map.tehran.ir/tehran-mobile/12/5/9.png");
        assertEquals(12, tehran.getMinimumZoomLevel());
        assertEquals(16, tehran.getMaximumZoomLevel());
    }
}
