/*
 * Favourites live in the favoriten table, one row per type and id, with a POSITION for their order
 * and a GESPERRT lock flag. load and save exchange the whole list as a JSON array. isFavorite and
 * setFavorite look up, add or remove a single entry, and setFavorite then tells GuideManager. save
 * works in one transaction, so the table is either fully replaced or left as it was.
 */
package de.teldatix.android.eyeguidecf.guide2015.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.teldatix.android.eyeguidecf.guide2015.control.GuideManager;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The visitor's favourites in the guide database's table favoriten (TYP 'firma' for an exhibitor,
 * 'vortrag' for a talk), in their order, as the sync sends them: [{"type": TYP, "id": ID}, ...].
 */
public class FavoritesStore {

    /**
     * Rows come back sorted by POSITION, so the array order is the list order; an empty table
     * gives an empty array.
     */
    public static JSONArray load() throws JSONException {
        JSONArray favorites = new JSONArray();
        Cursor cursor = DatabaseHelper.getInstance().query("SELECT TYP, ID FROM favoriten ORDER BY POSITION");
        try {
            while (cursor.moveToNext()) {
                favorites.put(new JSONObject().put("type", cursor.getString(0)).put("id", cursor.getString(1)));
            }
        } finally {
            // Closing in finally releases the cursor even when building a JSONObject throws.
            cursor.close();
        }
        return favorites;
    }

    /** Replaces the favourites by the given ones, in their order; each one that stays keeps its lock. */
    public static void save(JSONArray favorites) throws JSONException {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            // Locks are read into keys of the form "TYP:ID", such as "vortrag:7", before the
            // delete below wipes the GESPERRT values.
            Set<String> locked = new HashSet<String>();
            Cursor cursor = db.rawQuery("SELECT TYP, ID FROM favoriten WHERE GESPERRT != 0", null);
            while (cursor.moveToNext()) {
                locked.add(cursor.getString(0) + ":" + cursor.getString(1));
            }
            cursor.close();
            // Every row is removed and the list is written anew; inside the transaction a failing
            // getJSONObject, getString or insertOrThrow rolls this delete back.
            db.delete("favoriten", null, null);
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject favorite = favorites.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("TYP", favorite.getString("type"));
                values.put("ID", favorite.getString("id"));
                // The array index becomes POSITION, so positions run 0 to n-1 without gaps; for
                // example, three favourites get 0, 1 and 2.
                values.put("POSITION", i);
                // If "vortrag:7" was locked before and is still in the array, it gets 1; an entry
                // not locked before, or a new one, gets 0.
                values.put("GESPERRT", locked.contains(favorite.getString("type") + ":" + favorite.getString("id")) ? 1 : 0);
                db.insertOrThrow("favoriten", null, values);
            }
            // Without this call, endTransaction rolls everything back and the old favourites stay.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when at least one row matches; the cursor is closed before returning.
     */
    public static boolean isFavorite(String type, String id) {
        Cursor c = DatabaseHelper.getInstance().query("SELECT 1 FROM favoriten WHERE TYP = ? AND ID = ?", type, id);
        boolean favorite = c.moveToFirst();
        c.close();
        return favorite;
    }

    /** Marks or unmarks an entry; a new favourite goes to the end of the list. */
    public static void setFavorite(String type, String id, boolean favorite) {
        if (favorite) {
            ContentValues values = new ContentValues();
            values.put("TYP", type);
            values.put("ID", id);
            // MAX over an empty table is NULL, so the first favourite gets 0; with positions 0, 1
            // and 4 the new one gets 5.
            Cursor c = DatabaseHelper.getInstance().query("SELECT COALESCE(MAX(POSITION) + 1, 0) FROM favoriten");
            c.moveToFirst();
            values.put("POSITION", c.getInt(0));
            c.close();
            // CONFLICT_IGNORE drops an insert that breaks a table constraint without an error;
            // GESPERRT is not set here.
            DatabaseHelper.getInstance().getWritableDatabase().insertWithOnConflict("favoriten", null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            DatabaseHelper.getInstance().getWritableDatabase().delete("favoriten", "TYP = ? AND ID = ?", new String[] { type, id });
        }
        // Listeners are told after both marking and unmarking, even when no row changed.
        GuideManager.getInstance().onFavouritesChanged();
    }
}
