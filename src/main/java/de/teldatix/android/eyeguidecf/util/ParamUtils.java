package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;

/**
 * The parts of the app's links.
 */
public class ParamUtils {

    /** The id of the entry a link shows: its parameter "id", else its last path segment, as in egcf://app/match/42. */
    public static String getId(Uri uri) {
        String id = uri.getQueryParameter("id");
        return id != null ? id : uri.getLastPathSegment();
    }
}
