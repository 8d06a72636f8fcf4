package de.teldatix.android.eyeguidecf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import de.teldatix.android.eyeguidecf.FileStorage;

import java.io.File;

/**
 * The guide's icons (files under icons/), decoded once.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(64);

    /** The icon of the name, or null if the guide has none. */
    public Bitmap getBitmap(String name) {
        if (name == null) {
            return null;
        }
        Bitmap bitmap = bitmaps.get(name);
        if (bitmap == null) {
            File file = FileStorage.INSTANCE.getFile("icons/" + name);
            bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
            if (bitmap != null) {
                bitmaps.put(name, bitmap);
            }
        }
        return bitmap;
    }

    /** The image of the file, decoded once. */
    public Bitmap getBitmap(File file) {
        Bitmap bitmap = bitmaps.get(file.getPath());
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                bitmaps.put(file.getPath(), bitmap);
            }
        }
        return bitmap;
    }
}
