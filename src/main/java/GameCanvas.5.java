/*
 * Key handling for several game screens: three upgrade screens, a confirm prompt, the map and a
 * settings list. Each handler takes an int key code and either moves a cursor held in instance
 * fields or builds an "S:"-prefixed command string for the static connection. The upgrade handlers
 * share selectedSlot, shopValues, targetId, items and the static gridMode and popupShown flags, so
 * whichever screen is active decides what those values mean. With gridMode set, a handler works on
 * the item grid and its popup menu. Otherwise it works on a short list of slots.
 * ScreenRouter.state[0] picks the key-binding bank on the map, and the higher state entries hold
 * the settings values.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * Final canvas that takes the key input for these screens. Most of the flags it reads are static,
 * so they act as screen-wide state for the single instance that initMembers reaches through the
 * static instance field.
 */
public final class GameCanvas extends Canvas implements Callback, Drawable, Tickable, ActionListener, Runnable {

    public static int roleId;
    public static String clanName;
    public static int itemLabelColor;
    public static int altLabelColor;
    public static String userName;
    public static byte[] rawData;

    public Board board = new Board();

    public ChatPanel chat;
    public Menu menu;

    public static byte CW;
    public static byte CH;
    public static byte pressedKey;

    boolean waiting = false;
    byte keyD = 0;

    /**
     * Starts at 450. handleMapKey sets it to 360 before sending an item action, and nothing shown
     * here sets it back.
     */
    private short useDelay = 450;

    /**
     * The grid handlers test gridMode first and popupShown second. Together they choose between
     * the popup, grid navigation and the slot list.
     */
    public static boolean busy;
    public static boolean chatOpen;
    public static boolean promptVisible;
    public static boolean promptActive;
    public static boolean gridMode;
    public static boolean popupShown;
    public static boolean playerMenuShown;
    public static boolean toggle;

    public static int screenId;

    /**
     * initMembers allocates this.items but fills it through instance.items, so instance must
     * already point at this object before that call.
     */
    static GameCanvas instance;

    static Connection connection;
    static MessageQueue player;

    /**
     * Keyed by the decimal string of a player id. handleMapKey casts each value it reads to
     * OnlinePlayer.
     */
    public static Hashtable onlinePlayers;

    /**
     * Cursor over the current list, with a range set by the screen. It wraps over 0 to 2 on the
     * forge-reset and level-transfer screens, over 0 to 5 on the forge-options screen, and over
     * the rows of TextTable.settingOptions in handleScroll.
     */
    short selectedSlot;
    int pageCount;
    byte itemRow;
    byte colIndex;
    byte cursorCol;

    public int selectedId;

    public String caption;

    int msgId;

    public boolean connected;

    public static byte dirX;

    /**
     * These five parallel arrays are indexed by the binding number from handleMapKey: the digit 0
     * to 7, plus 8 when ScreenRouter.state[0] is non-zero. So each array needs at least 16
     * entries.
     */
    short[] keyActions;
    /**
     * A mode of -1 runs a built-in action chosen by keyActions, and 4 casts a skill. Any other
     * mode uses the bound item through connection.sendAction.
     */
    byte[] keyModes;
    byte[] keyTypes;
    short[] cooldown;
    short[] actionValue;

    /**
     * Appended as the last field of the command that onReceiveConfirm sends. No code shown here
     * changes it from 0.
     */
    private short confirmValue = 0;

    byte listType = 0;
    byte gridItemCount;
    Item[] items;

    int[] pendingValues = new int[4];
    /**
     * updateStage reads only indices 0 to 2. Case 4 treats index 1 as a low digit that borrows 10
     * from index 2.
     */
    int[] slotCounts = new int[12];

    public String[] labels = new String[16];

    int amount;
    /**
     * Indices 0 and 1 decide which commands the upgrade screens may send. A positive value opens
     * or blocks an action, depending on the branch.
     */
    int[] shopValues;
    /**
     * Read at selectedSlot, which reaches 5 on the forge-options screen, so it needs at least six
     * entries.
     */
    String[] optionNames;
    int inputValue;

    private int targetId;
    public int choiceIndex;

    /**
     * Compared with the key for binding numbers 0 to 7, so it needs at least eight entries.
     */
    public static int[] digitKeys;

    private byte requestCode;

    /**
     * In grid mode this works the popup or the item grid. Otherwise it cycles selectedSlot over
     * three slots, and a confirm key sends the command for the selected slot.
     */
    private void handleForgeResetKey(int key) {
        if (gridMode) {
            if (popupShown) {
                if (key == 131072 || key == 262144) {
                    // matchChoice compares the chosen popup entry with the label. At most one
                    // branch sends, and an entry that matches none of the labels sends nothing.
                    if (this.matchChoice("Ki\u1ec3m tra")) {
                        // The grid cell index is itemRow * board.columns + cursorCol. For example,
                        // row 2 on a 5-column board with cursor column 1 gives index 11, which
                        // must be inside items.
                        connection.send(connection, new StringBuffer().append("S:12215&0&1&").append(this.targetId).append("&").append(this.items[this.itemRow * board.columns + this.cursorCol].id).toString());
                    } else if (this.matchChoice("Xem l\u1ea1i")) {
                        connection.send(connection, new StringBuffer().append("S:13700&0&").append(this.targetId).toString());
                    } else if (this.matchChoice("Th\u00eam")) {
                        connection.send(connection, new StringBuffer().append("S:13461&0&0&").append(this.targetId).toString());
                    }

                    // The popup closes only on the two confirm keys.
                    popupShown = false;
                }
                // Any other key leaves the popup open and does nothing else.
                return;
            }

            int cell;
            // A negative result from moveCursor means no cell was hit. The menu opens only for
            // cells inside items whose count is above zero, and it shows that count.
            if ((cell = this.moveCursor(key)) >= 0 && cell < this.items.length && this.items[cell].count > 0) {
                this.showMenu(new String[]{"Th\u00eam", "Ki\u1ec3m tra"}, this.items[cell].count);
            }
            return;
        }

        switch (key) {
            case 8192:
                --this.selectedSlot;
                if (this.selectedSlot < 0)
                    this.selectedSlot = 2;
                break;
            case 16384:
                ++this.selectedSlot;
                if (this.selectedSlot > 2)
                    this.selectedSlot = 0;
                break;
            case 32768:
                // Slot 1 becomes 2, and slot 0 or 2 becomes 1, so these two keys never select slot
                // 0. Key 65536 below does the same.
                this.selectedSlot = (short) (this.selectedSlot == 1 ? 2 : 1);
                break;
            case 65536:
                this.selectedSlot = (short) (this.selectedSlot == 1 ? 2 : 1);
                break;
            case 131072:
            case 262144:
                switch (this.selectedSlot) {
                    case 0:
                        // A positive second value shows the first shop message instead of sending
                        // the request.
                        if (shopValues[1] > 0) {
                            showHint(TextTable.shopMessages[0], true);
                        } else {
                            connection.send(connection, "S:13406&11");

                        }
                        break;
                    case 1:
                        connection.send(connection, new StringBuffer().append("S:13461&0&2&").append(this.shopValues[0]).toString());
                        break;
                    case 2:
                        connection.send(connection, new StringBuffer().append("S:13462&0&").append(this.shopValues[0]).toString());
                        break;
                }
                break;
            case 524288:
                // Key 524288 leaves this screen through resetState.
                this.resetState();
                break;
        }

    }

    /**
     * Same grid and popup handling as the forge-reset screen, but the add entry sends command
     * 13463. In list mode, navigation is locked until shopValues[0] is positive, and the confirm
     * key depends on the option name at the cursor.
     */
    private void handleForgeOptionsKey(int key) {
        if (gridMode) {


            if (popupShown) {
                if (key == 131072 || key == 262144) {
                    if (this.matchChoice("Ki\u1ec3m tra")) {
                        connection.send(connection, new StringBuffer().append("S:12215&0&1&").append(this.targetId).append("&").append(this.items[this.itemRow * board.columns + this.cursorCol].id).toString());
                    } else if (this.matchChoice("Th\u00eam")) {
                        connection.send(connection, new StringBuffer().append("S:13463&0&0&").append(this.targetId).toString());
                    } else if (this.matchChoice("Xem l\u1ea1i")) {
                        connection.send(connection, new StringBuffer().append("S:13700&0&").append(this.targetId).toString());
                    }

                    popupShown = false;
                }
                return;
            }

            int cell;
            if ((cell = this.moveCursor(key)) >= 0 && cell < this.items.length && this.items[cell].count > 0) {
                this.showMenu(new String[]{"Th\u00eam", "Ki\u1ec3m tra"}, this.items[cell].count);
            }
        } else {


            // Only keys 8192 and 16384 move the cursor here. Keys 32768 and 65536 do nothing on
            // this screen.
            switch (key) {
                case 8192:
                    // While shopValues[0] is not positive, the cursor stays where it is.
                    if (this.shopValues[0] > 0) {
                        --this.selectedSlot;
                        if (this.selectedSlot < 0) {
                            this.selectedSlot = 5;
                        }
                    }
                    break;
                case 16384:
                    if (this.shopValues[0] > 0) {
                        ++this.selectedSlot;
                        if (this.selectedSlot > 5) {
                            this.selectedSlot = 0;
                        }
                    }
                    break;
                case 131072:
                case 262144:
                    // With a non-zero slot and a positive shopValues[0], the option label picks
                    // the command. An option equal to TextTable.slotLabels[1] sends subcommand 2,
                    // one equal to slotLabels[0] sends nothing, and any other sends subcommand 3
                    // with the slot number.
                    if (this.shopValues[0] > 0 && this.selectedSlot != 0) {
                        if (this.optionNames[this.selectedSlot].equals(TextTable.slotLabels[1])) {
                            connection.send(connection, new StringBuffer().append("S:13463&0&2&").append(this.targetId).toString());

                        } else if (!this.optionNames[this.selectedSlot].equals(TextTable.slotLabels[0])) {
                            connection.send(connection, new StringBuffer().append("S:13463&0&3&").append(this.targetId).append("&").append(this.selectedSlot).toString());

                        }

                    } else {
                        // requestCode is stored before it is used, so the field keeps the last
                        // code sent from this screen.
                        this.requestCode = 8;
                        connection.send(connection, new StringBuffer().append("S:13406&").append(this.requestCode).toString());
                    }
                    break;
                case 524288:
                    this.resetState();
                    break;
            }
        }
    }

    /**
     * Same grid and popup handling as the other upgrade screens, except that the add entry sends
     * command 16000 with selectedSlot, targetId and shopValues[0]. In list mode, three slots check
     * shopValues before sending and show an upgrade message when the check fails.
     */
    private void handleLevelTransferKey(int key) {

        if (gridMode) {


            if (popupShown) {
                if (key == 131072 || key == 262144) {
                    if (this.matchChoice("Ki\u1ec3m tra")) {
                        connection.send(connection, new StringBuffer().append("S:12215&0&1&").append(this.targetId).append("&").append(this.items[this.itemRow * board.columns + this.cursorCol].id).toString());
                    } else if (this.matchChoice("Th\u00eam")) {
                        // selectedSlot is appended as it stands, keeping whatever the list mode
                        // last left in it.
                        connection.send(connection, new StringBuffer().append("S:16000&0&").append(this.selectedSlot).append("&").append(this.targetId).append("&").append(this.shopValues[0]).toString());
                    }

                    popupShown = false;
                }
                return;
            }

            int cell;
            if ((cell = this.moveCursor(key)) >= 0 && cell < this.items.length && this.items[cell].count > 0) {
                this.showMenu(new String[]{"Th\u00eam", "Ki\u1ec3m tra"}, this.items[cell].count);
            }
        } else {


            switch (key) {
                case 8192:
                    --this.selectedSlot;
                    if (this.selectedSlot < 0) {
                        this.selectedSlot = 2;
                    }
                    break;
                case 16384:
                    ++this.selectedSlot;
                    if (this.selectedSlot > 2) {
                        this.selectedSlot = 0;
                    }
                    break;
                case 131072:
                case 262144:
                    switch (this.selectedSlot) {
                        case 0:
                            if (this.shopValues[1] > 0) {
                                this.showHint(TextTable.upgradeMessages[0], true);
                            } else {
                                connection.send(connection, "S:13406&8");
                            }
                            break;
                        case 1:
                            // Slot 1 needs a positive first value.
                            if (this.shopValues[0] <= 0) {
                                this.showHint(TextTable.upgradeMessages[1], true);
                            } else {
                                connection.send(connection, new StringBuffer().append("S:13406&6&").append(this.shopValues[0]).toString());
                            }
                            break;
                        case 2:
                            // Slot 2 needs both values positive. Since selectedSlot is 2 here, the
                            // command always carries 2 as its first field after 0.
                            if (this.shopValues[0] > 0 && this.shopValues[1] > 0) {
                                connection.send(connection, new StringBuffer().append("S:16000&0&").append(this.selectedSlot).append("&").append(this.shopValues[0]).append("&").append(this.shopValues[1]).toString());
                            } else {
                                this.showHint(TextTable.upgradeMessages[2], true);
                            }
                            break;
                    }
                    break;
                case 524288:
                    this.resetState();
                    break;
            }
        }
    }

    /**
     * The two confirm keys send the prompt's answer. Every other key cancels the prompt.
     */
    public final void onReceiveConfirm(int key) {
        // On cancel, both prompt flags and inputValue are cleared, and changeState(21) runs
        // instead of resetState.
        if (key != 131072 && key != 262144) {
            promptVisible = false;
            promptActive = false;
            this.inputValue = 0;
            this.changeState(21);
            return;
        }
        // msgId is appended straight after "S:1", so it becomes part of the command number.
        // For example, msgId 2, caption "abc" and confirmValue 0 give "S:12&abc&0".
        connection.send(connection, new StringBuffer().append("S:1").append(this.msgId).append("&").append(this.caption).append("&").append(this.confirmValue).toString());
        // After sending, resetState runs and promptActive and inputValue are cleared.
        // promptVisible is not cleared on this path here.
        this.resetState();
        promptActive = false;
        this.inputValue = 0;
        this.showHint("Nh\u1eadn th\u00e0nh c\u00f4ng", true);
    }

    /**
     * Fills items from TextTable as a fixed grid list, listType 3, with the cursor at the top-left
     * cell.
     */
    private void initMembers() {
        busy = false;
        this.listType = 3;
        // Entry 0 of itemDescriptions is skipped, so the count is length minus one. The byte cast
        // keeps this valid only up to 128 descriptions, because a larger count wraps negative and
        // the array allocation then throws.
        byte size = (byte) (TextTable.itemDescriptions.length - 1);
        this.gridItemCount = size;
        this.items = new Item[size];
        itemRow = 0;
        colIndex = 0;
        this.cursorCol = 0;


        // itemInfo must have at least size rows with two columns. Item i takes its description
        // from index i + 1.
        for (int i = 0; i < size; ++i) {
            instance.items[i] = new Item();
            // A count of 1 lets the grid handlers treat every one of these cells as selectable,
            // since they open the menu only for counts above zero.
            instance.items[i].count = 1;
            instance.items[i].name = TextTable.itemInfo[i][0];
            instance.items[i].type = TextTable.itemInfo[i][1];
            instance.items[i].flag = 0;
            instance.items[i].desc = TextTable.itemDescriptions[i + 1];

        }

    }

    /**
     * Runs the action for choiceIndex, 0 to 6. Most cases send a 13202 command with slotCounts[2]
     * and then slotCounts[1]. Other values of choiceIndex do nothing.
     */
    private void updateStage() {

        switch (choiceIndex) {
            case 0:
                // With slotCounts[0] at zero or less, case 0 sends nothing and shows no message.
                if (slotCounts[0] > 0) {
                    connection.send(connection, new StringBuffer().append("S:12215&0&2&").append(slotCounts[0]).toString());
                }

                break;
            case 1:
                if (pendingValues[0] <= 0) {

                    this.showHint(TextTable.stageMessages[0], true);
                } else {

                    connection.send(connection, new StringBuffer().append("S:13202&2&").append(slotCounts[2]).append("&").append(slotCounts[1]).toString());
                }
                break;
            case 2:

                // The amount message and the send-or-hint step below are independent, so both may
                // run.
                if (amount > 0) {
                    this.showMessage(new StringBuffer().append(TextTable.stageMessages[1]).append(amount).append(TextTable.stageMessages[2]).toString(), (byte) 2);
                }
                if (slotCounts[0] > 0) {

                    connection.send(connection, new StringBuffer().append("S:13202&3&").append(slotCounts[2]).append("&").append(slotCounts[1]).toString());
                } else {

                    this.showHint(TextTable.stageMessages[3], true);
                }

                break;

            case 3:
                connection.send(connection, new StringBuffer().append("S:13202&1&").append(slotCounts[2]).append("&").append(slotCounts[1]).toString());

                break;

            case 4:
                // Borrow step. With slotCounts[2] = 3 and slotCounts[1] = 0, the stored values
                // become 2 and 10, and the command carries 2 and 9. With both at zero, the fifth
                // stage message is shown and nothing is sent.
                if (slotCounts[1] == 0) {
                    if (slotCounts[2] == 0) {

                        this.showHint(TextTable.stageMessages[4], true);
                        return;
                    }
                    slotCounts[1] = 10;
                    --slotCounts[2];
                }

                // The lowered value is only sent, and slotCounts[1] itself is not decremented.
                connection.send(connection, new StringBuffer().append("S:13202&0&").append(slotCounts[2]).append("&").append(slotCounts[1] - 1).toString());

                break;
            case 5:

                // Sends one more than slotCounts[1] with no carry into slotCounts[2]. The stored
                // counts are not changed.
                connection.send(connection, new StringBuffer().append("S:13202&0&").append(slotCounts[2]).append("&").append(slotCounts[1] + 1).toString());

                break;
            case 6:
                this.resetDialog(this.labels[1], false);

                break;
        }
    }

    /**
     * Map input runs in three stages: the player popup menu, then the eight digit bindings, then
     * every other key. Keys that the first two stages handle never reach the final switch or
     * player.sendKey.
     */
    private void handleMapKey(final int key) {

        try {
            if (playerMenuShown) {

                // Only a confirm key closes the player menu. Other keys are ignored while it is
                // shown.
                if (key == 131072 || key == 262144) {
                    playerMenuShown = false;
                    if (this.matchChoice("Xem")) {
                        connection.send(connection, new StringBuffer().append("S:12215&12&").append(this.targetId).toString());
                    } else if (this.matchChoice("K\u1ebft b\u1ea1n")) {
                        connection.send(connection, new StringBuffer().append("S:12207&0&0&").append(this.targetId).toString());
                    } else if (this.matchChoice("L\u1eadp \u0111\u1ed9i")) {
                        connection.send(connection, new StringBuffer().append("S:12903&0&").append(this.targetId).toString());
                    } else if (this.matchChoice("Chat ri\u00eang")) {
                        // The lookup uses targetId as a string. If no player is stored under it,
                        // target is null and the exception handler below ends the key.
                        final PlayerInfo target = (OnlinePlayer) onlinePlayers.get(new StringBuffer().append("").append(this.targetId).toString());
                        this.chat.startChat((byte) 1, new StringBuffer().append("").append(target.id).toString(), true);
                    } else if (this.matchChoice("Giao d\u1ecbch")) {
                        this.selectedId = this.targetId;
                        connection.send(connection, new StringBuffer().append("S:13101&0&").append(this.targetId).toString());
                    }
                }
                return;
            }
            for (byte digit = 0; digit < 8; ++digit) {
                if (key == digitKeys[digit]) {
                    // ScreenRouter.state[0] picks the bank. At 0 the digit is the binding number,
                    // and otherwise bindings 8 to 15 are used.
                    final byte binding = (byte) (ScreenRouter.state[0] == 0 ? digit : digit + 8);
                    // When player.hasItem(1) is true, any binding that is not a built-in action
                    // calls useItem instead of its own action.
                    if (this.keyModes[binding] != -1 && player.hasItem(1)) {
                        player.useItem();
                        return;
                    }
                    // A non-positive action marks an unbound key, which is consumed by the return
                    // below.
                    if (this.keyActions[binding] > 0) {
                        switch (this.keyModes[binding]) {
                            case -1:
                                switch (this.keyActions[binding]) {
                                    // Actions 1 to 5 replay key codes 8192 to 131072 through
                                    // player.sendKey. Actions 6 to 15 send fixed commands, except
                                    // 12, which changes state.
                                    case 1:
                                        player.sendKey(8192);
                                        break;
                                    case 2:
                                        player.sendKey(16384);
                                        break;
                                    case 3:
                                        player.sendKey(32768);
                                        break;
                                    case 4:
                                        player.sendKey(65536);
                                        break;
                                    case 5:
                                        player.sendKey(131072);
                                        break;
                                    case 6:
                                        connection.send(connection, "S:12210");
                                        break;
                                    case 7:
                                        connection.send(connection, "S:12107");
                                        break;
                                    case 8:
                                        connection.send(connection, "S:12202");
                                        break;
                                    case 9:
                                        connection.send(connection, "S:12220");
                                        break;
                                    case 10:
                                        connection.send(connection, "S:12704");
                                        break;
                                    case 11:
                                        connection.send(connection, "S:13015");
                                        break;
                                    case 12:
                                        this.changeState(49);
                                        break;
                                    case 13:
                                        connection.send(connection, "S:15940");
                                        break;
                                    case 14:
                                        connection.send(connection, "S:13800");
                                        break;
                                    case 15:
                                        connection.send(connection, "S:14500");
                                        break;
                                }
                                break;
                            case 4:
                                // A skill is refused in this order: not enough mp, cooldown
                                // running, or player.hasItem(5). A blocked player gets no message
                                // at all.
                                if (!player.isBlocked()) {
                                    if (this.actionValue[binding] > player.mp) {
                                        this.showHint(TextTable.skillMessages[0], false);
                                        break;
                                    }
                                    if (this.cooldown[binding] > 0) {
                                        this.showHint(TextTable.skillMessages[1], false);
                                        break;
                                    }
                                    if (player.hasItem(5)) {
                                        this.showHint(TextTable.skillMessages[2], false);
                                        break;
                                    }
                                    if (MessageQueue.isSelfSkill(this.keyActions[binding])) {
                                        player.useSelfSkill();
                                        break;
                                    }
                                    player.castSkill(this.keyActions[binding]);
                                }
                                break;
                            default:
                                // An item binding needs a zero cooldown and a positive actionValue
                                // before anything is sent.
                                if (this.cooldown[binding] > 0) {
                                    this.showHint(TextTable.itemMessages[0], false);
                                    return;
                                }
                                if (this.actionValue[binding] <= 0) {
                                    this.showHint(TextTable.itemMessages[1], false);
                                    return;
                                }
                                switch (this.keyTypes[binding]) {
                                    case 29:
                                        if (this.keyModes[binding] == 1) {
                                            // With mode 1 and health already full, nothing is used
                                            // and cooldown[binding] is cleared.
                                            if (player.hp >= player.maxHp) {
                                                this.showHint(new StringBuffer().append(Randomizer.statName(4)).append(TextTable.itemMessages[2]).toString(), false);
                                                this.cooldown[binding] = 0;
                                                return;
                                            }
                                            // useDelay drops to 360 on every path that reaches
                                            // sendAction, except types 29 and 30 used with a mode
                                            // other than 1.
                                            this.useDelay = 360;
                                        }
                                        break;
                                    case 30:
                                        if (this.keyModes[binding] == 1) {
                                            if (player.mp >= player.maxMp) {
                                                this.showHint(new StringBuffer().append(Randomizer.statName(2)).append(TextTable.itemMessages[3]).toString(), false);
                                                this.cooldown[binding] = 0;
                                                return;
                                            }
                                            this.useDelay = 360;
                                        }
                                        break;
                                    default:
                                        this.useDelay = 360;
                                        break;
                                }
                                // The binding number is sent, not the item id.
                                connection.sendAction(binding, 0, 0);
                                break;
                        }
                    }
                    return;
                }
            }
        } catch (Exception ex) {
            // on error the key ends here too, so it reaches no other handling
            return;
        }
        // Reached by every non-digit key.
        switch (key) {

            case 2:
                chatOpen = true;
                // Key 2 opens chat at the first line.
                this.changeState(23);
                this.chat.scrollIndex = 0;
                break;
            case 1024:
                // Key 1024 flips the binding bank between 0 and 1 and re-routes the screen.
                if (ScreenRouter.state[0] == 0) {
                    ScreenRouter.state[0] = 1;
                } else {
                    ScreenRouter.state[0] = 0;
                }

                ScreenRouter.route(1, true);
                break;
            case 4096:
                Menu.hide();
                break;

            case 262144:
                this.openMenuPanel(true);
                break;
            case 524288:
                // The same key stops a running action, or opens the menu panel when no action is
                // running.
                if (!player.inAction) {
                    this.openMenuPanel(false);
                    break;
                }
                player.stopAction();
                break;
        }
        // Runs for every key that reaches this point, including the keys handled just above.
        player.sendKey(key);

    }


    /**
     * Handles the settings list. The confirm keys leave the list. Keys 32768 and 65536 step the
     * value of the selected row, key 524288 applies the held preset and closes, and keys 8192 and
     * 16384 move the row cursor. Screen 122 is a variant that uses resetState, targets screen 112
     * instead of 24, and keeps the cursor still.
     */
    private void handleScroll(final int key) {
        switch (key) {

            case 262144:
                // Both confirm keys do the same work and then clear every entry of
                // Drawable.slots[3] to -1.
                if (GameCanvas.screenId != 122) {


                    ScreenRouter.route(0, true);
                } else {
                    this.resetState();
                }
                for (int i = 0; i < Drawable.slots[3].length; ++i) {
                    Drawable.slots[3][i] = -1;

                }
                break;

            case 131072:
                if (GameCanvas.screenId != 122) {


                    ScreenRouter.route(0, true);
                } else {
                    this.resetState();
                }
                for (int i = 0; i < Drawable.slots[3].length; ++i) {
                    Drawable.slots[3][i] = -1;

                }
                break;
            case 65536:
                // Row r stores its value in ScreenRouter.state[r + 1], leaving state[0] for the
                // binding bank. The value wraps to 0 past the row's last option, so with 3
                // options, 2 becomes 0.
                ScreenRouter.state[this.selectedSlot + 1] = (byte) ((ScreenRouter.state[this.selectedSlot + 1] >= TextTable.settingOptions[this.selectedSlot].length - 1) ? 0 : (ScreenRouter.state[this.selectedSlot + 1] + 1));

                // A change on row 1, stored in state[2], applies the matching preset from
                // Drawable.slots at once. Row 0, stored in state[1], is held at 0 while
                // player.level is below 21.
                if (this.selectedSlot + 1 == 2) {
                    ScreenRouter.applyPreset(Drawable.slots[ScreenRouter.state[2]]);
                } else if (this.selectedSlot + 1 == 1 && player.level < 21) {
                    ScreenRouter.state[this.selectedSlot + 1] = 0;
                }

                break;
            case 32768:
                // Decrement with wrap. 0 becomes the row's last option index, so with 3 options, 0
                // becomes 2.
                ScreenRouter.state[this.selectedSlot + 1] = (byte) ((ScreenRouter.state[this.selectedSlot + 1] <= 0) ? (TextTable.settingOptions[this.selectedSlot].length - 1) : (ScreenRouter.state[this.selectedSlot + 1] - 1));


                if (this.selectedSlot + 1 == 2) {
                    ScreenRouter.applyPreset(Drawable.slots[ScreenRouter.state[2]]);
                } else if (this.selectedSlot + 1 == 1 && player.level < 21) {
                    ScreenRouter.state[this.selectedSlot + 1] = 0;
                }

                break;
            case 524288:


                // The held preset in slots[3] is applied only when its third entry is not -1. It
                // is then cleared in every case.
                if (Drawable.slots[3][2] != -1) {

                    ScreenRouter.applyPreset(Drawable.slots[3]);
                }

                for (int i = 0; i < Drawable.slots[3].length; ++i) {
                    Drawable.slots[3][i] = -1;

                }

                // Sets screenId directly rather than going through resetState.
                if (GameCanvas.screenId != 122) {
                    GameCanvas.screenId = 24;
                } else {
                    GameCanvas.screenId = 112;
                }
                break;
            case 16384:
                if (GameCanvas.screenId != 122) {
                    if (++this.selectedSlot > TextTable.settingOptions.length - 1) {
                        this.selectedSlot = 0;
                    }

                    // pageCount is max(0, selectedSlot - visibleRows + 1). With visibleRows 4,
                    // slot 5 gives 2, and any slot below 3 gives 0.
                    this.pageCount = (byte) (((this.selectedSlot - Randomizer.visibleRows + 1 > 0) ? (this.selectedSlot - Randomizer.visibleRows + 1) : 0));
                }

                break;

            case 8192:
                if (GameCanvas.screenId != 122) {
                    if (--this.selectedSlot < 0) {
                        // Wraps to the last settings row, cast to byte like pageCount.
                        this.selectedSlot = (byte) (TextTable.settingOptions.length - 1);
                    }

                    this.pageCount = (byte) (((this.selectedSlot - Randomizer.visibleRows + 1 > 0) ? (this.selectedSlot - Randomizer.visibleRows + 1) : 0));
                }

                break;

        }

    }
}
