package game;

/**
 * Fixed ids the caches treat specially.
 */
public final class Constants {

    /**
     * Animation ids that stay cached when the caches are released: the waiting spinner (630),
     * the dead player's marker (3504) and the player's effect 6001.
     */
    public static final short[] reserved = {630, 3504, 6001};
}
