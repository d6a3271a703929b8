package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu panel of screen 24: the main menu (its entries are requested once) or the
 * "Hoạt động" activities list, both filled from the server; entries carry L:/S: commands.
 * GameCanvas.mainMenuShown says which one is shown: set by the left soft key (main menu), cleared by
 * the right one and by any other list the server sends.
 */
public final class ConfirmPanel {

    /** The main menu's entries; null until the server has sent them. entries[0] is its title. */
    public String[] entries;

    /** The labels of the list shown; labels[0] is "Hoạt động" for the activities list. */
    public String[] labels;

    /** The command and its argument of each line of entries and of labels, as {command, arg}. */
    private String[][] entryActions;
    private String[][] labelActions;

    /** The selected line, counted from the first line after the title. */
    private int cursor;

    /**
     * A list from the server: a flag (true for the main menu), the title, a count, then for each
     * line its label, its command and the command's argument ("" for none).
     */
    public void read(DataInputStream data) throws IOException {
        boolean main = data.readBoolean();
        String[] lines = new String[data.readByte() + 1];
        lines[0] = data.readUTF();
        String[][] actions = new String[lines.length][];
        for (int i = 1; i < lines.length; i++) {
            lines[i] = data.readUTF();
            String command = data.readUTF();
            String arg = data.readUTF();
            actions[i] = new String[] {command, arg.length() == 0 ? null : arg};
        }
        cursor = 0;
        if (main) {
            entries = lines;
            entryActions = actions;
            return;
        }
        labels = lines;
        labelActions = actions;
        GameCanvas.mainMenuShown = false;
        if (GameCanvas.screenId != 24) {
            GameCanvas.instance.changeState(24);
        }
    }

    /** Runs when screen 24 is entered. */
    public void reset() {
        cursor = 0;
    }

    /**
     * Draws the panel over the map: the title, the lines with the cursor's highlighted. A list
     * taller than the screen shows the lines that fit, scrolled to keep the cursor's in view.
     */
    public void show() {
        Graphics g = GameCanvas.graphics;
        String[] lines = GameCanvas.mainMenuShown ? entries : labels;
        int lineHeight = GameCanvas.lineHeight + 6;
        int rows = lines == null ? 0 : Math.min(lines.length - 1, (GameCanvas.viewHeight - 10) / lineHeight - 2);
        int first = Math.max(0, cursor - rows + 1);
        int h = (rows + 2) * lineHeight + 10;
        int y = (GameCanvas.viewHeight - h) / 2;
        int w = GameCanvas.viewWidth - 40;
        g.setColor(3158064);
        g.fillRect(20, y, w, h);
        g.setColor(16763904);
        g.drawRect(20, y, w - 1, h - 1);
        HudPanel hud = GameCanvas.instance.hud;
        if (lines == null) {
            hud.drawText(Strings.waitTexts[0], GameCanvas.viewWidth / 2, y + 5, 17, 16777215);
        } else {
            hud.drawText(lines[0], GameCanvas.viewWidth / 2, y + 5, 17, 16763904);
            for (int i = first; i < first + rows; i++) {
                int top = y + 5 + (i - first + 1) * lineHeight;
                if (i == cursor) {
                    g.setColor(16763904);
                    g.fillRect(24, top - 3, w - 8, lineHeight);
                }
                hud.drawText(lines[i + 1], 30, top, 20, i == cursor ? 0 : 16777215);
            }
        }
        hud.drawText(Strings.menuKeys[0], 24, y + h - lineHeight + 2, 20, 16763904);
        hud.drawText(Strings.menuKeys[1], 16 + w, y + h - lineHeight + 2, 24, 16763904);
    }

    /** UP/DOWN move the cursor, FIRE and the left soft key carry out its line, the right one closes. */
    public void handleKey(int key) {
        String[] lines = GameCanvas.mainMenuShown ? entries : labels;
        String[][] actions = GameCanvas.mainMenuShown ? entryActions : labelActions;
        if (key == 524288) {
            GameCanvas.instance.resetState();
            return;
        }
        if (lines == null || lines.length < 2) {
            return;
        }
        switch (key) {
            case 8192:
                if (--cursor < 0) {
                    cursor = lines.length - 2;
                }
                break;
            case 16384:
                if (++cursor > lines.length - 2) {
                    cursor = 0;
                }
                break;
            case 131072:
            case 262144:
                GameCanvas.instance.handleCommand(actions[cursor + 1][0], actions[cursor + 1][1]);
                break;
            default:
                break;
        }
    }
}
