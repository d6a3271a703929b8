package game;

import javax.microedition.lcdui.Graphics;

/**
 * The painter of the menu screens and the in-game HUD: one method per screen or overlay, the
 * text helpers, and the grid layout the key handlers share with it.
 */
public final class HudPanel {

    /** The canvas's key handler, shared with the menu screens. */
    public CharMenu keyHandler;

    /** Horizontal space the message box takes from the screen width when its text is wrapped. */
    public int margin = 40;

    /** Set at the start of each frame. */
    public boolean needsRedraw;

    /** World map (screen 49): links[node][0..3] is the node reached by up, down, left, right; -1 for none. */
    public int[][] links = new int[0][];

    /** World map nodes; mapNodes[node][2] is the map id. */
    public int[][] mapNodes = new int[0][];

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

    /** Screen 1: the title menu, the items of the key handler's tab with its cursor. */
    public void drawMenuBackground() {
        Graphics g = GameCanvas.graphics;
        g.setColor(1056816);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        keyHandler.drawTitle(30);
        String[] items = keyHandler.tab == 0 ? Strings.startItems : Strings.titles;
        // The same item counts as CharMenu's key handler: tab 0 stops at item 1 on wide screens,
        // where tab 1 also skips items 1 and 2.
        int last = keyHandler.tab == 0 ? (GameCanvas.screenWidth < 480 ? 2 : 1) : items.length - 1;
        int y = 130;
        for (int i = 0; i <= last; i++) {
            if (keyHandler.tab == 1 && GameCanvas.screenWidth >= 480 && (i == 1 || i == 2)) continue;
            if (i == keyHandler.cursor) {
                g.setColor(16763904);
                g.fillRect(GameCanvas.viewWidth / 2 - 70, y - 3, 140, GameCanvas.lineHeight + 6);
            }
            drawText(items[i], GameCanvas.viewWidth / 2, y, 17, i == keyHandler.cursor ? 0 : 16777215);
            y += GameCanvas.lineHeight + 10;
        }
        drawText(Strings.menuTabs[keyHandler.tab], GameCanvas.viewWidth / 2, 8, 17, 16777215);
        drawText(Strings.menuTabs[1 - keyHandler.tab], GameCanvas.viewWidth - 2, GameCanvas.viewHeight - 3, 40, 16777215);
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
     * agreement, then the items of Strings.loginItems; the key handler's cursor is highlighted.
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
            if (i == keyHandler.cursor) {
                g.setColor(16763904);
                g.fillRect(20, y - 3, GameCanvas.viewWidth - 40, GameCanvas.lineHeight + 6);
            }
            drawText(label, 26, y, 20, i == keyHandler.cursor ? 0 : 16777215);
        }
    }

    /** Drawn over the loader while the game is paused. */
    public void updateHud() {
        // GAP: Job 27 – Connection upkeep (waiting, time-outs, reconnect)
    }

    /** Drawn over the loader, once per frame while it is up: the loader's tip under its bar. */
    public void draw() {
        drawText(Config.message, GameCanvas.viewWidth / 2, GameCanvas.viewHeight / 2 + 20, 17, 16777215);
    }

    /** Screen 9: the names in the three character slots, a free slot marked as such. */
    public void drawCharacterList() {
        Graphics g = GameCanvas.graphics;
        g.setColor(1056816);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        drawText(Strings.characterTitle, GameCanvas.viewWidth / 2, 8, 17, 16763904);
        for (int i = 0; keyHandler.labels != null && i < keyHandler.labels.length; i++) {
            int y = 60 + i * 50;
            g.setColor(i == keyHandler.cursor ? 16763904 : 3158064);
            g.fillRect(30, y, GameCanvas.viewWidth - 60, 40);
            String name = keyHandler.labels[i].equals("") ? Strings.freeSlot : keyHandler.labels[i];
            drawText(name, GameCanvas.viewWidth / 2, y + 20 - GameCanvas.lineHeight / 2, 17,
                    i == keyHandler.cursor ? 0 : 16777215);
        }
    }

    /** Screen 8: character creation. */
    public void drawCharacterCreate() {
        // GAP: Job 4 – Choose, create and manage characters
    }

    /** Screens 2 and 122: the game settings list. */
    public void openDialog() {
        // GAP: Job 2 – Client settings and information
    }

    /** Screens 5 (from the title) and 12 (from the login menu): the client options. */
    public void openMenu(boolean fromTitle) {
        // GAP: Job 2 – Client settings and information
    }

    /** Screen 11: the single option picker. */
    public void closeMenu() {
        // GAP: Job 2 – Client settings and information
    }

    /** Screen 41: the title of the page. */
    public void initLayout(String title) {
        // GAP: Job 2 – Client settings and information
    }

    /** The left and right soft-key labels. */
    public void setSoftKeys(String left, String right) {
        // GAP: Job 2 – Client settings and information
    }

    /** The map screens' status area (the HUD), once per frame. */
    public void draw(Graphics g) {
        // GAP: Job 5 – Enter the world / change map
    }

    public void setSkillDisplayFlags(int x, int y, boolean show) {
        // GAP: Job 5 – Enter the world / change map
    }

    public void setMapInfo(int x, int y) {
        // GAP: Job 5 – Enter the world / change map
    }

    /** Screen 49: the world map. */
    public void drawWorldMap() {
        // GAP: Job 6 – Move and navigate (walking, auto-route, world map)
    }

    /**
     * The info text opened by openInfo, over the whole frame: its title, then the lines that fit
     * from line dropKind on. It tells the keys how far they may scroll (dragState).
     */
    public void dismiss() {
        GameCanvas c = GameCanvas.instance;
        int lineHeight = GameCanvas.lineHeight + 2;
        int rows = (GameCanvas.viewHeight - 2 * lineHeight - 20) / lineHeight;
        c.dragState = (byte) Math.max(1, c.buffNames.length - rows + 1);
        frame(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        drawText(c.infoTitle, GameCanvas.viewWidth / 2, 5, 17, 16763904);
        for (int i = c.dropKind; i < c.buffNames.length && i < c.dropKind + rows; i++) {
            drawText(c.buffNames[i], ColorPalette.padding / 2, 10 + (i - c.dropKind + 1) * lineHeight, 20, 16777215);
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
    public void onBusy() {
        Graphics g = GameCanvas.graphics;
        String[] lines = GameCanvas.instance.menuLabels;
        boolean yesNo = GameCanvas.instance.bonusMode != 0;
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
    public void refresh() {
        GameCanvas c = GameCanvas.instance;
        int lineHeight = GameCanvas.lineHeight + 2;
        String[] text = c.menuLabels == null ? new String[0] : c.menuLabels;
        int w = GameCanvas.screenWidth - 90;
        int h = (text.length + c.buffNames.length) * lineHeight + 12;
        int x = (GameCanvas.viewWidth - w) / 2;
        int y = (GameCanvas.viewHeight - h) / 2;
        frame(x, y, w, h);
        for (int i = 0; i < text.length; i++) {
            drawText(text[i], GameCanvas.viewWidth / 2, y + 4 + i * lineHeight, 17, 16777215);
        }
        list(x + 4, y + 6 + text.length * lineHeight, w - 8, c.buffNames, c.cursorPos);
    }

    /** The pop-up option list at (x, y); returns the line touched, else the selected one. */
    public int scrollChat(int x, int y, int selected, String[] lines) {
        int w = list(x, y, 0, lines, selected);
        for (int i = 0; i < lines.length; i++) {
            if (GameCanvas.isInRegion(x, y + 2 + i * (GameCanvas.lineHeight + 2), w, GameCanvas.lineHeight + 2)) {
                return i;
            }
        }
        return selected;
    }

    /** The read-only list of openReadOnlyList, where the pop-up list stands, with the cursor. */
    public void updateInput() {
        GameCanvas c = GameCanvas.instance;
        list(0, GameCanvas.screenHeight - c.chatLines.length * (GameCanvas.lineHeight + 2) - 26, 0, c.chatLines, c.actionKind);
    }

    /** The numeric prompt: its text, the number typed so far and the most it may be. */
    public void cancelInput() {
        GameCanvas c = GameCanvas.instance;
        String[] text = TextUtil.wrap(c.chatDraft, GameCanvas.viewWidth - margin);
        int lineHeight = GameCanvas.lineHeight + 2;
        int h = (text.length + 2) * lineHeight + 16;
        int y = (GameCanvas.viewHeight - h) / 2;
        frame(margin / 2 - 4, y, GameCanvas.viewWidth - margin + 8, h);
        for (int i = 0; i < text.length; i++) {
            drawText(text[i], GameCanvas.viewWidth / 2, y + 6 + i * lineHeight, 17, 16777215);
        }
        drawText(c.inputValue + " / " + c.credits, GameCanvas.viewWidth / 2, y + 6 + text.length * lineHeight, 17, 16763904);
        drawText(Strings.boxKeys[0], margin / 2, y + h - lineHeight - 2, 20, 16763904);
        drawText(Strings.menuKeys[1], GameCanvas.viewWidth - margin / 2, y + h - lineHeight - 2, 24, 16763904);
    }

    /** The notice lines at (x, y), kept inside the view; color -1 is white. */
    public void drawCenter(String[] lines, short x, short y, int color) {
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
     * Drawn every frame unless a progress bar runs: the toast of showText, for delay frames, or
     * until a key when it was shown to wait.
     */
    public void drawHud() {
        GameCanvas c = GameCanvas.instance;
        if (GameCanvas.delay <= 0 || c.helpLines == null) {
            return;
        }
        if (!c.busy4) {
            GameCanvas.delay--;
        }
        int lineHeight = GameCanvas.lineHeight + 2;
        int h = c.helpLines.length * lineHeight + 8;
        int y = GameCanvas.viewHeight / 3 - h / 2;
        frame(16, y, GameCanvas.viewWidth - 32, h);
        for (int i = 0; i < c.helpLines.length; i++) {
            drawText(c.helpLines[i], GameCanvas.viewWidth / 2, y + 4 + i * lineHeight, 17, 16777215);
        }
    }

    /** Screen 30: attribute points. */
    public void drawAttributePanel() {
        // GAP: Job 12 – Allocate / reset character attribute points
    }

    /** Screen 60: the pet panel. */
    public void drawSkillPanel() {
        // GAP: Job 13 – Manage the pet (skills, points, feeding, growth)
    }

    /** Screen 62: pet growth on/off. */
    public void drawGrowthToggle() {
        // GAP: Job 13 – Manage the pet (skills, points, feeding, growth)
    }

    /** Screen 63: pet growth attributes. */
    public void drawGrowthPanel() {
        // GAP: Job 13 – Manage the pet (skills, points, feeding, growth)
    }

    /** Screens 40 and 310: the slot panel. */
    public void cancel() {
        // GAP: Job 14 – Inspect, compare and preview items / players; equipment panel
    }

    /** The appearance preview. */
    public void drawMoveInfo() {
        // GAP: Job 14 – Inspect, compare and preview items / players; equipment panel
    }

    public void setHitBox(int x, int y, int width, int height) {
        // GAP: Job 14 – Inspect, compare and preview items / players; equipment panel
    }

    /** Screen 39: the shop. */
    public void confirm() {
        // GAP: Job 15 – Buy from / sell to a shop
    }

    /** Screen 54. */
    public void pageUp() {
        // GAP: Job 17 – Enhance / craft equipment (screens 54-58)
    }

    /** Screen 55. */
    public void pageDown() {
        // GAP: Job 17 – Enhance / craft equipment (screens 54-58)
    }

    /** Screen 56. */
    public void toggleMark() {
        // GAP: Job 17 – Enhance / craft equipment (screens 54-58)
    }

    /** Screen 57: gem inlay. */
    public void openShop() {
        // GAP: Job 17 – Enhance / craft equipment (screens 54-58)
    }

    /** Screen 58. */
    public void openTrade() {
        // GAP: Job 17 – Enhance / craft equipment (screens 54-58)
    }

    /** Screen 35: trade with a player. */
    public void selectItem() {
        // GAP: Job 18 – Trade with another player
    }

    /** Screen 121: the party option. */
    public void openSocial() {
        // GAP: Job 19 – Social: view player, friends, party
    }

    /** Screen 22. */
    public void scrollUp() {
        // GAP: Job 20 – Chat
    }

    /** Screen 23. */
    public void scrollDown() {
        // GAP: Job 20 – Chat
    }

    /** Screen 61, over the map. */
    public void dismissAndClose() {
        // GAP: Job 20 – Chat
    }

    /** The chat lines over the map screens. */
    public void drawChat() {
        // GAP: Job 20 – Chat
    }

    /** Screens 36, 37 and 38: mail. */
    public void moveFocus() {
        // GAP: Job 21 – Mail
    }

    /** Screen 271: the lucky draw. */
    public void openQuest() {
        // GAP: Job 22 – Lucky draw ("Cửu cung")
    }

    /** An item icon with its level at (x, y). */
    public void drawIcon(int x, int y, byte icon, byte level, int width, boolean selected) {
        // GAP: Job 22 – Lucky draw ("Cửu cung")
    }

    /** Screen 214. */
    public void openInventory() {
        // GAP: Job 23 – Other event screens (purpose not shown)
    }

    /** Screen 300. */
    public void openSettings() {
        // GAP: Job 23 – Other event screens (purpose not shown)
    }

    /** Screen 320. */
    public void openRank() {
        // GAP: Job 23 – Other event screens (purpose not shown)
    }
}
