package de.teldatix.android.eyeguidecf.util;

import android.os.Environment;
import android.text.format.Formatter;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * The device's storage.
 */
public class StorageUtils {

    // ---- The lists' members (issue 8) ----

    /** A size in bytes as the user reads it, e.g. "2.0 MB". */
    public static String formatSize(long bytes) {
        return Formatter.formatShortFileSize(EyeGuideCFApp.getInstance(), bytes);
    }

    /** Whether files can be written where the app keeps its exports and downloads. */
    public static boolean hasWritableStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
