/*
 * Projects between geographic latitude/longitude and UTM easting/northing with the Transverse
 * Mercator series formulas. The forward method picks the 6° zone from the longitude, measures the
 * offset from that zone's central meridian and sums the series. The inverse takes zone and
 * hemisphere from the caller, recovers the footprint latitude from the northing, then corrects it.
 * Both methods write into caller-supplied arrays, which need at least two elements.
 */
package com.garmeria.common;

/**
 * Universal Transverse Mercator on the WGS84 ellipsoid: scale 0.9996 on the central meridian,
 * false easting 500000 m, false northing 10000000 m south of the equator. Angles are in degrees.
 */
public class SpatialUtil {

    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    /**
     * E2 is the first eccentricity squared, f(2 - f). EP2 is the second, e²/(1 - e²).
     */
    private static final double E2 = F * (2 - F);
    private static final double EP2 = E2 / (1 - E2);
    private static final double K0 = 0.9996;
    private static final double FALSE_EASTING = 500000.0;
    private static final double FALSE_NORTHING_SOUTH = 10000000.0;

    private static double centralMeridian(int zone) {
        // Zone 1 is centred on -177°, and each later zone lies 6° further east. Zone 39 gives -183
        // + 234 = 51°.
        return Math.toRadians(-183.0 + zone * 6.0);
    }

    // Meridian arc length from the equator to latitude phi
    private static double meridianArc(double phi) {
        // The e², e⁴ and e⁶ coefficients of the series. The leading one is reused in the inverse
        // to get mu.
        double e4 = E2 * E2, e6 = e4 * E2;
        return A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));
    }

    /**
     * Fills xy with easting and northing and returns the UTM zone of the point.
     */
    public static int LatLonToUTMXY(double lat, double lon, double[] xy) {
        // Zones count from 1 at -180°. Longitude 51.4 gives floor(231.4 / 6) + 1 = 39.
        int zone = (int) Math.floor((lon + 180.0) / 6) + 1;
        double phi = Math.toRadians(lat);
        double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
        double n = A / Math.sqrt(1 - E2 * sin * sin);
        double t = tan * tan;
        double c = EP2 * cos * cos;
        // Longitude offset from the central meridian in radians, scaled by cos φ. Both series are
        // powers of it.
        double a = cos * (Math.toRadians(lon) - centralMeridian(zone));
        double a2 = a * a;

        xy[0] = FALSE_EASTING + K0 * n * (a + (1 - t + c) * a2 * a / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * EP2) * a2 * a2 * a / 120);
        xy[1] = K0 * (meridianArc(phi) + n * tan * (a2 / 2 + (5 - t + 9 * c + 4 * c * c) * a2 * a2 / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * EP2) * a2 * a2 * a2 / 720));
        // Any negative latitude gets the false northing so that northings stay positive. Latitude
        // 0 counts as northern.
        if (lat < 0)
            xy[1] += FALSE_NORTHING_SOUTH;
        return zone;
    }

    /**
     * Fills latlon with the latitude and longitude of an easting and northing in the given zone.
     */
    public static void UTMXYToLatLon(double x, double y, int zone, boolean southhemi, double[] latlon) {
        // Removing the false easting makes x the signed distance from the central meridian.
        x -= FALSE_EASTING;
        // The hemisphere comes from the caller, not from y, so it must match how the northing was
        // made.
        if (southhemi)
            y -= FALSE_NORTHING_SOUTH;

        double e4 = E2 * E2, e6 = e4 * E2;
        // The rectifying latitude: the northing with K0 undone, divided by the leading term of
        // meridianArc.
        double mu = y / K0 / (A * (1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256));
        double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));
        // The footprint latitude, whose meridian arc equals y / K0. The corrections below start
        // from it.
        double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
                + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);

        double sin = Math.sin(phi1), cos = Math.cos(phi1), tan = Math.tan(phi1);
        double n1 = A / Math.sqrt(1 - E2 * sin * sin);
        double t1 = tan * tan;
        double c1 = EP2 * cos * cos;
        double r1 = A * (1 - E2) / Math.pow(1 - E2 * sin * sin, 1.5);
        // The scaled distance from the central meridian. Both the latitude and the longitude
        // series use it.
        double d = x / (n1 * K0);
        double d2 = d * d;

        double phi = phi1 - (n1 * tan / r1) * (d2 / 2
                - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * EP2) * d2 * d2 / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * EP2 - 3 * c1 * c1) * d2 * d2 * d2 / 720);
        // Added to the central meridian of the zone passed in, so it must be the zone the easting
        // was measured in.
        double lambda = centralMeridian(zone) + (d - (1 + 2 * t1 + c1) * d2 * d / 6
                + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * EP2 + 24 * t1 * t1) * d2 * d2 * d / 120) / cos;

        latlon[0] = Math.toDegrees(phi);
        latlon[1] = Math.toDegrees(lambda);
    }
}
