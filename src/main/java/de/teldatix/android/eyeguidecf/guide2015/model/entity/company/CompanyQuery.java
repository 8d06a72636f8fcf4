package de.teldatix.android.eyeguidecf.guide2015.model.entity.company;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.EntityQuery;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * The companies on the given stands, by name. The hall plan gives no theme and no search text.
 */
public class CompanyQuery extends EntityQuery {

    public CompanyQuery(String themeId, String[] standIds, String text) {
        where("ID IN (SELECT FIRMA_ID FROM stand_eintraege WHERE STAND_ID IN (" + marks(standIds.length) + "))", standIds);
    }

    @Override
    protected String select() {
        return "SELECT ID, NAME FROM firmen";
    }

    @Override
    protected String orderBy() {
        return " ORDER BY NAME";
    }

    @Override
    protected ListEntry read(Cursor c) {
        return new Company(c);
    }
}
