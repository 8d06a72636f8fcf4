package de.teldatix.android.eyeguidecf.guide2015.data;

/**
 * A screen that shows the guide's lists and follows their changes.
 */
public interface ListChangeListener {

    /** The entries of the given key and type changed; count is their number, if known. */
    void onItemsChanged(String key, Class type, Integer count);

    void onFavouritesChanged();

    void onListInvalidated();
}
