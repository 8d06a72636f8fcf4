package de.teldatix.android.eyeguidecf.guide2015.adapter.filter;

import de.teldatix.android.eyeguidecf.guide2015.reorder.store.ContactStore;

import java.util.Collections;

/**
 * A filter of a list by one category: the category's id under its key, and its title. Without an
 * id it selects nothing and stands for the whole list.
 */
public class FilterEntry extends ContactStore {

    private final String id;
    private final String title;

    public FilterEntry(String key, String id, String title) {
        this.id = id;
        this.title = title;
        if (id != null) {
            put(key, Collections.singletonList(id), null);
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
