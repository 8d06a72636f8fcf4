package de.teldatix.android.eyeguidecf.guide2015.data.model.listing;

/**
 * An entry of one of the guide's lists.
 */
public interface ListEntry {

    String getId();

    String getTitle();

    /** Whether the entry's screen pages through the list it was opened from. */
    default boolean isExpandable() {
        return false;
    }
}
