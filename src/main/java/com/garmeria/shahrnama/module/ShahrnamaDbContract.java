/*
 * Names the features table and its columns for SQL built elsewhere; getHeader lists them in the
 * order the table is created, _id first, which matches the positions that parseFeature reads by
 * index.
 */
package com.garmeria.shahrnama.module;

import android.provider.BaseColumns;

public final class ShahrnamaDbContract {
	
	public abstract static class Features implements BaseColumns {
		public static final String TABLE = "features";
		public static final String COLUMN_UUID = "uuid";
		public static final String COLUMN_LONGITUDE = "longitude";
		public static final String COLUMN_LATITUDE = "latitude";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_GEOMETRY = "geometry";
		public static final String COLUMN_PROPERTIES = "properties";
		
		public static String[] getHeader() {
			return new String[] {
				BaseColumns._ID,
				COLUMN_UUID,
				COLUMN_LONGITUDE,
				COLUMN_LATITUDE,
				COLUMN_NAME,
				COLUMN_GEOMETRY,
				COLUMN_PROPERTIES
			};
		}
	}
}
