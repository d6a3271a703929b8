package game;

/**
 * Holds the own character, for code that reaches it without the canvas.
 */
public final class Player {

    /** The own character; the Actor constructor sets it when it makes the player (kind 0). */
    public static Actor self;
}
