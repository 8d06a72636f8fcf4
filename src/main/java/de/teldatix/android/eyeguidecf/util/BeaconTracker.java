package de.teldatix.android.eyeguidecf.util;

/**
 * Follows the beacons of the venue whose plan is shown.
 */
public class BeaconTracker {

    private static BeaconTracker instance;

    private String venueId;

    public static synchronized BeaconTracker getInstance() {
        if (instance == null) {
            instance = new BeaconTracker();
        }
        return instance;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }
}
