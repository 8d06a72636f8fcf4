package de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip;

import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;

import java.util.ArrayList;

/**
 * The stops a round trip visits: the favourite exhibitors' stands.
 */
public class RoundTripCalculatorFactory {

    /** The most stands a round trip visits. */
    public static final int MAX_STOPS = 96;

    public ArrayList<Stop> getEntries(ListMode mode) {
        return new StopSource(MAX_STOPS).getStops(mode);
    }
}
