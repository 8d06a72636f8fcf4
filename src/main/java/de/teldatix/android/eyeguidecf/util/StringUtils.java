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

    private static Uri.Builder appUri(String host) {
        return new Uri.Builder().scheme(APP_SCHEME).authority(host);
    }

    private static Uri entryUri(String host, String id) {
        return appUri(host).appendQueryParameter("id", id).build();
    }

    public static Uri exhibitorUri(String id) {
        return entryUri(EyeGuideCFApp.getInstance().exhibitorHost, id);
    }

    public static Uri productUri(String id) {
        return entryUri(EyeGuideCFApp.getInstance().productHost, id);
    }

    public static Uri sessionUri(String id) {
        return entryUri(EyeGuideCFApp.getInstance().sessionHost, id);
    }

    public static Uri personUri(String id) {
        return entryUri(EyeGuideCFApp.getInstance().personHost, id);
    }

    public static Uri getBrandUri(String id) {
        return entryUri(EyeGuideCFApp.getInstance().brandHost, id);
    }

    public static Uri getJobUri(String id) {
        return entryUri(EyeGuideCFApp.getInstance().jobHost, id);
    }

    public static Uri getInfoUri(String id) {
        return entryUri(EyeGuideCFApp.getInstance().pressHost, id);
    }

    /** The visitor's note on the entry of the given host. */
    public static Uri noteUri(String id, String host) {
        return appUri(EyeGuideCFApp.getInstance().noteHost).appendQueryParameter("type", host).appendQueryParameter("id", id).build();
    }

    /** A list of the host's entries, filtered by the given parameters. */
    public static Uri listUri(String host, String[] keys, String[] values) {
        Uri.Builder builder = appUri(host);
        for (int i = 0; i < keys.length; i++) {
            builder.appendQueryParameter(keys[i], values[i]);
        }
        return builder.build();
    }

    public static Uri listUri(String host) {
        return appUri(host).build();
    }

    /** The details of the given type, e.g. an exhibitor's products of a theme, given by parameters. */
    public static Uri getDetailsUri(String host, String type, String[] keys, String[] values) {
        return listUri(host, keys, values).buildUpon().appendPath(type).build();
    }

    /** The list of the co-exhibitors linked to an exhibitor. */
    public static Uri getCoExhibitorsUri(String exhibitorId, String linkedId, String title) {
        return listUri(EyeGuideCFApp.getInstance().exhibitorHost, new String[] { "linkedId", "excludeId", "title" },
                new String[] { linkedId, exhibitorId, title });
    }

    /** The web page at url; publicUrl is the page without the visitor's personal part. */
    public static Uri getWebUri(String url, String publicUrl, String title) {
        Uri.Builder builder = appUri(EyeGuideCFApp.getInstance().webHost).appendQueryParameter("url", url);
        if (publicUrl != null) {
            builder.appendQueryParameter("publicUrl", publicUrl);
        }
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        return builder.build();
    }

    /** An exhibitor's profile (HTML) shown as a web page. */
    public static Uri getProfileUri(String profile, String title, String query) {
        return longTextUri(profile, title, query);
    }

    /** A long text (HTML) shown as a web page, with the search query to highlight. */
    public static Uri longTextUri(String text, String title, String query) {
        Uri uri = getWebUri("data:text/html;charset=utf-8," + Uri.encode(text), null, title);
        return query == null ? uri : uri.buildUpon().appendQueryParameter("q", query).build();
    }

    /** The hall plan showing the stand. */
    public static Uri standUri(String standId) {
        return appUri(EyeGuideCFApp.getInstance().mapHost).appendQueryParameter("stand_id", standId).build();
    }

    /** The voting page of a talk's room: the configuration's voting_url with the room's code. */
    public static Uri votingUri(String code) {
        return appUri(EyeGuideCFApp.getInstance().appHost).appendPath("voting")
                .appendQueryParameter("url", EyeGuideCFApp.getInstance().getConfig().getString("voting_url", "") + code).build();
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
        return exhibitorUri(exhibitorId).toString();
    }

    public static boolean isWebScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** The page at the path, with the title to show in its query, in place of one it has. */
    public static Uri withTitle(String path, String title) {
        Uri uri = Uri.parse(path);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!"title".equals(name)) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        return builder.appendQueryParameter("title", title).build();
    }

    public static boolean uriEquals(Uri a, Uri b) {
        return a == null ? b == null : a.equals(b);
    }

    public static Uri toUri(String uri) {
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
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

    /** The talks on the stands. */
    public static Uri sessionListUri(String[] standIds, String title) {
        return appUri(EyeGuideCFApp.getInstance().sessionHost).appendQueryParameter("stand_ids", TextUtils.join(",", standIds))
                .appendQueryParameter("title", title).build();
    }

    /** The companies on the stands. */
    public static Uri companyListUri(String[] standIds, String title) {
        return appUri(EyeGuideCFApp.getInstance().exhibitorHost).appendQueryParameter("stand_ids", TextUtils.join(",", standIds))
                .appendQueryParameter("title", title).build();
    }

    /** Whether the value shows as nothing: null, or an empty text. */
    public static boolean isEmptyValue(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
