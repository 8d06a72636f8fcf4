package de.teldatix.android.eyeguidecf.guide2015.data.model.items;

import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * A theme of the guide's product catalogue.
 */
public class ProductItem implements ListEntry {

    private final String id;
    private final String title;

    public ProductItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * The key under which a selection of this theme is kept.
     */
    public String getKey() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title != null ? title : "";
    }
}
