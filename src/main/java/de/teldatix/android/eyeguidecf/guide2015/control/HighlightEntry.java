package de.teldatix.android.eyeguidecf.guide2015.control;

import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.Hall;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.MapObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What a highlight marks on the plans: its value (a stand or theme id) and the map objects found for it.
 */
public class HighlightEntry {

    /** A value whose objects have no place on the plans. */
    public static final int TYPE_VALUE = 1;
    /** A value with objects on the plans. */
    public static final int TYPE_OBJECTS = 2;

    private final Object value;
    private final List<MapObject> objects;

    HighlightEntry(Object value, List<MapObject> objects) {
        this.value = value;
        this.objects = objects;
    }

    public int getType() {
        return objects.isEmpty() ? TYPE_VALUE : TYPE_OBJECTS;
    }

    public Object getValue() {
        return value;
    }

    public boolean containsHall(String hallId) {
        for (MapObject object : objects) {
            if (object.getHallId().equals(hallId)) {
                return true;
            }
        }
        return false;
    }

    /** The objects on a hall (all of them for the overview map), or null if there are none. */
    public Iterable<MapObject> getMapObjects(String hallId) {
        Hall overview = GuideManager.getInstance().getOverviewMap();
        List<MapObject> result = new ArrayList<MapObject>();
        for (MapObject object : objects) {
            if (object.getHallId().equals(hallId) || (overview != null && overview.getId().equals(hallId))) {
                result.add(object);
            }
        }
        return result.isEmpty() ? null : result;
    }
}
