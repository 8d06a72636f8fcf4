package de.teldatix.android.eyeguidecf.guide2015.data.model.items;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The themes with the given ids, in the order of the ids.
 */
public class ItemList {

    private final List<String> ids;

    public ItemList() {
        this(new ArrayList<String>());
    }

    public ItemList(List<String> ids) {
        this.ids = ids;
    }

    public List getItems(ListMode mode) {
        ArrayList<ProductItem> items = new ArrayList<ProductItem>();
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
            return cursor.moveToFirst() ? new ProductItem(cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }
}
