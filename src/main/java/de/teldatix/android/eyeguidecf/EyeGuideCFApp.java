package de.teldatix.android.eyeguidecf;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import de.teldatix.android.eyeguidecf.util.ImageCache;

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

    // the hall plan

    /** The host of the hall plans' URIs. */
    public final String mapHost = "map";

    private ImageCache imageCache;

    public boolean isLocationEnabled() {
        return getConfig().isEnabled("location_enabled");
    }

    public LocationSource.Mode getLocationMode() {
        return LocationSource.Mode.valueOf(getConfig().getString("location_mode", LocationSource.Mode.NONE.name()));
    }

    /** A flag of the app's own, kept in the preferences. */
    public boolean getFlag(String name, Boolean def) {
        return getPrefs().getBoolean(name, def);
    }

    public void setFlag(String name, boolean value) {
        getPrefs().edit().putBoolean(name, value).apply();
    }

    public synchronized ImageCache getImageCache() {
        if (imageCache == null) {
            imageCache = new ImageCache();
        }
        return imageCache;
    }

    /** The host of the app's own links to its screens and actions (scheme egcf). */
    public final String appHost = "app";

    // ---- The lists' members (issue 8) ----

    /** Whether the guide comes with pictures of its entries. */
    public boolean hasPictures() {
        return getConfig().isEnabled("pictures");
    }
}
