package com.garmeria.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garmeria.map.providers.GoogleTileProvider;
import com.garmeria.map.providers.SafaTileProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance holds its own mapView, made in initMap.
 */
public class MapActivity extends Activity {
	public static final String EXTRA_LAT = "com.garmeria.map.EXTRA_LAT";
	public static final String EXTRA_LNG = "com.garmeria.map.EXTRA_LNG";
	public static final String EXTRA_ZOOM = "com.garmeria.map.EXTRA_ZOOM";

	protected static final Logger logger = LoggerFactory.getLogger(MapActivity.class);

	/**
	 * Tile edge in pixels, passed to the MapView constructor.
	 */
	public static final int Tile_Size = 256;

	protected FrameLayout rootView;

	public MapView mapView;
	protected MapController mapController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//Explicitly clear the tile cache to reclaim the resources tiles opened.

		// clear any opend sql tile overlays
		Iterator<Overlay> iterator = mapView.getOverlays().iterator();
		// Each overlay from addSqlOverlay owns its own MapTileProviderBasic, separate from the
		// map's provider cleared below. Each of these must therefore be detached and cleared here.
		while (iterator.hasNext()) {
			releaseTiles(iterator.next());
	    }

		// clear online layer
		mapView.getTileProvider().detach();
		mapView.getTileProvider().clearTileCache();

		System.gc();
	}

	/**
	 * Both arrays are {lat, lon} and need at least two elements. The result is whatever
	 * GeoPoint.distanceTo returns.
	 */
	public static int getDistance(double[] latLon1, double[] latLon2) {
		GeoPoint p1 = new GeoPoint(latLon1[0], latLon1[1]);
		GeoPoint p2 = new GeoPoint(latLon2[0], latLon2[1]);
		return p1.distanceTo(p2);
	}

	//default map will cover whole world
	protected int getInitialZoom() { return 4; }
	/**
	 * Returned as {lat, lon}. Used only for whichever of EXTRA_LAT or EXTRA_LNG the intent lacks.
	 */
	protected double[] getInitialLatLon() { return new double[] { 0.0, 0.0 }; }

	private void initMap() {
		mapView = new MapView(this, Tile_Size);
		//use chosen tile provider
		mapView.setTileSource(new GoogleTileProvider(GoogleTileProvider.Type.GoogleMap));

		mapView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		//show zoom controls and allow map to be draged and zoomed with touch
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);

		//scale to fit screen resolution
		mapView.setTilesScaledToDpi(true);

		//get hold of map controller
		mapController = (MapController) mapView.getController();

		/**
		 * catch long press event
		 */
        MapEventsReceiver mapEventsReceiver = new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                return false;
            }

            // Passes longitude first to onSelection, the reverse of the {lat, lon} arrays used
            // elsewhere. Returning false does not mark the press as handled.
            @Override
            public boolean longPressHelper(final GeoPoint touchedPoint) {
				logger.debug(String.format(Locale.US, "LongPress %.6f %.6f",
						touchedPoint.getLongitude(),
						touchedPoint.getLatitude()));

				onSelection(touchedPoint.getLongitude(), touchedPoint.getLatitude());
                return false;
            }
        };

        // Added first in initMap, so markers and tile overlays added later come after it in the
        // overlay list.
        MapEventsOverlay mapEventsOverlay = new MapEventsOverlay(mapView.getContext(), mapEventsReceiver);
        mapView.getOverlays().add(mapEventsOverlay);

		/** perform one pass that enables map scaling and panning */
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			// Runs once after the first layout, when the view has a size. The listener removes
			// itself first so that later layouts do not reset zoom and centre.
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// remove before animation
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				double[] center = getInitialLatLon();
				Intent i = getIntent();

		                // Each extra overrides its default independently. For example, an intent
		                // with only EXTRA_ZOOM still centres on getInitialLatLon.
		                mapController.setZoom(i.getIntExtra(EXTRA_ZOOM, getInitialZoom()));
				mapController.setCenter(new GeoPoint(
					i.getDoubleExtra(EXTRA_LAT, center[0]),
					i.getDoubleExtra(EXTRA_LNG, center[1])));
			}
		});

		//Add all controls to a full screen view
		rootView = new FrameLayout(this);
		rootView.addView(mapView);
		setContentView(rootView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Takes longitude first, but GeoPoint is built with latitude first.
	 */
	public Marker addMarker(double longitude, double latitude) {
		Marker marker = new Marker(mapView);
		marker.showInfoWindow();
		marker.setAnchor(0.5f, 1f); // Anchor is set to bottom-center of the image
		marker.setPosition(new GeoPoint(latitude, longitude));
		mapView.getOverlays().add(marker);

		// refresh map
		mapView.isAnimating();
		mapView.startLayoutAnimation();
		mapView.invalidate();

		return marker;
	}

	public void removeMarker(Marker marker) {
		mapView.getOverlays().remove(marker);
		mapView.invalidate();
	}

	/**
	 * Each call creates a separate provider. removeOverlay detaches and clears it, and onDestroy
	 * those of the overlays still in the map's list.
	 */
	public TilesOverlay addSqlOverlay(SafaTileProvider tileSource) {
		// initialize new provider object
		MapTileProviderBasic tileProvider = new MapTileProviderBasic(this);
		tileProvider.setTileSource(tileSource);

		CustomTilesOverlay tilesOverlay = new CustomTilesOverlay(tileProvider, this);
		// A transparent loading background keeps the map beneath visible where tiles have not
		// loaded yet.
		tilesOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);

		// Add our new custom overlay so it gets displayed.
		mapView.getOverlays().add(tilesOverlay);
		mapView.invalidate();

		return tilesOverlay;
	}

	public void removeOverlay(TilesOverlay overlay) {
		mapView.getOverlays().remove(overlay);
		releaseTiles(overlay);
		mapView.invalidate();
	}

	/**
	 * Detaches and clears the tile provider of an overlay from addSqlOverlay. Other overlays are
	 * left as they are.
	 */
	private static void releaseTiles(Overlay overlay) {
		if (overlay instanceof CustomTilesOverlay) {
			CustomTilesOverlay tov = (CustomTilesOverlay) overlay;
			tov.getTileProvider().detach();
			tov.getTileProvider().clearTileCache();
		}
	}

	protected void onSelection(double lng, double lat) {
		//to be overriden
	}

	/**
	 * Expects {lat, lon}, unlike addMarker's argument order.
	 */
	public void setCenter(double[] latlon) {
		mapController.animateTo(new GeoPoint(latlon[0], latlon[1]));
	}

	/**
	 * Blocks on network I/O. Returns elements 2 and 1 of the first entry, in that order. Returns
	 * null when the body does not match or any step throws.
	 */
	public static double[] getGoogleLatLon(String address) {
		double[] coord = null;

		try {
			//Don't call this on UI thread!

			// We handle redirections ourself!
			String adrs = address;
			HttpURLConnection con;
			int code;

			// Follows redirects manually, repeating while the status is 3xx and a Location header
			// is present. This way a redirect that changes protocol is also followed.
			do {
				con = (HttpURLConnection) new URL(adrs).openConnection();
				con.setInstanceFollowRedirects(true);
				con.connect();
				code = con.getResponseCode();
				adrs = con.getHeaderField("Location");
			} while (code >= 300 && code < 400 && adrs != null);

			InputStream stream = con.getInputStream();
			if (stream == null)
				return null;

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream));

			StringBuilder content = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				content.append(line);
			}
			stream.close();

			// Quick and dirty parse
			Pattern p = Pattern.compile("cacheResponse\\(\\[(.+)\\]\\);");
			// Lines are joined without separators, so the greedy group can span the whole body up
			// to the last "]);". The captured text is wrapped back in brackets to parse as one
			// JSON array.
			Matcher m = p.matcher(content.toString());

			if (m.find() && m.groupCount() == 1) {
				JSONArray arr1 = new JSONArray("[" + m.group(1) + "]");

				if (arr1.length() > 0) {
					JSONArray arr2 = arr1.getJSONArray(0);
					if (arr2 != null && arr2.length() > 0) {
						JSONArray arr3 = arr2.getJSONArray(0);
						coord = new double[] { arr3.getDouble(2),
								arr3.getDouble(1) };
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return coord;
	}
}
