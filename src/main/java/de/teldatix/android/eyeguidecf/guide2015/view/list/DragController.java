package de.teldatix.android.eyeguidecf.guide2015.view.list;

import android.view.MotionEvent;
import android.view.View;

import de.teldatix.android.eyeguidecf.guide2015.adapter.ListItem;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.reorder.DragListener;
import de.teldatix.android.eyeguidecf.guide2015.reorder.ReorderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the touches on a row to the drag listener while the list is edited; keeps the favourites'
 * order when a drag ends.
 */
public class DragController implements TouchHandler {

    private static ReorderAdapter adapter;

    private final View row;
    private DragListener listener;

    public DragController(View row) {
        this.row = row;
    }

    /** The adapter whose order a finished drag stores. */
    public static void register(ReorderAdapter reorderAdapter) {
        adapter = reorderAdapter;
    }

    /** The favourites' key of an entry, "TYP:ID". */
    public static String keyOf(ListEntry entry) {
        return (entry instanceof ListItem ? ((ListItem) entry).getType() : "") + ":" + entry.getId();
    }

    public static boolean isLocked(String key) {
        return CalendarProvider.getInstance().isFavouriteLocked(key);
    }

    /** Stores the registered adapter's order as the favourites' order. */
    public static void saveOrder() {
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            keys.add(keyOf((ListEntry) adapter.getItem(i)));
        }
        CalendarProvider.getInstance().saveFavouriteOrder(keys);
    }

    public void enableEditMode(DragListener dragListener) {
        listener = dragListener;
        row.setOnTouchListener(this);
    }

    public void disableEditMode() {
        listener = null;
        row.setOnTouchListener(null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (listener == null) {
            return false;
        }
        listener.forwardTouch(view, event);
        return true;
    }
}
