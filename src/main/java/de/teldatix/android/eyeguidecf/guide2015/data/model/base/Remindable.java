package de.teldatix.android.eyeguidecf.guide2015.data.model.base;

import de.teldatix.android.eyeguidecf.guide2015.data.FavoritesStore;

/**
 * An entry the visitor can mark as a favourite; the favourites table keeps it under its type.
 */
public interface Remindable {

    /** The state of a marked entry; 0 is unmarked. */
    int FAVORITE = 8;

    String getId();

    /** The favourites table's TYP for this kind of entry ('firma', 'vortrag', ...). */
    String getFavoriteType();

    default int getFavoriteState() {
        return FavoritesStore.isFavorite(getFavoriteType(), getId()) ? FAVORITE : 0;
    }

    /** The state a tap on the entry's star leads to. */
    default int getNextFavoriteState() {
        return getFavoriteState() == FAVORITE ? 0 : FAVORITE;
    }
}
