/*
 * Downloads the tile at (x, y, z) of a panorama's image from its server and decodes it to a Bitmap
 * on a background thread. onPostExecute passes the result to Callbacks.onTileReceived on the UI
 * thread even when it is null. A failure is also reported earlier, as non-fatal, through onError
 * from the background thread. pano.config and pano.data must be set before execute.
 */
package com.garmeria.panorama;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.garmeria.common.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TileTask extends AsyncTask<Void, Void, Bitmap> {
    protected static final Logger logger = LoggerFactory.getLogger(TileTask.class);
    private Panorama pano;
    private int x;
    private int y;
    private int z;
    private Callbacks callbacks;

    public TileTask(Panorama pano, Callbacks callbacks, int x, int y, int z) {
        this.pano = pano;
        this.callbacks = callbacks;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    protected Bitmap doInBackground(Void... args) {
        logger.debug("TileStart " + x + ' ' + y + ' ' + z);
        Bitmap result = null;
        InputStream is = null;
        // Same endpoint as the preview request, with tile coordinates in place of preview=true.
        String url = pano.config.panoServer + "PanoSphereProvider.ashx?" + "cd=" + pano.data.imageId + "&x=" + x + "&y=" + y + "&z=" + z;
        try {
            URLConnection connection = new URL(url).openConnection();
            // The timeouts bound how long a stalled server can hold the worker thread.
            connection.setConnectTimeout(HttpUtil.NETWORK_CONNECTION_TIMEOUT);
            connection.setReadTimeout(HttpUtil.NETWORK_SOCKET_TIMEOUT);
            is = connection.getInputStream();
            result = BitmapFactory.decodeStream(is);
            logger.debug("TileEnd " + x + ' ' + y + ' ' + z);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream when decoding fails as well.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        if (result == null)
            callbacks.onError(false, String.format("TileError %d %d %d", x, y, z));
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        callbacks.onTileReceived(pano, x, y, z, result);
    }

    public interface Callbacks {
        public void onError(boolean fatal, String message);

        public void onTileReceived(Panorama pano, int x, int y, int z, Bitmap bitmap);
    }
}
