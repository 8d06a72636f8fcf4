/*
 * Adds a press info's subtitle and its contact person's id to the shared detail columns. Only the
 * person's id is kept; the person is not loaded here.
 */
package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.CursorHelper;

/**
 * A press info of an exhibitor (table presse), with its contact person.
 */
public class PressInfo extends DetailsEntity {

    private final String subtitle;
    private final String personId;

    public PressInfo(Cursor c) {
        super(c);
        subtitle = CursorHelper.getString(c, "UNTERTITEL", null);
        personId = CursorHelper.getString(c, "PERSON_ID", null);
    }

    @Override
    public String getFavoriteType() {
        return "presse";
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPersonId() {
        // Refers to an entry of the persons table; it may be null.
        return personId;
    }
}
