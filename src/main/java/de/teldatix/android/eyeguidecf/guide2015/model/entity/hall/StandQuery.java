package de.teldatix.android.eyeguidecf.guide2015.model.entity.hall;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.EntityQuery;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * The map objects of a hall by name, or the objects of a POI type on a hall (all halls for a null hall).
 */
public class StandQuery extends EntityQuery {

    public StandQuery(String hallId) {
        where("HALLE_ID = ?", hallId);
    }

    public StandQuery(String hallId, String poiTypeId) {
        if (hallId != null) {
            where("HALLE_ID = ?", hallId);
        }
        where("POI_TYP = ?", poiTypeId);
    }

    private StandQuery() {
    }

    /** The map objects that meet a condition on the stands' columns. */
    public static StandQuery matching(String condition, String... values) {
        StandQuery query = new StandQuery();
        query.where(condition, values);
        return query;
    }

    @Override
    protected String select() {
        return "SELECT " + MapObject.COLUMNS + " FROM staende";
    }

    @Override
    protected String orderBy() {
        return " ORDER BY NAME";
    }

    @Override
    protected ListEntry read(Cursor c) {
        return new MapObject(c);
    }
}
