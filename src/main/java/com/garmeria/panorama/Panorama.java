/*
 * Holds one panorama. It chooses server endpoints and layer sets from the coordinates, downloads a
 * small preview, and composes zoom tiles into a 2048x1024 canvas that is handed to a PanoramaGL
 * spherical view after each tile. The constructor fixes the config and camera limits. data must be
 * set before loadPreview, which fetches the preview in the background, shows it through
 * initialize(true) and reports to Callbacks. initialize(false) then allocates the full canvas
 * seeded with the stretched preview, and draw writes each tile into the rectangle from
 * getTileRect. recycle sets isRecycling so late tiles are ignored, then frees either every image
 * or only the full canvas.
 */
package com.garmeria.panorama;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.panoramagl.PLITexture;
import com.panoramagl.PLImage;
import com.panoramagl.PLSpherical2Panorama;
import com.panoramagl.hotspots.PLHotspot;
import com.garmeria.common.CityConstants;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Panorama {
    public static final float FOV_MIN = 40.0f;
    public static final float FOV_DEFAULT = 55.0f;
    public static final float FOV_MAX = 110.0f;
    public static final int PREVIEW_WIDTH = 256;
    public static final int PREVIEW_HEIGHT = 128;
    public static final int CANVAS_WIDTH = 2048;
    public static final int CANVAS_HEIGHT = 1024;
    protected static final Logger logger = LoggerFactory.getLogger(Panorama.class);
    public PanoData data;
    public PanoConfig config;
    public PLSpherical2Panorama pano;
    public Bitmap bitmap, preview;
    /**
     * Reset to zero by initialize; nothing in this class advances it.
     */
    public int zoomTilesReceived;
    public PLHotspot hotspotF, hotspotB;
    public Panorama panoF, panoB;
    public Callbacks callbacks;
    /**
     * While true, draw skips all work and returns false.
     */
    public boolean isRecycling = false;

    /**
     * config is null when the coordinates fall in no known region. The camera starts at
     * FOV_DEFAULT and is clamped between FOV_MIN and FOV_MAX.
     */
    public Panorama(Callbacks callbacks, double lng, double lat, String layerSet) {
        config = getConfig(lng, lat, layerSet);
        this.callbacks = callbacks;
        pano = new PLSpherical2Panorama();
        pano.getCamera().setFov(FOV_DEFAULT);
        pano.getCamera().setFovRange(FOV_MIN, FOV_MAX);
    }

    /**
     * Maps tile (x, y) at level z onto the canvas using 2^z columns and 2^(z-1) rows, with one row
     * for z 0 and 1, so tiles are square from z=1 up. For z=2, x=1, y=0: w=4 and h=2, giving
     * Rect(512, 0, 1024, 512).
     */
    protected static Rect getTileRect(int x, int y, int z) {
        double w = Math.pow(2, z), h = Math.pow(2, Math.max(z - 1, 0));
        int left = (int) (x / w * CANVAS_WIDTH), top = (int) (y / h * CANVAS_HEIGHT), right = (int) ((x + 1) / w * CANVAS_WIDTH), bottom = (int) ((y + 1) / h * CANVAS_HEIGHT);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Regions are tested in a fixed order and the first whose bounds contain the point wins, so
     * overlapping bounds resolve to the earlier branch. Returns null when none match. Each branch
     * builds its own layer-set map, and a null layerSet falls back to that region's default key. A
     * non-null key is passed through without checking that the map holds it.
     */
    protected static PanoConfig getConfig(double lng, double lat, String layerSet) {
        PanoConfig config = null;
        HashMap<String, int[]> layerSets = new HashMap<String, int[]>();
        if (isInsideCity(lng, lat, CityConstants.TEHRAN)) {
            layerSets.put("1392", new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25});
            layerSets.put("1394", new int[]{201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215, 216, 217, 218, 219, 220, 221, 222, 223, 224, 225});
            config = new PanoConfig("http://pano.city-a.example/GisProxy_/PanoService/", "http://pano.city-a.example/PanoServer2/", layerSets, layerSet != null ? layerSet : "1392");
        } else if (isInsideCity(lng, lat, CityConstants.MASHHAD)) {
            layerSets.put("1392", new int[]{661});
            layerSets.put("1391", new int[]{1990});
            layerSets.put("1390", new int[]{4});
            config = new PanoConfig("http://pano.city-b.example:8104/PanoService/", "http://pano.city-b.example:8105/", layerSets, layerSet != null ? layerSet : "1392");
        } else if (isInsideCity(lng, lat, CityConstants.QAZVIN)) {
            layerSets.put("1392", new int[]{1, 2, 3});
            config = new PanoConfig("http://203.0.113.10/GisProxy/PanoService/", "http://203.0.113.10/PanoServer2/", layerSets, layerSet != null ? layerSet : "1392");
        } else if (isInsideCity(lng, lat, CityConstants.Yasouj)) {
            layerSets.put("1393", new int[]{1});
            config = new PanoConfig("http://203.0.113.20/gisproxy/panoservice/", "http://203.0.113.20/PanoServer2/", layerSets, layerSet != null ? layerSet : "1393");
        } else if (isInsideCity(lng, lat, CityConstants.ESFAHAN)) {
            layerSets.put("1394", new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
            config = new PanoConfig("http://pano.city-c.example/GisProxy/PanoService/", "http://pano.city-c.example/PanoServer2/", layerSets, layerSet != null ? layerSet : "1394");
        } else if (isInsideCity(lng, lat, CityConstants.Shahrood)) {
            layerSets.put("1394", new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
            config = new PanoConfig("http://pano.city-d.example/GisProxy/panoservice/", "http://pano.city-d.example/panoserver2/", layerSets, layerSet != null ? layerSet : "1394");
        } else if (isInsideCity(lng, lat, CityConstants.Qom)) {
            layerSets.put("1394", new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
            config = new PanoConfig("http://pano.city-e.example/GisProxy/PanoService/", "http://pano.city-e.example/PanoServer/", layerSets, layerSet != null ? layerSet : "1394");
        }else if (isInsideCity(lng, lat, CityConstants.YAZD)) {
            layerSets.put("1394", new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
            config = new PanoConfig("http://10.144.43.120:8080/gisproxy/panoservice/", "http://10.144.43.120:8080/PanoServer2/", layerSets, layerSet != null ? layerSet : "1394");
        }else if (isInsideCity(lng, lat, CityConstants.Kashan)) {
            layerSets.put("1394", new int[]{1, 2, 3, 4, 5, 6});
            config = new PanoConfig("http://pano.city-f.example/GisProxy/PanoService/", "http://pano.city-f.example/Panoserver/", layerSets, layerSet != null ? layerSet : "1394");
        }
        return config;
    }

    // city bounds are ordered as {north, west, south, east}
    public static boolean isInsideCity(double lng, double lat, double[] city) {
        // Bounds are inclusive, so a point on an edge counts as inside.
        return lat <= city[0] && lng >= city[1] && lat >= city[2] && lng <= city[3];
    }

    /**
     * z == -1 stretches the whole tile over the whole canvas, as initialize does with the preview;
     * other z values target getTileRect. After each tile the full canvas is wrapped in a new
     * PLImage, so the view shows every tile drawn so far.
     */
    public boolean draw(Bitmap tile, int x, int y, int z) {
        boolean success = false;
        if (!isRecycling) {
            try {
                if (tile != null && bitmap != null) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);
                    new Canvas(bitmap).drawBitmap(tile, new Rect(0, 0, tile.getWidth(), tile.getHeight()), z == -1 ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : getTileRect(x, y, z), paint);
                    if (pano != null)
                        pano.setImage(new PLImage(bitmap, false));
                }
                // This line is also reached when tile or bitmap is null, so false means only that
                // the panorama is recycling or that drawing threw.
                success = true;
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Clears isRecycling so draw accepts tiles again, and restarts the tile count.
     */
    public void initialize(boolean preview) {
        isRecycling = false;
        zoomTilesReceived = 0;
        try {
            // Preview mode only swaps the view image and leaves any full canvas as it is.
            if (preview) {
                if (this.preview != null)
                    pano.setImage(new PLImage(this.preview, false));
            } else {
                // At 4 bytes per ARGB_8888 pixel this takes 2048*1024*4 = 8,388,608 bytes, which
                // is why OutOfMemoryError is caught as well.
                bitmap = Bitmap.createBitmap(CANVAS_WIDTH, CANVAS_HEIGHT, Bitmap.Config.ARGB_8888);
                // Seeds the canvas with the preview so areas without tiles are not blank; a null
                // preview leaves the canvas empty.
                draw(this.preview, 0, 0, -1);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until data is set; config must also be non-null.
     */
    public void loadPreview() {
        if (data != null)
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        URL url = new URL(config.panoServer + "PanoSphereProvider.ashx?cd=" + data.imageId + "&preview=true");
                        InputStream in = url.openConnection().getInputStream();
                        Bitmap p = BitmapFactory.decodeStream(in);
                        in.close();
                        // Scaled to 256x128 so the stored preview keeps the canvas's 2:1 shape.
                        Panorama.this.preview = Bitmap.createScaledBitmap(p, PREVIEW_WIDTH, PREVIEW_HEIGHT, true);
                        // a preview already of that size is the scaled bitmap itself
                        if (Panorama.this.preview != p)
                            p.recycle();
                        initialize(true);
                        logger.debug("preview " + data.lng + ' ' + data.lat);
                        callbacks.onPreviewLoaded(Panorama.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
    }

    /**
     * Draws already in flight see isRecycling and stop.
     */
    public void recycle(boolean bgLoading) {
        isRecycling = true;
        // With bgLoading, every GL texture, the view and the preview are released, leaving pano
        // null. Otherwise the preview is put back on the view and only the full canvas is freed
        // below.
        if (bgLoading) {
            if (pano != null) {
                for (int i = 0; i < pano.texturesLength(); ++i) {
                    PLITexture texture = pano.getTexture(i);
                    if (texture != null)
                        texture.recycle();
                }
            }
            pano = null;
            if (preview != null)
                preview.recycle();
            preview = null;
        } else {
            initialize(true);
        }
        if (bitmap != null)
            bitmap.recycle();
        bitmap = null;
    }

    /**
     * Called once per successful loadPreview, from the background thread.
     */
    public interface Callbacks {
        public void onPreviewLoaded(Panorama pano);
    }
}
