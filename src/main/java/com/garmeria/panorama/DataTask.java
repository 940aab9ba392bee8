/*
 * Fetches panorama metadata for a point and a list of layers. The static getData posts lng, lat
 * and layer ids as JSON to the pano service and turns the reply's Feature object into a PanoData;
 * it returns null on any failure, and other code also calls it directly. As an AsyncTask,
 * doInBackground looks up the ids of the panorama's selected layer set. onPostExecute then stores
 * the result, which may be null, in the panorama and notifies the Callbacks listener on the UI
 * thread.
 */
package com.garmeria.panorama;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeria.common.HttpUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataTask extends AsyncTask<Void, Void, PanoData> {
    protected static final Logger logger = LoggerFactory.getLogger(DataTask.class);
    
    private Panorama pano;
    private Callbacks callbacks;
    private double lng;
    private double lat;
    
    public static interface Callbacks {
        void onDataReceived(Panorama pano);
    }
    
    /**
     * Any exception is printed and becomes a null result, so callers must check for null. This
     * includes a null layers array and a missing reply field.
     */
    public static PanoData getData(String panoService, double lng, double lat, int[] layers) {
        PanoData result = null;
        try {
            JSONArray layersJS = new JSONArray();
            for (int i : layers) {
                layersJS.put(i);
            }
            JSONObject jsonQuery = new JSONObject();
            jsonQuery.put("lng", lng);
            jsonQuery.put("lat", lat);
            jsonQuery.put("layers", layersJS);
            String url = panoService + "GetPanoDataInLayers?prefetch=true&fillxml=false";
            String jsonString = HttpUtil.requestString(url, HttpUtil.HttpMethod.Post, jsonQuery.toString(), true);
            if (jsonString != null) {
                JSONObject feature = new JSONObject(jsonString).getJSONObject("Feature");
                // All five fields must be present, because org.json getString and getDouble throw
                // on a missing key.
                result = new PanoData(feature.getString("cd"),
                        feature.getDouble("CenterX"),
                        feature.getDouble("CenterY"),
                        feature.getDouble("Angle"),
                        feature.getString("TStamp"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public DataTask(Panorama pano, Callbacks callbacks, double lng, double lat) {
        this.pano = pano;
        this.callbacks = callbacks;
        this.lng = lng;
        this.lat = lat;
    }
    
    @Override
    protected PanoData doInBackground(Void... params) {
        logger.debug(String.format(Locale.US, "DataStart %.6f %.6f", lng, lat));
        // The ids come from layerSets under the panorama's selected set name. A name missing from
        // the map gives null, which getData turns into a null result.
        PanoData result = getData(pano.config.panoService, lng, lat, pano.config.layerSets.get(pano.config.layerSet));
        if (result != null) {
            logger.debug("DataEnd " + result.lng + " " + result.lat);
        }
        else {
            Log.e("No result returned!", String.valueOf(result));
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(PanoData result) {
        // Runs on the UI thread. A null result is still stored, so the listener detects failure by
        // checking pano.data.
        pano.data = result;
        callbacks.onDataReceived(pano);
    }
}
