/*
 * Holds one point feature: a coordinate pair, free-text name, geometry and properties strings, an
 * optional database row id and a UUID. The constructors chain from the shortest up, so every
 * overload first gets a fresh random UUID and empty strings, then overwrites the fields it takes.
 * Only the last constructor sets id, which otherwise stays -1. Only name can change after
 * construction.
 */
package com.garmeria.shahrnama.module;

import java.util.Locale;
import java.util.UUID;

public class Feature {
	/**
	 * -1 means the feature was not built from a database row; ShahrnamaDbHelper matches updates
	 * and deletes on this id.
	 */
	private long id = -1;
	private UUID uuid = UUID.fromString("00000000-0000-0000-0000-000000000000");
	private double longitude = Double.NaN;
	private double latitude = Double.NaN;
	
	private String name = null;
	private String geometry = null;
	private String properties = null;
	
	public Feature(double longitude, double latitude) {
		this.uuid = UUID.randomUUID();
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = "";
		this.geometry = "";
		this.properties = "";
	}
	
	public Feature(double longitude, double latitude, String name) {
		this(longitude, latitude);
		this.name = name;
	}
	
	public Feature(double longitude, double latitude, String name, String geometry) {
		this(longitude, latitude, name);
		this.geometry = geometry;
	}
	
	public Feature(double longitude, double latitude, String name, String geometry, String properties) {
		this(longitude, latitude, name, geometry);
		this.properties = properties;
	}
	
	public Feature(UUID uuid, double longitude, double latitude, String name, String geometry, String properties) {
		this(longitude, latitude, name, geometry, properties);
		this.uuid = uuid;
	}
	
	public Feature(long id, UUID uuid, double longitude, double latitude, String name, String geometry, String properties) {
		this(uuid, longitude, latitude, name, geometry, properties);
		this.id = id;
	}
	
	@Override
	public String toString() {
		// Locale.US keeps the decimal point and the digits ASCII, and coordinates print with six
		// decimals, e.g. 51.389 prints as 51.389000.
		return String.format(Locale.US, "Feature: %d %s %.6f %.6f %s %s %s", this.id, this.uuid.toString(), this.longitude, this.latitude, this.name, this.geometry, this.properties);
	}
	
	public long getId() {
		return id;
	}
	
	public UUID getUuid() {
		return uuid;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getGeometry() {
		return geometry;
	}
	
	public String getProperties() {
		return properties;
	}
}
