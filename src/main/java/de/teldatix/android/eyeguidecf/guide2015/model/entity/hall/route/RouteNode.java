package de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route;

import android.database.Cursor;

/**
 * A node of the guide's route graph: a point on a hall's plan (and on the overview map), of a
 * type of MapObject.Kind; a stand's node names the stand.
 */
public class RouteNode {

    static final String COLUMNS = "ID, NAME, HALLE_ID, TYP, X, Y, UEBERSICHT_X, UEBERSICHT_Y, STAND_ID";

    private final String id;
    private final String name;
    private final String hallId;
    private final int type;
    private final float x;
    private final float y;
    private final float overviewX;
    private final float overviewY;
    private final String standId;

    RouteNode(Cursor c) {
        id = c.getString(0);
        name = c.getString(1);
        hallId = c.getString(2);
        type = c.getInt(3);
        x = c.getFloat(4);
        y = c.getFloat(5);
        overviewX = c.getFloat(6);
        overviewY = c.getFloat(7);
        standId = c.getString(8);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHallId() {
        return hallId;
    }

    public int getType() {
        return type;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getOverviewX() {
        return overviewX;
    }

    public float getOverviewY() {
        return overviewY;
    }

    public String getStandId() {
        return standId;
    }
}
