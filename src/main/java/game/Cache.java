package game;

/**
 * Data the client keeps for one session with the server, dropped when the session is closed.
 */
public final class Cache {

    public static void clear() {
        // GAP: Job 26 – Switch character, log out, exit
    }
}
