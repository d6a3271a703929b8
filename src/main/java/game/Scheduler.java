package game;

/**
 * Work run on the game thread once per frame of the game loop.
 */
public final class Scheduler {

    /** Hands the server messages that arrived since the last frame to the code that reads them. */
    public static void tick() {
        if (GameCanvas.connection != null) {
            GameCanvas.connection.dispatch();
        }
    }
}
