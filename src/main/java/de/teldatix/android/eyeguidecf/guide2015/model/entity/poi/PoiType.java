package de.teldatix.android.eyeguidecf.guide2015.model.entity.poi;

import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * A kind of point of interest (toilets, exits, ...), with the number of its objects on the shown map.
 */
public class PoiType implements ListEntry {

    private final String id;
    private final String name;
    private final String iconName;
    private int count;

    PoiType(String id, String name, String iconName) {
        this.id = id;
        this.name = name;
        this.iconName = iconName;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconName() {
        return iconName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The name, as the lists show their entries. */
    @Override
    public String getTitle() {
        return getName();
    }
}
