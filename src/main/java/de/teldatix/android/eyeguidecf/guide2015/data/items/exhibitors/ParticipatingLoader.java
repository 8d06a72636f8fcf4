/*
 * Loads, from firmen, the other exhibitors that share a LINKED_ID with the given exhibitor,
 * excluding that exhibitor's own row. Each row becomes an Exhibitor built from the cursor.
 */
package de.teldatix.android.eyeguidecf.guide2015.data.items.exhibitors;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.model.Exhibitor;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;

import java.util.ArrayList;

/**
 * The co-exhibitors linked to a main exhibitor, without the main exhibitor itself.
 */
public class ParticipatingLoader {

    private final String exhibitorId;
    private final String linkedId;

    public ParticipatingLoader(String exhibitorId, String linkedId) {
        this.exhibitorId = exhibitorId;
        this.linkedId = linkedId;
    }

    public ArrayList<ListEntry> load(ListMode mode) {
        ArrayList<ListEntry> entries = new ArrayList<ListEntry>();
        // With linkedId "100" and exhibitorId "7", this returns every row whose LINKED_ID is "100"
        // except the row with ID "7".
        Cursor c = DatabaseHelper.getInstance().query("SELECT * FROM firmen WHERE LINKED_ID = ? AND ID <> ?", linkedId, exhibitorId);
        while (c.moveToNext()) {
            entries.add(new Exhibitor(c));
        }
        c.close();
        // An empty list when no other exhibitor shares the link.
        return entries;
    }
}
