package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands the app's files to other apps, through its file provider.
 */
public class ShareUtils {

    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
    }

    /** Puts the file's URI as the extra and lets the receiver use it as the flags allow. */
    public static void addFileExtra(Intent intent, Context context, String extraName, File file, int flags) {
        intent.putExtra(extraName, getUri(context, file));
        intent.addFlags(flags);
    }
}
