package de.teldatix.android.eyeguidecf;

/**
 * Where the visitor's location comes from, as the guide's configuration sets it (location_mode).
 */
public class LocationSource {

    public enum Mode {
        /** No location. */
        NONE,
        /** The visitor picks the stand where they are. */
        MANUAL,
        /** The venue's beacons tell it. */
        BEACON
    }
}
