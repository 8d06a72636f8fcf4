package de.teldatix.android.eyeguidecf.guide2015.model.entity.hall;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidemap.lib.model.Area;

/**
 * An object on a hall plan: a stand, a point of interest, a link to other halls (type 3), or a
 * system object of the plan. Its position is its centre in the hall's plan, and on the overview
 * map where it has one.
 */
public class MapObject implements ListEntry {

    static final String COLUMNS = "ID, NAME, HALLE_ID, TYP, X, Y, BREITE, HOEHE, UEBERSICHT_X, UEBERSICHT_Y, VERSTECKT";

    /** Types of objects and of route nodes. */
    public static class Kind {
        public static final int STAND = 1;
        public static final int HALL_LINK = 3;
        /** Types from here on are the plan's own, not content. */
        public static final int SYSTEM = 90;
        public static final int DOOR = 95;
        public static final int ESCALATOR = 96;
        public static final int STAIRS = 97;

        public static boolean isLevelChange(int nodeType) {
            return nodeType == STAIRS || nodeType == ESCALATOR;
        }
    }

    private final String id;
    private final String name;
    private final String hallId;
    private final int type;
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final boolean hasOverview;
    private final float overviewX;
    private final float overviewY;
    private final boolean hidden;

    MapObject(Cursor c) {
        id = c.getString(0);
        name = c.getString(1);
        hallId = c.getString(2);
        type = c.getInt(3);
        x = c.getFloat(4);
        y = c.getFloat(5);
        width = c.getFloat(6);
        height = c.getFloat(7);
        hasOverview = !c.isNull(8);
        overviewX = c.getFloat(8);
        overviewY = c.getFloat(9);
        hidden = c.getInt(10) != 0;
    }

    public static boolean isSystemType(int type) {
        return type >= Kind.SYSTEM;
    }

    @Override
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

    public boolean isHidden() {
        return hidden;
    }

    /** A new area on the hall's plan, named by the object's name. */
    public Area getArea() {
        return new Area(name, Integer.toString(type), x, y, width, height);
    }

    /** A new area on the overview map, or null where the object has no place there. */
    public Area getOverviewArea() {
        return hasOverview ? new Area(name, Integer.toString(type), overviewX, overviewY, width, height) : null;
    }

    /** The name, as the lists show their entries. */
    @Override
    public String getTitle() {
        return getName();
    }
}
