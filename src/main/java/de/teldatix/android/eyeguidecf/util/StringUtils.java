package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;

public class StringUtils {

    /**
     * The URI with its scheme in lower case, as Android's intent filters match it.
     */
    public static Uri normalizeUri(Uri uri) {
        return uri.normalizeScheme();
    }

    /** The app's own URI scheme, in which the guide's pages link to the app's screens. */
    public static final String APP_SCHEME = "egcf";

    public static boolean isAppScheme(String scheme) {
        return APP_SCHEME.equalsIgnoreCase(scheme);
    }

    /** The address with the page to come back to after a sign-in, as parameter "return_url". */
    public static String withReturnUrl(String url, String returnUrl) {
        return Uri.parse(url).buildUpon().appendQueryParameter("return_url", returnUrl).build().toString();
    }

    /** The address with the page to come back to when a sign-in is cancelled, as parameter "cancel_url". */
    public static String withCancelUrl(String url, String cancelUrl) {
        return Uri.parse(url).buildUpon().appendQueryParameter("cancel_url", cancelUrl).build().toString();
    }

    /** The app link of an exhibitor's screen. */
    public static String exhibitorUrl(String exhibitorId) {
        return APP_SCHEME + "://" + de.teldatix.android.eyeguidecf.EyeGuideCFApp.getInstance().appHost + "/exhibitor/" + Uri.encode(exhibitorId);
    }
}
