package de.teldatix.android.eyeguidecf.guide2015.entitylist.controller;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.guide2015.reorder.sort.SortOrder;

/**
 * The person list's controller, filtered by the filter panel's category.
 */
public class PersonListController extends RoundTripItem {

    public PersonListController(Uri uri, DataLoadListener listener, String title, String sql, String categorySql, String filtersSql, SortOrder[] sortOrders, String defaultOrder) {
        super(uri, listener, title, sql, categorySql, filtersSql, sortOrders, defaultOrder);
    }

    /** Changed settings of the panel start a new search: the typed text no longer applies. */
    public void applyFilter(boolean isSettingsChanged) {
        if (isSettingsChanged) {
            filterText = null;
        }
    }
}
