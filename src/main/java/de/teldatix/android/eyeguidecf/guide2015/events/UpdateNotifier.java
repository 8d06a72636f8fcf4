/*
 * Keeps one shared list of screens to tell when the favourites change. Screens register and
 * unregister themselves, and notifyFavouritesChanged calls each registered one once.
 */
package de.teldatix.android.eyeguidecf.guide2015.events;

import de.teldatix.android.eyeguidecf.guide2015.data.ListChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens of changes to the guide's lists.
 */
public class UpdateNotifier {

    private static final UpdateNotifier INSTANCE = new UpdateNotifier();

    private final List<ListChangeListener> listeners = new ArrayList<ListChangeListener>();

    public static UpdateNotifier getInstance() {
        return INSTANCE;
    }

    public void register(ListChangeListener listener) {
        // A listener that is already registered is not added again, so it gets one call per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(ListChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyFavouritesChanged() {
        // Loops over a copy, so a listener can unregister itself during its callback without
        // breaking the loop over the list.
        for (ListChangeListener listener : new ArrayList<ListChangeListener>(listeners)) {
            listener.onFavouritesChanged();
        }
    }
}
