/*
 * Immutable value that pairs a stand's id with the id and name of its hall, all set once in the
 * constructor.
 */
package de.teldatix.android.eyeguidecf.data.model;

/**
 * A stand with the hall it stands in.
 */
public class StandInfo {

    private final String standId;
    private final String hallId;
    private final String hallName;

    /**
     * No argument is checked; null values are stored as given.
     */
    public StandInfo(String standId, String hallId, String hallName) {
        this.standId = standId;
        this.hallId = hallId;
        this.hallName = hallName;
    }

    public String getStandId() {
        return standId;
    }

    public String getHallId() {
        return hallId;
    }

    public String getHallName() {
        return hallName;
    }
}
