/*
 * Supplies the select, order and row reading for POI types: the columns ID, NAME and ICON of
 * poi_typen become each PoiType's id, name and icon name.
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.poi;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.EntityQuery;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * All POI types, by name.
 */
public class PoiTypeQuery extends EntityQuery {

    @Override
    protected String select() {
        return "SELECT ID, NAME, ICON FROM poi_typen";
    }

    @Override
    protected String orderBy() {
        return " ORDER BY NAME";
    }

    @Override
    protected ListEntry read(Cursor c) {
        // Indexes 0 to 2 follow the select's column order, so both lines must change together; the
        // new type's count stays 0 until setCount.
        return new PoiType(c.getString(0), c.getString(1), c.getString(2));
    }
}
