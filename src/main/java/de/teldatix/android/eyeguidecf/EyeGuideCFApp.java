/*
 * Holds the one application object that the rest of the app reaches through getInstance, set in
 * onCreate. getConfig builds the guide's configuration lazily from the plist asset and lays test
 * overrides from the preferences over it. applyTestConfig writes those overrides and drops the
 * cached configuration, so the next getConfig rebuilds it. The feature flags and URLs read that
 * configuration, while the preference helpers read and write the default shared preferences, the
 * text preferences falling back to the configuration. StartActivity calls initialize first, which
 * loads the configuration, opens the database and records that it did.
 */
package de.teldatix.android.eyeguidecf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.util.ImageCache;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: the guide's configuration and the app's preferences.
 */
public class EyeGuideCFApp extends Application {

    private static final String CONFIG_FILE = "config.plist";
    /**
     * Preference keys with this prefix override the configuration key named by the rest, e.g.
     * testconfig.talksEnabled overrides talksEnabled.
     */
    private static final String TEST_CONFIG_PREFIX = "testconfig.";

    /**
     * getInstance returns null until onCreate has run, so static helpers such as AppConfig's reach
     * nothing before then.
     */
    private static EyeGuideCFApp instance;

    private AppConfig config;

    public static EyeGuideCFApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * The guide's configuration from the assets, with the values of the test configuration on top.
     */
    @SuppressWarnings("unchecked")
    public synchronized AppConfig getConfig() {
        // Built on first use and kept; this method shares its lock with applyTestConfig, so a
        // rebuild never runs while overrides are being written.
        if (config == null) {
            Map<String, Object> values = new HashMap<String, Object>();
            // A failure opening or parsing the asset, or a root that is not a dictionary, is
            // logged and leaves the map without base values, so every flag then reads false unless
            // overridden.
            try {
                InputStream in = getAssets().open(CONFIG_FILE);
                try {
                    NSObject root = PropertyListParser.parse(in);
                    // toJavaObject turns plist arrays into Object[] and dictionaries into maps,
                    // the shapes AppConfig's list and dictionary readers expect.
                    values.putAll((Map<String, Object>) root.toJavaObject());
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                AppLog.logError(e);
            }
            // Overrides go in after the asset, so they win; e.g. a preference
            // testconfig.location_mode with "BEACON" becomes the value of location_mode. Values
            // stay as the preference holds them, strings when applyTestConfig wrote them.
            for (Map.Entry<String, ?> entry : getPrefs().getAll().entrySet()) {
                if (entry.getKey().startsWith(TEST_CONFIG_PREFIX)) {
                    values.put(entry.getKey().substring(TEST_CONFIG_PREFIX.length()), entry.getValue());
                }
            }
            config = new AppConfig(values);
        }
        return config;
    }

    /**
     * Keeps each query parameter of the test-configuration link as a configuration value.
     */
    public synchronized void applyTestConfig(Uri uri) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Each parameter becomes a prefixed string preference: a link with ?talksEnabled=true
        // stores testconfig.talksEnabled as "true". A name repeated in the query keeps only its
        // first value, which is what getQueryParameter returns.
        for (String name : uri.getQueryParameterNames()) {
            editor.putString(TEST_CONFIG_PREFIX + name, uri.getQueryParameter(name));
        }
        // commit writes synchronously before the cache is cleared, so the rebuild in the next
        // getConfig reads the new overrides.
        editor.commit();
        config = null;
    }

    // Hosts of the app's URIs for the guide's detail screens.
    public final String exhibitorHost = "exhibitor";
    public final String productHost = "product";
    public final String sessionHost = "session";
    public final String sessionKeyHost = "sessionkey";
    public final String personHost = "person";
    public final String brandHost = "brand";
    public final String jobHost = "job";
    public final String pressHost = "press";
    public final String noteHost = "note";
    public final String webHost = "web";
    public final String detailsType = "details";
    public final String themeType = "theme";

    /**
     * Each feature flag is on only when the value's text is "true" in any letter case: a plist
     * boolean true or the string "true" from a test link switches it on, and a missing key reads
     * as false.
     */
    public boolean isBrandsEnabled() {
        return getConfig().isEnabled("brandsEnabled");
    }

    public boolean isPersonsEnabled() {
        return getConfig().isEnabled("personsEnabled");
    }

    public boolean isTalksEnabled() {
        return getConfig().isEnabled("talksEnabled");
    }

    public boolean isProductsEnabled() {
        return getConfig().isEnabled("productsEnabled");
    }

    public boolean isPressEnabled() {
        return getConfig().isEnabled("pressEnabled");
    }

    public boolean isLicensesEnabled() {
        return getConfig().isEnabled("licensesEnabled");
    }

    public boolean isJobsEnabled() {
        return getConfig().isEnabled("jobsEnabled");
    }

    public boolean isVehiclesEnabled() {
        return getConfig().isEnabled("vehiclesEnabled");
    }

    public boolean isScanEnabled() {
        return getConfig().isEnabled("scanEnabled");
    }

    public boolean isCameraEnabled() {
        return getConfig().isEnabled("cameraEnabled");
    }

    public boolean isExtraInfoEnabled() {
        return getConfig().isEnabled("extraInfoEnabled");
    }

    public boolean isReviewsEnabled() {
        return getConfig().isEnabled("reviewsEnabled");
    }

    public boolean isRelatedEntriesEnabled() {
        return getConfig().isEnabled("relatedEntriesEnabled");
    }

    /**
     * The getString readers return null for a missing key and otherwise the value's toString.
     */
    public String getSharingTitle() {
        return getConfig().getString("sharingTitle");
    }

    public String getExhibitorImageBaseUrl() {
        return getConfig().getString("exhibitorImageBaseUrl");
    }

    public String getProductImageBaseUrl() {
        return getConfig().getString("productImageBaseUrl");
    }

    /** The base URL of the press infos' images. */
    public String getServerUrl() {
        return getConfig().getString("serverUrl");
    }

    /** The visitor's token for the exhibitors' contact pages, once the password dialog has taken it. */
    public String getContactToken() {
        return getSetting("contactToken");
    }

    /**
     * Kept as a long preference, so the key belongs to putLong alone; getLongPref reads its key as
     * text.
     */
    public long getLong(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    public void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    /** The host of the app's own links to its screens and actions (scheme egcf). */
    public final String appHost = "app";

    /** A setting of the app, kept in its preferences. */
    public String getSetting(String key) {
        // Null when never set; unlike getStringPref, this has no fallback to the configuration.
        return getPrefs().getString(key, null);
    }

    public void putSetting(String key, String value) {
        // apply writes to disk in the background, but the in-memory value is visible to getSetting
        // at once.
        getPrefs().edit().putString(key, value).apply();
    }

    /** Hosts of the app's links. */
    public final String externalLinkHost = "external";
    public final String actionHost = "action";
    public final String downloadHost = "download";
    public final String controllerHost = "controller";
    public final String homeHost = "home";
    public final String personalPlanHost = "personalplan";
    public final String favoritesHost = "favorites";
    public final String favoritesListHost = "favoriteslist";
    public final String splitViewHost = "split";
    public final String fullWidthHost = "fullwidth";
    public final String singlePaneHost = "singlepane";

    private boolean initialized;
    private BroadcastReceiver shutdownReceiver;

    /** Loads the configuration, opens the guide database and lays out the guide's files. */
    public void initialize() {
        // The configuration is loaded first so later calls find it cached; initialized is set only
        // when both this and the database call return without throwing.
        getConfig();
        DatabaseHelper.getInstance().getWritableDatabase();
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public BroadcastReceiver getShutdownReceiver() {
        return shutdownReceiver;
    }

    public void setShutdownReceiver(BroadcastReceiver receiver) {
        shutdownReceiver = receiver;
    }

    /** A preference of the app, kept as text; the configuration's value while none is set. */
    public String getStringPref(String key) {
        // The stored preference wins over the configuration; e.g. with no preference guideShown
        // and a configuration value true, the result is "true".
        return getPrefs().getString(key, getConfig().getString(key, null));
    }

    public void putStringPref(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public long getLongPref(String key, long def) {
        String value = getStringPref(key);
        // The text must be a decimal long, as Long.parseLong throws NumberFormatException
        // otherwise; null from both preference and configuration gives the default.
        return value != null ? Long.parseLong(value) : def;
    }

    public boolean getBooleanPref(String key, boolean def) {
        String value = getStringPref(key);
        // Any text other than "true", ignoring case, reads as false; only null falls back to the
        // default.
        return value != null ? Boolean.parseBoolean(value) : def;
    }

    public void putBooleanPref(String key, boolean value) {
        // Stored as text, so getBooleanPref and getStringPref read it back.
        putStringPref(key, String.valueOf(value));
    }

    public boolean useInternalBrowser() {
        return getConfig().isEnabled("useInternalBrowser");
    }

    public boolean useNavigationDrawer() {
        return getConfig().isEnabled("useNavigationDrawer");
    }

    public boolean isBleSupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter is null on a device without Bluetooth, which counts as disabled.
        return adapter != null && adapter.isEnabled();
    }

    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    /** The host of the hall plans' URIs. */
    public final String mapHost = "map";

    private ImageCache imageCache;

    public boolean isLocationEnabled() {
        return getConfig().isEnabled("location_enabled");
    }

    public LocationSource.Mode getLocationMode() {
        // The configured name must match a Mode constant exactly, e.g. "BEACON"; valueOf throws
        // IllegalArgumentException for other text, and a missing key gives NONE.
        return LocationSource.Mode.valueOf(getConfig().getString("location_mode", LocationSource.Mode.NONE.name()));
    }

    /** A flag of the app's own, kept in the preferences. */
    public boolean getFlag(String name, Boolean def) {
        // A real boolean preference, unlike putBooleanPref's text, so a key must stay with one
        // pair of methods; SharedPreferences throws ClassCastException when a value was stored as
        // the other type.
        return getPrefs().getBoolean(name, def);
    }

    public void setFlag(String name, boolean value) {
        getPrefs().edit().putBoolean(name, value).apply();
    }

    public synchronized ImageCache getImageCache() {
        // Created on first use under the object's lock, so every caller shares one cache.
        if (imageCache == null) {
            imageCache = new ImageCache();
        }
        return imageCache;
    }


    /** Whether the guide comes with pictures of its entries. */
    public boolean hasPictures() {
        return getConfig().isEnabled("pictures");
    }

}
