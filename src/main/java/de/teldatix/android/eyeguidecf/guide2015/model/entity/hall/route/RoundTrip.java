package de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route;

/**
 * A stop of a route: its node, under the name of what is there.
 */
public class RoundTrip {

    private final RouteNode node;
    private final String name;

    public RoundTrip(RouteNode node, String name) {
        this.node = node;
        this.name = name;
    }

    public RouteNode getNode() {
        return node;
    }

    public String getName() {
        return name;
    }
}
