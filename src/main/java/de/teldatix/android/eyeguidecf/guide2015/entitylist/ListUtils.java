package de.teldatix.android.eyeguidecf.guide2015.entitylist;

import de.teldatix.android.eyeguidecf.guide2015.adapter.EntityListAdapter;

/**
 * Rules of the list screens.
 */
public class ListUtils {

    /** Lists longer than this get the fast scroller. */
    static final int FAST_SCROLL_MIN_COUNT = 50;

    public static boolean isFastScrollNeeded(EntityListAdapter adapter) {
        return adapter.getCount() > FAST_SCROLL_MIN_COUNT;
    }
}
