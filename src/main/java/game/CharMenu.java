/*
 * Handles key input and drawing for the front-end screens chosen by GameCanvas.screenId: the intro
 * animation, the music prompt, the title and login menus, character list and creation, attribute
 * point allocation, the map-node screen, the slot panel of screen 60 and two growth panels. onKey
 * switches on screenId, passing screen 30 to handleAllocKey and screen 60 to handlePetKey, and
 * paint switches the same way, mostly handing drawing to owner.hud. The fields cursor, tab,
 * subOpen, subCursor and allocMode are shared by every screen, so onStateEnter resets them on each
 * state change and then sets per-state start positions. readCharacterList and readAllocation fill
 * the slot arrays and point arrays from server packets, and the key handlers read them afterwards.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One instance is driven by its owning GameCanvas. Because one cursor serves every screen, its
 * valid range changes with screenId, and each screen's handler wraps or clamps it to that screen's
 * own range.
 */
public final class CharMenu implements Drawable, CommandListener, HudLayout, Lifecycle {

    static {
        Static.regClass(11);
        // Fills table when the class loads. clears() later sets it back to null, so computeBonus
        // throws a NullPointerException until cinitclone runs again.
        cinitclone();
    }

    public CharMenu(GameCanvas instance) {
        // owner supplies state changes, dialogs, option lists and the hud that draws most screens.
        this.owner = instance;
    }

    private GameCanvas owner;

    /**
     * Read only on screen 8. When true, keys 32768 and 65536 change tab; when false, they change
     * cursor.
     */
    boolean looksFocused;
    /**
     * Range depends on the screen: 0..2 on screens 8 and 9, 0..3 on 30 and 63, 0..1 on 62, 0..10
     * on 60, a node index on 49, and 0..loginItems.length+2 on 112.
     */
    int cursor;
    int tab;
    /**
     * On screen 9 this marks an open three-entry submenu for the selected slot. subCursor holds
     * its selection, 0..2.
     */
    boolean subOpen;
    byte subCursor;
    /**
     * characterNames through extras are parallel arrays indexed by slot and filled by
     * readCharacterList. An empty name marks a slot with no character.
     */
    String[] characterNames;
    byte[] codes;
    byte[] jobs;
    byte[] sexes;
    short[] costs;
    byte[] widths;
    byte[] heights;
    byte[] extras;
    /**
     * For a locked slot, hint texts are not shown, and submenu entry 0 shows a message instead of
     * selecting the character.
     */
    boolean[] locked;

    /**
     * Index 4 holds the number of free points, which readAllocation copies into allocPoints[4].
     */
    public short[] basePoints = new short[5];
    /**
     * Indices 0..3 are points placed on each attribute in the current edit, and index 4 is the
     * unplaced pool. Moving a point always takes one from one entry and adds one to another, so
     * the sum of all five stays the same.
     */
    public short[] allocPoints = new short[5];
    public short[] spentPoints = new short[5];
    /**
     * Set while points are being edited on screens 30 and 60. While it is set, navigation and
     * arrow keys move points instead of leaving the screen.
     */
    public boolean allocMode;

    /**
     * savedCursor and savedTab are read from the character-list packet and become cursor and tab
     * when state 8 is entered.
     */
    private int savedCursor;
    private int savedTab;

    /**
     * Indexed as [appearance[0] % 3][attribute 0..3][bonus column 0..5].
     */
    private static byte[][][] table;

    public static void cinitclone() {
        // Three rows, each of four attributes, each of six bonus columns. The values are used only
        // as multipliers in computeBonus.
        table = new byte[][][]{
            {{2,0,0,0,0,0},{1,0,20,0,3,0},{0,1,0,30,0,12},{0,0,0,0,15,0}},
            {{1,1,0,0,0,4},{0,0,30,0,0,0},{2,0,0,20,0,12},{0,0,0,0,15,0}},
            {{0,1,0,0,0,0},{2,0,10,0,0,0},{1,0,0,50,0,12},{0,0,0,0,15,0}}
        };
    }

    /**
     * Sums table[row][i][bonusIndex] * allocPoints[i] over the four attributes, with row =
     * appearance[0] % 3. Example: row 0 and bonusIndex 2 give column values 0, 20, 0, 0, so
     * allocPoints {1,3,0,0,x} yields 3 * 20 = 60. bonusIndex must be 0..5 and appearance[0]
     * non-negative, or the array access throws.
     */
    public int computeBonus(int bonusIndex) {
        int result = 0;
        for (int i = 0; i < 4; i++)
            result += table[GameCanvas.player.appearance[0] % 3][i][bonusIndex] * allocPoints[i];
        return result;
    }

    public static void clears() {
        table = null;
    }


    private void handleAllocKey(int keycode) {
        // With the option list open, a confirm key acts on the chosen entry and closes the list.
        // Any other key falls through to the switch below as usual.
        if (GameCanvas.actionMenuOpen
                && (keycode == 131072 || keycode == 262144)) {
            // The option texts are the ones built into the list opened further down. The first one
            // starts allocation mode; the second sends request 12811.
            if (owner.matchesOption("Ph\u1ed1i \u0111i\u1ec3m")) {
                allocMode = true;
            } else if (owner.matchesOption("T\u1ea9y T\u1ee7y")) {
                GameCanvas.connection.send(GameCanvas.connection, "S:12811&0");
            }
            GameCanvas.actionMenuOpen = false;
            return;
        }

        switch (keycode) {
            // Outside allocation mode, keys 2048 and 4096 jump to state 21 and preset
            // battleMenu.nodeIndex to 3 or 1. In allocation mode they do nothing.
            case 2048:
                if (!allocMode) {
                    owner.setGameState(21);
                    owner.battleMenu.nodeIndex = 3;
                }
                break;

            case 4096:
                if (!allocMode) {
                    owner.setGameState(21);
                    owner.battleMenu.nodeIndex = 1;
                }
                break;

            // Up and down wrap the cursor over the four attributes 0..3. The pool at index 4 is
            // never selected.
            case 8192:
                if (allocMode) {
                    cursor--;
                    if (cursor < 0) cursor = 3;
                }
                break;

            case 16384:
                if (allocMode) {
                    cursor++;
                    if (cursor > 3) cursor = 0;
                }
                break;

            case 32768:
                // Moves one point from the selected attribute back to the pool. The > 0 check
                // keeps every entry non-negative. Example: {0,2,0,0,5} with cursor 1 becomes
                // {0,1,0,0,6}.
                if (allocMode && allocPoints[cursor] > 0) {
                    allocPoints[cursor]--;
                    allocPoints[4]++;
                }
                break;

            case 65536:
                // The reverse move draws one point from the pool and is refused when the pool is
                // empty.
                if (allocMode && allocPoints[4] > 0) {
                    allocPoints[cursor]++;
                    allocPoints[4]--;
                }
                break;

            case 131072:
            case 262144:
                // In allocation mode a confirm with any placed point opens a type-2 confirm screen
                // and stays in the mode. With nothing placed, it just leaves the mode. Outside the
                // mode, confirm opens the two-option list.
                if (allocMode) {
                    int totalAdded = 0;
                    for (int k = 0; k < 4; k++) totalAdded += allocPoints[k];
                    if (totalAdded > 0) {
                        owner.openScreen("L\u01b0u \u0111i\u1ec3m thu\u1ed9c t\u00ednh hay kh\u00f4ng?", (byte)2);
                        return;
                    }
                    allocMode = false;
                    return;
                }
                owner.openList(new String[]{"Ph\u1ed1i \u0111i\u1ec3m", "T\u1ea9y T\u1ee7y"}, -1);
                break;

            case 524288:
                // Leaving the mode this way does not reset allocPoints, so placed points stay
                // until readAllocation runs again. Outside the mode, this key returns to screen
                // 24.
                if (allocMode) {
                    allocMode = false;
                    return;
                }
                GameCanvas.screenId = 24;
                break;
        }
    }

    /**
     * Ends the mode and sends message 2114 carrying allocPoints[0..3] as four shorts. The pool at
     * index 4 is not sent, and allocPoints is left as it is.
     */
    final void saveAllocation() {
        allocMode = false;
        ByteArrayOutputStream os = GameCanvas.connection.createMessage(2114);
        for (int i = 0; i < 4; i++) {
            NetClient.writeShort(os, allocPoints[i]);
        }
        GameCanvas.connection.send(os);
    }


    /**
     * Draws options as vertical columns of single characters inside a frame. The first option is
     * the rightmost column, and each later one sits lineHeight + 8 pixels further left. Returns
     * currentIdx, replaced by the index of any column the pointer falls in.
     */
    public final int showOptionMenu(int startX, int startY, int currentIdx, String[] options, boolean showArrows) {
        // The width grows with the option count. The height is the larger of three lines plus 20
        // and the longest option's character count times lineHeight plus 20.
        int w = options.length * GameCanvas.charWidth + 53;
        int h = GameCanvas.lineHeight * 3 + 20;
        for (int i = 0; i < options.length; i++)
            if (h < options[i].length() * GameCanvas.lineHeight + 20)
                h = options[i].length() * GameCanvas.lineHeight + 20;
        drawFrame(startX, startY, w, h, true);
        if (showArrows)
            owner.hud.drawSideArrows(true, startX - 7, startY + h / 2 - 5, w + 15);
        // Columns start 15 pixels inside the frame's left edge.
        startX += 15;
        // The highlight bar is 22 pixels wide, starts 4 pixels before the selected column, and
        // spans the frame's full height.
        int selStart = startX + (options.length - currentIdx - 1) * (GameCanvas.lineHeight + 8) - 4;
        GameCanvas.graphics.setColor(16711680);
        GameCanvas.graphics.fillRect(selStart, startY, 22, h);
        int centerY = startY + h / 2;
        for (int i = 0; i < options.length; i++) {
            // The selected column uses one color and every other column another. The color is
            // chosen before the hit test, so a newly tapped column is painted as selected only on
            // the next call.
            GameCanvas.graphics.setColor(currentIdx == i ? 16777215 : 0);
            for (int j = 0; j < options[i].length(); j++) {
                TextUtil.drawString(options[i].substring(j, j + 1),
                    startX + (options.length - i - 1) * (GameCanvas.lineHeight + 8),
                    centerY + j * (GameCanvas.charWidth + 1) - options[i].length() * (GameCanvas.charWidth + 1) / 2,
                    20);
            }
            // Each column's hit region is lineHeight wide and covers the frame's full height. If
            // regions overlap, the highest matching index wins.
            if (GameCanvas.isInRegion(startX + (options.length - i - 1) * (GameCanvas.lineHeight + 8),
                    centerY - h / 2, GameCanvas.lineHeight, h))
                currentIdx = i;
        }
        return currentIdx;
    }

    public final void drawTitle(int y) {
        owner.hud.drawBanner(0, y, HudLayout.WIDTH, 80);
    }

    public final void drawTitleScreen() {
        owner.hud.drawTitleMenu();
        owner.hud.drawOutlined("Phi\u00ean b\u1ea3n3.02", 0, GameCanvas.viewHeight - 3, 16777215, 0, 36);
    }

    public final void onKey(int keycode) {

        switch (GameCanvas.screenId) {
        case 1:
            // While dirtyFlag is set, screen 1 ignores every key.
            if (GameCanvas.dirtyFlag) break;
            {
                // Tab 0 offers items 0..2 on screens narrower than 480 and 0..1 otherwise. Tab 1
                // always offers 0..4.
                int maxItem = GameCanvas.screenWidth < 480 ? 2 : 1;
                if (this.tab != 0) maxItem = 4;
                switch (keycode) {
                case 8192:
                case 32768:
                    if (--this.cursor < 0) this.cursor = maxItem;
                    // On wide screens tab 1 skips positions 1 and 2. Moving up from 3 reaches 2
                    // and is reset to 0; moving down from 0 reaches 1 and jumps to 3. The cycle is
                    // therefore 0, 3, 4.
                    if (GameCanvas.screenWidth >= 480 && this.tab == 1 && this.cursor == 2)
                        this.cursor = 0;
                    break;
                case 16384:
                case 65536:
                    if (++this.cursor > maxItem) this.cursor = 0;
                    if (GameCanvas.screenWidth >= 480 && this.tab == 1 && this.cursor == 1)
                        this.cursor = 3;
                    break;
                case 131072:
                case 262144:
                    if (this.tab == 0) {
                        switch (this.cursor) {
                        case 0:
                            GameCanvas.exiting = true;
                            // Item 0 asks NetStats.load() first. On success it starts loading and
                            // moves to screen 112; on failure it shows the first login message and
                            // moves the cursor to item 1.
                            if (NetStats.load()) {
                                GameCanvas.autoRepeat = true;
                                Config.showLoading(true, (byte)3, true, true, null);
                                GameCanvas.screenId = 112;
                            } else {
                                this.owner.openScreen(Strings.loginMessages[0], (byte)0);
                                this.cursor = 1;
                            }
                            break;
                        case 1:
                            GameCanvas.exiting = false;
                            this.owner.changeState(112);
                            break;
                        case 2:
                            this.owner.showForm((byte)0);
                            break;
                        }
                    } else {
                        switch (this.cursor) {
                        case 0:
                            this.owner.openScreen(Strings.loginMessages[1], (byte)2);
                            break;
                        case 1:
                            // Reloads the stored account so userName is current, then sends
                            // request 14302 with it and the session token. Both flags mark the
                            // request as pending.
                            NetStats.load();
                            GameCanvas.connection.send(GameCanvas.connection,
                                "S:14302&0&" + NetStats.userName + "&" + GameCanvas.connection.sessionToken);
                            GameCanvas.awaitingReply = true;
                            GameCanvas.quickLoginSent = true;
                            break;
                        case 2:
                            this.owner.showForm((byte)26);
                            break;
                        case 3:
                            this.owner.setGameState(5);
                            break;
                        case 4:
                            this.owner.setGameState(3);
                            break;
                        }
                    }
                    break;
                case 524288:
                    // Key 524288 toggles between the two tabs and returns the cursor to the first
                    // item.
                    this.tab = (this.tab + 1) % 2;
                    this.cursor = 0;
                    break;
                }
            }
            break;

        case 8:
            switch (keycode) {
            // These two keys switch focus between the tab row (looksFocused true) and the item row.
            case 8192:
            case 16384:
                this.looksFocused = !this.looksFocused;
                break;
            case 32768:
                if (this.looksFocused) {
                    // On the tab row, tab wraps over 0..1. On the item row, cursor wraps over
                    // 0..2. Key 65536 steps the other way with the same wrap.
                    if (++this.tab > 1) this.tab = 0;
                } else if (++this.cursor > 2) {
                    this.cursor = 0;
                }
                break;
            case 65536:
                if (this.looksFocused) {
                    if (--this.tab < 0) this.tab = 1;
                } else if (--this.cursor < 0) {
                    this.cursor = 2;
                }
                break;
            // Only 262144 confirms on this screen; 131072 is ignored here.
            case 262144:
                this.owner.setGameState(115);
                break;
            case 524288:
                this.owner.changeState(9);
                break;
            }
            break;

        case 9:
            // Submenu keys are handled first. The navigation cases return at once, so subOpen
            // stays true, and unlisted keys return without closing it.
            if (this.subOpen) {
                switch (keycode) {
                case 8192:
                    // subCursor wraps over 0..2, and the hint for the new entry is shown unless
                    // the slot is locked.
                    if (this.subOpen && --this.subCursor < 0) this.subCursor = 2;
                    if (!this.locked[this.cursor]) this.owner.showText(Strings.charHints[this.subCursor], true);
                    return;
                case 16384:
                    if (this.subOpen && ++this.subCursor > 2) this.subCursor = 0;
                    if (!this.locked[this.cursor]) this.owner.showText(Strings.charHints[this.subCursor], true);
                    return;
                case 131072:
                case 262144:
                    // Confirm closes the submenu. Entry 0 selects the slot's character and starts
                    // loading; entries 1 and 2 open type-2 confirm screens.
                    this.subOpen = false;
                    switch (this.subCursor) {
                        case 0:
                            if (!this.locked[this.cursor]) {
                                GameCanvas.connection.selectCharacter(this.characterNames[this.cursor], false);
                                Config.showLoading(true, (byte)5, true, true, null);
                                Config.message = Strings.tipTexts[14];
                            } else {
                                this.owner.showText(Strings.charActionMessages[0], true);
                            }
                            break;
                        case 1:
                            this.owner.openScreen(Strings.charActionMessages[1], (byte)2);
                            break;
                        case 2:
                            this.owner.openScreen(Strings.charActionMessages[2], (byte)2);
                            break;
                    }
                    break;
                // Key 524288 does nothing itself; it leaves the switch so the submenu is closed
                // below.
                case 524288:
                    break;
                default:
                    return;
                }
                // Reached only after a confirm key or 524288.
                this.subOpen = false;
                break;
            }
            switch (keycode) {
            case 32768:
                // characterNames always has length 3 after readCharacterList, empty slots included. setLayout
                // refreshes the preview for the newly selected slot.
                if (++this.cursor > this.characterNames.length - 1) this.cursor = 0;
                if (this.cursor < this.characterNames.length)
                    this.owner.setLayout(this.jobs[this.cursor], this.sexes[this.cursor], this.widths[this.cursor], this.heights[this.cursor], this.extras[this.cursor]);
                break;

            case 65536:
                // Moving left from slot 0 wraps to the last slot.
                if (--this.cursor < 0) this.cursor = (byte)(this.characterNames.length - 1);
                if (this.cursor < this.characterNames.length)
                    this.owner.setLayout(this.jobs[this.cursor], this.sexes[this.cursor], this.widths[this.cursor], this.heights[this.cursor], this.extras[this.cursor]);
                break;

            case 131072:
                // On an empty slot, 131072 clears the draft and opens creation (state 8). On a
                // filled slot it selects the character straight away, copying code, sex and job
                // into the player before loading starts.
                if (this.characterNames[this.cursor].equals("")) {
                    this.owner.chatDraft = "";
                    this.owner.changeState(8);
                } else {
                    Config.mode = 5;
                    GameCanvas.connection.selectCharacter(this.characterNames[this.cursor], false);
                    GameCanvas.player.code = this.codes[this.cursor];
                    GameCanvas.player.appearance[1] = this.sexes[this.cursor];
                    GameCanvas.player.appearance[0] = this.jobs[this.cursor];
                    Config.finished = false;
                    Config.showLoading(true, (byte)5, true, true, null);
                }
                break;

            case 262144:
                // On an empty slot, 262144 also opens creation. On a filled slot it opens the
                // submenu at the current subCursor and shows the hint chosen by owner.hintIndex.
                if (this.characterNames != null && this.characterNames[this.cursor] != null && this.characterNames[this.cursor].equals("")) {
                    this.owner.chatDraft = "";
                    this.owner.changeState(8);
                    break;
                }
                this.subOpen = true;
                if (!this.locked[this.cursor]) {
                    this.owner.showText(Strings.charHints[this.owner.hintIndex], true);
                }
                break;

            // Tears down the connection and reconnects to serverAddress. Any exception while
            // closing is swallowed, so the server reset and reconnect below always run. The new
            // connection is not logged in, so the login menu (account and line) follows.
            case 524288:
                try {
                    if (GameCanvas.connection.sendQueue != null) GameCanvas.connection.sendQueue.removeAllElements();
                    if (GameCanvas.connection.receiveQueue != null) GameCanvas.connection.receiveQueue.removeAllElements();
                    if (GameCanvas.connection.socketConnection != null) GameCanvas.connection.socketConnection.close();
                    GameCanvas.connection.socketConnection = null;
                    GameCanvas.connection.stop();
                } catch (Exception ex) {}
                GameCanvas.connection.setServer(GameCanvas.serverAddress);
                NetClient.sleep(100L);
                GameCanvas.connection.reconnect();
                Config.showLoading(false, (byte)-1, false, false, null);
                this.owner.changeState(112);
                break;
            }
            break;

        // Both confirm keys set musicOn true and 524288 sets it false. Every path then goes to
        // state 1. The paint code for screen 13 maps taps onto 262144 and 524288.
        case 13:
            switch (keycode) {
                // 131072 and 262144 act the same here.
                case 131072:
                case 262144:
                    GameCanvas.musicOn = true;
                    this.owner.setGameState(1);
                    break;
                case 524288:
                    GameCanvas.musicOn = false;
                    this.owner.setGameState(1);
                    break;
            }
            break;

        case 30:
            handleAllocKey(keycode);
            return;

        // Each direction reads one column of hud.links for the current node: 0 for 8192, 1 for
        // 16384, 2 for 32768, 3 for 65536. A value of -1 means there is no neighbour that way, and
        // the cursor stays put.
        case 49:
            switch (keycode) {
            case 8192:
                if (this.owner.hud.links[this.cursor][0] != -1) this.cursor = this.owner.hud.links[this.cursor][0];
                break;
            case 16384:
                if (this.owner.hud.links[this.cursor][1] != -1) this.cursor = this.owner.hud.links[this.cursor][1];
                break;
            case 32768:
                if (this.owner.hud.links[this.cursor][2] != -1) this.cursor = this.owner.hud.links[this.cursor][2];
                break;
            case 65536:
                if (this.owner.hud.links[this.cursor][3] != -1) this.cursor = this.owner.hud.links[this.cursor][3];
                break;
            case 131072:
            case 262144:
                // With the two-option list open, the chosen option decides the request, and the
                // list's flag is not cleared on this path. Without the list, 131072 asks for the
                // node's info and 262144 opens the list.
                if (GameCanvas.actionMenuOpen) {
                    if (this.owner.matchesOption("T\u00ecm \u0111\u01b0\u1eddng")) {
                        // A request is sent only when the node's id (mapNodes[..][2]) differs from
                        // currentMapId. onStateEnter(49) uses the same comparison to place the
                        // cursor.
                        if (GameCanvas.currentMapId != this.owner.hud.mapNodes[this.cursor][2]) {
                            GameCanvas.connection.findPath("" + this.owner.hud.mapNodes[this.cursor][2]);
                        }
                        break;
                    }
                    // The second option sends a teleport request, again only for a node other than
                    // the current map.
                    if (this.owner.matchesOption("Chuy\u1ec3n") && GameCanvas.currentMapId != this.owner.hud.mapNodes[this.cursor][2]) {
                        GameCanvas.connection.teleport("" + this.owner.hud.mapNodes[this.cursor][2]);
                    }
                    break;
                }
                if (keycode == 131072) {
                    GameCanvas.connection.showMapInfo("" + this.owner.hud.mapNodes[this.cursor][2]);
                    break;
                }
                this.owner.openList(new String[]{"T\u00ecm \u0111\u01b0\u1eddng", "Chuy\u1ec3n"}, 0);
                break;
            case 524288:
                // Key 524288 closes the list first, and leaves to screen 24 only when no list is
                // open.
                if (GameCanvas.actionMenuOpen) {
                    GameCanvas.actionMenuOpen = false;
                    break;
                }
                GameCanvas.screenId = 24;
                break;
            }
            break;

        case 60:
            handlePetKey(keycode);
            return;

        case 62:
            switch (keycode) {
            case 8192:
                // The cursor wraps over the two items 0..1.
                if (--this.cursor < 0) this.cursor = 1;
                break;
            case 16384:
                if (++this.cursor > 1) this.cursor = 0;
                break;
            case 131072:
            case 262144:
                switch (this.cursor) {
                case 0:
                    // Item 0 toggles autoGrowth. Mode-1 request 14403 is sent only when the toggle
                    // turns it on while growthTimer is at or below zero.
                    this.owner.autoGrowth = !this.owner.autoGrowth;
                    if (this.owner.autoGrowth && this.owner.growthTimer <= 0) {
                        GameCanvas.connection.send(GameCanvas.connection,
                            "S:14403&0&" + this.owner.counts[0] + "&" + 1 + "&" + this.owner.counts[1] + "&" + this.owner.counts[2]);
                    }
                    break;
                case 1:
                    // Item 1 sends mode 2. The last field is counts[2] while autoGrowth is on and
                    // 0 otherwise.
                    GameCanvas.connection.send(GameCanvas.connection,
                        "S:14403&0&" + this.owner.counts[0] + "&" + 2 + "&" + this.owner.counts[1] + "&"
                        + (this.owner.autoGrowth ? this.owner.counts[2] : 0));
                    break;
                }
                break;
            case 524288:
                this.owner.changeState(21);
                break;
            }
            break;

        case 63:
            switch (keycode) {
            case 8192:
                if (--this.cursor < 0) this.cursor = 3;
                break;
            case 16384:
                if (++this.cursor > 3) this.cursor = 0;
                break;
            case 262144:
                // The four attributes map to counts[1..4], and counts[5] is the shared cap.
                // Example: cursor 2 compares counts[3] with counts[5]. At or above the cap a
                // message is shown instead of request 14404.
                if (this.owner.counts[this.cursor + 1] >= this.owner.counts[5]) {
                    this.owner.openScreen("\u0110i\u1ec3m tr\u01b0\u1edfng th\u00e0nh thu\u1ed9c t\u00ednh n\u00e0y \u0111\u00e3 \u0111\u1ea1t t\u1edbi gi\u1edbi h\u1ea1n, kh\u00f4ng th\u1ec3 t\u0103ng th\u00eam n\u1eefa!", (byte)0);
                    break;
                }
                GameCanvas.connection.send(GameCanvas.connection,
                    "S:14404&0&" + this.owner.counts[0] + "&" + 1 + "&" + this.cursor);
                break;
            case 524288:
                this.owner.changeState(21);
                break;
            }
            break;

        case 112:
            switch (keycode) {
                case 8192:
                case 32768:
                    // The cursor wraps over loginItems.length + 3 positions. The confirm switch
                    // acts only on 0..8, so any other position does nothing on confirm.
                    if (--this.cursor < 0) this.cursor = (byte)(Strings.loginItems.length + 2);
                    break;
                case 16384:
                case 65536:
                    if (++this.cursor > Strings.loginItems.length + 2) this.cursor = 0;
                    break;
                case 131072:
                case 262144:
                    switch (this.cursor) {
                        case 0:
                        case 1:
                            this.owner.showForm((byte)1);
                            break;
                        case 2:
                            NetStats.agreed = !NetStats.agreed;
                            NetStats.save();
                            break;
                        case 3:
                            // Item 3 starts a login only when the stored user name and password
                            // each have at least two characters and agreed is set. Otherwise it
                            // opens form 1 so they can be filled in.
                            if (NetStats.userName.length() >= 2 && NetStats.password.length() >= 2 && NetStats.agreed) {
                                GameCanvas.autoRepeat = true;
                                Config.showLoading(true, (byte)3, true, true, null);
                                break;
                            }
                            this.owner.showForm((byte)1);
                            break;
                        case 4:
                            this.owner.showForm((byte)0);
                            break;
                        case 5:
                            this.owner.openScreen("Ch\u1ee9c n\u0103ng n\u00e0y v\u1eabn ch\u01b0a m\u1edf\uff01", (byte)0);
                            break;
                        case 6:
                            this.owner.showForm((byte)2);
                            break;
                        case 7:
                            this.owner.changeState(11);
                            break;
                        case 8:
                            this.owner.changeState(12);
                            break;
                    }
                    break;
                case 524288:
                    this.owner.changeState(1);
                    break;
                // Any key not listed above opens form 1 when one of the first two items is
                // selected.
                default:
                    if (this.cursor < 2) {
                        this.owner.showForm((byte)1);
                    }
                    break;
            }
            break;

        default:
            break;
        }
    }

    private void handlePetKey(int keycode) {
            // While an item is being picked, every key except the two confirm keys goes to
            // owner.moveCursor.
            if (GameCanvas.pickingItem
                && keycode != 262144
                    && keycode != 131072) {
                this.owner.moveCursor(keycode);
                return;
            }
            switch (keycode) {
                case 8192:
                    // In allocation mode the cursor clamps to rows 7..10 without wrapping. Outside
                    // it, up and down only set noticeTimer.
                    if (this.allocMode && --this.cursor < 7)   this.cursor = 7;
                GameCanvas.noticeTimer = 30;
                    break;
                case 16384:
                    if (this.allocMode && ++this.cursor > 10)  this.cursor = 10;
                GameCanvas.noticeTimer = 30;
                    break;
                case 32768:
                    // In allocation mode, rows 7..10 map to prices[1..4] and prices[0] is the
                    // pool. 32768 moves one point back to the pool. Example: cursor 8 lowers
                    // prices[2] and raises prices[0]. Outside the mode it moves the cursor down
                    // from rows 1..6 toward 0.
                    if (this.allocMode) {
                        if (this.cursor < 6) {
                            this.allocMode = false;
                        } else if (this.owner.prices[this.cursor - 6] > 0) {
                            this.owner.prices[this.cursor - 6]--;
                            this.owner.prices[0]++;
                        }
                    } else {
                        if(this.cursor > 0 && this.cursor < 7) this.cursor--;
                    }
                    // Any horizontal key closes the option list.
                    GameCanvas.actionMenuOpen = false;
                    break;
                case 65536:
                // The reverse move needs a point in prices[0]. Outside the mode the cursor climbs
                // from rows 0..5, so it never passes 6 without entering the mode.
                if (this.allocMode) {
                        if (this.cursor < 6) {
                            this.allocMode = false;
                        } else if (this.owner.prices[0] > 0){
                            this.owner.prices[this.cursor - 6]++;
                            this.owner.prices[0]--;
                        }
                } else {
                      if(this.cursor >= 0 && this.cursor < 6)  this.cursor++;
                }
                GameCanvas.actionMenuOpen = false;
                break;
                case 131072:
                case 262144: {
                    if (GameCanvas.pickingItem) {
                        // An entry with no item returns without clearing the pick flags, so the
                        // picker stays open.
                        int sel = this.owner.moveCursor(131072);
                        if (this.owner.entries[sel].id <= 0) return;
                        if (GameCanvas.pickingFood) {
                            GameCanvas.connection.send(GameCanvas.connection,
                                "S:14508&" + this.owner.prices[5] + "&" + this.owner.entries[sel].id + "&" + this.cursor);
                        } else {
                            GameCanvas.connection.send(GameCanvas.connection,
                                "S:14507&0&3&" + this.owner.prices[5] + "&" + this.owner.entries[sel].id + "&" + this.cursor);
                        }
                        // A successful pick clears all five picker flags together.
                        GameCanvas.pickingItem = false;
                        GameCanvas.awaitingPick = false;
                        GameCanvas.pickingFood = false;
                        GameCanvas.flagged = false;
                        GameCanvas.inputLocked2 = false;
                        return;
                    }
                    // Options are matched by their text as built in the lists below. Each matching
                    // branch returns right after it acts.
                    if (GameCanvas.actionMenuOpen) {
                        GameCanvas.actionMenuOpen = false;
                        if (this.cursor < this.owner.counts.length && this.owner.matchesOption("Ki\u1ec3m tra")) {
                            GameCanvas.connection.send(GameCanvas.connection,
                                "S:13524&2&0&" + this.owner.counts[this.cursor] + "&" + this.owner.prices[5]);
                            return;
                        }
                        if (this.owner.matchesOption("M\u1edf ch\u1ed7 tr\u1ed1ng ")) {
                            // The name is slotNames[0] up to its first space, so that string must
                            // contain a space or substring throws.
                            String name = this.owner.slotNames[0].substring(0, this.owner.slotNames[0].indexOf(" "));
                            this.owner.openScreen("" + Strings.petMessages[0] + name + Strings.petMessages[1], (byte)2);
                            GameCanvas.petSlotPending = true;
                            return;
                        }
                        if (this.owner.matchesOption("Thay \u0111\u1ed5i") ||
                                this.owner.matchesOption("H\u1ecdc")) {
                            GameCanvas.awaitingReply = true;
                            GameCanvas.connection.send(GameCanvas.connection, "S:12214&2");
                            return;
                        }
                        // choiceIds[7] is the starting pool that the cancel path restores into
                        // prices[0]. So the save option sends only when points have left the pool.
                        // Example: a pool of 5 with 2 placed leaves prices[0] = 3 < 5, and the
                        // send goes ahead.
                        if (this.owner.matchesOption("L\u01b0u") && this.owner.prices[0] < this.owner.choiceIds[7]) {
                            GameCanvas.connection.sendPetPoints();
                            return;
                        }
                        if (this.owner.matchesOption("\u0110\u1ed3 \u0103n cho v\u1eadt nu\u00f4i")) {
                            GameCanvas.awaitingReply = true;
                            GameCanvas.pickingFood = true;
                            GameCanvas.connection.send(GameCanvas.connection, "S:12214&3");
                            return;
                        }
                        if (this.owner.matchesOption("Ph\u1ed1i \u0111i\u1ec3m")) {
                            this.allocMode = true;
                            // Allocation starts on row 7, the first attribute row.
                            this.cursor = 7;
                            return;
                        }
                        if (this.owner.matchesOption("Thi\u1ebft l\u1eadp l\u1ea1i")) {
                            this.owner.openScreen(Strings.petMessages[2], (byte)2);
                        }
                        return;
                    }
                    // Row 0 offers two options. Rows 1..6 offer options by choiceIds[row]: -1
                    // gives one list, a positive id gives a two-option list, and any other value
                    // gives the single remaining option. Rows 7 and up offer the save option only
                    // in allocation mode.
                    if (this.cursor == 0) {
                        this.owner.openList(new String[]{"Thi\u1ebft l\u1eadp l\u1ea1i", "Ph\u1ed1i \u0111i\u1ec3m"}, -1);
                    }
                    else if (this.cursor < 7) {
                        if (this.owner.choiceIds[this.cursor] == -1) {
                            this.owner.openList(new String[]{"M\u1edf ch\u1ed7 tr\u1ed1ng "}, -1);
                        } else if (this.owner.choiceIds[this.cursor] > 0) {
                            this.owner.openList(new String[]{"Ki\u1ec3m tra", "Thay \u0111\u1ed5i"}, -1);
                        } else {
                            this.owner.openList(new String[]{"H\u1ecdc"}, -1);
                        }
                    }
                    else if (this.cursor >= 7 && this.allocMode) {
                        this.owner.openList(new String[]{"L\u01b0u"}, -1);
                    }
                    break; }
                case 524288:
                    // Key 524288 undoes one layer in a fixed order: the picker, then the submenu,
                    // then allocation mode, and only then leaves to screen 24.
                    if (GameCanvas.pickingItem) {
                    GameCanvas.pickingItem = false;
                        GameCanvas.pickingFood = false;
                        GameCanvas.flagged = false;
                        GameCanvas.inputLocked2 = false;
                        return;
                    }
                    if (this.subOpen) {
                        this.subOpen = false;
                        break;
                    }
                    if (this.allocMode) {
                        this.allocMode = false;
                        if (this.cursor >= 7)
                            this.cursor = 0;
                        // Cancelling allocation discards placed points: the pool goes back to
                        // choiceIds[7] and prices[1..4] return to zero.
                        this.owner.prices[0] = this.owner.choiceIds[7];
                        for (int i = 1; i < 5; i++)
                            this.owner.prices[i] = 0;
                    }
                    else {
                        GameCanvas.screenId = 24;
                    }
                break;
            }
    }

    /**
     * Fills the box, tiles image 43 along two opposite edges, then outlines it. sideEdges tiles the
     * left and right edges top to bottom; otherwise the top and bottom edges are tiled. The last
     * tile is cut by Math.min so it stays inside the frame. Example: h = 50 with a 16-pixel image
     * gives tiles at 0, 16, 32 and 48, the last 2 pixels long.
     */
    public static void drawFrame(int x, int y, int w, int h, boolean sideEdges) {
        // The fill is drawn first so the edge tiles and the outline are drawn over it.
        GameCanvas.graphics.setColor(15590607);
        GameCanvas.graphics.fillRect(x, y, w, h);
        Image img = GameCanvas.getPreviewImage(43);
        if (sideEdges) {
            for (int i = y; i < y + h; i += img.getWidth()) {
                int len = Math.min(img.getWidth(), y + h - i);
                Graphics2.drawRegion(GameCanvas.graphics, img, 0, 0, len, img.getHeight(), 6, x, i, 20);
                Graphics2.drawRegion(GameCanvas.graphics, img, 0, 0, len, img.getHeight(), 5, x + w + 1, i, 24);
            }
        } else {
            for (int i = x; i < x + w; i += img.getWidth()) {
                int len = Math.min(img.getWidth(), x + w - i);
                Graphics2.drawRegion(GameCanvas.graphics, img, 0, 0, len, img.getHeight(), 2, i, y, 20);
                Graphics2.drawRegion(GameCanvas.graphics, img, 0, 0, len, img.getHeight(), 3, i, y + h + 1, 36);
            }
        }
        // The outline is drawn last, over the ends of the tiles.
        GameCanvas.graphics.setColor(4);
        GameCanvas.graphics.drawRect(x, y, w, h);
    }
    /**
     * Packet layout: server index byte, record count byte, that many character records, saved
     * cursor byte, saved tab byte, one skipped byte, then one lock flag per record. The parse ends
     * by switching to state 9.
     */
    public final void readCharacterList(DataInputStream pkt) throws IOException {
        GameCanvas.connection.serverIndex = pkt.readByte();
        byte count;
        NetStats.characterCount = count = pkt.readByte();
        NetStats.serverId = GameCanvas.connection.serverIndex;
        // The server index and character count are saved before any record is read.
        NetStats.save();

        // The arrays are always sized 3, with characterNames defaulting to "", so unused slots show as
        // free creation slots.
        this.characterNames = new String[3];
        this.codes = new byte[3];
        this.sexes = new byte[3];
        this.jobs = new byte[3];
        this.costs = new short[3];
        this.widths = new byte[3];
        this.heights = new byte[3];
        this.extras = new byte[3];
        this.locked  = new boolean[3];
        for (int j = 0; j < 3; j++)
            this.characterNames[j] = "";
        // At most three records are read, one per slot.
        if(count > 3) count = 3;
        for (int i = 0; i < count; i++) {
            this.characterNames[i] = pkt.readUTF();
            this.codes[i] = pkt.readByte();
            this.sexes[i] = pkt.readByte();
            this.jobs[i] = pkt.readByte();
            this.costs[i]  = pkt.readShort();
            this.widths[i] = pkt.readByte();
            // A width or height of -1 is stored as 0 before it reaches setLayout.
            if(this.widths[i]  == -1) this.widths[i] = 0;
            this.heights[i]  = pkt.readByte();
            if(this.heights[i]  == -1) this.heights[i] = 0;
            this.extras[i]  = pkt.readByte();
            GameCanvas.reset();
        }
        this.savedCursor = pkt.readByte();
        this.savedTab  = pkt.readByte();
        // This byte is read and not used.
        pkt.readByte();
        for (int i = 0; i < count; i++) {
            this.locked[i] = pkt.readBoolean();
        }

        // Called after every array is filled, because entering state 9 reads characterNames and
        // the layout arrays.
        this.owner.changeState(9);
    }

    /**
     * Reads five base values, then five spent values. It clears every allocation entry and refills
     * the pool from basePoints[4]. Example: basePoints[4] = 7 gives allocPoints {0,0,0,0,7}.
     */
    public final void readAllocation(DataInputStream pkt) throws IOException {
        for (int i = 0; i < 5; i++) basePoints[i] = pkt.readShort();
        for (int i = 0; i < 5; i++) spentPoints[i] = pkt.readShort();
        for (int i = 0; i < 5; i++) allocPoints[i] = 0;
        allocPoints[4] = basePoints[4];
    }


    /**
     * characterNames is null afterwards. readCharacterList must run again before state 9, because entering it
     * reads characterNames.
     */
    public final void releaseResources() {
        // Only the name, code, sex, job and cost arrays are cleared; widths, heights, extras and
        // locked keep their values.
        GameCanvas.previewCache.clear();
        GameCanvas.clearCache();
        characterNames = null;
        codes  = null;
        sexes = null;
        jobs = null;
        costs  = null;
        GameCanvas.reset();
    }

    /**
     * Draws a plus sign at (x, y) and one frame of icon 41 ten pixels to its right. frame should
     * be within 0..9.
     */
    public final void drawIcon(int x, int y, int frame) {
        owner.hud.drawChar('+', x, y, 20);
        Image img = GameCanvas.getIcon(41);
        // Icon 41 is cut into 10 equal frames, and frame selects one.
        Graphics2.drawSpriteFrame(GameCanvas.graphics, img, frame, x + 10, y, img.getWidth() / 10, 20);
    }



    public final void onStateEnter(int state) {
            // These resets run for every state, so a screen never inherits another screen's
            // cursor, tab, submenu or allocation mode.
            this.cursor = 0;
            this.tab = 0;
            this.subOpen = false;
            this.subCursor =  0;
        this.allocMode = false;
        switch (state) {
        case 0:
            // Restarting frameTick at 0 replays the intro on screen 0.
            GameCanvas.frameTick = 0;
            break;
        case 1:
            GameCanvas.frameTick = 0;
            // Returning to state 1 on a server other than serverAddress resets the session.
            if (!GameCanvas.connection.serverUrl.equals(GameCanvas.serverAddress))
                GameCanvas.resetSession();
            break;

        case 8:
            // The tab and cursor saved in the character-list packet replace the zeros set above.
            this.cursor = this.savedCursor;
            this.tab = this.savedTab;
            break;

        case 9:
                {
            GameCanvas.enteredWorld = false;
            // Selects the slot whose name equals the last character played. If several match, the
            // last one wins; with no match the cursor stays at 0.
            if (NetStats.lastCharacter.equals("")) {
                this.cursor = 0;
            } else {
                        for (byte i = 0; i < this.characterNames.length; i++) {
                    if (this.characterNames[i].equals(NetStats.lastCharacter))
                                this.cursor = i;
                        }
                    }
            Config.finished = false;
            // Marks loading as complete so the list is shown at full progress.
            Config.progress = 100;
                    // cursor is 0..2 here, so the bounds check always passes once characterNames has been
                    // filled.
                    if (this.cursor < this.characterNames.length) {
                        this.owner.setLayout(this.jobs[this.cursor], this.sexes[this.cursor], this.widths[this.cursor], this.heights[this.cursor], this.extras[this.cursor]);
            }
            break;
            }

        case 30:
            // The attribute panel is prepared on every entry to state 30.
            this.owner.prepareAttributePanel();
            break;

        case 49: {
                        // The cursor goes to the node whose id equals currentMapId. With no match
                        // it stays at 0.
                        for (int i = 0; i < this.owner.hud.mapNodes.length; i++) {
                if (GameCanvas.currentMapId == this.owner.hud.mapNodes[i][2]) {
                    this.cursor = i;
                    break;
                }
            }
            // Returns rather than breaks; nothing follows the switch, so the effect is the same.
            return; }

        case 60:
            this.allocMode = false;
            break;

        case 112:
            // The login menu opens on item 3.
            this.cursor = 3;
            break;

        default:
            break;
            }
            }


    public final void paint() {
        // The whole HUD area is cleared before each screen draws.
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.fillRect(0, 0, HudLayout.WIDTH, HudLayout.HEIGHT);

        switch (GameCanvas.screenId) {

        case 0: {
            // Until frameTick passes 400, four curtain pieces open around midY. Pieces 20 and 22
            // are drawn with anchor 36, and pieces 21 and 23 show their bottom clipH rows with
            // anchor 20.
            if (GameCanvas.frameTick <= 400) {
                GameCanvas.graphics.setColor(16777215);
                GameCanvas.graphics.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
                int curtainX = (GameCanvas.viewWidth - 180) / 2;
                int midY     = GameCanvas.viewHeight / 2;
                Image curImg = GameCanvas.getPreviewImage(20);
                // clipH grows from height - 30 at tick 0 to the full height at tick 30. Example: a
                // 100-pixel image at frameTick 10 gives min(100, 80) = 80.
                int clipH = Math.min(curImg.getHeight(), curImg.getHeight() - 30 + GameCanvas.frameTick);
                Graphics2.drawRegion(GameCanvas.graphics, curImg,
                    0, 0, curImg.getWidth(), clipH, 0,
                    curtainX, midY, 36);
                curImg = GameCanvas.getPreviewImage(21);
                Graphics2.drawRegion(GameCanvas.graphics, curImg,
                    0, curImg.getHeight() - clipH, curImg.getWidth(), clipH, 0,
                    curtainX, midY, 20);

                // The second curtain pair starts where the first pair's image ends.
                curtainX += curImg.getWidth();
                curImg = GameCanvas.getPreviewImage(22);
                clipH = Math.min(curImg.getHeight(), curImg.getHeight() - 30 + GameCanvas.frameTick);
                Graphics2.drawRegion(GameCanvas.graphics, curImg,
                    0, 0, curImg.getWidth(), clipH, 0,
                    curtainX, midY, 36);
                curImg = GameCanvas.getPreviewImage(23);
                Graphics2.drawRegion(GameCanvas.graphics, curImg,
                    0, curImg.getHeight() - clipH, curImg.getWidth(), clipH, 0,
                    curtainX, midY, 20);
                // From tick 30, each paint here advances frameTick by 20 and slides images 24 and
                // 25 in from the right. Example: viewWidth 240, image width 50, frameTick 100
                // gives x = 220. The max stops the slide at the curtains' right edge.
                if (GameCanvas.frameTick >= 30) {
                    GameCanvas.frameTick += 20;
                    int rightEdge = curtainX + curImg.getWidth();
                    curImg = GameCanvas.getPreviewImage(24);
                    int slideX = Math.max(GameCanvas.viewWidth - GameCanvas.frameTick + 30
                            + curImg.getWidth(), rightEdge);
                    Graphics2.drawImage(GameCanvas.graphics, curImg,
                        slideX, midY - 30, 40);
                    curImg = GameCanvas.getPreviewImage(25);
                    Graphics2.drawImage(GameCanvas.graphics, curImg,
                        slideX, midY + 30, 24);
                }
            }
            // After the intro, a splash is shown while frameTick is at most 429 and splashName is
            // non-empty. After that the image is released and state 13 begins.
            if (GameCanvas.frameTick > 400 && GameCanvas.splashName != null && !GameCanvas.splashName.equals("")
                    && GameCanvas.backgroundImage != null && GameCanvas.frameTick <= 429) {
                GameCanvas.graphics.setColor(16777215);
                GameCanvas.graphics.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
                Graphics2.drawImage(GameCanvas.graphics, GameCanvas.backgroundImage,
                    GameCanvas.screenWidth >> 1,
                    (GameCanvas.screenHeight - GameCanvas.backgroundImage.getHeight()) >> 1,
                    17);
                break;
            }
            if (GameCanvas.frameTick > 400) {
                GameCanvas.backgroundImage = null;
                this.owner.setGameState(13);
            }
            return;
                }

        case 1:
            drawTitleScreen();
            return;

        case 8:
            owner.hud.drawCharacterCreate();
            return;

        case 9:
            owner.hud.drawCharacterList();
            return;

        case 13: {
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            // The prompt sits at five eighths of the view height, with image 4 ending just above
            // the text.
            int promptY = GameCanvas.viewHeight * 5 / 8;
            Image img = GameCanvas.getPreviewImage(4);
            Graphics2.drawImage(GameCanvas.graphics, img, GameCanvas.viewWidth / 2, promptY, 33);
            this.owner.hud.drawText("M\u1edf nh\u1ea1c hay kh\u00f4ng?", GameCanvas.viewWidth / 2, promptY + 5, 17, 0);
            // canShowOverlay chooses between arrow and label images and plain text labels for the
            // two answers.
            if (GameCanvas.canShowOverlay()) {
                Image arrowImg = GameCanvas.getPreviewImage(45);
                Graphics2.drawImage(GameCanvas.graphics, arrowImg, GameCanvas.viewWidth - 5, GameCanvas.viewHeight - 5, 40);
                Graphics2.drawTransformed(GameCanvas.graphics, arrowImg, 2, 5, GameCanvas.viewHeight - 5, 36);
                Image yesImg = GameCanvas.getPreviewImage(46);
                Graphics2.drawImage(GameCanvas.graphics, yesImg, 30, GameCanvas.viewHeight - 15, 36);
                Image noImg = GameCanvas.getPreviewImage(47);
                Graphics2.drawImage(GameCanvas.graphics, noImg, GameCanvas.viewWidth - 55, GameCanvas.viewHeight - 15, 36);
            } else {
                this.owner.hud.drawText("C\u00f3", 10, GameCanvas.viewHeight - 5, 36, 0);
                this.owner.hud.drawText("Kh\u00f4ng", GameCanvas.viewWidth - 10, GameCanvas.viewHeight - 5, 40, 0);
            }
            // tapping the lower-left or lower-right third acts as the matching soft key
            if (GameCanvas.isInRegion(0, (GameCanvas.viewHeight << 1) / 3, GameCanvas.viewWidth / 3, GameCanvas.viewHeight / 3)) {
                // The left region is tested first, so only one key is queued per paint.
                GameCanvas.pendingKey = 262144;
                break;
            }
            if (GameCanvas.isInRegion((GameCanvas.viewWidth << 1) / 3, (GameCanvas.viewHeight << 1) / 3,
                    GameCanvas.viewWidth / 3, GameCanvas.viewHeight / 3)) {
                GameCanvas.pendingKey = 524288;
            }
            return;
        }

        case 30:
            owner.hud.drawAttributePanel();
            return;

        case 49:
            owner.hud.drawWorldMap();
            // Breaks rather than returns; nothing follows the switch, so the effect is the same.
            break;

        case 60:
            owner.hud.drawSkillPanel();
            return;

        case 62:
            owner.hud.drawGrowthToggle();
            return;

        case 63:
            owner.hud.drawGrowthPanel();
            return;

        case 112:
            owner.hud.drawLoginMenu();
            return;

        default:
            break;
        }
    }


}
