/*
 * Turns key codes into screen changes and text commands for the game's dialogs, item grid,
 * settings menu and slot screen. handleMessageKey acts on the open dialog, picked by messageType,
 * and within dialog 2 by screenId. handleMenuKey and handleInlayKey drive two other screens, and
 * moveCursor is the grid helper that handleInlayKey calls. Requests go out through connection.send
 * as strings that begin with "S:1" followed by a code and "&"-separated fields. Most state is held
 * in static fields, such as screenId, the flags and pendingArgs, and in instance fields such as
 * msgId, caption and selectedId. That state must be filled in before the matching key arrives,
 * because the handlers read it directly.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Most of the state is static, so every instance shares it. Instance fields such as the grid
 * cursor, counts and items belong to the canvas that handles the key.
 */
public final class GameCanvas extends Canvas implements Callback, Drawable, Tickable, ActionListener, Runnable {
    public static int frameCounter;
    public static String statusText;
    public static int displayWidth;
    public static int displayHeight;
    public static int tickCount;
    public static String infoText;
    public ScreenMenu connection2;
    public MenuCanvas inputHandler = new MenuCanvas(this);
    public Board board = new Board();
    public DialogPanel chatPanel;
    public static byte stateCode;
    static byte subState;
    static Dialog assetCache;
    boolean active = false;
    byte stepIndex = 0;
    public int currentValue;
    public static boolean busy;
    public static boolean chatOpen;
    public static boolean flagE;
    public static boolean inGame;
    public static boolean messageOpen;
    public static boolean confirmOpen;
    public static boolean flagR;
    public static boolean actionPending;
    public static boolean flagV;
    public static boolean flagAc;
    public static boolean flagAe;
    public static boolean flagAf;
    public static int screenId;
    private static boolean quitRequested;
    static Connection connection;
    static MapView mapSource;
    static MessageQueue messageQueue;
    /**
     * Indexed by map point. A point whose flag is 0 can be chosen by the proximity check on screen
     * 4.
     */
    byte[] slotFlags;
    /**
     * Two screens use this field in different ways. In handleMenuKey it indexes
     * TextTable.settingNames, and in handleInlayKey it is a slot from 0 to 6, where 0 is a
     * separate entry.
     */
    short selectedSlot;
    int pageCount;
    /**
     * Grid row used by moveCursor. Screen 39 also compares it with the tab page count to decide
     * which request to build.
     */
    byte gridRow;
    byte cursorCol;
    public String[] options;
    /**
     * Sent after "S:1" when dialog 0 is confirmed, then set back to "". An empty value sends
     * nothing.
     */
    public String pendingCommand = "";
    /**
     * Chooses which dialog branch handleMessageKey takes. 0, 1, 2, 3, 4, 6, 7, 8, 9 and 10 have
     * handling.
     */
    public byte messageType = 0;
    public int selectedId;
    public String caption;
    /**
     * Appended straight after "S:1", so with msgId 2116 the request starts with "S:12116".
     */
    int msgId;
    public short actionCooldown;
    byte menuCount = 0;
    /**
     * Screens 160 and 161 read this as two integer strings followed by a text value, then empty
     * it.
     */
    public static Vector pendingArgs;
    /**
     * Number of cells that can be selected. moveCursor derives its row count from this and clamps
     * the column against it.
     */
    byte gridItemCount;
    Item[] items;
    int amount;
    int ownerId;
    int gameType;
    /**
     * On screen 39 it is indexed by cursorIndex. On the slot screen, element 0 is used as a base
     * value and elements 1 to 6 hold a state per slot, where -1, 0 and positive values lead to
     * different requests.
     */
    int[] counts;
    int[] quantities;
    private int cursorIndex;
    /**
     * Set to 30 after every cursor move in moveCursor.
     */
    public static byte cursorTick;
    int inputValue;
    int balance;
    private int targetId;
    public int choiceIndex;
    /**
     * Set to 3 or 4 on the slot screen before request 13406 is sent. It later decides which label
     * the grid menu offers.
     */
    private byte actionKind;

    // Confirm (131072/262144) and back (524288) keys for the dialog currently shown.
    private void handleMessageKey(int keyCode) {
        // Dialog 10 empties both message queues for any key. Key 262144 replies 1 and key 524288
        // replies 0, while any other key only clears the queues.
        if (messageType == 10) {
            messageQueue.messages.removeAllElements();
            messageQueue.actions.removeAllElements();
            switch (keyCode) {
                case 262144:
                    connection.reply(1);
                    return;
                case 524288:
                    connection.reply(0);
                    break;
            }
            return;
        }
        switch (keyCode) {
            case 131072:
                // Key 131072 acts only on dialog 0. For every other dialog it breaks without
                // changing anything.
                if (messageType != 0) {
                    break;
                }
                messageOpen = false;
                confirmOpen = false;
                // When gameType is 1 on screen 39 and balance is 0 or less, a two-choice dialog
                // opens in place of sending pendingCommand. Case 0 under key 262144 repeats this
                // check.
                if (gameType == 1 && screenId == 39 && balance <= 0) {
                    showOptions("L\u01b0\u1ee3ng xu c\u1ee7a b\u1ea1n hi\u1ec7n t\u1ea1i kh\u00f4ng \u0111\u1ee7, c\u00f3 n\u1ea1p xu kh\u00f4ng?", new String[]{"X\u00e1c nh\u1eadn", "H\u1ee7y b\u1ecf"});
                    break;
                }
                if (pendingCommand.equals("")) {
                    break;
                }
                if (pendingCommand == null) {
                    break;
                }
                // Example: a pendingCommand of "2301&5" goes out as "S:12301&5". It is cleared
                // afterwards so a later confirm cannot send it again, and busy is raised.
                connection.send(connection, new StringBuffer().append("S:1").append(pendingCommand).toString());
                pendingCommand = "";
                busy = true;
                break;
            case 262144:
                // Clearing messageOpen and options before the dispatch closes the dialog whichever
                // branch follows.
                messageOpen = false;
                options = null;
                switch (messageType) {
                    case 0: {
                        // Does the same as key 131072 on dialog 0, except that it returns early
                        // rather than breaking.
                        messageOpen = false;
                        confirmOpen = false;
                        if (gameType == 1 && screenId == 39 && balance <= 0) {
                            showOptions("L\u01b0\u1ee3ng xu c\u1ee7a b\u1ea1n hi\u1ec7n t\u1ea1i kh\u00f4ng \u0111\u1ee7, c\u00f3 n\u1ea1p xu kh\u00f4ng?", new String[]{"X\u00e1c nh\u1eadn", "H\u1ee7y b\u1ecf"});
                            break;
                        }
                        if (pendingCommand.equals("")) {
                            return;
                        }
                        if (pendingCommand == null) {
                            return;
                        }
                        connection.send(connection, new StringBuffer().append("S:1").append(pendingCommand).toString());
                        pendingCommand = "";
                        busy = true;
                        return;
                    }
                    case 9:
                        // msgId 2116 zeroes actionCooldown before its acceptance is sent.
                        if (msgId == 2116) {
                            actionCooldown = 0;
                        }
                        // Accept reply in the form "S:1"+msgId+"&1&"+caption. For example, msgId
                        // 2116 with caption "x" sends "S:12116&1&x". The timer starts only when
                        // selectedId is 1.
                        connection.send(connection, new StringBuffer().append("S:1").append(msgId).append("&").append(1).append("&").append(caption).toString());
                        busy = true;
                        if (selectedId != 1) {
                            break;
                        }
                        startTimer(true, 3, (byte) 1);
                        break;
                    case 3:
                        // Sends selectedId in place of caption, and unlike cases 9, 4 and 6 it
                        // leaves busy unchanged.
                        connection.send(connection, new StringBuffer().append("S:1").append(msgId).append("&").append(1).append("&").append(selectedId).toString());
                        break;
                    case 4:
                        connection.send(connection, new StringBuffer().append("S:1").append(msgId).append("&").append(1).append("&").append(caption).toString());
                        busy = true;
                        if (selectedId == 1) {
                            startTimer(true, 2, (byte) 1);
                        }
                        return;
                    case 6:
                        // Unlike cases 9 and 4, this reply has no "&1" field, so it is
                        // "S:1"+msgId+"&"+caption.
                        connection.send(connection, new StringBuffer().append("S:1").append(msgId).append("&").append(caption).toString());
                        busy = true;
                        if (selectedId == 1) {
                            startTimer(true, 2, (byte) 1);
                        }
                        break;
                    case 7:
                        changeState(3);
                        break;
                    case 8:
                        connection.confirm();
                        break;
                    case 2: {
                        switch (screenId) {
                            case 35: {
                                // On screen 35, page 3 with any msgId other than 3104 sends 13101
                                // with field 4 and resets. Every other case sends the standard
                                // accept built from selectedId.
                                if (pageCount == 3 && msgId != 3104) {
                                    connection.send(connection, new StringBuffer().append("S:13101&4&").append(selectedId).toString());
                                    resetState();
                                    break;
                                }
                                connection.send(connection, new StringBuffer().append("S:1").append(msgId).append("&").append(1).append("&").append(selectedId).toString());
                                break;
                            }
                            case 36: {
                                resetState();
                                break;
                            }
                            case 37:
                            case 38: {
                                // amount is zeroed before updateStage, so the next stage starts
                                // from nothing.
                                amount = 0;
                                updateStage();
                                break;
                            }
                            case 39: {
                                // Page count is counts.length divided by board.pageColumns,
                                // rounded up, never below board.minPages. For example, 7 counts
                                // over 3 columns give 3 pages, raised to 4 if minPages is 4. A
                                // gridRow below that count sends a request built from counts,
                                // and anything past it one built from items.
                                int tabTotalPages = Math.max(board.minPages, counts.length / board.pageColumns + (counts.length % board.pageColumns > 0 ? 1 : 0));
                                // Nothing is sent while inputValue is 0 or less, nor for an
                                // choiceIndex other than 0 or 2.
                                if (inputValue > 0) {
                                    if (choiceIndex == 2) {
                                        // Besides ownerId, the selected count and inputValue, this
                                        // request also carries the text of connection2.firstField.
                                        String cmd = new StringBuffer().append("S:13306&").append(ownerId).append("&").append(counts[cursorIndex]).append("&").append(inputValue).append("&").append(connection2.firstField.getString()).toString();
                                        connection.send(connection, cmd);
                                    } else if (choiceIndex == 0) {
                                        String cmd;
                                        if (gridRow < tabTotalPages) {
                                            cmd = new StringBuffer().append("S:13301&").append(ownerId).append("&").append(counts[cursorIndex]).append("&").append(inputValue).toString();
                                        } else {
                                            // Past the count pages the cursor refers to items, so
                                            // kind and id are sent in place of ownerId and a
                                            // count.
                                            cmd = new StringBuffer().append("S:13302&").append(items[cursorIndex].kind).append("&").append(items[cursorIndex].id).append("&").append(inputValue).toString();
                                        }
                                        connection.send(connection, cmd);
                                    }
                                }
                                break;
                            }
                            case 50: {
                                closeAll();
                                break;
                            }
                            case 60: {
                                // flagAc takes priority and is cleared once 14507 has been sent.
                                // Otherwise 14401 is sent only when selectedSlot is 0 and
                                // inputHandler is not waiting. Both requests carry quantities[5].
                                if (flagAc) {
                                    connection.send(connection, new StringBuffer().append("S:14507&0&0&").append(quantities[5]).toString());
                                    flagAc = false;
                                } else if (selectedSlot == 0 && !inputHandler.waiting) {
                                    connection.send(connection, new StringBuffer().append("S:14401&0&").append(quantities[5]).toString());
                                }
                                break;
                            }
                            case 118: {
                                selectOption((byte) 10);
                                break;
                            }
                            case 1:
                            case 112: {
                                // quitRequested is set before run() is called directly on this thread.
                                quitRequested = true;
                                run();
                                break;
                            }
                            case 4:
                                // Each map point's tile index becomes a pixel position: column is
                                // tile % tileColumns times 16 plus 8, and row is tile /
                                // tileColumns times 16 plus 16. With tileColumns 10, tile 23 gives
                                // 3*16+8 = 56 and 2*16+16 = 48. The first unflagged point within
                                // 16 of that position is chosen, and the method returns.
                                for (byte i = 0; i < mapSource.pointCount; ++i) {
                                    if (slotFlags[i] == 0 && isWithinRange((mapSource.pointTiles[i] % mapSource.tileColumns << 4) + 8, (mapSource.pointTiles[i] / mapSource.tileColumns << 4) + 16, 16)) {
                                        try {
                                            // An exception from the state change is only printed,
                                            // so the phase reset and goToPoint still run.
                                            GameState.change(true, GameState.current, true, true, null);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        GameState.setPhase(0);
                                        connection.goToPoint(i);
                                        return;
                                    }
                                }
                                break;
                            case 9: {
                                // Mode 2 closes the menu, opens the selected entry and switches to
                                // state 5, while mode 1 only views the entry. Any other mode does
                                // nothing.
                                switch (inputHandler.mode) {
                                    case 2: {
                                        closeMenu();
                                        connection.openEntry(inputHandler.entries[inputHandler.selected], true);
                                        GameState.change(true, (byte) 5, true, true, null);
                                        break;
                                    }
                                    case 1: {
                                        connection.viewEntry(inputHandler.entries[inputHandler.selected]);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 30: {
                                inputHandler.select();
                                break;
                            }
                            case 252: {
                                // Sends the three text fields in order, separated by "&".
                                connection.send(connection, new StringBuffer().append("S:14820&0&").append(connection2.firstField.getString()).append("&").append(connection2.secondField.getString()).append("&").append(connection2.thirdField.getString()).toString());
                                break;
                            }
                            case 160: {
                                // pendingArgs must hold at least three elements, and the first two
                                // must parse as integers, or Integer.parseInt throws
                                // NumberFormatException. The list is emptied before the request is
                                // sent.
                                int elementAt = Integer.parseInt(pendingArgs.elementAt(0).toString());
                                int elementAt2 = Integer.parseInt(pendingArgs.elementAt(1).toString());
                                String cert = pendingArgs.elementAt(2).toString();
                                pendingArgs.removeAllElements();
                                connection.send(connection, new StringBuffer().append("S:14300&3&").append(elementAt).append("&").append(elementAt2).append("&").append(cert).append("&").append(connection2.firstField.getString()).append("&").append(connection2.secondField.getString()).append("&").append(connection2.thirdField.getString()).toString());
                                break;
                            }
                            case 161: {
                                int elementAt = Integer.parseInt(pendingArgs.elementAt(0).toString());
                                int elementAt2 = Integer.parseInt(pendingArgs.elementAt(1).toString());
                                String cert = pendingArgs.elementAt(2).toString();
                                // When the second argument is 1, pendingArgs is kept and a
                                // confirmation is shown on screen 160, which then reads the same
                                // three values.
                                if (elementAt2 == 1) {
                                    showMessage(new StringBuffer().append(TextTable.confirmText[0]).append(cert).append(TextTable.confirmText[1]).toString(), (byte) 2);
                                    changeScreen(160);
                                } else {
                                    pendingArgs.removeAllElements();
                                    // Argument 38 sends the choice-group index. Any other value
                                    // sends firstField, or secondField when firstField is empty,
                                    // then secondField, then 1.
                                    if (elementAt == 38) {
                                        connection.send(connection, new StringBuffer().append("S:14300&3&").append(elementAt).append("&").append(elementAt2).append("&").append(cert).append("&").append(connection2.choiceGroup.getSelectedIndex()).toString());
                                    } else {
                                        connection.send(connection, new StringBuffer().append("S:14300&3&").append(elementAt).append("&").append(elementAt2).append("&").append(cert).append("&").append(connection2.firstField.getString().length() <= 0 ? connection2.secondField.getString() : connection2.firstField.getString()).append("&").append(connection2.secondField.getString()).append("&").append(1).toString());
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        // Leaving clears the map, sends 12904 only when the queue has type 1 and
                        // menuCount is positive, closes the connection and disposes assetCache if
                        // one exists. The change to state -1 swallows any exception.
                        mapSource.clear();
                        if (messageQueue.has(1) && menuCount > 0) {
                            connection.send(connection, "S:12904");
                        }
                        connection.close();
                        if (assetCache != null) {
                            assetCache.dispose();
                        }
                        try {
                            GameState.change(true, (byte) -1, true, true, null);
                            break;
                        } catch (Exception ex) {
                            break;
                        }
                    }
                }
                break;
            case 524288:
                // Back does nothing on dialog 0. For every other dialog it clears messageOpen, options
                // and flagAc before dispatch.
                if (messageType == 0) {
                    return;
                }
                messageOpen = false;
                options = null;
                flagAc = false;
                switch (messageType) {
                    case 2: {
                        // Back on dialog 2 acts only on screens 50, 118, 35, 160, 161 and 252. Any
                        // other screen just returns, with the dialog already closed.
                        switch (screenId) {
                            default: {
                                return;
                            }
                            case 50:
                            case 118: {
                                resetState();
                                return;
                            }
                            case 35: {
                                // On page 3, back closes the dialog and nothing more. On other
                                // pages it cancels with 2 and resets.
                                if (pageCount != 3) {
                                    connection.cancel((byte) 2);
                                    resetState();
                                    break;
                                }
                                return;
                            }
                            case 160: {
                                pendingArgs.removeAllElements();
                                showNotice("B\u1ea1n \u0111\u00e3 h\u1ee7y thao t\u00e1c n\u1ea1p xu", true);
                                // inGame decides whether the cancelled operation ends in resetState
                                // or returns to screen 1.
                                if (inGame) {
                                    resetState();
                                    break;
                                }
                                changeState(1);
                                break;
                            }
                            case 161: {
                                // Same handling as screen 160, except it returns where 160 breaks.
                                pendingArgs.removeAllElements();
                                showNotice("B\u1ea1n \u0111\u00e3 h\u1ee7y thao t\u00e1c n\u1ea1p xu", true);
                                if (inGame) {
                                    resetState();
                                    return;
                                }
                                changeState(1);
                                return;
                            }
                            case 252: {
                                showNotice("B\u1ea1n \u0111\u00e3 h\u1ee7y thao t\u00e1c n\u1ea1p xu", true);
                                resetState();
                                break;
                            }
                        }
                        break;
                    }
                    case 9: {
                        // Back reply in which "&2&" replaces the "&1&" of accept. For example,
                        // msgId 2116 with caption "x" sends "S:12116&2&x".
                        connection.send(connection, new StringBuffer().append("S:1").append(msgId).append("&").append(2).append("&").append(caption).toString());
                        break;
                    }
                    case 3: {
                        connection.send(connection, new StringBuffer().append("S:1").append(msgId).append("&").append(2).append("&").append(selectedId).toString());
                        // Only this back reply clears busy.
                        busy = false;
                        break;
                    }
                }
                break;
        }
    }

    public static void reset() {
    }

    // Moves the grid cursor; returns the selected index on confirm, -2 on back, otherwise -1.
    final int moveCursor(final int key) {
        // Row count is gridItemCount / board.columns rounded up, with a floor of 2. Both 5 items in 3
        // columns and a single item give 2 rows.
        int maxLine = gridItemCount / board.columns + (gridItemCount % board.columns > 0 ? 1 : 0);
        maxLine = ((maxLine > 2) ? maxLine : 2);
        // Movement keys return this -1, so callers can tell a move from a selection (0 or more)
        // and from back (-2).
        int noSelection = -1;
        switch (key) {
            default: {
                return noSelection;
            }
            case 8192: {
                // Up wraps from row 0 to the last row, then clamps the column to the row's last
                // item. With 3 columns and 5 items, moving to row 1 at column 2 gives 1*3+2 = 5,
                // which is not below 5, so the column becomes 5-1-3 = 1.
                if (--gridRow < 0) {
                    gridRow = (byte) (maxLine - 1);
                }
                if (gridRow * board.columns + cursorCol >= gridItemCount) {
                    cursorCol = (byte) (gridItemCount - 1 - gridRow * board.columns);
                }
                cursorTick = 30;
                return noSelection;
            }
            case 16384: {
                // Down wraps from the last row to row 0 and clamps the column in the same way as
                // up.
                if (++gridRow > maxLine - 1) {
                    gridRow = 0;
                }
                if (gridRow * board.columns + cursorCol >= gridItemCount) {
                    cursorCol = (byte) (gridItemCount - 1 - gridRow * board.columns);
                }
                cursorTick = 30;
                return noSelection;
            }
            case 32768: {
                // Left wraps column 0 to the last column, then pulls the column back to the last
                // filled cell of that row.
                if (--cursorCol < 0) {
                    cursorCol = (byte) (board.columns - 1);
                }
                if (gridRow * board.columns + cursorCol >= gridItemCount) {
                    cursorCol = (byte) (gridItemCount - gridRow * board.columns - 1);
                }
                cursorTick = 30;
                return noSelection;
            }
            case 65536: {
                // Right wraps past the last column to 0. If the new cell is past the last item,
                // the column goes to 0 rather than to the last filled cell.
                if (++cursorCol > board.columns - 1) {
                    cursorCol = 0;
                }
                if (gridRow * board.columns + cursorCol >= gridItemCount) {
                    cursorCol = 0;
                }
                cursorTick = 30;
                return noSelection;
            }
            // Confirm returns row * columns + column. Callers bound it against their own array
            // before use, as handleInlayKey does with items.length.
            case 131072:
            case 262144: {
                return gridRow * board.columns + cursorCol;
            }
            case 524288: {
                // Back clears flagR, which ends grid mode in handleInlayKey, along with three
                // other flags, and returns -2.
                flagR = false;
                flagV = false;
                flagAf = false;
                flagAe = false;
                return -2;
            }
        }
    }

    public final void drawText(final String string) {
        // Shifting by 1 halves the display width and height to give the centre point for the
        // string.
        board.drawString(displayWidth >> 1, displayHeight >> 1, string, 17);
    }

    // Navigation and value changes in the settings menu.
    private void handleMenuKey(int key, boolean isMenuOpen) {
        switch (key) {
            // Up wraps to the last setting. When the menu is not open, landing on slot 0 jumps to
            // the last slot, so slot 0 can be reached only with the menu open.
            case 8192:
                --selectedSlot;
                if (selectedSlot < 0) {
                    selectedSlot = (byte) (TextTable.settingNames.length - 1);
                }
                if (!isMenuOpen) {
                    if (selectedSlot == 0) {
                        selectedSlot = (byte) (TextTable.settingNames.length - 1);
                    }
                    return;
                }
                break;
            case 16384:
                // Down wraps to 0. With the menu closed, slot 0 is skipped by moving to 1.
                ++selectedSlot;
                if (selectedSlot > TextTable.settingNames.length - 1) {
                    selectedSlot = 0;
                }
                if (!isMenuOpen) {
                    if (selectedSlot == 0) {
                        selectedSlot = 1;
                    }
                    return;
                }
                break;
            case 32768: {
                // Slot 0 with the menu open steps ScreenRouter.values[0] down, wrapping to the
                // last entry of settingChoices[0].
                if (selectedSlot == 0 && isMenuOpen) {
                    --ScreenRouter.values[0];
                    if (ScreenRouter.values[0] < 0) {
                        ScreenRouter.values[0] = (byte) (TextTable.settingChoices[selectedSlot].length - 1);
                    }
                    return;
                }
                // Slot 4 maps to setting 3, whose choice index 0, 1 or 2 sets optionValue to 1, 3
                // or 5. For example, index 0 stepped left becomes -1 and wraps to length-1, which
                // gives optionValue 5 when there are three choices.
                if (selectedSlot - 1 == 3) {
                    int index = connection.getOptionIndex();
                    --index;
                    if (index < 0) {
                        index = TextTable.settingChoices[3].length - 1;
                    }
                    switch (index) {
                        case 0: {
                            connection.optionValue = 1;
                            break;
                        }
                        case 1: {
                            connection.optionValue = 3;
                            break;
                        }
                        case 2: {
                            connection.optionValue = 5;
                            break;
                        }
                    }
                    ScreenRouter.set(selectedSlot - 1, index);
                    return;
                }
                // Every other slot toggles setting selectedSlot-1 between 0 and 1. Any nonzero
                // value becomes 0.
                ScreenRouter.set(selectedSlot - 1, (ScreenRouter.get(selectedSlot - 1) == 0) ? 1 : 0);
                return;
            }
            case 65536: {
                // Mirrors the left key: the value steps up and wraps to 0 after the last choice.
                if (selectedSlot == 0 && isMenuOpen) {
                    ++ScreenRouter.values[0];
                    if (ScreenRouter.values[0] > TextTable.settingChoices[selectedSlot].length - 1) {
                        ScreenRouter.values[0] = 0;
                    }
                    return;
                }
                if (selectedSlot - 1 == 3) {
                    int index = connection.getOptionIndex();
                    ++index;
                    if (index > TextTable.settingChoices[3].length - 1) {
                        index = 0;
                    }
                    switch (index) {
                        case 0: {
                            connection.optionValue = 1;
                            break;
                        }
                        case 1: {
                            connection.optionValue = 3;
                            break;
                        }
                        case 2: {
                            connection.optionValue = 5;
                            break;
                        }
                    }
                    ScreenRouter.set(selectedSlot - 1, index);
                    return;
                }
                ScreenRouter.set(selectedSlot - 1, (ScreenRouter.get(selectedSlot - 1) == 0) ? 1 : 0);
                return;
            }
            case 262144:
            case 131072:
                // Confirm saves the settings before leaving. Back, below, leaves without saving.
                // Screen 5 returns to state 1 and every other screen goes to 112.
                ScreenRouter.save(isMenuOpen);
                if (screenId == 5) {
                    changeState(1);
                } else {
                    changeState(112);
                }
                return;
            case 524288:
                if (screenId == 5) {
                    changeState(1);
                } else {
                    changeState(112);
                }
                break;
        }
    }

    private void handleInlayKey(int keyCode) {
        // flagR is the grid mode, and actionPending means the menu from showMenu is open. Any confirm
        // closes that menu whether or not a label matched. The label offered when actionKind is 4
        // also leaves grid mode.
        if (flagR) {
            if (actionPending) {
                if (keyCode == 131072 || keyCode == 262144) {
                    if (matchChoice("Ki\u1ec3m tra")) {
                        // The cell index is computed again from gridRow and cursorCol. While the
                        // menu is open, keys never reach moveCursor, so this is still the cell the
                        // menu was opened for.
                        String cmd = new StringBuffer().append("S:12215&0&1&").append(targetId).append("&").append(items[gridRow * board.columns + cursorCol].id).toString();
                        connection.send(connection, cmd);
                    } else if (matchChoice("Xem l\u1ea1i")) {
                        String cmd = new StringBuffer().append("S:13700&0&").append(targetId).toString();
                        connection.send(connection, cmd);
                    } else if (matchChoice("Th\u00eam")) {
                        String cmd = new StringBuffer().append("S:13407&").append(actionKind).append("&").append(targetId).toString();
                        connection.send(connection, cmd);
                    } else if (matchChoice("Kh\u1ea3m n\u1ea1m")) {
                        // Sends counts[0], a 0 field and targetId, so the request names no grid
                        // cell.
                        String cmd = new StringBuffer().append("S:13402&0&").append(counts[0]).append("&").append(0).append("&").append(targetId).toString();
                        connection.send(connection, cmd);
                        flagR = false;
                    }
                    actionPending = false;
                }
                return;
            }
            final int cell = moveCursor(keyCode);
            // Back (-2) and moves (-1) fail the check. A confirmed cell opens the menu only when
            // it is inside items and its kind is above 0.
            if (cell >= 0 && cell < items.length && items[cell].kind > 0) {
                showMenu(new String[]{(actionKind == 4) ? "Kh\u1ea3m n\u1ea1m" : "Th\u00eam", "Ki\u1ec3m tra"}, items[cell].kind);
            }
            return;
        }
        switch (keyCode) {
            // Up and down toggle between slot 0 and slot 1. From any slot other than 0 they go to
            // 0.
            case 8192:
            case 16384:
                if (selectedSlot == 0) {
                    selectedSlot = 1;
                    return;
                }
                selectedSlot = 0;
                return;
            case 32768:
                // Left and right cycle slots 1 to 6 and never land on 0. Left from 0 or 1 gives 6,
                // and right from 6 gives 1.
                if (--selectedSlot <= 0) {
                    selectedSlot = 6;
                }
                return;
            case 65536:
                if (++selectedSlot > 6) {
                    selectedSlot = 1;
                    return;
                }
                return;
            case 524288:
                resetState();
                return;
            case 262144:
            case 131072:
                switch (selectedSlot) {
                    case 0: {
                        // Slot 0 confirms with actionKind 3, so a later grid menu offers the label
                        // used for kind 3.
                        actionKind = 3;
                        String cmd = new StringBuffer().append("S:13406&").append(actionKind).append("&").append(counts[0]).toString();
                        connection.send(connection, cmd);
                        return;
                    }
                    default: {
                        // A slot whose count is -1 sends 13403 with the base count counts[0].
                        if (counts[selectedSlot] == -1) {
                            String cmd = new StringBuffer().append("S:13403&0&").append(counts[0]).toString();
                            connection.send(connection, cmd);
                            return;
                        }
                        if (counts[selectedSlot] == 0) {
                            // A slot whose count is 0 needs a positive counts[0]. Otherwise the
                            // cursor returns to slot 0 and a notice is shown. If counts[0] is
                            // positive, actionKind becomes 4 and 13406 is sent.
                            if (counts[0] <= 0) {
                                selectedSlot = 0;
                                showNotice(TextTable.notices[0], true);
                                return;
                            }
                            actionKind = 4;
                            String cmd = new StringBuffer().append("S:13406&").append(actionKind).append("&").append(counts[0]).toString();
                            connection.send(connection, cmd);
                            return;
                        }
                        if (counts[selectedSlot] > 0) {
                            // A positive slot count sends the slot number minus 1. For example,
                            // slot 3 with counts[0] = 7 sends "S:13402&0&7&1&2".
                            String cmd = new StringBuffer().append("S:13402&0&").append(counts[0]).append("&").append(1).append("&").append(selectedSlot - 1).toString();
                            connection.send(connection, cmd);
                            return;
                        }
                        return;
                    }
                }
            default:
        }
    }
}
