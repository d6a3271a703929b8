package game;
import java.util.Hashtable;

import lib.Canvas;

/**
 * Game canvas that routes key codes per screen to the player or to server requests. The confirm
 * keys 131072 and 262144 are treated alike, and 524288 backs out.
 */
public final class GameCanvas extends Canvas implements Drawable, CommandListener, HudLayout, Lifecycle, Runnable {

    public static int frameCount;
    public static int screenHeight;
    public static int viewWidth;
    public static String message;
    public static byte[] buffer;
    public HudPanel grid = new HudPanel();
    public MenuController battleScreen;
    public NetSender audio;
    public static byte charWidth;
    public static byte lineHeight;
    public static byte fontSize;
    boolean canBlink = false;
    byte dialogTimer = 0;
    private short actionDelay = 450;
    public static boolean confirmDialogOpen;
    public static boolean blinking;
    public static boolean busy3;
    public static boolean awaitingPick;
    public static boolean itemMode;
    public static boolean actionMenuOpen;
    public static boolean cancelPending;
    public static boolean soundOn;
    public static int screenId;
    static GameCanvas instance;
    static ItemDialog connection;
    static PlayerCharacter player;
    public static Hashtable animationCache;
    /**
     * Current menu selection. Its range depends on the screen handler using it.
     */
    short baseX;
    int scrollOffset;
    byte cursorY2;
    byte cursorX2;
    byte colIndex;
    public int confirmFlag;
    public String errorMessage;
    int code;
    public boolean busy4;
    public static byte delay;
    short[] itemPrices;
    byte[] itemCounts;
    byte[] itemIds2;
    short[] mpCosts;
    short[] buffTimers;
    private short chatMode = 0;
    byte actionState = 0;
    byte itemCount2;
    Item[] entries;
    int[] actionCounts = new int[4];
    int[] choiceIds = new int[12];
    public String[] slotNames = new String[16];
    int pendingCount;
    int[] counts;
    String[] labels;
    int inputValue;
    private int pendingCount2;
    public int actionKind;
    /**
     * The eight key codes that act as shortcut keys in handleKeyPress.
     */
    public static int[] colorTable;
    private byte addAmount;

    private void handleSocialKey(int key) {
        if (itemMode) {
            if (actionMenuOpen) {
                if (key == 131072 || key == 262144) {
                    if (matchesOption("Kiểm tra")) {
                        // The selected entry is addressed row-major: with grid.columns = 5,
                        // cursorY2 = 2 and colIndex = 3 it is entries[13].
                        connection.send(connection, new StringBuffer().append("S:12215&0&1&").append(pendingCount2).append("&").append(entries[cursorY2 * grid.columns + colIndex].id).toString());
                    } else if (matchesOption("Xem lại")) {
                        connection.send(connection, new StringBuffer().append("S:13700&0&").append(pendingCount2).toString());
                    } else if (matchesOption("Thêm")) {
                        connection.send(connection, new StringBuffer().append("S:13461&0&0&").append(pendingCount2).toString());
                    }
                    actionMenuOpen = false;
                }
                return;
            }
            int idx;
            // moveCursor returns a negative value when there is no selection. The option list
            // opens only for an in-range entry with a positive count.
            if ((idx = moveCursor(key)) >= 0 && idx < entries.length && entries[idx].count > 0) {
                openList(new String[]{"Thêm", "Kiểm tra"}, entries[idx].count);
            }
            return;
        }
        switch (key) {
            case 8192:
                if (--baseX < 0) { baseX = 2; }
                break;
            case 16384:
                if (++baseX > 2) { baseX = 0; }
                break;
            case 32768:
                // From 0, either of these keys goes to 1; otherwise it flips between 1 and 2.
                baseX = (short) (baseX == 1 ? 2 : 1);
                break;
            case 65536:
                baseX = (short) (baseX == 1 ? 2 : 1);
                break;
            case 131072:
            case 262144:
                switch (baseX) {
                    case 0:
                        if (counts[1] > 0) {
                            showText(Strings.prompts[0], true);
                        } else {
                            connection.send(connection, "S:13406&11");
                        }
                        break;
                    case 1:
                        connection.send(connection, new StringBuffer().append("S:13461&0&2&").append(counts[0]).toString());
                        break;
                    case 2:
                        connection.send(connection, new StringBuffer().append("S:13462&0&").append(counts[0]).toString());
                        break;
                }
                break;
            case 524288:
                resetState();
                break;
        }
    }

    private void handleTradeKey(int key) {
        if (itemMode) {
            if (actionMenuOpen) {
                if (key == 131072 || key == 262144) {
                    if (matchesOption("Kiểm tra")) {
                        connection.send(connection, new StringBuffer().append("S:12215&0&1&").append(pendingCount2).append("&").append(entries[cursorY2 * grid.columns + colIndex].id).toString());
                    } else if (matchesOption("Thêm")) {
                        connection.send(connection, new StringBuffer().append("S:13463&0&0&").append(pendingCount2).toString());
                    } else if (matchesOption("Xem lại")) {
                        connection.send(connection, new StringBuffer().append("S:13700&0&").append(pendingCount2).toString());
                    }
                    actionMenuOpen = false;
                }
                return;
            }
            int idx;
            if ((idx = moveCursor(key)) >= 0 && idx < entries.length && entries[idx].count > 0) {
                openList(new String[]{"Thêm", "Kiểm tra"}, entries[idx].count);
            }
            return;
        }
        switch (key) {
            case 8192:
                // The selection moves only while counts[0] is positive, and wraps over 0..5.
                // labels must therefore hold at least six entries.
                if (counts[0] > 0 && --baseX < 0) { baseX = 5; }
                break;
            case 16384:
                if (counts[0] > 0 && ++baseX > 5) { baseX = 0; }
                break;
            case 131072:
            case 262144:
                // With counts[0] at 0 or selection 0, confirm always sends the request with
                // addAmount 8. A label equal to Strings.choices[0] sends nothing.
                if (counts[0] > 0 && baseX != 0) {
                    if (labels[baseX].equals(Strings.choices[1])) {
                        connection.send(connection, new StringBuffer().append("S:13463&0&2&").append(pendingCount2).toString());
                    } else if (!labels[baseX].equals(Strings.choices[0])) {
                        connection.send(connection, new StringBuffer().append("S:13463&0&3&").append(pendingCount2).append("&").append(baseX).toString());
                    }
                } else {
                    addAmount = 8;
                    connection.send(connection, new StringBuffer().append("S:13406&").append(addAmount).toString());
                }
                break;
            case 524288:
                resetState();
                break;
        }
    }

    private void handleShopKey(int key) {
        if (itemMode) {
            if (actionMenuOpen) {
                if (key == 131072 || key == 262144) {
                    if (matchesOption("Kiểm tra")) {
                        connection.send(connection, new StringBuffer().append("S:12215&0&1&").append(pendingCount2).append("&").append(entries[cursorY2 * grid.columns + colIndex].id).toString());
                    } else if (matchesOption("Thêm")) {
                        connection.send(connection, new StringBuffer().append("S:16000&0&").append(baseX).append("&").append(pendingCount2).append("&").append(counts[0]).toString());
                    }
                    actionMenuOpen = false;
                }
                return;
            }
            int idx;
            if ((idx = moveCursor(key)) >= 0 && idx < entries.length && entries[idx].count > 0) {
                openList(new String[]{"Thêm", "Kiểm tra"}, entries[idx].count);
            }
            return;
        }
        switch (key) {
            case 8192:
                if (--baseX < 0) { baseX = 2; }
                break;
            case 16384:
                if (++baseX > 2) { baseX = 0; }
                break;
            case 131072:
            case 262144:
                switch (baseX) {
                    case 0:
                        if (counts[1] > 0) {
                            showText(Strings.warnings[0], true);
                        } else {
                            connection.send(connection, "S:13406&8");
                        }
                        break;
                    case 1:
                        if (counts[0] > 0) {
                            connection.send(connection, new StringBuffer().append("S:13406&6&").append(counts[0]).toString());
                        } else {
                            showText(Strings.warnings[1], true);
                        }
                        break;
                    case 2:
                        // Option 2 needs both counts to be positive; otherwise only a warning is
                        // shown.
                        if (counts[0] > 0 && counts[1] > 0) {
                            connection.send(connection, new StringBuffer().append("S:16000&0&").append(baseX).append("&").append(counts[0]).append("&").append(counts[1]).toString());
                        } else {
                            showText(Strings.warnings[2], true);
                        }
                        break;
                }
                break;
            case 524288:
                resetState();
                break;
        }
    }

    public final void confirmReward(int key) {
        if (key == 131072 || key == 262144) {
            // Both confirm keys send code, errorMessage and chatMode after the "S:1" prefix; code
            // 234 gives "S:1234&...". Any other key cancels and hands over to command 21.
            connection.send(connection, new StringBuffer().append("S:1").append(code).append("&").append(errorMessage).append("&").append(chatMode).toString());
            resetState();
            awaitingPick = false;
            inputValue = 0;
            showText("Nhận thành công", true);
        } else {
            busy3 = false;
            awaitingPick = false;
            inputValue = 0;
            handleCommand(21);
        }
    }

    private void initMenu() {
        confirmDialogOpen = false;
        actionState = 3;
        // Entry 0 of Strings.itemNames is skipped. Entry i takes name i + 1 and row i of
        // Strings.itemData, so itemData needs at least itemNames.length - 1 rows.
        byte count = (byte) (Strings.itemNames.length - 1);
        itemCount2 = count;
        entries = new Item[count];
        cursorY2 = 0;
        cursorX2 = 0;
        colIndex = 0;
        for (int i = 0; i < count; i++) {
            // The entries are filled through the static instance, not this.
            instance.entries[i] = new Item();
            instance.entries[i].count = 1;
            instance.entries[i].kind = Strings.itemData[i][0];
            instance.entries[i].price = Strings.itemData[i][1];
            instance.entries[i].flags = 0;
            instance.entries[i].name = Strings.itemNames[i + 1];
        }
    }

    private void handleCountdown() {
        switch (actionKind) {
            case 0:
                if (choiceIds[0] > 0) {
                    connection.send(connection, new StringBuffer().append("S:12215&0&2&").append(choiceIds[0]).toString());
                }
                break;
            case 1:
                if (actionCounts[0] > 0) {
                    connection.send(connection, new StringBuffer().append("S:13202&2&").append(choiceIds[2]).append("&").append(choiceIds[1]).toString());
                } else {
                    showText(Strings.timerMessages[0], true);
                }
                break;
            case 2:
                if (pendingCount > 0) {
                    // The notice screen and the request are independent, so both can happen on one
                    // call.
                    openScreen(new StringBuffer().append(Strings.timerMessages[1]).append(pendingCount).append(Strings.timerMessages[2]).toString(), (byte) 2);
                }
                if (choiceIds[0] > 0) {
                    connection.send(connection, new StringBuffer().append("S:13202&3&").append(choiceIds[2]).append("&").append(choiceIds[1]).toString());
                } else {
                    showText(Strings.timerMessages[3], true);
                }
                break;
            case 3:
                connection.send(connection, new StringBuffer().append("S:13202&1&").append(choiceIds[2]).append("&").append(choiceIds[1]).toString());
                break;
            case 4:
                if (choiceIds[1] == 0) {
                    if (choiceIds[2] == 0) {
                        showText(Strings.timerMessages[4], true);
                        break;
                    }
                    choiceIds[1] = 10;
                    choiceIds[2]--;
                }
                // Borrows like a two-digit counter: when choiceIds[1] is 0 it becomes 10 and
                // choiceIds[2] drops by one, so choiceIds[2]=3, choiceIds[1]=0 sends "3&9". When
                // both are 0, nothing is sent.
                connection.send(connection, new StringBuffer().append("S:13202&0&").append(choiceIds[2]).append("&").append(choiceIds[1] - 1).toString());
                break;
            case 5:
                // Sends choiceIds[1] + 1 with no carry into choiceIds[2], and leaves the local
                // values unchanged.
                connection.send(connection, new StringBuffer().append("S:13202&0&").append(choiceIds[2]).append("&").append(choiceIds[1] + 1).toString());
                break;
            case 6:
                showMessage(slotNames[1], false);
                break;
        }
    }

    private void handleKeyPress(int key) {
        try {
            int keyCode = key;
            GameCanvas canvas = this;
            boolean consumed = false;

            // While cancelPending is set, every key is consumed. Only the two confirm keys act on
            // the chosen option and clear the flag; any other key leaves it set.
            if (cancelPending) {
                if (keyCode == 131072 || keyCode == 262144) {
                    cancelPending = false;

                    if (canvas.matchesOption("Xem")) {
                        connection.send(connection, new StringBuffer().append("S:12215&12&").append(canvas.pendingCount2).toString());
                    } else if (canvas.matchesOption("Kết bạn")) {
                        connection.send(connection, new StringBuffer().append("S:12207&0&0&").append(canvas.pendingCount2).toString());
                    } else if (canvas.matchesOption("Lập đội")) {
                        connection.send(connection, new StringBuffer().append("S:12903&0&").append(canvas.pendingCount2).toString());
                    } else if (canvas.matchesOption("Chat riêng")) {
                        Actor target = (Monster) animationCache.get(new StringBuffer().append("").append(canvas.pendingCount2).toString());
                        canvas.battleScreen.open((byte) 1, new StringBuffer().append("").append(target.id).toString(), true);
                    } else if (canvas.matchesOption("Giao dịch")) {
                        canvas.confirmFlag = canvas.pendingCount2;
                        connection.send(connection, new StringBuffer().append("S:13101&0&").append(canvas.pendingCount2).toString());
                    }
                }

                consumed = true;
            }

            if (consumed) {
                return;
            }

            for (byte i = 0; i < 8; i++) {
                if (key == colorTable[i]) {
                    // Each shortcut key maps to one of two banks of eight slots. Bank 0 uses slots
                    // 0-7 and bank 1 uses slots 8-15, so key 3 in bank 1 is slot 11.
                    byte slotIndex = (byte) (NetStats.settings[0] == 0 ? i : i + 8);

                    // A slot that is not a mapped action (itemCounts != -1) is refused while
                    // player.limitReached(1) holds, and the player's current action is stopped.
                    if (canvas.itemCounts[slotIndex] != -1 && player.limitReached(1)) {
                        player.stopAction();
                        return;
                    }

                    if (canvas.itemPrices[slotIndex] > 0) {
                        switch (canvas.itemCounts[slotIndex]) {
                            // An itemCounts of -1 means itemPrices holds an action code from 1 to
                            // 15 rather than a price. Codes 1-5 are replayed as direction and
                            // confirm keys to the player.
                            case -1: {
                                short action = canvas.itemPrices[slotIndex];
                                GameCanvas c2 = canvas;

                                switch (action) {
                                    case 1: player.handleKey(8192); break;
                                    case 2: player.handleKey(16384); break;
                                    case 3: player.handleKey(32768); break;
                                    case 4: player.handleKey(65536); break;
                                    case 5: player.handleKey(131072); break;
                                    case 6: connection.send(connection, "S:12210"); break;
                                    case 7: connection.send(connection, "S:12107"); break;
                                    case 8: connection.send(connection, "S:12202"); break;
                                    case 9: connection.send(connection, "S:12220"); break;
                                    case 10: connection.send(connection, "S:12704"); break;
                                    case 11: connection.send(connection, "S:13015"); break;
                                    case 12: c2.changeState(49); break;
                                    case 13: connection.send(connection, "S:15940"); break;
                                    case 14: connection.send(connection, "S:13800"); break;
                                    case 15: connection.send(connection, "S:14500"); break;
                                }

                                return;
                            }
                            // itemCounts 4 marks a skill slot. The checks run in order: buffTimers
                            // against player.mp, then mpCosts, then limitReached(5). The first
                            // failing check shows its message and nothing is used.
                            case 4:
                                if (!player.isBusy()) {
                                    byte slotIdx = slotIndex;
                                    GameCanvas c2 = canvas;

                                    if (canvas.buffTimers[slotIdx] > player.mp) {
                                        c2.showText(Strings.tradeMessages[0], false);
                                    } else if (c2.mpCosts[slotIdx] > 0) {
                                        c2.showText(Strings.tradeMessages[1], false);
                                    } else if (player.limitReached(5)) {
                                        c2.showText(Strings.tradeMessages[2], false);
                                    } else if (PlayerCharacter.isSpecialId(c2.itemPrices[slotIdx])) {
                                        player.tryInteract();
                                    } else if (!player.useSkill(c2.itemPrices[slotIdx])) {
                                        return;
                                    }

                                    return;
                                }
                                break;

                            // Any other slot is used as an item. It is refused while mpCosts is
                            // positive or buffTimers is not positive.
                            default:
                                if (canvas.mpCosts[slotIndex] > 0) {
                                    canvas.showText(Strings.useMessages[0], false);
                                    return;
                                }

                                if (canvas.buffTimers[slotIndex] <= 0) {
                                    canvas.showText(Strings.useMessages[1], false);
                                    return;
                                }

                                switch (canvas.itemIds2[slotIndex]) {
                                    case 29:
                                        // For ids 29 and 30, only itemCounts == 1 is checked
                                        // against the stat cap. A full stat shows a message and
                                        // zeroes mpCosts for the slot instead of using it.
                                        if (canvas.itemCounts[slotIndex] == 1) {
                                            if (player.hp >= player.maxHp) {
                                                canvas.showText(new StringBuffer().append(ColorPalette.format(4)).append(Strings.useMessages[2]).toString(), false);
                                                canvas.mpCosts[slotIndex] = 0;
                                                return;
                                            }

                                            canvas.actionDelay = 360;
                                        }
                                        break;

                                    case 30:
                                        if (canvas.itemCounts[slotIndex] == 1) {
                                            if (player.mp >= player.gold) {
                                                canvas.showText(new StringBuffer().append(ColorPalette.format(2)).append(Strings.useMessages[3]).toString(), false);
                                                canvas.mpCosts[slotIndex] = 0;
                                                return;
                                            }

                                            canvas.actionDelay = 360;
                                        }
                                        break;

                                    default:
                                        canvas.actionDelay = 360;
                                        break;
                                }

                                connection.useSlot(slotIndex, 0, 0);
                                break;
                        }
                    }

                    // Any key that matches a shortcut ends here, even an empty slot or a busy
                    // player, so it never reaches the plain key switch or player.handleKey.
                    return;
                }
            }
        } catch (Exception ex) {
            // a failed shortcut falls back to the plain key handling below
        }

        switch (key) {
            case 2:
                blinking = true;
                changeState(23);
                battleScreen.index = 0;
                break;

            case 1024:
                // Switches between the two shortcut banks, 0 and 1, used by the slot lookup above.
                NetStats.settings[0] = (byte) (NetStats.settings[0] == 0 ? 1 : 0);
                NetStats.applySetting(1, true);
                break;

            case 4096:
                NetSender.flush();
                break;

            case 262144:
                enterMode(true);
                break;

            case 524288:
                // A resting player is reset instead of entering the mode.
                if (!player.resting) {
                    enterMode(false);
                } else {
                    player.reset();
                }
                break;
        }

        // Runs for every key that reaches this point, including keys the switch above has already
        // handled.
        player.handleKey(key);
    }

    private void scrollCursor(int key) {
        switch (key) {
            case 8192:
                // On screen 122 the selection does not move.
                if (screenId != 122) {
                    if (--baseX < 0) {
                        baseX = (byte) (Strings.menuItems.length - 1);
                    }
                    // Keeps the selection on the last visible row: with visibleRows = 5 and baseX
                    // = 7 the offset is 3, showing rows 3..7. Near the top the offset stays 0.
                    scrollOffset = (byte) (baseX - ColorPalette.visibleRows + 1 > 0 ? baseX - ColorPalette.visibleRows + 1 : 0);
                }
                return;
            case 16384:
                if (screenId != 122) {
                    if (++baseX > Strings.menuItems.length - 1) {
                        baseX = 0;
                    }
                    scrollOffset = (byte) (baseX - ColorPalette.visibleRows + 1 > 0 ? baseX - ColorPalette.visibleRows + 1 : 0);
                }
                return;
            case 32768:
                // steps the setting down by one, wrapping to its last option
                NetStats.settings[baseX + 1] = (byte) (NetStats.settings[baseX + 1]-- <= 0 ? Strings.menuItems[baseX].length - 1 : NetStats.settings[baseX + 1]--);
                // menuItems[k] belongs to settings[k + 1]. Setting 2 picks a preset that is
                // applied at once, and setting 1 is held at 0 below level 21.
                if (baseX + 1 == 2) {
                    NetStats.applySettings(CommandListener.presets[NetStats.settings[2]]);
                } else if (baseX + 1 == 1 && player.level < 21) {
                    NetStats.settings[baseX + 1] = 0;
                }
                return;
            case 65536:
                // steps the setting up by one, wrapping to its first option
                NetStats.settings[baseX + 1] = (byte) (NetStats.settings[baseX + 1]++ >= Strings.menuItems[baseX].length - 1 ? 0 : NetStats.settings[baseX + 1]++);
                if (baseX + 1 == 2) {
                    NetStats.applySettings(CommandListener.presets[NetStats.settings[2]]);
                } else if (baseX + 1 == 1 && player.level < 21) {
                    NetStats.settings[baseX + 1] = 0;
                }
                return;
            case 131072:
            case 262144:
                if (screenId != 122) {
                    NetStats.applySetting(0, true);
                } else {
                    resetState();
                }
                // presets[3] is cleared to -1 on confirm, so a later cancel has nothing to
                // restore.
                for (int i = 0; i < CommandListener.presets[3].length; i++) {
                    CommandListener.presets[3][i] = -1;
                }
                return;
            case 524288:
                // A cancel restores the saved presets[3] only if its slot 2 was filled, then
                // clears it. It returns to screen 24, or to 112 when coming from screen 122.
                if (CommandListener.presets[3][2] != -1) {
                    NetStats.applySettings(CommandListener.presets[3]);
                }
                for (int i = 0; i < CommandListener.presets[3].length; i++) {
                    CommandListener.presets[3][i] = -1;
                }
                if (screenId != 122) {
                    screenId = 24;
                } else {
                    screenId = 112;
                }
                return;
        }
    }

}
