package de.teldatix.android.eyeguidecf.guide2015.model.entity.hall;

import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * A stand with content: companies or talks on it, or a page of its own (its URL).
 */
public class StandEntry implements ListEntry {

    private final String id;
    private final String name;
    private final String url;

    StandEntry(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    /** The stand's id. */
    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /** The name, as the lists show their entries. */
    @Override
    public String getTitle() {
        return getName();
    }
}
