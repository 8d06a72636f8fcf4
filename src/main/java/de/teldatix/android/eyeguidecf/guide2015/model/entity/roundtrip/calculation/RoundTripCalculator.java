/*
 * Turns a start stop and a list of further stops into the legs of the shortest open tour that
 * begins at the start and does not return to it. call() runs Dijkstra's algorithm for every
 * ordered pair of stops to fill a path matrix and a distance matrix. It then chooses an order with
 * exactOrder or heuristicOrder and cuts that order into consecutive legs. Stop 0 is always the
 * start, and both orderings keep it first. The result is null when there are no further stops, or
 * when any pair of stops is not connected.
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.calculation;

import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route.RouteGraph;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route.RouteNode;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.Stop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The shortest tour from a start through all stops over the guide's route graph, as its legs.
 * Up to EXACT_LIMIT further stops every order is tried; beyond that the tour is a heuristic one:
 * always the nearest stop next, then improved by reversing stretches while that shortens it.
 * The tour is null if a stop can't be reached.
 */
public class RoundTripCalculator implements Callable<Object> {

    /**
     * With the limit of 8 further stops, the exact search tries at most 8! = 40320 orders.
     */
    static final int EXACT_LIMIT = 8;

    /**
     * Index 0 is the start. The remaining stops follow in the order of the entries.
     */
    private final List<Stop> stops = new ArrayList<Stop>();

    public RoundTripCalculator(List<Stop> entries, Stop start) {
        stops.add(start);
        for (Stop stop : entries) {
            // Entries at the start's own stand are dropped so that the start is not visited twice.
            if (!stop.getStandId().equals(start.getStandId())) {
                stops.add(stop);
            }
        }
    }

    /**
     * Counts only the stops after the start.
     */
    public boolean isHeuristic() {
        return stops.size() - 1 > EXACT_LIMIT;
    }

    @Override
    public ArrayList<RoundTrip> call() {
        int n = stops.size();
        // Only the start is left, so there is nothing to visit.
        if (n < 2) {
            return null;
        }
        RouteGraph graph = new RouteGraph();
        // Every ordered pair gets its own shortest-path search: n·(n−1) searches, for example 72
        // with 9 stops.
        List<RouteNode>[][] paths = new List[n][n];
        double[][] distance = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                if (i != j) {
                    paths[i][j] = graph.getShortestPath(stops.get(i).getNode(), stops.get(j).getNode());
                    // A single unreachable pair makes the whole tour null.
                    if (paths[i][j] == null) {
                        return null;
                    }
                    // The distance is the sum of the way lengths along the path. The diagonal
                    // stays 0.
                    for (int k = 1; k < paths[i][j].size(); k++) {
                        distance[i][j] += graph.getLength(paths[i][j].get(k - 1), paths[i][j].get(k));
                    }
                }
            }
        }
        int[] order = isHeuristic() ? heuristicOrder(distance) : exactOrder(distance);
        ArrayList<RoundTrip> legs = new ArrayList<RoundTrip>();
        // An order of n stops gives n−1 legs, each taking its path and distance from the matrices.
        for (int k = 1; k < n; k++) {
            int from = order[k - 1];
            int to = order[k];
            legs.add(new RoundTrip(stops.get(from), stops.get(to), paths[from][to], distance[from][to]));
        }
        return legs;
    }

    /**
     * The length of an open order, with no leg back to the start. For example, [0,2,1] gives
     * distance[0][2] + distance[2][1].
     */
    static double length(int[] order, double[][] distance) {
        double length = 0;
        for (int k = 1; k < order.length; k++) {
            length += distance[order[k - 1]][order[k]];
        }
        return length;
    }

    /** The shortest of all orders that start at stop 0. */
    static int[] exactOrder(double[][] distance) {
        // Starts from the identity order, with the start fixed at position 0.
        int[] order = new int[distance.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // The identity order serves as the first best candidate. Because a later order replaces it
        // only if strictly shorter, ties keep the order found first.
        int[] best = order.clone();
        permute(order, 1, distance, best);
        return best;
    }

    /**
     * Fills positions k and on with every arrangement of the remaining indices, in place. Swapping
     * back after the recursive call restores the order before the next choice is made for position
     * k.
     */
    private static void permute(int[] order, int k, double[][] distance, int[] best) {
        if (k == order.length) {
            // The best length is recomputed for each full order, which costs O(n) per leaf.
            if (length(order, distance) < length(best, distance)) {
                System.arraycopy(order, 0, best, 0, order.length);
            }
            return;
        }
        for (int i = k; i < order.length; i++) {
            swap(order, k, i);
            permute(order, k + 1, distance, best);
            swap(order, k, i);
        }
    }

    private static void swap(int[] order, int a, int b) {
        int t = order[a];
        order[a] = order[b];
        order[b] = t;
    }

    /** The nearest stop next from stop 0, then stretches reversed while that shortens the tour. */
    static int[] heuristicOrder(double[][] distance) {
        int n = distance.length;
        int[] order = new int[n];
        boolean[] visited = new boolean[n];
        visited[0] = true;
        for (int k = 1; k < n; k++) {
            // Nearest neighbour: chooses the unvisited stop closest to the one placed last. The
            // strict < keeps the lower index on ties.
            int next = -1;
            for (int j = 0; j < n; j++) {
                if (!visited[j] && (next == -1 || distance[order[k - 1]][j] < distance[order[k - 1]][next])) {
                    next = j;
                }
            }
            order[k] = next;
            visited[next] = true;
        }
        // 2-opt pass: reverses each stretch a..b and keeps the reversal if it shortens the tour.
        // Example: [0,3,1,2] with a=1, b=3 becomes [0,2,1,3]. Because a starts at 1, the start
        // stays first.
        boolean improved = true;
        while (improved) {
            improved = false;
            for (int a = 1; a < n - 1; a++) {
                for (int b = a + 1; b < n; b++) {
                    int[] candidate = order.clone();
                    for (int i = a, j = b; i < j; i++, j--) {
                        swap(candidate, i, j);
                    }
                    // The 1e-9 margin keeps reversals that only appear shorter through rounding
                    // from being accepted again and again.
                    if (length(candidate, distance) < length(order, distance) - 1e-9) {
                        order = candidate;
                        improved = true;
                    }
                }
            }
        }
        return order;
    }
}
