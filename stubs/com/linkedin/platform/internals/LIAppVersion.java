/*
 * Stand-in for the LinkedIn mobile SDK (com.linkedin.platform), which can't be had here: the
 * members the app calls, signing in at once and answering API requests from a local stand-in of
 * the profile API, whose address the configuration value "linkedin_api_url" gives.
 */
package com.linkedin.platform.internals;

import android.content.Context;

public class LIAppVersion {

    /** The stand-in signs in without the LinkedIn app, as if a current one were there. */
    public static boolean isLIAppCurrent(Context context) {
        return true;
    }
}
