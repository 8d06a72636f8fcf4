package de.teldatix.android.eyeguidecf;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: the guide's configuration and the app's preferences.
 */
public class EyeGuideCFApp extends Application {

    private static final String CONFIG_FILE = "config.plist";
    private static final String TEST_CONFIG_PREFIX = "testconfig.";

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
        if (config == null) {
            Map<String, Object> values = new HashMap<String, Object>();
            try {
                InputStream in = getAssets().open(CONFIG_FILE);
                try {
                    NSObject root = PropertyListParser.parse(in);
                    values.putAll((Map<String, Object>) root.toJavaObject());
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                AppLog.logError(e);
            }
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
        for (String name : uri.getQueryParameterNames()) {
            editor.putString(TEST_CONFIG_PREFIX + name, uri.getQueryParameter(name));
        }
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
    public final String profileHost = "profile";
    public final String textHost = "text";
    public final String votingHost = "voting";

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
        return getPrefs().getString("contactToken", null);
    }

    public boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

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
        return getPrefs().getString(key, null);
    }

    public void putSetting(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }
}
