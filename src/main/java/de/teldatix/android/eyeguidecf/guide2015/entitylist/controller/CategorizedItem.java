package de.teldatix.android.eyeguidecf.guide2015.entitylist.controller;

import de.teldatix.android.eyeguidecf.guide2015.adapter.filter.FilterEntry;

/**
 * A list controller whose list is one category's entries.
 */
public interface CategorizedItem {

    FilterEntry getCategory();
}
