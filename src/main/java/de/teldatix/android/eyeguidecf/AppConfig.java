package de.teldatix.android.eyeguidecf;

import de.teldatix.android.eyeguidecf.guide2015.common.sorting.SortOrder;

import java.util.Map;

/**
 * The guide's configuration: lists are Object[], dictionaries Map&lt;String,Object&gt;.
 */
public class AppConfig {

    private final Map<String, Object> values;

    AppConfig(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        Object value = values.get(key);
        return value != null ? value.toString() : def;
    }

    public boolean isEnabled(String key) {
        return Boolean.parseBoolean(getString(key, "false"));
    }

    /** Where titles starting with a digit go in sorted lists. */
    public static SortOrder SORT_ORDER = SortOrder.S_ORDER_NUMERICS_LAST;

    /** Whether an exhibitor's appointment button requests a contact on its web page. */
    public static boolean isContactRequestEnabled() {
        return EyeGuideCFApp.getInstance().getConfig().isEnabled("contactRequestEnabled");
    }

    public static boolean hidesAppointments() {
        return EyeGuideCFApp.getInstance().getConfig().isEnabled("hideAppointments");
    }

    /** The value as the configuration holds it (a Boolean for a plist boolean), or the default. */
    public Object getValue(String key, Object def) {
        Object value = values.get(key);
        return value != null ? value : def;
    }

    /** The person list's filter names from the configuration's list "filter_names", or null. */
    public static String[] getFilterNames() {
        Object value = EyeGuideCFApp.getInstance().getConfig().get("filter_names");
        if (!(value instanceof Object[])) {
            return null;
        }
        Object[] list = (Object[]) value;
        String[] names = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            names[i] = String.valueOf(list[i]);
        }
        return names;
    }
}
