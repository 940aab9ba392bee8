/*
 * Shows a street panorama in a panoramagl view, loads it in tiles level by level, and lets the
 * user step forward or back to neighbouring panoramas or switch layer sets. onCreate builds a
 * Panorama from the intent's point and layer set and starts a DataTask; when its data arrives,
 * onDataReceived fills the history buttons and calls process at zoom 0. process starts one
 * TileTask per tile of a level, and onTileReceived draws each tile and counts it in
 * pano.zoomTilesReceived, moving to the next level only when the current one is complete and
 * stopping after level 2. At level 0, preload creates neighbour panoramas one JUMP_DISTANCE ahead
 * and behind, and onPreviewLoaded reveals the matching hotspot; touching a hotspot calls move,
 * which swaps in the neighbour. isRecycling makes tile and data callbacks return early once
 * teardown has begun.
 */
package com.garmeria.panorama;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.panoramagl.PLImage;
import com.panoramagl.PLView;
import com.panoramagl.hotspots.PLHotspot;
import com.panoramagl.transitions.PLTransitionBlend;
import com.garmeria.common.JalaliCalendar;
import com.garmeria.common.SpatialUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanoActivity extends PLView implements Panorama.Callbacks, DataTask.Callbacks, TileTask.Callbacks {
    protected static final Logger logger = LoggerFactory.getLogger(PanoActivity.class);
    
    /**
     * These keys read the starting point and layer set from the launching intent. They also return
     * the viewed point, and optionally a chosen layer set, in the result intent.
     */
    public static final String EXTRA_LNG = "com.garmeria.panorama.EXTRA_LNG";
    public static final String EXTRA_LAT = "com.garmeria.panorama.EXTRA_LAT";
    public static final String EXTRA_LAYER_SET = "com.garmeria.panorama.EXTRA_LAYER_SET";
    
    /**
     * Step length used by getNextLatLon, in the units of the UTM plane.
     */
    public static final double JUMP_DISTANCE = 10;
    
    private LinearLayout layoutHistory;
    
    /**
     * The panorama on screen. move replaces it, and callbacks compare against it to tell the
     * current panorama from preloaded neighbours.
     */
    private Panorama panorama;
    
    /**
     * Set when teardown starts and never cleared, so late tile and data callbacks are ignored.
     */
    private boolean isRecycling = false;
    
    /**
     * Level z is a grid of 2^z columns by 2^(z-1) rows, with one row at level 0. That gives 1 tile
     * at zoom 0, 2 at zoom 1 and 8 at zoom 2, and onTileReceived compares its count with this.
     */
    protected static int getTilesCount(int zoom) {
        int h = (int) Math.pow(2, zoom);
        int v = (int) Math.pow(2, Math.max(zoom - 1, 0));
        return h * v;
    }
    
    // Projects a point JUMP_DISTANCE ahead of (or behind) the current heading, in UTM coordinates
    protected static double[] getNextLatLon(PanoData data, boolean forward) {
        double deg2rad = Math.PI / 180;
        double[] xy = new double[2];
        double[] latlon = new double[2];
        int zone = SpatialUtil.LatLonToUTMXY(data.lat, data.lng, xy);
        // Backward adds 180 degrees. cos feeds the x offset and sin the y offset, so a heading of
        // 90 moving forward adds 10 to y and nothing to x.
        double radians = (data.heading + (forward ? 0 : 180)) * deg2rad;
        SpatialUtil.UTMXYToLatLon(xy[0] + JUMP_DISTANCE * Math.cos(radians), xy[1] + JUMP_DISTANCE * Math.sin(radians),
                zone, false, latlon);
        // Callers pass latlon[1] as longitude and latlon[0] as latitude.
        return latlon;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A red tint marks the metadata phase. process turns it green at zoom 0 and clears it
            // after the last level.
            changeProgressBar(Color.RED, false, true);
            
            double lng = getIntent().getDoubleExtra(EXTRA_LNG, Double.NaN);
            double lat = getIntent().getDoubleExtra(EXTRA_LAT, Double.NaN);
            String layerSet = getIntent().getStringExtra(EXTRA_LAYER_SET);
            
            Panorama pano = new Panorama(this, lng, lat, layerSet);
            
            initializePano(pano);
            setPanorama(pano.pano);
            
            // The reply reaches onDataReceived, which acts only if panorama is this pano.
            // Assigning panorama after execute still works, because onPostExecute runs later on
            // this same UI thread.
            new DataTask(pano, this, lng, lat).execute();
            
            panorama = pano;
        }
        catch (OutOfMemoryError e) {
            onError(true, "خطای کمبود حافظه", true);
        }
        catch (Exception e) {
            onError(true, "خطای عدم پشتیبانی", true);
        }
    }
    
    @Override
    protected View onContentViewCreated(View contentView) {
        // Wraps the library's content view in a RelativeLayout, so a sensor toggle and a
        // bottom-aligned column of history buttons float over the panorama.
        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.addView(contentView);
        Button btnSensor = new Button(this);
        btnSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag turns true only when startSensorialRotation reports success, so a
                // failed start leaves the toggle off.
                if (!isSensorialRotating) {
                    isSensorialRotating = startSensorialRotation();
                }
                else {
                    stopSensorialRotation();
                    isSensorialRotating = false;
                }
            }
        });
        btnSensor.setBackgroundResource(R.drawable.ic_menu_always_landscape_portrait);
        layout.addView(btnSensor);
        layoutHistory = new LinearLayout(this);
        layoutHistory.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(layoutHistory, lp);
        return super.onContentViewCreated(layout);
    }
    
    private boolean isSensorialRotating = false;
    
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels the viewer: onError(true) recycles the panoramas and
        // finishes, so the activity never resumes from the background.
        onError(true);
    }
    
    private void initializePano(final Panorama p) {
        p.initialize(false);
        
        // Both hotspots use the same arrow bitmap and differ only in id and position arguments.
        // Each touch first lets the library handle it, then moves in its own direction.
        p.hotspotF = new PLHotspot(1, new PLImage(BitmapFactory.decodeResource(getResources(), R.raw.arrow)),
                -20, 0, 0.05f, 0.05f) {
            @Override
            public boolean touchDown(Object sender) {
                boolean result = super.touchDown(sender);
                PanoActivity.this.move(p, true);
                return result;
            }
        };
        p.hotspotB = new PLHotspot(2, new PLImage(BitmapFactory.decodeResource(getResources(), R.raw.arrow)),
                -25, 180, 0.05f, 0.05f) {
            @Override
            public boolean touchDown(Object sender) {
                boolean result = super.touchDown(sender);
                PanoActivity.this.move(p, false);
                return result;
            }
        };
        
        // Hidden until onPreviewLoaded reports that the neighbour in that direction is ready.
        p.hotspotF.setVisible(false);
        p.hotspotB.setVisible(false);
        
        p.pano.addHotspot(p.hotspotF);
        p.pano.addHotspot(p.hotspotB);
    }
    
    private void process(final Panorama pano, int zoom) {
        // Zoom 0 also starts preloading neighbours, and preload reads pano.data.
        if (zoom == 0) {
            changeProgressBar(Color.GREEN, false, true);
            preload(pano);
        }
        // Zoom 3 is never fetched; reaching it only clears the progress bar, so level 2 with its 8
        // tiles is the finest.
        if (zoom > 2) {
            changeProgressBar(Color.TRANSPARENT, false, false);
        }
        else {
            int h = (int) Math.pow(2, zoom);
            int v = (int) Math.pow(2, Math.max(zoom - 1, 0));
            // One thread per tile, so the whole level (1, 2 or 8 tiles) is requested at once, with
            // a new pool for each level.
            ExecutorService executor = Executors.newFixedThreadPool(h * v);
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < v; j++) {
                    new TileTask(pano, this, i, j, zoom).executeOnExecutor(executor);
                }
            }
            // the threads end once the level's tiles are done
            executor.shutdown();
        }
    }
    
    /**
     * Moving forward discards the backward neighbour and makes the current panorama the new one's
     * backward neighbour, so one step back is ready at once. Moving backward mirrors this.
     */
    private void move(Panorama pano, boolean forward) {
        Panorama next = null;
        if (forward) {
            if (pano.panoB != null)
                pano.panoB.recycle(true);
            pano.panoB = null;
            next = pano.panoF;
            if (next != null)
                next.panoB = pano;
        }
        else {
            if (pano.panoF != null)
                pano.panoF.recycle(true);
            pano.panoF = null;
            next = pano.panoB;
            if (next != null)
                next.panoF = pano;
        }
        if (next != null) {
            if (next.data != null)
                setResult(next.data.lng, next.data.lat, null);
            // Copying field of view, yaw and pitch keeps the user's viewing direction across the
            // blend transition.
            next.pano.getCamera().setFov(pano.pano.getCamera().getFov());
            next.pano.getCamera().setYaw(pano.pano.getCamera().getYaw());
            next.pano.getCamera().setPitch(pano.pano.getCamera().getPitch());
            setLocked(true);
            reset();
            startTransition(new PLTransitionBlend(2), next.pano);
            setLocked(false);
            // The outgoing panorama stays linked as next's neighbour in the opposite direction.
            panorama.recycle(false);
            panorama = next;
            // The new panorama gets fresh hotspots bound to itself and restarts tiling from zoom
            // 0. That preloads its missing neighbour and reveals the existing one through
            // onPreviewLoaded.
            initializePano(next);
            process(next, 0);
        }
    }
    
    /**
     * Neighbours use the layer set of the current panorama's config. An existing neighbour is not
     * fetched again; only its hotspot is shown.
     */
    private void preload(Panorama pano) {
        if (pano.panoF == null) {
            double[] latlonF = getNextLatLon(pano.data, true);
            pano.panoF = new Panorama(this, latlonF[1], latlonF[0], panorama.config.layerSet);
            new DataTask(pano.panoF, this, latlonF[1], latlonF[0]).execute();
        }
        else {
            onPreviewLoaded(pano.panoF);
        }
        if (pano.panoB == null) {
            double[] latlonB = getNextLatLon(pano.data, false);
            pano.panoB = new Panorama(this, latlonB[1], latlonB[0], panorama.config.layerSet);
            new DataTask(pano.panoB, this, latlonB[1], latlonB[0]).execute();
        }
        else {
            onPreviewLoaded(pano.panoB);
        }
    }
    
    /**
     * Posts to the UI thread, so callers on other threads can use it. TRANSPARENT removes the tint
     * instead of multiplying by it, and onlyColor leaves visibility alone, as onError requires.
     */
    private void changeProgressBar(final int color, final boolean onlyColor, final boolean show) {
        runOnUiThread(new Runnable() {
            public void run() {
                Drawable drawable = getProgressBar().getIndeterminateDrawable();
                if (color == Color.TRANSPARENT) {
                    drawable.setColorFilter(null);
                }
                else {
                    drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                }
                if (!onlyColor) {
                    if (show) {
                        showProgressBar();
                    }
                    else {
                        hideProgressBar();
                    }
                }
            }
        });
    }
    
    private void recycle(Panorama pano) {
        // The flag is set before anything is released, so callbacks still in flight return early
        // instead of drawing into freed panoramas.
        isRecycling = true;
        if (pano != null) {
            pano.recycle(true);
            if (pano.panoF != null)
                pano.panoF.recycle(true);
            if (pano.panoB != null)
                pano.panoB.recycle(true);
        }
    }
    
    /**
     * Called each time data arrives and on each move, so the result carries the point on screen
     * when the activity ends. layerSet is null unless a history button picked another set.
     */
    private void setResult(double longitude, double latitude, String layerSet) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_LNG, longitude);
        intent.putExtra(EXTRA_LAT, latitude);
        intent.putExtra(EXTRA_LAYER_SET, layerSet);
        setResult(RESULT_OK, intent);
    }
    
    /**
     * Adds one button per layer set. The current set reuses panorama.data, every other set is
     * queried for the same point in the background, and a set without data gets no button. Buttons
     * are added as replies arrive, so their order follows reply timing.
     */
    private void loadHistory() {
        runOnUiThread(new Runnable() {
            public void run() {
                layoutHistory.removeAllViews();
            }
        });
        for (String layerSet : panorama.config.layerSets.keySet()) {
            new AsyncTask<String, Void, PanoData>() {
                String layerSet;
                
                @Override
                protected PanoData doInBackground(String... params) {
                    // Kept in a field so onPostExecute can compare the set name and store it in
                    // the button's config.
                    layerSet = params[0];
                    return layerSet.equals(panorama.config.layerSet) ? panorama.data
                            : DataTask.getData(panorama.config.panoService, panorama.data.lng, panorama.data.lat,
                                    panorama.config.layerSets.get(params[0]));
                }
                
                @Override
                protected void onPostExecute(PanoData result) {
                    if (result != null) {
                        Button btn = new Button(PanoActivity.this);
                        
                        // The value inside the parentheses is used. For (1400000000000+0330), the
                        // group is split at the plus to leave the millisecond count.
                        Matcher m = Pattern.compile("\\(([^)]+)\\)").matcher(result.timeStamp);
                        if (m.find()) {
                            Calendar cal = new GregorianCalendar();
                            // The fixed +03:30 zone decides which calendar day the instant falls
                            // on before conversion.
                            cal.setTimeZone(TimeZone.getTimeZone("GMT+03:30"));
                            String dateTime = m.group(1).split("\\+")[0]; // eliminate GMT offset
                            try {
                                // makeClearDateTime drops an offset that starts with a minus, the
                                // same way the split dropped one starting with a plus.
                                cal.setTimeInMillis(Long.parseLong(makeClearDateTime(dateTime)));
                            }
                            catch (NumberFormatException e) {
                                // unparsable timestamp: keep the current time
                            }
                            // Calendar.MONTH is zero-based and passed as is, which is why the
                            // converted month is shown with +1.
                            JalaliCalendar.YearMonthDate greg = new JalaliCalendar.YearMonthDate(cal.get(Calendar.YEAR),
                                    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                            JalaliCalendar.YearMonthDate pers = JalaliCalendar.gregorianToJalali(greg);
                            btn.setText(String.format("%d/%02d", pers.getYear(), pers.getMonth() + 1));
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            
                            // Each button holds its own config copy, so its click handler reads
                            // the right layer set from the tag. The copy still shares the
                            // layerSets map.
                            PanoConfig config = panorama.config.clone();
                            config.layerSet = layerSet;
                            btn.setTag(config);
                            
                            // The current set is shown green and has no click action. Any other
                            // set returns the current point with that set's name and finishes.
                            if (layerSet.equals(panorama.config.layerSet)) {
                                btn.setTextColor(Color.GREEN);
                            }
                            else {
                                btn.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        PanoActivity.this.setResult(panorama.data.lng, panorama.data.lat,
                                                ((PanoConfig) v.getTag()).layerSet);
                                        finish();
                                    }
                                });
                            }
                            layoutHistory.addView(btn, lp);
                        }
                    }
                }
            }.execute(layerSet);
        }
    }
    
    @Override
    public void onDataReceived(Panorama pano) {
        if (isRecycling)
            return;
        // Only the current panorama starts history loading and tiling, and a null reply for it is
        // fatal. A null reply for a neighbour is ignored, so its hotspot stays hidden.
        if (pano == panorama) {
            if (pano.data != null) {
                setResult(pano.data.lng, pano.data.lat, null);
                loadHistory();
                process(pano, 0);
            }
            else {
                onError(true, "خطای دریافت اطلاعات", true);
            }
        }
        else {
            if (pano.data != null) {
                pano.loadPreview();
            }
        }
    }
    
    @Override
    public void onTileReceived(Panorama pano, int x, int y, int z, Bitmap tile) {
        if (isRecycling)
            return;
        
        // A missing zoom-0 tile aborts the viewer. A missing finer tile still counts toward its
        // level, so tiling continues.
        if (tile == null) {
            if (z == 0) {
                onError(true, getResources().getString(R.string.error_tile), true);
                return;
            }
        }
        else {
            // A failed draw reports an error without cancelling. The bitmap is recycled either way
            // once draw returns.
            if (!pano.draw(tile, x, y, z)) {
                onError(false);
            }
            tile.recycle();
        }
        
        // The counter belongs to each panorama and is reset when a level completes. At zoom 1, the
        // second tile triggers process(pano, 2).
        if (++pano.zoomTilesReceived == getTilesCount(z)) {
            pano.zoomTilesReceived = 0;
            process(pano, z + 1);
        }
    }
    
    @Override
    public void onPreviewLoaded(Panorama pano) {
        // Compares with the current panorama's neighbours, so a preview that finishes after the
        // user has moved shows a hotspot only if it is still adjacent.
        Panorama current = panorama;
        if (pano == current.panoF) {
            current.hotspotF.setVisible(true);
        }
        if (pano == current.panoB) {
            current.hotspotB.setVisible(true);
        }
    }
    
    public void onError(boolean cancel, String message, boolean showToast) {
        // onlyColor is true, so this clears the tint but leaves visibility unchanged.
        changeProgressBar(Color.TRANSPARENT, true, false);
        if (message != null) {
            logger.error(message);
            if (showToast)
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        // Cancelling recycles all panoramas and replaces any earlier OK result with
        // RESULT_CANCELED before finishing.
        if (cancel) {
            recycle(panorama);
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }
    
    public void onError(boolean cancel, String message) {
        onError(cancel, message, false);
    }
    
    public void onError(boolean cancel) {
        onError(cancel, null, false);
    }
    
    public String makeClearDateTime(String dateTime) {
        // Keeps everything before the first minus, so 1400000000000-0330 becomes 1400000000000. A
        // string without a minus comes back unchanged.
        if (dateTime.contains("-")) {
            int indexOf = dateTime.indexOf("-");
            dateTime = dateTime.substring(0, indexOf);
        }
        return dateTime;
    }
}
