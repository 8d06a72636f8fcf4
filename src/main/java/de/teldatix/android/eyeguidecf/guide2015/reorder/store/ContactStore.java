package de.teldatix.android.eyeguidecf.guide2015.reorder.store;

import de.teldatix.android.eyeguidecf.guide2015.forms.options.ContactOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The visitor's selections for the matchmaking search: the chosen ids per theme, and the options.
 */
public class ContactStore {

    private final Map<String, List<String>> selections = new LinkedHashMap<String, List<String>>();
    private final List<ContactOption> options = new ArrayList<ContactOption>();

    public Collection<String> getSelection(String key) {
        return selections.get(key);
    }

    public Iterable<ContactOption> getOptions() {
        return options;
    }

    /** Keeps the ids chosen for the key, and the option if one is given. */
    public void put(String key, List<String> ids, ContactOption option) {
        selections.put(key, ids);
        if (option != null) {
            options.add(option);
        }
    }

    public Collection<String> keys() {
        return selections.keySet();
    }

    /** Whether nothing is selected. */
    public boolean isEmpty() {
        for (List<String> ids : selections.values()) {
            if (!ids.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Whether the selection narrows a list. */
    public boolean isActive() {
        return !isEmpty();
    }
}
