package game;

/**
 * Another player on the map. The canvas keeps them in animationCache under their id ("" + charId).
 */
public final class Monster extends Actor {

    /** Cleared when the player leaves the view or the game; such a player is not targeted. */
    public boolean visible = true;
    /** Action the server last sent for this player; -1 when there is none. */
    public int actionId = -1;
    public String guild = "";

    public Monster() {
        super((byte) 1);
    }

    /** One world tick: plays the actions the server sent for this player. */
    public final void update() {
        // GAP: Job 6 – Move and navigate (walking, auto-route, world map)
    }
}
