package game;

/**
 * Constants for the resources a map loads: how many tile images each tile type 0..6 has.
 */
public interface Lifecycle {

    /**
     * Tile images per type. Cache keys are type * 100 + index, so no type may have more than
     * 100 tiles.
     */
    short[] tileCounts = {100, 100, 100, 100, 100, 100, 100};
}
