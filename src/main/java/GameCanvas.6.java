/*
 * Handles keys for two slot screens and sends their actions to the server as text commands. One
 * screen is a grid with a count area above an item grid. The other is a trade screen with two coin
 * rows, six offer slots and a two-digit lock state. Each key handler checks the shared static mode
 * flags in a fixed order: numeric entry (awaitingSelection), pending move, open action menu
 * (actionPending), and finally cursor movement. readNumericInput edits inputValue within
 * 0..balance, and handleMenuScroll moves choiceIndex through choices. Two static helpers release
 * cached ItemPool and EntityPool objects and remove them from disposables.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The mode flags, connection, dialog and lists are static, so every instance and handler reads and
 * changes the same copies.
 */
public final class GameCanvas extends Canvas implements Callback, Drawable, Tickable, ActionListener, Runnable {
    public static int globalCounter;
    public static String globalText;
    public static int globalIndex;
    public static String statusText;
    public Board board = new Board();
    public DialogPanel chatPanel;
    static byte animFrame;
    static MessageQueue messageQueue;
    public int activeIndex;
    /**
     * Set to true whenever the lock or unlock choice is taken on the trade screen.
     */
    public static boolean busy;
    public static boolean busy2;
    public static boolean upgrading;
    /**
     * Numeric entry mode: while true, the key handlers send every key to readNumericInput, which
     * clears the flag on confirm (262144) or cancel (524288).
     */
    public static boolean awaitingSelection;
    /**
     * True while an action menu is open; a confirm key or a back key in handleMenuScroll clears
     * it.
     */
    public static boolean actionPending;
    public static boolean altMenuActive;
    public static boolean activeChatTab;
    /**
     * Set by the "Di chuyển" choice; the next 131072 or 262144 key in handleGridKey picks the
     * destination and clears it.
     */
    public static boolean movePending;
    public static boolean disposed;
    static Connection connection;
    static Dialog dialog;
    static EntityPool[] mapObjects;
    /**
     * Source slot remembered by the split and move choices; the move command sends it as the
     * source.
     */
    short selectedSlot;
    int pageCount;
    /**
     * Cursor row. In handleGridKey, rows below maxRows index counts and later rows index items. In
     * handleTradeKey, rows 0 and 1 are coin rows, the next headerRows rows are offer slots, and
     * the rest are items.
     */
    byte gridRow;
    byte cursorCol;
    int msgId;
    public byte[] buffer;
    /**
     * Stores the value of the item last sent through the "Gửi" choice.
     */
    private short lastItemValue = 0;
    /**
     * Each entry has the form label/suffix. The label before the first slash is shown as a menu
     * option, and "S:1" followed by the suffix starts the command. For example, "A/205" shows "A"
     * and sends a command beginning "S:1205".
     */
    public static Vector effectList;
    /**
     * Both release helpers scan this list and remove their own pool type from it.
     */
    public static Vector disposables;
    public int baseValue;
    /**
     * Upper limit passed to the coin prompt on trade row 1.
     */
    public int bronzeCoins;
    /**
     * Upper limit for the coin prompt on trade row 0; the reset choice sets it back to baseValue.
     */
    public int shopCoins;
    /**
     * Number of filled item cells; it limits the column the cursor may reach on the last item row.
     */
    byte gridItemCount;
    Item[] items;
    /**
     * Two decimal digits. A ones digit of 1 counts as locked: reset, remove, place and store are
     * then refused with a hint. A tens digit of 1 doubles the columns that right can reach on slot
     * rows. The trade choice needs exactly 11.
     */
    byte lockState;
    /**
     * Only index 0 (from trade row 0) and index 2 (from trade row 1) are written here.
     */
    int[] pendingValues = new int[4];
    /**
     * These six lines form parallel per-slot arrays indexed by slot number, with 12 entries each.
     * The trade reset loop clears only indices 0..5.
     */
    int[] slotCounts = new int[12];
    byte[] slotFlagsA = new byte[12];
    byte[] grades = new byte[12];
    byte[] slotFlagsC = new byte[12];
    short[] costs = new short[12];
    byte[] slotRarity = new byte[12];
    public String[] slotLabels = new String[16];
    /**
     * Item index that each offer slot was filled from, so that the slot's cost can be given back
     * to that item.
     */
    private byte[] slotItemIndex = new byte[6];
    /**
     * Per-cell ids of the count area; 0 marks an empty cell, which does not open a menu.
     */
    int[] counts;
    String[] labels;
    byte[] savedData;
    /**
     * Per-cell amounts; the split choice needs more than 1 at the cursor.
     */
    int[] quantities;
    /**
     * Linear index of the cell whose menu was opened last; later confirm commands use it.
     */
    private int cursorIndex;
    /**
     * Set to 30 after every cursor move on both screens.
     */
    public static byte cursorTick;
    int inputValue;
    /**
     * Upper limit for inputValue during numeric entry.
     */
    int balance;
    String[] choices;
    /**
     * Id that the "Kiểm tra", "Xem lại" and "Cất" choices act on; these trade actions need it
     * above 0.
     */
    private int targetId;
    public int choiceIndex;
    /**
     * Key codes for the digits 1 to 9, at indices 0 to 8.
     */
    public static int[] digitKeys;

    /**
     * Moves choiceIndex through choices with wraparound. With 3 choices, up from 0 goes to 2 and
     * down from 2 goes to 0. Back closes the menu by clearing both menu flags.
     */
    private void handleMenuScroll(int key) {
        switch (key) {
            case 8192: // up
                choiceIndex--;
                if (choiceIndex < 0) {
                    choiceIndex = (byte) (choices.length - 1);
                }
                break;
            case 16384: // down
                choiceIndex++;
                if (choiceIndex > choices.length - 1) {
                    choiceIndex = 0;
                }
                break;
            case 524288: // back
                altMenuActive = false;
                actionPending = false;
                break;
            default:
                break;
        }
    }

    // Numeric input handler — returns the typed value when confirmed or cancelled, or -1 otherwise
    public final int readNumericInput(int key) {
        // Check for digit keys
        for (int i = 0; i < 9; i++) {
            // A match at index i appends digit i+1, capped at balance. For example, with
            // inputValue 4 and balance 100, digitKeys[2] gives 43, and the same key again gives
            // 433, which is capped to 100.
            if (key == digitKeys[i]) {
                // Accumulate digit
                inputValue = inputValue * 10 + (i + 1);
                if (inputValue > balance) {
                    inputValue = balance;
                }
                break;
            }

            // Key code 2 appends a zero digit
            if (key == 2) {
                // This test sits inside the loop, so it already runs on the first pass when the
                // key is not digitKeys[0]. For example, 7 becomes 70, capped at balance.
                inputValue *= 10;
                if (inputValue > balance) {
                    inputValue = balance;
                }
                break;
            }
        }

        // Check for navigation keys
        switch (key) {
            // Adds 1, capped at balance.
            case 8192:
                inputValue++;
                if (inputValue > balance) {
                    inputValue = balance;
                }
                break;
            // Subtracts 1, with a floor of 0.
            case 16384:
                inputValue--;
                if (inputValue < 0) {
                    inputValue = 0;
                }
                break;
            // Adds 10, capped at balance.
            case 32768:
                inputValue += 10;
                if (inputValue == 0) {
                    inputValue = 10;
                }
                if (inputValue > balance) {
                    inputValue = balance;
                }
                break;
            // Subtracts 10, with a floor of 0.
            case 65536:
                inputValue -= 10;
                if (inputValue < 0) {
                    inputValue = 0;
                }
                break;
            // Both exits return a value of 0 or more and end numeric entry; cancel first resets
            // the value to 0.
            case 262144: // confirm
                awaitingSelection = false;
                return inputValue;
            case 524288: // cancel
                inputValue = 0;
                awaitingSelection = false;
                return inputValue;
            default:
                break;
        }

        // -1 means the key only edited the value or was ignored; handleTradeKey never stores a
        // negative result.
        return -1;
    }

    /**
     * Handles keys for the count-area-plus-item grid. Its modes, checked in order, are numeric
     * entry for a split, a pending move, an open action menu, and plain navigation with menu
     * opening.
     */
    private void handleGridKey(int key) {
        // Number of item rows, rounded up. For example, 10 items in 4 columns gives 2 + 1 = 3
        // rows.
        int rowCount = items.length / board.columns
                + (items.length % board.columns > 0 ? 1 : 0);
        int countRowCount = counts.length / board.countColumns;
        int countRemainder = counts.length % board.countColumns > 0 ? 1 : 0;
        // Number of count-area rows, at least board.minRows. For example, 7 counts in 3
        // countColumns gives 2 + 1 = 3 rows.
        int maxRows = Math.max(board.minRows, countRowCount + countRemainder);

        // In numeric entry every key but 131072 goes to readNumericInput first; a confirm key then
        // sends the typed amount for the slot at cursorIndex.
        if (awaitingSelection) {
            // Key 131072 keeps the amount typed so far without editing it; every other key goes
            // through readNumericInput.
            int value = key == 131072 ? inputValue : readNumericInput(key);
            // The command is sent only while the cursor is in the count area. For example, entry
            // "A/205" with counts[cursorIndex] = 31, cursorIndex 4 and value 6 sends
            // "S:1205&31&4&6". Entry mode ends either way.
            if (key == 131072 || key == 262144) {
                // Confirm - send
                if (gridRow < maxRows) {
                    String entry = (String) effectList.elementAt(choiceIndex);
                    int slash = entry.indexOf("/");
                    String label = entry.substring(0, slash);
                    if (matchChoice(label)) {
                        String cmd = "S:1" + entry.substring(slash + 1) + "&"
                                + counts[cursorIndex] + "&" + cursorIndex + "&"
                                + value;
                        connection.send(connection, cmd);
                    }
                }
                awaitingSelection = false;
            }
            return;
        }
        // The destination is the linear count-area index under the cursor. For example, row 1 and
        // column 2 with 5 countColumns give 7, so "S:1205&3&7" is sent when selectedSlot is 3.
        if (movePending && (key == 131072 || key == 262144)) {
            if (gridRow < maxRows) {
                String entry = (String) effectList.elementAt(choiceIndex);
                int slash = entry.indexOf("/");
                String label = entry.substring(0, slash);
                if (matchChoice(label)) {
                    String cmd = "S:1" + entry.substring(slash + 1) + "&"
                            + selectedSlot + "&"
                            + (gridRow * board.countColumns + cursorCol);
                    connection.send(connection, cmd);
                }
            }
            movePending = false;
            return;
        }
        // A confirm key runs the selected choice; any other key scrolls the menu.
        if (actionPending) {
            if (key == 131072 || key == 262144) {
                actionPending = false;
                String cmd = null;
                String value = null;
                // Acts only on item rows with choice 0. It records the item's value and sends
                // "S:16002&id&rarity".
                if (matchChoice("Gửi") && cursorIndex < items.length && items[cursorIndex] != null) {
                    int slash = items[cursorIndex].name.indexOf("/n");
                    String entry = items[cursorIndex].name;
                    if (gridRow >= maxRows) {
                        if (items != null && counts != null) {
                            String label = slash == -1 ? value : entry.substring(0, slash) + entry.substring(slash + 2);

                            lastItemValue = items[cursorIndex].value;
                            switch (choiceIndex) {
                                case 0:
                                    cmd = "S:16002&" + items[cursorIndex].id
                                            + "&" + items[cursorIndex].rarity;
                                    connection.send(connection, cmd);
                                    break;
                                default:
                            }
                        }
                    }
                } else if (matchChoice("Lấy ra")) {
                    // Acts only in the count area, on a cell that has a label. Choice 0 sends
                    // "S:16003&count&index".
                    if (gridRow < maxRows && counts != null
                            && cursorIndex < labels.length
                            && labels[cursorIndex] != null) {
                        int slash = labels[cursorIndex].indexOf("/n");
                        String label;
                        String entry = labels[cursorIndex];
                        if (slash == -1) {
                            label = value;
                        } else {
                            label = entry.substring(0, slash) + entry.substring(slash + 2);
                        }

                        switch (choiceIndex) {
                            case 0:
                                cmd = "S:16003&" + counts[cursorIndex] + "&" + cursorIndex;
                                connection.send(connection, cmd);
                                break;
                            default:
                        }
                    }
                } else if (matchChoice("Sắp xếp") && gridRow >= maxRows) {
                    // Sorting is sent only while the cursor is on an item row.
                    connection.send(connection, "S:12804&1");
                } else if (matchChoice("Tách")) {
                    // The prompt limit is the quantity minus one, so a split leaves at least one
                    // behind. Numeric entry then starts, and its confirm sends the amount through
                    // the first branch of this method.
                    if (quantities[cursorIndex] > 1) {
                        showPrompt(Texts.splitTexts[0], Texts.splitTexts[1],
                                quantities[cursorIndex] - 1);

                        awaitingSelection = true;
                        selectedSlot = (short) cursorIndex;
                    }
                    actionPending = false;
                } else if (matchChoice("Di chuyển")) {
                    // The destination is picked with the next confirm key, in the movePending branch
                    // above.
                    movePending = true;
                    actionPending = false;

                    selectedSlot = (short) cursorIndex;
                } else if (gridRow < maxRows) {
                    String entry = (String) effectList.elementAt(choiceIndex);
                    int slash = entry.indexOf("/");
                    String label = entry.substring(0, slash);
                    if (matchChoice(label)) {
                        cmd = "S:1" + entry.substring(slash + 1) + "&"
                                + targetId;
                        connection.send(connection, cmd);
                    }
                } else if (matchChoice("Kiểm tra")) {
                    // Sends the check command with side 1 for targetId.
                    cmd = "S:12215&0&" + 1 + "&" + targetId;
                    connection.send(connection, cmd);
                }
            } else {
                handleMenuScroll(key);
            }
            return;
        }

        // Scroll keys for navigation between slots
        switch (key) {
            // Up wraps from the first row to the last. If the kept column lies past the last
            // filled item cell on the final row, or past the end of counts in the count area, the
            // cursor returns to column 0.
            case 8192: // up
                gridRow--;
                if (gridRow < 0) {
                    gridRow = (byte) (maxRows + rowCount - 1);
                }
                if (gridRow == maxRows + rowCount - 1
                        && (gridRow - maxRows) * board.columns + cursorCol >= gridItemCount) {
                    cursorCol = 0;
                } else if (gridRow < maxRows && counts != null
                        && gridRow * board.countColumns + cursorCol >= counts.length) {
                    cursorCol = 0;
                }
                cursorTick = 30;
                return;
            case 16384: // down
                // Down wraps from the last row to row 0 and applies the same column reset as up.
                gridRow++;
                if (gridRow > maxRows + rowCount - 1) {
                    gridRow = 0;
                }
                if (gridRow == maxRows + rowCount - 1
                        && (gridRow - maxRows) * board.columns + cursorCol >= gridItemCount) {
                    cursorCol = 0;
                } else if (gridRow < maxRows && counts != null
                        && gridRow * board.countColumns + cursorCol >= counts.length) {
                    cursorCol = 0;
                }

                cursorTick = 30;
                return;
            // Left wraps to the last column, then pulls back to the last filled cell. For example,
            // with 7 counts, 3 countColumns and the cursor on the last count row 2, the largest
            // column is 7 - 6 - 1 = 0.
            case 32768: // left
                cursorCol--;
                if (cursorCol < 0) {
                    cursorCol = (byte) (board.columns - 1);
                }
                if (gridRow == maxRows - 1 && counts != null
                        && cursorCol > counts.length
                        - (gridRow * board.countColumns) - 1) {
                    cursorCol = (byte) (counts.length - (gridRow * board.countColumns) - 1);
                } else if (gridRow >= maxRows
                        && (gridRow - maxRows) * board.columns + cursorCol >= gridItemCount) {
                    cursorCol = (byte) (gridItemCount - (gridRow - maxRows)
                            * board.columns - 1);
                }
                cursorTick = 30;
                return;
            // Right wraps to 0, and also goes to 0 when it would pass the last filled cell.
            case 65536: // right
                cursorCol++;
                if (cursorCol > board.columns - 1) {
                    cursorCol = 0;
                }
                if (gridRow >= maxRows
                        && (gridRow - maxRows) * board.columns + cursorCol >= gridItemCount) {
                    cursorCol = 0;
                } else if (gridRow < maxRows && counts != null
                        && gridRow * board.countColumns + cursorCol >= counts.length) {
                    cursorCol = 0;
                }
                cursorTick = 30;
                return;
            // On a nonzero count cell, the options are the labels from effectList. On an item cell
            // with a nonzero id, the options are three fixed choices. Each opens with that cell's
            // id.
            case 131072:
            case 262144:
                String[] options;
                if (gridRow < maxRows && counts != null) {
                    int clickIndex = gridRow * board.countColumns + cursorCol;
                    if (clickIndex < counts.length && counts[clickIndex] != 0) {
                        cursorIndex = clickIndex;
                        // This local id is passed to showMenu; it is not stored in the field of
                        // the same name.
                        int targetId = counts[clickIndex];

                        options = new String[effectList.size()];
                        for (int i = 0; i < options.length; i++) {
                            options[i] = (String) effectList.elementAt(i);
                            options[i] = options[i].substring(0, options[i].indexOf("/"));
                        }

                        showMenu(options, targetId);
                    }
                    return;
                }
                if (gridRow < maxRows + rowCount && gridRow >= maxRows
                        && items != null) {
                    int clickIndex = (gridRow - maxRows) * board.columns
                            + cursorCol;
                    // Every index below items.length is expected to hold an Item object, with id 0
                    // marking an empty cell.
                    if (clickIndex < items.length && items[clickIndex].id != 0) {
                        cursorIndex = clickIndex;

                        options = new String[] { "Gửi", "Sắp xếp", "Kiểm tra" };
                        showMenu(options, items[cursorIndex].id);
                    }
                    return;
                }
                break;
            // Back empties effectList and savedData before resetState runs.
            case 524288: // back
                effectList.removeAllElements();
                savedData = null;
                resetState();
                break;
            default:
                break;
        }
    }

    // Key handler for the slot grid with its lock, reset and trade actions:
    // numeric input, action menu and grid navigation.
    private void handleTradeKey(int key) {
        // Numeric input mode
        if (awaitingSelection) {
            // A result of -1 leaves the stored amounts unchanged. A confirmed or cancelled amount
            // goes to pendingValues[0] on row 0 or to pendingValues[2] on row 1.
            int value = readNumericInput(key);
            if (gridRow == 0 && value >= 0) {
                pendingValues[0] = value;
            } else if (gridRow == 1 && value >= 0) {
                pendingValues[2] = value;
            }
            return;
        }

        // Action menu mode
        if (actionPending) {
            if (key == 131072 || key == 262144) {
                actionPending = false; // close menu

                // Refused while locked. Otherwise it keeps only the tens digit (for example, 12
                // becomes 10), restores shopCoins, and gives each occupied slot's cost back to its
                // source item, which undoes the placement step further down.
                if (matchChoice("Thiết lập lại")) {
                    if (lockState % 10 == 1) {
                        showHint(Texts.tradeTexts[0], true);
                        return;
                    }
                    lockState = (byte) (lockState / 10 * 10);
                    shopCoins = baseValue;
                    pendingValues[0] = 0;
                    pendingValues[2] = 0;

                    for (int i = 0; i < 6; i++) {
                        if (slotCounts[i] > 0) {
                            items[slotItemIndex[i]].value += costs[i];
                        }
                        slotCounts[i] = 0;
                        slotLabels[i] = "";
                        grades[i] = 0;
                        slotFlagsA[i] = 0;
                        slotFlagsC[i] = 0;
                        costs[i] = 0;
                        slotItemIndex[i] = 0;
                    }
                } else if (matchChoice("Khóa")) {
                    // Lock and unlock move the ones digit up or down by one and report the new
                    // lock state through the connection.
                    busy = true;
                    lockState++;
                    connection.setLocked(true);
                } else if (matchChoice("Mở khóa")) {
                    busy = true;
                    lockState--;
                    connection.setLocked(false);
                } else if (choices[choiceIndex].equals("Giao dịch")) {
                    if (lockState != 11) {
                        showHint(Texts.tradeTexts[1], true);
                        return;
                    }
                    connection.sendTrade((byte) 1);
                } else {
                    if (matchChoice("Kiểm tra") && targetId > 0) {
                        // Side 2 is chosen when the cursor is at gridRow 2 or below and at
                        // cursorCol 3 or to the right; otherwise side 1. For example, row 2 and
                        // column 4 send "S:12215&0&2&" + targetId.
                        connection.send(connection, "S:12215&0&" + ((gridRow >= 2 && cursorCol >= 3) ? 2 : 1) + "&" + targetId);

                        return;
                    }
                    if (matchChoice("Xem lại") && targetId > 0) {
                        // Sends the review command for targetId.
                        connection.send(connection, "S:13700&0&" + targetId);

                        return;
                    }
                    // These choices are refused while locked; otherwise, with actionPending now
                    // false, the recursive call runs the confirm key through the grid view below.
                    if ((targetId > 0 && matchChoice("Cất")) || matchChoice("Lấy về") || matchChoice("Nhập")) {
                        if (lockState % 10 == 1) {
                            showHint(Texts.tradeTexts[2], true);
                            return;
                        }
                        handleTradeKey(131072);
                    }
                }
            } else {
                handleMenuScroll(key);
            }
            return;
        }

        // Grid view
        int countRows = 2 + board.headerRows;
        // The six slots are spread across headerRows rows. For example, headerRows 2 gives 3 slot
        // columns.
        int countColumns = 6 / board.headerRows;
        // Total row count: the header rows plus the item rows, rounded up.
        int rowCount = countRows + items.length / board.columns
                + (items.length % board.columns > 0 ? 1 : 0);

        switch (key) {
            // Up wraps to the last row. On coin and slot rows the cursor goes to column 0. On item
            // rows it is limited to the last filled column; for example, gridItemCount 10 with 4
            // columns gives (10 - 1) % 4 = 1.
            case 8192: // up
                gridRow--;
                if (gridRow < 0) {
                    gridRow = (byte) (rowCount - 1);
                }
                if (gridRow < countRows) {
                    cursorCol = 0;
                } else if ((gridRow - countRows) * board.columns + cursorCol >= gridItemCount) {
                    cursorCol = (byte) ((gridItemCount - 1) % board.columns);
                }
                cursorTick = 30;
                return;

            // Down wraps to row 0 and uses the same column rules as up. It also keeps the column
            // within board.columns.
            case 16384: // down
                gridRow++;
                if (gridRow > rowCount - 1) {
                    gridRow = 0;
                }
                if (gridRow < countRows) {
                    cursorCol = 0;
                } else if ((gridRow - countRows) * board.columns + cursorCol >= gridItemCount) {
                    cursorCol = (byte) ((gridItemCount - 1) % board.columns);
                } else if (cursorCol > board.columns - 1) {
                    cursorCol = (byte) (board.columns - 1);
                }
                cursorTick = 30;
                return;

            // On header rows left stops at column 0 instead of wrapping; on item rows it wraps to
            // the last column.
            case 32768: // left
                cursorCol--;
                if (cursorCol < 0) {
                    cursorCol = (gridRow < countRows) ? 0 : (byte) (board.columns - 1);
                }
                if ((gridRow - countRows) * board.columns + cursorCol >= gridItemCount) {
                    cursorCol = (byte) ((gridItemCount - 1) % board.columns);
                }
                cursorTick = 30;
                return;

            // On slot rows the reach is countColumns - 1, or 2 * countColumns - 1 when the tens
            // digit of lockState is 1. For example, 3 columns give 0..5. Coin rows use the
            // item-grid rule in the else branch.
            case 65536: // right
                if (gridRow > 1 && gridRow < 2 + board.headerRows) {
                    int maxColumns = lockState / 10 == 1
                            ? countColumns * 2 - 1
                            : countColumns - 1;
                    cursorCol++;
                    if (cursorCol > maxColumns) {
                        cursorCol = 0;
                    }
                } else {
                    cursorCol++;
                    if (cursorCol > board.columns - 1) {
                        cursorCol = 0;
                    }
                    if ((gridRow - countRows) * board.columns + cursorCol >= gridItemCount) {
                        cursorCol = (byte) ((gridItemCount - 1) % board.columns);
                    }
                }
                cursorTick = 30;
                return;

            // On row 0 the prompt is limited by shopCoins and on row 1 by bronzeCoins. Both are
            // refused while locked.
            case 131072:
                switch (gridRow) {
                    case 0: {
                        if (lockState % 10 == 1) {
                            showHint(Texts.tradeTexts[3], true);
                            return;
                        }
                        showPrompt(Texts.tradeTexts[4], Texts.tradeTexts[5],
                                shopCoins);
                        return;
                    }

                    case 1: {
                        if (lockState % 10 == 1) {
                            showHint(Texts.tradeTexts[6], true);
                            return;
                        }
                        showPrompt(Texts.tradeTexts[7], Texts.tradeTexts[8],
                                bronzeCoins);
                        return;
                    }

                    default: {
                        if (gridRow < 2 + board.headerRows) {
                            // Click on slot
                            int slotIndex = (gridRow - 2) * countColumns
                                    + cursorCol;
                            if (cursorCol < countColumns
                                    && slotCounts[slotIndex] > 0) {
                                if (lockState % 10 == 1) {
                                    showHint(Texts.tradeTexts[9], true);
                                    return;
                                }
                                // Removing a slot gives its cost back to the source item's value
                                // and clears the slot's fields.
                                items[slotItemIndex[slotIndex]].value += costs[slotIndex];
                                slotCounts[slotIndex] = 0;
                                slotLabels[slotIndex] = "";
                                slotFlagsA[slotIndex] = 0;
                                grades[slotIndex] = 0;
                                costs[slotIndex] = 0;

                                slotItemIndex[slotIndex] = 0;
                            }
                            return;
                        } else {
                            // Click on item grid
                            if (lockState % 10 == 1) {
                                showHint(Texts.tradeTexts[10], true);
                                return;
                            }

                            int itemIndex = (gridRow - countRows) * board.columns
                                    + cursorCol;
                            if (items[itemIndex].id > 0
                                    && (items[itemIndex].type == 3 || items[itemIndex].type == 0)) {
                                showHint(Texts.tradeTexts[11], true);
                                return;
                            }

                            // The item's value is moved into the first slot whose count is 0 or
                            // less, and the item's value is set to 0. The value > 0 test therefore
                            // stops the same item from being placed twice. When all six slots are
                            // full, nothing changes.
                            if (items != null && itemIndex < items.length
                                    && items[itemIndex].id > 0
                                    && items[itemIndex].value > 0) {
                                // Try to place in first empty slot
                                for (int i = 0; i < 6; i++) {
                                    if (slotCounts[i] <= 0) {
                                        slotCounts[i] = items[itemIndex].id;
                                        slotLabels[i] = items[itemIndex].name;
                                        slotFlagsA[i] = items[itemIndex].flagA;
                                        grades[i] = items[itemIndex].grade;
                                        costs[i] = items[itemIndex].value;

                                        slotRarity[i] = (byte) items[itemIndex].rarity;
                                        slotItemIndex[i] = (byte) itemIndex;

                                        items[itemIndex].value = 0;
                                        break;
                                    }
                                }
                            }
                            return;
                        }
                    }
                }

            // On coin rows the menu opens with id -1, so the id-based choices do nothing there.
            case 262144:
                switch (gridRow) {
                    case 0:
                    case 1: {
                        String lockLabel = lockState % 10 == 1 ? "Mở khóa"
                                : "Khóa";
                        showMenu(new String[] {
                                "Nhập", "Thiết lập lại", lockLabel,
                                "Giao dịch" }, -1);
                        return;
                    }
                    default: {
                        if (gridRow < 2 + board.headerRows) {
                            int slotValue = -1;
                            if (cursorCol < countColumns
                                    && slotCounts[(gridRow - 2)
                                            * countColumns + cursorCol] > 0) {
                                slotValue = slotCounts[(gridRow - 2) * countColumns
                                        + cursorCol];
                                showMenu(new String[] { "Lấy về", "Kiểm tra",
                                        "Thiết lập lại",
                                        lockState % 10 == 1 ? "Mở khóa"
                                                : "Khóa",
                                        "Giao dịch" }, slotValue);
                                return;
                            }
                            // The slot number uses column blocks of six. For example, cursorCol 4,
                            // 3 countColumns and row 2 give (4 / 3) * 6 + 4 % 3 + 0 = 7, so the
                            // second block maps to slots 6..11.
                            showMenu(
                                    new String[] { "Kiểm tra",
                                            "Thiết lập lại",
                                            lockState % 10 == 1 ? "Mở khóa"
                                                    : "Khóa",
                                            "Giao dịch" },
                                    slotCounts[(cursorCol / countColumns) * 6
                                            + (cursorCol % countColumns)
                                            + (gridRow - 2)
                                                    * countColumns]);
                            return;
                        }
                        // The id is given only when the item's value is above 0, meaning the item
                        // is not yet placed; otherwise it stays -1.
                        int slotItemId = -1;
                        int itemIndex = (gridRow - countRows) * board.columns
                                + cursorCol;
                        if (itemIndex < items.length && items[itemIndex].value > 0) {
                            slotItemId = items[itemIndex].id;
                        }
                        showMenu(new String[] { "Cất", "Kiểm tra",
                                "Thiết lập lại",
                                lockState % 10 == 1 ? "Mở khóa" : "Khóa",
                                "Giao dịch" }, slotItemId);
                        return;
                    }
                }

            // Back clears msgId, shows the trade message and sets pageCount to 3.
            case 524288: // back
                msgId = 0;
                showMessage(Texts.tradeTexts[12], (byte) 2);
                pageCount = 3;
                break;
            default:
                break;
        }
    }

    /**
     * On screen 4 the dialog is refreshed; other screens are ignored.
     */
    private static void handleSystemKey(int screen, int key) {
        switch (screen) {
            case 4:
                dialog.refresh();
                break;
            default:
                break;
        }
    }

    // Releases the ItemPool entries and drops them from the disposables list
    private static void releaseFrames() {
        // An exception at any step ends the whole release silently, which skips any steps after
        // it, including pruning disposables.
        try {
            if (ItemPool.entries != null) {
                for (int i = 0; i < ItemPool.entries.length; i++) {
                    // Each entry is released and its reference cleared before the array itself is
                    // dropped.
                    ItemPool.entries[i].release();
                    ItemPool.entries[i] = null;
                }
                ItemPool.entries = null;
            }
            // After a removal the index steps back, so the element that shifts into that place is
            // still checked. For example, removing at index 2 moves the next element to index 2,
            // and i-- followed by i++ checks index 2 again.
            for (int i = 0; i < disposables.size(); i++) {
                Object obj = disposables.elementAt(i);
                if (obj instanceof ItemPool) {
                    disposables.removeElementAt(i);
                    i--;
                }
            }
        } catch (Exception e) {
        }
    }

    // Marks the cached entities as not loaded and drops them from the disposables list
    private static void releaseMapObjects() {
        try {
            if (mapObjects != null) {
                for (int i = 0; i < mapObjects.length; i++) {
                    // Each cached entity is marked as not loaded before its reference is dropped.
                    mapObjects[i].loaded = false;
                    mapObjects[i] = null;
                }
                mapObjects = null;
            }
            // This uses the same step-back removal as releaseFrames, here for EntityPool objects.
            for (int i = 0; i < disposables.size(); i++) {
                Object obj = disposables.elementAt(i);
                if (obj instanceof EntityPool) {
                    disposables.removeElementAt(i);
                    i--;
                }
            }
        } catch (Exception e) {
        }
    }
}
