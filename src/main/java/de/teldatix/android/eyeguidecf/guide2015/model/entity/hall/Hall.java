/*
 * Holds one hall row as its queries read it. The constructor reads the cursor by position, so a
 * select must list the columns in the order of COLUMNS, which HallQuery and HallsByStandQuery both
 * use. The plan's size, its north, east, south and west bounds, its north offset and its rotation
 * are kept as read. The two flags are true for any nonzero value.
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.hall;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * A hall of the fair (or the overview map) with the size and the geo bounds of its plan.
 */
public class Hall implements ListEntry {

    /**
     * This order is the index order the constructor reads, so adding or moving a column means
     * changing both together.
     */
    static final String COLUMNS = "ID, NAME, TITEL, GRUPPE, VENUE, BREITE, HOEHE, NORD, OST, SUED, WEST, NORD_OFFSET, ROTATION, DREHBAR, UEBERSICHT, NAVI_ID, NAVI_TITEL";

    private final String id;
    private final String name;
    private final String title;
    private final String groupId;
    private final String venueId;
    private final int width;
    private final int height;
    private final double north;
    private final double east;
    private final double south;
    private final double west;
    private final double northOffset;
    private final double rotation;
    private final boolean rotatable;
    private final boolean overviewMap;
    private final String navigationId;
    private final String navigationTitle;

    /**
     * Package-private, so only code in this package builds halls, from a cursor already placed on
     * a row.
     */
    Hall(Cursor c) {
        // Indexes 0 to 16 match the 17 names of COLUMNS in order, so ID is 0 and NAVI_TITEL is 16.
        id = c.getString(0);
        name = c.getString(1);
        title = c.getString(2);
        groupId = c.getString(3);
        venueId = c.getString(4);
        width = c.getInt(5);
        height = c.getInt(6);
        north = c.getDouble(7);
        east = c.getDouble(8);
        south = c.getDouble(9);
        west = c.getDouble(10);
        northOffset = c.getDouble(11);
        rotation = c.getDouble(12);
        // DREHBAR and UEBERSICHT are stored as integers: 0 gives false, and any other value, such
        // as 1 or 2, gives true.
        rotatable = c.getInt(13) != 0;
        overviewMap = c.getInt(14) != 0;
        navigationId = c.getString(15);
        navigationTitle = c.getString(16);
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getVenueId() {
        return venueId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getNorth() {
        return north;
    }

    public double getEast() {
        return east;
    }

    public double getSouth() {
        return south;
    }

    public double getWest() {
        return west;
    }

    public double getNorthOffset() {
        return northOffset;
    }

    public double getRotation() {
        return rotation;
    }

    public boolean isRotatable() {
        return rotatable;
    }

    public boolean isOverviewMap() {
        return overviewMap;
    }

    public String getNavigationId() {
        return navigationId;
    }

    public String getNavigationTitle() {
        return navigationTitle;
    }
}
