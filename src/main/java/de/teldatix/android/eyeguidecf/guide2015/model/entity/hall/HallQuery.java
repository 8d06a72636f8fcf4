/*
 * Selects halls with the column list that Hall reads, narrowed by venue and by hall group when
 * these are given.
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.hall;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.EntityQuery;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * Halls, all or those of a venue and a hall group.
 */
public class HallQuery extends EntityQuery {

    /**
     * Adds no condition, so the query covers every hall of the table.
     */
    public HallQuery() {
    }

    public HallQuery(String venueId, String groupId) {
        // A null id adds no condition, so each filter is optional. When both are given, both
        // conditions go to where.
        if (venueId != null) {
            where("VENUE = ?", venueId);
        }
        if (groupId != null) {
            where("GRUPPE = ?", groupId);
        }
    }

    @Override
    protected String select() {
        return "SELECT " + Hall.COLUMNS + " FROM hallen";
    }

    @Override
    protected ListEntry read(Cursor c) {
        return new Hall(c);
    }
}
