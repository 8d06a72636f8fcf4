package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;

/**
 * The parts of the app's links.
 */
public class ParamUtils {

    /** The id of the entry a link shows: its last path segment, as in egcf://app/match/42. */
    public static String getId(Uri uri) {
        return uri.getLastPathSegment();
    }
}
