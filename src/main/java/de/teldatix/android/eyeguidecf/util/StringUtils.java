package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

public class StringUtils {

    /**
     * The URI with its scheme in lower case, as Android's intent filters match it.
     */
    public static Uri normalizeUri(Uri uri) {
        return uri.normalizeScheme();
    }

    // the app's URIs (scheme egcf)

    public static final String APP_SCHEME = "egcf";

    private static Uri.Builder appUri(String host) {
        return new Uri.Builder().scheme(APP_SCHEME).authority(host);
    }

    /** A file of the guide's storage. */
    public static Uri fileUri(String fileName) {
        return appUri("file").path(fileName).build();
    }

    public static Uri hallPlanUri(String hallId, String title) {
        return appUri(EyeGuideCFApp.getInstance().mapHost).appendQueryParameter("id", hallId)
                .appendQueryParameter("title", title).build();
    }

    /** The hall plan with the favourites highlighted. */
    public static Uri favouritesMapUri(String hallId, String title) {
        return hallPlanUri(hallId, title).buildUpon().appendQueryParameter("highFavs", "1").build();
    }

    /** The hall plan of the stand where the visitor is. */
    public static Uri locationUri(String standId) {
        return appUri(EyeGuideCFApp.getInstance().mapHost).appendQueryParameter("location", standId).build();
    }

    /** The scanner for the codes at the stands, whose texts start with the location_url_prefix. */
    public static Uri locationScanUri() {
        return appUri("scan").appendQueryParameter("prefix",
                EyeGuideCFApp.getInstance().getConfig().getString("location_url_prefix")).build();
    }

    public static Uri sessionUri(String id) {
        return appUri("session").appendQueryParameter("id", id).build();
    }

    public static Uri companyUri(String id) {
        return appUri("company").appendQueryParameter("id", id).build();
    }

    /** The talks on the stands. */
    public static Uri sessionListUri(String[] standIds, String title) {
        return appUri("sessions").appendQueryParameter("stand_ids", TextUtils.join(",", standIds))
                .appendQueryParameter("title", title).build();
    }

    /** The companies on the stands. */
    public static Uri companyListUri(String[] standIds, String title) {
        return appUri("companies").appendQueryParameter("stand_ids", TextUtils.join(",", standIds))
                .appendQueryParameter("title", title).build();
    }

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

    // ---- The lists' members (issue 8) ----

    /** Whether the value shows as nothing: null, or an empty text. */
    public static boolean isEmptyValue(Object value) {
        return value == null || value.toString().isEmpty();
    }

    /** The URL with the title of the screen it opens as its query parameter "title", in place of one it has. */
    public static String withTitle(String url, String title) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!"title".equals(name)) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        return builder.appendQueryParameter("title", title).build().toString();
    }
}
