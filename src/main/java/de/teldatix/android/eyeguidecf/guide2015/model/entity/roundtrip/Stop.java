package de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip;

import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route.RouteNode;
import de.teldatix.android.eyeguidecf.util.StringUtils;

/**
 * A stand on a round trip, at its node of the route graph, named by the exhibitor there.
 */
public class Stop {

    private final String standId;
    private final String title;
    private final RouteNode node;

    public Stop(String standId, String title, RouteNode node) {
        this.standId = standId;
        this.title = title;
        this.node = node;
    }

    public String getStandId() {
        return standId;
    }

    public CharSequence getTitle() {
        return title;
    }

    public RouteNode getNode() {
        return node;
    }

    /** The hall plan of the stop's hall. */
    public String getUrl() {
        return StringUtils.hallPlanUri(node.getHallId(), title).toString();
    }
}
