package de.teldatix.android.eyeguidecf.guide2015.reorder;

import android.widget.ListAdapter;

/**
 * A list's adapter whose entries the user can move.
 */
public interface ReorderAdapter extends ListAdapter {

    /** Moves the entry; false if it keeps its place. */
    boolean moveItem(int from, int to);
}
