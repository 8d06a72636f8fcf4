package de.teldatix.android.eyeguidemap.lib.model;

/**
 * Whether the map turns with the device's compass.
 */
public enum RotationMode {
    NOTHING, ALL
}
