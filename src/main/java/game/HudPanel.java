package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The painter of the menu screens and the in-game HUD: one method per screen or overlay, the
 * text helpers, and the grid layout the key handlers share with it.
 */
public final class HudPanel {

    /** The canvas's character menu, shared with the menu screens. */
    public CharMenu charMenu;

    /** Horizontal space the message box takes from the screen width when its text is wrapped. */
    public int margin = 40;

    /** Set at the start of each frame. */
    public boolean needsRedraw;

    /** World map (screen 49): links[node][0..3] is the node reached by up, down, left, right; -1 for none. */
    public int[][] links = new int[0][];

    /** World map nodes: mapNodes[node] is the node's x and y on the screen and its map id. */
    public int[][] mapNodes = new int[0][];

    /** The names of the world map's nodes. */
    public String[] mapNames = new String[0];

    /** Columns of the bag grid (entries), laid out row by row. */
    public int itemColumns = 5;

    /** Columns of the store/shop grid (counts) drawn above the bag. */
    public int storeColumns = 5;

    /** The store/shop grid has at least this many rows. */
    public byte storeRows = 4;

    /** Rows of the trade offer slots; the six slots of a side share them. */
    public int slotRows = 2;

    /** Text at (x, y) in the current colour. */
    public void drawText(int x, int y, String text, int anchor) {
        TextUtil.drawString(text, x, y, anchor);
    }

    /** Text at (x, y) in the given colour. */
    public void drawText(String text, int x, int y, int anchor, int color) {
        GameCanvas.graphics.setColor(color);
        TextUtil.drawString(text, x, y, anchor);
    }

    /** Text in color with a one-pixel outline in outline. */
    public void drawOutlined(String text, int x, int y, int color, int outline, int anchor) {
        GameCanvas.drawOutlinedText(text, x, y, color, outline, anchor, true);
    }

    /** One character at (x, y) in the current colour. */
    public void drawChar(char c, int x, int y, int anchor) {
        TextUtil.drawString(String.valueOf(c), x, y, anchor);
    }

    /** Screen 1: the title menu, the items of the character menu's tab with its cursor. */
    public void drawTitleMenu() {
        Graphics g = GameCanvas.graphics;
        g.setColor(1056816);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        charMenu.drawTitle(30);
        String[] items = charMenu.tab == 0 ? Strings.startItems : Strings.titles;
        // The same item counts as CharMenu's key handler: tab 0 stops at item 1 on wide screens,
        // where tab 1 also skips items 1 and 2.
        int last = charMenu.tab == 0 ? (GameCanvas.screenWidth < 480 ? 2 : 1) : items.length - 1;
        int y = 130;
        for (int i = 0; i <= last; i++) {
            if (charMenu.tab == 1 && GameCanvas.screenWidth >= 480 && (i == 1 || i == 2)) continue;
            if (i == charMenu.cursor) {
                g.setColor(16763904);
                g.fillRect(GameCanvas.viewWidth / 2 - 70, y - 3, 140, GameCanvas.lineHeight + 6);
            }
            drawText(items[i], GameCanvas.viewWidth / 2, y, 17, i == charMenu.cursor ? 0 : 16777215);
            y += GameCanvas.lineHeight + 10;
        }
        drawText(Strings.menuTabs[charMenu.tab], GameCanvas.viewWidth / 2, 8, 17, 16777215);
        drawText(Strings.menuTabs[1 - charMenu.tab], GameCanvas.viewWidth - 2, GameCanvas.viewHeight - 3, 40, 16777215);
    }

    /** A framed band across the screen, height pixels tall, holding the game's name. */
    public void drawBanner(int x, int y, int width, int height) {
        Graphics g = GameCanvas.graphics;
        g.setColor(8388608);
        g.fillRect(x, y, width, height);
        g.setColor(16763904);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
        drawOutlined(Strings.gameTitle, x + width / 2, y + height / 2 - GameCanvas.lineHeight / 2, 16763904, 0, 17);
    }

    /** A left arrow at x and a right one at x + width, their tips at y + 5, when show is set. */
    public void drawSideArrows(boolean show, int x, int y, int width) {
        if (!show) {
            return;
        }
        Graphics g = GameCanvas.graphics;
        g.setColor(16763904);
        g.fillTriangle(x, y + 5, x + 5, y, x + 5, y + 10);
        g.fillTriangle(x + width, y + 5, x + width - 5, y, x + width - 5, y + 10);
    }

    /**
     * Screen 112: the login menu. Rows 0 and 1 show the stored name and password, row 2 the
     * agreement, then the items of Strings.loginItems; the character menu's cursor is highlighted.
     */
    public void drawLoginMenu() {
        Graphics g = GameCanvas.graphics;
        g.setColor(1056816);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        drawText(Strings.formTitles[1], GameCanvas.viewWidth / 2, 8, 17, 16763904);
        StringBuffer stars = new StringBuffer();
        for (int i = 0; i < NetStats.password.length(); i++) {
            stars.append('*');
        }
        int rows = Strings.loginItems.length + 3;
        for (int i = 0; i < rows; i++) {
            String label = i == 0 ? Strings.fieldNames[0] + ": " + NetStats.userName
                    : i == 1 ? Strings.fieldNames[1] + ": " + stars
                    : i == 2 ? (NetStats.agreed ? "[x] " : "[ ] ") + Strings.agreement
                    : Strings.loginItems[i - 3];
            int y = 36 + i * (GameCanvas.lineHeight + 8);
            if (i == charMenu.cursor) {
                g.setColor(16763904);
                g.fillRect(20, y - 3, GameCanvas.viewWidth - 40, GameCanvas.lineHeight + 6);
            }
            drawText(label, 26, y, 20, i == charMenu.cursor ? 0 : 16777215);
        }
    }

    /** The loader at the last stage of a load (4), in place of the screen: its bar and tip. */
    public void drawLoader() {
        Graphics g = GameCanvas.graphics;
        int y = GameCanvas.viewHeight / 2;
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        g.setColor(16777215);
        g.drawRect(20, y, GameCanvas.viewWidth - 41, 8);
        g.setColor(16763904);
        g.fillRect(22, y + 2, (GameCanvas.viewWidth - 44) * Config.progress / 100, 5);
        drawLoaderTip();
    }

    /** Drawn over the loader, once per frame while it is up: the loader's tip under its bar. */
    public void drawLoaderTip() {
        drawText(Config.message, GameCanvas.viewWidth / 2, GameCanvas.viewHeight / 2 + 20, 17, 16777215);
    }

    /**
     * Screen 9: the names in the three character slots, a free slot marked as such, the preview
     * that setLayout set for a chosen character, its sub-menu when open, and the soft keys.
     */
    public void drawCharacterList() {
        Graphics g = GameCanvas.graphics;
        g.setColor(1056816);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        drawText(Strings.characterTitle, GameCanvas.viewWidth / 2, 8, 17, 16763904);
        for (int i = 0; charMenu.characterNames != null && i < charMenu.characterNames.length; i++) {
            int y = 60 + i * 50;
            g.setColor(i == charMenu.cursor ? 16763904 : 3158064);
            g.fillRect(30, y, GameCanvas.viewWidth - 60, 40);
            String name = charMenu.characterNames[i].equals("") ? Strings.freeSlot : charMenu.characterNames[i];
            drawText(name, GameCanvas.viewWidth / 2, y + 20 - GameCanvas.lineHeight / 2, 17,
                    i == charMenu.cursor ? 0 : 16777215);
        }
        if (charMenu.characterNames != null && !charMenu.characterNames[charMenu.cursor].equals("")) {
            GameCanvas.instance.drawPreviewFigure(GameCanvas.viewWidth / 2, GameCanvas.viewHeight - 40, false);
        }
        if (charMenu.subOpen) {
            int y = 60 + charMenu.cursor * 50 + 30;
            g.setColor(3158064);
            g.fillRect(50, y, GameCanvas.viewWidth - 100, 3 * (GameCanvas.lineHeight + 4) + 4);
            for (int i = 0; i < Strings.charActions.length; i++) {
                drawText(Strings.charActions[i], GameCanvas.viewWidth / 2, y + 4 + i * (GameCanvas.lineHeight + 4), 17,
                        i == charMenu.subCursor ? 16763904 : 16777215);
            }
        }
        drawSoftKeys();
    }

    /**
     * Screen 8: character creation: the preview of the chosen class and look, the row of looks
     * (the tab) and the row of classes (the cursor), the row that LEFT and RIGHT change framed.
     */
    public void drawCharacterCreate() {
        Graphics g = GameCanvas.graphics;
        GameCanvas canvas = GameCanvas.instance;
        g.setColor(1056816);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        drawText(Strings.formTitles[3], GameCanvas.viewWidth / 2, 8, 17, 16763904);
        if (canvas.previewAppearance[0] != charMenu.cursor || canvas.previewAppearance[1] != charMenu.tab) {
            canvas.setLayout((byte) charMenu.cursor, (byte) charMenu.tab, (byte) 0, (byte) 0, (byte) 0);
        }
        canvas.drawPreviewFigure(GameCanvas.viewWidth / 2, 150, false);
        drawChoices(Strings.lookNames, charMenu.tab, 190, charMenu.looksFocused);
        drawChoices(Strings.classNames, charMenu.cursor, 230, !charMenu.looksFocused);
        drawSoftKeys();
    }

    /** A row of names side by side at y, the chosen one highlighted, framed when it has focus. */
    private void drawChoices(String[] names, int chosen, int y, boolean focus) {
        Graphics g = GameCanvas.graphics;
        int w = (GameCanvas.viewWidth - 20) / names.length;
        if (focus) {
            g.setColor(16777215);
            g.drawRect(8, y - 4, GameCanvas.viewWidth - 17, GameCanvas.lineHeight + 8);
        }
        for (int i = 0; i < names.length; i++) {
            if (i == chosen) {
                g.setColor(16763904);
                g.fillRect(12 + i * w, y - 2, w - 4, GameCanvas.lineHeight + 4);
            }
            drawText(names[i], 10 + i * w + w / 2, y, 17, i == chosen ? 0 : 16777215);
        }
    }

    /** The soft-key labels of the menu screens: OK on the left, back on the right. */
    private void drawSoftKeys() {
        drawText(Strings.formCommands[0], 2, GameCanvas.viewHeight - 3, 36, 16777215);
        drawText(Strings.formCommands[1], GameCanvas.viewWidth - 2, GameCanvas.viewHeight - 3, 40, 16777215);
    }

    /**
     * Screens 2 and 122: the game settings list, visibleRows rows from scrollOffset; row k is
     * setting k + 1 with its choice from Strings.settingChoices[k], the cursor's row highlighted.
     */
    public void drawGameSettings() {
        GameCanvas c = GameCanvas.instance;
        drawTitledPage(Strings.titles[3]);
        for (int k = c.scrollOffset; k < Strings.settingRowNames.length && k < c.scrollOffset + ColorPalette.visibleRows; k++) {
            drawRow(k - c.scrollOffset, Strings.settingRowNames[k], option(Strings.settingChoices[k], NetStats.settings[k + 1]), k == c.baseX);
        }
        drawSoftKeyBar("X\u00e1c nh\u1eadn", "Back");
    }

    /**
     * Screens 5 (from the title) and 12 (from the login menu, without entry 0): the client
     * options. Entry 0 shows values[0]; entry k shows values[k - 1] from settingOptions[k - 1],
     * entry 4 the interval of the connection.
     */
    public void drawClientOptions(boolean fromTitle) {
        GameCanvas c = GameCanvas.instance;
        drawTitledPage(Strings.titles[3]);
        for (int i = fromTitle ? 0 : 1; i < Strings.settingNames.length; i++) {
            int k = i == 0 ? 0 : i - 1;
            int value = i == 4 ? GameCanvas.connection.getIntervalIndex() : NetStats.values[k];
            drawRow(fromTitle ? i : i - 1, Strings.settingNames[i], option(Strings.settingOptions[k], value), i == c.baseX);
        }
        drawSoftKeyBar("X\u00e1c nh\u1eadn", "Back");
    }

    /** Screen 11: the single option picker, the character menu's choice of Strings.optionNames[0]. */
    public void drawOptionPicker() {
        drawTitledPage(Strings.settingNames[0]);
        drawRow(0, "<", option(Strings.optionNames[0], GameCanvas.instance.baseX) + "  >", true);
        drawSoftKeyBar("X\u00e1c nh\u1eadn", "Back");
    }

    /** One row of a list screen: the label on the left, its value on the right. */
    private void drawRow(int row, String label, String value, boolean selected) {
        Graphics g = GameCanvas.graphics;
        int y = 36 + row * (GameCanvas.lineHeight + 8);
        if (selected) {
            g.setColor(16763904);
            g.fillRect(10, y - 3, GameCanvas.viewWidth - 20, GameCanvas.lineHeight + 6);
        }
        drawText(label, 14, y, 20, 0);
        drawText(value, GameCanvas.viewWidth - 14, y, 24, 0);
    }

    /** The choice numbered value, or the number itself when the list has no such choice. */
    private static String option(String[] choices, int value) {
        return value >= 0 && value < choices.length ? choices[value] : String.valueOf(value);
    }

    /** A light page with title in a band at the top, for screens that draw on it in black. */
    public void drawTitledPage(String title) {
        Graphics g = GameCanvas.graphics;
        g.setColor(16777215);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        g.setColor(1056816);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.lineHeight + 10);
        drawText(title, GameCanvas.viewWidth / 2, 5, 17, 16763904);
    }

    /** The left and right soft-key labels, in a band along the bottom. */
    public void drawSoftKeyBar(String left, String right) {
        Graphics g = GameCanvas.graphics;
        int h = GameCanvas.lineHeight + 6;
        g.setColor(1056816);
        g.fillRect(0, GameCanvas.viewHeight - h, GameCanvas.viewWidth, h);
        drawText(left, 3, GameCanvas.viewHeight - 3, 36, 16763904);
        drawText(right, GameCanvas.viewWidth - 3, GameCanvas.viewHeight - 3, 40, 16763904);
    }

    /**
     * The map screens' status area (the HUD), once per frame: the status lines on the right under
     * the minimap, the currency row at the bottom and the quick slots over it.
     */
    public void drawStatusArea(Graphics g) {
        GameCanvas.instance.drawStatusLines(76);
        GameCanvas.instance.drawBottomBar(GameCanvas.viewHeight - 20, false);
        drawQuickSlots(g, GameCanvas.viewHeight - 44);
    }

    /**
     * The eight quick slots of the bank in use (keys 1 to 8; NetStats.settings[0] picks slots 0-7 or
     * 8-15) in a row at y: each a cell framed when it holds something, with its key, the items left
     * on an item slot, and the cooldown arc while its cooldown runs. No icons ship.
     */
    private void drawQuickSlots(Graphics g, int y) {
        GameCanvas c = GameCanvas.instance;
        if (c.slotIds == null) {
            return;
        }
        int first = NetStats.settings[0] == 0 ? 0 : 8;
        int x = (GameCanvas.viewWidth - 8 * 22) / 2;
        for (int i = 0; i < 8; i++, x += 22) {
            int s = first + i;
            g.setColor(3158064);
            g.fillRect(x, y, 18, 18);
            g.setColor(c.slotIds[s] > 0 ? 16763904 : 8421504);
            g.drawRect(x - 1, y - 1, 19, 19);
            drawText("" + (i + 1), x + 2, y + 1, 20, 12632256);
            if (c.slotIds[s] > 0 && c.slotKinds[s] != -1 && c.slotKinds[s] != 4) {
                drawText("" + c.slotAmounts[s], x + 18, y + 19, 40, 16777215);
            }
            if (c.slotCooldowns[s] > 0) {
                c.drawCooldownArc(g, x, y, c.slotCooldowns[s], c.slotCooldownTotals[s]);
            }
        }
    }

    /**
     * The minimap, drawn when show is set, its top right corner at (x, y): 2 px a tile, blocked
     * tiles grey, gates blue, the player red, and the map's name under it.
     */
    public void drawMinimap(int x, int y, boolean show) {
        if (!show) {
            return;
        }
        Graphics g = GameCanvas.graphics;
        Camera map = GameCanvas.tileMap;
        int rows = map.pixelHeight / 16;
        x -= map.columns * 2 + 2;
        y += 2;
        g.setColor(0);
        g.fillRect(x, y, map.columns * 2, rows * 2);
        g.setColor(8421504);
        for (int t = 0; t < map.mapData.length; t++) {
            if (map.mapData[t] != 0) {
                g.fillRect(x + t % map.columns * 2, y + t / map.columns * 2, 2, 2);
            }
        }
        g.setColor(4219072);
        for (int i = 0; i < map.gateCount; i++) {
            g.fillRect(x + map.gateTiles[i] % map.columns * 2, y + map.gateTiles[i] / map.columns * 2, 2, 2);
        }
        g.setColor(16711680);
        g.fillRect(x + GameCanvas.player.posX / 8 - 1, y + GameCanvas.player.posY / 8 - 2, 3, 3);
        drawOutlined(map.name, x + map.columns * 2, y + rows * 2 + 2, 16777215, 0, 24);
    }

    /** The player's portrait at (x, y): the avatar, the name and level, and the HP and MP bars. */
    public void drawPortrait(int x, int y) {
        Graphics g = GameCanvas.graphics;
        PlayerCharacter player = GameCanvas.player;
        int line = GameCanvas.lineHeight;
        g.setColor(3158064);
        g.fillRect(x, y, 110, 2 * line + 20);
        Graphics2.drawImage(g, player.avatar, x + 2, y + 2, 20);
        drawText(player.name, x + 4, y + 2, 20, 16777215);
        drawText(Strings.levelLabel + player.charLevel, x + 4, y + 2 + line, 20, 16763904);
        drawBar(player.hp, player.maxHp, x + 4, y + 2 * line + 6, 14688288);
        drawBar(player.mp, player.maxMp, x + 4, y + 2 * line + 13, 2121952);
    }

    /** A 100 px bar at (x, y), value of max filled in color. */
    private void drawBar(int value, int max, int x, int y, int color) {
        Graphics g = GameCanvas.graphics;
        g.setColor(0);
        g.fillRect(x, y, 100, 5);
        g.setColor(color);
        g.fillRect(x, y, max > 0 ? 100 * Math.min(value, max) / max : 0, 5);
    }

    /**
     * Screen 49: the world map. Its nodes, joined along their links, each a square with the map's
     * name under it: the player's map filled red, the character menu's cursor framed.
     */
    public void drawWorldMap() {
        Graphics g = GameCanvas.graphics;
        drawTitledPage("B\u1ea3n \u0111\u1ed3 th\u1ebf gi\u1edbi");
        g.setColor(8421504);
        for (int i = 0; i < mapNodes.length; i++) {
            for (int d = 0; d < 4; d++) {
                if (links[i][d] > i) {
                    g.drawLine(mapNodes[i][0], mapNodes[i][1], mapNodes[links[i][d]][0], mapNodes[links[i][d]][1]);
                }
            }
        }
        for (int i = 0; i < mapNodes.length; i++) {
            int x = mapNodes[i][0];
            int y = mapNodes[i][1];
            g.setColor(mapNodes[i][2] == GameCanvas.currentMapId ? 14688288 : 1056816);
            g.fillRect(x - 6, y - 6, 12, 12);
            if (i == charMenu.cursor) {
                g.setColor(16763904);
                g.drawRect(x - 9, y - 9, 18, 18);
            }
            drawText(mapNames[i], x, y + 10, 17, 0);
        }
        drawSoftKeyBar("Ch\u1ecdn", "Back");
    }

    /**
     * The info text opened by openInfo, over the whole frame: its title, then the lines that fit
     * from line infoTopLine on. It tells the keys how far they may scroll (infoScrollStops).
     */
    public void drawInfoText() {
        GameCanvas c = GameCanvas.instance;
        int lineHeight = GameCanvas.lineHeight + 2;
        int rows = (GameCanvas.viewHeight - 2 * lineHeight - 20) / lineHeight;
        c.infoScrollStops = (byte) Math.max(1, c.listLines.length - rows + 1);
        frame(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        drawText(c.infoTitle, GameCanvas.viewWidth / 2, 5, 17, 16763904);
        for (int i = c.infoTopLine; i < c.listLines.length && i < c.infoTopLine + rows; i++) {
            drawText(c.listLines[i], ColorPalette.padding / 2, 10 + (i - c.infoTopLine + 1) * lineHeight, 20, 16777215);
        }
        drawText(Strings.menuKeys[1], GameCanvas.viewWidth - 4, GameCanvas.viewHeight - 3, 40, 16763904);
    }

    /** A box in the dialog colours. */
    private void frame(int x, int y, int w, int h) {
        Graphics g = GameCanvas.graphics;
        g.setColor(3158064);
        g.fillRect(x, y, w, h);
        g.setColor(16763904);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Lines in a box at (x, y), the selected one highlighted; a width of 0 fits the widest line.
     * Returns the width.
     */
    private int list(int x, int y, int w, String[] lines, int selected) {
        if (w == 0) {
            for (int i = 0; i < lines.length; i++) {
                w = Math.max(w, TextUtil.width(lines[i]) + 12);
            }
        }
        int lineHeight = GameCanvas.lineHeight + 2;
        frame(x, y, w, lines.length * lineHeight + 4);
        for (int i = 0; i < lines.length; i++) {
            if (i == selected) {
                GameCanvas.graphics.setColor(16763904);
                GameCanvas.graphics.fillRect(x + 2, y + 2 + i * lineHeight, w - 4, lineHeight);
            }
            drawText(lines[i], x + 6, y + 3 + i * lineHeight, 20, i == selected ? 0 : 16777215);
        }
        return w;
    }

    /**
     * The message box of openScreen: its text, wrapped to the screen width less margin, in a frame
     * with the soft-key labels; every mode but 0 has two, yes and no.
     */
    public void drawMessageBox() {
        Graphics g = GameCanvas.graphics;
        String[] lines = GameCanvas.instance.boxLines;
        boolean yesNo = GameCanvas.instance.messageBoxMode != 0;
        int lineHeight = GameCanvas.lineHeight + 2;
        int h = (lines.length + 1) * lineHeight + 16;
        int x = margin / 2;
        int y = (GameCanvas.viewHeight - h) / 2;
        int w = GameCanvas.viewWidth - margin;
        g.setColor(3158064);
        g.fillRect(x - 4, y, w + 8, h);
        g.setColor(16763904);
        g.drawRect(x - 4, y, w + 7, h - 1);
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i], GameCanvas.viewWidth / 2, y + 6 + i * lineHeight, 17, 16777215);
        }
        drawText(Strings.boxKeys[yesNo ? 1 : 0], x, y + h - lineHeight - 2, 20, 16763904);
        if (yesNo) {
            drawText(Strings.boxKeys[2], x + w, y + h - lineHeight - 2, 24, 16763904);
        }
    }

    /** The option list of openDetail: its text, then the options with the cursor's highlighted. */
    public void drawOptionBox() {
        GameCanvas c = GameCanvas.instance;
        int lineHeight = GameCanvas.lineHeight + 2;
        String[] text = c.boxLines == null ? new String[0] : c.boxLines;
        int w = GameCanvas.screenWidth - 90;
        int h = (text.length + c.listLines.length) * lineHeight + 12;
        int x = (GameCanvas.viewWidth - w) / 2;
        int y = (GameCanvas.viewHeight - h) / 2;
        frame(x, y, w, h);
        for (int i = 0; i < text.length; i++) {
            drawText(text[i], GameCanvas.viewWidth / 2, y + 4 + i * lineHeight, 17, 16777215);
        }
        list(x + 4, y + 6 + text.length * lineHeight, w - 8, c.listLines, c.cursorPos);
    }

    /** The pop-up option list at (x, y); returns the line touched, else the selected one. */
    public int drawActionMenu(int x, int y, int selected, String[] lines) {
        int w = list(x, y, 0, lines, selected);
        for (int i = 0; i < lines.length; i++) {
            if (GameCanvas.isInRegion(x, y + 2 + i * (GameCanvas.lineHeight + 2), w, GameCanvas.lineHeight + 2)) {
                return i;
            }
        }
        return selected;
    }

    /** The read-only list of openReadOnlyList, where the pop-up list stands, with the cursor. */
    public void drawReadOnlyList() {
        GameCanvas c = GameCanvas.instance;
        list(0, GameCanvas.screenHeight - c.actionOptions.length * (GameCanvas.lineHeight + 2) - 26, 0, c.actionOptions, c.actionIndex);
    }

    /** The numeric prompt: its text, the number typed so far and the most it may be. */
    public void drawNumberPrompt() {
        GameCanvas c = GameCanvas.instance;
        String[] text = TextUtil.wrap(c.chatDraft, GameCanvas.viewWidth - margin);
        int lineHeight = GameCanvas.lineHeight + 2;
        int h = (text.length + 2) * lineHeight + 16;
        int y = (GameCanvas.viewHeight - h) / 2;
        frame(margin / 2 - 4, y, GameCanvas.viewWidth - margin + 8, h);
        for (int i = 0; i < text.length; i++) {
            drawText(text[i], GameCanvas.viewWidth / 2, y + 6 + i * lineHeight, 17, 16777215);
        }
        drawText(c.inputValue + " / " + c.inputMax, GameCanvas.viewWidth / 2, y + 6 + text.length * lineHeight, 17, 16763904);
        drawText(Strings.boxKeys[0], margin / 2, y + h - lineHeight - 2, 20, 16763904);
        drawText(Strings.menuKeys[1], GameCanvas.viewWidth - margin / 2, y + h - lineHeight - 2, 24, 16763904);
    }

    /** The notice lines at (x, y), kept inside the view; color -1 is white. */
    public void drawNotice(String[] lines, short x, short y, int color) {
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, TextUtil.width(lines[i]) + 8);
        }
        int h = lines.length * (GameCanvas.lineHeight + 2) + 4;
        int left = Math.max(0, Math.min(x, GameCanvas.viewWidth - w));
        int top = Math.max(0, Math.min(y, GameCanvas.viewHeight - h));
        frame(left, top, w, h);
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i], left + 4, top + 2 + i * (GameCanvas.lineHeight + 2), 20, color == -1 ? 16777215 : color);
        }
    }

    /**
     * Drawn every frame unless a progress bar runs: the toast of showText, for toastTimer frames, or
     * until a key when it was shown to wait.
     */
    public void drawToast() {
        GameCanvas c = GameCanvas.instance;
        if (GameCanvas.toastTimer <= 0 || c.toastLines == null) {
            return;
        }
        if (!c.toastWaits) {
            GameCanvas.toastTimer--;
        }
        int lineHeight = GameCanvas.lineHeight + 2;
        int h = c.toastLines.length * lineHeight + 8;
        int y = GameCanvas.viewHeight / 3 - h / 2;
        frame(16, y, GameCanvas.viewWidth - 32, h);
        for (int i = 0; i < c.toastLines.length; i++) {
            drawText(c.toastLines[i], GameCanvas.viewWidth / 2, y + 4 + i * lineHeight, 17, 16777215);
        }
    }

    /**
     * Screen 30: attribute points. The four attributes with the points placed on them, the
     * cursor's row while placing, the unspent points, the points a reset gives back, and what the
     * points placed add (computeBonus).
     */
    public void drawAttributePanel() {
        CharMenu k = charMenu;
        drawTitledPage(Strings.attributeTexts[0]);
        for (int i = 0; i < 4; i++) {
            drawRow(i, Strings.attributeNames[i], k.basePoints[i] + (k.allocPoints[i] > 0 ? " +" + k.allocPoints[i] : ""),
                    k.allocMode && i == k.cursor);
        }
        drawRow(4, Strings.attributeTexts[1], "" + k.allocPoints[4], false);
        drawRow(5, Strings.attributeTexts[2], "" + k.spentPoints[4], false);
        int row = 6;
        for (int b = 0; b < Strings.bonusNames.length; b++) {
            int bonus = k.computeBonus(b);
            if (bonus > 0) {
                drawRow(row++, Strings.attributeTexts[3] + " " + Strings.bonusNames[b], "+" + bonus, false);
            }
        }
        drawSoftKeyBar(Strings.menuKeys[0], Strings.menuKeys[1]);
    }

    /**
     * Screen 60: the pet panel. The pet's line (row 0), its six skill slots side by side (rows
     * 1..6: closed in grey, open empty, else the skill's initial; the name of the cursor's under
     * them), its four attributes with the points placed on them (rows 7..10, the cursor's row
     * while placing) and its unspent points. While the picker is open the bag's grid stands over
     * it, the cursor's cell framed and its item named.
     */
    public void drawSkillPanel() {
        GameCanvas c = GameCanvas.instance;
        Graphics g = GameCanvas.graphics;
        int cursor = charMenu.cursor;
        drawTitledPage(Strings.petTexts[0]);
        drawRow(0, c.slotNames[0], "", cursor == 0);
        int y = 36 + GameCanvas.lineHeight + 8;
        for (int i = 1; i < 7; i++) {
            int x = (GameCanvas.viewWidth - 6 * 36) / 2 + (i - 1) * 36;
            g.setColor(c.choiceIds[i] == -1 ? 8421504 : 16777215);
            g.fillRect(x, y, 32, 32);
            g.setColor(i == cursor ? 16711680 : 0);
            g.drawRect(x, y, 32, 32);
            if (c.choiceIds[i] > 0) {
                drawText(c.slotNames[i].substring(0, 1), x + 16, y + 16 - GameCanvas.lineHeight / 2, 17, 0);
            }
        }
        if (cursor > 0 && cursor < 7) {
            drawText(Strings.petTexts[1] + (c.choiceIds[cursor] == -1 ? Strings.petTexts[2]
                    : c.choiceIds[cursor] == 0 ? Strings.petTexts[3] : c.slotNames[cursor]), 14, y + 36, 20, 0);
        }
        for (int i = 0; i < 4; i++) {
            drawRow(4 + i, Strings.attributeNames[i], c.counts[7 + i] + (c.prices[1 + i] > 0 ? " +" + c.prices[1 + i] : ""),
                    charMenu.allocMode && cursor == 7 + i);
        }
        drawRow(8, Strings.attributeTexts[1], "" + c.prices[0], false);
        if (GameCanvas.pickingItem) {
            int rows = Math.max(2, c.bagCount / itemColumns + (c.bagCount % itemColumns > 0 ? 1 : 0));
            int lineHeight = GameCanvas.lineHeight + 2;
            int x = (GameCanvas.viewWidth - itemColumns * 22) / 2;
            y = 40 + lineHeight;
            frame(20, 34, GameCanvas.viewWidth - 40, rows * 22 + 2 * lineHeight + 14);
            drawText(Strings.petTexts[GameCanvas.pickingFood ? 4 : 5], GameCanvas.viewWidth / 2, 38, 17, 16763904);
            for (int i = 0; i < rows * itemColumns; i++) {
                int cx = x + i % itemColumns * 22;
                int cy = y + i / itemColumns * 22;
                boolean at = i == c.cursorRow * itemColumns + c.colIndex;
                g.setColor(at ? 16763904 : 8421504);
                g.drawRect(cx, cy, 20, 20);
                if (i < c.entries.length && c.entries[i].id > 0) {
                    ColorPalette.drawPlaceholder(cx + 2, cy + 2, 9, 13, 20);
                    if (c.entries[i].quantity > 1) {
                        drawOutlined("" + c.entries[i].quantity, cx + 20, cy + 20 - GameCanvas.lineHeight, 16777215, 0, 24);
                    }
                    if (at) {
                        drawText(TextUtil.plainName(c.entries[i].name), GameCanvas.viewWidth / 2, y + rows * 22 + 4, 17, 16777215);
                    }
                }
            }
        }
        drawSoftKeyBar(Strings.menuKeys[0], Strings.menuKeys[1]);
    }

    /**
     * Screen 62: auto growth on or off (row 0) and saving that (row 1), the character menu's cursor on
     * its row; under them the pet's growth points so far of the most it may have (counts[1..2]).
     */
    public void drawGrowthToggle() {
        GameCanvas c = GameCanvas.instance;
        drawTitledPage(Strings.petTexts[6]);
        drawRow(0, Strings.petTexts[6], Strings.petTexts[c.autoGrowth ? 7 : 8], charMenu.cursor == 0);
        drawRow(1, Strings.petTexts[9], "", charMenu.cursor == 1);
        drawRow(3, Strings.petTexts[10], c.counts[1] + "/" + c.counts[2], false);
        drawSoftKeyBar(Strings.menuKeys[0], Strings.menuKeys[1]);
    }

    /**
     * Screen 63: the growth points of the four attributes (counts[1..4]) of the most each may have
     * (counts[5]), the character menu's cursor on its row; the left soft key raises it.
     */
    public void drawGrowthPanel() {
        GameCanvas c = GameCanvas.instance;
        drawTitledPage(Strings.petTexts[10]);
        for (int i = 0; i < 4; i++) {
            drawRow(i, Strings.attributeNames[i], c.counts[i + 1] + "/" + c.counts[5], charMenu.cursor == i);
        }
        drawSoftKeyBar(Strings.petTexts[11], Strings.menuKeys[1]);
    }

    /**
     * Screens 40 and 310: the slot panel, two rows of eight slots (counts, with their icons, levels
     * and names), the cursor on row baseX, column baseY, and the name of the item under it. In list
     * mode (actionState above 0, on 40 only) the list in entries instead, itemColumns wide, with
     * the cursor on row cursorRow, column colIndex.
     */
    public void drawSlotPanel() {
        GameCanvas c = GameCanvas.instance;
        boolean list = c.actionState > 0 && GameCanvas.screenId != 310;
        drawTitledPage(Strings.panelTitles[list ? 2 : GameCanvas.screenId == 310 ? 1 : 0]);
        int columns = list ? itemColumns : 8;
        int rows = list ? Math.max(2, c.bagCount / columns + (c.bagCount % columns > 0 ? 1 : 0)) : 2;
        String name = cells(GameCanvas.lineHeight + 20, columns, rows, list,
                list ? c.cursorRow * columns + c.colIndex : c.baseX * 8 + c.baseY);
        drawText(name.length() == 0 ? Strings.shopTexts[3] : name, GameCanvas.viewWidth / 2,
                GameCanvas.lineHeight + 28 + rows * 26, 17, 0);
        drawSoftKeyBar(Strings.menuKeys[0], Strings.menuKeys[1]);
    }

    /**
     * A grid of cells, columns wide and rows tall, from y down: cell i holds entry i of the bag
     * (entries, with its quantity) or the item counts[i] of the slots, with its icon and level.
     * The cell numbered at is framed; returns the name of its item, "" for none.
     */
    private String cells(int y, int columns, int rows, boolean bag, int at) {
        GameCanvas c = GameCanvas.instance;
        String name = "";
        for (int i = 0; i < rows * columns; i++) {
            int x = (GameCanvas.viewWidth - columns * 26) / 2 + i % columns * 26;
            int top = y + i / columns * 26;
            GameCanvas.graphics.setColor(i == at ? 16763904 : 8421504);
            GameCanvas.graphics.drawRect(x, top, 23, 23);
            if (bag ? i < c.entries.length && c.entries[i].id > 0 : c.counts != null && i < c.counts.length && c.counts[i] > 0) {
                ColorPalette.drawPlaceholder(x + 3, top + 3, 9, 14, 20);
                drawIcon(x + 3, top + 3, bag ? c.entries[i].kind : c.slotIcons[i], bag ? c.entries[i].level : c.lvlCodes[i], -1, false);
                if (bag && c.entries[i].quantity > 1) {
                    drawOutlined("" + c.entries[i].quantity, x + 23, top + 23 - GameCanvas.lineHeight, 16777215, 0, 24);
                }
                if (i == at) {
                    name = bag ? c.entries[i].name : c.labels[i];
                }
            }
        }
        return TextUtil.plainName(name);
    }

    /** The box around the figure of the appearance preview, from setHitBox. */
    private int boxX, boxY, boxWidth, boxHeight;

    /**
     * The appearance preview (showPreview) over the screen: the player's figure in the looks of
     * previewAppearance, in the box that drawPreviewFigure sets around it; the right soft key ends it.
     */
    public void drawPreview() {
        GameCanvas c = GameCanvas.instance;
        int x = GameCanvas.viewWidth / 2;
        int y = GameCanvas.viewHeight / 2 + 40;
        c.drawPreviewFigure(x, y, true);
        frame(boxX, boxY - GameCanvas.lineHeight - 4, boxWidth, boxHeight + GameCanvas.lineHeight + 4);
        drawText(Strings.panelTitles[3], x, boxY - GameCanvas.lineHeight - 2, 17, 16763904);
        GameCanvas.drawShadow(x, y);
        GameCanvas.drawSprite(x, y, c.previewFrame, c.previewAppearance);
        drawText(Strings.menuKeys[1], boxX + boxWidth - 3, boxY + boxHeight - 2, 40, 16763904);
    }

    /** The box (x, y, width, height) around the preview's figure. */
    public void setHitBox(int x, int y, int width, int height) {
        boxX = x;
        boxY = y;
        boxWidth = width;
        boxHeight = height;
    }

    /**
     * Screen 39: the shop's cells (counts) over the bag (entries), the cursor on row cursorRow, column
     * colIndex; under them the name of the item there with what it costs in the shop's currency
     * (category), or what a bag item sells for, and the balance the shop takes its prices from;
     * the currency row of the HUD along the bottom.
     */
    public void drawShop() {
        GameCanvas c = GameCanvas.instance;
        Graphics g = GameCanvas.graphics;
        g.setColor(1056816);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        int rows = Math.max(storeRows, c.counts.length / storeColumns + (c.counts.length % storeColumns > 0 ? 1 : 0));
        int bagRows = c.entries.length / itemColumns + (c.entries.length % itemColumns > 0 ? 1 : 0);
        boolean shop = c.cursorRow < rows;
        int i = shop ? c.cursorRow * storeColumns + c.colIndex : (c.cursorRow - rows) * itemColumns + c.colIndex;
        String name = cells(8, storeColumns, rows, false, shop ? i : -1) + cells(16 + rows * 26, itemColumns, bagRows, true, shop ? -1 : i);
        String currency = Strings.currencyNames[c.category];
        int y = 24 + (rows + bagRows) * 26;
        drawText(name, GameCanvas.viewWidth / 2, y, 17, 16777215);
        if (name.length() > 0 && (shop || c.category == 0)) {
            drawText((shop ? Strings.shopTexts[0] + c.prices[i] : Strings.shopTexts[1] + c.entries[i].price) + " " + currency,
                    GameCanvas.viewWidth / 2, y + GameCanvas.lineHeight + 2, 17, 16777215);
        }
        int[] balances = {c.spendableSilver, c.copperAmount, c.boundCoins, 0, c.score};
        drawText(Strings.shopTexts[2] + balances[c.category] + " " + currency, GameCanvas.viewWidth / 2,
                y + 2 * GameCanvas.lineHeight + 6, 17, 16763904);
        c.drawBottomBar(GameCanvas.viewHeight - GameCanvas.lineHeight - 26, true);
        drawSoftKeyBar(Strings.menuKeys[0], Strings.menuKeys[1]);
    }

    /** Screen 54: enhancing: the equipment, what it becomes and the stone it takes. */
    public void drawEnhance() {
        forge(3, Strings.forgeRows[0], -1);
    }

    /** Screen 55: an enhanced equipment and the stones its level gives back. */
    public void drawForgeReset() {
        forge(2, Strings.forgeRows[1], -1);
    }

    /** Screen 56: the main equipment and the one whose level it takes. */
    public void drawLevelTransfer() {
        forge(2, Strings.forgeRows[2], -1);
    }

    /** Screen 57: gem inlay: the equipment and its six sockets, the cursor on cell baseX. */
    public void drawInlay() {
        forge(7, new String[0], GameCanvas.instance.baseX);
    }

    /** Screen 58: the equipment, then the server's options in labels[1..5]. */
    public void drawForgeOptions() {
        String[] labels = GameCanvas.instance.labels;
        String[] rows = new String[6];
        rows[0] = Strings.forgeRows[3][0];
        for (int i = 1; i < 6; i++) {
            rows[i] = labels[i] == null ? Strings.choices[0] : labels[i];
        }
        forge(1, rows, -1);
    }

    /**
     * Screens 54 to 58: the title; the first count cells (counts) in a row, a closed one (-1)
     * filled dark grey, under them what they hold (on 57 only the cell at, which the cursor frames),
     * the rows with the cursor's (baseX) highlighted and the server's line (emptyText). In list
     * mode (pickingItem) the items that suit the slot instead, the bag grid sent for it, with the
     * cursor on row cursorRow, column colIndex.
     */
    private void forge(int count, String[] rows, int at) {
        GameCanvas c = GameCanvas.instance;
        String[] captions = Strings.forgeCells[GameCanvas.screenId - 54];
        int line = GameCanvas.lineHeight + 4;
        int y = GameCanvas.lineHeight + 16;
        drawTitledPage(Strings.forgeTitles[GameCanvas.screenId - 54]);
        if (GameCanvas.pickingItem) {
            int bagRows = Math.max(2, c.bagCount / itemColumns + (c.bagCount % itemColumns > 0 ? 1 : 0));
            drawText(cells(y, itemColumns, bagRows, true, c.cursorRow * itemColumns + c.colIndex), GameCanvas.viewWidth / 2,
                    y + bagRows * 26 + 4, 17, 0);
        } else {
            cells(y, count, 1, false, at);
            for (int i = 0; i < count; i++) {
                if (c.counts[i] < 0) {
                    GameCanvas.graphics.setColor(4210752);
                    GameCanvas.graphics.fillRect((GameCanvas.viewWidth - count * 26) / 2 + i * 26 + 4, y + 4, 16, 16);
                }
            }
            y += 30;
            for (int i = at < 0 ? 0 : at; i < (at < 0 ? count : at + 1); i++) {
                String caption = at <= 0 ? captions[i] : captions[1] + i;
                String held = c.counts[i] > 0 ? TextUtil.plainName(c.labels[i]) + (c.lvlCodes[i] > 0 ? " +" + c.lvlCodes[i] : "")
                        : at > 0 ? captions[c.counts[i] < 0 ? 2 : 3] : Strings.shopTexts[3];
                drawText(caption + ": " + held, 10, y, 20, 0);
                y += line;
            }
            for (int i = 0; i < rows.length; i++) {
                if (i == c.baseX) {
                    GameCanvas.graphics.setColor(16763904);
                    GameCanvas.graphics.fillRect(10, y + 2, GameCanvas.viewWidth - 20, line);
                }
                drawText(rows[i], 16, y + 4, 20, 0);
                y += line + 2;
            }
            drawText(c.emptyText, GameCanvas.viewWidth / 2, y + 6, 17, 1056816);
        }
        drawSoftKeyBar(Strings.menuKeys[0], Strings.menuKeys[1]);
    }

    /**
     * Screen 35: trade with partnerName. Rows 0 and 1 the ngân lượng and xu offered (tradeAmounts 0
     * and 2, the partner's 1 and 3 beside them), each side's lock, the six offer slots of each
     * side, the partner's shown once it has locked (tradeLocks's tens digit; the units digit is the
     * own lock), then the bag; the cursor on row cursorRow, column colIndex, the item's name under it.
     */
    public void drawTrade() {
        GameCanvas c = GameCanvas.instance;
        Graphics g = GameCanvas.graphics;
        boolean shown = c.tradeLocks / 10 == 1;
        int sideColumns = 6 / slotRows;
        int line = GameCanvas.lineHeight + 4;
        drawTitledPage(Strings.tradeLabels[0] + c.partnerName);
        for (int row = 0; row < 2; row++) {
            int y = line + 10 + row * line;
            if (c.cursorRow == row) {
                g.setColor(16763904);
                g.fillRect(4, y - 2, GameCanvas.viewWidth / 2 - 4, line);
            }
            drawText(Strings.currencyNames[row] + ": " + c.tradeAmounts[row * 2], 8, y, 20, 0);
            if (shown) {
                drawText("" + c.tradeAmounts[row * 2 + 1], GameCanvas.viewWidth - 8, y, 24, 0);
            }
        }
        int top = 3 * line + 10;
        drawText(Strings.tradeLabels[c.tradeLocks % 10 == 1 ? 1 : 2], 8, top, 20, 0);
        drawText(Strings.tradeLabels[shown ? 1 : 2], GameCanvas.viewWidth - 8, top, 24, 0);
        top += line;
        String name = "";
        for (int i = 0; i < slotRows * sideColumns * 2; i++) {
            int row = i / (sideColumns * 2);
            int col = i % (sideColumns * 2);
            int k = row * sideColumns + col / sideColumns * 6 + col % sideColumns;
            int x = col < sideColumns ? 8 + col * 26 : GameCanvas.viewWidth - 8 - (2 * sideColumns - col) * 26;
            int y = top + row * 26;
            boolean at = c.cursorRow == row + 2 && c.colIndex == col;
            g.setColor(at ? 16763904 : 8421504);
            g.drawRect(x, y, 23, 23);
            if (c.choiceIds[k] > 0 && (k < 6 || shown)) {
                ColorPalette.drawPlaceholder(x + 3, y + 3, 9, 14, 20);
                drawIcon(x + 3, y + 3, c.resultKinds[k], c.choiceCounts[k], -1, false);
                if (c.choiceAmounts[k] > 1) {
                    drawOutlined("" + c.choiceAmounts[k], x + 23, y + 23 - GameCanvas.lineHeight, 16777215, 0, 24);
                }
                if (at) {
                    name = TextUtil.plainName(c.slotNames[k]);
                }
            }
        }
        top += slotRows * 26 + 6;
        int bagRows = c.entries.length / itemColumns + (c.entries.length % itemColumns > 0 ? 1 : 0);
        int bag = c.cursorRow - 2 - slotRows;
        name += cells(top, itemColumns, bagRows, true, bag >= 0 ? bag * itemColumns + c.colIndex : -1);
        drawText(name, GameCanvas.viewWidth / 2, top + bagRows * 26 + 4, 17, 0);
        drawSoftKeyBar(Strings.menuKeys[0], Strings.menuKeys[1]);
    }

    /**
     * Screen 121: the party, its members (allyNames) or a line saying there is none, then the party
     * option, whether invitations to a party are taken, its two values with baseX highlighted.
     */
    public void drawParty() {
        GameCanvas c = GameCanvas.instance;
        Graphics g = GameCanvas.graphics;
        int line = GameCanvas.lineHeight + 8;
        drawTitledPage(Strings.partyTexts[0]);
        String[] names = c.allyCount > 0 ? c.allyNames : new String[] {Strings.partyTexts[1]};
        int y = 36;
        for (int i = 0; i < names.length; i++, y += line) {
            drawText(names[i], 14, y, 20, 0);
        }
        drawText(Strings.partyTexts[2], 14, y + 8, 20, 0);
        for (int i = 0; i < 2; i++) {
            int top = y + 8 + (i + 1) * line;
            if (i == c.baseX) {
                g.setColor(16763904);
                g.fillRect(10, top - 3, GameCanvas.viewWidth - 20, GameCanvas.lineHeight + 6);
            }
            drawText(Strings.partyTexts[3 + i], 24, top, 20, 0);
        }
        drawSoftKeyBar(Strings.menuKeys[0], Strings.menuKeys[1]);
    }

    /** Screen 22: the chat channels, the chat's cursor on one. */
    public void drawChatChannels() {
        MenuController chat = GameCanvas.instance.chatPanel;
        drawTitledPage(Strings.chatTexts[1]);
        for (int i = 0; i < Strings.chatChannels.length; i++) {
            drawRow(i, Strings.chatChannels[i], "", i == chat.cursor);
        }
        drawSoftKeyBar(Strings.menuKeys[0], Strings.menuKeys[1]);
    }

    /**
     * Screen 23: the chat lines of every channel, the newest at the bottom, scrolled back by the
     * chat's index; the line at the bottom is the one FIRE opens.
     */
    public void drawChatHistory() {
        MenuController chat = GameCanvas.instance.chatPanel;
        drawTitledPage(Strings.chatTexts[0]);
        chatLines(chat.history, chat.index, true, GameCanvas.lineHeight + 10, GameCanvas.viewHeight - GameCanvas.lineHeight - 8, 0);
        drawSoftKeyBar(Strings.chatTexts[2], Strings.menuKeys[1]);
    }

    /** Screen 61, over the map: the lines of the channel or private chat open, in the lower half. */
    public void drawChatOverlay() {
        MenuController chat = GameCanvas.instance.chatPanel;
        int top = GameCanvas.viewHeight / 2;
        int lineHeight = GameCanvas.lineHeight + 2;
        frame(0, top, GameCanvas.viewWidth, GameCanvas.viewHeight - top);
        drawText(chat.title(), GameCanvas.viewWidth / 2, top + 3, 17, 16763904);
        chatLines(chat.lines(), chat.index, false, top + lineHeight + 4, GameCanvas.viewHeight - lineHeight - 2, 16777215);
        drawText(Strings.chatTexts[3], 4, GameCanvas.viewHeight - 3, 36, 16763904);
        drawText(Strings.menuKeys[1], GameCanvas.viewWidth - 4, GameCanvas.viewHeight - 3, 40, 16763904);
    }

    /** The chat lines over the map screens: the newest two of every channel, above the currency row. */
    public void drawChat() {
        if (!GameCanvas.inGame || GameCanvas.screenId == 61) {
            return;
        }
        int bottom = GameCanvas.viewHeight - 22;
        chatLines(GameCanvas.instance.chatPanel.history, 0, true, bottom - 2 * (GameCanvas.lineHeight + 2), bottom, 16777215);
    }

    /**
     * Chat lines (MenuController.Line), wrapped, upwards from bottom as far as top: the newest
     * less skip first, which is drawn in red on a light page; with all each is marked with its
     * channel.
     */
    private void chatLines(Vector lines, int skip, boolean all, int top, int bottom, int color) {
        int lineHeight = GameCanvas.lineHeight + 2;
        int y = bottom;
        for (int i = lines.size() - 1 - skip; i >= 0 && y - lineHeight >= top; i--) {
            String[] rows = TextUtil.wrap(((MenuController.Line) lines.elementAt(i)).label(all), GameCanvas.viewWidth - 8);
            for (int r = rows.length - 1; r >= 0 && y - lineHeight >= top; r--) {
                y -= lineHeight;
                drawText(rows[r], 4, y, 20, color == 0 && i == lines.size() - 1 - skip ? 16711680 : color);
            }
        }
    }

    /**
     * Screens 36, 37 and 38: a mail being written, received or sent: the other side
     * (slotNames[1]), the title (slotNames[2]), the text (slotNames[0]) from line infoTopLine, the
     * ngân lượng (tradeAmounts[0]) and the item (slotNames[3]) attached, on 37 the fee of taking
     * the item (pendingCount), on 37 and 38 the mail's number (choiceIds[2] pages of 10 and
     * choiceIds[1]); on 36 the cursor's row (scrollOffset). It tells the keys how far the text may
     * scroll (infoScrollStops). While the picker is open the bag's grid stands over it.
     */
    public void drawMail() {
        GameCanvas c = GameCanvas.instance;
        int screen = GameCanvas.screenId;
        int lineHeight = GameCanvas.lineHeight + 2;
        drawTitledPage(Strings.mailTexts[screen - 36]);
        drawRow(0, Strings.mailTexts[screen == 37 ? 4 : 3] + c.slotNames[1], "", screen == 36 && c.scrollOffset == 0);
        drawRow(1, Strings.mailTexts[5] + c.slotNames[2], "", screen == 36 && c.scrollOffset == 1);
        int rows = 5;
        String[] text = TextUtil.wrap(c.slotNames[0], GameCanvas.viewWidth - 28);
        c.infoScrollStops = (byte) Math.max(1, text.length - rows + 1);
        int y = 36 + 2 * (GameCanvas.lineHeight + 8);
        if (screen == 36 && c.scrollOffset == 2) {
            GameCanvas.graphics.setColor(16763904);
            GameCanvas.graphics.fillRect(10, y - 3, GameCanvas.viewWidth - 20, rows * lineHeight + 6);
        }
        for (int i = c.infoTopLine; i < text.length && i < c.infoTopLine + rows; i++) {
            drawText(text[i], 14, y + (i - c.infoTopLine) * lineHeight, 20, 0);
        }
        y += rows * lineHeight + 8;
        drawText(Strings.mailTexts[6] + c.tradeAmounts[0], 14, y, 20, 0);
        drawText(Strings.mailTexts[7] + TextUtil.plainName(c.slotNames[3]), 14, y + lineHeight, 20, 0);
        if (screen == 37 && c.pendingCount > 0) {
            drawText(Strings.mailTexts[8] + c.pendingCount, 14, y + 2 * lineHeight, 20, 0);
        }
        if (screen != 36) {
            drawText(Strings.mailTexts[9] + (c.choiceIds[2] * 10 + c.choiceIds[1] + 1), 14, y + 3 * lineHeight, 20, 0);
        }
        if (GameCanvas.pickingItem) {
            int bagRows = Math.max(2, c.bagCount / itemColumns + (c.bagCount % itemColumns > 0 ? 1 : 0));
            frame(10, 30, GameCanvas.viewWidth - 20, bagRows * 26 + lineHeight + 12);
            String name = cells(34 + lineHeight, itemColumns, bagRows, true, c.cursorRow * itemColumns + c.colIndex);
            drawText(Strings.mailTexts[7] + name, GameCanvas.viewWidth / 2, 34, 17, 16763904);
        }
        drawSoftKeyBar(Strings.menuKeys[0], Strings.menuKeys[1]);
    }

    /**
     * Screen 271: the lucky draw, eight discs around the centre of a three by three board, taken
     * in turn by the spin; below, the prize under the cursor once the prizes are shown.
     */
    public void drawLuckyDraw() {
        GameCanvas c = GameCanvas.instance;
        Graphics g = GameCanvas.graphics;
        g.setColor(1056816);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        drawText(Strings.drawTexts[0], GameCanvas.viewWidth / 2, 8, 17, 16763904);
        int x = (GameCanvas.viewWidth - 135) / 2;
        int y = 34;
        for (int i = 0; i < 8; i++) {
            int cell = RING[i];
            c.drawSlot(c.choiceIds[i], c.filterSlot(c.choiceIds[i], i), 8, x + cell % 3 * 45 + 5,
                    y + cell / 3 * 45 + 5, 0);
        }
        GameCanvas.drawLattice(g, x + 55, y + 55, 25, 25);
        String line = GameCanvas.prizesShown ? Strings.drawTexts[4] + TextUtil.plainName(c.labels[c.baseX])
                : Strings.drawTexts[GameCanvas.spinning ? 3 : c.cursorX2 == 0 ? 1 : 2];
        drawText(line, GameCanvas.viewWidth / 2, y + 145, 17, 16777215);
        drawSoftKeyBar(Strings.drawTexts[GameCanvas.prizesShown ? 5 : 7],
                Strings.drawTexts[GameCanvas.prizesShown ? 6 : 8]);
    }

    /** Cells of the three by three board the discs take, clockwise from the top left. */
    private static final int[] RING = {0, 1, 2, 5, 8, 7, 6, 3};

    /**
     * An item icon with its level at (x, y); selected frames it together with a label width
     * pixels wide beside it (-1 for no label). Missing art draws nothing.
     */
    public void drawIcon(int x, int y, byte icon, byte level, int width, boolean selected) {
        Graphics2.drawImage(GameCanvas.graphics, GameCanvas.getIcon(icon & 255), x, y, 20);
        if (level > 0) {
            drawOutlined("+" + level, x + 17, y + 17 - GameCanvas.lineHeight, 16776960, 0, 24);
        }
        if (selected) {
            GameCanvas.graphics.setColor(16763904);
            GameCanvas.graphics.drawRect(x - 1, y - 1, 18 + Math.max(width, 0), 18);
        }
    }

    /**
     * Screen 214: rows of Strings.eventRows with the cursor on row cursorRow; row 3 shows the number
     * that LEFT and RIGHT change, and FIRE on rows 3 and 4 sends.
     */
    public void drawEventRows() {
        GameCanvas c = GameCanvas.instance;
        Graphics g = GameCanvas.graphics;
        g.setColor(1056816);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        for (int i = 0; i < Strings.eventRows.length; i++) {
            String label = i == 3 ? Strings.eventRows[3] + (c.cursorX2 + 1) : Strings.eventRows[i];
            int y = 30 + i * (GameCanvas.lineHeight + 12);
            if (i == c.cursorRow) {
                g.setColor(16763904);
                g.fillRect(20, y - 3, GameCanvas.viewWidth - 40, GameCanvas.lineHeight + 6);
            }
            drawText(label, GameCanvas.viewWidth / 2, y, 17, i == c.cursorRow ? 0 : 16777215);
        }
    }

    /**
     * Screen 300: the storage cells (counts, with the amount in prices) over the bag (entries),
     * the cursor on row cursorRow, column colIndex, and the name of the item under it; while a stored
     * item is being moved (movePending), a hint to choose where.
     */
    public void drawStorage() {
        GameCanvas c = GameCanvas.instance;
        Graphics g = GameCanvas.graphics;
        g.setColor(1056816);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        int rows = Math.max(storeRows, c.counts.length / storeColumns + (c.counts.length % storeColumns > 0 ? 1 : 0));
        int bagRows = c.entries.length / itemColumns + (c.entries.length % itemColumns > 0 ? 1 : 0);
        String name = "";
        for (int row = 0; row < rows + bagRows; row++) {
            boolean store = row < rows;
            int columns = store ? storeColumns : itemColumns;
            for (int col = 0; col < columns; col++) {
                int i = (store ? row : row - rows) * columns + col;
                int x = (GameCanvas.viewWidth - columns * 22) / 2 + col * 22;
                int y = 10 + row * 22 + (store ? 0 : 8);
                boolean at = row == c.cursorRow && col == c.colIndex;
                g.setColor(at ? 16763904 : 8421504);
                g.drawRect(x, y, 20, 20);
                if (store ? i < c.counts.length && c.counts[i] != 0 : i < c.entries.length && c.entries[i].id != 0) {
                    ColorPalette.drawPlaceholder(x + 2, y + 2, 9, 13, 20);
                    int amount = store ? c.prices[i] : c.entries[i].quantity;
                    if (amount > 1) {
                        drawOutlined("" + amount, x + 20, y + 20 - GameCanvas.lineHeight, 16777215, 0, 24);
                    }
                    if (at) {
                        name = store ? c.labels[i] : c.entries[i].name;
                    }
                }
            }
        }
        drawText(TextUtil.plainName(name), GameCanvas.viewWidth / 2, 28 + (rows + bagRows) * 22, 17, 16777215);
        if (GameCanvas.movePending) {
            drawText(Strings.moveHint, GameCanvas.viewWidth / 2, 32 + GameCanvas.lineHeight + (rows + bagRows) * 22, 17, 16763904);
        }
        drawSoftKeyBar(Strings.menuKeys[0], Strings.menuKeys[1]);
    }

    /**
     * Screen 320: the NetSender list in a frame of rowCount rows, from row 1 the names (marked
     * when their flag is set) and the extra rows; row selectedRow is highlighted.
     */
    public void drawSelectList() {
        NetSender list = GameCanvas.instance.autoPlay;
        Graphics g = GameCanvas.graphics;
        int h = GameCanvas.lineHeight + 6;
        g.setColor(3158064);
        g.fillRect(10, 10, GameCanvas.viewWidth - 20, list.rowCount * h);
        for (int row = 1; row <= list.names.length + list.extras.length; row++) {
            int y = 10 + row * h;
            String label = row <= list.names.length ? (list.flags[row - 1] ? "[x] " : "[ ] ") + list.names[row - 1]
                    : list.extras[row - 1 - list.names.length];
            if (row == list.selectedRow) {
                g.setColor(16763904);
                g.fillRect(14, y - 2, GameCanvas.viewWidth - 28, h);
            }
            drawText(label, 20, y, 20, row == list.selectedRow ? 0 : 16777215);
        }
    }
}
