package de.teldatix.android.eyeguidecf.guide2015.common.sorting;

/**
 * Where titles starting with a digit go in an alphabetical list.
 */
public enum SortOrder {
    S_ORDER_NUMERICS_FIRST, S_ORDER_NUMERICS_LAST
}
