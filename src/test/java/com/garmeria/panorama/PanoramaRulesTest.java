/*
 * Checks the rules behind panoramas that need no running screen: the service config each city box
 * gets, that box edges count as inside, how tiles divide the canvas, the step to the next
 * panorama, and how a date string loses its offset. Most calls are static. The last test creates
 * PanoActivity with new, outside Robolectric's lifecycle, only to call makeClearDateTime.
 */
package com.garmeria.panorama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.garmeria.common.CityConstants;
import com.garmeria.common.SpatialUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanoramaRulesTest {

    /**
     * Each expected row gives the service and server URLs, the default layer set, and how many
     * layer sets that city offers.
     */
    private static void config(double lng, double lat, String service, String server, String layerSet, int layerSets) {
        PanoConfig config = Panorama.getConfig(lng, lat, null);
        assertEquals(service, config.panoService);
        assertEquals(server, config.panoServer);
        assertEquals(layerSet, config.layerSet);
        assertEquals(layerSets, config.layerSets.size());
    }

    @Test
    public void eachCityBoxHasItsConfig() {
        config(51.4, 35.7, "http://pano.city-a.example/GisProxy_/PanoService/", "http://pano.city-a.example/PanoServer2/", "1392", 2);
        config(59.6, 36.3, "http://pano.city-b.example:8104/PanoService/", "http://pano.city-b.example:8105/", "1392", 3);
        config(50.0, 36.3, "http://203.0.113.10/GisProxy/PanoService/", "http://203.0.113.10/PanoServer2/", "1392", 1);
        config(51.6, 30.65, "http://203.0.113.20/gisproxy/panoservice/", "http://203.0.113.20/PanoServer2/", "1393", 1);
        config(54.35, 31.9, "http://10.144.43.120:8080/gisproxy/panoservice/", "http://10.144.43.120:8080/PanoServer2/", "1394", 1);
        // A point outside every box has no config at all.
        assertNull(Panorama.getConfig(0, 0, null));
        // A requested layer set replaces the default one.
        assertEquals("1394", Panorama.getConfig(51.4, 35.7, "1394").layerSet);
        assertArrayEquals(new int[] { 661 }, Panorama.getConfig(59.6, 36.3, null).layerSets.get("1392"));
    }

    @Test
    public void cityEdgesAreInside() {
        // The box is ordered north, west, south, east, so indexes 1 and 0 give the north-west
        // corner and 3 and 2 the south-east one. Moving 1e-9 west of the west edge, or south of
        // the south edge, leaves the box.
        double[] t = CityConstants.TEHRAN; // north, west, south, east
        assertTrue(Panorama.isInsideCity(t[1], t[0], t));
        assertTrue(Panorama.isInsideCity(t[3], t[2], t));
        assertFalse(Panorama.isInsideCity(t[1] - 1e-9, t[0], t));
        assertFalse(Panorama.isInsideCity(t[3], t[2] - 1e-9, t));
    }

    @Test
    public void tilesSplitTheCanvas() {
        // At level z the 2048 by 1024 canvas is cut into 2^z by 2^(z-1) tiles, with level 0 a
        // single whole tile. Level 1 therefore gives two 1024-wide halves and level 2 gives
        // 512-pixel squares, so tile (1,1) at level 2 spans 512 to 1024 both ways.
        assertEquals(new Rect(0, 0, 2048, 1024), Panorama.getTileRect(0, 0, 0));
        assertEquals(new Rect(1024, 0, 2048, 1024), Panorama.getTileRect(1, 0, 1));
        assertEquals(new Rect(512, 512, 1024, 1024), Panorama.getTileRect(1, 1, 2));
        assertEquals(1, PanoActivity.getTilesCount(0));
        assertEquals(2, PanoActivity.getTilesCount(1));
        assertEquals(8, PanoActivity.getTilesCount(2));
    }

    @Test
    public void stepsAreTenMetresAlongTheHeading() {
        double[] xy = new double[2];
        // Longitude 51.4 falls in UTM zone 39; converting there and back must return the same
        // point within 1e-8 degrees.
        assertEquals(39, SpatialUtil.LatLonToUTMXY(35.7, 51.4, xy));
        double[] latlon = new double[2];
        SpatialUtil.UTMXYToLatLon(xy[0], xy[1], 39, false, latlon);
        assertEquals(35.7, latlon[0], 1e-8);
        assertEquals(51.4, latlon[1], 1e-8);

        // With heading 90, the step ahead raises latitude and the step behind lowers it while
        // longitude stays put. The results are in lat, lon order and about 10 metres from the
        // start.
        PanoData data = new PanoData("T-0", 51.4, 35.7, 90, "/Date(0)/");
        double[] ahead = PanoActivity.getNextLatLon(data, true);
        double[] behind = PanoActivity.getNextLatLon(data, false);
        assertEquals(10, com.garmeria.map.MapActivity.getDistance(new double[] { 35.7, 51.4 }, ahead), 1);
        assertTrue(ahead[0] > 35.7 && behind[0] < 35.7);
        assertEquals(51.4, ahead[1], 1e-5);
    }

    @Test
    public void dateTimeIsCutAtTheOffset() {
        PanoActivity activity = new PanoActivity();
        // Everything from the minus sign on is dropped. Without a minus the string is kept whole,
        // and a leading minus leaves an empty string.
        assertEquals("1400000000000", activity.makeClearDateTime("1400000000000-0330"));
        assertEquals("1400000000000", activity.makeClearDateTime("1400000000000"));
        assertEquals("", activity.makeClearDateTime("-0330"));
    }
}
