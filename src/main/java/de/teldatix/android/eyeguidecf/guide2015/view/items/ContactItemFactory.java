/*
 * Every person gets the same person icon, whatever is passed in.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.items;

import de.teldatix.android.eyeguidecf.data.model.ExhibitorPerson;
import de.teldatix.android.eyeguidecf.faf16.R;

/**
 * The icons of contact rows.
 */
public class ContactItemFactory {

    public static int getIcon(ExhibitorPerson person) {
        return R.drawable.icon_person;
    }
}
