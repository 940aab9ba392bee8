package com.garmeria.panorama;

/**
 * One panorama as the panorama service describes it: its image id, position, heading in degrees
 * and time stamp text.
 */
public class PanoData {
    public String imageId;
    public double lng;
    public double lat;
    public double heading;
    public String timeStamp;

    public PanoData(String imageId, double lng, double lat, double heading, String timeStamp) {
        this.imageId = imageId;
        this.lng = lng;
        this.lat = lat;
        this.heading = heading;
        this.timeStamp = timeStamp;
    }
}
