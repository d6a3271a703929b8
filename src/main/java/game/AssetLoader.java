package game;

/**
 * Fetches art that is not packaged with the client.
 */
public final class AssetLoader {

    /** Asks for the animation with this id, whose file was not found. */
    public static void requestAnimation(int id) {
        // GAP: Job 5 – Enter the world / change map
    }
}
