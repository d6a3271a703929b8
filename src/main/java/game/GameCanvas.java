package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.Canvas;
import lib.Display;

// Main game canvas: reads the packaged configuration, runs the per-frame
// world update and draws the HUD helpers (status lines, hints, cooldown arcs
// and currency rows).
public final class GameCanvas
        extends Canvas implements UiFonts, CanvasConstants, HudLayout, Lifecycle, Runnable {

    private static int hudTop;
    public static int frameCount;
    public static String versionName;   // "x.y" version display string
    public static int buildNumber;
    private static String exitUrl;
    public static String cachedText;
    public static int screenWidth;
    public static int screenHeight;
    public static int viewWidth;
    public static int viewHeight;
    public static String message;
    private static String backupAddress;
    private static String cachedHost;
    public static byte[] buffer;
    public static String[] dataNames;

    public MessageHandler messageHandler;
    public KeyHandler keyListener = new KeyHandler(this);
    public HudPanel grid = new HudPanel();
    public ConfirmPanel dialog;
    public MenuController battleScreen;
    public NetSender netSender;
    public static byte errorCode;
    public static byte lineHeight;
    public static byte fontSize;
    public static boolean hudVisible;
    static byte frameDelay;     // milliseconds per frame, used by the countdown
    static MusicPlayer musicPlayer;
    boolean started = false;
    byte countdownSeconds = 0;
    public byte subMode;
    public int selectedIndex;

    /**
     * The value scales elapsed / total into degrees in drawCooldownArc.
     */
    private short arcSweep = 450;

    public static boolean loadingScreen;
    public static boolean loggedIn;
    public static boolean inGame;
    public static boolean menuOpen;
    public static boolean chatOpen;
    public static boolean shopOpen;
    public static boolean tradeOpen;
    public static boolean countdownActive;
    public static boolean dialogOpen;
    public static boolean autoAttack;
    public static boolean autoPickup;
    public static boolean showNames;
    public static boolean showEffects;
    public static boolean vibrationOn;
    public static boolean partyOpen;
    public static boolean guildOpen;
    public static boolean mapOpen;
    public static boolean inventoryOpen;
    public static boolean skillsOpen;
    public static boolean musicEnabled;
    public static boolean soundEnabled;
    public static boolean keyLocked;
    public static boolean pointerPressed;
    public static boolean pointerDragged;
    public static boolean pointerReleased;
    public static boolean needRepaint;
    public static boolean exitRequested;
    public static boolean reconnecting;
    public static boolean waitingReply;
    private static boolean overlayForced;
    private static boolean loadingDone;
    public static boolean hintShown;
    public static boolean tutorialActive;
    public static byte menuIndex;
    public static byte optionIndex;
    public static byte pageNumber;
    public static int pointerX;
    public static int pointerY;
    public static int inputBlockCount;
    public static int lastKey;
    public static int frameTick;
    public static int screenId;
    public static int pressedKey;

    public static Graphics graphics;
    protected static GameApp gameApp;
    private static boolean threadRunning;
    private static Thread gameThread;
    public static StringBuffer textBuffer;
    public static Vector messages;      // values queued for the "/-1" placeholders
    static GameCanvas instance;
    static Image backgroundImage;
    static GameClient client;
    static Camera camera;
    static PlayerCharacter player;
    public static Hashtable monsters;
    static MapObject[] mapObjects;
    public String lastMessage = "";
    public static boolean isInputLocked;
    private boolean waiting;
    public byte phase;
    public byte flashFrames;
    public byte rank;
    Vector itemList = new Vector<>();
    public static short cursorX;
    public static byte musicTrack;
    static String pendingText;
    public static int currentZoneId;
    private byte menuDepth;
    private short scrollX;
    private short scrollY;
    byte listSize;
    short[] rowYs;
    byte[] colorIdx;
    byte[] iconIdx;
    boolean hasNewMail;
    short baseX;
    short baseY;
    int scrollOffset;
    byte cursorRow;
    byte cursorColumn;
    byte colIndex;
    public String[] menuLabels;
    public String[] hintLines;
    public String[] helpLines;
    public String inputText = "";
    public byte cursorPos;
    public byte bonusMode = 0;
    public int confirmFlag;
    public String errorMessage;
    int resultCode;
    public boolean confirmed;
    public static byte delay;
    public static short selectedItemId;
    public static short selectedSlot;
    public static short selectedCount;
    private byte pageCount = 0;
    public short bonusCount;
    public static int currentMapId;
    public short[] hpList;
    public byte[] data;
    String[] itemNames;
    int[] itemValues;
    int[] itemPrices;
    short[] itemFlags;
    byte[] itemTypes;
    public int[] expTable;
    public int[] goldTable;
    byte itemCursor = 0;
    public BattleMenu battleMenu;
    short[] skillIds;
    byte[] skillLevels;
    byte[] skillTypes;
    byte[] skillIcons;
    short[] skillCosts;
    short[] skillCooldowns;
    byte[] buffTypes;
    short[] buffIds;
    short[] buffDurations;
    byte[] buffIcons;
    short[] questIds;
    String[] questNames;
    String[] buffDescs;
    String tradeRequester = "";
    private short waitTicks = 0;
    public static Vector itemQueue;
    public static Vector allItems;
    byte itemState = 0;
    public int attackPoint;
    public int healPoint;
    public int copperAmount;
    public int honorPoints;
    public int score;
    public int rankPoints;
    byte tabIndex;
    Item[] itemSlots;
    public String partnerName = "";
    byte tradeState;
    int[] tradeValues = new int[4];
    int[] gridValues = new int[12];
    byte[] gridTypes = new byte[12];
    byte[] gridCounts = new byte[12];
    byte[] gridFlags = new byte[12];
    short[] gridIds = new short[12];
    byte[] gridColors = new byte[12];
    public String[] lines = new String[16];
    private byte[] keyStates = new byte[6];
    int eventArg;
    int eventValue;
    int eventType;
    int[] rankingValues;
    byte[] rankingLevels;
    byte[] rankingJobs;
    byte[] rankingFlags;
    String[] rankingNames;
    String[] rankingGuilds;
    byte[] rewardTypes;
    int[] rewardAmounts;
    byte[] rewardIcons;
    byte[] rewardFlags;
    private int rankingPage;
    public static byte serverIndex;
    private String pendingCommand;
    private short dragStartX;
    private short dragStartY;
    int offsetX;
    int offsetY;
    String chatDraft = "";
    String[] chatLines;
    private int chatScroll;
    public int selectedId;
    public String selectedName;
    byte chatMode;
    byte actionState;
    private byte chatChannel;
    public static int[] colorTable;
    byte dialogType;
    boolean dialogVisible;
    short dialogX;
    short dialogY;
    byte dialogWidth;
    byte dialogHeight;
    byte dialogStyle;
    byte dialogButton;
    byte dialogResult;
    byte dialogTimer;
    private byte dialogPage;
    String emptyText = "";
    String guildName = "";
    short[] modeCounts = new short[3];
    private static byte clickType;
    private static byte clickZone;
    private static int clickTime;
    public static int clickX;
    public static int clickY;
    public static int clickIndex;
    public static int clickCount;
    private Vector pendingEvents = new Vector<>();
    private long lastEventTime;
    public static int cameraX;
    public static int cameraY;
    public static boolean cameraLocked;
    public static MapRenderer mapRenderer;
    public static Hashtable imageCache;
    private static Hashtable animCache;
    private static Hashtable soundCache;
    private static Hashtable fontCache;
    public static Hashtable spriteCache;
    private TextRenderer textRenderer;

    static {
        Static.regClass(2);
        initStatics();
    }

    // ---------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------
    public GameCanvas(GameApp gameApp1) {
        // Static helpers reach the canvas through instance, so it is assigned first.
        instance = this;
        gameApp = gameApp1;
        setFullScreenMode(true);

        // -- read the packaged configuration --
        String newMessage = null;
        String newCachedHost = null;
        InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        try {
            if ((inputStream = gameApp1.openResource(ResourcePaths.configFile)) != null) {
                dataInputStream = new DataInputStream(inputStream);
                // Fields are read in the exact order of the config file's layout. Fields assigned
                // before a failure keep the values read so far.
                newMessage = dataInputStream.readUTF();
                // The version is two ints joined by a dot, so 1 and 12 give "1.12".
                versionName = new StringBuffer().append(dataInputStream.readInt())
                        .append(".").append(dataInputStream.readInt()).toString();
                buildNumber = dataInputStream.readInt();
                newCachedHost = dataInputStream.readUTF();
                exitUrl = dataInputStream.readUTF();
                cachedText = dataInputStream.readUTF();
                // This flag is read only to move past it; dropping the read would misalign every
                // field after it.
                dataInputStream.readBoolean();
                backupAddress = dataInputStream.readUTF();
                // count, then (id, name) pairs
                final int readByte;
                // The count is a signed byte, so it is at most 127 entries. A negative count makes
                // the allocation throw, and the catch below then leaves both arrays null.
                buffer = new byte[readByte = dataInputStream.readByte()];
                dataNames = new String[readByte];
                for (int n2 = 0; n2 < readByte; ++n2) {
                    buffer[n2] = dataInputStream.readByte();
                    dataNames[n2] = dataInputStream.readUTF();
                }
            }
        } catch (Exception ex1) {
            // -- config unreadable: defaults are kept by the ternaries below --
            newMessage = null;
            buffer = null;
            dataNames = null;
        } finally {
            try {
                dataInputStream.close();
                inputStream.close();
            } catch (Exception ex2) {
            }
        }
        // The grid shares this canvas's key handler.
        grid.keyHandler = keyListener;
        // The countdown in drawStatusLines converts frames to seconds with this value.
        frameDelay = 70;

        // A missing or unreadable config keeps the current static value instead of storing null.
        message = ((newMessage != null) ? newMessage : message);
        cachedHost = ((newCachedHost != null) ? newCachedHost : cachedHost);
        // The client must be created after the line above so that it receives the resolved
        // message.
        client = new GameClient(message, 1, hudTop);
        Options.load();

        musicTrack = 0;

        mapRenderer = new MapRenderer();

        messageHandler = new MessageHandler(this);
        changeState(0);
        clickType = 0;
        clickZone = 0;
        // The thread is only created here, not started.
        gameThread = new Thread(this);
    }

    /**
     * Plays track 0 when fromStart is set and musicTrack otherwise, always looping. An idle player
     * is started with play and a playing one with restart. When music is off, only an existing
     * player is stopped.
     */
    public static void playMusic(boolean fromStart) {
        if (musicEnabled) {
            if (musicPlayer == null) {
                musicPlayer = new MusicPlayer();
            }
            if (!musicPlayer.isPlaying()) {
                if (musicPlayer != null) {
                    musicPlayer.stop();
                }
                if (fromStart) {
                    musicPlayer.play((byte) 0, (byte) 1, true);
                } else {
                    musicPlayer.play(musicTrack, (byte) 1, true);
                }
            } else {
                if (musicPlayer != null) {
                    musicPlayer.stop();
                }
                if (fromStart) {
                    musicPlayer.restart((byte) 0, (byte) 1, true);
                } else {
                    musicPlayer.restart(musicTrack, (byte) 1, true);
                }
            }
            MusicPlayer.prepare();
            MusicPlayer.start();
            // Volume is reapplied from option 16 on every call.
            musicPlayer.setVolume(Options.values[16]);
        } else if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    // Replaces each "/-1" marker with the next queued message, while any are left.
    public static String fillPlaceholders(String text) {
        // Each marker consumes one queued message, oldest first. With messages "X" and "Y",
        // "a/-1b/-1" becomes "aXbY"; once the queue is empty, the remaining markers are returned
        // unchanged.
        int p = text.indexOf("/-1");
        while (p != -1) {
            if (messages.size() == 0) {
                return text;
            }
            int p2 = p;
            String s = (String) messages.elementAt(0);
            text = new StringBuffer().append(text.substring(0, p2)).append(s)
                    .append(text.substring(p2 + 3)).toString();
            // The search resumes at the start of the inserted text, so a "/-1" carried inside a
            // queued message is itself replaced by the following message.
            p = text.indexOf("/-1", p2);
            messages.removeElementAt(0);
        }
        return text;
    }

    // Inserts the given text after every '}'.
    public static final String fillBraces(String text, String insert) {
        String result = text;
        int p = 0;
        result.indexOf(125, 0);
        while (true) {
            int p3 = result.indexOf(125, p);
            if (p3 == -1) {
                return result;
            }
            result = new StringBuffer().append(result.substring(0, p3 + 1))
                    .append(insert).append(result.substring(p3 + 1)).toString();
            // The next search starts three characters past the brace, which is just past a
            // two-character insert. With insert "ab", "x}y}" becomes "x}aby}ab".
            p = p3 + 3;
        }
    }

    /**
     * Draws s with an optional outline made of offset copies and then the text itself on top. A
     * null s or a null graphics draws nothing, and an outline of -1 turns the outline off.
     */
    public static final void drawOutlinedText(String s, int x, int y, int color, int outline, int anchor, boolean outlined) {
        if (s == null) {
            return;
        }
        if (graphics != null) {
            graphics.setFont(UiFonts.DEFAULT_FONT);
            if (Options.values != null && Options.values.length > 1 && outline != -1) {
                // option 9 selects the outline style
                if (outlined) {
                    // Option 9 set to 0 gives all four offsets, 2 gives none, and any other value
                    // gives only the right and down copies.
                    if (Options.values[9] != 2) {
                        graphics.setColor(outline);
                        TextRenderer.drawString(s, x + 1, y, anchor);
                        TextRenderer.drawString(s, x, y + 1, anchor);
                    }
                    if (Options.values[9] == 0) {
                        graphics.setColor(outline);
                        TextRenderer.drawString(s, x - 1, y, anchor);
                        TextRenderer.drawString(s, x, y - 1, anchor);
                    }
                }
            } else if (outlined && outline != -1) {
                graphics.setColor(outline);
                TextRenderer.drawString(s, x + 1, y, anchor);
                TextRenderer.drawString(s, x, y + 1, anchor);
                TextRenderer.drawString(s, x - 1, y, anchor);
                TextRenderer.drawString(s, x, y - 1, anchor);
            }
            graphics.setColor(color);
            TextRenderer.drawString(s, x, y, anchor);
        }
    }

    public static final void reset() {
    }

    /**
     * Empties the shared buffer and returns the same instance for reuse.
     */
    public static final StringBuffer clearBuffer() {
        return textBuffer.delete(0, textBuffer.length());
    }

    public static void resetTimer(int i) {
        screenId = 24;
    }

    /**
     * True when option 2 is 0 or when the overlay is forced.
     */
    public static final boolean canShowOverlay() {
        if (Options.get(2) != 0 && !overlayForced) {
            return false;
        }
        return true;
    }

    public static boolean isInRegion(int x, int y, int width, int height) {
        // Any tap is ignored while inputBlockCount is non-zero or while isBusy() is true.
        return checkRegion(x, y, width, height, inputBlockCount != 0 || isBusy());
    }

    // True when the pointer lies inside the given rectangle (with a one-pixel margin).
    public static boolean checkRegion(int x, int y, int width, int height, boolean disabled) {
        if (disabled) {
            return false;
        }
        if (pointerX <= 0 && pointerY <= 0) {
            return false;
        }
        if (!canShowOverlay()) {
            return false;
        }
        // The rectangle grows by one pixel on each side, and the pointer is tested as a 2x2 box.
        return Collision.intersects(x - 1, y - 1, width + 2, height + 2, pointerX, pointerY, 2, 2);
    }

    private static void fillBackground(Graphics graphics, int color, int x, int y, int width, int height) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
    }

    /**
     * Runs one world tick in a fixed order: player and camera, NPCs, map objects, ground items,
     * monsters, and then player effects.
     */
    public final void updateGame() {
        if (player != null) {
            player.updateCamera();
            if (player.inCombat && !WorldState.loading && !WorldState.changingMap) {
                if (player.canAttack(player.getTarget())) {
                    player.attack();
                } else {
                    player.approachTarget();
                    if (!PlayerCharacter.autoFight) {
                        // While not auto-fighting, a running attack timer picks action 0 and an
                        // expired one picks action 3.
                        player.setAction(player.attackTimer > 0 ? 0 : 3);
                    }
                }
            } else {
                PlayerCharacter.autoFight = false;
                player.stopAttack();
            }
            MapRenderer.centerOn(player.getMapX(), player.mapY);
        }
        if (NpcManager.npcs != null) {
            for (int i = 0; i < NpcManager.npcs.length; ++i) {
                if (NpcManager.npcs[i] != null) {
                    NpcManager.npcs[i].update();
                }
            }
            if (!player.inCombat && PlayerCharacter.actionMode != 2 && player.hasState(11)) {
                boolean requested = false;
                for (int j = 0; j < NpcManager.npcs.length; ++j) {
                    if (NpcManager.npcs[j] != null && NpcManager.npcs[j].zoneId == currentZoneId
                            && !NpcManager.npcs[j].isHidden()) {
                        try {
                            NetSender.requestNpc(j);
                            requested = true;
                        } catch (Exception ex) {
                        }
                        // At most one NPC request is sent per tick. If that request throws,
                        // requested stays false and message 2135 is sent in its place.
                        break;
                    }
                }
                if (!requested) {
                    final ByteArrayOutputStream stream = client.createMessage(2135);
                    netSender.writeRequest(stream);
                    client.send(stream);
                }
            }
        }
        if (mapObjects != null) {
            for (int i = 0; i < mapObjects.length; ++i) {
                if (mapObjects[i] != null && isInView(mapObjects[i].x, mapObjects[i].y, mapObjects[i].width, mapObjects[i].height)) {
                    // Objects in view are interacted with unless their state is 1.
                    if (mapObjects[i].state != 1) {
                        player.interact((byte) 4, i, mapObjects[i].x, mapObjects[i].y);
                    }
                }
            }
        }
        for (int k = 0; k < itemList.size(); ++k) {
            final Item item = (Item) itemList.elementAt(k);
            if (currentMapId != item.mapId) {
                // the item belongs to another map
                instance.itemList.removeElement(item);
                allItems.removeElement(item);
            } else if (isInView(item.x, item.y, item.width, item.height) && item.canCollect()) {
                player.interact((byte) 5, item.id, item.x, item.y);
            }
        }
        final Enumeration elements = monsters.elements();
        while (elements.hasMoreElements()) {
            final Monster monster = (Monster) elements.nextElement();
            // Only monsters that are alive, active and have an action are updated, and none are
            // updated while the map is loading or changing.
            if (monster.hp > 0 && monster.active && !WorldState.changingMap && !WorldState.loading && monster.actionId != -1) {
                monster.update();
            }
        }
        player.updateEffects();
    }

    public static void setDisplay(Displayable displayable) {
        Display.getDisplay(gameApp).setCurrent(displayable);
    }

    public final void collectItem(Item item) {
        // An item with status 2 only shows a message and sends nothing.
        if (item.status == 2) {
            showMessage("B\u1ea1n ch\u01b0a \u0111\u1ee7 \u0111i\u1ec1u ki\u1ec7n \u0111\u1ec3 thu th\u1eadp v\u1eadt ph\u1ea9m n\u00e0y!",
                    (byte) 0);
            return;
        }
        client.sendCollect(item.id);
        startTransition(true, 2, (byte) 1);
        new StringBuffer().append("==============>\u91c7\u96c6\u4e86:  ").append(item.id).toString();
    }

    // Draws the right-hand status lines starting at y and returns the y below them.
    final int drawStatusLines(int y) {
        int iconX = 10;
        if (instance.battleScreen != null) {
            iconX = instance.battleScreen.drawIcons(y - 5);
        }
        if (hasNewMail) {
            final Image icon = getIcon(0, 7);
            // The icon blinks, visible for 5 ticks and hidden for the next 5.
            if (frameTick / 5 % 2 == 0) {
                ImageUtil.drawImage(graphics, icon, iconX - 10, y, 24);
            }
            // Anchor 24 is RIGHT|TOP, so the icon ends at iconX - 10, and the hit box starts one
            // icon width to the left of that point.
            if (isInRegion(iconX - 10 - icon.getWidth(), y, icon.getWidth(), icon.getHeight())) {
                if (player.vipLevel > 0) {
                    // Checks treat a pointer at or before the origin on both axes as absent, so
                    // zeroing it here uses up the tap and keeps the command from being sent again
                    // next frame.
                    pointerX = 0;
                    pointerY = 0;
                    client.sendCommand(client, "S:13210");
                } else {
                    showNotice("Ch\u1ee9c n\u0103ng check mail t\u1eeb xa ch\u1ec9 m\u1edf cho ng\u01b0\u1eddi ch\u01a1i vip",
                            false);
                }
            }
            y += 12;
        } else if (iconX > 10) {
            y += 12;
        }
        if (instance.battleScreen != null) {
            if (instance.battleScreen.drawBuffRow(y + 2)) {
                y += 14;
            }
            if (instance.battleScreen.drawEffectRow(y - 2)) {
                y += 14;
            }
        }
        if (player.isPkMode() || !player.pkTitle.equals("")) {
            final String string = new StringBuffer().append("\u0110i\u1ec3m PK:").append(player.pkPoints).toString();
            drawOutlinedText(string, viewWidth - 5, y, HudText.getColor(11), HudText.getColor(8), 24, false);
            y += lineHeight;
        }
        if (!player.pkTitle.equals("")) {
            drawOutlinedText(player.pkTitle, screenWidth - 5, y, HudText.getColor(11), 0, 24, true);
            y += lineHeight;
        }
        if (countdownActive) {
            // Elapsed seconds come from ticks times the per-frame delay. With 30 seconds, a delay
            // of 70 ms and frameTick 200, 200 * 70 / 1000 = 14, so 16 remain.
            final int remaining = countdownSeconds - frameTick * frameDelay / 1000;
            graphics.setColor(0);
            TextRenderer.drawString(new StringBuffer().append("\u0110\u1ebfm ng\u01b0\u1ee3c").append(remaining)
                    .append("Gi\u00e2y").toString(), screenWidth - 5, y, 24);
            // The countdown switches off only after the zero or negative value has been drawn for
            // one frame.
            if (remaining <= 0) {
                countdownActive = false;
            }
            y += lineHeight;
        }
        return y;
    }

    // Draws the first hint line and, above it, one of the others in rotation.
    public final void drawHints(int x, int y) {
        if (hintLines != null && hintLines.length > 0) {
            HudText.outlineColor = HudText.getColor(8);
            if (hintLines.length > 1) {
                // Line 0 is always shown. The other lines take turns above it, 30 ticks each; with
                // 4 lines and frameTick 95, 95 / 30 % 3 = 0 picks line 1.
                final int n4 = frameTick / 30 % (hintLines.length - 1);
                HudText.drawString(hintLines[n4 + 1], 10, y - 3 - lineHeight, 11);
            }
            HudText.drawString(hintLines[0], 10, y, 11);
            // Restores the shared outline colour for later HudText callers.
            HudText.outlineColor = 1;
        }
    }

    public final void drawCooldownArc(final Graphics graphics, final int x, final int y, int elapsed, final int total) {
        // A 16-pixel font gets an 18-pixel arc, and other font sizes are used as they are.
        final byte size = fontSize == 16 ? (byte) 18 : fontSize;
        final int diameter = size << 1;
        final int arcX = x - size / 2;
        final int arcY = y - size / 2;
        // Elapsed time is capped at three quarters of total, so with a sweep of 450 the arc stops
        // at 337 degrees rather than closing. The total must be non-zero.
        if (elapsed > total * 3 / 4) {
            elapsed = total * 3 / 4;
        }
        graphics.setClip(x, y, 18, 18);
        graphics.setColor(3355443);
        // The arc begins at 90 degrees (the top) and, as MIDP fillArc does, grows
        // counter-clockwise.
        graphics.fillArc(arcX, arcY, diameter, diameter, 90, arcSweep * elapsed / total);
        // Resets the clip to the whole view so that later drawing is not limited to the 18x18 box.
        graphics.setClip(0, 0, viewWidth, viewHeight);
    }

    public final void drawBottomBar(int y, final boolean showScore) {
        final int centerX = HudLayout.CENTER_X;
        if (showScore) {
            switch (eventType) {
                case 4: {
                    HudText.drawCentered(new StringBuffer().append("\u79ef\u5206: ").append(score).toString(),
                            centerX, y - lineHeight / 2, 40, 0);
                    break;
                }
                default:
                    break;
            }
        }
        // The rows go from right to left as kinds 0, 2, 1. On a 240-pixel screen they sit at x =
        // 140, 80 and 20.
        drawCurrencyRow((screenWidth << 1) / 3 - 20, y, 0);
        drawCurrencyRow(screenWidth / 3, y, 2);
        drawCurrencyRow(20, y, 1);
    }

    // Draws one icon followed by its amount in the digit strip of image 41.
    public final void drawCurrencyRow(int x, int y, int kind) {
        final Image icon = getIcon(0, 10);
        final Image icon2 = getIcon(0, 9);
        final Image icon3 = getIcon(0, 8);
        final Image digits = getImage(41);
        // Image 41 holds the ten digit glyphs side by side at equal width.
        final int digitWidth = digits.getWidth() / 10;
        // Any kind other than 0, 1 or 2 draws nothing.
        switch (kind) {
            case 0: {
                ImageUtil.drawImage(graphics, icon, x, y, 20);
                ImageUtil.drawNumber(graphics, digits, attackPoint, x + 20, y + 2, digitWidth, 20);
                return;
            }
            case 1: {
                ImageUtil.drawImage(graphics, icon2, x, y, 20);
                ImageUtil.drawNumber(graphics, digits, copperAmount, x + 20, y + 2, digitWidth, 20);
                return;
            }
            case 2: {
                ImageUtil.drawImage(graphics, icon3, x, y, 20);
                ImageUtil.drawNumber(graphics, digits, healPoint, x + 20, y + 2, digitWidth, 20);
                break;
            }
            default:
                break;
        }
    }
}
