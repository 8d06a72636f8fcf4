package de.teldatix.android.eyeguidemap.lib.graphic;

import de.teldatix.android.eyeguidemap.lib.model.Area;

import java.util.List;

/**
 * Learns of taps on a map: on clickable areas, or on none.
 */
public class MapListener {

    public void onAreasClicked(List<Area> areas) {
    }

    public void onEmptyClick() {
    }
}
