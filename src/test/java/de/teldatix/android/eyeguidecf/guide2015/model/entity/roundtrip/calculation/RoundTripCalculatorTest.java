/*
 * Plain JUnit tests of RoundTripCalculator with no Android runtime. They check when it switches to
 * the heuristic and what orders its exact and heuristic searches return on small distance
 * matrices. line builds a matrix of points on a line, and stops builds placeholder stops.
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.calculation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.Stop;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RoundTripCalculatorTest {

    /** Distances between points on a line. */
    private static double[][] line(double... positions) {
        // The matrix is symmetric with a zero diagonal; line(10, 30) gives 20 in both d[0][1] and
        // d[1][0].
        double[][] d = new double[positions.length][positions.length];
        for (int i = 0; i < positions.length; i++) {
            for (int j = 0; j < positions.length; j++) {
                d[i][j] = Math.abs(positions[i] - positions[j]);
            }
        }
        return d;
    }

    private static List<Stop> stops(int n) {
        List<Stop> stops = new ArrayList<Stop>();
        for (int i = 0; i < n; i++) {
            stops.add(new Stop("s" + i, "S" + i, null));
        }
        return stops;
    }

    @Test
    public void beyondEightFurtherStopsTheTripIsHeuristic() {
        // the start is not a further stop, whether it is among the stops or not
        List<Stop> nine = stops(9);
        // With the start among the nine stops there are eight further stops, still exact; with a
        // start outside them there are nine, and the trip becomes heuristic.
        assertFalse(new RoundTripCalculator(nine, nine.get(0)).isHeuristic());
        assertTrue(new RoundTripCalculator(nine, new Stop("x", "X", null)).isHeuristic());
    }

    @Test
    public void theExactOrderIsTheShortestFromTheStart() {
        // start at 10: 0 first, then 20 and 30 (10 + 20 + 10) beats 20, 30, then 0 (10 + 10 + 30)
        double[][] d = line(10, 30, 0, 20);
        assertArrayEquals(new int[]{0, 2, 3, 1}, RoundTripCalculator.exactOrder(d));
        // Index 0 is the start; the length adds only the legs along the order, 10 + 20 + 10 = 40,
        // with no leg back to the start.
        assertEquals(40, RoundTripCalculator.length(RoundTripCalculator.exactOrder(d), d), 0);
    }

    @Test
    public void theHeuristicOrderUndoesACrossing() {
        // nearest first gives 0 > 1 > 2 > 3 (1 + 1 + 10); reversing 1 > 2 gives 0 > 2 > 1 > 3 (2 + 1 + 2)
        double[][] d = {{0, 1, 2, 10}, {1, 0, 1, 2}, {2, 1, 0, 10}, {10, 2, 10, 0}};
        int[] order = RoundTripCalculator.heuristicOrder(d);
        assertArrayEquals(new int[]{0, 2, 1, 3}, order);
        // 2 + 1 + 2 = 5, again with no closing leg.
        assertEquals(5, RoundTripCalculator.length(order, d), 0);
    }
}
