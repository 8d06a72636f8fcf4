package de.teldatix.android.eyeguidecf.util;

import android.location.Location;

/**
 * Converts points of a hall plan to geo coordinates and measures between them. A plan is drawn
 * at METERS_PER_PIXEL; its centre is at 0/0, and its rotation (degrees) turns it to north.
 */
public class GeoUtils {

    public static final double METERS_PER_PIXEL = 0.1;
    private static final double EARTH_RADIUS = 6371000;

    /** out[0] is the latitude, out[1] the longitude of the plan's point x/y. */
    public static void mapToGeo(double x, double y, double[] out, double width, double height, double rotation) {
        double east = (x - width / 2) * METERS_PER_PIXEL;
        double north = (height / 2 - y) * METERS_PER_PIXEL;
        double r = Math.toRadians(rotation);
        double rotatedEast = east * Math.cos(r) + north * Math.sin(r);
        double rotatedNorth = north * Math.cos(r) - east * Math.sin(r);
        out[0] = Math.toDegrees(rotatedNorth / EARTH_RADIUS);
        out[1] = Math.toDegrees(rotatedEast / EARTH_RADIUS);
    }

    /** out[0] is the distance in meters, out[1] the bearing in degrees from north. */
    public static void distanceAndBearing(double[] from, double[] to, double[] out) {
        float[] result = new float[2];
        Location.distanceBetween(from[0], from[1], to[0], to[1], result);
        out[0] = result[0];
        out[1] = result[1];
    }
}
