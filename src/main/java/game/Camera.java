package game;

/**
 * The current map: its size, its 16 px tiles and which of them can be walked on, its gates and
 * spawn tile, and the camera offset (the world point at the view's top left). Tiles are numbered
 * row by row: tile t is at column t % columns, row t / columns.
 */
public final class Camera {

    /** World coordinates of the view's top left; world x minus offsetX is screen x. */
    public static int offsetX;
    public static int offsetY;

    public int columns;
    /** Size of the map in pixels. */
    public int pixelWidth;
    public int pixelHeight;
    /** The map's tile data, as the tile layers are built from it. */
    public byte[] mapData;
    /** Gates out of this map: their tiles, gateCount of them. */
    public byte gateCount;
    public int[] gateTiles;
    /** Tile the player is put back on when lost or recalled. */
    public int spawnTile;
    public boolean pvpAllowed;
    public boolean revealed;
    /** Set to 0 when the canvas empties its caches. */
    public int x;
    /** One byte per tile, not 0 where the tile cannot be walked on; null when all can. */
    byte[] blocked;

    /** Forgets the map when the player leaves the world. */
    public final void reset() {
        columns = 0;
        pixelWidth = 0;
        pixelHeight = 0;
        mapData = null;
        gateCount = 0;
        gateTiles = null;
        spawnTile = 0;
        pvpAllowed = false;
        revealed = false;
        blocked = null;
    }

    /** Draws the map frame: the tile layers and what stands on them. */
    public final void release() {
        // GAP: Job 5 – Enter the world / change map
    }

    /** Draws the names of the gates over the map. */
    public final void setActive(boolean show) {
        // GAP: Job 5 – Enter the world / change map
    }

    /** Whether tile (tx, ty) lies on the map and can be walked on. */
    public final boolean isWalkable(int tx, int ty) {
        if (tx < 0 || ty < 0 || tx >= columns || ty >= pixelHeight / 16) {
            return false;
        }
        return blocked == null || blocked[ty * columns + tx] == 0;
    }
}
