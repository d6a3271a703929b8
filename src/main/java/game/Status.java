package game;

/**
 * Flags that hold back key input: while paused every key is dropped, while locked the overlays
 * and screens get no keys.
 */
public final class Status {

    public static boolean paused;
    public static boolean locked;
}
