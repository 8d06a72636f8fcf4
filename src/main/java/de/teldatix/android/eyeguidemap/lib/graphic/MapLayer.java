package de.teldatix.android.eyeguidemap.lib.graphic;

import de.teldatix.android.eyeguidemap.lib.model.GeoBounds;

import java.io.File;

/**
 * A map: its tiles by row and column, its geo bounds, and the angle of its north.
 */
public class MapLayer {

    private final String id;
    private final File[][] tiles;
    private final GeoBounds bounds;
    private final double northOffset;

    public MapLayer(String id, File[][] tiles, GeoBounds bounds, double northOffset) {
        this.id = id;
        this.tiles = tiles;
        this.bounds = bounds;
        this.northOffset = northOffset;
    }

    public String getId() {
        return id;
    }

    public File[][] getTiles() {
        return tiles;
    }

    public GeoBounds getBounds() {
        return bounds;
    }

    public double getNorthOffset() {
        return northOffset;
    }
}
