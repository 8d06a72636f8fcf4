/*
 * Selects the halls that the staende table links to one stand, with the same column list as
 * HallQuery so that Hall can read the rows.
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.hall;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.EntityQuery;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * The halls that hold a stand.
 */
public class HallsByStandQuery extends EntityQuery {

    /**
     * The subquery finds the stand's HALLE_ID, so an unknown stand id yields no hall.
     */
    public HallsByStandQuery(String standId) {
        where("ID IN (SELECT HALLE_ID FROM staende WHERE ID = ?)", standId);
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
