package de.teldatix.android.eyeguidecf;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The guide's files on the device: the folder "guide" in the app's files (or, external, in its
 * external files), filled from the guide shipped in the assets' folder "guide" when first used;
 * its pages, icons, the plans' tiles, logos and images.
 */
public enum FileStorage {
    INSTANCE;


    private static final String GUIDE = "guide";

    public File getBaseDir(boolean external) {
        Context context = EyeGuideCFApp.getInstance();
        File dir = new File(external ? context.getExternalFilesDir(null) : context.getFilesDir(), GUIDE);
        if (!dir.exists()) {
            try {
                install(context.getAssets(), GUIDE, dir);
            } catch (IOException e) {
                AppLog.logError(e);
            }
        }
        return dir;
    }

    private static void install(AssetManager assets, String path, File target) throws IOException {
        String[] names = assets.list(path);
        if (names.length > 0) {
            for (String name : names) {
                install(assets, path + "/" + name, new File(target, name));
            }
            return;
        }
        target.getParentFile().mkdirs();
        InputStream in = assets.open(path);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }


    /** Edge of a plan's tile in pixels. */
    public static final int TILE_SIZE = 256;

    public File getFile(String name) {
        return new File(getBaseDir(false), name);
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

    /** A logo of the guide's data, or null when the guide has none under that name. */
    public File getLogoFile(String name) {
        return existing("logos/", name);
    }

    /** An image of the guide's data, or null when the guide has none under that name. */
    public File getImageFile(String name) {
        return existing("images/", name);
    }

    /** The pictures the visitor took, whose names start with the prefix. */
    public List<File> getPictureNotes(final String prefix) {
        File[] files = getFile("notes").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(prefix);
            }
        });
        List<File> pictures = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
        Collections.sort(pictures);
        return pictures;
    }

    private File existing(String folder, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File file = getFile(folder + name);
        return file.isFile() ? file : null;
    }

    /** The guide's downloaded files (the app's links egcf://download/NAME.pdf). */
    public File getDownloadDirectory(boolean external) {
        return new File(getBaseDir(external), "downloads");
    }
}
