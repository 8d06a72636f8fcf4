/*
 * Holds one company as a list entry, read from the current cursor row by column name, so the order
 * of columns in the select does not matter.
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.company;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.CursorHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * An exhibiting company (table firmen).
 */
public class Company implements ListEntry {

    private final String id;
    private final String title;
    /**
     * Comes from column LOGO, while the id and the title come from ID and NAME.
     */
    private final String logoFileName;

    public Company(Cursor c) {
        // Each read passes null as the third argument, for all three columns alike.
        id = CursorHelper.getString(c, "ID", null);
        title = CursorHelper.getString(c, "NAME", null);
        logoFileName = CursorHelper.getString(c, "LOGO", null);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getLogoFileName() {
        return logoFileName;
    }
}
