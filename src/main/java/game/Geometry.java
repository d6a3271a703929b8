package game;

import java.util.Random;

/**
 * Distances between map positions and random numbers.
 */
public final class Geometry {

    private static final Random rng = new Random();

    /** Straight-line distance between (x1, y1) and (x2, y2), rounded down. */
    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /** Distance counted in steps that may go diagonally: the larger of the two axis gaps. */
    public static int stepDistance(int x1, int y1, int x2, int y2) {
        return Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A random number from lo to hi, both included. */
    public static int random(int lo, int hi) {
        if (hi <= lo) {
            return lo;
        }
        return lo + rng.nextInt(hi - lo + 1);
    }
}
