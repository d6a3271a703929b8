package game;

/**
 * Flags of the world while a map loads or the player changes map; the world tick does not move
 * the player or the other players while either is set.
 */
public final class WorldState {

    public static boolean loading;
    public static boolean changingMap;
}
