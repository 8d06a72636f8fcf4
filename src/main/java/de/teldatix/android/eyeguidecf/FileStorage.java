package de.teldatix.android.eyeguidecf;

import java.io.File;

/**
 * The guide's files (pages, icons, the plans' tiles) in the app's storage.
 */
public enum FileStorage {
    INSTANCE;

    /** Edge of a plan's tile in pixels. */
    public static final int TILE_SIZE = 256;

    public File getFile(String name) {
        return new File(EyeGuideCFApp.getInstance().getFilesDir(), "guide/" + name);
    }

    /** The tiles of a hall's plan, by row and column: tiles/hallId/row_column.png. */
    public File[][] getTiles(String hallId, int width, int height) {
        File[][] tiles = new File[(height + TILE_SIZE - 1) / TILE_SIZE][(width + TILE_SIZE - 1) / TILE_SIZE];
        for (int row = 0; row < tiles.length; row++) {
            for (int column = 0; column < tiles[row].length; column++) {
                tiles[row][column] = getFile("tiles/" + hallId + "/" + row + "_" + column + ".png");
            }
        }
        return tiles;
    }

    // ---- The lists' members (issue 8) ----

    /** An image of the guide's data, or null when the guide has none under that name. */
    public File getImageFile(String name) {
        File file = getFile("images/" + name);
        return name != null && file.exists() ? file : null;
    }
}
