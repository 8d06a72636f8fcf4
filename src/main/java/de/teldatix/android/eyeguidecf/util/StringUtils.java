package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;

public class StringUtils {

    /**
     * The URI with its scheme in lower case, as Android's intent filters match it.
     */
    public static Uri normalizeUri(Uri uri) {
        return uri.normalizeScheme();
    }
}
