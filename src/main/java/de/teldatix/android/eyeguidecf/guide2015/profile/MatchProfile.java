/*
 * Holds one matchmaking profile on top of the shared person fields: selected and favorite flags,
 * theme sets keyed by code, and an id setter.
 */
package de.teldatix.android.eyeguidecf.guide2015.profile;

import java.util.HashMap;

import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.person.BaseProfile;

public class MatchProfile extends BaseProfile implements ListEntry {

    public boolean selected;
    public boolean favorite;
    public HashMap<String, ThemeSet> themes = new HashMap<String, ThemeSet>();

    public void setId(String id) {
        this.id = id;
    }

}
