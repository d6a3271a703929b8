package game;

/**
 * Work run on the game thread once per frame of the game loop.
 */
public final class Scheduler {

    public static void tick() {
        // GAP: Job 27 – Connection upkeep (waiting, time-outs, reconnect)
    }
}
