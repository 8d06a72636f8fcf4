package de.teldatix.android.eyeguidecf.data;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.model.StandInfo;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

/**
 * Single facts from the guide database.
 */
public enum DataRepository {
    INSTANCE;

    /** The stand with its hall, or null for an unknown stand. */
    public StandInfo getStandInfo(String standId) {
        Cursor c = DatabaseHelper.getInstance().query(
                "SELECT s.ID, h.ID, h.NAME FROM staende s JOIN hallen h ON h.ID = s.HALLE_ID WHERE s.ID = ?", standId);
        try {
            return c.moveToFirst() ? new StandInfo(c.getString(0), c.getString(1), c.getString(2)) : null;
        } finally {
            c.close();
        }
    }
}
