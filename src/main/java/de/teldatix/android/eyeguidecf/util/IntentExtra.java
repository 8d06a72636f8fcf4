package de.teldatix.android.eyeguidecf.util;

/**
 * A key and value that a notification's content intent carries as an extra.
 */
public class IntentExtra {

    private final String key;
    private final String value;

    public IntentExtra(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
