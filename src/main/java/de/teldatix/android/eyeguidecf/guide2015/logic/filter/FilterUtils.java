package de.teldatix.android.eyeguidecf.guide2015.logic.filter;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Matched themes narrowed to a filter.
 */
public class FilterUtils {

    /** The ids that are choices of the filter (themes below its theme), in their order. */
    public static List<String> filter(String filterId, List<String> ids) {
        List<String> result = new ArrayList<String>();
        for (String id : ids) {
            Cursor cursor = DatabaseHelper.getInstance().query("SELECT ID FROM themen WHERE ID = ? AND OBERTHEMA_ID = ?", id, filterId);
            try {
                if (cursor.moveToFirst()) {
                    result.add(id);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
