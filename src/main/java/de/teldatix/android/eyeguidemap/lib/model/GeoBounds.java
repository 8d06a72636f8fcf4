package de.teldatix.android.eyeguidemap.lib.model;

/**
 * The geo coordinates of a map's edges.
 */
public class GeoBounds {

    private final double north;
    private final double east;
    private final double south;
    private final double west;

    public GeoBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    /** The point of a map of the size for a latitude and longitude. */
    public float[] toMapPoint(double latitude, double longitude, float width, float height) {
        return new float[]{(float) ((longitude - west) / (east - west) * width),
                (float) ((north - latitude) / (north - south) * height)};
    }
}
