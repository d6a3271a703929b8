package game;

/**
 * Fetches art that is not packaged with the client.
 */
public final class AssetLoader {

    /**
     * Asks for the animation with this id, whose file was not found. No art ships with the client
     * and the server has none to send, so nothing is asked and the animation stays missing.
     */
    public static void requestAnimation(int id) {
    }
}
