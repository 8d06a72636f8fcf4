/*
 * Builds the list of stops for a round trip from the favourite companies. One query gives one row
 * per stand that holds a favourite company, named by the smallest such company name and ordered by
 * the earliest favourite position. Rows are kept only if the route graph has a node for that
 * stand, up to the given maximum.
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route.RouteGraph;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route.RouteNode;

import java.util.ArrayList;

/**
 * The stands of the favourite exhibitors that the route graph reaches, in the favourites' order.
 */
public class StopSource {

    private final int maxStops;

    /** @param maxStops the most stands a round trip takes */
    public StopSource(int maxStops) {
        this.maxStops = maxStops;
    }

    public ArrayList<Stop> getStops(ListMode mode) {
        ArrayList<Stop> stops = new ArrayList<Stop>();
        // Loads the whole route graph once, so that each stand can be looked up as a node.
        RouteGraph graph = new RouteGraph();
        Cursor cursor = DatabaseHelper.getInstance().query("SELECT se.STAND_ID, MIN(f.NAME) FROM favoriten fav"
                + " JOIN firmen f ON f.ID = fav.ID JOIN stand_eintraege se ON se.FIRMA_ID = fav.ID"
                + " WHERE fav.TYP = 'firma' GROUP BY se.STAND_ID ORDER BY MIN(fav.POSITION)");
        try {
            // The limit is checked against stops already added. Stands without a node are skipped
            // and do not count toward maxStops.
            while (cursor.moveToNext() && stops.size() < maxStops) {
                RouteNode node = graph.getStandNode(cursor.getString(0));
                if (node != null) {
                    stops.add(new Stop(cursor.getString(0), cursor.getString(1), node));
                }
            }
        } finally {
            cursor.close();
        }
        return stops;
    }
}
