/*
 * Drives PanoActivity end to end against a stub server: opening it at a coordinate, waiting for
 * its tiles, moving through hotspots, switching layer sets, and the cases where it cancels.
 * StubServer.start runs before each test. open builds the activity with the coordinate as extras,
 * and result reads back the coordinate the activity put in its result intent. The hotspot,
 * historyButtons and loaded helpers read activity state so that waitFor can poll until background
 * loading settles. One test builds a Panorama directly to check its preview bitmap.
 */
package com.garmeria.panorama;

import static com.garmeria.testing.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garmeria.shahrnama.module.R;
import com.garmeria.stubs.StubServer;
import com.panoramagl.PLSpherical2Panorama;
import com.panoramagl.hotspots.PLHotspot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Native graphics mode gives bitmaps real pixels, which the tile-colour comparison and the preview
 * checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanoActivityTest {

    @Before
    public void services() throws Exception {
        StubServer.start();
    }

    /**
     * setup runs the whole start-up lifecycle, so any loading the activity starts on creation is
     * already under way when this returns.
     */
    private static PanoActivity open(double lng, double lat) {
        Intent intent = new Intent().putExtra(PanoActivity.EXTRA_LNG, lng).putExtra(PanoActivity.EXTRA_LAT, lat);
        return Robolectric.buildActivity(PanoActivity.class, intent).setup().get();
    }

    /**
     * Missing extras read as 0, so a result without a coordinate fails on the value; a null result
     * intent throws here instead.
     */
    private static double[] result(Activity activity) {
        Intent data = shadowOf(activity).getResultIntent();
        return new double[] { data.getDoubleExtra(PanoActivity.EXTRA_LNG, 0), data.getDoubleExtra(PanoActivity.EXTRA_LAT, 0) };
    }

    /**
     * The two movement hotspots are the last two in the panorama: the one before last is forward
     * and the last is backward. With five hotspots, forward is index 3 and backward is index 4.
     */
    private static PLHotspot hotspot(PanoActivity activity, boolean forward) {
        PLSpherical2Panorama pano = activity.getPanorama();
        return pano.getHotspot(pano.hotspotsLength() - (forward ? 2 : 1));
    }

    /**
     * Walks the view tree depth first and keeps buttons whose text is four digits, a slash and two
     * digits, the form layer-set labels take; the order follows the tree.
     */
    private static List<Button> historyButtons(View root) {
        List<Button> found = new ArrayList<Button>();
        if (root instanceof Button && ((Button) root).getText().toString().matches("\\d{4}/\\d\\d"))
            found.add((Button) root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(historyButtons(((ViewGroup) root).getChildAt(i)));
        return found;
    }

    /**
     * Loading counts as finished only when the progress bar is GONE; INVISIBLE is not enough.
     */
    private static boolean loaded(PanoActivity activity) {
        return activity.getProgressBar().getVisibility() == View.GONE;
    }

    @Test
    public void showsTheStreetMovesOnAndSwitchesLayerSet() throws Exception {
        final PanoActivity activity = open(51.4, 35.7);
        waitFor("the tiles of levels 0 to 2", () -> loaded(activity));
        assertEquals(51.4, result(activity)[0], 1e-9);
        assertEquals(35.7, result(activity)[1], 1e-9);

        // Texture 0 holds the whole canvas, so its width must equal the constant that the tile
        // rectangles are laid out on.
        Bitmap canvas = activity.getPanorama().getTexture(0).getImage().getBitmap();
        assertEquals(Panorama.CANVAS_WIDTH, canvas.getWidth());
        // Level 2 is 4 by 2 tiles. For each one, the first pixel of the tile fetched straight from
        // the stub server must match the canvas pixel at the centre of that tile's rectangle,
        // which holds when each served tile is a single colour.
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 2; y++) {
                InputStream in = new URL("http://pano.city-a.example/PanoServer2/PanoSphereProvider.ashx?cd=T-0&x=" + x
                        + "&y=" + y + "&z=2").openStream();
                int served = BitmapFactory.decodeStream(in).getPixel(0, 0);
                in.close();
                Rect r = Panorama.getTileRect(x, y, 2);
                assertEquals("tile " + x + "," + y, served, canvas.getPixel(r.centerX(), r.centerY()));
            }

        waitFor("both neighbours", () -> hotspot(activity, true).isVisible() && hotspot(activity, false).isVisible());
        waitFor("the layer sets", () -> historyButtons(activity.getWindow().getDecorView()).size() == 2);
        List<Button> sets = historyButtons(activity.getWindow().getDecorView());
        // The two buttons can come in either order, so the current set is picked by its text.
        Button current = sets.get(0).getText().toString().equals("1392/05") ? sets.get(0) : sets.get(1);
        Button other = current == sets.get(0) ? sets.get(1) : sets.get(0);
        assertEquals("1392/05", current.getText().toString());
        assertEquals(Color.GREEN, current.getCurrentTextColor());
        assertEquals("1394/07", other.getText().toString());

        // Touching forward changes the result longitude at once, from 51.4 to 51.4001105, before
        // the next panorama has loaded.
        hotspot(activity, true).touchDown(activity);
        assertEquals(51.4001105, result(activity)[0], 1e-9);
        waitFor("the next panorama", () -> loaded(activity) && hotspot(activity, true).isVisible()
                && hotspot(activity, false).isVisible());

        // Going back restores the first longitude exactly.
        hotspot(activity, false).touchDown(activity);
        assertEquals(51.4, result(activity)[0], 1e-9);
        waitFor("the panorama back", () -> loaded(activity));

        // Choosing the other layer set finishes the activity with RESULT_OK and returns only the
        // part of the label before the slash.
        other.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1394", shadowOf(activity).getResultIntent().getStringExtra(PanoActivity.EXTRA_LAYER_SET));
    }

    /** Threads of fixed pools waiting for work that will not come, as tile pools left open are. */
    private static long idlePoolThreads() {
        // Counts threads whose stack is parked in LinkedBlockingQueue.take. This also catches
        // threads unrelated to the activity, so callers compare counts before and after rather
        // than expecting zero.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
                frame -> frame.getClassName().equals(LinkedBlockingQueue.class.getName()) && frame.getMethodName().equals("take")))
                .count();
    }

    @Test
    public void mashhadUsesItsOwnService() throws Exception {
        // Taken before opening, so idle threads left over from earlier work are not counted
        // against this activity.
        final long idleBefore = idlePoolThreads();
        final PanoActivity activity = open(59.6, 36.3);
        waitFor("Mashhad's tiles", () -> loaded(activity));
        assertEquals(59.6, result(activity)[0], 1e-9);
        waitFor("the neighbour ahead", () -> hotspot(activity, true).isVisible());
        // In this city only the forward neighbour appears; the backward hotspot stays hidden.
        assertFalse(hotspot(activity, false).isVisible());
        // Passes once the activity's tile workers have ended and the idle count has dropped back
        // to where it started.
        waitFor("the tile threads to end", () -> idlePoolThreads() <= idleBefore);
    }

    @Test
    public void aPreviewOfTheShownSizeStaysUsable() throws Exception {
        final List<Panorama> loaded = new CopyOnWriteArrayList<Panorama>();
        // The listener records each panorama it reports as loaded, in a copy-on-write list because
        // the callback may run off the test thread.
        Panorama panorama = new Panorama(p -> loaded.add(p), 51.4, 35.7, null);
        // Setting data directly gives loadPreview the panorama id and coordinate it needs without
        // opening an activity.
        panorama.data = new PanoData("T-0", 51.4, 35.7, 0, "/Date(1376555400000+0430)/");
        panorama.loadPreview();
        waitFor("the preview", () -> !loaded.isEmpty());
        assertEquals(Panorama.PREVIEW_WIDTH, panorama.preview.getWidth());
        // After the listener fires, the preview must keep the shown width and must not have been
        // recycled.
        assertFalse(panorama.preview.isRecycled());
    }

    @Test
    public void noPanoramaOrNoLevelZeroTileCancels() throws Exception {
        // No panorama is found at this coordinate, so the activity cancels and sets no result
        // intent.
        final PanoActivity nothing = open(51.45, 35.75);
        waitFor("the end", nothing::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nothing).getResultCode());
        assertNull(shadowOf(nothing).getResultIntent());

        // Here the level-zero tile cannot be loaded, so the activity cancels and shows the tile
        // error toast.
        final PanoActivity lost = open(51.41, 35.71);
        waitFor("the end", lost::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lost).getResultCode());
        assertEquals(lost.getString(R.string.error_tile), ShadowToast.getTextOfLatestToast());
    }
}
