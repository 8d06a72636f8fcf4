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

    // the downloads the main screen opens (issue 6)

    /** The folder of the guide's downloaded files (the app's links egcf://download/NAME.pdf); made when asked to. */
    public File getDownloadDirectory(boolean create) {
        File directory = new File(EyeGuideCFApp.getInstance().getFilesDir(), "downloads");
        if (create) {
            directory.mkdirs();
        }
        return directory;
    }
}
