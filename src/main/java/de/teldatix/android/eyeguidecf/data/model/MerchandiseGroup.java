/*
 * Holds one node of the group or theme tree, read from the cursor's current row. A node links to
 * its parent only through parentId, which matches another group's id.
 */
package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.CursorHelper;

/**
 * A merchandise group or theme (tables warengruppen, themen), in a tree by PARENT_ID.
 */
public class MerchandiseGroup {

    private final String id;
    private final String title;
    private final String parentId;

    public MerchandiseGroup(Cursor c) {
        id = CursorHelper.getString(c, "ID", null);
        title = CursorHelper.getString(c, "TITEL", null);
        // Passes null as the fallback, not "-1" as Exhibitor does for its parent.
        parentId = CursorHelper.getString(c, "PARENT_ID", null);
    }

    public String getId() {
        return id;
    }

    /**
     * Same value as getId.
     */
    public String getKey() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getParentId() {
        return parentId;
    }
}
