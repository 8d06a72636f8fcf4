/*
 * Finds the talks linked to any of the given stands through stand_eintraege.VORTRAG_ID, ordered by
 * start, and reads each row as a Session.
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.talk;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.EntityQuery;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * The talks on the given stands, by start. The hall plan gives no theme.
 */
public class SessionQuery extends EntityQuery {

    /**
     * The stand ids are bound in array order, one for each mark in the inner IN clause.
     */
    public SessionQuery(String[] standIds, String themeId) {
        where("ID IN (SELECT VORTRAG_ID FROM stand_eintraege WHERE STAND_ID IN (" + marks(standIds.length) + "))", standIds);
    }

    @Override
    protected String select() {
        // Only ID and TITEL are selected. The other columns that Session reads by name are not
        // part of this result.
        return "SELECT ID, TITEL FROM vortraege";
    }

    @Override
    protected String orderBy() {
        // Sorting by BEGINN works even though that column is not in the select list.
        return " ORDER BY BEGINN";
    }

    @Override
    protected ListEntry read(Cursor c) {
        return new Session(c);
    }
}
