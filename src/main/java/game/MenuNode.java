package game;

import java.util.Vector;

/**
 * One page of a BattleMenu: a list of entries or a text, with its soft-key commands.
 */
public final class MenuNode {

    /** 3: a list of entries; 2: a text page. */
    final int type;
    final String title;
    final String text;
    /** The node's own command, as given to BattleMenu.createNode. */
    final String command;

    /** Entries as {tag, label, target}. */
    final Vector entries = new Vector();
    /** The four numbers of each entry, as int[4], in the order of entries. */
    final Vector entryValues = new Vector();
    /** Soft-key commands as {label, command}. */
    final Vector commands = new Vector();

    MenuNode(int type, String title, String text, String command) {
        this.type = type;
        this.title = title;
        this.text = text;
        this.command = command;
    }

    /** Appends this node to the menu; its index there is the target that opens it. */
    public void attach(BattleMenu menu) {
        menu.nodes.addElement(this);
    }
}
