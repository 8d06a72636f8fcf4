/*
 * Selects the stands whose names are in the given list and that have content of their own: a URL,
 * or at least one row in stand_eintraege pointing at them. Each row becomes a StandEntry built
 * from ID, NAME and URL.
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.hall;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.EntityQuery;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

import java.util.List;

/**
 * The stands of the given names that have content: entries or a page.
 */
public class StandEntryQuery extends EntityQuery {

    /**
     * The names are bound as parameters in list order, one for each mark that
     * marks(standNames.size()) puts into the IN clause.
     */
    public StandEntryQuery(List<String> standNames) {
        where("NAME IN (" + marks(standNames.size()) + ")", standNames.toArray(new String[standNames.size()]));
        where("(URL IS NOT NULL OR ID IN (SELECT STAND_ID FROM stand_eintraege))");
    }

    @Override
    protected String select() {
        return "SELECT ID, NAME, URL FROM staende";
    }

    @Override
    protected ListEntry read(Cursor c) {
        // The column indices follow the order of the select, ID, NAME, URL, so a change to
        // select() must be matched here.
        return new StandEntry(c.getString(0), c.getString(1), c.getString(2));
    }
}
