package de.teldatix.android.eyeguidecf.guide2015.forms.options;

/**
 * An option of the matchmaking search that the visitor can tick.
 */
public class ContactOption {

    private String key;
    private boolean checked;

    public String getKey() {
        return key;
    }

    public boolean isChecked() {
        return checked;
    }
}
