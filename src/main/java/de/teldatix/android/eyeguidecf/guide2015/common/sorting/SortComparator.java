/*
 * Compares list entries by title, ignoring case, after first splitting them into titles that begin
 * with a digit and the rest; a null title counts as empty and so joins the non-digit group.
 */
package de.teldatix.android.eyeguidecf.guide2015.common.sorting;

import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

import java.util.Comparator;

/**
 * Orders entries by title, ignoring case; titles starting with a digit go first or last.
 */
public class SortComparator implements Comparator<ListEntry> {

    private final boolean numericsFirst;

    public SortComparator(boolean numericsFirst) {
        this.numericsFirst = numericsFirst;
    }

    @Override
    public int compare(ListEntry a, ListEntry b) {
        String ta = a.getTitle() != null ? a.getTitle() : "";
        String tb = b.getTitle() != null ? b.getTitle() : "";
        boolean da = ta.length() > 0 && Character.isDigit(ta.charAt(0));
        boolean db = tb.length() > 0 && Character.isDigit(tb.charAt(0));
        if (da != db) {
            // With numericsFirst true, "3D" against "Atelier" gives -1, so the digit title sorts
            // first.
            return da == numericsFirst ? -1 : 1;
        }
        return ta.compareToIgnoreCase(tb);
    }
}
