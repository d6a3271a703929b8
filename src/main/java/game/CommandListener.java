package game;

/**
 * Constants of the canvas and its menus: the display presets of the settings screen.
 * (This is game.CommandListener, not the LCDUI interface of the same name.)
 */
public interface CommandListener {

    /**
     * One row per preset, indexed by setting number; -1 leaves that setting as it is. Rows 0 to 2
     * are the presets that setting 2 picks, so each sets setting 2 to its own index. Row 3 is the
     * slot that keeps the settings to restore when the settings screen is cancelled; it is empty
     * (all -1) until something is saved there.
     */
    byte[][] presets = {
        {-1, -1, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {-1, -1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {-1, -1, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}
    };
}
