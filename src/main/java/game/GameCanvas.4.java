package game;
import java.util.Vector;

import lib.Canvas;

/**
 * Screen canvas whose key handlers route on bonusMode and screenId and send requests as "S:"
 * strings with "&"-separated fields. Most state is static, so it is shared by every instance.
 */
public final class GameCanvas extends Canvas implements Drawable, CommandListener, HudLayout, Lifecycle, Runnable {

    public static int counter;
    public static String statusText;
    public static int screenWidth;
    public static int screenHeight;
    public static int viewWidth;
    public static String message;
    public Connection2 connection2;
    public CharMenu keyListener = new CharMenu(this);
    public HudPanel grid = new HudPanel();
    public ConfirmPanel dialog;
    public static byte charWidth;
    static byte mode;
    static GameState canvasState;
    boolean busy6 = false;
    byte dialogTimer = 0;
    public int animCounter;
    public static boolean confirmDialogOpen;
    public static boolean blinking;
    public static boolean exiting;
    public static boolean busy2;
    public static boolean busy3;
    public static boolean cancelled;
    public static boolean listOpen;
    public static boolean actionMenuOpen;
    public static boolean closed;
    public static boolean soundOn;
    public static boolean inputLocked2;
    public static boolean flagged;
    public static int screenId;
    private static boolean forceRun;
    static ItemDialog connection;
    static Camera tileMap;
    static PlayerCharacter player;
    byte[] colorIdx;
    short baseX;
    /**
     * Three different cursors in this class use baseX: the settings entry, the slot entry, and
     * entry 0 for the screen 60 check.
     */
    int scrollOffset;
    byte cursorY2;
    byte colIndex;
    public String[] menuLabels;
    public String inputText = "";
    public byte bonusMode = 0;
    public int resultCode;
    public String errorMessage;
    int code;
    public short actionCooldown;
    byte itemCursor = 0;
    /**
     * On screens 160 and 161 this vector carries the amount, the product id and the product name
     * as its first three elements, all as strings.
     */
    public static Vector activeSprites;
    byte itemCount2;
    Item[] entries;
    int pendingCount;
    int itemType;
    int category;
    int[] counts;
    int[] prices;
    private int cursorIndex;
    public static byte cooldown;
    int inputValue;
    int credits;
    private int pendingCount2;
    public int actionKind;
    private byte addAmount;
    
    /**
     * Handles a key press according to the current dialog mode and screen,
     * sending the matching request to the server.
     */
    private void onCommand(int key) {
        // In mode 10 every key clears the player's queued targets and moves, even keys that answer
        // nothing. Only the two confirm and cancel codes answer the prompt.
        if (bonusMode == 10) {
            int key2 = key;
            player.pendingTargets.removeAllElements();
            player.pendingMoves.removeAllElements();
            switch (key2) {
                case 262144:
                    connection.answerPrompt(1);
                    return;
                case 524288:
                    connection.answerPrompt(0);
                    return;
                default:
                    return;
            }
        }

        switch (key) {
            case 131072:
                // This key acts only in mode 0. In every other mode it is ignored.
                if (bonusMode == 0) {
                    busy3 = false;
                    cancelled = false;
                    // With no credits on screen 39 in category 1, a two-button prompt opens
                    // instead of sending. inputText is kept.
                    if (category == 1 && screenId == 39 && credits <= 0) {
                        openDetail("L\u01b0\u1ee3ng xu c\u1ee7a b\u1ea1n hi\u1ec7n t\u1ea1i kh\u00f4ng \u0111\u1ee7, c\u00f3 n\u1ea1p xu kh\u00f4ng?",
                                new String[]{"X\u00e1c nh\u1eadn", "H\u1ee7y b\u1ecf"});
                        return;
                    }
                    if (!inputText.equals("") && inputText != null) {
                        // The code or text follows the "S:1" prefix with no separator. For
                        // example, inputText "2301&5" becomes "S:12301&5".
                        connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:1").append(inputText))));
                        // Clearing the text before returning means a repeated confirm sends
                        // nothing until new input arrives.
                        inputText = "";
                        confirmDialogOpen = true;
                        return;
                    }
                }
                return;

            case 262144:
                // These two are cleared for every mode before the mode-specific handling.
                busy3 = false;
                menuLabels = null;
                switch (bonusMode) {
                    case 0:
                        busy3 = false;
                        cancelled = false;
                        if (category == 1 && screenId == 39 && credits <= 0) {
                            openDetail("L\u01b0\u1ee3ng xu c\u1ee7a b\u1ea1n hi\u1ec7n t\u1ea1i kh\u00f4ng \u0111\u1ee7, c\u00f3 n\u1ea1p xu kh\u00f4ng?",
                                    new String[]{"X\u00e1c nh\u1eadn", "H\u1ee7y b\u1ecf"});
                            return;
                        }
                        if (!inputText.equals("") && inputText != null) {
                            connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:1").append(inputText))));
                            inputText = "";
                            confirmDialogOpen = true;
                            return;
                        }
                        return;
                    case 1:
                        // Order matters here. The map is reset and the optional 12904 request is
                        // sent before leave() and before the state is stopped. A failure in
                        // switchScreen is swallowed after the leave has already happened.
                        tileMap.reset();
                        if (player.hasFlag(1) && itemCursor > 0) {
                            connection.send(connection, "S:12904");
                        }
                        connection.leave();
                        if (canvasState != null) {
                            canvasState.stop();
                        }
                        try {
                            Config.switchScreen(true, (byte) -1, true, true, null);
                            return;
                        } catch (Exception exception) {
                            return;
                        }
                    case 2:
                        switch (screenId) {
                            case 1:
                            case 112:
                                forceRun = true;
                                // run() is called directly on this thread, with forceRun set
                                // first.
                                run();
                                return;
                            case 4:
                                // Only the first slot with colorIdx 0 whose tile passes the range
                                // check is used. colorIdx must be at least slotCount long.
                                for (byte idx = 0; idx < tileMap.slotCount; idx++) {
                                    if (colorIdx[idx] != 0) continue;
                                    // Tiles are 16 pixels. x is the tile's horizontal center and y
                                    // is its bottom edge. For example, with 20 columns, tile 45
                                    // gives column 5, row 2, point (88, 48).
                                    int nx = tileMap.slotTiles[idx] % tileMap.columns;
                                    int ny = tileMap.slotTiles[idx] / tileMap.columns;
                                    int tileCenterX = (nx << 4) + 8;
                                    int tileCenterY = (ny << 4) + 16;
                                    if (!isInRange(tileCenterX, tileCenterY, 16)) continue;
                                    try {
                                        Config.switchScreen(true, Config.loadingScreen, true, true, null);
                                    } catch (Exception exception) {
                                        // A failed screen switch is only printed. The step reset
                                        // and slot selection still run.
                                        exception.printStackTrace();
                                    }
                                    Config.setStep(0);
                                    connection.selectSlot(idx);
                                    return;
                                }
                                return;
                            case 9:
                                switch (keyListener.subCursor) {
                                    case 1:
                                        connection.openEntry(keyListener.labels[keyListener.cursor]);
                                        return;
                                    case 2:
                                        // Resources are released before the entry is used and
                                        // screen 5 is shown.
                                        releaseResources();
                                        connection.useEntry(keyListener.labels[keyListener.cursor], true);
                                        Config.switchScreen(true, (byte) 5, true, true, null);
                                        return;
                                }
                                return;
                            case 30:
                                keyListener.saveAllocation();
                                return;
                            case 35:
                                // With scrollOffset 3 and any code but 3104, a 13101 request is
                                // sent and the state is reset. Otherwise the generic accept
                                // "S:1"+code+"&1&"+resultCode is sent and the state stays. For
                                // example, code 3104 and resultCode 7 give "S:13104&1&7".
                                if (scrollOffset == 3 && code != 3104) {
                                    connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:13101&4&").append(resultCode))));
                                    resetState();
                                    return;
                                }
                                connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:1").append(code).append("&").append(1).append("&").append(resultCode))));
                                return;
                            case 36:
                                resetState();
                                return;
                            case 37:
                            case 38:
                                // pendingCount is zeroed before handleCountdown runs.
                                pendingCount = 0;
                                handleCountdown();
                                return;
                            case 39: {
                                // Rows are the ceiling of counts.length / listColumns, but never
                                // fewer than minRows. For example, 7 counts in 3 columns make 3
                                // rows, and 4 rows if minRows is 4.
                                int maxRows = Math.max(grid.minRows, counts.length / grid.listColumns + (counts.length % grid.listColumns > 0 ? 1 : 0));
                                // Nothing is sent unless inputValue is positive. Kind 2 ignores
                                // the cursor row. Kinds other than 0 and 2 send nothing.
                                if (inputValue > 0) {
                                    if (actionKind == 2) {
                                        String text = String.valueOf(String.valueOf(new StringBuffer().append("S:13306&").append(itemType).append("&").append(counts[cursorIndex]).append("&").append(inputValue).append("&").append(connection2.firstField.getString())));
                                        connection.send(connection, text);
                                        return;
                                    }
                                    if (actionKind != 0) return;
                                    // Rows above maxRows address the counts list (13301). Rows at
                                    // or below it address entries (13302). cursorIndex must fit
                                    // whichever array is used.
                                    String text = cursorY2 < maxRows
                                            ? String.valueOf(String.valueOf(new StringBuffer().append("S:13301&").append(itemType).append("&").append(counts[cursorIndex]).append("&").append(inputValue)))
                                            : String.valueOf(String.valueOf(new StringBuffer().append("S:13302&").append(entries[cursorIndex].id).append("&").append(entries[cursorIndex].kind).append("&").append(inputValue)));
                                    connection.send(connection, text);
                                    return;
                                }
                                return;
                            }
                            case 50:
                                resetPanels();
                                return;
                            case 60:
                                // A pending sound flag takes priority: 14507 is sent and the flag
                                // is cleared. Otherwise 14401 is sent only on entry 0 outside
                                // allocation mode. Both read prices[5], so prices needs at least
                                // six elements.
                                if (soundOn) {
                                    connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:14507&0&0&").append(prices[5]))));
                                    soundOn = false;
                                    return;
                                }
                                if (baseX == 0 && !keyListener.allocMode) {
                                    connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:14401&0&").append(prices[5]))));
                                    return;
                                }
                                return;
                            case 118:
                                showScreen((byte) 10);
                                return;
                            case 160: {
                                // parseInt throws if an element is not numeric. elementAt throws
                                // if fewer than three elements are present. The vector is emptied
                                // after reading, so a second confirm fails until it is filled
                                // again.
                                int amount = Integer.parseInt(activeSprites.elementAt(0).toString());
                                int productId = Integer.parseInt(activeSprites.elementAt(1).toString());
                                String productName = activeSprites.elementAt(2).toString();
                                activeSprites.removeAllElements();
                                connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:14300&3&").append(amount).append("&").append(productId).append("&").append(productName).append("&").append(connection2.firstField.getString()).append("&").append(connection2.secondField.getString()).append("&").append(connection2.thirdField.getString()))));
                                return;
                            }
                            case 161: {
                                int amount = Integer.parseInt(activeSprites.elementAt(0).toString());
                                int productId = Integer.parseInt(activeSprites.elementAt(1).toString());
                                String productName = activeSprites.elementAt(2).toString();
                                // For product 1 the vector is kept on purpose. A prompt is shown
                                // and the state moves to 160, which reads the same three values
                                // again.
                                if (productId == 1) {
                                    openScreen(String.valueOf(String.valueOf(new StringBuffer().append(Strings.topUpPrompt[0]).append(productName).append(Strings.topUpPrompt[1]))), (byte) 2);
                                    changeState(160);
                                    return;
                                }
                                activeSprites.removeAllElements();
                                // Amount 38 sends the choice field's selected index instead of the
                                // text fields.
                                if (amount == 38) {
                                    String carrier = String.valueOf(String.valueOf(new StringBuffer().append("S:14300&3&").append(amount).append("&").append(productId).append("&").append(productName).append("&").append(connection2.choiceField.getSelectedIndex())));
                                    connection.send(connection, carrier);
                                    return;
                                }
                                // The first field is used when it is non-empty, otherwise the
                                // second. The second field is also appended on its own, followed
                                // by a trailing 1.
                                String carrierChoice = connection2.firstField.getString().length() <= 0 ? connection2.secondField.getString() : connection2.firstField.getString();
                                String carrier = String.valueOf(String.valueOf(new StringBuffer().append("S:14300&3&").append(amount).append("&").append(productId).append("&").append(productName).append("&").append(carrierChoice).append("&").append(connection2.secondField.getString()).append("&").append(1)));
                                connection.send(connection, carrier);
                                return;
                            }
                            case 252:
                                connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:14820&0&").append(connection2.firstField.getString()).append("&").append(connection2.secondField.getString()).append("&").append(connection2.thirdField.getString()))));
                                return;
                            default:
                                return;
                        }
                    case 3:
                        connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:1").append(code).append("&").append(1).append("&").append(resultCode))));
                        return;
                    case 4:
                        // Modes 4 and 9 send "&1&" before errorMessage, while mode 6 omits the 1.
                        // resultCode 1 starts a transition, with argument 3 in mode 9 and 2 in the
                        // others.
                        connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:1").append(code).append("&").append(1).append("&").append(errorMessage))));
                        confirmDialogOpen = true;
                        if (resultCode == 1) {
                            startTransition(true, 2, (byte) 1);
                        }
                        return;
                    case 6:
                        connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:1").append(code).append("&").append(errorMessage))));
                        confirmDialogOpen = true;
                        if (resultCode == 1) {
                            startTransition(true, 2, (byte) 1);
                        }
                        return;
                    case 7:
                        changeState(3);
                        return;
                    case 8:
                        connection.confirm();
                        return;
                    case 9:
                        if (code == 2116) {
                            // For code 2116 the cooldown is cleared before the request is sent.
                            actionCooldown = 0;
                        }
                        connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:1").append(code).append("&").append(1).append("&").append(errorMessage))));
                        confirmDialogOpen = true;
                        if (resultCode == 1) {
                            startTransition(true, 3, (byte) 1);
                        }
                        return;
                }
                return;

            case 524288: // Cancel key
                // Cancel in mode 0 returns before any flag is touched.
                if (bonusMode == 0) return;
                busy3 = false;
                menuLabels = null;
                // Every cancel outside mode 0 clears soundOn, so a later screen 60 confirm takes
                // the 14401 path.
                soundOn = false;
                switch (bonusMode) {
                    case 2:
                        switch (screenId) {
                            case 35:
                                // With scrollOffset 3 cancel does nothing, matching the confirm
                                // branch that resets on its own.
                                if (scrollOffset != 3) {
                                    connection.sendCancel((byte) 2);
                                    resetState();
                                    return;
                                }
                                return;
                            case 160:
                                activeSprites.removeAllElements();
                                showText("B\u1ea1n \u0111\u00e3 h\u1ee7y thao t\u00e1c n\u1ea1p xu", true);
                                // When busy2 is set the state is reset. Otherwise it returns to
                                // state 1. The top-up parameters are dropped either way.
                                if (busy2) {
                                    resetState();
                                    return;
                                }
                                changeState(1);
                                return;
                            case 50:
                            case 118:
                                resetState();
                                return;
                            case 161:
                                activeSprites.removeAllElements();
                                showText("B\u1ea1n \u0111\u00e3 h\u1ee7y thao t\u00e1c n\u1ea1p xu", true);
                                if (busy2) {
                                    resetState();
                                    return;
                                }
                                changeState(1);
                                return;
                            // Screen 252 keeps its own fields and does not touch activeSprites.
                            case 252:
                                showText("B\u1ea1n \u0111\u00e3 h\u1ee7y thao t\u00e1c n\u1ea1p xu", true);
                                resetState();
                                return;
                            default:
                                return;
                        }
                    case 3:
                        // The reject form uses "&2&" in place of "&1&". Only mode 3 closes the
                        // confirm dialog. Mode 9 leaves it open.
                        connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:1").append(code).append("&").append(2).append("&").append(resultCode))));
                        confirmDialogOpen = false;
                        return;
                    case 9:
                        connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:1").append(code).append("&").append(2).append("&").append(errorMessage))));
                        return;
                }
                return;

            default:
                return;
        }
    }

    public static void init() {
    }

    /**
     * Moves the item grid cursor for the given key, wrapping at the grid edges.
     * Returns the selected cell index on confirm, -2 on cancel and -1 otherwise.
     */
    final int moveCursor(int direction) {
        // Rows are the ceiling of itemCount2 / gridColumns, with at least 2. For example, 7 items
        // in 4 columns give 2 rows, with 3 cells in the last row.
        int rows = itemCount2 / grid.gridColumns + (itemCount2 % grid.gridColumns > 0 ? 1 : 0);
        int maxRows = rows > 2 ? rows : 2;
        switch (direction) {
            case 8192: // Up
                --cursorY2;
                if (cursorY2 < 0) {
                    cursorY2 = (byte)(maxRows - 1);
                }
                // The column is clamped to the last item of the new row. In the example above,
                // moving to row 1 from column 3 clamps the column to 7 - 1 - 4 = 2.
                if (cursorY2 * grid.gridColumns + colIndex >= itemCount2) {
                    colIndex = (byte)(itemCount2 - 1 - cursorY2 * grid.gridColumns);
                }
                // Every cursor move sets the cooldown to 30.
                cooldown = 30;
                return -1;
            case 16384: // Down
                ++cursorY2;
                if (cursorY2 > maxRows - 1) {
                    cursorY2 = 0;
                }
                if (cursorY2 * grid.gridColumns + colIndex >= itemCount2) {
                    colIndex = (byte)(itemCount2 - 1 - cursorY2 * grid.gridColumns);
                }
                cooldown = 30;
                return -1;
            case 32768: // Left
                --colIndex;
                if (colIndex < 0) {
                    colIndex = (byte)(grid.gridColumns - 1);
                }
                if (cursorY2 * grid.gridColumns + colIndex >= itemCount2) {
                    colIndex = (byte)(itemCount2 - cursorY2 * grid.gridColumns - 1);
                }
                cooldown = 30;
                return -1;
            case 65536: // Right
                ++colIndex;
                if (colIndex > grid.gridColumns - 1) {
                    colIndex = 0;
                }
                // Moving right past the last item wraps to column 0 instead of clamping.
                if (cursorY2 * grid.gridColumns + colIndex >= itemCount2) {
                    colIndex = 0;
                }
                cooldown = 30;
                return -1;
            case 131072:
            case 262144:
                // The index is returned without a bound check, so callers must check it against
                // their array, as onSlotKey does.
                return cursorY2 * grid.gridColumns + colIndex;
            case 524288: // Cancel
                // Cancel clears these four flags, including listOpen, and reports -2.
                listOpen = false;
                closed = false;
                flagged = false;
                inputLocked2 = false;
                return -2;
            default:
                return -1;
        }
    }

    public final void drawMessage(String text) {
        grid.drawText(screenWidth >> 1, screenHeight >> 1, text, 17);
    }

    /**
     * Handles key presses in the settings menu: moves between entries,
     * changes the selected entry's value and saves on confirm.
     */
    private void moveMenuCursor(int direction, boolean wrapForward) {
        switch (direction) {
            case 8192: // Up
                --baseX;
                if (baseX < 0) {
                    baseX = (byte)(Strings.settingNames.length - 1);
                }
                // When wrapForward is false, entry 0 is skipped both ways. For example, with 5
                // settings, Up from 1 goes through 0 to 4, and Down from 4 goes through 0 to 1.
                if (!wrapForward) {
                    baseX = baseX == 0 ? (byte)(Strings.settingNames.length - 1) : baseX;
                }
                return;

            case 16384: // Down
                ++baseX;
                if (baseX > Strings.settingNames.length - 1) {
                    baseX = 0;
                }
                if (!wrapForward) {
                    baseX = baseX == 0 ? (byte) 1 : baseX;
                }
                return;

            case 32768: // Cycle backward / toggle
            case 65536: // Cycle forward / toggle
                int direction2 = direction == 32768 ? -1 : 1;
                // Entry 0 cycles NetStats.values[0] through settingOptions[0], wrapping at both
                // ends.
                if (baseX == 0 && wrapForward) {
                    int n = NetStats.values[0] + direction2;
                    int n2 = direction2 < 0
                            ? (n < 0 ? Strings.settingOptions[baseX].length - 1 : n)
                            : (n > Strings.settingOptions[baseX].length - 1 ? 0 : n);
                    NetStats.values[0] = (byte)n2;
                    return;
                }
                // Entry 4 cycles the interval index through settingOptions[3]. Indexes 0, 1 and 2
                // map to intervals 1, 3 and 5. Any other index is stored but leaves the interval
                // unchanged.
                if (baseX - 1 == 3) {
                    int alertSetting = connection.getIntervalIndex() + direction2;
                    int n4;
                    switch (n4 = direction2 < 0
                            ? (alertSetting < 0 ? Strings.settingOptions[3].length - 1 : alertSetting)
                            : (alertSetting > Strings.settingOptions[3].length - 1 ? 0 : alertSetting)) {
                        case 0:
                            connection.interval = 1;
                            break;
                        case 1:
                            connection.interval = 3;
                            break;
                        case 2:
                            connection.interval = 5;
                            break;
                    }
                    NetStats.set(baseX - 1, n4);
                    return;
                }
                // All other entries toggle between 0 and 1 at NetStats index baseX - 1.
                int n5 = NetStats.get(baseX - 1) == 0 ? 1 : 0;
                NetStats.set(baseX - 1, n5);
                return;

            case 131072:
            case 262144:
                // Only confirm calls save. Cancel leaves without saving, and values already
                // changed in NetStats are not reverted here.
                NetStats.save(wrapForward);
                if (screenId == 5) {
                    changeState(1);
                } else {
                    changeState(112);
                }
                return;

            case 524288: // Cancel key
                if (screenId == 5) {
                    changeState(1);
                } else {
                    changeState(112);
                }
                return;

            default:
                return;
        }
    }

    /**
     * Handles key presses on the slot screen, and on the item list and its
     * action menu while they are open.
     */
    private void onSlotKey(int key) {
        if (listOpen) {
            // List is open, handle list-specific actions
            if (actionMenuOpen) {
                // Action menu is open, handle action selection
                switch (key) {
                    case 131072:
                    case 262144:
                        // The action is chosen by comparing labels. Only the option that sends
                        // 13402 also closes the list. The action menu closes after any confirm,
                        // even when no label matches.
                        if (matchesOption("Ki\u1ec3m tra")) {
                            connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:12215&0&1&").append(pendingCount2).append("&").append(entries[cursorY2 * grid.gridColumns + colIndex].kind))));
                        } else if (matchesOption("Xem l\u1ea1i")) {
                            connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:13700&0&").append(pendingCount2))));
                        } else if (matchesOption("Th\u00eam")) {
                            connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:13407&").append(addAmount).append("&").append(pendingCount2))));
                        } else if (matchesOption("Kh\u1ea3m n\u1ea1m")) {
                            connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:13402&0&").append(counts[0]).append("&").append(0).append("&").append(pendingCount2))));
                            listOpen = false;
                        }
                        actionMenuOpen = false;
                        break;
                }
            } else {
                // List is open but action menu is not
                int itemIndex = moveCursor(key);
                // Only cells that lie inside entries and hold an id above 0 open the action menu.
                if (itemIndex >= 0 && itemIndex < entries.length) {
                    if (entries[itemIndex].id > 0) {
                        // With addAmount 4 the menu offers the option that sends 13402. Otherwise
                        // it offers the option that sends 13407.
                        String action = addAmount == 4 ? "Kh\u1ea3m n\u1ea1m" : "Th\u00eam";
                        openList(new String[]{action, "Ki\u1ec3m tra"}, entries[itemIndex].id);
                    }
                }
            }
        } else {
            // No list, navigate slots
            switch (key) {
                case 8192: // Up
                case 16384: // Down
                    // Up and Down toggle between entry 0 and entry 1. Left and Right cycle through
                    // 1 to 6 and never land on 0; Left from 0 or 1 goes to 6.
                    baseX = (short) (baseX == 0 ? 1 : 0);
                    break;
                case 32768: // Left
                    --baseX;
                    if (baseX <= 0) {
                        baseX = 6;
                    }
                    break;
                case 65536: // Right
                    ++baseX;
                    if (baseX > 6) {
                        baseX = 1;
                    }
                    break;
                case 131072:
                case 262144:
                    switch (baseX) {
                        case 0:
                            // addAmount is stored before sending and kept. The list menu label and
                            // the 13407 request later depend on it.
                            addAmount = 3;
                            connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:13406&").append(addAmount).append("&").append(counts[0]))));
                            break;
                        default:
                            // counts must have at least 7 elements. A value of -1 sends 13403, 0
                            // sends 13406 with addAmount 4, and a positive value sends 13402 with
                            // the 0-based slot baseX - 1.
                            if (counts[baseX] == -1) {
                                connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:13403&0&").append(counts[0]))));
                            } else if (counts[baseX] == 0) {
                                // When counts[0] is not positive, a notice is shown and the cursor
                                // returns to entry 0 without sending anything.
                                if (counts[0] <= 0) {
                                    baseX = 0;
                                    showText(Strings.notices[0], true);
                                    break;
                                }
                                addAmount = 4;
                                connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:13406&").append(addAmount).append("&").append(counts[0]))));
                            } else if (counts[baseX] > 0) {
                                connection.send(connection, String.valueOf(String.valueOf(new StringBuffer().append("S:13402&0&").append(counts[0]).append("&").append(1).append("&").append(baseX - 1))));
                            }
                            break;
                    }
                    break;
                case 524288: // Cancel key
                    resetState();
                    break;
            }
        }
    }
}
