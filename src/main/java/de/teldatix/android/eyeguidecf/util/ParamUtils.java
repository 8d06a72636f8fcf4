package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;

/**
 * Reads the parameters of the app's URIs.
 */
public class ParamUtils {

    /** The entry's id: the query parameter "id", else the URI's last path segment. */
    public static String getId(Uri uri) {
        String id = uri.getQueryParameter("id");
        return id != null ? id : uri.getLastPathSegment();
    }
}
