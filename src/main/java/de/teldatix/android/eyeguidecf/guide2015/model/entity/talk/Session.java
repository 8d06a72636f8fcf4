package de.teldatix.android.eyeguidecf.guide2015.model.entity.talk;

import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * A talk of the fair's programme.
 */
public class Session implements ListEntry {

    private final String id;
    private final String title;

    Session(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
