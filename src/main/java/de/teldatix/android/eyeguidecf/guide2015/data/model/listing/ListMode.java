package de.teldatix.android.eyeguidecf.guide2015.data.model.listing;

/**
 * Whether entries are loaded for a list or for a detail screen.
 */
public enum ListMode {
    LIST, DETAIL
}
