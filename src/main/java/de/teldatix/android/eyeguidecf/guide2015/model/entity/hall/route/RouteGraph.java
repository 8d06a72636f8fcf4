/*
 * Loads the whole route graph from the database in the constructor and keeps it as two maps keyed
 * by node id: the nodes, and for each node its neighbours with the way lengths. getShortestPath
 * runs Dijkstra's algorithm over the neighbour map. getLength reads the length of one direct way,
 * for example between two consecutive nodes of a returned path. Each new RouteGraph queries the
 * database again, and the instance never changes after the constructor.
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * The guide's route graph: its nodes (wegpunkte) and the ways between them (wege, both directions,
 * with their length in meters), across halls and building transitions.
 */
public class RouteGraph {

    /**
     * Every node read from wegpunkte, by id.
     */
    private final Map<String, RouteNode> nodes = new HashMap<String, RouteNode>();
    /**
     * Node id to neighbour id to way length. Every known node has an entry, even one with no ways,
     * so ways.get(id) is never null for a node of the graph.
     */
    private final Map<String, Map<String, Double>> ways = new HashMap<String, Map<String, Double>>();

    public RouteGraph() {
        Cursor c = DatabaseHelper.getInstance().query("SELECT " + RouteNode.COLUMNS + " FROM wegpunkte");
        try {
            while (c.moveToNext()) {
                RouteNode node = new RouteNode(c);
                nodes.put(node.getId(), node);
                // The empty neighbour map is created here so that the ways loop and
                // getShortestPath can call ways.get on any loaded node.
                ways.put(node.getId(), new HashMap<String, Double>());
            }
        } finally {
            c.close();
        }
        c = DatabaseHelper.getInstance().query("SELECT VON, NACH, LAENGE FROM wege");
        try {
            while (c.moveToNext()) {
                // A way is kept only if both of its ends are loaded nodes. If two rows join the
                // same pair, the one read later overwrites the length.
                if (ways.containsKey(c.getString(0)) && ways.containsKey(c.getString(1))) {
                    ways.get(c.getString(0)).put(c.getString(1), c.getDouble(2));
                    // Each way is stored in both directions, so the graph is undirected.
                    ways.get(c.getString(1)).put(c.getString(0), c.getDouble(2));
                }
            }
        } finally {
            c.close();
        }
    }

    /** The node at a stand, or null. */
    public RouteNode getStandNode(String standId) {
        // A linear scan over all nodes. HashMap order is unspecified, so if several nodes name the
        // same stand, any one of them may be returned.
        for (RouteNode node : nodes.values()) {
            // A null standId never matches, so it yields null.
            if (standId != null && standId.equals(node.getStandId())) {
                return node;
            }
        }
        return null;
    }

    public double getLength(RouteNode from, RouteNode to) {
        // The two nodes must be joined directly by a way. Otherwise the inner get returns null,
        // and the unboxing to double throws.
        return ways.get(from.getId()).get(to.getId());
    }

    /** The shortest path from one node to another, both included, or null if none leads there. */
    public List<RouteNode> getShortestPath(RouteNode from, RouteNode to) {
        final Map<String, Double> distance = new HashMap<String, Double>();
        Map<String, String> previous = new HashMap<String, String>();
        // The comparator reads the distance map at the moment of comparison. A PriorityQueue does
        // not reorder an element whose key has changed, which is why the relaxation step removes a
        // node and adds it again.
        PriorityQueue<String> open = new PriorityQueue<String>(11, (a, b) -> Double.compare(distance.get(a), distance.get(b)));
        distance.put(from.getId(), 0.0);
        open.add(from.getId());
        while (!open.isEmpty()) {
            // With non-negative way lengths, the node polled first has its final distance.
            String id = open.poll();
            // The search stops as soon as the target is polled; the rest of the graph is left
            // unexplored.
            if (id.equals(to.getId())) {
                List<RouteNode> path = new ArrayList<RouteNode>();
                // The walk ends at the start node, because it never gets a previous entry. If from
                // and to are the same node, the path is just that node.
                for (String step = id; step != null; step = previous.get(step)) {
                    path.add(nodes.get(step));
                }
                Collections.reverse(path);
                return path;
            }
            for (Map.Entry<String, Double> way : ways.get(id).entrySet()) {
                double d = distance.get(id) + way.getValue();
                Double known = distance.get(way.getKey());
                // Example: if a neighbour is known at 30 m and the way through id gives 25 m, its
                // distance, predecessor and place in the queue are replaced.
                if (known == null || d < known) {
                    open.remove(way.getKey());
                    distance.put(way.getKey(), d);
                    previous.put(way.getKey(), id);
                    open.add(way.getKey());
                }
            }
        }
        // The queue ran empty without reaching the target, so no way connects the two nodes.
        return null;
    }
}
