package de.teldatix.android.eyeguidemap.lib.graphic;

/**
 * The point of a marker bitmap that sits on its area's centre.
 */
public enum Pivot {
    CENTER, BOTTOM
}
