/*
 * Creates and opens the local SQLite database of features and maps Feature objects to and from
 * rows of its one table. Writes go through parseValues, which leaves out the id so SQLite assigns
 * it on insert. Reads go through parseFeature, which reads columns by position in the order the
 * create statement defines. Update and delete match rows on the feature's id, which is -1 for a
 * feature not built from a row.
 */
package com.garmeria.shahrnama.module;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShahrnamaDbHelper extends SQLiteOpenHelper {
	private static final String TYPE_TEXT = " TEXT ";
	private static final String TYPE_REAL = " REAL ";
	private static final String TYPE_INTEGER = " INTEGER ";
	private static final String COMMA = ",";
	private static final String KEY_PRIMARY = " PRIMARY KEY ";
	/**
	 * An INTEGER PRIMARY KEY column is an alias for SQLite's rowid, so an insert that omits _id
	 * gets the next row id.
	 */
	private static final String SQL_CREATE_FEATURES =
	    "CREATE TABLE " + ShahrnamaDbContract.Features.TABLE + " (" +
	    ShahrnamaDbContract.Features._ID + TYPE_INTEGER + KEY_PRIMARY + COMMA +
	    ShahrnamaDbContract.Features.COLUMN_UUID + TYPE_TEXT + COMMA +
	    ShahrnamaDbContract.Features.COLUMN_LONGITUDE + TYPE_REAL + COMMA +
	    ShahrnamaDbContract.Features.COLUMN_LATITUDE + TYPE_REAL + COMMA +
	    ShahrnamaDbContract.Features.COLUMN_NAME + TYPE_TEXT + COMMA +
	    ShahrnamaDbContract.Features.COLUMN_GEOMETRY + TYPE_TEXT + COMMA +
	    ShahrnamaDbContract.Features.COLUMN_PROPERTIES + TYPE_TEXT +
	    " )";
	
	private static final String SQL_DELETE_FEATURES =
			"DROP TABLE IF EXISTS " + ShahrnamaDbContract.Features.TABLE;
	
	/**
	 * Raising this version makes onUpgrade drop and recreate the table, which deletes all stored
	 * features.
	 */
	public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "Shahrnama.db";

	public ShahrnamaDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_FEATURES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_FEATURES);
        db.execSQL(SQL_CREATE_FEATURES);
	}
	
	private Feature parseFeature(Cursor cursor) {
		// Column positions follow SELECT *, i.e. the create order: 0 _id, 1 uuid, 2 longitude, 3
		// latitude, 4 name, 5 geometry, 6 properties. A row with a malformed uuid throws here.
		return new Feature(Long.parseLong(cursor.getString(0)), UUID.fromString(cursor.getString(1)), cursor.getDouble(2), cursor.getDouble(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
	}
	
	private ContentValues parseValues(Feature feature) {
		ContentValues values = new ContentValues();
		// The id is not put, so an insert gets a new rowid and an update leaves the row's id
		// unchanged.
		values.put(ShahrnamaDbContract.Features.COLUMN_UUID, feature.getUuid().toString());
		values.put(ShahrnamaDbContract.Features.COLUMN_LONGITUDE, feature.getLongitude());
		values.put(ShahrnamaDbContract.Features.COLUMN_LATITUDE, feature.getLatitude());
		values.put(ShahrnamaDbContract.Features.COLUMN_NAME, feature.getName());
		values.put(ShahrnamaDbContract.Features.COLUMN_GEOMETRY, feature.getGeometry());
		values.put(ShahrnamaDbContract.Features.COLUMN_PROPERTIES, feature.getProperties());
		return values;
	}
	
	public long addFeature(Feature feature) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns the new row id, or -1 if the insert fails; the returned id is not stored in the
		// feature itself.
		long _id = db.insert(ShahrnamaDbContract.Features.TABLE, null, parseValues(feature));
		db.close();
		return _id;
	}
	
	public List<Feature> getAllFeatures() {
		List<Feature> featureList = new ArrayList<Feature>();
		String selectQuery = "SELECT * FROM " + ShahrnamaDbContract.Features.TABLE;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// moveToFirst is false for an empty table, so the loop is skipped and an empty list is
		// returned.
		if (cursor.moveToFirst()) {
			do {
				featureList.add(parseFeature(cursor));
			} while (cursor.moveToNext());
		}
		// Only the cursor is closed here; the readable database stays open.
		cursor.close();
		
		return featureList;
	}
	
	public int updateFeature(Feature feature) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns the number of rows changed: 1 for a stored feature, 0 when no row has its id,
		// such as -1.
		int count = db.update(ShahrnamaDbContract.Features.TABLE,
				parseValues(feature),
				ShahrnamaDbContract.Features._ID + "=?",
				new String[] { String.valueOf(feature.getId()) });
 
        db.close();
	
		return count;
	}
	
	public int deleteFeature(Feature feature) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns the number of rows deleted, 0 when the id matches none.
		int count = db.delete(ShahrnamaDbContract.Features.TABLE,
				ShahrnamaDbContract.Features._ID + "=?",
				new String[] { String.valueOf(feature.getId()) });
 
        db.close();
	
		return count;
	}
}
