package de.teldatix.android.eyeguidecf.guide2015.reorder.sort;

/**
 * The orders of the guide's lists, each as the ORDER BY clause over a list's columns TITLE, POS
 * (the favourites' own order, a talk's start), HALL, BOOTH and COUNTRY.
 */
public enum SortOrder {
    MANUAL("POS"),
    HALL_AND_S_ORDER("HALL COLLATE NOCASE, TITLE COLLATE NOCASE"),
    HALL_AND_BOOTH("HALL COLLATE NOCASE, BOOTH COLLATE NOCASE"),
    S_ORDER_NUMERICS_FIRST("TITLE GLOB '[0-9]*' DESC, TITLE COLLATE NOCASE"),
    S_ORDER_NUMERICS_LAST("TITLE GLOB '[0-9]*', TITLE COLLATE NOCASE"),
    COUNTRY("COUNTRY COLLATE NOCASE, TITLE COLLATE NOCASE");

    private final String orderBy;

    SortOrder(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
