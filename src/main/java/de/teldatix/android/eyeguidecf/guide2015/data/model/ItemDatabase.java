package de.teldatix.android.eyeguidecf.guide2015.data.model;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ItemList;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ProductItem;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;

/**
 * Single entries of the guide database.
 */
public class ItemDatabase {

    /** The theme with the id, or null. */
    public static ProductItem findItem(String id) {
        return new ItemList().getItem(ListMode.DETAIL, id);
    }

    /** The name of the exhibitor with the id, or null if the guide has none. */
    public static String findExhibitor(String id) {
        Cursor cursor = DatabaseHelper.getInstance().query("SELECT NAME FROM firmen WHERE ID = ?", id);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
