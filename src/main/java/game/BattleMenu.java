package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The tree menu of screen 21 (the help topics, and the tabs opened from screen 30): a list of
 * MenuNode pages. A node is attached in order, so its index is its position in the list; an
 * entry's target is the index of the node it opens, as setGameState(3) numbers them.
 */
public final class BattleMenu {

    /** Index of the node shown. */
    public int nodeIndex;

    /** The selected entry of the node shown. */
    public int selectedIndex;

    /** The attached nodes. */
    final Vector nodes = new Vector();

    /** Drops every node and goes back to node 0. */
    public void clear() {
        nodes.removeAllElements();
        nodeIndex = 0;
    }

    /**
     * A new node: type 3 is a list of entries, type 2 a text page; command is the node's own
     * command ("L:1" on the help root, "F:0n" on the pages under node n). It counts once attached.
     */
    public MenuNode createNode(int type, String title, String text, String command) {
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
     * A tree from the server in place of the nodes: a count, then for each node its type, title,
     * text and command, its entries (a count, then tag, label, target and the four numbers) and
     * its soft-key commands (a count, then label and command).
     */
    public void read(DataInputStream data) throws IOException {
        clear();
        selectedIndex = 0;
        for (int n = data.readByte(); n > 0; n--) {
            MenuNode node = createNode(data.readByte(), data.readUTF(), data.readUTF(), data.readUTF());
            node.attach(this);
            for (int e = data.readByte(); e > 0; e--) {
                addEntry(node, data.readUTF(), data.readUTF(), data.readUTF(),
                        data.readInt(), data.readInt(), data.readInt(), data.readInt());
            }
            for (int c = data.readByte(); c > 0; c--) {
                addCommand(node, data.readUTF(), data.readUTF());
            }
        }
    }

    /** The lines a page shows at once. */
    private static int rows() {
        return (GameCanvas.viewHeight - 30) / (GameCanvas.lineHeight + 6) - 2;
    }

    /** The node shown, or null when nodeIndex names none. */
    private MenuNode node() {
        return nodeIndex >= 0 && nodeIndex < nodes.size() ? (MenuNode) nodes.elementAt(nodeIndex) : null;
    }

    /**
     * Draws the node shown: over the whole frame outside the world, otherwise as a panel over the
     * map, which the caller draws first when this returns false. A list shows its entries with
     * the selected one highlighted, a text page its lines from selectedIndex on; the left soft
     * key is the node's first command, the right one goes back.
     */
    public boolean draw(boolean update) {
        if (update && GameCanvas.inGame) {
            return false;
        }
        Graphics g = GameCanvas.graphics;
        if (!GameCanvas.inGame) {
            g.setColor(1056816);
            g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        }
        MenuNode node = node();
        if (node == null) {
            return update;
        }
        int lineHeight = GameCanvas.lineHeight + 6;
        g.setColor(3158064);
        g.fillRect(10, 10, GameCanvas.viewWidth - 20, GameCanvas.viewHeight - 20);
        g.setColor(16763904);
        g.drawRect(10, 10, GameCanvas.viewWidth - 21, GameCanvas.viewHeight - 21);
        HudPanel hud = GameCanvas.instance.hud;
        hud.drawText(node.title, GameCanvas.viewWidth / 2, 15, 17, 16763904);
        int rows = rows();
        if (node.type == 3) {
            int first = selectedIndex < rows ? 0 : selectedIndex - rows + 1;
            for (int i = first; i < node.entries.size() && i < first + rows; i++) {
                int y = 15 + (i - first + 1) * lineHeight;
                if (i == selectedIndex) {
                    g.setColor(16763904);
                    g.fillRect(14, y - 3, GameCanvas.viewWidth - 28, lineHeight);
                }
                hud.drawText(((String[]) node.entries.elementAt(i))[1], 20, y, 20, i == selectedIndex ? 0 : 16777215);
            }
        } else {
            String[] lines = TextUtil.wrap(node.text, GameCanvas.viewWidth - 40);
            for (int i = selectedIndex; i < lines.length && i < selectedIndex + rows; i++) {
                hud.drawText(lines[i], 20, 15 + (i - selectedIndex + 1) * lineHeight, 20, 16777215);
            }
        }
        int keysY = GameCanvas.viewHeight - 15 - lineHeight;
        if (node.commands.size() > 0) {
            hud.drawText(((String[]) node.commands.elementAt(0))[0], 15, keysY, 20, 16763904);
        }
        hud.drawText(Strings.menuKeys[1], GameCanvas.viewWidth - 15, keysY, 24, 16763904);
        return update;
    }

    /**
     * UP/DOWN choose an entry (scroll a text page); FIRE and the left soft key carry out the
     * node's first command, the right soft key the node's own. "F:0" opens the selected entry's
     * target and "F:0n" node n; any other command goes to the canvas with the selected entry's
     * target as its argument. While a yes/no box is up over the menu, the key claims the reward.
     */
    public void handleKey(ItemDialog connection, int key) {
        GameCanvas canvas = GameCanvas.instance;
        if (GameCanvas.messageBoxOpen) {
            canvas.confirmReward(key);
            return;
        }
        MenuNode node = node();
        if (node == null) {
            return;
        }
        // a text page scrolls until its last line is shown
        int count = node.type == 3 ? node.entries.size()
                : TextUtil.wrap(node.text, GameCanvas.viewWidth - 40).length - rows() + 1;
        String target = node.type == 3 && selectedIndex < node.entries.size()
                ? ((String[]) node.entries.elementAt(selectedIndex))[2] : null;
        String command;
        switch (key) {
            case 8192:
                if (--selectedIndex < 0) {
                    selectedIndex = node.type == 3 ? Math.max(count - 1, 0) : 0;
                }
                return;
            case 16384:
                if (++selectedIndex > count - 1) {
                    selectedIndex = node.type == 3 ? 0 : Math.max(count - 1, 0);
                }
                return;
            case 131072:
            case 262144:
                if (node.commands.size() == 0) {
                    return;
                }
                command = ((String[]) node.commands.elementAt(0))[1];
                break;
            case 524288:
                command = node.command;
                target = null;
                break;
            default:
                return;
        }
        if (command.startsWith("F:")) {
            String next = command.length() > 3 ? command.substring(3) : target;
            if (next != null) {
                nodeIndex = Integer.parseInt(next);
                selectedIndex = 0;
            }
            return;
        }
        canvas.handleCommand(command, target);
    }
}
