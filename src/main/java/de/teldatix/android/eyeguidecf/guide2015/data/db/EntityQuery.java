/*
 * Subclasses supply the statement head through select and turn each row into an entry through
 * read. Conditions added with where build up in this instance, together with their bound values.
 * query joins select, the WHERE clause and orderBy, binds the values in order and reads every row.
 * Conditions stay on the object after each query.
 */
package de.teldatix.android.eyeguidecf.guide2015.data.db;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of the guide database whose rows become list entries.
 */
public abstract class EntityQuery {

    /**
     * Empty at first; the first condition gets " WHERE " and each later one gets " AND ".
     */
    private final StringBuilder where = new StringBuilder();
    /**
     * Kept in the order the conditions were added, which must match the order of the '?' in the
     * SQL.
     */
    private final List<String> args = new ArrayList<String>();

    /** The statement up to its WHERE clause. */
    protected abstract String select();

    protected abstract ListEntry read(Cursor c);

    /** Adds a condition; each '?' in it takes the next value. */
    protected void where(String condition, String... values) {
        where.append(where.length() == 0 ? " WHERE " : " AND ").append(condition);
        for (String value : values) {
            args.add(value);
        }
    }

    /** The marks "?,?,..." for n values. */
    protected static String marks(int n) {
        // marks(3) gives "?,?,?"; marks(0) gives "".
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < n; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return marks.toString();
    }

    /**
     * Appended right after the WHERE clause, so an override must begin with a space, such as "
     * ORDER BY TITLE".
     */
    protected String orderBy() {
        return "";
    }

    public ArrayList<ListEntry> query(ListMode mode) {
        ArrayList<ListEntry> result = new ArrayList<ListEntry>();
        // Runs on the readable database; an empty result gives an empty list.
        Cursor c = DatabaseHelper.getInstance().query(select() + where + orderBy(), args.toArray(new String[args.size()]));
        try {
            while (c.moveToNext()) {
                result.add(read(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The "ID = ?" condition stays on this object, so later query or count calls are also limited
     * to this id.
     */
    public ListEntry queryById(ListMode mode, String id) {
        where("ID = ?", id);
        ArrayList<ListEntry> result = query(mode);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Counts by running the full query and reading every row.
     */
    public int count() {
        return query(ListMode.LIST).size();
    }
}
