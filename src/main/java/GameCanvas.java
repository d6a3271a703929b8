/*
 * Runs the game's single full-screen canvas: the constructor reads an optional bundled
 * configuration into static fields, then builds the connection, screen router, player view and
 * menu, and creates a thread with the canvas as its body. Most state is static, so the helpers
 * here and other classes share one copy through GameCanvas and GameCanvas.instance. tick()
 * advances the player, item slots, map objects, pending items and online players once per frame,
 * in a fixed order that ends with player.finishUpdate. The drawing helpers paint status lines,
 * ticker text, a timer arc and coin rows through the shared static graphics, and they assume
 * graphics, fontHeight and animFrame are already set. The hover helpers turn the stored pointer
 * position into tap tests for those drawn widgets.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor stores itself in instance, and other code reaches the canvas state through that
 * field. Most fields are static, so writes from any caller are seen by all the others.
 */
public final class GameCanvas extends Canvas implements Callback, Drawable, Tickable, ActionListener, Runnable {
    /**
     * Passed as the third argument when the constructor builds the Connection.
     */
    private static int rowHeight;
    public static int frameCounter;
    /**
     * Set from the configuration as two ints joined by a dot. For example, 1 and 5 give "1.5".
     */
    public static String statusText;
    public static int state;
    private static String wapUrl;
    public static String backgroundPath;
    public static int displayWidth;
    public static int displayHeight;
    public static int viewWidth;
    public static int screenHeight;
    public static String serverAddress;
    private static String fallbackServerAddress;
    private static String backupServerAddress;
    /**
     * dataBuffer and labels are parallel arrays of the same length, and each index is filled from
     * one byte and one string read together. Both are null when the configuration read fails.
     */
    public static byte[] dataBuffer;
    public static String[] labels;
    public ScreenMenu connection2;
    public InputHandler inputHandler = new InputHandler(this);
    public Board board = new Board();
    public Panel panel;
    public ChatPanel chat;
    public GameMenu menu;
    public static byte fontSpacing;
    public static byte fontHeight;
    public static byte fontSize;
    public static boolean inputLocked;
    /**
     * Frame length in milliseconds, set to 70 by the constructor. The countdown uses it to turn
     * animFrame into elapsed seconds.
     */
    static byte frameDelay;
    static Dialog assetCache;
    boolean started = false;
    /**
     * Starting value of the countdown that drawStatusLines shows while countdownActive is set.
     */
    byte countdownSeconds = 0;
    public byte screenMode;
    public int selectedIndex;
    /**
     * Scale for the sweep angle in drawTimerArc. Because delay is capped at three quarters of
     * actionTickDelay, the largest sweep is 450*3/4, which is 337 degrees in integer arithmetic.
     */
    private short tickDelay = 450;
    public static boolean showMap;
    public static boolean showNames;
    public static boolean showEffects;
    public static boolean showHud;
    public static boolean soundOn;
    public static boolean musicOn;
    public static boolean vibrationOn;
    public static boolean countdownActive;
    public static boolean autoPickup;
    public static boolean autoAttack;
    public static boolean chatOpen;
    public static boolean menuOpen;
    public static boolean inventoryOpen;
    public static boolean mapOpen;
    public static boolean shopOpen;
    public static boolean tradeOpen;
    public static boolean partyOpen;
    public static boolean questOpen;
    public static boolean skillOpen;
    public static boolean dialogVisible;
    public static boolean friendListOpen;
    public static boolean mailOpen;
    public static boolean eventOpen;
    public static boolean rankingOpen;
    public static boolean settingsOpen;
    public static boolean helpOpen;
    public static boolean loadingShown;
    public static boolean waitingShown;
    public static boolean reconnecting;
    private static boolean touchForced;
    private static boolean keypadForced;
    public static boolean pointerPressed;
    public static boolean pointerReleased;
    public static byte pointerState;
    public static byte keyState;
    public static byte keyRepeat;
    /**
     * pointerX and pointerY both at 0 or below mean "no pointer" to isInside. Handlers clear them
     * to 0 to consume a tap.
     */
    public static int pointerX;
    public static int pointerY;
    /**
     * While this is non-zero, isHovered reports no hover.
     */
    public static int pressedKeys;
    public static int dragX;
    /**
     * Frame counter that drives mail blinking, ticker rotation and the countdown.
     */
    public static int animFrame;
    public static int screenId;
    public static int dragY;
    public static Graphics graphics;
    protected static GameApp app;
    private static boolean running;
    private static Thread gameThread;
    public static StringBuffer logBuffer;
    public static Vector messageQueue;
    static GameCanvas instance;
    static Image backBuffer;
    static Connection connection;
    static SoundManager soundManager;
    static Player player;
    public static Hashtable onlinePlayers;
    static MapObject[] mapObjects;
    public String inputText = "";
    public static boolean debugMode;
    private boolean resumed;
    public byte tabIndex;
    public byte pageIndex;
    public byte rowIndex;
    /**
     * Items waiting on the current map. tick removes any item whose mapId differs from
     * currentMapId and offers collectable ones to the player.
     */
    Vector pendingList = new Vector<>();
    public static short mapId;
    public static byte posY;
    static String mapName;
    public static int timer;
    private byte menuLevel;
    private short scrollX;
    private short scrollY;
    byte listCount;
    short[] listIds;
    byte[] listTypes;
    byte[] listStates;
    boolean hasMail;
    short panelX;
    short panelY;
    int panelColor;
    byte panelRows;
    byte panelCols;
    byte panelPage;
    public String[] noticeLines;
    public String[] tickerLines;
    public String[] helpLines;
    public String titleText = "";
    public byte titleType;
    public byte titleState = 0;
    public int targetId;
    public String targetName;
    int targetLevel;
    public boolean targetLocked;
    public static byte clanRank;
    public static short clanId;
    public static short clanIcon;
    public static short clanLevel;
    private byte clanTab = 0;
    public short questId;
    public static int currentMapId;
    public short[] questIds;
    public byte[] questStates;
    String[] questNames;
    int[] questRewards;
    int[] questTargets;
    short[] questCounts;
    byte[] questTypes;
    public int[] rewardIds;
    public int[] rewardCounts;
    byte rewardIndex = 0;
    public Shop shop;
    short[] shopItemIds;
    byte[] shopItemTypes;
    byte[] shopCurrencies;
    byte[] shopLevels;
    short[] shopPrices;
    short[] shopStocks;
    byte[] shopFlags;
    short[] skillIds;
    short[] skillLevels;
    byte[] skillTypes;
    short[] skillCosts;
    String[] skillNames;
    String[] skillDescriptions;
    String skillInfo = "";
    private short skillCursor = 0;
    public static Vector dropList;
    public static Vector disposables;
    byte rankType = 0;
    public int baseValue;
    public int silverCoins;
    public int bronzeCoins;
    public int rankPoints;
    public int points;
    public int rankPosition;
    byte arenaState;
    Item[] arenaItems;
    public String arenaInfo = "";
    byte slotCount;
    int[] slotValues = new int[4];
    int[] equipIds = new int[12];
    byte[] equipTypes = new byte[12];
    byte[] equipLevels = new byte[12];
    byte[] equipUpgrades = new byte[12];
    short[] equipIcons = new short[12];
    byte[] equipColors = new byte[12];
    public String[] equipNames = new String[16];
    private byte[] statPoints = new byte[6];
    int statIndex;
    int statTotal;
    int gameType;
    int[] eventIds;
    byte[] eventTypes;
    byte[] eventStates;
    byte[] eventIcons;
    String[] eventNames;
    String[] eventDescriptions;
    byte[] eventLevels;
    int[] eventTimes;
    byte[] eventRewards;
    byte[] eventFlags;
    private int eventCursor;
    public static byte serverIndex;
    private String serverName;
    private short loginX;
    private short loginY;
    int loginStep;
    int loginTimer;
    String userName = "";
    String[] userNames;
    private int userIndex;
    public int inputMode;
    public String inputTitle;
    byte inputType;
    byte inputMax;
    private byte inputCursor;
    public static int[] colors;
    byte tradeState;
    boolean tradeConfirmed;
    short tradeItemId;
    short tradeAmount;
    byte petState;
    byte petLevel;
    byte petType;
    byte petMood;
    byte petHunger;
    byte petSkill;
    private byte petSlot;
    String petName = "";
    String petOwner = "";
    short[] petStats = new short[3];
    private static byte phaseA;
    private static byte phaseB;
    private static int phaseTimer;
    public static int viewX;
    public static int viewY;
    public static int viewOffsetX;
    public static int viewOffsetY;
    private Vector pendingEvents = new Vector<>();
    private long lastTickTime;
    public static int touchX;
    public static int touchY;
    public static boolean touchActive;
    public static PlayerView player2;
    public static Hashtable itemTemplates;
    private static Hashtable mobTemplates;
    private static Hashtable npcTemplates;
    private static Hashtable skillTemplates;
    public static Hashtable effectTemplates;
    private StringSplitter textDrawer;

    static {
        // Runs once when the class loads, before any constructor. Whatever resetStatics sets is
        // therefore already in place when the configuration read may overwrite it.
        Static.regClass(2);
        resetStatics();
    }

    /**
     * Builds the canvas in a fixed order. The configuration is read first, because the server
     * address it may supply must be known before the Connection is created.
     */
    public GameCanvas(GameApp app) {
        // instance and app are stored before the connection and screens are created.
        instance = this;
        GameCanvas.app = app;
        setFullScreenMode(true);
        String server = null;
        String backup = null;
        InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        // Optional bundled configuration: server, version, links and menu labels
        try {
            // The bundled configuration is read field by field in a fixed order, so the reads must
            // match the resource layout exactly. Any exception resets server, dataBuffer and
            // labels, but fields already read before the failure keep their new values.
            if ((inputStream = app.openResource(Resources.configPath)) != null) {
                server = (dataInputStream = new DataInputStream(inputStream)).readUTF();
                GameCanvas.statusText =
                        new StringBuffer().append(dataInputStream.readInt()).append(".").append(dataInputStream.readInt()).toString();
                GameCanvas.state = dataInputStream.readInt();
                backup = dataInputStream.readUTF();
                GameCanvas.wapUrl = dataInputStream.readUTF();
                GameCanvas.backgroundPath = dataInputStream.readUTF();
                dataInputStream.readBoolean();
                GameCanvas.fallbackServerAddress = dataInputStream.readUTF();
                byte count;
                // The count is a signed byte, so at most 127 entries are read. A negative count
                // throws, and the catch block then nulls server, dataBuffer and labels.
                GameCanvas.dataBuffer = new byte[count = dataInputStream.readByte()];
                GameCanvas.labels = new String[count];
                for (int idx = 0; idx < count; ++idx) {
                    GameCanvas.dataBuffer[idx] = dataInputStream.readByte();
                    GameCanvas.labels[idx] = dataInputStream.readUTF();
                }
            }
        } catch (Exception ignored) {
            server = null;
            GameCanvas.dataBuffer = null;
            GameCanvas.labels = null;
        } finally {
            try {
                dataInputStream.close();
                inputStream.close();
            } catch (Exception ignored) {
            }
        }

        board.handler = inputHandler;
        // A missing or failed configuration keeps the serverAddress already held in the static
        // field, and backup follows the same rule.
        GameCanvas.serverAddress = server == null ? GameCanvas.serverAddress : server;
        GameCanvas.backupServerAddress =
                backup == null ? GameCanvas.backupServerAddress : backup;

        GameCanvas.frameDelay = 70;
        // Uses whichever serverAddress was decided on the line above.
        GameCanvas.connection = new Connection(GameCanvas.serverAddress, 1, GameCanvas.rowHeight);

        ScreenRouter.init();
        GameCanvas.posY = 0;
        player2 = new PlayerView();

        connection2 = new ScreenMenu(this);
        setMode(0);
        GameCanvas.phaseA = 0;
        GameCanvas.phaseB = 0;
        // The thread is created with this canvas as its Runnable but is not started in the
        // constructor.
        GameCanvas.gameThread = new Thread(this);
    }

    /**
     * While dialogVisible is set, creates the dialog on first use. It opens the dialog if it is
     * closed and reopens it if it is already open, closing it before either call. largeMode places
     * it at row 0 instead of posY. After that, all dialogs are laid out and refreshed and the
     * style comes from settings[16]. When dialogVisible is false, only a close happens.
     */
    public static void updateDialog(boolean largeMode) {
        if (dialogVisible) {
            if (assetCache == null) assetCache = new Dialog();
            if (!assetCache.isOpen()) {
                if (assetCache != null) assetCache.close();
                if (largeMode)
                    assetCache.open((byte) 0, (byte) 1, true);
                else
                    assetCache.open(GameCanvas.posY, (byte) 1, true);
            } else {
                if (assetCache != null) assetCache.close();
                if (largeMode)
                    assetCache.reopen((byte) 0, (byte) 1, true);
                else
                    assetCache.reopen(GameCanvas.posY, (byte) 1, true);
            }
            Dialog.layout();
            Dialog.refreshAll();
            assetCache.setStyle(ScreenRouter.settings[16]);
        } else {
            if (assetCache != null) assetCache.close();
        }
    }

    /**
     * Replaces each "/-1" with the next message in messageQueue, in order, and removes every
     * message it uses. It stops when the queue runs dry and leaves any later placeholders as they
     * are. For example, "A/-1 B/-1" with queue ["x"] gives "Ax B/-1" and an empty queue.
     */
    public static String expandTokens(String input) {
        final String PLACEHOLDER = "/-1";
        String result = input;
        int index = result.indexOf(PLACEHOLDER);
        while (index != -1 && messageQueue.size() != 0) {
            // The 3 is the length of the placeholder being cut out.
            result = result.substring(0, index) + (String) messageQueue.elementAt(0) + result.substring(index + 3);
            // The search restarts at the insertion point, so a queued message that itself contains
            // the placeholder is expanded in turn.
            index = result.indexOf(PLACEHOLDER, index);
            messageQueue.removeElementAt(0);
        }
        return result;
    }

    /**
     * Char 125 is '}'. For example, "a}b}" with "X" gives "a}Xb}X": the first marker at 1 gives
     * "a}Xb}" and moves the search to 3, and the next marker at 4 adds the second X.
     */
    public static final String fillPlaceholders(String source, String replacement) {
        final char MARKER_CHAR = 125;

        String result = source;
        int index = 0;
        int end = result.indexOf(MARKER_CHAR, 0);

        // Insert the replacement right after every '}' marker
        while ((end = result.indexOf(MARKER_CHAR, index)) != -1) {
            result = result.substring(0, end + 1) + replacement + result.substring(end + 1);
            // Skipping past the inserted text means a '}' inside the replacement is never treated
            // as a new marker.
            index = end + 1 + replacement.length();
        }

        return result;
    }

    /**
     * Draws nothing when text or graphics is null. The main text is always drawn last in color, so
     * it sits on top of any outline.
     */
    public static final void drawOutlinedText(String text, int x, int y, int color, int outlineColor, int anchor, boolean outlined) {
        if (text == null)
            return;
        if (graphics != null) {
            graphics.setFont(Callback.defaultFont);
            // When settings are loaded, settings[9] picks the outline. 0 draws all four sides, 1
            // draws only the right and lower shadow, and 2 draws no outline.
            if (ScreenRouter.settings != null && ScreenRouter.settings.length > 1 && outlineColor != -1) {
                if (outlined) {
                    if (ScreenRouter.settings[9] != 2) {
                        graphics.setColor(outlineColor);
                        StringSplitter.drawString(text, x + 1, y, anchor);
                        StringSplitter.drawString(text, x, y + 1, anchor);
                    }

                    if (ScreenRouter.settings[9] == 0) {
                        graphics.setColor(outlineColor);
                        StringSplitter.drawString(text, x - 1, y, anchor);
                        StringSplitter.drawString(text, x, y - 1, anchor);
                    }
                }
            } else {
                // An outlineColor of -1, or outlined set to false, skips the outline. The main text
                // is still drawn.
                if (outlined && outlineColor != -1) {
                    graphics.setColor(outlineColor);
                    StringSplitter.drawString(text, x + 1, y, anchor);
                    StringSplitter.drawString(text, x, y + 1, anchor);
                    StringSplitter.drawString(text, x - 1, y, anchor);
                    StringSplitter.drawString(text, x, y - 1, anchor);
                }
            }
            graphics.setColor(color);
            StringSplitter.drawString(text, x, y, anchor);
        }
    }

    public static final void initStatic() {
    }

    public static final StringBuffer clearLog() {
        // Empties the shared logBuffer and returns that same buffer for reuse.
        return logBuffer.delete(0, logBuffer.length());
    }

    public static void setScreen(int screenId) {
        GameCanvas.screenId = screenId;
    }

    /**
     * Returns false only when setting 2 is non-zero and touch input is not forced. isInside uses
     * it to turn off all pointer hits.
     */
    public static final boolean canDraw() {
        if (ScreenRouter.getSetting(2) != 0 && !GameCanvas.touchForced) {
            return false;
        }
        return true;
    }

    public static boolean isHovered(int x, int y, int w, int h) {
        // Hover is suppressed while pressedKeys is non-zero or the game is busy.
        return isInside(x, y, w, h, GameCanvas.pressedKeys != 0 || GameCanvas.isBusy());
    }

    public static boolean isInside(int x, int y, int w, int h, boolean blocked) {
        if (blocked) {
            return false;
        }

        // A cursor at or left/above the origin on both axes counts as "no pointer", so clearing
        // pointerX and pointerY to 0 cancels pending taps.
        if (GameCanvas.pointerX <= 0 && GameCanvas.pointerY <= 0) {
            return false;
        }

        if (!GameCanvas.canDraw()) {
            return false;
        }

        // The target is grown by 1 pixel on each side, and the pointer is treated as a 2 by 2
        // square. For example, a rectangle at (10,10) of size 20 by 20 is tested as (9,9) of size
        // 22 by 22.
        return RectTester.intersects(x - 1, y - 1, w + 2, h + 2, GameCanvas.pointerX, GameCanvas.pointerY, 2, 2);
    }

    /**
     * Sets color, then fills width by height from the top-left corner of graphics.
     */
    private static void fillBackground(Graphics graphics, int color, int x, int y, int width, int height) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
    }

    /**
     * The order matters: the player moves first, then slots, map objects and pending items are
     * tested against the updated position. Online players update next, and player.finishUpdate
     * runs last so it sees every interaction from this tick.
     */
    public final void tick() {
        int i;
        if (player != null) {
            player.update();
            if (player.moving && !GameState.paused && !GameState.loading) {
                // The player steps only when canStep accepts the next step. Otherwise it stops,
                // and unless autoWalk is on it takes animation 0 for positive speed and 3
                // otherwise.
                if (player.canStep(player.nextStep())) {
                    player.step();
                } else {
                    player.stopMoving();
                    if (!Player.autoWalk) {
                        player.setAnimation(player.speed > 0 ? 0 : 3);
                    }
                }
            } else {
                // A stationary, paused or loading player always stands, and any autoWalk flag is
                // cleared.
                if (Player.autoWalk) {
                    Player.autoWalk = false;
                }
                player.stand();
            }
            PlayerView.follow(player.getTileX(), player.tileY);
        }

        if (ItemPool.slots != null) {
            for (i = 0; i < ItemPool.slots.length; ++i) {
                if (ItemPool.slots[i] != null) {
                    ItemPool.slots[i].update();
                }
            }

            // The automatic slot use runs only when the player is still, mapType is not 2 and the
            // player has state 11.
            if (player != null && !player.moving && Player.mapType != 2 && player.hasState(11)) {
                boolean slotUsed = false;

                for (i = 0; i < ItemPool.slots.length; ++i) {
                    // Uses the first unclaimed slot whose ownerId equals timer. An exception from
                    // useSlot is swallowed and leaves slotUsed false, so the loop still stops and
                    // message 2135 is sent instead.
                    if (ItemPool.slots[i] != null && ItemPool.slots[i].ownerId == GameCanvas.timer && !ItemPool.slots[i].isClaimed()) {
                        try {
                            GameMenu.useSlot(i);
                            slotUsed = true;
                        } catch (Exception e) {
                        }
                        break;
                    }
                }

                if (!slotUsed) {
                    // Sent when no slot matched, with the menu state written into the message.
                    ByteArrayOutputStream os = connection.createMessage(2135);
                    this.menu.writeState(os);
                    connection.send(os);
                }
            }
        }

        if (GameCanvas.mapObjects != null) {
            for (i = 0; i < GameCanvas.mapObjects.length; ++i) {
                // Map objects in state 1 are skipped. A hit sends interaction type 4 with the
                // object's array index and position.
                if (GameCanvas.mapObjects[i] != null && GameCanvas.isHitBox(GameCanvas.mapObjects[i].x, GameCanvas.mapObjects[i].y, GameCanvas.mapObjects[i].width, GameCanvas.mapObjects[i].height) && GameCanvas.mapObjects[i].state != 1 && player != null) {
                    player.interact((byte) 4, i, GameCanvas.mapObjects[i].x, GameCanvas.mapObjects[i].y);
                }
            }
        }

        for (i = 0; i < this.pendingList.size(); ++i) {
            Item item = (Item) this.pendingList.elementAt(i);
            // Items whose mapId no longer equals currentMapId are dropped from both pendingList
            // and disposables.
            if (GameCanvas.currentMapId != item.mapId) {
                GameCanvas.instance.pendingList.removeElement(item);
                GameCanvas.disposables.removeElement(item);
                // removeElement shifts the later items left, so i is stepped back to recheck the
                // item that moved into this slot.
                --i;
            } else if (player != null && GameCanvas.isHitBox(item.x, item.y, item.width, item.height) && item.isCollectable()) {
                // Collectable items under the hit box send interaction type 5 with the item id.
                player.interact((byte) 5, item.id, item.x, item.y);
            }
        }

        // onlinePlayers must be non-null here. A player is updated only when its hp is above 0, it
        // is visible, its action is not -1, and the game is neither loading nor paused.
        Enumeration players = GameCanvas.onlinePlayers.elements();

        while (players.hasMoreElements()) {
            OnlinePlayer onlinePlayer = (OnlinePlayer) players.nextElement();
            if (onlinePlayer.hp > 0 && onlinePlayer.visible && !GameState.loading && !GameState.paused && onlinePlayer.action != -1) {
                onlinePlayer.update();
            }
        }

        if (player != null) {
            player.finishUpdate();
        }
    }

    public static void showScreen(Displayable screen) {
        Display.getDisplay(app).setCurrent(screen);
    }

    /**
     * An item with status 2 only shows a message and sends nothing. Any other status sends a
     * pick-up request for the item id and starts the timer.
     */
    public final void collectItem(Item item) {
        if (item.status == 2) {
            this.showMessage("B\u1ea1n ch\u01b0a \u0111\u1ee7 \u0111i\u1ec1u ki\u1ec7n \u0111\u1ec3 thu th\u1eadp v\u1eadt ph\u1ea9m n\u00e0y!", (byte) 0);
            return;
        }
        connection.pickUp(item.id);
        this.startTimer(true, 2, (byte) 1);
        new StringBuffer().append("==============>\u91c7\u96c6\u4e86:  ").append(item.id).toString();
    }

    /**
     * The lines start at y. The method returns the next free row below what it drew.
     */
    final int drawStatusLines(int y) {
        // iconX stays at 10 unless chat draws icons and returns a new x. A value above 10 later
        // means an icon row was used.
        int iconX = 10;
        if (instance.chat != null) {
            iconX = instance.chat.drawIcons(y - 5);
        }

        if (this.hasMail) {
            Image ico = getTileImage(0, 7);
            // Blinking mail icon
            if (GameCanvas.animFrame / 5 % 2 == 0) {
                ImageDrawer.draw(GameCanvas.graphics, ico, iconX - 10, y, 24);
            }
            // Anchor 24 is right and top, so the hit box starts at iconX-10 minus the icon width
            // to match where the icon is drawn.
            if (GameCanvas.isHovered(iconX - 10 - ico.getWidth(), y, ico.getWidth(), ico.getHeight())) {
                if (player.vipLevel > 0) {
                    // Clearing the pointer consumes the tap, so the request is not sent again on
                    // the next frame.
                    GameCanvas.pointerX = 0;
                    GameCanvas.pointerY = 0;
                    connection.sendCommand(connection, "S:13210");
                } else {
                    this.showHint("Ch\u1ee9c n\u0103ng check mail t\u1eeb xa ch\u1ec9 m\u1edf cho ng\u01b0\u1eddi ch\u01a1i vip", false);
                }
            }
            // The row takes 12 pixels when there is mail or when chat drew icons.
            y += 12;
        } else if (iconX > 10) {
            y += 12;
        }

        if (instance.chat != null) {
            if (instance.chat.drawNotice(y + 2)) {
                y += 14;
            }
            if (instance.chat.drawAlert(y - 2)) {
                y += 14;
            }
        }

        // The PK line shows when the player is PK or has a status label. The label, if any, goes
        // on its own line below, and each line moves y down by fontHeight.
        if (player.isPk() || !player.statusLabel.equals("")) {
            String s = new StringBuffer().append("\u0110i\u1ec3m PK:").append(player.pkPoints).toString();
            drawOutlinedText(s, GameCanvas.viewWidth - 5, y, Randomizer.color(11), Randomizer.color(8), 24, false);
            y += GameCanvas.fontHeight;
        }
        if (!player.statusLabel.equals("")) {
            drawOutlinedText(player.statusLabel, GameCanvas.displayWidth - 5, y, Randomizer.color(11), 0, 24, true);
            y += GameCanvas.fontHeight;
        }
        if (GameCanvas.countdownActive) {
            // Seconds left, from the elapsed frame count and frame length in ms
            final int remaining = this.countdownSeconds - GameCanvas.animFrame * GameCanvas.frameDelay / 1000;
            GameCanvas.graphics.setColor(0);
            StringSplitter.drawString(new StringBuffer().append("\u0110\u1ebfm ng\u01b0\u1ee3c").append(remaining).append("Gi\u00e2y").toString(), GameCanvas.displayWidth - 5, y, 24);
            // For example, frameDelay is 70 from the constructor. With countdownSeconds 30 and animFrame
            // 200, 200*70/1000 = 14, leaving 16 seconds. The countdown switches itself off at zero
            // or below.
            if (remaining <= 0) {
                GameCanvas.countdownActive = false;
            }
            y += GameCanvas.fontHeight;
        }
        return y;
    }

    public final void drawTicker(final int x, int y) {
        if (this.tickerLines == null || this.tickerLines.length <= 0) {
            return;
        }
        Randomizer.outlineColor = Randomizer.color(8);
        if (this.tickerLines.length > 1) {
            Randomizer.drawText(this.tickerLines[GameCanvas.animFrame / 30 % (this.tickerLines.length - 1) + 1], 10, y - 3 - GameCanvas.fontHeight, 11);
        }
        Randomizer.drawText(this.tickerLines[0], 10, y, 11);
        // Resets the shared outlineColor to 1 after drawing.
        Randomizer.outlineColor = 1;
    }

    public final void drawTimerArc(Graphics graphics, int x, int y, int delay, int actionTickDelay) {
        byte size;
        // fontSize 16 is drawn as size 18. The arc's diameter is twice the size, and the arc is
        // offset by half the size.
        int diameter = (size = GameCanvas.fontSize == 16 ? (byte) 18 : GameCanvas.fontSize) << 1;

        final int arcX = x - size / 2;
        final int arcY = y - size / 2;

        // The sweep is tickDelay*delay/actionTickDelay degrees from 90, which is the top. For
        // example, tickDelay 450, actionTickDelay 400 and delay 350 cap delay to 300 and sweep 337
        // degrees. An actionTickDelay of 0 throws ArithmeticException.
        if (delay > actionTickDelay * 3 / 4) {
            delay = actionTickDelay * 3 / 4;
        }
        // The arc is clipped to an 18 by 18 box at x,y, then the clip is reset to the full view so
        // later drawing is not cut off.
        graphics.setClip(x, y, 18, 18);
        graphics.setColor(3355443);
        graphics.fillArc(arcX, arcY, diameter, diameter, 90, this.tickDelay * delay / actionTickDelay);
        graphics.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.screenHeight);
    }

    /**
     * Only gameType 4 draws the points text, centered on Tickable.centerX. The three coin rows
     * always sit at fixed x positions: for a displayWidth of 240, kind 1 is at 20, kind 2 at 80
     * and kind 0 at 140.
     */
    public final void drawScoreBar(int y, boolean showGoalText) {
        final int centerX = Tickable.centerX;
        if (showGoalText) {
            switch (this.gameType) {
                case 4: {
                    Randomizer.drawCentered(new StringBuffer().append("\u79ef\u5206: ").append(this.points).toString(), centerX, y - GameCanvas.fontHeight / 2, 40, 0);
                    break;
                }
            }
        }
        this.drawCoinRow((GameCanvas.displayWidth << 1) / 3 - 20, y, 0);
        this.drawCoinRow(GameCanvas.displayWidth / 3, y, 2);
        this.drawCoinRow(20, y, 1);
    }

    public final void drawCoinRow(int x, int y, int kind) {
        final Image baseIcon = getTileImage(0, 10);
        final Image bronzeIcon = getTileImage(0, 9);
        final Image silverIcon = getTileImage(0, 8);

        Image digits = getIconImage(41);
        // The digit image holds ten glyphs of equal width side by side, so a 100-pixel strip gives
        // 10 pixels per digit.
        final int digitWidth = digits.getWidth() / 10;
        // Any kind other than 0, 1 or 2 draws nothing. The value is drawn 20 pixels right
        // of and 2 pixels below the coin icon.
        switch (kind) {
            case 0:
                ImageDrawer.draw(GameCanvas.graphics, baseIcon, x, y, 20);
                ImageDrawer.drawDigits(GameCanvas.graphics, digits, this.baseValue, x + 20, y + 2, digitWidth, 20);
                break;
            case 1:
                ImageDrawer.draw(GameCanvas.graphics, bronzeIcon, x, y, 20);
                ImageDrawer.drawDigits(GameCanvas.graphics, digits, this.bronzeCoins, x + 20, y + 2, digitWidth, 20);
                break;
            case 2:
                ImageDrawer.draw(GameCanvas.graphics, silverIcon, x, y, 20);
                ImageDrawer.drawDigits(GameCanvas.graphics, digits, this.silverCoins, x + 20, y + 2, digitWidth, 20);
                break;
        }
    }
}
