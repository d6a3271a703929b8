package game;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.Canvas;
import lib.Display;

/**
 * Canvas that runs the game loop on its own thread and switches screens through setGameState; most
 * state is static and shared with other classes.
 */
public final class GameCanvas extends Canvas implements Drawable, CommandListener, HudLayout, Lifecycle, Runnable {
    public static int frameCount;
    public static String versionName;
    private static String exitUrl;
    public static String cachedText;
    public static int screenWidth;
    public static int screenHeight;
    public static int viewWidth;
    public static int viewHeight;
    public static String message;
    private static String backupAddress;
    public static byte[] buffer;
    public static String[] dataNames;
    public Connection2 connection2;
    public CharMenu keyListener = new CharMenu(this);
    public HudPanel grid = new HudPanel();
    public ConfirmPanel dialog;
    public MenuController battleScreen;
    public NetSender audio;
    public static byte charWidth;
    public static byte fontSize;
    static byte mode;
    static GameState canvasState;
    boolean busy6 = false;
    byte dialogTimer = 0;
    public byte mode2;
    public int animCounter;
    public static boolean confirmDialogOpen;
    public static boolean busy;
    public static boolean blinking;
    public static boolean busy2;
    public static boolean busy3;
    public static boolean flagH;
    public static boolean cancelled;
    public static boolean flagM;
    public static boolean flagR;
    public static boolean actionMenuOpen;
    public static boolean countdownActive2;
    public static boolean cancelPending;
    public static boolean soundOn;
    private static boolean exitRequested;
    public static int hintX;
    public static int hintY;
    public static int fadeStep;
    public static int frameTick;
    public static int screenId;
    public static Graphics graphics;
    protected static GameApp gameApp;
    private static boolean forceRun;
    private static Thread gameThread;
    static GameCanvas instance;
    static Image backgroundImage;        // Background image (null when not yet loaded)
    static ItemDialog connection;       // Network connection client
    static Camera tileMap;           // Tile map camera
    static PlayerCharacter player;         // Player character
    public static Hashtable animationCache;
    public String lastMessage = "";
    public static boolean isInputLocked;
    private boolean busy5;
    public static short cursorX;
    private byte touchTimer;
    private short armorValue;
    private short shieldValue;
    short baseX;
    short scrollMax;
    int itemOffset;
    byte scrollOffset;
    byte rowIndex;
    byte colIndex;
    public int tradeTargetId;
    private byte subState = 0;
    public short actionCooldown;
    public short[] hpList;
    public byte[] data;
    public BattleMenu battleMenu;
    short[] mpCosts;
    String[] buffNames;
    byte actionState = 0;
    public String partnerName = "";
    byte stateCode;
    int[] actionCounts = new int[4];
    int[] choiceIds = new int[12];
    byte[] resultKinds = new byte[12];
    byte[] choiceCounts = new byte[12];
    byte[] resultExtras = new byte[12];
    short[] angleBuf = new short[12];
    public String[] slotNames = new String[16];
    private byte[] flags2 = new byte[6];
    int[] counts;
    byte[] slotIcons;
    byte[] lvlCodes;
    String[] labels;
    String[] descList;
    public static byte cooldown;
    private String lastNotice;
    byte cooldown2;
    byte cooldownVal;
    private byte tickCounter;
    String emptyText = "";
    private static int clickTotal;
    private Vector frameEvents = new Vector<>();
    private long paintStartTime;
    public static int cameraX;
    public static int cameraY;
    public static boolean frozen;

    /**
     * Sends packet 9104 only while the session is active and input is locked, then clears the
     * lock, so repeated calls send it at most once per lock.
     */
    private static void saveState() {
        if (busy2 && isInputLocked) {
            ByteArrayOutputStream outputStream2 = connection.createPacket(9104);
            Packets.write(outputStream2, 1);
            connection.send(outputStream2);
            isInputLocked = false;
        }
    }

    /**
     * Clears per-screen cursors and flags before the switch, so every case starts from zeroed
     * values. Cases that return skip the final screenId assignment and leave the previous screen
     * id in place; case 3 sets its own.
     */
    protected final void setGameState(int n) {
        subState = 0;
        cancelPending = false;
        // State 1 clears Config.loading later, in the shared branch at the end of the switch.
        if (n != 1) {
            Config.loading = false;
        }
        actionMenuOpen = false;
        baseX = 0;
        itemOffset = 0;
        scrollMax = 0;
        confirmDialogOpen = false;
        cooldown2 = 0;
        cooldownVal = 0;
        scrollOffset = 0;
        rowIndex = 0;
        colIndex = 0;
        busy5 = false;
        if (keyListener == null) {
            keyListener = new CharMenu(this);
        }
        switch (n) {
            default:
                break;
            case 11:
                // Consumes one byte from the connection, so this must run only when that byte is
                // the next one waiting.
                baseX = (short) connection.readByte();
                break;
            case 12:
                baseX = 1;
                break;
            case 2:
                // Seven rows are visible. Fewer than seven entries gives 0; otherwise it is the
                // number of scroll start positions, e.g. 10 entries gives 10 - 7 + 1 = 4.
                scrollMax = (byte) (Strings.entries.length / 7);
                if (scrollMax > 0) {
                    scrollMax = (byte) (Strings.entries.length - 7 + 1);
                }
                NetStats.init();
                break;
            case 3: {
                battleMenu.selectedIndex = 0;
                battleMenu.clear();
                
                MenuNode npcMenu = battleMenu.addNode(3, Strings.titles[4], "", "L:1");
                npcMenu.attach(battleMenu);
                BattleMenu.addCommand(npcMenu, "Ki\u1EC3m tra", "F:0");
                
                // Entry ids never collide. Topic 0 takes id 1 and its sub-topics take 2 onwards;
                // later topics are shifted past them. With 3 sub-topics: topic 0 = 1, sub-topics =
                // 2, 3, 4, topic 1 = 5, topic 2 = 6.
                for (int i = 0; i < Strings.topics.length; i++) {
                    if (i == 0) {
                        BattleMenu.addEntry(npcMenu, "", Strings.topics[i], i + 1 + "", 0, 0, 0, 0);
                        MenuNode jobMenu = battleMenu.addNode(3, Strings.topics[0], "", "F:00");
                        jobMenu.attach(battleMenu);
                        BattleMenu.addCommand(jobMenu, "Ki\u1EC3m tra", "F:0");
                        
                        for (int j = 0; j < Strings.subTopics.length; j++) {
                            BattleMenu.addEntry(jobMenu, "", Strings.subTopics[j], j + 2 + "", 0, 0, 0, 0);
                            MenuNode classMenu = battleMenu.addNode(2, Strings.subTopics[j], Strings.subTopicTexts[j], "F:01");
                            classMenu.attach(battleMenu);
                        }
                    } else {
                        BattleMenu.addEntry(npcMenu, "", Strings.topics[i], i + 1 + Strings.subTopics.length + "", 0, 0, 0, 0);
                        MenuNode itemMenu = battleMenu.addNode(2, Strings.topics[i], Strings.topicTexts[i], "F:00");
                        itemMenu.attach(battleMenu);
                    }
                }
                // The menu opens as screen 21, and the early return keeps 3 from being stored as
                // screenId.
                screenId = 21;
                return;
            }
            case 5:
                (NetStats.args = new byte[1])[0] = connection.readByte();
                break;
            case 122:
                (NetStats.args = new byte[1])[0] = (byte) (connection.readByte() + 1);
                break;
            case 22:
                battleScreen.reset();
                break;
            case 39:
                scrollOffset = 0;
                colIndex = 0;
                busy3 = false;
                cooldown = 30;
                break;
            case 300:
                scrollOffset = 0;
                colIndex = 0;
                busy3 = false;
                cooldown = 30;
                break;
            case 210:
            case 213:
                openMenu(n == 210 ? (byte) 15 : (byte) 37);
                break;
            case 214:
                itemOffset = 0;
                scrollOffset = 3;
                rowIndex = 0;
                break;
            case 24:
                dialog.reset();
                if (slotNames != null && slotNames.length > 2) {
                    slotNames[2] = "";
                    break;
                }
                break;
            case 26:
                openScreen("Tho\u00E1t game hay kh\u00F4ng", (byte)1);
                return;
            case 35: {
                boolean hasTarget;
                // With no trade partner the screen does not change, and hasTradeTarget has already
                // shown the message.
                if (!(hasTarget = hasTradeTarget())) {
                    return;
                }
                cooldown = 30;
                break;
            }
            case 40:
                actionState = 0;
                break;
            case 43:
                openMenu((byte) 31);
                break;
            case 50:
                openScreen("C\u00F3 ch\u1ECDn l\u1EA1i nh\u00E2n v\u1EADt \u0111\u0103ng nh\u1EADp hay kh\u00F4ng?", (byte)2);
                break;
            case 51:
                setMenuState((byte)3);
                break;
            case 162:
                setMenuState((byte)4);
                break;
            case 114:
            case 124:
                openMenu((byte) 4);
                return;
            case 115:
                openMenu((byte) 3);
                return;
            case 116:
                openMenu((byte) 5);
                return;
            case 117:
                openMenu((byte) 7);
                return;
            case 200:
                battleScreen.show((byte) 7, "", true);
                break;
            case 250:
                openMenu((byte) 21);
                break;
            case 254:
                openMenu((byte) 27);
                break;
            case 301:
                openMenu((byte) 34);
                return;
            case 330:
                openMenu((byte) 38);
                break;
            case 999:
                return;
            // saveState must run while isInputLocked is still set, since it tests that flag and
            // then clears it.
            case 4:
                saveState();
                confirmDialogOpen = false;
                busy = true;
                break;
            case 320: {
                NetSender idleState;
                if ((idleState = audio).names == null) {
                    idleState.names = new String[] {"小明", "XYZ(任务)", "小红", "小刚"};
                    idleState.flags = new boolean[] {true, false, false, true};
                    idleState.rowCount = (byte)(idleState.names.length + idleState.extras.length + 6);
                    idleState.page = 1;
                }
                break;
            }
            case 54:
                counts = new int[3];
                labels = new String[3];
                slotIcons = new byte[3];
                lvlCodes = new byte[3];
                scrollOffset = 0;
                colIndex = 0;
                flagR = false;
                actionMenuOpen = false;
                cooldown = 30;
                break;
            case 55:
                counts = new int[4];
                labels = new String[7];
                slotIcons = new byte[4];
                lvlCodes = new byte[4];
                descList = new String[4];
                scrollOffset = 0;
                colIndex = 0;
                flagR = false;
                actionMenuOpen = false;
                emptyText = "";
                cooldown = 30;
                break;
            case 56:
                counts = new int[4];
                labels = new String[4];
                slotIcons = new byte[4];
                lvlCodes = new byte[4];
                descList = new String[4];
                scrollOffset = 0;
                colIndex = 0;
                flagR = false;
                actionMenuOpen = false;
                emptyText = "";
                cooldown = 30;
                break;
            case 57:
                counts = new int[7];
                labels = new String[9];
                slotIcons = new byte[7];
                lvlCodes = new byte[7];
                descList = new String[7];
                scrollOffset = 0;
                colIndex = 0;
                flagR = false;
                actionMenuOpen = false;
                cooldown = 30;
                break;
            case 58:
                counts = new int[1];
                labels = new String[6];
                slotIcons = new byte[6];
                descList = new String[6];
                lvlCodes = new byte[1];
                scrollOffset = 0;
                colIndex = 0;
                flagR = false;
                actionMenuOpen = false;
                cooldown = 30;
                break;
            case 7:
                baseX = 0;
                NetStats.load();
                // baseX ends at the last matching index and stays 0 when no name matches;
                // buffNames must not be null.
                for (byte b = 0; b < buffNames.length; b++) {
                    if (NetStats.selectedName.equals(buffNames[b])) {
                        baseX = b;
                    }
                }
                break;
            // Fall-through chain. State 0 loads the background and then shares the reset of 13 and
            // 1. State 13 re-enters as state 1 and returns. 1, 8, 9 and 112 also end the session
            // flag. The states from 30 down keep busy2 and only unlock input and clear the Config
            // flags.
            case 0:
                if (cachedText != null && !cachedText.equals("")) {
                    backgroundImage = ImageLoader.load(cachedText);
                }
            case 13:
                frameTick = 0;
                if (n == 13) {
                    // state 13 starts over as state 1
                    setGameState(1);
                    return;
                }
            case 1:
            case 8:
            case 9:
            case 112:
                busy2 = false;
            case 30:
            case 49:
            case 60:
            case 62:
            case 63:
                isInputLocked = false;
                Config.ready = false;
                Config.loading = false;
                keyListener.onStateEnter(n);
                break;
        }
        screenId = n;
        new StringBuffer().append("gameState").append(screenId).toString();
    }

    public final void PAINT(Graphics g) {
        try {
            graphics = g;
            g.setFont(Drawable.font);
            // Per-frame fields are reset before any drawing, so values left by the previous frame
            // never leak into this one.
            paintStartTime = System.currentTimeMillis();
            frameEvents.removeAllElements();
            fadeStep = 0;
            fillBackground(graphics, 0, 0, 0, screenWidth, screenHeight);
            this.lastMessage = "";
            this.lastNotice = "";
            cameraX = 0;
            cameraY = 0;
            if (grid != null) {
                grid.needsRedraw = true;
            }
            if (player != null) {
                PlayerCharacter.getHeight();
            }
            // The full screen handler runs on screen 1, before Config is ready, or at load stage
            // 4; otherwise only Config and the HUD grid are updated.
            if (screenId == 1 || !Config.ready || Config.loadStage == 4) {
                handleCommand(screenId);
            } else {
                Config.update();
                grid.draw();
            }
            // The touch marker was stored in world coordinates, so subtracting the current camera
            // offset keeps it on the touched spot if the camera scrolls.
            if (touchTimer > 0) {
                Resource touchAnim;
                MapRenderer.drawAnimation(touchAnim = loadAnimation(3044), armorValue - Camera.offsetX, shieldValue - Camera.offsetY);
            }
            new StringBuffer().append(frameTick).append("\u6253\u5370\u540e").toString();
            if (confirmDialogOpen) {
                Resource loadingAnim;
                MapRenderer.drawAnimation(loadingAnim = loadAnimation(630), viewWidth / 2, viewHeight / 2);
                // Waiting counts frames. A trade waits 100 scaled ticks, then tells the server to
                // cancel with the partner id and shows a message; any other wait gives up after 30
                // and restarts the connection.
                if (screenId == 35) {
                    if (++Config.waitTicks > toScaledTime(100)) {
                        confirmDialogOpen = false;
                        Config.waitTicks = 0;
                        connection.sendCommand(connection, new StringBuffer().append("S:13101&5&").append(tradeTargetId).toString());
                        resetState();
                        openScreen("M\u1EA1ng qu\u00E1 th\u1EDDi gian, giao d\u1ECBch th\u1EA5t b\u1EA1i!", (byte)0);
                    }
                } else if (++Config.waitTicks > toScaledTime(30)) {
                    confirmDialogOpen = false;
                    Config.waitTicks = 0;
                    connection.restart();
                }
            }
            if (player != null) {
                player.rememberTarget();
            }
            if (fadeStep != 0) {
                handleInput(fadeStep);
            }
            if (canShowOverlay()) {
                hintX = 0;
                hintY = 0;
            }
            graphics.setColor(16711680);
            graphics.setFont(Drawable.font);
        } catch (Exception exception) {
        }
    }

    /**
     * Stores the press in world coordinates and shows the marker for 5 loop iterations, since
     * run() decrements touchTimer once per frame.
     */
    protected final void pointerPressed(int x, int y) {
        this.armorValue = (short)(x + Camera.offsetX);
        this.shieldValue = (short)(y + Camera.offsetY);
        this.touchTimer = 5;
        exitRequested = true;
        this.lastNotice = "";
        // No hint position is recorded while an overlay cannot be shown or the confirm dialog is
        // open.
        if (!canShowOverlay() || confirmDialogOpen) {
            return;
        }
        hintX = x;
        hintY = y;
        if (subState == 2) {
            subState = 0;
        }
        if (tileMap != null) {
            // Tiles are 16 px. With columns 20, worldX 40 and worldY 48: ((48 - 16) / 16 + 1) * 20
            // + 40 / 16 + 1 = 63.
            int worldX = x + Camera.offsetX;
            int worldY = y + Camera.offsetY;
            // tile number under the pointer, 0 when outside the map
            new StringBuffer().append("\u5757")
            .append(worldX >= 0 && worldX < tileMap.width && worldY >= 0 && worldY < tileMap.height
                    ? ((worldY - 16) / 16 + 1) * tileMap.columns + worldX / 16 + 1 : 0)
            .append(", ").append(x).append(", ")
            .append(y).toString();
        }
    }

    protected final void pointerReleased(int x, int y) {
        onGameKey(screenId, fadeStep);
    }

    public final void run() {
        long l = 0L;
        long endTime = 0L;
        // The loop ends once gameThread is replaced or set to null, as the exit path does.
        while (Thread.currentThread() == gameThread) {
            try {
                l = busy6 ? Calendar.getInstance().getTime().getTime() : System.currentTimeMillis();
                if (busy2) {
                    updateGame();
                }
                repaint();
                serviceRepaints();
                if (player != null) {
                    PlayerCharacter.getWidth2();
                }
                if (busy2) {
                    tickCounter++;
                    // roughly one second of frames has passed
                    if (player != null && mode * tickCounter / 1000 == 1) {
                        tickCounter = 0;
                        NetStats.elapsedSeconds++;
                    }
                }
                if (battleScreen != null) {
                    battleScreen.update();
                }
                if (++frameTick > Integer.MAX_VALUE) {
                    frameTick = 0;
                }
                // Every 720 frames it stores the local time as hours * 100 + minutes, e.g. 14:05
                // gives 1405.
                if (frameTick % 720 == 10) {
                    Calendar calendar;
                    clickTotal = (calendar = Calendar.getInstance()).get(11) * 100 + calendar.get(12);
                }
                if (touchTimer > 0) {
                    --touchTimer;
                }
                if (this.animCounter > 0) {
                    --this.animCounter;
                }
                if (actionCooldown > 0) {
                    --actionCooldown;
                }
                if (player != null) {
                    player.runOnce();
                }
                if (mpCosts != null) {
                    for (int i = 0; i < mpCosts.length; ++i) {
                        if (mpCosts[i] > 0) {
                            mpCosts[i]--;
                        }
                    }
                }
                Scheduler.tick();
                if (forceRun) {
                    // Clearing gameThread first stops the loop. notifyDestroyed sits in finally,
                    // so it runs even if platformRequest throws.
                    gameThread = null;
                    try {
                        if (exitUrl != null && !exitUrl.equals("")) {
                            gameApp.platformRequest(exitUrl);
                        }
                    }
                    catch (Exception ex) {
                        return;
                    }
                    finally {
                        gameApp.notifyDestroyed();
                    }
                    return;
                }
                long l2;
                // mode is the target frame length in ms. With mode 50 and a 20 ms frame, the
                // thread waits the remaining 30 ms.
                if ((l2 = busy6 ? Calendar.getInstance().getTime().getTime() : System.currentTimeMillis()) - l < mode) {
                    // wait needs the monitor of this, otherwise it throws
                    // IllegalMonitorStateException.
                    synchronized (this) {
                        this.wait(mode - (l2 - l));
                    }
                }
                Thread.yield();
            }
            catch (Exception exception) {}
            // l becomes the whole frame time including the wait, so cursorX holds frames per
            // second, e.g. 50 ms gives 20. A zero duration leaves it unchanged instead of dividing
            // by zero.
            if ((l = System.currentTimeMillis() - l) > 0L) {
                cursorX = (short)(1000L / l);
            }
        }
    }

    /**
     * gameThread must already be created; the canvas becomes current only after the loop is
     * started.
     */
    public final void startThread() {
        gameThread.start();
        Display.getDisplay(gameApp).setCurrent(this);
    }

    protected final void hideNotify() {
        frozen = true;
        mode2 = 0;
        flagH = false;
    }

    /**
     * Returning to the foreground reloads the player, NPC and monster resources.
     */
    protected final void showNotify() {
        frozen = false;
        mode2 = 0;
        flagH = false;
        onShowRefresh();
    }

    public final void onShowRefresh() {
        if (battleScreen != null) {
            drawHints(battleScreen.current, 2);
        }
        if (player != null) {
            player.reload();
        }
        if (Npc.all != null) {
            for (int i = 0; i < Npc.all.length; ++i) {
                Npc.all[i].reload();
            }
        }
        // Every value in animationCache must be a Monster, or the cast throws.
        Enumeration enumeration = animationCache.elements();
        while (enumeration.hasMoreElements()) {
            Monster monster;
            (monster = (Monster)enumeration.nextElement()).reload();
        }
    }

    /**
     * Drops the oldest elements from the front. maxSize must be at least 0, since a negative limit
     * keeps removing from an empty vector.
     */
    private void trimVector(Vector vector, int maxSize) {
        while (vector.size() > maxSize) {
            vector.removeElementAt(0);
        }
    }

    public final void changeState(int newState) {
        setGameState(newState);
        // The frame counter is zeroed after the state change, overriding any value the new state
        // set.
        frameTick = 0;
        if (newState == 23) {
            blinking = true;
        }
    }

    /**
     * Queued packets survive while countdownActive2 or flagM is set. With flagM set, the address
     * is not reconnected and only restart runs. Any exception is dropped.
     */
    public static void resetSession() {
        try {
            busy2 = false;
            connection.pendingText = "";
            if (!countdownActive2 && !flagM) {
                if (connection.sendQueue != null) {
                    connection.sendQueue.removeAllElements();
                }
                if (connection.receiveQueue != null) {
                    connection.receiveQueue.removeAllElements();
                }
            }
            if (!flagM) {
                connection.connect(message);
            }
            connection.restart();
        }
        catch (Exception exception) {
        }
    }

    /**
     * Same steps as resetSession, but it connects to the backup address.
     */
    public static void resetSessionToBackup() {
        try {
            busy2 = false;
            connection.pendingText = "";
            if (!countdownActive2 && !flagM) {
                if (connection.sendQueue != null) {
                    connection.sendQueue.removeAllElements();
                }
                if (connection.receiveQueue != null) {
                    connection.receiveQueue.removeAllElements();
                }
            }
            if (!flagM) {
                connection.connect(backupAddress);
            }
            connection.restart();
        }
        catch (Exception exception) {
        }
    }

    private boolean hasTradeTarget() {
        stateCode = 0;
        for (int i = 0; i < 4; i++) {
            actionCounts[i] = 0;
        }
        // Clears only the first 12 of the 16 slot names, and only the first 6 entries of flags2.
        for (int i = 0; i < 12; i++) {
            choiceIds[i] = 0;
            slotNames[i] = "";
            choiceCounts[i] = 0;
            resultKinds[i] = 0;
            resultExtras[i] = 0;
            angleBuf[i] = 0;
            if (i < 6) {
                flags2[i] = 0;
            }
        }
        Monster monster2 = null;
        // Monsters are keyed by the decimal text of their id. An inactive monster counts as not
        // found.
        if ((monster2 = (Monster)animationCache.get(new StringBuffer().append("").append(tradeTargetId).toString())) != null && monster2.active) {
            partnerName = monster2.name;
        } else {
            monster2 = null;
        }
        if (monster2 == null) {
            openScreen("Kh\u00F4ng t\u00ECm th\u1EA5y \u0111\u1ED1i t\u01B0\u1EE3ng giao d\u1ECBch.", (byte)0);
            resetState();
            return false;
        }
        return true;
    }

    public static void removeFromList(Item item) {
        GameCanvas gameCanvas = instance;
        gameCanvas.itemList.removeElement(item);
        confirmDialogOpen = false;
    }

    /**
     * player must be set and its layout must hold at least 5 entries.
     */
    public final void applyLayoutFromScene() {
        setLayout(player.layout[0], player.layout[1], player.layout[2], player.layout[3], player.layout[4]);
    }

    /**
     * A negative n3 is stored as 0. A zero or negative n4 defaults to n + 1, e.g. n = 5, n4 = 0
     * gives 6. data must hold at least 5 bytes.
     */
    public final void setLayout(byte n, byte n2, byte n3, byte n4, byte n5) {
        if (n3 < 0) {
            n3 = 0;
        }
        data[0] = n;
        data[1] = n2;
        data[2] = n3;
        data[4] = n5;
        data[3] = (byte) (n4 > 0 ? (int) n4 : n + 1);
        // data[1] is assigned above before it selects the template, so n2 must be a valid
        // non-negative template index.
        MapRenderer.fill(MapRenderer.templates[data[1]], hpList, 0);
    }
}
