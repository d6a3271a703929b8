package game;

/**
 * The in-game menu panel of screen 24: the main menu (its entries are requested once) or the
 * "Hoạt động" activities list, both filled from the server; entries carry L:/S: commands.
 */
public final class ConfirmPanel {

    /** The main menu's entries; null until the server has sent them. */
    public String[] entries;

    /** The labels of the list shown; labels[0] is "Hoạt động" for the activities list. */
    public String[] labels;

    /** Runs when screen 24 is entered. */
    public void reset() {
        // GAP: Job 11 – Server dialogs, in-game menu, menu commands, rewards
    }

    /** Draws the panel over the map. */
    public void show() {
        // GAP: Job 11 – Server dialogs, in-game menu, menu commands, rewards
    }

    public void handleKey(int key) {
        // GAP: Job 11 – Server dialogs, in-game menu, menu commands, rewards
    }
}
