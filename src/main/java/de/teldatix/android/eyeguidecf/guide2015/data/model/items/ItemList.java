/*
 * Themes are loaded from the themen table by id, one query per id. An instance built with ids
 * passes the adapter an empty row list and loads its themes through getItems. An instance built
 * with rows hands them to the adapter and has no ids.
 */
package de.teldatix.android.eyeguidecf.guide2015.data.model.items;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.adapter.EntityListAdapter;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The themes with the given ids, in the order of the ids; as a list screen's adapter, the rows it
 * shows.
 */
public class ItemList extends EntityListAdapter {

    /**
     * Null for an instance built from rows, so getItems needs an instance built with ids.
     */
    private final List<String> ids;

    public ItemList() {
        // The cast chooses the ids constructor; without it, a new ArrayList<String> would fit both
        // constructors.
        this((List<String>) new ArrayList<String>());
    }

    public ItemList(List<String> ids) {
        super(new ArrayList<Object>());
        this.ids = ids;
    }

    public ItemList(ArrayList<?> rows) {
        super(rows);
        this.ids = null;
    }

    public List getItems(ListMode mode) {
        ArrayList<ProductItem> items = new ArrayList<ProductItem>();
        // Ids with no theme are dropped and the rest keep their order: for ids [a, b, c] with b
        // missing, the result is [a, c].
        for (String id : ids) {
            ProductItem item = getItem(mode, id);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /** The theme with the id, or null. */
    public ProductItem getItem(ListMode mode, String id) {
        Cursor cursor = DatabaseHelper.getInstance().query("SELECT ID, TITEL FROM themen WHERE ID = ?", id);
        try {
            // A missing id gives null; the cursor is closed in either case.
            return cursor.moveToFirst() ? new ProductItem(cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }
}
