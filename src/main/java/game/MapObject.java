package game;

/**
 * An object standing on the map (a chest, a sign, a gatherable thing) that the player can walk to
 * and open. Its position is the bottom centre of its box.
 */
public final class MapObject {

    public int posX;
    public int posY;
    public int width;
    public int height;
    /** 1 once the object has been opened; it is then no longer offered as a target. */
    public byte state;
    /** Cleared when the canvas drops its map objects. */
    public boolean active = true;
}
