/*
 * Loads an exhibitor's contact persons from DataRepository as list entries.
 */
package de.teldatix.android.eyeguidecf.guide2015.data.items.persons;

import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;

import java.util.ArrayList;

/**
 * The contact persons of one exhibitor, as list entries.
 */
public class PersonLoader {

    private final String exhibitorId;

    public PersonLoader(String exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public ArrayList<ListEntry> load(ListMode mode) {
        // The result is a new list, so adding or removing entries does not change the collection
        // the repository returned.
        return new ArrayList<ListEntry>(DataRepository.INSTANCE.getPersons(exhibitorId));
    }
}
