package de.teldatix.android.eyeguidecf.guide2015.view.items;

import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * The icons of rows for entries other than persons.
 */
public class DetailItemFactory {

    public static int getIcon(ListEntry entry) {
        return R.drawable.icon_exhibitor_pres;
    }
}
