package de.teldatix.android.eyeguidecf.guide2015.adapter;

import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * An entry of a list screen: its type as the favourites name it ("firma", "vortrag", ...), its id,
 * title and subtitle.
 */
public class ListItem implements ListEntry {

    private final String type;
    private final String id;
    private final String title;
    private final String subtitle;

    public ListItem(String type, String id, String title, String subtitle) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String toString() {
        return title != null ? title : "";
    }
}
