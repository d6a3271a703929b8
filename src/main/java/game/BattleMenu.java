package game;

import java.util.Vector;

/**
 * The tree menu of screen 21 (the help topics, and the tabs opened from screen 30): a list of
 * MenuNode pages. A node is attached in order, so its index is its position in the list; an
 * entry's target is the index of the node it opens, as setGameState(3) numbers them.
 */
public final class BattleMenu {

    /** Index of the node shown. */
    public int cursor;

    /** The selected entry of the node shown. */
    public int selectedIndex;

    /** The attached nodes. */
    final Vector nodes = new Vector();

    /** Drops every node and goes back to node 0. */
    public void clear() {
        nodes.removeAllElements();
        cursor = 0;
    }

    /**
     * A new node: type 3 is a list of entries, type 2 a text page; command is the node's own
     * command ("L:1" on the help root, "F:0n" on the pages under node n). It counts once attached.
     */
    public MenuNode addNode(int type, String title, String text, String command) {
        return new MenuNode(type, title, text, command);
    }

    /** Adds a soft-key command (label, command) to the node. */
    public static void addCommand(MenuNode node, String label, String command) {
        node.commands.addElement(new String[] {label, command});
    }

    /** Adds an entry to the node: a tag, its label, its target, and four numbers kept with it. */
    public static void addEntry(MenuNode node, String tag, String label, String target, int a, int b, int c, int d) {
        node.entries.addElement(new String[] {tag, label, target});
        node.entryValues.addElement(new int[] {a, b, c, d});
    }

    /**
     * Draws the node shown. With update set it returns true when the menu covers the whole
     * frame, so the caller draws nothing else.
     */
    public boolean process(boolean update) {
        // GAP: Job 25 – Help
        return false;
    }

    public void handleKey(ItemDialog connection, int key) {
        // GAP: Job 25 – Help
    }
}
