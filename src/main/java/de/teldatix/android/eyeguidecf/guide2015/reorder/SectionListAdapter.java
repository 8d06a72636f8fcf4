package de.teldatix.android.eyeguidecf.guide2015.reorder;

import android.widget.SectionIndexer;

import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ItemList;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.view.SectionInfo;
import de.teldatix.android.eyeguidecf.guide2015.view.list.ItemListView;

import java.util.ArrayList;

/**
 * A list's entries in sections, each starting at its position, for the list's fast scroller.
 */
public abstract class SectionListAdapter extends ItemList implements SectionIndexer {

    protected final ArrayList<ListEntry> entries;
    protected final SectionInfo[] sections;
    protected final Integer[] sectionStarts;

    /**
     * @param listView the list that shows the entries, or null if it is not known yet
     * @param initType the kind of the entries, as the list's controller names it
     */
    public SectionListAdapter(ItemListView listView, ArrayList<ListEntry> entries, int initType, SectionInfo[] sections, Integer[] sectionStarts) {
        super(entries);
        this.entries = entries;
        this.sections = sections;
        this.sectionStarts = sectionStarts;
    }

    @Override
    public Object[] getSections() {
        return sections != null ? sections : new SectionInfo[0];
    }

    @Override
    public int getPositionForSection(int section) {
        return sectionStarts != null && section < sectionStarts.length ? sectionStarts[section] : 0;
    }
}
