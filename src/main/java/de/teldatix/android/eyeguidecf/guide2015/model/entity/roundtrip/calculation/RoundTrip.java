package de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.calculation;

import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route.RouteNode;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.Stop;

import java.util.List;

/**
 * A leg of a round trip: the way from one stop to the next over the route graph.
 */
public class RoundTrip {

    private final Stop start;
    private final Stop end;
    private final List<RouteNode> path;
    private final double length;

    public RoundTrip(Stop start, Stop end, List<RouteNode> path, double length) {
        this.start = start;
        this.end = end;
        this.path = path;
        this.length = length;
    }

    public Stop getStart() {
        return start;
    }

    public Stop getEnd() {
        return end;
    }

    /** The nodes from the start's to the end's, both included. */
    public List<RouteNode> getPath() {
        return path;
    }

    /** The length in meters. */
    public double getLength() {
        return length;
    }
}
