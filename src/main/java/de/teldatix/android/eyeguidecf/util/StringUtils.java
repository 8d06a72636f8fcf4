package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;
import android.text.TextUtils;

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

    // The main screen's links (issue 6)

    public static boolean isWebScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** The page at the path, with the title to show in its query. */
    public static Uri withTitle(String path, String title) {
        return Uri.parse(path).buildUpon().appendQueryParameter("title", title).build();
    }

    public static boolean uriEquals(Uri a, Uri b) {
        return a == null ? b == null : a.equals(b);
    }

    public static Uri toUri(String uri) {
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }
}
