package de.teldatix.android.eyeguidecf.guide2015.model.entity.company;

import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * An exhibiting company.
 */
public class Company implements ListEntry {

    private final String id;
    private final String name;

    Company(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
