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

    private final List<String> ids;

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
