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

    public ItemList(List<String> ids) {
        this.ids = ids;
    }

    public List getItems(ListMode mode) {
        ArrayList<ProductItem> items = new ArrayList<ProductItem>();
        for (String id : ids) {
            Cursor cursor = DatabaseHelper.getInstance().query("SELECT ID, TITEL FROM themen WHERE ID = ?", id);
            try {
                if (cursor.moveToFirst()) {
                    items.add(new ProductItem(cursor.getString(0), cursor.getString(1)));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }
}
