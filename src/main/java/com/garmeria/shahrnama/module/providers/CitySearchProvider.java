package com.garmeria.shahrnama.module.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.garmeria.common.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Searches one city's places. query takes as selectionArgs the search text, the page (from 1) and
 * the box left, bottom, right, top, asks the city's search service for that page and returns its
 * places as RESULT_COLUMNS, with the number of all matches as "resultsCount" in the extras. Null
 * when the service does not answer. The provider is read-only.
 */
public abstract class CitySearchProvider extends ContentProvider {

	public static final String[] RESULT_COLUMNS = new String[] { "_id", "name", "lng", "lat" };
	public static final String EXTRA_RESULTS_COUNT = "resultsCount";

	/**
	 * The service address, to which the query's parameters are appended.
	 */
	protected abstract String getServiceUrl();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			String url = getServiceUrl() + "?query=" + URLEncoder.encode(selectionArgs[0], "UTF-8")
					+ "&page=" + selectionArgs[1] + "&left=" + selectionArgs[2] + "&bottom=" + selectionArgs[3]
					+ "&right=" + selectionArgs[4] + "&top=" + selectionArgs[5];
			JSONObject answer = HttpUtil.requestJson(url, HttpUtil.HttpMethod.Get);
			if (answer == null)
				return null;
			MatrixCursor cursor = new MatrixCursor(RESULT_COLUMNS);
			JSONArray places = answer.getJSONArray("results");
			for (int i = 0; i < places.length(); i++) {
				JSONObject place = places.getJSONObject(i);
				cursor.addRow(new Object[] { place.getLong("id"), place.getString("name"), place.getDouble("lng"),
						place.getDouble("lat") });
			}
			Bundle extras = new Bundle();
			extras.putInt(EXTRA_RESULTS_COUNT, answer.getInt("count"));
			cursor.setExtras(extras);
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
