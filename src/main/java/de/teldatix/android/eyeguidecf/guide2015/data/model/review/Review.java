/*
 * Reads a review item's ID, TITEL and BESCHREIBUNG from the cursor's current row by column name; a
 * column that is missing or NULL leaves the field null.
 */
package de.teldatix.android.eyeguidecf.guide2015.data.model.review;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.CursorHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * An item of a talk's review that the visitor rates (table bewertungen).
 */
public class Review implements ListEntry {

    private final String id;
    private final String title;
    private final String description;

    /**
     * The cursor must already be on a row; the constructor reads it without moving it.
     */
    public Review(Cursor c) {
        id = CursorHelper.getString(c, "ID", null);
        title = CursorHelper.getString(c, "TITEL", null);
        description = CursorHelper.getString(c, "BESCHREIBUNG", null);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
