/*
 * Runs a MIDP game client from one canvas whose timing is counted in frames rather than measured.
 * run() calls updateGame, then repaint and serviceRepaints, then ticks every frame counter, so any
 * duration given in seconds becomes a frame count through toScaledTime and frameDelay. Input
 * reaches processKey either at once from keyPressed or one frame later through pendingKey in
 * paint. It is offered in a fixed order to the info text, the preview, the number prompt, the
 * message box and the option box, and only then to the handler for screenId. drawScreen layers its
 * output in the same spirit: the screen, then notices, option box, progress bar or toast, action
 * list, prompt, message box, wait box and the red frames. The per-screen handlers share a handful
 * of cursor fields (baseX, baseY, cursorRow, colIndex, cursorIndex) whose meaning changes with the
 * screen, which is why setGameState zeroes them all before its own setup.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game canvas. It reads the packaged configuration, runs the game loop on its own thread with
// the per-frame world update, and switches screens through setGameState. Its key handlers route
// key codes on screenId and messageBoxMode to the player or to server requests, sent as "S:"
// strings with "&"-separated fields; the confirm keys 131072 and 262144 are treated alike, and
// 524288 backs out. It draws each screen with its overlays and the HUD helpers (status lines,
// hints, cooldown arcs and currency rows), and releases NPCs, map objects and cached art. Most
// state is static and shared with the other classes: cinitclone sets its defaults, clears drops
// them, and the caches keep the animations, icons and tile images looked up.
public final class GameCanvas
        extends Canvas implements Drawable, CommandListener, HudLayout, Lifecycle, Runnable {

    /**
     * Passed as the third constructor argument of the ItemDialog client. cinitclone sets it to 90
     * and clears sets it to 0.
     */
    private static int hudTop;
    public static int frameCount;
    public static String versionName;   // "x.y" version display string
    /**
     * Build number read from the configuration stream right after the version pair. cinitclone
     * defaults it to 0.
     */
    public static int buildNumber;
    /**
     * Opened through platformRequest when run() handles exitPending, and only when it is
     * non-empty. It comes from the configuration stream when that can be read, otherwise from
     * cinitclone.
     */
    private static String exitUrl;
    /**
     * Image name for the title background: entering state 0 loads it into backgroundImage through
     * ImageLoader, but only when it is non-empty.
     */
    public static String splashName;
    /**
     * Physical canvas size, 240x320 from cinitclone. Text wrap widths, centring and the currency
     * row positions in this class are all computed from these two values.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Size of the drawing view. Clips, visibility tests, the wait box and the red frames use these
     * values rather than screenWidth and screenHeight.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Address handed to the ItemDialog client and reconnected to by resetSession. The first UTF
     * field of the configuration, when it can be read, replaces the cinitclone default.
     */
    public static String serverAddress;
    /**
     * Alternative address read from the configuration. resetSessionToBackup connects here instead
     * of to serverAddress.
     */
    private static String backupAddress;
    /**
     * Replaced by the fourth field of the configuration when that field is present, otherwise left
     * at its cinitclone value.
     */
    private static String cachedHost;
    /**
     * Parallel to dataNames: buffer[i] is the id byte read just before dataNames[i]. The
     * configuration loop fills both, and a failed read nulls both.
     */
    public static byte[] buffer;
    public static String[] dataNames;

    /**
     * Hosts the input forms that showForm opens. The top-up and prompt handlers in onCommand read
     * its firstField, secondField, thirdField and choiceField.
     */
    public Connection2 connection2;
    /**
     * Handles keys and painting for the character screens 0, 1, 8, 9, 13, 30, 49, 60, 62, 63 and
     * 112. setGameState recreates it if it is null.
     */
    public CharMenu charMenu = new CharMenu(this);
    /**
     * Drawing helper used by drawScreen for nearly every panel. Its itemColumns, storeColumns,
     * storeRows and slotRows fields fix the grid shapes that the key handlers navigate, so both
     * sides must agree.
     */
    public HudPanel hud = new HudPanel();
    /**
     * Panel of screen 24. openMenuPanel asks the server for its entries or activity labels only
     * when the cached list is missing.
     */
    public ConfirmPanel menuPanel = new ConfirmPanel();
    /**
     * Chat state and panels: it handles screens 22, 23 and 61, draws the icon, unread and partner
     * rows in drawStatusLines, and is updated each frame by run() and drawScreen.
     */
    public MenuController chatPanel = new MenuController();
    /**
     * Handles the keys of screen 320 and writes the zone fields of request 2135, which updateGame
     * sends when auto-play finds no NPC to walk to.
     */
    public NetSender autoPlay = new NetSender();
    /**
     * Measured from Drawable.font in cinitclone. lineHeight spaces the status lines, the hint rows
     * and the action menu entries.
     */
    public static byte charWidth;
    public static byte lineHeight;
    public static byte fontSize;
    public static boolean dirtyFlag;
    static byte frameDelay;     // milliseconds per frame, used by the countdown
    /**
     * Created lazily by playMusic the first time music is switched on, and nulled by clears.
     */
    static MusicPlayer musicPlayer;
    /**
     * When true, run() reads frame times from Calendar instead of System.currentTimeMillis. The
     * fps figure always uses currentTimeMillis.
     */
    boolean useCalendarClock = false;
    /**
     * Length of the countdown drawn by drawStatusLines. Elapsed seconds are derived from
     * frameTick, so the countdown restarts whenever the state changes.
     */
    byte countdownSeconds = 0;
    /**
     * Zeroed every time the canvas is hidden or shown again.
     */
    public byte mode2;
    /**
     * Counted down by one per frame in run() while it is positive.
     */
    public int warningTimer;

    /**
     * Full sweep in degrees used by drawCooldownArc. Because elapsed is capped at three quarters
     * of total, 450 draws at most 337 degrees and 360 (set when an item slot is used) at most 270.
     */
    private short arcSweep = 450;

    /**
     * Set while a server reply is expected. processKey then ignores keys, and paint draws
     * animation 630 and counts Config.waitTicks toward a timeout of toScaledTime(30) frames, or
     * toScaledTime(100) on the trade screen.
     */
    public static boolean awaitingReply;
    /**
     * Set when state 4 is entered and in cinitclone; clears resets it.
     */
    public static boolean enteredWorld;
    /**
     * Set by state 23 and by digit 0 on the map. While it is set, the command L:24 resets to the
     * map instead of opening screen 24.
     */
    public static boolean chatOpen;
    public static boolean exiting;
    /**
     * True while a world is loaded. run() only calls updateGame while it is set, resetState sets
     * it, and states 1, 8, 9 and 112 as well as both session resets clear it.
     */
    public static boolean inGame;
    /**
     * Message box opened by openScreen. While it is set, processKey sends keys to onCommand,
     * except on screen 21 in mode 2.
     */
    public static boolean messageBoxOpen;
    /**
     * Option box opened by openDetail. processKey moves cursorPos over listLines and confirms with
     * a reply request, or with 14305 on screen 39.
     */
    public static boolean optionBoxOpen;
    /**
     * While set, drawStatusLines shows the countdown and processKey drops every key before it
     * reaches the screen handlers.
     */
    public static boolean countdownActive;
    public static boolean cancelled;
    public static boolean autoRepeat;
    public static boolean confirmOpen;
    /**
     * While set, resetSession and resetSessionToBackup keep both connection queues and skip the
     * reconnect, running only restart.
     */
    public static boolean quickLoginSent;
    /**
     * Number prompt open. Keys go to inputDigit through the screen handlers, drawScreen draws the
     * prompt, and processKey sends key 2 to the prompt instead of leaving the screen.
     */
    public static boolean awaitingPick;
    public static boolean inputLocked;
    /**
     * Used together with awaitingPick: a confirmed positive amount then refreshes GameApp and
     * resets to the map instead of being sent.
     */
    public static boolean finished;
    public static boolean isRetrying;
    /**
     * List mode of screens 36, 39, 54 to 58: the grid keys pick a bag entry instead of moving over
     * the screen's own rows. Cancel in moveCursor clears it.
     */
    public static boolean pickingItem;
    /**
     * Action list opened by openList. drawScreen draws it and writes back the actionIndex returned
     * by hud.drawActionMenu, and closes it when actionOptions is null.
     */
    public static boolean actionMenuOpen;
    /**
     * Scrollable text opened by openInfo. drawScreen draws only this text, and processKey only
     * scrolls it, closes it with 524288 or leaves with digit 0.
     */
    public static boolean infoOpen;
    public static boolean musicOn;
    public static boolean pickingFood;
    /**
     * Records which list openMenuPanel asked for: true for menuPanel.entries, false for the
     * activity labels.
     */
    public static boolean mainMenuShown;
    /**
     * While set, drawScreen draws the three-line wait box with animated dots, and the session
     * resets keep the queued packets.
     */
    public static boolean waitBoxShown;
    public static boolean isMuted;
    /**
     * Lucky draw roll in progress on screen 271. drawSlot advances the highlight each frame and
     * clears the flag after sending request 15300.
     */
    public static boolean spinning;
    /**
     * Screen 271 shows prize icons and lets the cursor move over them. Without it the slots draw
     * as plain bars and confirm starts a roll.
     */
    public static boolean prizesShown;
    /**
     * List opened by openReadOnlyList. On the map its choices send player requests, and every key
     * is consumed while it is open.
     */
    public static boolean readOnlyListOpen;
    /**
     * Decides the screen 60 confirm: 14507 while set, otherwise 14401 when baseX is 0. Any cancel
     * outside mode 0 clears it.
     */
    public static boolean petSlotPending;
    /**
     * A storage move waiting for its target cell: the next confirm on screen 300 sends the move
     * with the source in baseX and then clears the flag.
     */
    public static boolean movePending;
    /**
     * Set by the first pointer press. From then on canShowOverlay is true even when NetStats
     * option 2 is non-zero.
     */
    private static boolean pointerUsed;
    private static boolean isDirty;
    public static boolean inputLocked2;
    public static boolean flagged;
    /**
     * Length that allocNpcs gives Npc.all. While it is 0 or less, drawScreen releases the NPCs on
     * every frame.
     */
    public static byte npcCount;
    public static byte itemPadding;
    /**
     * Length that allocMapObjects gives mapObjects. While it is 0 or less, drawScreen releases the
     * map objects on every frame.
     */
    public static byte mapObjectCount;
    /**
     * Last tap position in view coordinates. 0,0 means no tap, and paint clears it at the end of
     * each frame in which overlays can be shown, so a tap acts once.
     */
    public static int pointerX;
    public static int pointerY;
    /**
     * Key to act on at the end of a paint. paint zeroes it before drawing and calls processKey
     * with it afterwards, so only a value set while the frame is drawn is handled; open menus zero
     * it again unless it is 524288.
     */
    public static int pendingKey;
    /**
     * Bit of the key currently held down, set by keyPressed and zeroed by keyReleased.
     */
    public static int heldKey;
    /**
     * Frames since the last state change: run() increments it and changeState zeroes it. Blinking,
     * the hint rotation, the countdown, the wait dots and the lucky draw are all derived from it.
     */
    public static int frameTick;
    /**
     * Current screen, stored last by setGameState. It selects both the key handler in processKey
     * and the painter in drawScreen, and a value of 24 also makes isBusy true.
     */
    public static int screenId;
    public static int lastIndex;

    /**
     * Graphics of the paint call in progress. The static drawing helpers draw through it, so they
     * only work while paint is running.
     */
    public static Graphics graphics;
    protected static GameApp gameApp;
    private static boolean exitPending;
    /**
     * run() loops only while the current thread is this one, so nulling it ends the loop after the
     * current pass.
     */
    private static Thread gameThread;
    /**
     * Reusable buffer for the statistics lines of screen 41. clearBuffer empties it and returns it
     * for chaining.
     */
    public static StringBuffer messageBuffer;
    public static Vector messages;      // values queued for the "/-1" placeholders
    static GameCanvas instance;
    static Image backgroundImage;        // Background image (null when not yet loaded)
    static ItemDialog connection;       // Network connection client
    static Camera tileMap;           // Tile map camera
    static PlayerCharacter player;         // Player character
    /**
     * Other characters keyed by their id as a decimal string. Every value is cast to Monster in
     * updateGame, onShowRefresh and hasTradeTarget.
     */
    public static Hashtable players;
    static MapObject[] mapObjects;
    /**
     * Zeroed to an empty string at the start of every paint.
     */
    public String lastMessage = "";
    /**
     * While set together with inGame, entering state 4 sends request 9104 once and clears it.
     */
    public static boolean mapReceived;
    /**
     * While set, processKey swallows the four direction keys, 524288 applies the player's
     * appearance, drawScreen draws the preview and drawPreviewFigure draws nothing.
     */
    private boolean previewOpen;
    public byte phase;
    /**
     * Counted down by drawScreen. On the frame it reaches 0 the view is filled red, unless the
     * player has flag 11 and the screen is not 4.
     */
    public byte flashFrames;
    public byte shakeTimer;
    /**
     * Items lying on the current map. updateGame removes any whose mapId differs from
     * currentMapId, and releaseResources empties the list.
     */
    Vector groundItems = new Vector<>();
    /**
     * Frames per second measured by run() over the whole frame including the wait.
     */
    public static short fps;
    /**
     * Track that playMusic plays when fromStart is false. The constructor sets it to 0.
     */
    public static byte musicTrack;
    static String pendingText;
    /**
     * Zone whose first visible NPC updateGame walks to during auto-play.
     */
    public static int currentZoneId;
    /**
     * Frames left to draw the touch animation at touchX and touchY. pointerPressed sets it to 5
     * and run() counts it down.
     */
    private byte touchTimer;
    /**
     * Touch point in map coordinates: the pressed view point plus the camera offset, so the
     * animation stays on the same spot if the camera moves.
     */
    private short touchX;
    private short touchY;
    /**
     * Party page chosen on screen 121, sent as the last field of request 12910.
     */
    byte pageIndex;
    short[] gateMinLevels;
    /**
     * One entry per gate of the map. The map confirm only considers gates whose entry is 0, so the
     * array must be at least tileMap.gateCount long.
     */
    byte[] gateLocks;
    byte[] iconIdx;
    /**
     * While set, drawStatusLines blinks the mail icon. Tapping it sends 13210 for VIP players and
     * shows a message to others.
     */
    boolean hasNewMail;
    /**
     * Current menu selection. Its range depends on the screen handler using it.
     * Three different cursors in this class use baseX: the settings entry, the slot entry, and
     * entry 0 for the screen 60 check.
     */
    short baseX;
    /**
     * Second cursor whose meaning depends on the screen: the column (0 to 7) on screen 40, the
     * frame of the last highlight in drawSlot, and the first visible row of the settings list on
     * state 2.
     */
    short baseY;
    /**
     * Multi-use counter: compose row (0 to 2) on screen 36, the value 3 marking the trade cancel
     * question, the lucky draw offset, the preview pass counter and the settings scroll.
     */
    int scrollOffset;
    /**
     * Grid row for the shop, storage, trade and item lists. drawSlot also stores the random extra
     * rounds of a lucky draw here.
     */
    byte cursorRow;
    /**
     * Second column or count: lucky draw count of slots already taken, screen 214 column, and the
     * limit filterSlot checks against.
     */
    byte cursorX2;
    /**
     * Grid column of the shop, storage, trade and item lists. Each move keeps it inside the filled
     * cells of the current row.
     */
    byte colIndex;
    /**
     * Message box text wrapped by openScreen; openDetail also fills it, and a 262144 or cancel
     * press in onCommand nulls it.
     */
    public String[] boxLines;
    public String[] hintLines;
    public String[] toastLines;
    /**
     * Text sent as "S:1"+inputText when a mode 0 box is confirmed; it is cleared after sending.
     */
    public String inputText = "";
    /**
     * Cursor of the option box, wrapped over listLines by processKey and sent back as the chosen
     * index.
     */
    public byte cursorPos;
    /**
     * Selects how onCommand answers the box: 0 sends inputText, 1 leaves the world, 2 confirms per
     * screen, 3, 4, 6 and 9 send replies, 5 becomes a number prompt, 7 opens state 3, 8 confirms
     * on the connection and 10 is the revive question.
     */
    public byte messageBoxMode = 0;
    /**
     * Extra id carried back in confirm replies. On the trade screen it is also the partner id
     * looked up in players and sent in the cancel and timeout requests.
     */
    public int confirmFlag;
    /**
     * Argument field of the mode 4, 6 and 9 replies and of confirmReward. showTextForm also uses
     * it to hand text to form 17.
     */
    public String errorMessage;
    /**
     * Suffix of reply requests, which are built as "S:1"+code, so code 3104 gives "S:13104". The
     * trade cancel key sets it to 0.
     */
    int code;
    /**
     * Kept from the last showTextWithIcon call along with its wrapped lines.
     */
    public boolean toastWaits;
    /**
     * Frames the toast stays up. Any handled key zeroes it, and isBusy is true while it is
     * positive.
     */
    public static byte toastTimer;
    /**
     * Progress bar state: progressTicks counts up to progressTotal in drawScreen, and bonusCount
     * starts at progressTotal or 0 and is zeroed when the bar ends.
     */
    public static short progressTicks;
    public static short progressTotal;
    public static short bonusCount;
    /**
     * Action run when the progress bar completes: 1 only ends the wait, and 2 resets the player's
     * position; with 2, the next key or pointer press also dismisses the wait early.
     */
    private byte pendingAction = 0;
    /**
     * Frames left on the revive cooldown. startCooldown sets it, run() counts it down, and while
     * it is positive a dead player gets the revive question.
     */
    public short actionCooldown;
    /**
     * Map id compared with each ground item's mapId by updateGame.
     */
    public static int currentMapId;
    /**
     * Appearance preview: previewAppearance holds job, template, first, last and extra bytes, and
     * previewFrame the action and frame that MapRenderer advances.
     */
    public short[] previewFrame;
    public byte[] previewAppearance;
    /**
     * Four-entry item tables created by initItems.
     */
    String[] itemNames;
    int[] itemIds;
    int[] itemValues;
    short[] price;
    byte[] itemTypes;
    public int[] rankNeeds;
    public int[] topped;
    /**
     * With player flag 1, leaving the world through a mode 1 box also sends 12904 when this is
     * positive.
     */
    byte itemCursor = 0;
    /**
     * Menu tree of screen 21. State 3 fills it with the help topics and processKey sends it the
     * keys.
     */
    public BattleMenu battleMenu = new BattleMenu();
    /**
     * Shortcut slot tables with 16 entries from allocSlots: two bars of eight. slotKinds -1 makes
     * slotIds an action code, 4 marks a skill, and any other kind an item.
     */
    short[] slotIds;
    byte[] slotKinds;
    byte[] slotPotions;
    byte[] slotCounts;
    short[] slotCooldowns;
    short[] slotAmounts;
    byte[] enchants;
    short[] slotCooldownTotals;
    short[] armors;
    byte[] weapons;
    short[] ranks;
    /**
     * Lines of the option box, the info text, or the names searched by state 7.
     */
    String[] listLines;
    String[] buffDescs;
    String tradeRequester = "";
    /**
     * Quantity copied from the chosen bag entry before a storage send; confirmReward sends it as
     * the last field.
     */
    private short pickQuantity = 0;
    /**
     * On screen 300 each element is "label/code": the label fills the action list and the code is
     * sent after "S:1". On screens 160 and 161 it holds amount, product id and product name as
     * strings.
     */
    public static Vector activeSprites;
    /**
     * Scene objects that include the player, NPCs and map objects. releaseResources leaves only
     * the player in it.
     */
    public static Vector activeItems;
    /**
     * Sub-mode of screen 40: 0 is the row view, 3 the category grid built by initMenu, and any
     * other positive value an item grid. A cancel in the grid (-2) returns it to 0.
     */
    byte actionState = 0;
    /**
     * Balances: silver, copperAmount and boundCoins are drawn by drawCurrencyRow kinds 0, 1 and 2,
     * and the shop divides the balance of its category by the price to offer a quantity.
     */
    public int silver;
    public int boundCoins;
    public int copperAmount;
    public int honorPoints;
    public int score;
    /**
     * Silver that can still be offered or spent. The trade reset copies silver back into it.
     */
    public int spendableSilver;
    /**
     * Number of filled cells in entries. The grid cursors keep row * columns + column below it.
     */
    byte bagCount;
    /**
     * Bag entries shown in the item grids. Each grid checks the index against its length before
     * use.
     */
    Item[] entries;
    public String partnerName = "";
    /**
     * Two trade digits: the units digit becomes 1 after the lock option and 0 after unlock, the
     * tens digit widens the slot rows to a second block, and only 11 allows the trade.
     */
    byte tradeLocks;
    /**
     * Trade amounts: [0] holds silver and [2] copper, entered on rows 0 and 1. The mail screen
     * also keeps its amount in [0].
     */
    int[] tradeAmounts = new int[4];
    /**
     * Parallel slot arrays with 12 entries. The trade uses 0 to 5 for own offers and the second
     * block up to 11; the mail screens use [0] for the attachment and [1] and [2] as page numbers.
     */
    int[] choiceIds = new int[12];
    byte[] resultKinds = new byte[12];
    byte[] choiceCounts = new byte[12];
    byte[] resultExtras = new byte[12];
    short[] choiceAmounts = new short[12];
    byte[] choiceFlags = new byte[12];
    /**
     * Slot labels: trade offer names, and on the mail form the fields in 0 to 3 that openMailForm
     * fills.
     */
    public String[] slotNames = new String[16];
    /**
     * For each own trade slot, the entries index its quantity was taken from, so clearing the slot
     * can return it.
     */
    byte[] slotIndex = new byte[6];
    /**
     * Zeroed before a confirmed received-mail action; when positive, action 2 first opens a
     * warning box with the count.
     */
    int pendingCount;
    /**
     * Shop kind: kinds 3 and 4 return to screen 24 on cancel, and the value is sent in requests
     * 13301 and 13306.
     */
    int itemType;
    /**
     * Shop currency: 0 silver, 1 copper, 2 bound coins and 4 score. Category 4 also shows the
     * score in drawBottomBar.
     */
    int category;
    /**
     * Per screen: shop or storage item ids, or the slot contents of the forge screens, sized in
     * setGameState. Screen 271 records lucky draw results in it.
     */
    int[] counts;
    byte[] slotIcons;
    byte[] lvlCodes;
    byte[] rankingFlags;
    String[] labels;
    String[] descList;
    byte[] effectCodes;
    int[] prices;
    byte[] rewardIcons;
    byte[] flags;
    /**
     * Array index of the grid cell last confirmed. The following prompt, box or action reads the
     * entry through it.
     */
    private int cursorIndex;
    /**
     * Set to 30 by every cursor move. drawScreen shows lastNotice while it counts down.
     */
    public static byte noticeTimer;
    /**
     * Text that setTip stores while noticeTimer runs. paint and pointer presses clear it.
     */
    private String lastNotice;
    private short noticeX;
    private short noticeY;
    /**
     * Amount being typed in the number prompt and its upper bound. A non-positive inputMax also
     * marks a failed top-up on screen 39.
     */
    int inputValue;
    int inputMax;
    /**
     * Prompt text stored by showPrompt.
     */
    String chatDraft = "";
    String[] actionOptions;
    /**
     * Id that openList received, sent with the chosen action; -1 when the list has none.
     */
    private int actionTargetId;
    public int actionIndex;
    public String infoTitle;
    /**
     * Scroll limits of the info text and mail views: infoTopLine stays between 0 and
     * infoScrollStops - 1.
     */
    byte infoScrollStops;
    byte infoTopLine;
    /**
     * Frames since the last counted play second.
     */
    private byte tickCounter;
    /**
     * The eight key codes that act as shortcut keys in handleMapKey.
     */
    public static int[] digitKeys;
    byte dialogType;
    boolean infoShown;
    short dialogX;
    short dialogY;
    byte dialogWidth;
    byte dialogHeight;
    byte dialogStyle;
    byte dialogButton;
    byte dialogResult;
    byte dialogTimer;
    /**
     * Kind number sent with 13406 and reused by later requests. The screens set 1, 2, 3, 4 and 8,
     * and the inlay list label depends on whether it is 4.
     */
    private byte requestKind;
    String emptyText = "";
    String guildName = "";
    short[] modeCounts = new short[3];
    private static byte clickType;
    private static byte clickZone;
    /**
     * Time of day as hour * 100 + minute, read by run() when frameTick % 720 equals 10 and drawn
     * by drawGold.
     */
    private static int clockTime;
    public static int clickX;
    public static int clickY;
    public static int clickIndex;
    public static int clickCount;
    /**
     * Emptied at the start of every paint.
     */
    private Vector frameEvents = new Vector<>();
    private long paintStartTime;
    /**
     * Zeroed at the start of every paint.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * True while the canvas is hidden, between hideNotify and showNotify.
     */
    public static boolean frozen;
    public static MapRenderer mapRenderer;
    /**
     * Caches keyed by decimal strings: previewCache by preview id, iconCache by icon id, tileCache
     * by type * 100 + index, animationCache by animation id. animCache is only emptied by
     * clearCache.
     */
    public static Hashtable previewCache;
    private static Hashtable animCache;
    private static Hashtable iconCache;
    private static Hashtable tileCache;
    public static Hashtable animationCache;
    /**
     * Built on the first findRoute call from the current map data, then reset and reused.
     */
    private TextUtil routeFinder;
    boolean autoGrowth;                 // pet auto-growth toggle
    int growthTimer;                    // auto-growth requests go out only while this is 0 or less
    int hintIndex;                      // entry of Strings.charHints shown on the character screen
    int allyCount;                      // monsters whose names end with one of allyNames are allies
    String[] allyNames;
    public static boolean dangerAccepted;
    public static boolean renderEnabled = true;
    public static boolean routing;      // set while the player loads an auto-route
    public static int pendingTargetFlag;

    static {
        // Runs before any instance exists, so every static default is in place when the
        // constructor reads the configuration over them.
        Static.regClass(2);
        cinitclone();
    }

    // ---------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------
    public GameCanvas(GameApp app) {
        // Set first because static helpers such as removeFromList and the ground item pruning in
        // updateGame reach the canvas through it.
        instance = this;
        gameApp = app;
        setFullScreenMode(true);

        // -- read the packaged configuration --
        String newMessage = null;
        String newCachedHost = null;
        InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        try {
            // Fields come in a fixed order: server address, two version ints, build number, cached
            // host, exit address, splash name, a boolean, backup address, then a counted list. A
            // missing resource skips all of them and the defaults stay.
            if ((inputStream = app.openResource(ResourcePaths.configFile)) != null) {
                dataInputStream = new DataInputStream(inputStream);
                // Held in a local and only copied to serverAddress after the try, so a read that
                // fails halfway keeps the default address.
                newMessage = dataInputStream.readUTF();
                // Two ints form the version: 7 and 1 give "7.1".
                versionName = new StringBuffer().append(dataInputStream.readInt())
                        .append(".").append(dataInputStream.readInt()).toString();
                buildNumber = dataInputStream.readInt();
                newCachedHost = dataInputStream.readUTF();
                exitUrl = dataInputStream.readUTF();
                splashName = dataInputStream.readUTF();
                // This boolean is read and dropped to keep the stream in step with the fields that
                // follow.
                dataInputStream.readBoolean();
                backupAddress = dataInputStream.readUTF();
                // count, then (id, name) pairs
                final int count;
                // readByte is signed, so a count byte of 128 or more reads as negative, the
                // allocation throws, and the catch nulls both lists.
                buffer = new byte[count = dataInputStream.readByte()];
                dataNames = new String[count];
                for (int i = 0; i < count; ++i) {
                    buffer[i] = dataInputStream.readByte();
                    dataNames[i] = dataInputStream.readUTF();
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
        // The HUD shares this canvas's key handler.
        hud.charMenu = charMenu;
        // 70 ms per frame, about 14 frames a second. Every toScaledTime conversion divides by this
        // value, so it must be set before the first conversion.
        frameDelay = 70;

        // The configuration values win only when they were read. A null local keeps the cinitclone
        // default.
        serverAddress = ((newMessage != null) ? newMessage : serverAddress);
        cachedHost = ((newCachedHost != null) ? newCachedHost : cachedHost);
        // The client must be created after the line above so that it receives the resolved
        // serverAddress.
        connection = new ItemDialog(serverAddress, 1, hudTop);
        // Loads the stored options before the client reads the server index and the interval
        // option from NetStats.
        NetStats.load();
        // The store keeps the server index and the interval option (index 0, 1, 2: 1, 3, 5).
        connection.serverIndex = NetStats.serverId;
        connection.interval = NetStats.values[3] * 2 + 1;

        musicTrack = 0;

        // The renderer and the player object exist before changeState(0) runs, since state setup
        // and painting use them.
        mapRenderer = new MapRenderer();
        // The own character and the map, filled by the server's replies when a character is chosen.
        player = new PlayerCharacter();
        tileMap = new Camera();
        // The appearance preview's model bytes and its animation frame (action, frame).
        previewAppearance = new byte[5];
        previewFrame = new short[2];

        // The form host needs this canvas, so it is made after the fields it reads.
        connection2 = new Connection2(this);
        // State 0 loads the splash background and then falls through to the title reset shared
        // with states 13 and 1.
        changeState(0);
        clickType = 0;
        clickZone = 0;
        // The thread is only created here. startThread starts it and shows the canvas.
        gameThread = new Thread(this);
    }

    /**
     * When music is on, plays track 0 (fromStart) or musicTrack, using play if the player is idle
     * or restart if it is playing, then sets the volume from settings[16]. When music is off, any
     * existing player is stopped.
     */
    public static void playMusic(boolean fromStart) {
        if (musicOn) {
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
            musicPlayer.setVolume(NetStats.settings[16]);
        } else if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    // Replaces each "/-1" marker with the next queued message, while any are left.
    public static String fillPlaceholders(String text) {
        // With text "a/-1b/-1" and queue ["X", "Y"], the first pass gives "aXb/-1" and the second
        // "aXbY". The queue is consumed from the front.
        int p = text.indexOf("/-1");
        while (p != -1) {
            // When the queue runs out, the remaining markers stay in the text as they are.
            if (messages.size() == 0) {
                return text;
            }
            int p2 = p;
            String s = (String) messages.elementAt(0);
            text = new StringBuffer().append(text.substring(0, p2)).append(s)
                    .append(text.substring(p2 + 3)).toString();
            p = text.indexOf("/-1", p2);
            messages.removeElementAt(0);
        }
        return text;
    }

    // Inserts the given text after every '}'.
    public static final String fillBraces(String text, String insert) {
        String result = text;
        int p = 0;
        while (true) {
            // 125 is the character code of '}'.
            int brace = result.indexOf(125, p);
            if (brace == -1) {
                return result;
            }
            result = new StringBuffer().append(result.substring(0, brace + 1))
                    .append(insert).append(result.substring(brace + 1)).toString();
            // The next search starts just past the insert. With insert "ab", "x}y}" becomes
            // "x}aby}ab".
            p = brace + 1 + insert.length();
        }
    }

    /**
     * Draws s with an optional outline of offset copies: settings[9] 0 gives four offsets, 1 gives
     * right and down only, 2 gives none. Without usable settings, outlined text always gets all
     * four. Null text or no graphics draws nothing.
     */
    public static final void drawOutlinedText(String s, int x, int y, int color, int outline, int anchor, boolean outlined) {
        if (s == null) {
            return;
        }
        if (graphics != null) {
            graphics.setFont(Drawable.DEFAULT_FONT);
            // settings[9] only applies when the settings array has more than one entry and an
            // outline colour other than -1 is given.
            if (NetStats.settings != null && NetStats.settings.length > 1 && outline != -1) {
                // option 9 selects the outline style
                if (outlined) {
                    if (NetStats.settings[9] != 2) {
                        graphics.setColor(outline);
                        TextUtil.drawString(s, x + 1, y, anchor);
                        TextUtil.drawString(s, x, y + 1, anchor);
                    }
                    if (NetStats.settings[9] == 0) {
                        graphics.setColor(outline);
                        TextUtil.drawString(s, x - 1, y, anchor);
                        TextUtil.drawString(s, x, y - 1, anchor);
                    }
                }
            } else if (outlined && outline != -1) {
                graphics.setColor(outline);
                TextUtil.drawString(s, x + 1, y, anchor);
                TextUtil.drawString(s, x, y + 1, anchor);
                TextUtil.drawString(s, x - 1, y, anchor);
                TextUtil.drawString(s, x, y - 1, anchor);
            }
            // The main text is drawn last so it sits on top of its outline.
            graphics.setColor(color);
            TextUtil.drawString(s, x, y, anchor);
        }
    }

    public static final void reset() {
    }

    /**
     * Empties the shared messageBuffer and returns it, so a caller can chain appends on it.
     */
    public static final StringBuffer clearBuffer() {
        return messageBuffer.delete(0, messageBuffer.length());
    }

    /**
     * Switches to screen 24 by assigning screenId, bypassing setGameState and its resets.
     */
    public static void resetTimer(int i) {
        screenId = 24;
    }

    /**
     * False only while NetStats option 2 is set and no pointer has been pressed yet. It gates both
     * the tap tests and the per-frame pointer reset.
     */
    public static final boolean canShowOverlay() {
        if (NetStats.get(2) != 0 && !pointerUsed) {
            return false;
        }
        return true;
    }

    public static boolean isInRegion(int x, int y, int width, int height) {
        // Any tap is ignored while pendingKey is non-zero or while isBusy() is true.
        return checkRegion(x, y, width, height, pendingKey != 0 || isBusy());
    }

    // True when the pointer lies inside the given rectangle (with a one-pixel margin).
    public static boolean checkRegion(int x, int y, int width, int height, boolean disabled) {
        if (disabled) {
            return false;
        }
        // 0,0 is the cleared pointer, so no region is hit until a new tap arrives.
        if (pointerX <= 0 && pointerY <= 0) {
            return false;
        }
        if (!canShowOverlay()) {
            return false;
        }
        // The region grows by one pixel on each side and the pointer is a 2x2 box, so a tap just
        // outside the edge still counts.
        return Collision.intersects(x - 1, y - 1, width + 2, height + 2, pointerX, pointerY, 2, 2);
    }

    /**
     * Fills from the origin with the given width and height in the given colour.
     */
    private static void fillBackground(Graphics graphics, int color, int x, int y, int width, int height) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
    }

    /**
     * One world step per frame: the player's camera and combat first, then NPCs, map objects,
     * ground items and other players. Those on screen are offered to player.considerTarget with
     * kinds 2, 4, 5 and 1, and finally the player's effects tick.
     */
    public final void updateGame() {
        if (player != null) {
            player.updateCamera();
            // Combat only runs when neither a load nor a map change is under way. Otherwise auto
            // fight is cleared and the player stops attacking.
            if (player.inCombat && !WorldState.loading && !WorldState.changingMap) {
                if (player.canAttack(player.getTarget())) {
                    player.attack();
                } else {
                    player.approachTarget();
                    if (!PlayerCharacter.autoFight) {
                        // A mounted player (horse > 0) uses animation 0 while approaching the
                        // target, others animation 3.
                        player.setAnimation(player.horse > 0 ? 0 : 3);
                    }
                }
            } else {
                PlayerCharacter.autoFight = false;
                player.stopAttack();
            }
            // The map view follows the player's position after combat movement.
            MapRenderer.centerOn(player.posX, player.posY);
        }
        if (Npc.all != null) {
            for (int i = 0; i < Npc.all.length; ++i) {
                if (Npc.all[i] != null) {
                    Npc.all[i].update();
                    // Hidden NPCs and NPCs outside the view are updated but not offered as
                    // targets.
                    if (player != null && !Npc.all[i].isHidden() && visible(Npc.all[i].posX, Npc.all[i].posY, Npc.all[i].width, Npc.all[i].height)) {
                        player.considerTarget((byte) 2, i, Npc.all[i].posX, Npc.all[i].posY);
                    }
                }
            }
            // Auto-play: with player flag 11, out of combat and actionMode other than 2, the
            // player walks to the first visible NPC in currentZoneId. When there is none, request
            // 2135 with the zone fields goes out instead.
            if (player != null && !player.inCombat && PlayerCharacter.actionMode != 2 && player.hasFlag(11)) {
                boolean requested = false;
                for (int j = 0; j < Npc.all.length; ++j) {
                    if (Npc.all[j] != null && Npc.all[j].zoneId == currentZoneId
                            && !Npc.all[j].isHidden()) {
                        try {
                            NetSender.walkToNpc(j);
                            requested = true;
                        } catch (Exception ex) {
                        }
                        // Only the first matching NPC is tried. If walkToNpc threw, requested
                        // stays false and 2135 is sent.
                        break;
                    }
                }
                if (!requested) {
                    final ByteArrayOutputStream stream = connection.createMessage(2135);
                    autoPlay.writeZone(stream);
                    connection.send(stream);
                }
            }
        }
        if (mapObjects != null) {
            for (int i = 0; i < mapObjects.length; ++i) {
                if (mapObjects[i] != null && visible(mapObjects[i].posX, mapObjects[i].posY, mapObjects[i].width, mapObjects[i].height)) {
                    if (player != null && mapObjects[i].state != 1) {
                        player.considerTarget((byte) 4, i, mapObjects[i].posX, mapObjects[i].posY);
                    }
                }
            }
        }
        for (int k = 0; k < groundItems.size(); ++k) {
            final Item item = (Item) groundItems.elementAt(k);
            if (currentMapId != item.mapId) {
                // the item belongs to another map
                instance.groundItems.removeElement(item);
                activeItems.removeElement(item);
                // The index steps back so the element that moved into slot k is not skipped.
                --k;
            } else if (player != null && visible(item.posX, item.posY, item.width, item.height) && item.canCollect()) {
                player.considerTarget((byte) 5, item.id, item.posX, item.posY);
            }
        }
        final Enumeration elements = players.elements();
        while (elements.hasMoreElements()) {
            final Monster monster = (Monster) elements.nextElement();
            // Monsters update only when alive, visible, with an actionId other than -1, and while
            // no load or map change is under way.
            if (monster.hp > 0 && monster.visible && !WorldState.changingMap && !WorldState.loading && monster.actionId != -1) {
                monster.update();
            }
            // Players in view are offered as targets, as map objects and ground items are.
            if (player != null && monster.hp > 0 && monster.visible && visible(monster.posX, monster.posY, monster.width, monster.height)) {
                player.considerTarget((byte) 1, monster.charId, monster.posX, monster.posY);
            }
        }
        if (player != null) {
            player.updateEffects();
        }
    }

    public static void setDisplay(Displayable displayable) {
        Display.getDisplay(gameApp).setCurrent(displayable);
    }

    /**
     * Status 2 only shows a message. Otherwise the collect request goes out and a 2-second
     * transition starts full; with frameDelay 70 that is 2000 / 70 = 28 frames.
     */
    public final void collectItem(Item item) {
        if (item.status == 2) {
            openScreen("B\u1ea1n ch\u01b0a \u0111\u1ee7 \u0111i\u1ec1u ki\u1ec7n \u0111\u1ec3 thu th\u1eadp v\u1eadt ph\u1ea9m n\u00e0y!",
                    (byte) 0);
            return;
        }
        connection.sendCollect(item.id);
        startTransition(true, 2, (byte) 1);
    }

    // Draws the right-hand status lines starting at y and returns the y below them.
    final int drawStatusLines(int y) {
        // iconX is where the chat icons end, or 10 when there is no chat panel. The mail icon is
        // placed relative to it.
        int iconX = 10;
        if (instance.chatPanel != null) {
            iconX = instance.chatPanel.drawIcons(y - 5);
        }
        if (hasNewMail) {
            final Image icon = getTileImage(0, 7);
            // Blinks: drawn for 5 frames, then hidden for 5.
            if (frameTick / 5 % 2 == 0) {
                Graphics2.drawImage(graphics, icon, iconX - 10, y, 24);
            }
            // Anchor 24 is TOP|RIGHT, so the icon lies left of iconX - 10, and the tap region is
            // placed the same way.
            if (isInRegion(iconX - 10 - icon.getWidth(), y, icon.getWidth(), icon.getHeight())) {
                if (player.vipLevel > 0) {
                    // The pointer is cleared first so a single tap sends only one request.
                    pointerX = 0;
                    pointerY = 0;
                    connection.send(connection, "S:13210");
                } else {
                    showText("Ch\u1ee9c n\u0103ng check mail t\u1eeb xa ch\u1ec9 m\u1edf cho ng\u01b0\u1eddi ch\u01a1i vip",
                            false);
                }
            }
            y += 12;
        } else if (iconX > 10) {
            y += 12;
        }
        if (instance.chatPanel != null) {
            if (instance.chatPanel.drawUnreadRow(y + 2)) {
                y += 14;
            }
            if (instance.chatPanel.drawPartnerRow(y - 2)) {
                y += 14;
            }
        }
        // The PK score line shows in PK mode or whenever a PK title is set.
        if (player.isPkMode() || !player.pkTitle.equals("")) {
            drawOutlinedText(new StringBuffer().append("\u0110i\u1ec3m PK:").append(player.pkPoints).toString(), viewWidth - 5, y, HudText.getColor(11), HudText.getColor(8), 24, false);
            y += lineHeight;
        }
        if (!player.pkTitle.equals("")) {
            drawOutlinedText(player.pkTitle, screenWidth - 5, y, HudText.getColor(11), 0, 24, true);
            y += lineHeight;
        }
        if (countdownActive) {
            // Elapsed seconds are derived from frames: with frameDelay 70 and frameTick 100, 7
            // seconds have passed, so a 30-second countdown shows 23.
            final int remaining = countdownSeconds - frameTick * frameDelay / 1000;
            graphics.setColor(0);
            TextUtil.drawString(new StringBuffer().append("\u0110\u1ebfm ng\u01b0\u1ee3c").append(remaining)
                    .append("Gi\u00e2y").toString(), screenWidth - 5, y, 24);
            // The countdown switches off once 0 or less has been drawn.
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
                final int turn = frameTick / 30 % (hintLines.length - 1);
                HudText.drawString(hintLines[turn + 1], 10, y - 3 - lineHeight, 11);
            }
            HudText.drawString(hintLines[0], 10, y, 11);
            // Restores outline colour 1 for other HudText callers.
            HudText.outlineColor = 1;
        }
    }

    public final void drawCooldownArc(final Graphics graphics, final int x, final int y, int elapsed, final int total) {
        // A 16-pixel font is drawn with size 18; any other font size uses its own value. The
        // diameter is twice the size.
        final byte size = fontSize == 16 ? (byte) 18 : fontSize;
        final int diameter = size << 1;
        final int arcX = x - size / 2;
        final int arcY = y - size / 2;
        // elapsed is capped at three quarters of total: a total of 40 caps it at 30, giving
        // arcSweep * 30 / 40 degrees.
        if (elapsed > total * 3 / 4) {
            elapsed = total * 3 / 4;
        }
        // The clip keeps only the 18x18 square at x,y, so the arc shows as a wedge over the slot
        // icon. The clip is reset to the whole view right after.
        graphics.setClip(x, y, 18, 18);
        graphics.setColor(3355443);
        // total must not be 0, since the sweep is divided by it.
        graphics.fillArc(arcX, arcY, diameter, diameter, 90, arcSweep * elapsed / total);
        graphics.setClip(0, 0, viewWidth, viewHeight);
    }

    /**
     * Category 4 shows the score above the row. Then three currency rows follow at fixed fractions
     * of the width; on a 240-pixel screen silver is at 140, bound coins at 80 and copper at 20.
     */
    public final void drawBottomBar(int y, final boolean showScore) {
        final int centerX = HudLayout.CENTER_X;
        if (showScore) {
            switch (category) {
                case 4: {
                    HudText.drawCentered(new StringBuffer().append("\u79ef\u5206: ").append(score).toString(),
                            centerX, y - lineHeight / 2, 40, 0);
                    break;
                }
                default:
                    break;
            }
        }
        drawCurrencyRow((screenWidth << 1) / 3 - 20, y, 0);
        drawCurrencyRow(screenWidth / 3, y, 2);
        drawCurrencyRow(20, y, 1);
    }

    // Draws one icon followed by its amount in the digit strip of image 41.
    public final void drawCurrencyRow(int x, int y, int kind) {
        final Image icon = getTileImage(0, 10);
        final Image icon2 = getTileImage(0, 9);
        final Image icon3 = getTileImage(0, 8);
        // Image 41 is a strip of ten digit cells, so one cell is a tenth of its width.
        final Image digits = getIcon(41);
        final int digitWidth = digits.getWidth() / 10;
        switch (kind) {
            case 0: {
                Graphics2.drawImage(graphics, icon, x, y, 20);
                Graphics2.drawNumber(graphics, digits, silver, x + 20, y + 2, digitWidth, 20);
                return;
            }
            case 1: {
                Graphics2.drawImage(graphics, icon2, x, y, 20);
                Graphics2.drawNumber(graphics, digits, copperAmount, x + 20, y + 2, digitWidth, 20);
                return;
            }
            case 2: {
                Graphics2.drawImage(graphics, icon3, x, y, 20);
                Graphics2.drawNumber(graphics, digits, boundCoins, x + 20, y + 2, digitWidth, 20);
                break;
            }
            default:
                break;
        }
    }


  /**
   * Draws a floating number that rises as animIndex grows. Kind 1 and 3 are drawn negative with a
   * badge (3 adds a second icon), 2 shows a single image with no number and is also used for a
   * score of 0, and 4 and 5 are drawn positive with icon 49.
   */
  public static void drawHitNumber(int x, int y, int score, byte animIndex, byte kind, boolean isSelf) {

    if (score == 0) {
      kind = 2;
    }

    // The lift follows a parabola: animIndex 3 gives 3 * 11 - 9 / 3 + 10 = 40 pixels above y.
    int liftY = y - (animIndex * 11 - animIndex * animIndex / 3 + 10);
    int imgId = 42;

    switch (kind) {
    case 1:
      Image img = getIcon(isSelf? 47 : 48);
      Graphics2.drawImage(graphics, img, x - 10, liftY + 5, 24);
      // isSelf picks digit strip 42 rather than 43.
      imgId = isSelf? 42 : 43;
      score = -Math.abs(score);
      break;
    case 2:
      img = getIcon(50);
      Graphics2.drawRegion(graphics, img, 0, 0, img.getWidth(), img.getHeight(), 0, x, liftY, 17);

      // Only the image is drawn for this kind; no number follows.
      return;
    case 3:
      imgId = isSelf? 42 : 44;
      score = -Math.abs(score);
      img = getIcon(isSelf? 47 : 48);
      Graphics2.drawImage(graphics, img, x - 10, liftY + 5, 24);
      img = getIcon(51);
      Graphics2.drawImage(graphics, img, x - 30, liftY - 3, 24);
      break;
    case 4:
    case 5:
      imgId = 45;
      score = Math.abs(score);
      img = getIcon(49);
      Graphics2.drawImage(graphics, img, x - 10, liftY, 24);
      break;
    }

    // Kinds outside 1 to 5 reach here with strip 42 and the score as given.
    Image img = getIcon(imgId);

    int letterW = img.getWidth() / 10;
    Graphics2.drawNumber(graphics, img, score, x - 10, liftY, letterW, 20);
  }

  /**
   * The tip is only stored while noticeTimer runs, so it shows after a cursor move and is dropped
   * otherwise.
   */
  public final void setTip(String s, int x, int y) {
    if (noticeTimer > 0) {
      this.lastNotice = s;
      noticeX = (short)x;
      noticeY = (short)y;
    }
  }

  /**
   * True while any modal overlay is up or screen 24 is current. isInRegion then ignores taps.
   */
  public static boolean isBusy() {
    return messageBoxOpen || awaitingPick || actionMenuOpen || readOnlyListOpen ||
        optionBoxOpen || toastTimer > 0 || screenId == 24;
  }

  /**
   * command must be at least two characters with ':' second, as in "L:42". A one-character
   * command throws at charAt(1).
   */
  public final void handleCommand(String command, final String s) {
    if (command.equals(""))
      return;
    char startChar = command.charAt(0);
    // Only commands whose second character is ':' are handled; others are ignored.
    if (command.charAt(1) != ':')
      return;
    // 'B' opens the rest through platformRequest, 'F' does nothing, 'L' switches local screens and
    // forms, and 'S' sends a server request.
    switch (startChar) {
    case 'B':
      // MIDlet.platformRequest
      try {
        gameApp.platformRequest(command.substring(2, command.length()));
      } catch (Exception ne) {
      }
      return;
    case 'F':
      return;
    case 'L':
      // The id after "L:" must be decimal, or parseInt throws to the caller.
      final int id = Integer.parseInt(command.substring(2, command.length()));
      switch (id) {
        case 24:
          // L:24 while chat is open returns to the map instead of opening the menu.
          if (chatOpen) {
            resetState();
            break;
          }
          // Assigns screenId directly, so the state-24 setup in setGameState is not run from here.
          screenId = 24;
          break;
        case 27:
          this.chatPanel.open((byte) 1, s, true);
          break;
        case 32:
          openInfo("Kiểm tra thông tin", s);
          break;
        case 33:
          openChatForm((byte) 1);
          break;
        case 34:
          openChatForm((byte) 2);
          break;
        // These ids are accepted but change nothing here.
        case 36: case 123: case 150: case 251:
          break;
        case 42:
          resetState();
          startTransition(false, 20, (byte) 2);
          break;
        case 52:
          openChatForm((byte) 20);
          break;
        case 114:
          // s must be a decimal menu state for this id.
          final byte menuState = (byte) Integer.parseInt(s);
          chatPanel.open(menuState, "", true);
          break;
        case 119:
          openChatForm((byte) 0);
          break;
        case 120:
          showForm((byte) 11);
          break;
        case 210: case 213:
          // 210 shows form 15 and 213 form 37, the same forms setGameState shows for those states.
          showForm(id == 213 ? (byte) 37 : (byte) 15);
          break;
        case 211: case 212:
          showForm(id == 211 ? (byte) 16 : (byte) 36);
          break;
        default:
          // Any other id becomes a full state change through changeState.
          changeState(id);
          return;
      }
      break;
    case 'S':
      // The extra argument becomes one more "&" field: "S:12202" with s "1" sends "S:12202&1".
      if (s != null)
        command = command + "&" + s;
      connection.send(connection, command);
      // Keys stay blocked and the wait animation shows until a reply clears this or the timeout in
      // paint fires.
      awaitingReply = true;
      break;
    }
  }

  public static boolean visible(final int x, final int y, final int w, final int h) {
    // World coordinates become view ones by subtracting the camera offset. x is the object's
    // horizontal centre and y its bottom, so the box spans from x - w/2 and y - h.
    if (Collision.intersects(x - Camera.offsetX - (w >> 1), y - Camera.offsetY - h, w, h, 0, 0, viewWidth, viewHeight))
      return true;
    return false;
  }

  public static boolean inRange(final int x, final int y, final int radius) {
    // The comparison includes the radius itself.
    if (Geometry.distance(x, y, player.posX, player.posY) <= radius)
      return true;
    return false;
  }

  public static void drawGold(final int x, final int y) {
    // Nothing is drawn when icon 40 is missing.
    Image img = getIcon(40);
    if (img == null)
      return;
    int w = img.getWidth() / 10;

    // clockTime holds hundredths: 1205 draws "12", the separator cell, then "05", because a zero
    // is padded when the remainder is below 10.
    Graphics2.drawNumber(graphics, img, clockTime / 100, x - w / 2, 2, w, 24);
    Image icon = getIcon(39);
    // Icon 39 is a strip with one cell per palette colour; cell 7 is the separator drawn between
    // hours and minutes.
    int iconW = icon.getWidth() / ColorPalette.colors.length;
    Graphics2.drawRegion(graphics, icon, iconW * 7, 0, iconW, icon.getHeight(), 0, x - w / 2, 2, 20);

    int iX = x + (iconW - 2);
    if (clockTime % 100 < 10) {
      Graphics2.drawNumber(graphics, img, 0, iX, 2, w, 20);
      iX += w;
    }
    Graphics2.drawNumber(graphics, img, clockTime % 100, iX, 2, w, 20);
  }

  public static short toScaledTime(final int value) {
    // A zero frameDelay throws ArithmeticException. For value 120 and frameDelay 40 this gives 3000, and
    // results above 32767 wrap when cast to short.
    return (short) (value * 1000 / frameDelay);
  }

  // Maps a key code (digit keys or their QWERTY letters first, then the game action,
  // then the soft keys) to a single input bit.
  private static int keyToFlag(final int keyCode, final int gameAction) {
    switch (keyCode) {
      // The game-action switch is only reached for codes not listed here, so a key that is also a
      // game action gets its digit bit.
      case KEY_POUND: case 'j': return 4096;
      case KEY_STAR: case 'u': return 2048;
      case KEY_NUM0: case 'm': return 2;
      case KEY_NUM1: case 'r': return 4;
      case KEY_NUM2: case 't': return 8;
      case KEY_NUM3: case 'y': return 16;
      case KEY_NUM4: case 'f': return 32;
      case KEY_NUM5: case 'g': return 64;
      case KEY_NUM6: case 'h': return 128;
      case KEY_NUM7: case 'v': return 256;
      case KEY_NUM8: case 'b': return 512;
      case KEY_NUM9: case 'n': return 1024;
      default:
        switch (gameAction) {
          case UP: return 8192;
          case LEFT: return 32768;
          case RIGHT: return 65536;
          case DOWN: return 16384;
          case FIRE: return 131072;
          default:
            switch (keyCode) {
              // Raw soft-key codes of different handsets: this group becomes 524288 (back) and the
              // next group 262144.
              case -203: case -22: case -11: case -7: case 22:
                return 524288;
              case -202: case -21: case -10: case -6: case 21:
                return 262144;
              default:
                return 0;
            }
        }
    }
  }

  /**
   * Opens the message box with text wrapped to screenWidth - hud.margin and stores boxMode. Mode 5
   * becomes a number prompt instead, and every mode other than 0, 2, 4, 6, 7, 8 and 9 first
   * switches to state 4.
   */
  public final void openScreen(String text, byte boxMode) {
    awaitingReply = false;
    // Cancels any pending progress action, so an earlier transition does not finish behind the
    // box.
    pendingAction = 0;
    messageBoxOpen = true;
    boxLines = TextUtil.wrap(text, screenWidth - hud.margin);
    messageBoxMode = boxMode;

    Config.menuShowing = false;
    // Mode 5 text is "prompt&value&max": "Buy&1&20" prompts "Buy" with a maximum of 20. Without
    // both separators the maximum stays 99.
    if (messageBoxMode == 5) {
      final int firstAmp = text.indexOf("&");
      final int secondAmp = text.indexOf("&", firstAmp + 1);
      String prompt = text, value = "";
      int price = 99;
      if (firstAmp >= 0)
        prompt = text.substring(0, firstAmp);
      if (firstAmp >= 0 && secondAmp >= 0) {
        value = text.substring(firstAmp + 1, secondAmp);
        // The maximum must be decimal, or parseInt throws to the caller.
        price = Integer.parseInt(text.substring(secondAmp + 1));
      }
      showPrompt(prompt, value, price);
      return;
    } else {
	  // Switching to state 4 here resets the cursors and closes any action list before the box is
	  // shown.
	  if (messageBoxMode != 2
		&& messageBoxMode != 0
		&& messageBoxMode != 6
		&& messageBoxMode != 4
		&& messageBoxMode != 9
		&& messageBoxMode != 7
		&& messageBoxMode != 8)
	    changeState(4);
	  }

    // An empty text dismisses the box at once through the 262144 handling of its mode.
    if (text == null || text.equals("")) {
      onCommand(262144);
    }
  }

  /**
   * Opens the option box: the text wrapped to screenWidth - 110 above the detail choices, with the
   * cursor on 0.
   */
  public final void openDetail(final String text, final String detail[]) {
    final int textWidth = screenWidth - 90 - 20;
    awaitingReply = false;
    optionBoxOpen = true;
    cursorPos = 0;
    boxLines = text == null ? null : TextUtil.wrap(text, textWidth);
    listLines = detail;
  }

  private void startTransition(final boolean startFull, final int seconds, final byte action) {
    pendingAction = action;
    // The duration becomes frames: 2 seconds at frameDelay 70 gives 28.
    progressTotal = toScaledTime(seconds);
    progressTicks = 0;
    awaitingReply = true;
    // When startFull is true the counter starts full at the scaled duration, otherwise it starts at
    // zero.
    bonusCount = startFull ? progressTotal : 0;
  }

  /**
   * The text reaches form 17 through errorMessage.
   */
  public final void showTextForm(final String text) {
    errorMessage = text;
    showForm((byte) 17);
  }

  /**
   * 30 frames, about 2 seconds at 70 ms per frame.
   */
  public final void showText(final String text, final boolean wait) {
    showTextWithIcon(text, wait, (byte) 30);
  }

  public final void showTextWithIcon(final String text, final boolean wait, final byte time) {
	    toastWaits = wait;
	    // Wrapped 40 pixels narrower than the screen.
	    toastLines = TextUtil.wrap(text, screenWidth - 40);
	    toastTimer = time;
	  }

  public final void openChatForm(byte channel) {
	    // The form reads formChannel when it opens, so it is set before showForm.
	    chatPanel.formChannel = channel;
	    showForm((byte) 8);
	  }

  public final void showForm(byte id) {
    connection2.show(id);
  }

  public final void openPrivateChatForm(final String text) {
	    // The form reads formPartner when it opens, so it is set before the form is shown.
	    chatPanel.formPartner = text;
	    connection2.show((byte) 12);
	  }

  /**
   * Drops chat state, deselects on the connection, clears NetStats and refreshes the connection.
   */
  public final void closeSession() {
    chatPanel.clear();
    connection.select((byte) -1);
    NetStats.clear();
    connection.refresh();
  }

	  public final void openMailForm(String recipient, boolean keepForm) {
	    // A recipient containing the fixed name in this check sends request 9004 instead of
	    // filling the recipient field.
	    if (recipient.indexOf("Chăm sóc khác hàng") == -1) {
	      // With keepForm set, an empty recipient keeps the current slotNames[1].
	      if ((!keepForm) || (keepForm && (!recipient.equals("")))) {
	        slotNames[1] = recipient;
	      }
	    } else {
	      ByteArrayOutputStream stream = connection.createMessage(9004);
	      connection.send(stream);
	    }
	    // Only a call without keepForm resets the form fields and paging before state 36 is entered.
	    if (!keepForm) {
	      slotNames[0] = "";
	      slotNames[2] = "";
	      slotNames[3] = "Không";
	      buffDescs = null;
	      tradeAmounts[0] = 0;
	      choiceIds[0] = 0;
	      choiceAmounts[0] = 0;
	      choiceCounts[0] = 0;
	      baseX = 1;
	      scrollOffset = 0;
	      baseY = 0;
	    }
	    changeState(36);
	  }
  /**
   * Stops the player, switches to state 24, and asks for the main entries or for the activity list
   * when the cached list is missing or its first label shows it is not the activity list.
   */
  private void openMenuPanel(boolean mainMenu) {
    mainMenuShown = mainMenu;
    player.stopAction();
    changeState(24);
    if (mainMenuShown) {
      if (menuPanel.entries == null) {
        connection.requestEntries();
        return;
      }
    }
    else {
      if (menuPanel.labels == null || !menuPanel.labels[0].equals("Hoạt động"))
        connection.requestActivities();
    }
  }

  /**
   * Returns to the map (state 4) with every overlay flag cleared, the Config counters reset and
   * charMenu's resources released. It also marks the session as in game.
   */
  public final void resetState() {
    if (!inGame)
      inGame = true;

    isRetrying = false;
    Config.state = 0;

    Config.counter = 0;
    Config.percent = 100;
    actionCooldown = 0;
    awaitingPick = false;
    messageBoxOpen = false;
    optionBoxOpen = false;
    chatOpen = false;
    confirmOpen = false;
    cancelled = false;
    actionMenuOpen = false;
    infoOpen = false;
    previewOpen = false;
    infoShown = false;
    // Resources are released before the state change so state 4 starts without them.
    charMenu.releaseResources();
    changeState(4);
    finished = false;
  }

  /**
   * Does nothing while a cooldown runs. Otherwise it resets to the map and starts a 120-second
   * cooldown: 120000 / 70 = 1714 frames.
   */
  public final void startCooldown() {
    if (actionCooldown > 0)
      return;
    resetState();
    actionCooldown = toScaledTime(120);
  }

  /**
   * actionTargetId carries the item or player id the chosen action will send, or -1 when there is
   * none.
   */
  public final void openList(final String list[], final int count) {
    actionMenuOpen = true;
    readOnlyListOpen = false;
    actionOptions = list;
    actionIndex = 0;
    actionTargetId = count;
  }

  private void resetPanels() {
    // Clears chat, leaves the world on the connection and hides the loader.
    chatPanel.clear();
    connection.leaveWorld();
    Config.showLoading(false, (byte) - 1, false, false, null);
  }
  public final void openReadOnlyList(final String list[], final int count) {
    actionMenuOpen = false;
    readOnlyListOpen = true;
    actionOptions = list;
    actionIndex = 0;
    actionTargetId = count;
  }
  /**
   * Compares the highlighted option with s using equals. The encoding exception path returns
   * false.
   */
  public final boolean matchesOption(final String s) {
    try {
      // actionIndex indexes actionOptions, and both list openers reset it to 0.
      final String option = actionOptions[actionIndex];
      final boolean match = option.equals(s);
      String decoded = new String(s.getBytes(), "utf-8");
      return match;
    } catch (UnsupportedEncodingException uee) {
      uee.printStackTrace();
    }
    return false;
  }

  /**
   * A maximum of 0 or less cannot be entered, so value is shown as a plain message instead.
   * inputMax keeps that value, which onCommand checks on screen 39 to offer a top-up.
   */
  public final void showPrompt(final String prompt, final String value, final int price) {
    if (price <= 0) {
      inputMax = price;
      openScreen(value, (byte) 0);
      return;
    }
    chatDraft = prompt;
	awaitingPick = true;
	// The prompt always opens at 0, so typed digits build the amount from scratch.
	inputValue = 0;
    inputMax = price;
  }

  /**
   * Opens the info text with content wrapped to screenWidth - ColorPalette.padding, scrolled to
   * the top.
   */
  public final void openInfo(final String title, final String content) {
    infoTitle = title;
    listLines = TextUtil.wrap(content, screenWidth - ColorPalette.padding);
    infoOpen = true;
    awaitingReply = false;
    infoScrollStops = 0;
    infoTopLine = 0;
  }

  protected final void keyPressed(final int keyCode) {
	  // store the keys
	    heldKey = keyToFlag(keyCode, getGameAction(keyCode));
	    processKey(heldKey);
	  }
  protected final void keyReleased(final int keyCode) {
	  heldKey = 0;
	  final int flag = keyToFlag(keyCode, getGameAction(keyCode));
	  // onGameKey switches on its first argument, so releasing any key on screen 4 stops the
	  // player's movement.
	  onGameKey(screenId, flag);
  }
  protected final void keyRepeated(final int keyCode) {
    final int gameAction = getGameAction(keyCode);
  }

  final void allocSlots() {
    // Sixteen entries per table: two bars of eight shortcut keys.
    slotIds = new short[16];
    slotPotions = new byte[16];
    slotKinds = new byte[16];
    slotCounts = new byte[16];
    slotCooldowns = new short[16];
    slotAmounts = new short[16];
    enchants = new byte[16];
    slotCooldownTotals = new short[16];
    armors = new short[16];
    weapons = new byte[16];
    ranks = new short[16];

  }
  public static void allocNpcs() {
    // npcCount must be set before this. A negative count throws NegativeArraySizeException.
    Npc.all = new Npc[npcCount];
    for (int i = 0; i < npcCount; i++)
      Npc.all[i] = new Npc();
  }
  public final void allocNpcTables(final int size) {
    // All eleven NPC tables get the same size, so one index addresses a row across them.
    Npc.ids = new short[size];
    Npc.names = new String[size];
    Npc.icons = new short[size];
    Npc.prices = new int[size];
    Npc.types = new byte[size];
    Npc.levels = new byte[size];
    Npc.classes = new byte[size];
    Npc.attacks = new short[size];
    Npc.defenses = new short[size];
    Npc.genders = new byte[size];
    Npc.flags = new byte[size];
  }
  public static void allocMapObjects() {
    // mapObjectCount must be set before this; a negative count throws.
    mapObjects = new MapObject[mapObjectCount];
    for (int i = 0; i < mapObjectCount; i++)
      mapObjects[i] = new MapObject();
  }

public static void doNothing() { }

  /** On entering screen 30: asks for the attribute panel (readAllocation) and waits for it. */
  final void prepareAttributePanel() {
    awaitingReply = true;
    connection.send(connection.createMessage(ItemDialog.ALLOCATION_REQUEST));
  }
final void initItems() {
	  // Fresh four-entry tables with the cursor back at 0.
	  itemCursor = 0;
	  itemNames = new String[4];
	  itemIds = new int[4];
	  itemValues = new int[4];
	  price = new short[4];
	  itemTypes = new byte[4];
	  rankNeeds = new int[4];
	  topped = new int[4];
}


	public static boolean isInsideMap(int x, int y, boolean through) {
		// Pixels map to 16-pixel tiles: x 40, y 20 is tile (2, 1).
		int tx = x / 16;
		int ty = y / 16;
		// The bounds exclude 0, so pixels on the left and top edges count as outside. When through is
		// set, any inside point passes without the walkability check.
		if (x > 0 && x < tileMap.pixelWidth && y > 0 && y < tileMap.pixelHeight) {
			if (through)
				return true;
			return tileMap.isWalkable(tx, ty);
		}
		return false;
	}



  /** Dispatches a key code to the handler of the current screen or open overlay. */
  private void processKey(int key) {
    // While paused, every key is dropped and toastTimer keeps its value.
    if (Status.paused) {
      return;
    }
    // Any key that gets past the pause check dismisses the toast.
    toastTimer = 0;
    // Subject to the pause check above, pendingAction 2 closes the confirm dialog on the next key, and
    // that same key is then handled normally.
    if (pendingAction == 2) {
      awaitingReply = false;
      pendingAction = 0;
    }
    // Nothing below runs while a reply is awaited or Status.locked is set. The toast was still
    // cleared above.
    if (!awaitingReply && !Status.locked) {
      if (infoOpen) {
        switch (key) {
          case 8192:
            // Up stops at the first line instead of wrapping.
            if (--this.infoTopLine < 0) {
              this.infoTopLine = 0;
            }
            break;
          case 16384:
            // infoTopLine is clamped to the range 0 to infoScrollStops - 1 instead of wrapping.
            if (++this.infoTopLine > this.infoScrollStops - 1) {
              this.infoTopLine = (byte) (this.infoScrollStops - 1);
            }
            break;
          case 524288:
            infoOpen = false;
            inputLocked = false;
            break;
          default:
            break;
        }
        // Digit 0 (key 2) on an in-game screen other than 4, 23 and 24 closes the info text and
        // returns to the map, if this canvas is showing.
        if (key == 2 && inGame && screenId != 4 && screenId != 23 && screenId != 24 && !awaitingPick
            && Display.getDisplay(gameApp).getCurrent() == instance) {
          resetState();
          infoOpen = false;
        }
        return;
      }
      // While previewOpen is set, the four keys 8192, 16384, 32768 and 65536 are swallowed. Key 524288
      // applies the scene layout before clearing the flag.
      if (this.previewOpen) {
        switch (key) {
          case 8192:
          case 16384:
          case 32768:
          case 65536:
            return;
          case 524288:
            applyLayoutFromScene();
            this.previewOpen = false;
            break;
          default:
            break;
        }
        return;
      }
      // With finished set, a confirmed positive amount refreshes GameApp and resets to the map. A
      // result of 0 closes the prompt, and -1 keeps waiting.
      if (awaitingPick && finished) {
        int digit;
        if ((digit = inputDigit(key)) > 0) {
          GameApp.refresh();
          finished = false;
          instance.resetState();
          return;
        }
        if (digit == 0) {
          awaitingPick = false;
          finished = false;
        }
        return;
      }
      // A confirmed amount goes out as "S:1"+code+"&"+errorMessage+"&"+amount: code 2101, text "x"
      // and 5 give "S:12101&x&5".
      if (awaitingPick && messageBoxOpen) {
        int digit;
        if ((digit = inputDigit(key)) > 0) {
          // baseX keeps the amount that was sent.
          this.baseX = (short) digit;
          awaitingPick = false;
          messageBoxOpen = false;
          connection.send(connection, new StringBuffer().append("S:1")
                          .append(this.code).append("&").append(this.errorMessage).append("&").append(digit).toString());
          return;
        }
        if (digit == 0) {
          awaitingPick = false;
          messageBoxOpen = false;
        }
        return;
      }
      // messageBoxOpen sends keys to onCommand, except on screen 21 with messageBoxMode 2, which falls through
      // to the later checks.
      if (messageBoxOpen && (screenId != 21 || screenId == 21 && this.messageBoxMode != 2)) {
        onCommand(key);
        return;
      }
      if (optionBoxOpen) {
        switch (key) {
          case 8192:
            // cursorPos wraps over listLines in both directions. The early return on wrap has the
            // same effect as the break.
            if (--this.cursorPos < 0) {
              this.cursorPos = (byte) (this.listLines.length - 1);
              return;
            }
            break;
          case 16384:
            if (++this.cursorPos > this.listLines.length - 1) {
              this.cursorPos = 0;
              return;
            }
            break;
          case 131072:
          case 262144:
            optionBoxOpen = false;
            // On screen 39 the option box is the top-up question: choice 0 sends 14305, and any
            // other choice only closes it.
            if (screenId == 39) {
              switch (this.cursorPos) {
                case 0:
                  connection.send(connection, "S:14305");
                  break;
                default:
                  break;
              }
              return;
            }
            // Elsewhere the choice index is sent back with code and confirmFlag: code 2310, flag 4
            // and choice 1 give "S:12310&4&1".
            connection.send(connection,
                            new StringBuffer().append("S:1").append(this.code).append("&").append(this.confirmFlag)
                            .append("&").append(this.cursorPos).toString());
            return;
          case 524288:
            optionBoxOpen = false;
            break;
          default:
            break;
        }
        return;
      }
      // Keys are dropped while the countdown runs.
      if (countdownActive) {
        return;
      }
      // While an action menu or cancel is pending, only keys 131072 and 262144 reach the screen
      // handlers. All other keys go to moveActionCursor at the end.
      if (!actionMenuOpen && !readOnlyListOpen || key == 131072 || key == 262144) {
        switch (screenId) {
          // Any key on the splash screen continues to state 13, which restarts as state 1.
          case 0:
            changeState(13);
            break;
          case 1:
          case 8:
          case 9:
          case 13:
          case 30:
          case 49:
          case 60:
          case 62:
          case 63:
          case 112:
            this.charMenu.onKey(key);
            break;
          case 2:
          case 122:
            handleSettingsKey(key);
            break;
          case 3:
          case 53:
            switch (key) {
              case 524288:
                changeState(1);
                break;
              default:
                break;
            }
            break;
          case 4:
            handleMapKey(key);
            break;
          case 5:
            moveMenuCursor(key, true);
            break;
          case 11:
            switch (key) {
              case 32768:
                // baseX wraps over the entries of Strings.optionNames[0].
                if (--this.baseX < 0) {
                  this.baseX = (byte) (Strings.optionNames[0].length - 1);
                }
                break;
              case 65536:
                if (++this.baseX > Strings.optionNames[0].length - 1) {
                  this.baseX = 0;
                }
                break;
              case 131072:
              case 262144:
                // The chosen option is written to NetStats.values[0] and saved before the screen
                // changes.
                NetStats.values[0] = (byte) this.baseX;
                NetStats.save(true);
                if (screenId == 5) {
                  changeState(1);
                  break;
                }
                changeState(112);
                break;
              case 524288:
                if (screenId == 5) {
                  changeState(1);
                  break;
                }
                changeState(112);
                break;
              default:
                break;
            }
            break;
          case 12:
            moveMenuCursor(key, false);
            break;
          case 21:
            // Back on screen 21 with confirmOpen set goes to state 114, which shows form 4,
            // instead of reaching the battle menu.
            if (confirmOpen && key == 524288) {
              changeState(114);
              break;
            }
            this.battleMenu.handleKey(connection, key);
            break;
          case 22:
            this.chatPanel.handleChannelsKey(key);
            break;
          case 23:
            this.chatPanel.handleLinesKey(key);
            break;
          case 24:
            this.menuPanel.handleKey(key);
            break;
          case 35:
            handleTradeOfferKey(key);
            break;
          case 36:
            // Compose actions by position: 0 opens form 9, 1 sends 12202&1, 2 asks for a silver
            // amount, 3 requests the item list, 4 clears the attachment, and 5 sends the mail.
            if (actionMenuOpen) {
              if (key != 131072 && key != 262144) {
                break;
              }
              actionMenuOpen = false;
              switch (this.actionIndex) {
                case 0:
                  showForm((byte) 9);
                  break;
                case 1:
                  connection.send(connection, "S:12202&1");
                  break;
                case 2:
                  showPrompt(Strings.composeMessages[0], Strings.composeMessages[1], this.silver);
                  break;
                case 3:
                  awaitingReply = true;
                  connection.send(connection, "S:12214&4");
                  break;
                case 4:
                  this.slotNames[3] = "Không";
                  this.choiceIds[0] = 0;
                  this.choiceAmounts[0] = 0;
                  this.choiceCounts[0] = 0;
                  break;
                case 5:
                  // Sending needs slotNames[0] to be non-empty; otherwise a message is shown and
                  // nothing goes out.
                  if (this.slotNames[0].equals("")) {
                    showText(Strings.composeMessages[2], true);
                    break;
                  }
                  connection.sendMail();
                  break;
                default:
                  break;
              }
              break;
            }
            // inputDigit returns 0 or more only on confirm or cancel, so typed digits keep the
            // prompt open here.
            if (awaitingPick) {
              int digit = inputDigit(key);
              // With a list selection pending, the entry under the cursor is taken as the choice.
              // The digit is stored as its quantity in choiceAmounts[0].
              if (pickingItem && digit >= 0) {
                int index = moveCursor(131072);
                this.choiceIds[0] = this.entries[index].id;
                int breakPos = this.entries[index].name.indexOf("/n");
                this.slotNames[3] = breakPos > 0 ? this.entries[index].name.substring(0, breakPos) : this.entries[index].name;
                this.resultKinds[0] = this.entries[index].kind;
                this.choiceCounts[0] = this.entries[index].level;
                this.resultExtras[0] = this.entries[index].extra;
                this.choiceAmounts[0] = (short) digit;
                pickingItem = false;
                awaitingPick = false;
                break;
              }
              // Without a pending list pick, the amount goes into tradeAmounts[0].
              if (digit >= 0) {
                this.tradeAmounts[0] = digit;
                awaitingPick = false;
              }
              break;
            }
            if (pickingItem) {
              int itemIndex;
              if ((itemIndex = moveCursor(key)) >= 0 && this.entries != null
                  && itemIndex < this.entries.length && this.entries[itemIndex].id > 0) {
                // Fire (131072) inspects the entry with 12215 instead of attaching it.
                if (key == 131072) {
                  connection.send(connection,
                                  new StringBuffer().append("S:12215&0&1&").append(this.entries[itemIndex].id)
                                  .append("&").append(this.entries[itemIndex].serial).toString());
                  break;
                }
                // Only bind types other than 0 and 3 can be attached; the others show a message.
                if (this.entries[itemIndex].bindType != 3 && this.entries[itemIndex].bindType != 0) {
                  this.choiceIds[0] = this.entries[itemIndex].id;
                  int breakPos;
                  if ((breakPos = this.entries[itemIndex].name.indexOf("/n")) > 0) {
                    this.slotNames[3] = this.entries[itemIndex].name.substring(0, breakPos);
                  } else {
                    this.slotNames[3] = this.entries[itemIndex].name;
                  }
                  // The shown name gets 8 pad characters and "X" plus the quantity appended.
                  this.slotNames[3] = new StringBuffer().append(this.slotNames[3]).append(TextFormat.pad(8))
                                      .append("X").append(this.entries[itemIndex].quantity).toString();
                  this.resultKinds[0] = this.entries[itemIndex].kind;
                  this.choiceCounts[0] = this.entries[itemIndex].level;
                  this.resultExtras[0] = this.entries[itemIndex].extra;
                  // In this path choiceAmounts[0] holds the entry serial, while the pick path above
                  // stores a digit there.
                  this.choiceAmounts[0] = this.entries[itemIndex].serial;
                  pickingItem = false;
                  break;
                }
                openScreen(Strings.composeMessages[3], (byte) 0);
              }
              break;
            }
            switch (key) {
              case 8192:
                // Up moves the row only while infoTopLine is 0.
                if (this.infoTopLine == 0 && --this.scrollOffset < 0) {
                  this.scrollOffset = 0;
                }
                // At scrollOffset 2 the key first walks infoTopLine down to 0. Only a later press
                // moves scrollOffset off row 2.
                if (this.scrollOffset == 2 && --this.infoTopLine < 0) {
                  this.infoTopLine = 0;
                }
                break;
              case 16384:
                // Down stops at row 2, the scrolling text row.
                if (++this.scrollOffset > 2) {
                  this.scrollOffset = 2;
                }
                // While on row 2, infoTopLine advances but stays within 0 to infoScrollStops - 1.
                if (this.scrollOffset == 2 && ++this.infoTopLine > this.infoScrollStops - 1) {
                  this.infoTopLine = (byte) (this.infoScrollStops - 1);
                }
                break;
              case 131072:
                showForm((byte) 9);
                break;
              case 262144:
                openList(Strings.composeActions, -1);
                break;
              case 524288:
                openScreen(Strings.composeMessages[4], (byte) 2);
                break;
              default:
                break;
            }
            break;
          case 37:
          case 38:
            if (actionMenuOpen) {
              if (key != 131072 && key != 262144) {
                break;
              }
              actionMenuOpen = false;
              // On screen 37 every option goes to applyReceivedMailAction, and actionIndex is ignored.
              if (screenId == 37) {
                applyReceivedMailAction();
                break;
              }
              switch (this.actionIndex) {
                case 0:
                  if (this.choiceIds[0] > 0) {
                    connection.send(connection,
                                    new StringBuffer().append("S:12215&0&2&").append(this.choiceIds[0]).toString());
                  }
                  break;
                case 1:
                  connection.send(connection,
                                  new StringBuffer().append("S:13203&1&").append(this.choiceIds[2]).append("&")
                                  .append(this.choiceIds[1]).toString());
                  break;
                case 2:
                  if (this.choiceIds[1] == 0) {
                    if (this.choiceIds[2] == 0) {
                      showText(Strings.sentMailMessages[4], true);
                      break;
                    }
                    // When index 1 is zero the step wraps back. Index 1 takes the value in
                    // configValues[13] picked by NetStats.settings[14], and index 2 drops by one
                    // before the request is sent with index 1 minus one. If index 2 is also zero,
                    // a message is shown and nothing is sent.
                    this.choiceIds[1] = Integer.parseInt(Strings.configValues[13][NetStats.settings[14]]);
                    this.choiceIds[2]--;
                  }
                  connection.send(connection,
                                  new StringBuffer().append("S:13203&0&").append(this.choiceIds[2])
                                  .append("&").append(this.choiceIds[1] - 1).toString());
                  break;
                case 3:
                  connection.send(connection,
                                  new StringBuffer().append("S:13203&0&").append(this.choiceIds[2])
                                  .append("&").append(this.choiceIds[1] + 1).toString());
                  break;
                default:
                  break;
              }
              break;
            }
            switch (key) {
              case 8192:
                if (--this.infoTopLine < 0) {
                  this.infoTopLine = (byte) (this.infoScrollStops - 1);
                }
                break;
              case 16384:
                if (++this.infoTopLine > this.infoScrollStops - 1) {
                  this.infoTopLine = 0;
                }
                break;
              case 131072:
              case 262144:
                // Confirm opens the action list for received mail (37) or sent mail (38).
                openList(screenId == 37 ? Strings.receivedMailActions : Strings.sentMailActions, -1);
                break;
              case 524288:
                // Back sends 13201&0 from screen 37 and 13201&1 from screen 38.
                connection.send(connection,
                                new StringBuffer().append("S:13201&").append(screenId - 37).toString());
                break;
              default:
                break;
            }
            break;
          case 39: {
            byte minShopRows = hud.storeRows;
            // Ceiling division gives the bag row count. Example: 10 entries in 4 columns gives 2 +
            // 1 = 3 rows. The shop count below uses the same rule, and maxRows never falls below
            // hud.storeRows.
            int bagRows = this.entries.length / this.hud.itemColumns
                        + (this.entries.length % this.hud.itemColumns > 0 ? 1 : 0);
            // Rows 0 to maxRows - 1 address the shop grid, and rows maxRows to maxRows + bagRows - 1
            // address the bag grid. Every cursor and index sum below depends on this split.
            int maxRows = Math.max(minShopRows, this.counts.length / this.hud.storeColumns
                                   + (this.counts.length % this.hud.storeColumns > 0 ? 1 : 0));
            if (awaitingPick) {
              int digit;
              if ((digit = inputDigit(key)) > 0) {
                awaitingPick = false;
                String text = null;
                // Shop rows build a buy confirmation and bag rows a sell confirmation. Both open
                // in mode 2, which onCommand answers with 13301 or 13302.
                if (this.cursorRow < maxRows) {
                  if (this.actionIndex == 0) {
                    String label;
                    String[] parts;
                    text = new StringBuffer().append(Strings.shopMessages[0]).append("[")
                           .append((parts = TextUtil.split(label = this.labels[this.cursorIndex], "/")) != null
                                   ? parts[0] : label)
                           .append("|00]").append(digit).append(Strings.shopMessages[1])
                           .append(digit * this.prices[this.cursorIndex]).toString();
                    switch (this.category) {
                      case 0:
                        text = new StringBuffer().append(text).append("Ngân lượng?").toString();
                        break;
                      case 1:
                        text = new StringBuffer().append(text).append("Xu?").toString();
                        break;
                      case 2:
                        text = new StringBuffer().append(text).append("Xu khóa?").toString();
                        break;
                      case 4:
                        text = new StringBuffer().append(text).append("Danh vọng?").toString();
                        break;
                      default:
                        break;
                    }
                  }
                } else {
                  // A "/n" break in the name is removed for the sentence.
                  int breakPos = this.entries[this.cursorIndex].name.indexOf("/n");
                  String itName = this.entries[this.cursorIndex].name;
                  if (breakPos != -1) {
                    itName = new StringBuffer().append(itName.substring(0, breakPos))
                             .append(itName.substring(breakPos + 2)).toString();
                  }
                  text = new StringBuffer().append(Strings.shopMessages[2]).append(digit).append("个[")
                         .append(itName).append(Strings.shopMessages[3])
                         .append(digit * this.entries[this.cursorIndex].price)
                         .append("Ngân lượng").append("?").toString();
                }
                openScreen(text, (byte) 2);
              }
              break;
            }
            if (actionMenuOpen) {
              if (key != 131072 && key != 262144) {
                moveActionCursor(key);
                break;
              }
              actionMenuOpen = false;
              if (matchesOption("So sánh")) {
                connection.send(connection, new StringBuffer().append("S:12809&")
                                .append(this.actionTargetId).toString());
                break;
              }
              if (matchesOption("Xem lại")) {
                connection.send(connection, new StringBuffer().append("S:13700&0&")
                                .append(this.actionTargetId).toString());
                break;
              }
              if (matchesOption("Kiểm tra")) {
                int source = 2;
                // Inspecting a bag row sends source 1; shop rows send 2.
                if (this.cursorRow < maxRows + bagRows && this.cursorRow >= maxRows && this.entries != null) {
                  source = 1;
                }
                connection.send(connection,
                                new StringBuffer().append("S:12215&0&").append(source).append("&")
                                .append(this.actionTargetId).toString());
                break;
              }
              if (matchesOption("Mua")) {
                int count = 0;
                switch (this.category) {
                  case 0:
                    // The offered quantity is what the balance for this category can pay, capped
                    // at 99. Example: spendableSilver 500 and price 20 offers 25. Category 3 leaves it at
                    // 0.
                    count = this.spendableSilver / this.prices[this.cursorIndex];
                    break;
                  case 1:
                    count = this.copperAmount / this.prices[this.cursorIndex];
                    break;
                  case 2:
                    count = this.boundCoins / this.prices[this.cursorIndex];
                    break;
                  case 4:
                    count = this.score / this.prices[this.cursorIndex];
                    break;
                  default:
                    break;
                }
                if (count > 99) {
                  count = 99;
                }
                showPrompt(Strings.shopMessages[4], Strings.shopMessages[5], count);
                break;
              }
              if (matchesOption("Bán")) {
                // A single item skips the amount prompt: inputValue is set to 1 and the
                // confirmation opens at once.
                if (this.entries[this.cursorIndex].quantity <= 1) {
                  this.inputValue = 1;
                  String itName = TextUtil.plainName(this.entries[this.cursorIndex].name);
                  openScreen(new StringBuffer().append(Strings.shopMessages[6]).append(itName)
                             .append(Strings.shopMessages[7]).append(this.entries[this.cursorIndex].price)
                             .append("Ngân lượng").toString(), (byte) 2);
                  break;
                }
                // Larger stacks prompt for an amount of up to their quantity.
                showPrompt(Strings.shopMessages[8], Strings.shopMessages[9], this.entries[this.cursorIndex].quantity);
              }
              break;
            }
            switch (key) {
              case 8192:
                if (--this.cursorRow < 0) {
                  this.cursorRow = (byte) (maxRows + bagRows - 1);
                }
                // Moving onto the last bag row pulls the column back to the last filled cell.
                // Example: bagCount 7, bagColumns 4, maxRows 2, cursorRow 3: the row offset is 1,
                // so any colIndex of 3 or more becomes 7 - 4 - 1 = 2.
                if (this.cursorRow == maxRows + bagRows - 1
                    && (this.cursorRow - maxRows) * this.hud.itemColumns + this.colIndex >= this.bagCount) {
                  this.colIndex = (byte) (this.bagCount - (this.cursorRow - maxRows) * this.hud.itemColumns - 1);
                }
                noticeTimer = 30;
                break;
              case 16384:
                if (++this.cursorRow >= maxRows + bagRows) {
                  this.cursorRow = 0;
                }
                if (this.cursorRow == maxRows + bagRows - 1
                    && (this.cursorRow - maxRows) * this.hud.itemColumns + this.colIndex >= this.bagCount) {
                  this.colIndex = (byte) (this.bagCount - (this.cursorRow - maxRows) * this.hud.itemColumns - 1);
                }
                noticeTimer = 30;
                break;
              case 32768:
                if (--this.colIndex < 0) {
                  this.colIndex = (byte) (this.hud.itemColumns - 1);
                }
                // On shop rows cursorRow - maxRows is negative, so this clamp can only fire on bag
                // rows.
                if ((this.cursorRow - maxRows) * this.hud.itemColumns + this.colIndex >= this.bagCount) {
                  this.colIndex = (byte) (this.bagCount - (this.cursorRow - maxRows) * this.hud.itemColumns - 1);
                }
                noticeTimer = 30;
                break;
              case 65536:
                if (++this.colIndex > this.hud.itemColumns - 1) {
                  this.colIndex = 0;
                }
                if ((this.cursorRow - maxRows) * this.hud.itemColumns + this.colIndex >= this.bagCount) {
                  this.colIndex = 0;
                }
                noticeTimer = 30;
                break;
              case 131072:
              case 262144: {
                // Shop cells: flag 1 adds the compare and review options, ids of 10000 or more add
                // compare only, and other cells get buy and inspect.
                if (this.cursorRow < maxRows && this.counts != null) {
                  int cell;
                  if ((cell = this.cursorRow * this.hud.storeColumns + this.colIndex) < this.counts.length
                      && this.counts[cell] > 0) {
                    this.cursorIndex = cell;
                    int itemId = this.counts[cell];
                    if (this.flags[cell] == 1) {
                      openList(new String[] {"Mua", "So sánh", "Xem lại", "Kiểm tra"}, itemId);
                    } else if (this.counts[cell] >= 10000) {
                      openList(new String[] {"Mua", "So sánh", "Kiểm tra"}, itemId);
                    } else {
                      openList(new String[] {"Mua", "Kiểm tra"}, itemId);
                    }
                  }
                  break;
                }
                int cell;
                if (this.cursorRow < maxRows + bagRows && this.cursorRow >= maxRows && this.entries != null
                    && ((cell = (this.cursorRow - maxRows) * this.hud.itemColumns + this.colIndex) < this.entries.length
                        && this.entries[cell].id != 0)) {
                  this.cursorIndex = cell;
                  // Bag cells can only be sold in category 0; other categories offer inspect only.
                  if (this.category == 0) {
                    openList(new String[] {"Bán", "Kiểm tra"}, this.entries[cell].id);
                  } else {
                    openList(new String[] {"Kiểm tra"}, this.entries[cell].id);
                  }
                }
                break;
              }
              case 524288:
                // Back: item types 3 and 4 return to the menu panel, category 1 sends 13304, and
                // the rest go back to the map.
                if (this.itemType != 3 && this.itemType != 4) {
                  if (this.category == 1) {
                    pickingItem = false;
                    connection.send(connection, "S:13304");
                    break;
                  }
                  resetState();
                  break;
                }
                pickingItem = false;
                changeState(24);
                break;
              default:
                break;
            }
            break;
          }
          case 40:
          case 310:
            if (actionMenuOpen) {
              if (key != 131072 && key != 262144) {
                break;
              }
              actionMenuOpen = false;
              switch (this.actionIndex) {
                case 0:
                  connection.send(connection, "S:13451&1");
                  break;
                case 1:
                  connection.send(connection, "S:13451&2");
                  break;
                case 2:
                  initMenu();
                  break;
                case 3:
                  connection.select(0);
                  break;
                default:
                  break;
              }
              break;
            }
            // Screen 40 with actionState above 0 uses the item grid: a confirmed cell selects its
            // entry id, state 3 also selects category index + 1, and cancel (-2) returns to the
            // rows.
            if (this.actionState > 0 && screenId != 310) {
              int itemIndex;
              if ((itemIndex = moveCursor(key)) >= 0 && itemIndex < this.entries.length) {
                connection.select(this.entries[itemIndex].id);
              }
              if (this.actionState == 3 && itemIndex >= 0) {
                if (itemIndex <= Strings.tabNames.length - 2) {
                  connection.select(itemIndex + 1);
                }
                break;
              }
              if (itemIndex == -2) {
                this.actionState = 0;
              }
              break;
            }
            switch (key) {
              case 8192:
                // baseX toggles between two rows, and baseY wraps over eight columns.
                if (--this.baseX < 0) {
                  this.baseX = 1;
                }
                break;
              case 16384:
                if (++this.baseX > 1) {
                  this.baseX = 0;
                }
                break;
              case 32768:
                if (--this.baseY < 0) {
                  this.baseY = 7;
                }
                break;
              case 65536:
                if (++this.baseY > 7) {
                  this.baseY = 0;
                }
                break;
              case 131072:
              case 262144:
                // Screen 310 confirms directly with connection.select(confirmFlag).
                if (screenId == 310) {
                  connection.select(this.confirmFlag);
                  break;
                }
                openList(Strings.rankMenu, -1);
                break;
              case 524288:
                if (screenId == 310) {
                  // Back on screen 310 sends 13521 when actionState is 1 and 12210 otherwise, then
                  // clears both fields.
                  if (this.actionState == 1) {
                    connection.send(connection, "S:13521");
                  } else {
                    connection.send(connection, "S:12210");
                  }
                  instance.actionState = 0;
                  instance.confirmFlag = 0;
                  break;
                }
                resetState();
                break;
              default:
                break;
            }
            break;
          case 41:
            if (key == 524288) {
              resetState();
            }
            break;
          case 54:
            if (pickingItem) {
              if (actionMenuOpen) {
                if (key != 131072 && key != 262144) {
                  break;
                }
                if (matchesOption("Kiểm tra")) {
                  connection.send(connection,
                                  new StringBuffer().append("S:12215&0&1&").append(this.actionTargetId).append("&")
                                  .append(this.entries[this.cursorRow * this.hud.itemColumns + this.colIndex].serial)
                                  .toString());
                } else if (matchesOption("Thêm")) {
                  // The add request sends actionTargetId twice after requestKind.
                  connection.send(connection,
                                  new StringBuffer().append("S:13407&").append(this.requestKind).append("&")
                                  .append(this.actionTargetId).append("&").append(this.actionTargetId).toString());
                } else if (matchesOption("Xem lại")) {
                  connection.send(connection,
                                  new StringBuffer().append("S:13700&2&").append(this.actionTargetId).toString());
                }
                actionMenuOpen = false;
                break;
              }
              int itemIndex;
              if ((itemIndex = moveCursor(key)) >= 0 && itemIndex < this.entries.length
                  && this.entries[itemIndex].id > 0) {
                openList(new String[] {"Thêm", "Kiểm tra"}, this.entries[itemIndex].id);
              }
              break;
            }
            switch (key) {
              case 8192:
                if (--this.baseX < 0) {
                  this.baseX = 2;
                }
                break;
              case 16384:
                if (++this.baseX > 2) {
                  this.baseX = 0;
                }
                break;
              case 131072:
              case 262144:
                // Option 0 asks for the list with requestKind 1, option 1 uses requestKind 2 (or
                // clears a set counts[2] instead), and option 2 submits counts[0] and counts[2]
                // with 13408.
                switch (this.baseX) {
                  case 0:
                    this.requestKind = 1;
                    connection.send(connection, new StringBuffer().append("S:13406&").append(this.requestKind).toString());
                    break;
                  case 1:
                    // NetStats 1 and 2 need counts[0] to be nonzero. Otherwise they fall back to
                    // option 0 with a message.
                    if (this.counts[0] == 0) {
                      this.baseX = 0;
                      showText(Strings.refineMessages[0], true);
                      break;
                    }
                    if (this.counts[2] > 0) {
                      this.counts[2] = 0;
                      break;
                    }
                    this.requestKind = 2;
                    connection.send(connection, new StringBuffer().append("S:13406&").append(this.requestKind).toString());
                    break;
                  case 2:
                    if (this.counts[0] == 0) {
                      this.baseX = 0;
                      showText(Strings.refineMessages[0], true);
                      break;
                    }
                    connection.send(connection,
                                    new StringBuffer().append("S:13408&0&").append(this.counts[0])
                                    .append("&").append(this.counts[2]).toString());
                    break;
                  default:
                    break;
                }
                break;
              case 524288:
                resetState();
                break;
              default:
                break;
            }
            break;
          case 55:
            handleForgeResetKey(key);
            break;
          case 56:
            handleLevelTransferKey(key);
            break;
          case 57:
            handleInlayKey(key);
            break;
          case 58:
            handleForgeOptionsKey(key);
            break;
          case 61:
            this.chatPanel.handleChatKey(key);
            break;
          case 121:
            switch (key) {
              case 8192:
                // Up and Down both toggle baseX between 0 and 1; confirm sends it as the page.
                this.baseX = (byte) (this.baseX == 0 ? 1 : 0);
                break;
              case 16384:
                this.baseX = (byte) (this.baseX == 0 ? 1 : 0);
                break;
              case 131072:
              case 262144:
                this.pageIndex = (byte) this.baseX;
                connection.send(connection,
                                new StringBuffer().append("S:12910&1&").append(this.pageIndex).toString());
                break;
              case 524288:
                changeState(24);
                break;
              default:
                break;
            }
            break;
          case 214:
            switch (key) {
              case 8192:
                // No wrapping on this screen. Confirm acts only on rows 3 and 4 and sends
                // scrollOffset + 1 and cursorX2 + 1 as 1-based values.
                this.cursorRow--;
                break;
              case 16384:
                this.cursorRow++;
                break;
              case 32768:
                this.cursorX2--;
                break;
              case 65536:
                this.cursorX2++;
                break;
              case 131072:
                if (this.cursorRow == 3) {
                  connection.send(connection, new StringBuffer().append("S:18242&")
                                  .append(this.scrollOffset + 1)
                                  .append("&")
                                  .append(this.cursorX2 + 1).toString());
                  break;
                }
                if (this.cursorRow == 4) {
                  connection.send(connection, "S:18243");
                }
                break;
              case 524288:
                resetState();
                break;
              default:
                break;
            }
            break;
          case 271:
            switch (key) {
              case 8192:
                if (prizesShown) {
                  this.baseX--;
                  // With the prizes shown, baseX wraps within 0 to 8 - cursorX2 - 1. Example: cursorX2 2
                  // gives 0 to 5.
                  this.baseX = (short) (this.baseX < 0 ? 8 - this.cursorX2 - 1 : (int) this.baseX);
                }
                break;
              case 16384:
                if (prizesShown) {
                  this.baseX++;
                  this.baseX = this.baseX > 8 - this.cursorX2 - 1 ? (short) 0 : this.baseX;
                }
                break;
              case 32768:
                if (prizesShown) {
                  this.baseX--;
                  this.baseX = (short) (this.baseX < 0 ? 8 - this.cursorX2 - 1 : (int) this.baseX);
                }
                break;
              case 65536:
                if (prizesShown) {
                  this.baseX++;
                  this.baseX = this.baseX > 8 - this.cursorX2 - 1 ? (short) 0 : this.baseX;
                }
                break;
              case 131072:
              case 262144:
                if (!prizesShown) {
                  // Without the prizes shown, cursorX2 0 sends a request and opens the confirm dialog.
                  // Any other value starts spinning with frameTick, baseX and scrollOffset reset.
                  if (!spinning) {
                    if (this.cursorX2 == 0) {
                      connection.send(connection,
                                      new StringBuffer().append("S:15303&").append(this.cursorX2).toString());
                      awaitingReply = true;
                    } else {
                      frameTick = 0;
                      this.baseX = 0;
                      this.scrollOffset = 0;
                      spinning = true;
                    }
                  }
                  break;
                }
                // With prizes shown, confirm inspects the prize under the cursor through
                // choiceIds[baseX].
                connection.send(connection, new StringBuffer().append("S:12215&0&2&")
                                .append(this.choiceIds[this.baseX]).toString());
                break;
              case 524288:
                if (!prizesShown) {
                  resetState();
                  showText("Bạn có thể thông qua hệ thống Cửu cung cách trong<Thương thành>mục<rút thưởng>để vào giao diện rút thưởng!",
                           true);
                  break;
                }
                // Leaving with the prizes shown sends choiceIds[0] and clears both the spinning and
                // prizesShown flags.
                connection.send(connection, new StringBuffer().append("S:15302&")
                                .append(this.choiceIds[0]).toString());
                awaitingReply = true;
                spinning = false;
                prizesShown = false;
                break;
              default:
                break;
            }
            break;
          case 300:
            handleStorageKey(key);
            break;
          case 320:
            this.autoPlay.handleKey(key);
            break;
          default:
            break;
        }
        // Digit 0 on an in-game screen other than map, chat and menu leaves to the map. On the
        // trade screen it asks first, and scrollOffset 3 marks that question for onCommand.
        if (key == 2) {
          if (inGame && screenId != 4 && screenId != 23 && screenId != 24 && !awaitingPick) {
            if (Display.getDisplay(gameApp).getCurrent() == instance) {
              if (screenId != 35) {
                resetState();
                readOnlyListOpen = false;
                infoOpen = false;
                actionMenuOpen = false;
                return;
              }
              openScreen("Bạn có chắc muốn hủy lần giao dịch này không?",
                         (byte) 2);
              this.scrollOffset = 3;
              return;
            }
          } else if (screenId == 4) {
            // On the map, digit 0 also closes an open action list before chat opens.
            actionMenuOpen = false;
          }
        }
        return;
      }
      // Keys that reach here are list moves while an action menu or read-only list is open.
      moveActionCursor(key);
      return;
    }
  }

    
    /**
     * Handles a key press according to the current dialog mode and screen,
     * sending the matching request to the server.
     */
    private void onCommand(int key) {
        // Mode 10 is the revive question: pending targets and moves are dropped, 262144 answers 1,
        // 524288 answers 0, and other keys leave the box open.
        if (messageBoxMode == 10) {
            player.pendingTargets.removeAllElements();
            player.pendingMoves.removeAllElements();
            switch (key) {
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
                // Fire only acts in mode 0; in other modes the box stays open.
                if (messageBoxMode == 0) {
                    messageBoxOpen = false;
                    cancelled = false;
                    // With inputMax at 0 or below on screen 39 in category 1, a two-button prompt opens
                    // instead of sending. inputText is kept.
                    if (category == 1 && screenId == 39 && inputMax <= 0) {
                        openDetail("L\u01b0\u1ee3ng xu c\u1ee7a b\u1ea1n hi\u1ec7n t\u1ea1i kh\u00f4ng \u0111\u1ee7, c\u00f3 n\u1ea1p xu kh\u00f4ng?",
                                new String[]{"X\u00e1c nh\u1eadn", "H\u1ee7y b\u1ecf"});
                        return;
                    }
                    if (!inputText.equals("") && inputText != null) {
                        connection.send(connection, new StringBuffer().append("S:1").append(inputText).toString());
                        inputText = "";
                        awaitingReply = true;
                        return;
                    }
                }
                return;

            case 262144:
                // 262144 closes the box first and then acts according to the mode.
                messageBoxOpen = false;
                boxLines = null;
                switch (messageBoxMode) {
                    case 0:
                        messageBoxOpen = false;
                        cancelled = false;
                        if (category == 1 && screenId == 39 && inputMax <= 0) {
                            openDetail("L\u01b0\u1ee3ng xu c\u1ee7a b\u1ea1n hi\u1ec7n t\u1ea1i kh\u00f4ng \u0111\u1ee7, c\u00f3 n\u1ea1p xu kh\u00f4ng?",
                                    new String[]{"X\u00e1c nh\u1eadn", "H\u1ee7y b\u1ecf"});
                            return;
                        }
                        if (!inputText.equals("") && inputText != null) {
                            connection.send(connection, new StringBuffer().append("S:1").append(inputText).toString());
                            inputText = "";
                            awaitingReply = true;
                            return;
                        }
                        return;
                    case 1:
                        // Leaving the world: the map resets, 12904 goes out for a player with flag
                        // 1 and itemCursor above 0, the connection leaves, music stops and the
                        // loader shows.
                        tileMap.reset();
                        if (player.hasFlag(1) && itemCursor > 0) {
                            connection.send(connection, "S:12904");
                        }
                        connection.leave();
                        if (musicPlayer != null) {
                            musicPlayer.stop();
                        }
                        try {
                            Config.showLoading(true, (byte) -1, true, true, null);
                            return;
                        } catch (Exception exception) {
                            return;
                        }
                    case 2:
                        switch (screenId) {
                            case 1:
                            case 112:
                                // The exit itself happens in run() on the game thread, which
                                // checks exitPending on every frame.
                                exitPending = true;
                                // run() is called directly on this thread, with exitPending set
                                // first.
                                run();
                                return;
                            case 4:
                                // Only the first slot with gateLocks 0 whose tile passes the range
                                // check is used. gateLocks must be at least slotCount long.
                                for (byte idx = 0; idx < tileMap.gateCount; idx++) {
                                    if (gateLocks[idx] != 0) continue;
                                    int column = tileMap.gateTiles[idx] % tileMap.columns;
                                    int row = tileMap.gateTiles[idx] / tileMap.columns;
                                    int tileCenterX = (column << 4) + 8;
                                    int tileBottomY = (row << 4) + 16;
                                    // Distance is measured from the gate tile's bottom centre, 16
                                    // pixels at most.
                                    if (!inRange(tileCenterX, tileBottomY, 16)) continue;
                                    try {
                                        Config.showLoading(true, Config.loadingStep, true, true, null);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                    Config.setStep(0);
                                    connection.enterGate(idx);
                                    return;
                                }
                                return;
                            case 9:
                                // On the character list, sub-cursor 1 asks for details and 2 logs
                                // in with the highlighted name after freeing resources.
                                switch (charMenu.subCursor) {
                                    case 1:
                                        connection.requestCharacterInfo(charMenu.characterNames[charMenu.cursor]);
                                        return;
                                    case 2:
                                        releaseResources();
                                        connection.useEntry(charMenu.characterNames[charMenu.cursor], true);
                                        Config.showLoading(true, (byte) 5, true, true, null);
                                        return;
                                }
                                return;
                            case 30:
                                charMenu.saveAllocation();
                                return;
                            case 35:
                                // With scrollOffset 3 and any code but 3104, a 13101 request is
                                // sent and the state is reset. Otherwise the generic accept
                                // "S:1"+code+"&1&"+confirmFlag is sent and the state stays. For
                                // example, code 3104 and confirmFlag 7 give "S:13104&1&7".
                                if (scrollOffset == 3 && code != 3104) {
                                    connection.send(connection, new StringBuffer().append("S:13101&4&").append(confirmFlag).toString());
                                    resetState();
                                    return;
                                }
                                connection.send(connection, new StringBuffer().append("S:1").append(code).append("&").append(1).append("&").append(confirmFlag).toString());
                                return;
                            case 36:
                                resetState();
                                return;
                            case 37:
                            case 38:
                                // pendingCount is zeroed before applyReceivedMailAction runs.
                                pendingCount = 0;
                                applyReceivedMailAction();
                                return;
                            case 39: {
                                int maxRows = Math.max(hud.storeRows, counts.length / hud.storeColumns + (counts.length % hud.storeColumns > 0 ? 1 : 0));
                                // Nothing is sent for an amount of 0.
                                if (inputValue > 0) {
                                    if (actionIndex == 2) {
                                        // actionIndex 2 sends 13306 with the text of the first
                                        // form field.
                                        String text = new StringBuffer().append("S:13306&").append(itemType).append("&").append(counts[cursorIndex]).append("&").append(inputValue).append("&").append(connection2.firstField.getString()).toString();
                                        connection.send(connection, text);
                                        return;
                                    }
                                    if (actionIndex != 0) return;
                                    String text = cursorRow < maxRows
                                            ? new StringBuffer().append("S:13301&").append(itemType).append("&").append(counts[cursorIndex]).append("&").append(inputValue).toString()
                                            : new StringBuffer().append("S:13302&").append(entries[cursorIndex].id).append("&").append(entries[cursorIndex].serial).append("&").append(inputValue).toString();
                                    connection.send(connection, text);
                                    return;
                                }
                                return;
                            }
                            case 50:
                                resetPanels();
                                return;
                            case 60:
                                // A pending pet slot sends 14507 with prices[5]. Otherwise only
                                // baseX 0 outside allocation mode sends 14401.
                                if (petSlotPending) {
                                    connection.send(connection, new StringBuffer().append("S:14507&0&0&").append(prices[5]).toString());
                                    petSlotPending = false;
                                    return;
                                }
                                if (baseX == 0 && !charMenu.allocMode) {
                                    connection.send(connection, new StringBuffer().append("S:14401&0&").append(prices[5]).toString());
                                    return;
                                }
                                return;
                            case 118:
                                showForm((byte) 10);
                                return;
                            case 160: {
                                // activeSprites holds amount, product id and name as strings. They
                                // are parsed, then the list is cleared before the form fields are
                                // sent.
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
                                // Product 1 asks again through screen 160, keeping activeSprites
                                // for that screen.
                                if (productId == 1) {
                                    openScreen(String.valueOf(String.valueOf(new StringBuffer().append(Strings.topUpPrompt[0]).append(productName).append(Strings.topUpPrompt[1]))), (byte) 2);
                                    changeState(160);
                                    return;
                                }
                                activeSprites.removeAllElements();
                                // Amount 38 sends the selected choice index instead of text
                                // fields.
                                if (amount == 38) {
                                    String carrier = String.valueOf(String.valueOf(new StringBuffer().append("S:14300&3&").append(amount).append("&").append(productId).append("&").append(productName).append("&").append(connection2.choiceField.getSelectedIndex())));
                                    connection.send(connection, carrier);
                                    return;
                                }
                                // The first form field is used when it is not empty, otherwise the
                                // second.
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
                        // Mode 3 accepts with 1 and confirmFlag; its cancel below sends 2.
                        connection.send(connection, new StringBuffer().append("S:1").append(code).append("&").append(1).append("&").append(confirmFlag).toString());
                        return;
                    case 4:
                        // Modes 4 and 9 send "&1&" before errorMessage, while mode 6 omits the 1.
                        // confirmFlag 1 starts a transition, with argument 3 in mode 9 and 2 in the
                        // others.
                        connection.send(connection, new StringBuffer().append("S:1").append(code).append("&").append(1).append("&").append(errorMessage).toString());
                        awaitingReply = true;
                        if (confirmFlag == 1) {
                            startTransition(true, 2, (byte) 1);
                        }
                        return;
                    case 6:
                        connection.send(connection, new StringBuffer().append("S:1").append(code).append("&").append(errorMessage).toString());
                        awaitingReply = true;
                        if (confirmFlag == 1) {
                            startTransition(true, 2, (byte) 1);
                        }
                        return;
                    case 7:
                        // Mode 7 opens state 3, which builds and shows the help menu.
                        changeState(3);
                        return;
                    case 8:
                        connection.confirm();
                        return;
                    case 9:
                        if (code == 2116) {
                            actionCooldown = 0;
                        }
                        connection.send(connection, new StringBuffer().append("S:1").append(code).append("&").append(1).append("&").append(errorMessage).toString());
                        awaitingReply = true;
                        if (confirmFlag == 1) {
                            startTransition(true, 3, (byte) 1);
                        }
                        return;
                }
                return;

            case 524288: // Cancel key
                // Mode 0 ignores back and keeps the box open.
                if (messageBoxMode == 0) return;
                messageBoxOpen = false;
                boxLines = null;
                // Every cancel outside mode 0 clears petSlotPending, so a later screen 60 confirm takes
                // the 14401 path.
                petSlotPending = false;
                switch (messageBoxMode) {
                    case 2:
                        switch (screenId) {
                            case 35:
                                // scrollOffset 3 marks the trade cancel question, which back only
                                // closes. Any other box on the trade screen cancels the trade with
                                // sendCancel(2) and resets.
                                if (scrollOffset != 3) {
                                    connection.sendCancel((byte) 2);
                                    resetState();
                                    return;
                                }
                                return;
                            case 160:
                                activeSprites.removeAllElements();
                                showText("B\u1ea1n \u0111\u00e3 h\u1ee7y thao t\u00e1c n\u1ea1p xu", true);
                                // When inGame is set the state is reset. Otherwise it returns to
                                // state 1. The top-up parameters are dropped either way.
                                if (inGame) {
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
                                if (inGame) {
                                    resetState();
                                    return;
                                }
                                changeState(1);
                                return;
                            case 252:
                                showText("B\u1ea1n \u0111\u00e3 h\u1ee7y thao t\u00e1c n\u1ea1p xu", true);
                                resetState();
                                return;
                            default:
                                return;
                        }
                    case 3:
                        connection.send(connection, new StringBuffer().append("S:1").append(code).append("&").append(2).append("&").append(confirmFlag).toString());
                        awaitingReply = false;
                        return;
                    case 9:
                        // Mode 9 cancel sends 2 with errorMessage and keeps awaitingReply as it
                        // was.
                        connection.send(connection, new StringBuffer().append("S:1").append(code).append("&").append(2).append("&").append(errorMessage).toString());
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
    final int moveCursor(int key) {
        // Rows are the ceiling of bagCount / gridColumns, with at least 2. For example, 7 items
        // in 4 columns give 2 rows, with 3 cells in the last row.
        int rows = bagCount / hud.itemColumns + (bagCount % hud.itemColumns > 0 ? 1 : 0);
        int maxRows = rows > 2 ? rows : 2;
        switch (key) {
            case 8192: // Up
                --cursorRow;
                if (cursorRow < 0) {
                    cursorRow = (byte)(maxRows - 1);
                }
                if (cursorRow * hud.itemColumns + colIndex >= bagCount) {
                    // The column is pulled back to the last filled cell of a short row: bagCount
                    // 7, 4 columns and row 1 give at most column 2.
                    colIndex = (byte)(bagCount - 1 - cursorRow * hud.itemColumns);
                }
                // Every cursor move sets noticeTimer to 30.
                noticeTimer = 30;
                return -1;
            case 16384: // Down
                ++cursorRow;
                if (cursorRow > maxRows - 1) {
                    cursorRow = 0;
                }
                if (cursorRow * hud.itemColumns + colIndex >= bagCount) {
                    colIndex = (byte)(bagCount - 1 - cursorRow * hud.itemColumns);
                }
                noticeTimer = 30;
                return -1;
            case 32768: // Left
                --colIndex;
                if (colIndex < 0) {
                    colIndex = (byte)(hud.itemColumns - 1);
                }
                if (cursorRow * hud.itemColumns + colIndex >= bagCount) {
                    colIndex = (byte)(bagCount - cursorRow * hud.itemColumns - 1);
                }
                noticeTimer = 30;
                return -1;
            case 65536: // Right
                ++colIndex;
                if (colIndex > hud.itemColumns - 1) {
                    colIndex = 0;
                }
                if (cursorRow * hud.itemColumns + colIndex >= bagCount) {
                    // Moving right past the last filled cell wraps to column 0.
                    colIndex = 0;
                }
                noticeTimer = 30;
                return -1;
            case 131072:
            case 262144:
                // The index is returned without a bound check, so callers must check it against
                // their array, as handleInlayKey does.
                return cursorRow * hud.itemColumns + colIndex;
            case 524288: // Cancel
                // Cancel clears these four flags, including pickingItem, and reports -2.
                pickingItem = false;
                pickingFood = false;
                flagged = false;
                inputLocked2 = false;
                return -2;
            default:
                return -1;
        }
    }

    public final void drawMessage(String text) {
        hud.drawText(screenWidth >> 1, screenHeight >> 1, text, 17);
    }

    /**
     * Handles key presses in the settings menu: moves between entries,
     * changes the selected entry's value and saves on confirm.
     */
    private void moveMenuCursor(int key, boolean withFirstEntry) {
        switch (key) {
            case 8192: // Up
                --baseX;
                if (baseX < 0) {
                    baseX = (byte)(Strings.settingNames.length - 1);
                }
                // When withFirstEntry is false, entry 0 is skipped both ways. For example, with 5
                // settings, Up from 1 goes through 0 to 4, and Down from 4 goes through 0 to 1.
                if (!withFirstEntry) {
                    baseX = baseX == 0 ? (byte)(Strings.settingNames.length - 1) : baseX;
                }
                return;

            case 16384: // Down
                ++baseX;
                if (baseX > Strings.settingNames.length - 1) {
                    baseX = 0;
                }
                if (!withFirstEntry) {
                    baseX = baseX == 0 ? (byte) 1 : baseX;
                }
                return;

            case 32768: // Cycle backward / toggle
            case 65536: // Cycle forward / toggle
                int step = key == 32768 ? -1 : 1;
                if (baseX == 0 && withFirstEntry) {
                    // Entry 0 cycles NetStats.values[0] over Strings.settingOptions[0].
                    int next = NetStats.values[0] + step;
                    int wrapped = step < 0
                            ? (next < 0 ? Strings.settingOptions[baseX].length - 1 : next)
                            : (next > Strings.settingOptions[baseX].length - 1 ? 0 : next);
                    NetStats.values[0] = (byte)wrapped;
                    return;
                }
                // Entry 4 (setting 3) is the send interval: options 0, 1 and 2 become 1, 3 and 5,
                // the same mapping the constructor applies to the stored value.
                if (baseX - 1 == 3) {
                    int next = connection.getIntervalIndex() + step;
                    int wrapped;
                    switch (wrapped = step < 0
                            ? (next < 0 ? Strings.settingOptions[3].length - 1 : next)
                            : (next > Strings.settingOptions[3].length - 1 ? 0 : next)) {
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
                    NetStats.set(baseX - 1, wrapped);
                    return;
                }
                // Every other entry is an on/off toggle, so Left and Right do the same thing.
                int toggled = NetStats.get(baseX - 1) == 0 ? 1 : 0;
                NetStats.set(baseX - 1, toggled);
                return;

            case 131072:
            case 262144:
                // save receives withFirstEntry, so screen 5 saves with true and screen 12 with
                // false.
                NetStats.save(withFirstEntry);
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
    private void handleInlayKey(int key) {
        if (pickingItem) {
            // List is open, handle list-specific actions
            if (actionMenuOpen) {
                // Action menu is open, handle action selection
                switch (key) {
                    case 131072:
                    case 262144:
                        if (matchesOption("Ki\u1ec3m tra")) {
                            // The inspect request sends the serial of the cell under the cursor,
                            // with actionTargetId as the item id.
                            connection.send(connection, new StringBuffer().append("S:12215&0&1&").append(actionTargetId).append("&").append(entries[cursorRow * hud.itemColumns + colIndex].serial).toString());
                        } else if (matchesOption("Xem l\u1ea1i")) {
                            connection.send(connection, new StringBuffer().append("S:13700&0&").append(actionTargetId).toString());
                        } else if (matchesOption("Th\u00eam")) {
                            connection.send(connection, new StringBuffer().append("S:13407&").append(requestKind).append("&").append(actionTargetId).toString());
                        } else if (matchesOption("Kh\u1ea3m n\u1ea1m")) {
                            // The inlay option sends 13402 with counts[0] and slot 0, and leaves
                            // list mode.
                            connection.send(connection, new StringBuffer().append("S:13402&0&").append(counts[0]).append("&").append(0).append("&").append(actionTargetId).toString());
                            pickingItem = false;
                        }
                        actionMenuOpen = false;
                        break;
                }
            } else {
                // List is open but action menu is not
                int itemIndex = moveCursor(key);
                if (itemIndex >= 0 && itemIndex < entries.length) {
                    if (entries[itemIndex].id > 0) {
                        // With requestKind 4 the menu offers the option that sends 13402. Otherwise
                        // it offers the option that sends 13407.
                        String action = requestKind == 4 ? "Kh\u1ea3m n\u1ea1m" : "Th\u00eam";
                        openList(new String[]{action, "Ki\u1ec3m tra"}, entries[itemIndex].id);
                    }
                }
            }
        } else {
            // No list, navigate slots
            switch (key) {
                case 8192: // Up
                case 16384: // Down
                    // Up and Down switch between row 0 and the slot row, entering the slots at 1.
                    baseX = (short) (baseX == 0 ? 1 : 0);
                    break;
                case 32768: // Left
                    --baseX;
                    // Left and Right cycle slots 1 to 6 and never land on 0.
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
                            // requestKind is stored before sending and kept. The list menu label and
                            // the 13407 request later depend on it.
                            requestKind = 3;
                            connection.send(connection, new StringBuffer().append("S:13406&").append(requestKind).append("&").append(counts[0]).toString());
                            break;
                        default:
                            // counts must have at least 7 elements. A value of -1 sends 13403, 0
                            // sends 13406 with requestKind 4, and a positive value sends 13402 with
                            // the 0-based slot baseX - 1.
                            if (counts[baseX] == -1) {
                                connection.send(connection, new StringBuffer().append("S:13403&0&").append(counts[0]).toString());
                            } else if (counts[baseX] == 0) {
                                if (counts[0] <= 0) {
                                    baseX = 0;
                                    showText(Strings.notices[0], true);
                                    break;
                                }
                                requestKind = 4;
                                connection.send(connection, new StringBuffer().append("S:13406&").append(requestKind).append("&").append(counts[0]).toString());
                            } else if (counts[baseX] > 0) {
                                connection.send(connection, new StringBuffer().append("S:13402&0&").append(counts[0]).append("&").append(1).append("&").append(baseX - 1).toString());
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


    private void handleForgeResetKey(int key) {
        if (pickingItem) {
            if (actionMenuOpen) {
                if (key == 131072 || key == 262144) {
                    if (matchesOption("Kiểm tra")) {
                        // The selected entry is addressed row-major: with hud.itemColumns = 5,
                        // cursorRow = 2 and colIndex = 3 it is entries[13].
                        connection.send(connection, new StringBuffer().append("S:12215&0&1&").append(actionTargetId).append("&").append(entries[cursorRow * hud.itemColumns + colIndex].serial).toString());
                    } else if (matchesOption("Xem lại")) {
                        connection.send(connection, new StringBuffer().append("S:13700&0&").append(actionTargetId).toString());
                    } else if (matchesOption("Thêm")) {
                        // The add request sends sub-code 0 with the picked id.
                        connection.send(connection, new StringBuffer().append("S:13461&0&0&").append(actionTargetId).toString());
                    }
                    actionMenuOpen = false;
                }
                return;
            }
            int idx;
            if ((idx = moveCursor(key)) >= 0 && idx < entries.length && entries[idx].id > 0) {
                openList(new String[]{"Thêm", "Kiểm tra"}, entries[idx].id);
            }
            return;
        }
        // baseX runs 0 to 2: Up and Down wrap over all three, Left and Right swap 1 and 2 and move
        // from 0 to 1.
        switch (key) {
            case 8192:
                if (--baseX < 0) { baseX = 2; }
                break;
            case 16384:
                if (++baseX > 2) { baseX = 0; }
                break;
            case 32768:
                baseX = (short) (baseX == 1 ? 2 : 1);
                break;
            case 65536:
                baseX = (short) (baseX == 1 ? 2 : 1);
                break;
            case 131072:
            case 262144:
                switch (baseX) {
                    case 0:
                        // Option 0 requests the list with 13406&11 only while counts[1] is empty;
                        // otherwise it shows a prompt.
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

    private void handleForgeOptionsKey(int key) {
        if (pickingItem) {
            if (actionMenuOpen) {
                if (key == 131072 || key == 262144) {
                    if (matchesOption("Kiểm tra")) {
                        connection.send(connection, new StringBuffer().append("S:12215&0&1&").append(actionTargetId).append("&").append(entries[cursorRow * hud.itemColumns + colIndex].serial).toString());
                    } else if (matchesOption("Thêm")) {
                        connection.send(connection, new StringBuffer().append("S:13463&0&0&").append(actionTargetId).toString());
                    } else if (matchesOption("Xem lại")) {
                        connection.send(connection, new StringBuffer().append("S:13700&0&").append(actionTargetId).toString());
                    }
                    actionMenuOpen = false;
                }
                return;
            }
            int idx;
            if ((idx = moveCursor(key)) >= 0 && idx < entries.length && entries[idx].id > 0) {
                openList(new String[]{"Thêm", "Kiểm tra"}, entries[idx].id);
            }
            return;
        }
        switch (key) {
            case 8192:
                // The cursor only moves once counts[0] holds an item, wrapping over six rows.
                if (counts[0] > 0 && --baseX < 0) { baseX = 5; }
                break;
            case 16384:
                if (counts[0] > 0 && ++baseX > 5) { baseX = 0; }
                break;
            case 131072:
            case 262144:
                // With counts[0] at 0 or selection 0, confirm always sends the request with
                // requestKind 8. A label equal to Strings.choices[0] sends nothing.
                if (counts[0] > 0 && baseX != 0) {
                    if (labels[baseX].equals(Strings.choices[1])) {
                        connection.send(connection, new StringBuffer().append("S:13463&0&2&").append(actionTargetId).toString());
                    } else if (!labels[baseX].equals(Strings.choices[0])) {
                        connection.send(connection, new StringBuffer().append("S:13463&0&3&").append(actionTargetId).append("&").append(baseX).toString());
                    }
                } else {
                    requestKind = 8;
                    connection.send(connection, new StringBuffer().append("S:13406&").append(requestKind).toString());
                }
                break;
            case 524288:
                resetState();
                break;
        }
    }

    private void handleLevelTransferKey(int key) {
        if (pickingItem) {
            if (actionMenuOpen) {
                if (key == 131072 || key == 262144) {
                    if (matchesOption("Kiểm tra")) {
                        connection.send(connection, new StringBuffer().append("S:12215&0&1&").append(actionTargetId).append("&").append(entries[cursorRow * hud.itemColumns + colIndex].serial).toString());
                    } else if (matchesOption("Thêm")) {
                        // Add sends 16000 with the current row baseX, the picked id and counts[0].
                        connection.send(connection, new StringBuffer().append("S:16000&0&").append(baseX).append("&").append(actionTargetId).append("&").append(counts[0]).toString());
                    }
                    actionMenuOpen = false;
                }
                return;
            }
            int idx;
            if ((idx = moveCursor(key)) >= 0 && idx < entries.length && entries[idx].id > 0) {
                openList(new String[]{"Thêm", "Kiểm tra"}, entries[idx].id);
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
                // Row 0 needs counts[1] empty (13406&8), row 1 needs counts[0] (13406&6), and row
                // 2 needs both to send the transfer.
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
            // Both confirm keys send code, errorMessage and pickQuantity after the "S:1" prefix; code
            // 234 gives "S:1234&...". Any other key cancels and hands over to command 21.
            connection.send(connection, new StringBuffer().append("S:1").append(code).append("&").append(errorMessage).append("&").append(pickQuantity).toString());
            resetState();
            awaitingPick = false;
            inputValue = 0;
            showText("Nhận thành công", true);
        } else {
            messageBoxOpen = false;
            awaitingPick = false;
            inputValue = 0;
            changeState(21);
        }
    }

    private void initMenu() {
        awaitingReply = false;
        actionState = 3;
        // Entry 0 of Strings.categoryNames is skipped. Entry i takes name i + 1 and row i of
        // Strings.categoryData, so categoryData needs at least categoryNames.length - 1 rows.
        byte count = (byte) (Strings.categoryNames.length - 1);
        bagCount = count;
        entries = new Item[count];
        cursorRow = 0;
        cursorX2 = 0;
        colIndex = 0;
        for (int i = 0; i < count; i++) {
            instance.entries[i] = new Item();
            // id 1 marks each category cell as filled for the grid checks that need id above 0.
            instance.entries[i].id = 1;
            instance.entries[i].kind = Strings.categoryData[i][0];
            instance.entries[i].price = Strings.categoryData[i][1];
            instance.entries[i].flags = 0;
            instance.entries[i].name = Strings.categoryNames[i + 1];
        }
    }

    private void applyReceivedMailAction() {
        // Actions by actionIndex: 0 inspects choiceIds[0], 1, 2 and 3 send 13202 with sub-codes 2,
        // 3 and 1, 4 and 5 step the page, and 6 opens the mail form to slotNames[1].
        switch (actionIndex) {
            case 0:
                if (choiceIds[0] > 0) {
                    connection.send(connection, new StringBuffer().append("S:12215&0&2&").append(choiceIds[0]).toString());
                }
                break;
            case 1:
                if (tradeAmounts[0] > 0) {
                    connection.send(connection, new StringBuffer().append("S:13202&2&").append(choiceIds[2]).append("&").append(choiceIds[1]).toString());
                } else {
                    showText(Strings.receivedMailMessages[0], true);
                }
                break;
            case 2:
                if (pendingCount > 0) {
                    openScreen(new StringBuffer().append(Strings.receivedMailMessages[1]).append(pendingCount).append(Strings.receivedMailMessages[2]).toString(), (byte) 2);
                }
                if (choiceIds[0] > 0) {
                    connection.send(connection, new StringBuffer().append("S:13202&3&").append(choiceIds[2]).append("&").append(choiceIds[1]).toString());
                } else {
                    showText(Strings.receivedMailMessages[3], true);
                }
                break;
            case 3:
                connection.send(connection, new StringBuffer().append("S:13202&1&").append(choiceIds[2]).append("&").append(choiceIds[1]).toString());
                break;
            case 4:
                // Stepping back from page 0 wraps to page 10 of the previous section and sends 9.
                // With both numbers at 0, a message shows and nothing is sent.
                if (choiceIds[1] == 0) {
                    if (choiceIds[2] == 0) {
                        showText(Strings.receivedMailMessages[4], true);
                        break;
                    }
                    choiceIds[1] = 10;
                    choiceIds[2]--;
                }
                connection.send(connection, new StringBuffer().append("S:13202&0&").append(choiceIds[2]).append("&").append(choiceIds[1] - 1).toString());
                break;
            case 5:
                connection.send(connection, new StringBuffer().append("S:13202&0&").append(choiceIds[2]).append("&").append(choiceIds[1] + 1).toString());
                break;
            case 6:
                openMailForm(slotNames[1], false);
                break;
        }
    }

    private void handleMapKey(int key) {
        try {
            boolean consumed = false;

            // While readOnlyListOpen is set, every key is consumed. Only the two confirm keys act on
            // the chosen option and clear the flag; any other key leaves it set.
            if (readOnlyListOpen) {
                if (key == 131072 || key == 262144) {
                    readOnlyListOpen = false;

                    if (matchesOption("Xem")) {
                        connection.send(connection, new StringBuffer().append("S:12215&12&").append(actionTargetId).toString());
                    } else if (matchesOption("Kết bạn")) {
                        connection.send(connection, new StringBuffer().append("S:12207&0&0&").append(actionTargetId).toString());
                    } else if (matchesOption("Lập đội")) {
                        connection.send(connection, new StringBuffer().append("S:12903&0&").append(actionTargetId).toString());
                    } else if (matchesOption("Chat riêng")) {
                        // The player must still be in players; a missing id gives a null target
                        // and the exception is caught below.
                        Actor target = (Monster) players.get(new StringBuffer().append("").append(actionTargetId).toString());
                        chatPanel.open((byte) 1, new StringBuffer().append("").append(target.charId).toString(), true);
                    } else if (matchesOption("Giao dịch")) {
                        confirmFlag = actionTargetId;
                        connection.send(connection, new StringBuffer().append("S:13101&0&").append(actionTargetId).toString());
                    }
                }

                consumed = true;
            }

            // The PK question (PlayerCharacter.interactWithTarget): attacking the player means
            // turning to the free PK mode, setting 1 of the game settings, held below level 21.
            if (actionMenuOpen && actionOptions == Strings.pkPrompt) {
                if (key == 131072 || key == 262144) {
                    actionMenuOpen = false;
                    if (matchesOption(Strings.pkPrompt[0])) {
                        if (player.charLevel < 21) {
                            showText(new StringBuffer().append(Strings.pkMessages[2]).append(21).append(Strings.pkMessages[3]).toString(), false);
                        } else {
                            NetStats.settings[1] = 1;
                            NetStats.saveSetting(0, true);
                        }
                    }
                }
                consumed = true;
            }

            if (consumed) {
                return;
            }

            for (byte i = 0; i < 8; i++) {
                if (key == digitKeys[i]) {
                    // settings[0] picks the bar: 0 uses slots 0 to 7, anything else 8 to 15. Key
                    // 1024 on the map toggles it.
                    byte slotIndex = (byte) (NetStats.settings[0] == 0 ? i : i + 8);

                    // A slot that is not a mapped action (slotKinds != -1) is refused while
                    // player.hasEffect(1) holds, and the player's current action is stopped.
                    if (slotKinds[slotIndex] != -1 && player.hasEffect(1)) {
                        player.stopAction();
                        return;
                    }

                    if (slotIds[slotIndex] > 0) {
                        switch (slotKinds[slotIndex]) {
                            // An slotKinds of -1 means slotIds holds an action code from 1 to
                            // 15 rather than a price. Codes 1-5 are replayed as direction and
                            // confirm keys to the player.
                            case -1: {
                                short action = slotIds[slotIndex];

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
                                    case 12: changeState(49); break;
                                    case 13: connection.send(connection, "S:15940"); break;
                                    case 14: connection.send(connection, "S:13800"); break;
                                    case 15: connection.send(connection, "S:14500"); break;
                                }

                                return;
                            }
                            // slotKinds 4 marks a skill slot. The checks run in order: slotAmounts
                            // against player.mp, then slotCooldowns, then limitReached(5). The first
                            // failing check shows its message and nothing is used.
                            case 4:
                                // A skill slot only acts when the player is not already casting;
                                // otherwise the key falls through to the final return.
                                if (!player.isCasting()) {
                                    if (slotAmounts[slotIndex] > player.mp) {
                                        showText(Strings.skillSlotMessages[0], false);
                                    } else if (slotCooldowns[slotIndex] > 0) {
                                        showText(Strings.skillSlotMessages[1], false);
                                    } else if (player.hasEffect(5)) {
                                        showText(Strings.skillSlotMessages[2], false);
                                    } else if (PlayerCharacter.isSpecialId(slotIds[slotIndex])) {
                                        player.interactWithTarget();
                                    } else if (!player.castSkill(slotIds[slotIndex])) {
                                        return;
                                    }

                                    return;
                                }
                                break;

                            // Any other slot is used as an item. It is refused while slotCooldowns is
                            // positive or slotAmounts is not positive.
                            default:
                                if (slotCooldowns[slotIndex] > 0) {
                                    showText(Strings.itemSlotMessages[0], false);
                                    return;
                                }

                                if (slotAmounts[slotIndex] <= 0) {
                                    showText(Strings.itemSlotMessages[1], false);
                                    return;
                                }

                                switch (slotPotions[slotIndex]) {
                                    case 29:
                                        // For ids 29 and 30, only slotKinds == 1 is checked
                                        // against the stat cap. A full stat shows a message and
                                        // zeroes slotCooldowns for the slot instead of using it.
                                        if (slotKinds[slotIndex] == 1) {
                                            if (player.hp >= player.maxHp) {
                                                showText(new StringBuffer().append(ColorPalette.statName(4)).append(Strings.itemSlotMessages[2]).toString(), false);
                                                slotCooldowns[slotIndex] = 0;
                                                return;
                                            }

                                            arcSweep = 360;
                                        }
                                        break;

                                    case 30:
                                        if (slotKinds[slotIndex] == 1) {
                                            if (player.mp >= player.maxMp) {
                                                showText(new StringBuffer().append(ColorPalette.statName(2)).append(Strings.itemSlotMessages[3]).toString(), false);
                                                slotCooldowns[slotIndex] = 0;
                                                return;
                                            }

                                            arcSweep = 360;
                                        }
                                        break;

                                    default:
                                        arcSweep = 360;
                                        break;
                                }

                                // The use request goes out only after every check passed.
                                connection.useSlot(slotIndex, 0, 0);
                                break;
                        }
                    }

                    // Any key that matches a shortcut ends here, even an empty slot or a busy
                    // player, so it never reaches the plain key switch or player.handleChannelsKey.
                    return;
                }
            }
        } catch (Exception ex) {
            // a failed shortcut or option ends here too, so its key reaches no other handling
            return;
        }

        switch (key) {
            // Digit 0 (key 2) opens the chat lines screen.
            case 2:
                chatOpen = true;
                changeState(23);
                chatPanel.index = 0;
                break;

            case 1024:
                NetStats.settings[0] = (byte) (NetStats.settings[0] == 0 ? 1 : 0);
                NetStats.saveSetting(1, true);
                break;

            case 4096:
                NetSender.stopAutoFight();
                break;

            case 262144:
                openMenuPanel(true);
                break;

            case 524288:
                if (!player.autoPath) {
                    openMenuPanel(false);
                } else {
                    player.reset();
                }
                break;
        }

        // Keys that no shortcut or list consumed also go to the player, including those handled in
        // the switch above.
        player.handleKey(key);
    }

    /**
     * Settings list: Up and Down move baseX over Strings.settingChoices and keep it in view, Left
     * and Right step settings[baseX + 1], confirm saves (or leaves on 122), and back restores
     * presets[3] when it holds values. Screen 122 never moves the cursor.
     */
    private void handleSettingsKey(int key) {
        switch (key) {
            case 8192:
                if (screenId != 122) {
                    if (--baseX < 0) {
                        baseX = (byte) (Strings.settingChoices.length - 1);
                    }
                    // The view scrolls so the cursor is on the last visible row: visibleRows 6 and
                    // baseX 8 give scrollOffset 3.
                    scrollOffset = (byte) (baseX - ColorPalette.visibleRows + 1 > 0 ? baseX - ColorPalette.visibleRows + 1 : 0);
                }
                return;
            case 16384:
                if (screenId != 122) {
                    if (++baseX > Strings.settingChoices.length - 1) {
                        baseX = 0;
                    }
                    scrollOffset = (byte) (baseX - ColorPalette.visibleRows + 1 > 0 ? baseX - ColorPalette.visibleRows + 1 : 0);
                }
                return;
            case 32768:
                // steps the setting down by one, wrapping to its last option
                NetStats.settings[baseX + 1] = (byte) (NetStats.settings[baseX + 1]-- <= 0 ? Strings.settingChoices[baseX].length - 1 : NetStats.settings[baseX + 1]--);
                // settingChoices[k] belongs to settings[k + 1]. Setting 2 picks a preset that is
                // applied at once, and setting 1 is held at 0 below level 21.
                if (baseX + 1 == 2) {
                    NetStats.applySettings(CommandListener.presets[NetStats.settings[2]]);
                } else if (baseX + 1 == 1 && player.charLevel < 21) {
                    NetStats.settings[baseX + 1] = 0;
                }
                return;
            case 65536:
                // steps the setting up by one, wrapping to its first option
                NetStats.settings[baseX + 1] = (byte) (NetStats.settings[baseX + 1]++ >= Strings.settingChoices[baseX].length - 1 ? 0 : NetStats.settings[baseX + 1]++);
                if (baseX + 1 == 2) {
                    NetStats.applySettings(CommandListener.presets[NetStats.settings[2]]);
                } else if (baseX + 1 == 1 && player.charLevel < 21) {
                    NetStats.settings[baseX + 1] = 0;
                }
                return;
            case 131072:
            case 262144:
                if (screenId != 122) {
                    NetStats.saveSetting(0, true);
                } else {
                    resetState();
                }
                // presets[3] is emptied to -1 after saving, so a later back has nothing to
                // restore.
                for (int i = 0; i < CommandListener.presets[3].length; i++) {
                    CommandListener.presets[3][i] = -1;
                }
                return;
            case 524288:
                // When presets[3][2] holds a value, back restores those settings before clearing
                // them.
                if (CommandListener.presets[3][2] != -1) {
                    NetStats.applySettings(CommandListener.presets[3]);
                }
                for (int i = 0; i < CommandListener.presets[3].length; i++) {
                    CommandListener.presets[3][i] = -1;
                }
                if (screenId != 122) {
                    // Back assigns screenId directly, without setGameState.
                    screenId = 24;
                } else {
                    screenId = 112;
                }
                return;
        }
    }



	/**
	 * Wraps actionIndex through actionOptions in both directions. 524288 closes the action menu and
	 * clears readOnlyListOpen.
	 */
	private void moveActionCursor(int key) {
		switch (key) {
			case 8192:
				if (--this.actionIndex < 0) {
					this.actionIndex = (byte) (this.actionOptions.length - 1);
					return;
				}
				break;
			case 16384:
				if (++this.actionIndex > this.actionOptions.length - 1) {
					this.actionIndex = 0;
					return;
				}
				break;
			case 524288:
				GameCanvas.readOnlyListOpen = false;
				GameCanvas.actionMenuOpen = false;
				break;
		}
	}

	/**
	 * Builds a decimal amount one key at a time, never above inputMax. The key equal to
	 * digitKeys[i] appends the digit i+1. With inputMax 250, typing 3 then 7 gives 37, and then 5
	 * gives 375, clamped to 250.
	 */
	public final int inputDigit(int key) {
		int i = 0;
		while (i < 9) {
			// digitKeys[0] to digitKeys[8] stand for digits 1 to 9.
			if (key == GameCanvas.digitKeys[i]) {
				this.inputValue = this.inputValue * 10 + i + 1;
				if (this.inputValue > this.inputMax) {
					this.inputValue = this.inputMax;
				}
				break;
			}
			// Key 2 (digit 0 in keyToFlag) appends a zero: 37 becomes 370, clamped to inputMax.
			if (key != 2) {
				i++;
				continue;
			}
			this.inputValue *= 10;
			if (this.inputValue > this.inputMax) {
				this.inputValue = this.inputMax;
			}
			break;
		}
		switch (key) {
			// Up adds 1, Down subtracts 1, Left adds 10 and Right subtracts 10, each clamped to
			// 0..inputMax.
			case 8192:
				this.inputValue++;
				if (this.inputValue > this.inputMax) {
					this.inputValue = this.inputMax;
				}
				break;
			case 16384:
				if (--this.inputValue < 0) {
					this.inputValue = 0;
				}
				break;
			case 32768:
				this.inputValue += 10;
				if (this.inputValue == 0) {
					this.inputValue = 10;
				}
				if (this.inputValue > this.inputMax) {
					this.inputValue = this.inputMax;
				}
				break;
			case 65536:
				this.inputValue -= 10;
				if (this.inputValue < 0) {
					this.inputValue = 0;
				}
				break;
			// Confirm closes the prompt and returns the amount, which can be 0.
			case 262144:
				GameCanvas.awaitingPick = false;
				return this.inputValue;
			// Cancel zeroes the amount and also returns 0.
			case 524288:
				this.inputValue = 0;
				GameCanvas.awaitingPick = false;
				return this.inputValue;
		}
		// -1 means the prompt stays open.
		return -1;
	}

	/**
	 * The grid shows `rows` store rows (counts, storeColumns wide) above itemRows item rows
	 * (entries, itemColumns wide). For 7 entries over 4 columns, itemRows = 2. For 10 counts over
	 * 4 columns, rows = max(storeRows, 3).
	 */
	private void handleStorageKey(int key) {
		int itemRows = this.entries.length / this.hud.itemColumns + (this.entries.length % this.hud.itemColumns > 0 ? 1 : 0);
		int fullStoreRows = this.counts.length / this.hud.storeColumns;
		int partialStoreRow = this.counts.length % this.hud.storeColumns > 0 ? 1 : 0;
		int rows = Math.max(this.hud.storeRows, fullStoreRows + partialStoreRow);
		// While an amount is being typed, every key but 131072 goes to inputDigit, and a request
		// goes out only on 131072 or 262144 with the amount typed. Either way the prompt closes.
		if (GameCanvas.awaitingPick) {
			int value = key == 131072 ? this.inputValue : this.inputDigit(key);
			if (key != 131072 && key != 262144) {
				return;
			}
			if (this.cursorRow < rows) {
				// Each activeSprites entry is "label/code". With entry "A/6005", id 12, cell 3 and
				// amount 2 the request is "S:16005&12&3&2".
				String optionEntry = (String) GameCanvas.activeSprites.elementAt(this.actionIndex);
				int idx = optionEntry.indexOf("/");
				String option = optionEntry.substring(0, idx);
				if (this.matchesOption(option)) {
					connection.send(connection, "S:1" + optionEntry.substring(idx + 1) + "&" + this.counts[this.cursorIndex] + "&" + this.cursorIndex + "&" + value);
				}
			}
			GameCanvas.awaitingPick = false;
			return;
		}
		if (GameCanvas.movePending && (key == 131072 || key == 262144)) {
			if (this.cursorRow < rows) {
				String optionEntry = (String) GameCanvas.activeSprites.elementAt(this.actionIndex);
				int idx = optionEntry.indexOf("/");
				String option = optionEntry.substring(0, idx);
				if (this.matchesOption(option)) {
					// A move sends the source cell, kept in baseX, and the target cell index.
					connection.send(connection, "S:1" + optionEntry.substring(idx + 1) + "&" + this.baseX + "&" + (this.cursorRow * this.hud.storeColumns + this.colIndex));
				}
			}
			GameCanvas.movePending = false;
			return;
		}
		if (GameCanvas.actionMenuOpen) {
			if (key != 131072 && key != 262144) {
				this.moveActionCursor(key);
				return;
			}
			GameCanvas.actionMenuOpen = false;
			// Sending a bag cell stores its quantity in pickQuantity and, for action 0, sends
			// 16002 with the entry id and flags. On a store row it does nothing.
			if (this.matchesOption("G\u1eedi") && this.cursorIndex < this.entries.length && this.entries[this.cursorIndex] != null) {
				if (this.cursorRow < rows) {
					return;
				}
				if (this.entries != null && this.counts != null) {
					this.pickQuantity = this.entries[this.cursorIndex].quantity;
					if (this.actionIndex == 0) {
						connection.send(connection, "S:16002&" + this.entries[this.cursorIndex].id + "&" + this.entries[this.cursorIndex].flags);
						return;
					}
				}
			} else if (this.matchesOption("L\u1ea5y ra")) {
				// Taking a store cell back sends 16003 with its id and cell index.
				if (this.cursorRow < rows && this.counts != null && this.cursorIndex < this.labels.length && this.labels[this.cursorIndex] != null) {
					if (this.actionIndex == 0) {
						connection.send(connection, "S:16003&" + this.counts[this.cursorIndex] + "&" + this.cursorIndex);
						return;
					}
				}
			} else if (this.matchesOption("S\u1eafp x\u1ebfp") && this.cursorRow >= rows) {
				connection.send(connection, "S:12804&1");
				return;
			} else if (this.matchesOption("T\u00e1ch")) {
				// Splitting needs more than one: a stack of 5 allows up to 4, and baseX remembers
				// the cell.
				if (this.prices[this.cursorIndex] > 1) {
					this.showPrompt(Strings.splitTexts[0], Strings.splitTexts[1], this.prices[this.cursorIndex] - 1);
					GameCanvas.awaitingPick = true;
					this.baseX = (short) this.cursorIndex;
				}
				GameCanvas.actionMenuOpen = false;
				return;
			} else if (this.matchesOption("Di chuy\u1ec3n")) {
				GameCanvas.movePending = true;
				GameCanvas.actionMenuOpen = false;
				this.baseX = (short) this.cursorIndex;
				return;
			} else if (this.cursorRow < rows) {
				String optionEntry = (String) GameCanvas.activeSprites.elementAt(this.actionIndex);
				int idx = optionEntry.indexOf("/");
				String option = optionEntry.substring(0, idx);
				if (this.matchesOption(option)) {
					connection.send(connection, "S:1" + optionEntry.substring(idx + 1) + "&" + this.actionTargetId);
				}
				return;
			} else if (this.matchesOption("Ki\u1ec3m tra")) {
				connection.send(connection, "S:12215&0&1&" + this.actionTargetId);
				return;
			}
			return;
		}
		// These keys move the cursor, wrapping over all store and item rows. colIndex falls back
		// to 0 when it lands past the last filled cell. Each move sets noticeTimer to 30.
		switch (key) {
			case 8192:
				if (--this.cursorRow < 0) {
					this.cursorRow = (byte) (rows + itemRows - 1);
				}
				// On the last item row, a column past bagCount falls back to 0; on store rows, a
				// column past counts.length does.
				if (this.cursorRow == rows + itemRows - 1 && (this.cursorRow - rows) * this.hud.itemColumns + this.colIndex >= this.bagCount) {
					this.colIndex = 0;
				} else if (this.cursorRow < rows && this.counts != null) {
					if (this.cursorRow * this.hud.storeColumns + this.colIndex >= this.counts.length) {
						this.colIndex = 0;
					}
				}
				GameCanvas.noticeTimer = 30;
				return;
			case 16384:
				if (++this.cursorRow > rows + itemRows - 1) {
					this.cursorRow = 0;
				}
				if (this.cursorRow == rows + itemRows - 1 && (this.cursorRow - rows) * this.hud.itemColumns + this.colIndex >= this.bagCount) {
					this.colIndex = 0;
				} else if (this.cursorRow < rows && this.counts != null) {
					if (this.cursorRow * this.hud.storeColumns + this.colIndex >= this.counts.length) {
						this.colIndex = 0;
					}
				}
				GameCanvas.noticeTimer = 30;
				return;
			case 32768:
				if (--this.colIndex < 0) {
					this.colIndex = (byte) (this.hud.itemColumns - 1);
				}
				// Left on the last store row pulls back to its last filled cell; on item rows, to
				// the last filled bag cell.
				if (this.cursorRow == rows - 1 && this.counts != null && this.colIndex > this.counts.length - this.cursorRow * this.hud.storeColumns - 1) {
					this.colIndex = (byte) (this.counts.length - this.cursorRow * this.hud.storeColumns - 1);
				} else if (this.cursorRow >= rows && (this.cursorRow - rows) * this.hud.itemColumns + this.colIndex >= this.bagCount) {
					this.colIndex = (byte) (this.bagCount - (this.cursorRow - rows) * this.hud.itemColumns - 1);
				}
				GameCanvas.noticeTimer = 30;
				return;
			case 65536:
				if (++this.colIndex > this.hud.itemColumns - 1) {
					this.colIndex = 0;
				}
				if (this.cursorRow >= rows && (this.cursorRow - rows) * this.hud.itemColumns + this.colIndex >= this.bagCount) {
					this.colIndex = 0;
				} else if (this.cursorRow < rows && this.counts != null) {
					if (this.cursorRow * this.hud.storeColumns + this.colIndex >= this.counts.length) {
						this.colIndex = 0;
					}
				}
				GameCanvas.noticeTimer = 30;
				return;
		}
		switch (key) {
			case 131072:
			case 262144:
				if (this.cursorRow < rows && this.counts != null) {
					int index = this.cursorRow * this.hud.storeColumns + this.colIndex;
					// Empty store cells (id 0) open nothing.
					if (index >= this.counts.length || this.counts[index] == 0) {
						return;
					}
					this.cursorIndex = index;
					int value = this.counts[index];
					// The store action list is made from the labels before "/" in each
					// activeSprites entry.
					String[] arr = new String[GameCanvas.activeSprites.size()];
					for (int j = 0; j < arr.length; j++) {
						arr[j] = (String) GameCanvas.activeSprites.elementAt(j);
						arr[j] = arr[j].substring(0, arr[j].indexOf("/"));
					}
					this.openList(arr, value);
				} else if (this.cursorRow < rows + itemRows && this.cursorRow >= rows && this.entries != null) {
					int index = (this.cursorRow - rows) * this.hud.itemColumns + this.colIndex;
					if (index >= this.entries.length || this.entries[index].id == 0) {
						return;
					}
					this.cursorIndex = index;
					this.openList(new String[]{"G\u1eedi", "S\u1eafp x\u1ebfp", "Ki\u1ec3m tra"}, this.entries[index].id);
				}
				return;
			case 524288:
				// Back drops the option list and effectCodes and returns to the map.
				GameCanvas.activeSprites.removeAllElements();
				this.effectCodes = null;
				this.resetState();
				return;
		}
	}

	/**
	 * Trade screen handler. Rows 0 and 1 are the two amount fields (tradeAmounts[0] and [2]). Rows
	 * 2 to 1+slotRows hold the six offer slots, and the item rows follow.
	 */
	private void handleTradeOfferKey(int key) {
		if (GameCanvas.awaitingPick) {
			int value = this.inputDigit(key);
			// Row 0 takes the silver amount and row 1 the copper amount, as returned by inputDigit
			// on confirm or cancel.
			if (this.cursorRow == 0 && value >= 0) {
				this.tradeAmounts[0] = value;
			} else if (this.cursorRow == 1 && value >= 0) {
				this.tradeAmounts[2] = value;
			}
			return;
		}
		if (GameCanvas.actionMenuOpen) {
			if (key == 131072 || key == 262144) {
				GameCanvas.actionMenuOpen = false;
				if (this.matchesOption("Thi\u1ebft l\u1eadp l\u1ea1i")) {
					// Reset is refused while the own side is locked.
					if (this.tradeLocks % 10 == 1) {
						this.showText(Strings.tradeTexts[0], true);
					} else {
						// The units digit of tradeLocks is 1 while locked. A reset keeps only the
						// tens digit, e.g. 11 becomes 10.
						this.tradeLocks = (byte) (this.tradeLocks / 10 * 10);
						this.spendableSilver = this.silver;
						this.tradeAmounts[0] = 0;
						this.tradeAmounts[2] = 0;
						for (int i = 0; i < 6; i++) {
							if (this.choiceIds[i] > 0) {
								// Placing an item moves its whole quantity into choiceAmounts and
								// zeroes the entry, so a reset must add it back through slotIndex,
								// or the quantity is lost.
								this.entries[this.slotIndex[i]].quantity += this.choiceAmounts[i];
							}
							this.choiceIds[i] = 0;
							this.slotNames[i] = "";
							this.choiceCounts[i] = 0;
							this.resultKinds[i] = 0;
							this.resultExtras[i] = 0;
							this.choiceAmounts[i] = 0;
							this.slotIndex[i] = 0;
						}
					}
				} else if (this.matchesOption("Kh\u00f3a")) {
					GameCanvas.awaitingReply = true;
					this.tradeLocks++;
					connection.sendTradeLock(true);
				} else if (this.matchesOption("M\u1edf kh\u00f3a")) {
					GameCanvas.awaitingReply = true;
					this.tradeLocks--;
					connection.sendTradeLock(false);
				} else if (this.actionOptions[this.actionIndex].equals("Giao d\u1ecbch")) {
					// The trade is sent only when tradeLocks is exactly 11. Any other value just
					// shows a message.
					if (this.tradeLocks != 11) {
						this.showText(Strings.tradeTexts[1], true);
					} else {
						connection.sendTrade((byte) 1);
					}
				} else if (this.matchesOption("Ki\u1ec3m tra") && this.actionTargetId > 0) {
					// Inspect sends source 2 for cells at row 2 or more and column 3 or more, and
					// 1 otherwise.
					connection.send(connection, "S:12215&0&" + (this.cursorRow >= 2 && this.colIndex >= 3 ? 2 : 1) + "&" + this.actionTargetId);
				} else if (this.matchesOption("Xem l\u1ea1i") && this.actionTargetId > 0) {
					connection.send(connection, "S:13700&0&" + this.actionTargetId);
				} else if (this.actionTargetId > 0 && this.matchesOption("C\u1ea5t") || this.matchesOption("L\u1ea5y v\u1ec1") || this.matchesOption("Nh\u1eadp")) {
					if (this.tradeLocks % 10 == 1) {
						this.showText(Strings.tradeTexts[2], true);
					} else {
						// actionMenuOpen is already false, so this call sends the confirm key
						// through the grid handling below for the current cell.
						this.handleTradeOfferKey(131072);
					}
				}
			} else {
				this.moveActionCursor(key);
			}
			return;
		}
		// With slotRows 2: slotColumns 3 and offset 4. Ten entries over 5 columns add itemRows = 2,
		// so rows = 6.
		int offset = 2 + this.hud.slotRows;
		// Six own slots spread over slotRows rows, such as 2 rows of 3. slotRows must not be 0.
		int slotColumns = 6 / this.hud.slotRows;
		int itemRows = entries.length / this.hud.itemColumns + (entries.length % this.hud.itemColumns > 0 ? 1 : 0);
		int rows = offset + itemRows;
		switch (key) {
			case 8192:
				if (--this.cursorRow < 0) {
					this.cursorRow = (byte) (rows - 1);
				}
				// Rows 0 and 1 are single fields, so the column goes to 0.
				if (this.cursorRow < offset) {
					this.colIndex = 0;
				} else if ((this.cursorRow - offset) * this.hud.itemColumns + this.colIndex >= this.bagCount) {
					// Past the last filled bag cell, the column becomes that cell's column:
					// bagCount 7 with 4 columns gives 2.
					this.colIndex = (byte) ((this.bagCount - 1) % this.hud.itemColumns);
				}
				GameCanvas.noticeTimer = 30;
				return;
			case 16384:
				if (++this.cursorRow > rows - 1) {
					this.cursorRow = 0;
				}
				if (this.cursorRow < offset) {
					this.colIndex = 0;
				} else if ((this.cursorRow - offset) * this.hud.itemColumns + this.colIndex >= this.bagCount) {
					this.colIndex = (byte) ((this.bagCount - 1) % this.hud.itemColumns);
				} else if (this.colIndex > this.hud.itemColumns - 1) {
					this.colIndex = (byte) (this.hud.itemColumns - 1);
				}
				GameCanvas.noticeTimer = 30;
				return;
			case 32768:
				if (--this.colIndex < 0) {
					this.colIndex = this.cursorRow < offset ? (byte) 0 : (byte) (this.hud.itemColumns - 1);
				}
				if ((this.cursorRow - offset) * this.hud.itemColumns + this.colIndex >= this.bagCount) {
					this.colIndex = (byte) ((this.bagCount - 1) % this.hud.itemColumns);
				}
				GameCanvas.noticeTimer = 30;
				return;
			case 65536:
				if (this.cursorRow > 1 && this.cursorRow < 2 + this.hud.slotRows) {
					// When the tens digit of tradeLocks is 1, the slot rows span two blocks, e.g.
					// columns 0..5 with slotColumns 3; otherwise only 0..slotColumns-1.
					int max = this.tradeLocks / 10 == 1 ? (slotColumns << 1) - 1 : slotColumns - 1;
					if (++this.colIndex > max) {
						this.colIndex = 0;
					}
				} else {
					if (++this.colIndex > this.hud.itemColumns - 1) {
						this.colIndex = 0;
					}
					if ((this.cursorRow - offset) * this.hud.itemColumns + this.colIndex >= this.bagCount) {
						this.colIndex = (byte) ((this.bagCount - 1) % this.hud.itemColumns);
					}
				}
				GameCanvas.noticeTimer = 30;
				return;
			case 131072:
				switch (this.cursorRow) {
					case 0:
						if (this.tradeLocks % 10 == 1) {
							this.showText(Strings.tradeTexts[3], true);
						} else {
							// Amount prompts are capped at the balance: spendableSilver for silver
							// and copperAmount for copper.
							this.showPrompt(Strings.tradeTexts[4], Strings.tradeTexts[5], this.spendableSilver);
						}
						return;
					case 1:
						if (this.tradeLocks % 10 == 1) {
							this.showText(Strings.tradeTexts[6], true);
						} else {
							this.showPrompt(Strings.tradeTexts[7], Strings.tradeTexts[8], this.copperAmount);
						}
						return;
					default:
						if (this.cursorRow < 2 + this.hud.slotRows) {
							// Only colIndex < slotColumns addresses one of this row's own slots.
							// Removing an item is refused while locked.
							if (this.colIndex < slotColumns && this.choiceIds[(this.cursorRow - 2) * slotColumns + this.colIndex] > 0) {
								if (this.tradeLocks % 10 == 1) {
									this.showText(Strings.tradeTexts[9], true);
								} else {
									this.entries[this.slotIndex[(this.cursorRow - 2) * slotColumns + this.colIndex]].quantity += this.choiceAmounts[(this.cursorRow - 2) * slotColumns + this.colIndex];
									this.choiceIds[(this.cursorRow - 2) * slotColumns + this.colIndex] = 0;
									this.slotNames[(this.cursorRow - 2) * slotColumns + this.colIndex] = "";
									this.resultKinds[(this.cursorRow - 2) * slotColumns + this.colIndex] = 0;
									this.choiceCounts[(this.cursorRow - 2) * slotColumns + this.colIndex] = 0;
									this.choiceAmounts[(this.cursorRow - 2) * slotColumns + this.colIndex] = 0;
									this.slotIndex[(this.cursorRow - 2) * slotColumns + this.colIndex] = 0;
								}
							}
						} else if (this.tradeLocks % 10 == 1) {
							this.showText(Strings.tradeTexts[10], true);
						} else {
							int itemIndex = (this.cursorRow - offset) * this.hud.itemColumns + this.colIndex;
							// Items with bind type 0 or 3 cannot be traded.
							if (this.entries[itemIndex].id > 0 && (this.entries[itemIndex].bindType == 3 || this.entries[itemIndex].bindType == 0)) {
								this.showText(Strings.tradeTexts[11], true);
								return;
							}
							// The item fills the first free own slot among the six. When all six
							// are taken, nothing changes.
							if (this.entries != null && itemIndex < this.entries.length && this.entries[itemIndex].id > 0 && this.entries[itemIndex].quantity > 0) {
								for (int i = 0; i < 6; i++) {
									if (this.choiceIds[i] <= 0) {
										this.choiceIds[i] = this.entries[itemIndex].id;
										this.slotNames[i] = this.entries[itemIndex].name;
										this.resultKinds[i] = this.entries[itemIndex].kind;
										this.choiceCounts[i] = this.entries[itemIndex].level;
										this.choiceAmounts[i] = this.entries[itemIndex].quantity;
										this.choiceFlags[i] = (byte) this.entries[itemIndex].flags;
										this.slotIndex[i] = (byte) itemIndex;
										// The entry's quantity is moved, not copied; clearing a
										// slot or a reset adds choiceAmounts back to this entry.
										this.entries[itemIndex].quantity = 0;
										break;
									}
								}
							}
						}
						return;
				}
			case 262144:
				switch (this.cursorRow) {
					case 0:
					case 1:
						// Rows 0 and 1 list amount entry, reset, the lock toggle and trade. The
						// lock label follows the units digit of tradeLocks.
						String[] arr = new String[]{"Nh\u1eadp", "Thi\u1ebft l\u1eadp l\u1ea1i", this.tradeLocks % 10 == 1 ? "M\u1edf kh\u00f3a" : "Kh\u00f3a", "Giao d\u1ecbch"};
						this.openList(arr, -1);
						return;
					default:
						if (this.cursorRow < 2 + this.hud.slotRows) {
							// Columns at or past slotColumns address the second block of six slots.
							// With slotColumns 3, cursorRow 2 and colIndex 4, this gives 0 + 6 + 1 = 7.
							int indexChoice = (this.cursorRow - 2) * slotColumns + this.colIndex / slotColumns * 6 + this.colIndex % slotColumns;
							int rowStart = (this.cursorRow - 2) * slotColumns;
							if (this.colIndex < slotColumns && this.choiceIds[rowStart + this.colIndex] > 0) {
								this.openList(new String[]{"L\u1ea5y v\u1ec1", "Ki\u1ec3m tra", "Thi\u1ebft l\u1eadp l\u1ea1i", this.tradeLocks % 10 == 1 ? "M\u1edf kh\u00f3a" : "Kh\u00f3a", "Giao d\u1ecbch"}, this.choiceIds[(this.cursorRow - 2) * slotColumns + this.colIndex]);
							} else {
								this.openList(new String[]{"Ki\u1ec3m tra", "Thi\u1ebft l\u1eadp l\u1ea1i", this.tradeLocks % 10 == 1 ? "M\u1edf kh\u00f3a" : "Kh\u00f3a", "Giao d\u1ecbch"}, this.choiceIds[indexChoice]);
							}
						} else {
							int itemIndex = (this.cursorRow - offset) * this.hud.itemColumns + this.colIndex;
							int itemId = -1;
							// Empty or fully offered entries pass id -1, so the inspect option
							// does nothing for them.
							if (itemIndex < this.entries.length && this.entries[itemIndex].quantity > 0) {
								itemId = this.entries[itemIndex].id;
							}
							this.openList(new String[]{"C\u1ea5t", "Ki\u1ec3m tra", "Thi\u1ebft l\u1eadp l\u1ea1i", this.tradeLocks % 10 == 1 ? "M\u1edf kh\u00f3a" : "Kh\u00f3a", "Giao d\u1ecbch"}, itemId);
						}
						return;
				}
			case 524288:
				// code 0 and scrollOffset 3 mark the cancel question; onCommand's confirm then
				// sends 13101&4 and resets.
				this.code = 0;
				this.openScreen(Strings.tradeTexts[12], (byte) 2);
				this.scrollOffset = 3;
				return;
			default:
		}
	}

	private static void onGameKey(int key, int phase) {
		// Only screen 4 reacts: the player stops if moving.
		switch (key) {
			case 4:
				player.stopIfMoving();
				break;
		}
	}

	/**
	 * Each NPC is disposed and removed from activeItems. Any exception stops the release without a
	 * message.
	 */
	private static void releaseNpcs() {
		try {
			if (Npc.all != null) {
				for (int i = 0; i < Npc.all.length; i++) {
					Npc.all[i].dispose();
					Npc.all[i] = null;
				}
				Npc.all = null;
			}
			for (int i = 0; i < GameCanvas.activeItems.size(); i++) {
				Object obj = GameCanvas.activeItems.elementAt(i);
				if (obj instanceof Npc) {
					GameCanvas.activeItems.removeElementAt(i);
					// stay on this index, the next element has moved into it
					i--;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each map object is deactivated and removed from activeItems, the same way NPCs are released.
	 */
	private static void releaseMapObjects() {
		try {
			if (mapObjects != null) {
				for (int i = 0; i < mapObjects.length; i++) {
					mapObjects[i].active = false;
					mapObjects[i] = null;
				}
				mapObjects = null;
			}
			for (int i = 0; i < GameCanvas.activeItems.size(); i++) {
				Object obj = GameCanvas.activeItems.elementAt(i);
				if (obj instanceof MapObject) {
					GameCanvas.activeItems.removeElementAt(i);
					// stay on this index, the next element has moved into it
					i--;
				}
			}
		} catch (Exception e) {
		}
	}



    /**
     * Clears the run flags and empties the caches. Entries in animationCache are released unless they are
     * reserved or, while inGame is set, still used by a player skill.
     */
    protected final void releaseResources() {
        Config.retries = 0;
        Config.slot = 0;
        messageBoxOpen = false;
        chatOpen = false;
        confirmOpen = false;
        cancelled = false;
        awaitingPick = false;
        Enumeration keys = animationCache.keys();
        nextKey: while (keys.hasMoreElements()) {
            String key = keys.nextElement().toString();
            // reserved entries are never released
            for (int idx = 0; idx < Constants.reserved.length; idx++) {
                // Keys are compared as decimal strings of the reserved ids.
                if (key.equals(new StringBuffer().append("").append(Constants.reserved[idx]).toString())) {
                    continue nextKey;
                }
            }
            // entries still used by the player's skills stay while in game
            if (inGame && player != null && player.skills != null) {
                for (int idx = 0; idx < player.skills.length; idx++) {
                    if (key.equals(new StringBuffer().append("").append(player.skills[idx].targetEffect).toString())
                            || key.equals(new StringBuffer().append("").append(player.skills[idx].selfEffect).toString())) {
                        continue nextKey;
                    }
                }
            }
            Animation resource;
            // A null value is only removed from the table.
            if ((resource = (Animation) animationCache.get(key)) == null) {
                animationCache.remove(key);
                continue;
            }
            resource.dispose();
            animationCache.remove(key);
        }
        tileCache.clear();
        previewCache.clear();
        releaseNpcs();
        releaseMapObjects();
        players.clear();
        activeItems.removeAllElements();
        // The player is put back as the only scene object.
        activeItems.addElement(player);
        if (tileMap != null) {
            tileMap.x = 0;
        }
        groundItems.removeAllElements();
        System.gc();
    }

    public final void onNotify(String text) {}

    // Draws the screen with the given id, then the overlays on top of it.
    private void drawScreen(int screen) {
        // While the loader is up (paint comes here then only at load stage 4), every screen
        // except 1 only runs the loader's last stage and draws it. No overlay is drawn.
        if (screen != 1 && Config.ready) {
            Config.advanceBar();
            hud.drawLoader();
            return;
        }
        // Empty NPC or object counts free the previous map's NPCs or objects on every frame.
        if (npcCount <= 0) {
            releaseNpcs();
        }
        if (mapObjectCount <= 0) {
            releaseMapObjects();
        }
        // The info text hides the screen and every overlay.
        if (infoOpen) {
            hud.drawInfoText();
            return;
        }
        switch (screen) {
            case 0:
            case 1:
            case 8:
            case 9:
            case 13:
            case 30:
            case 49:
            case 60:
            case 62:
            case 63:
            case 112:
                charMenu.paint();
                break;
            case 2:
            case 122:
                hud.drawGameSettings();
                break;
            case 4:
            case 21:
            case 24:
            case 50:
            case 61:
            case 118:
            case 160:
            case 210:
            case 213:
            case 252:
                // Map-based screens draw the map scene under their panels.
                refreshScreen();
                if (screen == 61) {
                    hud.drawChatOverlay();
                }
                break;
            case 5:
                hud.drawClientOptions(true);
                break;
            case 11:
                hud.drawOptionPicker();
                break;
            case 12:
                hud.drawClientOptions(false);
                break;
            case 22:
                hud.drawChatChannels();
                break;
            case 23:
                hud.drawChatHistory();
                break;
            case 35:
                hud.drawTrade();
                break;
            case 36:
            case 37:
            case 38:
                hud.drawMail();
                break;
            case 39:
                hud.drawShop();
                break;
            case 40:
            case 310:
                hud.drawSlotPanel();
                break;
            case 41:
                {
                    hud.drawTitledPage("Th\u1ed1ng k\u00ea l\u01b0u l\u01b0\u1ee3ng");
                    // Byte counters show in whole kilobytes, so 5000 bytes show as 4K. Play time
                    // splits seconds into hours, minutes and seconds: 3725 shows as 1, 2 and 5.
                    String sentNow = messageBuffer.delete(0, messageBuffer.length())
                            .append("L\u01b0u l\u01b0\u1ee3ng g\u1eedi l\u1ea7n n\u00e0y:")
                            .append(NetStats.bytesSent / 1024).append("K").toString();
                    ColorPalette.drawString(sentNow, screenWidth / 2, 50, 17, 0);
                    String receivedNow = messageBuffer.delete(0, messageBuffer.length())
                            .append("L\u01b0u l\u01b0\u1ee3ng nh\u1eadn l\u1ea7n n\u00e0y:").append(NetStats.bytesRecv / 1024)
                            .append("K").toString();
                    ColorPalette.drawString(receivedNow, screenWidth / 2, 70, 17, 0);
                    String playTime = clearBuffer().append("T\u1ed5ng th\u1eddi gian ch\u01a1i:")
                            .append(NetStats.playSeconds / 3600).append("Gi\u1edd")
                            .append(NetStats.playSeconds % 3600 / 60).append("Ph\u00fat")
                            .append(NetStats.playSeconds % 60).append("Gi\u00e2y").toString();
                    ColorPalette.drawString(playTime, screenWidth / 2, 100, 17, 0);
                    String sentTotal = messageBuffer.delete(0, messageBuffer.length())
                            .append("T\u1ed5ng l\u01b0u l\u01b0\u1ee3ng g\u1eedi:")
                            .append(NetStats.totalSent / 1024L).append("K").toString();
                    ColorPalette.drawString(sentTotal, screenWidth / 2, 120, 17, 0);
                    String receivedTotal = messageBuffer.delete(0, messageBuffer.length())
                            .append("T\u1ed5ng l\u01b0u l\u01b0\u1ee3ng nh\u1eadn:")
                            .append(NetStats.totalRecv / 1024L).append("K").toString();
                    ColorPalette.drawString(receivedTotal, screenWidth / 2, 140, 17, 0);
                    hud.drawSoftKeyBar("X\u00e1c nh\u1eadn", "Back");
                    break;
                }
            case 53:
                hud.drawSoftKeyBar("X\u00e1c nh\u1eadn", "Back");
                break;
            case 54:
                hud.drawEnhance();
                break;
            case 55:
                hud.drawForgeReset();
                break;
            case 56:
                hud.drawLevelTransfer();
                break;
            case 57:
                hud.drawInlay();
                break;
            case 58:
                hud.drawForgeOptions();
                break;
            case 121:
                hud.drawParty();
                break;
            case 161:
                if (inGame) {
                    refreshScreen();
                    break;
                }
                charMenu.drawTitleScreen();
                break;
            case 214:
                hud.drawEventRows();
                break;
            case 271:
                hud.drawLuckyDraw();
                break;
            case 300:
                hud.drawStorage();
                break;
            case 320:
                hud.drawSelectList();
                break;
            default:
                break;
        }
        if (screen == 4) {
            // On the map, the player's movement advances once per painted frame.
            player.updateMovement();
        }
        // noticeTimer drops on every call down to 0, so a notice set with noticeTimer N stays up for
        // N - 1 calls.
        if (noticeTimer > 0 && --noticeTimer > 0 && lastNotice.length() > 0) {
            hud.drawNotice(TextUtil.wrap(lastNotice, screenWidth), noticeX, noticeY, -1);
        }
        if (previewOpen) {
            hud.drawPreview();
        }
        if (optionBoxOpen) {
            hud.drawOptionBox();
        }
        // The progress bar counts progressTicks up by one per call until it reaches progressTotal. The
        // pending action runs on the call after that. With progressTotal 3 the bar shows 1, 2 and 3, and
        // pendingAction 2 resets the player on the fourth call. An progressTotal of zero or less cancels
        // without any action.
        if (pendingAction != 0) {
            // progress bar runs until progressTotal, then the pending action is done
            if (progressTotal <= 0) {
                pendingAction = 0;
                awaitingReply = false;
                bonusCount = 0;
            } else if (progressTicks < progressTotal) {
                progressTicks++;
                ColorPalette.drawProgressBar(progressTicks, progressTotal);
            } else {
                switch (pendingAction) {
                    case 2:
                        player.resetPosition();
                        break;
                    default:
                        break;
                }
                progressTicks = progressTotal;
                bonusCount = 0;
                awaitingReply = false;
                pendingAction = 0;
            }
        } else {
            hud.drawToast();
            if (chatPanel != null) {
                chatPanel.update();
            }
        }
        if (actionMenuOpen) {
            // pendingKey is reset to 0 unless it holds 524288, which is kept.
            if (pendingKey != 524288) {
                pendingKey = 0;
            }
            if (actionOptions == null) {
                actionMenuOpen = false;
            } else {
                // The list sits above the bottom edge: one row of lineHeight + 2 per option plus
                // 26 pixels.
                actionIndex = hud.drawActionMenu(0, screenHeight - actionOptions.length * (lineHeight + 2) - 26, actionIndex, actionOptions);
            }
        } else if (readOnlyListOpen) {
            if (pendingKey != 524288) {
                pendingKey = 0;
            }
            hud.drawReadOnlyList();
        }
        if (awaitingPick) {
            pendingKey = 0;
            hud.drawNumberPrompt();
        }
        // Mode 5 is drawn as the number prompt, not as a box.
        if (messageBoxOpen && messageBoxMode != 5) {
            pendingKey = 0;
            hud.drawMessageBox();
        } else if (player != null && player.isDead() && actionCooldown > 0 && !awaitingReply) {
            openScreen("B\u1ea1n \u0111\u00e3 b\u1ecb ch\u1ebft. B\u1ea1n c\u00f3 x\u00e1c nh\u1eadn mu\u1ed1n ph\u1ee5c h\u1ed3i t\u1ea1i ch\u1ed7 kh\u00f4ng?Ph\u1ee5c h\u1ed3i t\u1ea1i ch\u1ed7 s\u1ebd kh\u00f4ng l\u00e0m \u1ea3nh h\u01b0\u1edfng \u0111\u1ebfn \u0111\u1ed9 b\u1ec1n c\u1ee7a trang b\u1ecb, kh\u00f4ng th\u1ec3 m\u1ea5t BUFF. Ch\u1ecdn h\u1ee7y b\u1ecf s\u1ebd quay l\u1ea1i ngh\u0129a \u0111\u1ecba ph\u1ee5c h\u1ed3i, BUFF s\u1ebd m\u1ea5t, nh\u01b0ng s\u1ebd \u0111\u01b0\u1ee3c v\u00f4 \u0111\u1ecbch trong 10 gi\u00e2y ",
                    (byte) 10);
        }
        if (chatPanel != null) {
            chatPanel.draw();
        }
        if (waitBoxShown) {
            graphics.setColor(6310728);
            graphics.fillRect(0, (viewHeight >> 1) - 25, screenWidth, 70);
            String firstLine = Strings.waitTexts[0];
            // animated trailing dots
            for (int dot = 0; dot < frameTick % 20; dot++) {
                if (dot % 4 == 0) {
                    firstLine = new StringBuffer().append(firstLine).append(".").toString();
                }
            }
            // Subtraction binds tighter than the shift, so this centres the line in the view.
            ColorPalette.drawString(firstLine, viewWidth - TextUtil.width(firstLine) >> 1, (viewHeight >> 1) - 20, 20, 11);
            String secondLine = Strings.waitTexts[1];
            ColorPalette.drawString(secondLine, viewWidth - TextUtil.width(secondLine) >> 1, viewHeight >> 1, 20, 11);
            String thirdLine = Strings.waitTexts[2];
            ColorPalette.drawString(thirdLine, viewWidth - TextUtil.width(thirdLine) >> 1, (viewHeight >> 1) + 20, 20, 11);
        }
        if (flashFrames > 0) {
            flashFrames--;
            // The red fill happens only on the frame the counter reaches 0.
            if ((player == null || !player.hasFlag(11) || screen == 4) && flashFrames == 0) {
                fillBackground(graphics, 16711680, 0, 0, viewWidth, viewHeight);
            }
        }
        // blinking red frame while health is low
        if (inGame && player != null && player.hp > 0 && player.hp * 10 < player.maxHp && frameTick / 3 % 2 == 0) {
            graphics.setColor(16711680);
            graphics.drawRect(0, 0, viewWidth - 1, viewHeight - 1);
        }
    }

    /**
     * Copies the player appearance into previewAppearance, so it must be at least as long as appearance and
     * at least 5 long. It also sets previewOpen, which stops drawPreviewFigure after it sets the hit box.
     */
    public final void showPreview(byte phase, byte first, byte last, byte extra) {
        previewOpen = true;
        this.phase = phase;
        System.arraycopy(player.appearance, 0, previewAppearance, 0, player.appearance.length);
        // A negative first is clamped to 0. A last of zero or less becomes appearance[0] + 1.
        if (first < 0) {
            first = 0;
        }
        if (last <= 0) {
            last = (byte) (player.appearance[0] + 1);
        }
        previewAppearance[2] = first;
        previewAppearance[3] = last;
        previewAppearance[4] = extra;
    }

    public static void drawShadow(int x, int y) {
        // A 26x16 ellipse centred on x,y.
        graphics.setColor(1145324612);
        graphics.fillArc(x - 13, y - 8, 26, 16, 0, 360);
    }

    public final void drawPreviewFigure(int x, int y, boolean withHitBox) {
        if (withHitBox) {
            hud.setHitBox(x - 50, y - 80, 100, 100);
        }
        if (previewOpen) {
            return;
        }
        drawShadow(x, y);
        drawSprite(x, y, previewFrame, previewAppearance);
        // At a hit frame, the preview's action follows the parity of frameTick / 16. scrollOffset
        // counts passes and restarts action 6 every third one.
        if (MapRenderer.isHit(MapRenderer.models[previewAppearance[1]], previewFrame)) {
            MapRenderer.setFrame(MapRenderer.models[previewAppearance[1]], previewFrame, frameTick / 16 % 2 == 0 ? 6 : 0);
            if (previewFrame[0] == 6) {
                MapRenderer.setFrame(MapRenderer.models[previewAppearance[1]], previewFrame, 0);
                return;
            }
            if (++scrollOffset > 2) {
                scrollOffset = 0;
                MapRenderer.setFrame(MapRenderer.models[previewAppearance[1]], previewFrame, 6);
            }
        }
    }

    /**
     * Filled slots (counts above 0) show their icon and label plus suffix; empty ones show text
     * instead.
     */
    public final void drawLabel(int slot, String text, int x, int y, int offset, int color, String suffix) {
        ColorPalette.drawSlotFrame(x, y);
        if (counts[slot] > 0) {
            hud.drawIcon(x, y, slotIcons[slot], lvlCodes[slot], ColorPalette.measure(labels[slot]), false);
            ColorPalette.drawAligned(new StringBuffer().append(labels[slot]).append(suffix).toString(), x + offset, y, color);
            return;
        }
        ColorPalette.drawString(text, x + offset, y, 20, color);
    }

    public static void drawLattice(Graphics g, int x, int y, int width, int height) {
        // Draws six diagonal lines from the top-left of a 25-pixel square, and five of them again
        // toward the bottom-right.
        g.setColor(12303291);
        for (int line = 0; line < 6; line++) {
            g.drawLine(x + 2, y + 4 + line * 3, x + 4 + line * 3, y + 2);
            if (line != 0) {
                g.drawLine(x + 2 + line * 3, y + 25 - 9, x + 25 - 9, y + 2 + line * 3);
            }
        }
    }

    /**
     * Returns -1 when itemId is among the first cursorX2 entries of counts, and fallback
     * otherwise.
     */
    public final int filterSlot(int itemId, int fallback) {
        if (counts == null) {
            return fallback;
        }
        for (int idx = 0; idx < cursorX2; idx++) {
            if (itemId == counts[idx]) {
                return -1;
            }
        }
        return fallback;
    }

    /**
     * Draws one 35-pixel lucky draw disc, lit when baseX is this slot. While spinning, the
     * highlight steps every frame for 3 rounds, every 2 frames for 3 more, every 4 for 3 more,
     * then every 8 for the extra rounds from Geometry.random(0, 10), after which the result is
     * sent.
     */
    public final void drawSlot(int itemId, int slot, int period, int x, int y, int style) {
        graphics.setColor(baseX == slot ? 15989977 : 8830050);
        graphics.fillArc(x, y, 35, 35, 0, 360);
        graphics.setColor(0);
        if (slot != -1) {
            if (spinning) {
                // rolling highlight that slows down in stages, then stops and reports the pick
                boolean hit;
                // baseY holds the frame of the last highlight, so only one slot is hit per frame.
                if (baseY != frameTick) {
                    if (frameTick / period < 3) {
                        if (frameTick % period == slot) {
                            baseY = (short) frameTick;
                            hit = true;
                        } else {
                            hit = false;
                        }
                    } else if (frameTick / period < 6) {
                        if (frameTick / period == 3 && frameTick % period == 0) {
                            // At each speed change, scrollOffset aligns the slower sweep so the
                            // highlight continues from the slot after baseX.
                            scrollOffset = (byte) ((frameTick >> 1) % period - (baseX + 1) % period);
                        }
                        scrollOffset = (byte) (scrollOffset < 0 ? period + scrollOffset : scrollOffset);
                        if ((frameTick >> 1) % period == (slot - scrollOffset < 0 ? slot - scrollOffset + period : slot - scrollOffset)) {
                            baseY = (short) frameTick;
                            hit = true;
                        } else {
                            hit = false;
                        }
                    } else if (frameTick / period < 9) {
                        if (frameTick / period == 6 && frameTick % period == 0) {
                            scrollOffset = (byte) ((frameTick >> 2) % period - (baseX + 1) % period);
                            cursorRow = (byte) Geometry.random(0, 10);
                        }
                        scrollOffset = (byte) (scrollOffset < 0 ? period + scrollOffset : scrollOffset);
                        if ((frameTick >> 2) % period == (slot - scrollOffset < 0 ? slot - scrollOffset + period : slot - scrollOffset)) {
                            baseY = (short) frameTick;
                            hit = true;
                        } else {
                            hit = false;
                        }
                    } else if (frameTick / period < 9 + cursorRow) {
                        if (frameTick / period == 9 && frameTick % period == 0) {
                            scrollOffset = (byte) ((frameTick >> 3) % period - (baseX + 1) % period);
                        }
                        scrollOffset = (byte) (scrollOffset < 0 ? period + scrollOffset : scrollOffset);
                        if ((frameTick >> 3) % period == (slot - scrollOffset < 0 ? slot - scrollOffset + period : slot - scrollOffset)) {
                            // In the last stage each hit records itemId as the result in
                            // counts[cursorX2].
                            counts[cursorX2] = itemId;
                            baseY = (short) frameTick;
                            hit = true;
                        } else {
                            hit = false;
                        }
                    } else {
                        if (frameTick / period >= 9 + cursorRow) {
                            // This sends the pick once and clears spinning, so later frames no
                            // longer roll. awaitingReply is set while the reply is awaited.
                            connection.send(connection, new StringBuffer().append("S:15300&").append(cursorX2).toString());
                            awaitingReply = true;
                            spinning = false;
                        }
                        hit = false;
                    }
                } else {
                    hit = false;
                }
                if (hit) {
                    graphics.setColor(16711680);
                    baseX = (short) slot;
                }
            }
            // Without the prizes shown, a plain bar is drawn in place of the icon.
            if (!prizesShown) {
                ColorPalette.drawPlaceholder(x + 9, y + 9, 1, 13, 20);
                return;
            }
            if (slot < slotIcons.length && slot < lvlCodes.length) {
                hud.drawIcon(x + 9, y + 9, slotIcons[slot], lvlCodes[slot], -1, false);
            }
        }
    }

    // The map frame draws over the whole view again after panels have clipped it.
    private void resetDrawState() {
        graphics.setClip(0, 0, viewWidth, viewHeight);
    }

    // The player dropped its route: the canvas no longer counts it as routing.
    public final void cancelRoute() {
        routing = false;
    }

    /**
     * Screen 21 with a full-screen battle menu draws only that. Otherwise the map layers come
     * first, then chat, the battle menu overlay and menuPanel.
     */
    private void refreshScreen() {
        if (screenId == 21 && battleMenu != null && battleMenu.draw(true)) {
            player.update();
            return;
        }
        boolean inMap = tileMap != null && inGame;
        if (inMap) {
            resetDrawState();
            tileMap.drawMap();
            player.drawInfo();
            tileMap.drawGateNames(true);
            if (NetStats.settings != null) {
                // The minimap is shown when settings[4] is 0 or 2.
                hud.drawMinimap(screenWidth, 0, NetStats.settings[4] == 0 || NetStats.settings[4] == 2);
            }
            hud.drawPortrait(0, 0);
            hud.drawStatusArea(graphics);
        }
        hud.drawChat();
        if (screenId == 21 && battleMenu != null) {
            battleMenu.draw(false);
        }
        if (screenId == 24) {
            menuPanel.show();
        }
        player.update();
    }

    /**
     * Counts filled cells: ids above 0 in counts when counted is true, otherwise non-empty
     * entries.
     */
    public final int countSlots(boolean counted) {
        int total = 0;
        if (counted) {
            for (int idx = 0; idx < counts.length; idx++) {
                if (counts[idx] > 0) {
                    total++;
                }
            }
        } else {
            for (int idx = 0; idx < entries.length; idx++) {
                if (entries[idx] != null && entries[idx].id != 0) {
                    total++;
                }
            }
        }
        return total;
    }


    /**
     * Tells the server the map is ready, once per received map.
     */
    private static void sendMapReady() {
        if (inGame && mapReceived) {
            ByteArrayOutputStream stream = connection.createMessage(9104);
            Packets.write(stream, 1);
            connection.send(stream);
            mapReceived = false;
        }
    }

    /**
     * Clears every cursor and list flag, then prepares the given state. Most states end by storing
     * screenId, but some show a form or box and return first, leaving screenId as it was.
     */
    protected final void setGameState(int state) {
        pendingAction = 0;
        readOnlyListOpen = false;
        // State 1 leaves Config.loading as it is; every other state clears it.
        if (state != 1) {
            Config.loading = false;
        }
        actionMenuOpen = false;
        baseX = 0;
        scrollOffset = 0;
        baseY = 0;
        awaitingReply = false;
        infoScrollStops = 0;
        infoTopLine = 0;
        cursorRow = 0;
        cursorX2 = 0;
        colIndex = 0;
        previewOpen = false;
        if (charMenu == null) {
            charMenu = new CharMenu(this);
        }
        switch (state) {
            default:
                break;
            case 11:
                baseX = (short) connection.getServerIndex();
                break;
            case 12:
                baseX = 1;
                break;
            case 2:
                // With 7 or more row names, baseY starts at the first of the last seven: 10 names
                // give 4.
                baseY = (byte) (Strings.settingRowNames.length / 7);
                if (baseY > 0) {
                    baseY = (byte) (Strings.settingRowNames.length - 7 + 1);
                }
                // Keeps the current settings so that back on the settings screen can restore them.
                NetStats.keepSettings();
                break;
            case 3: {
                battleMenu.selectedIndex = 0;
                battleMenu.clear();
                
                // State 3 builds a help tree: a root with the topics, whose first topic opens a
                // sub-list of subTopics, and whose leaves show their text. It then shows screen 21
                // directly.
                MenuNode helpMenu = battleMenu.createNode(3, Strings.titles[4], "", "L:1");
                helpMenu.attach(battleMenu);
                BattleMenu.addCommand(helpMenu, "Ki\u1EC3m tra", "F:0");
                
                for (int i = 0; i < Strings.topics.length; i++) {
                    if (i == 0) {
                        // Entry ids follow positions: topic i gets i + 1, subtopic j gets j + 2,
                        // and later topics are shifted by the number of subtopics.
                        BattleMenu.addEntry(helpMenu, "", Strings.topics[i], i + 1 + "", 0, 0, 0, 0);
                        MenuNode jobMenu = battleMenu.createNode(3, Strings.topics[0], "", "F:00");
                        jobMenu.attach(battleMenu);
                        BattleMenu.addCommand(jobMenu, "Ki\u1EC3m tra", "F:0");
                        
                        for (int j = 0; j < Strings.subTopics.length; j++) {
                            BattleMenu.addEntry(jobMenu, "", Strings.subTopics[j], j + 2 + "", 0, 0, 0, 0);
                            MenuNode classMenu = battleMenu.createNode(2, Strings.subTopics[j], Strings.subTopicTexts[j], "F:01");
                            classMenu.attach(battleMenu);
                        }
                    } else {
                        BattleMenu.addEntry(helpMenu, "", Strings.topics[i], i + 1 + Strings.subTopics.length + "", 0, 0, 0, 0);
                        MenuNode topicMenu = battleMenu.createNode(2, Strings.topics[i], Strings.topicTexts[i], "F:00");
                        topicMenu.attach(battleMenu);
                    }
                }
                screenId = 21;
                return;
            }
            case 5:
                (NetStats.args = new byte[1])[0] = connection.getServerIndex();
                break;
            case 122:
                (NetStats.args = new byte[1])[0] = (byte) (connection.getServerIndex() + 1);
                break;
            case 22:
                chatPanel.reset();
                break;
            case 39:
                cursorRow = 0;
                colIndex = 0;
                messageBoxOpen = false;
                noticeTimer = 30;
                break;
            case 300:
                cursorRow = 0;
                colIndex = 0;
                messageBoxOpen = false;
                noticeTimer = 30;
                break;
            case 210:
            case 213:
                showForm(state == 210 ? (byte) 15 : (byte) 37);
                break;
            case 214:
                scrollOffset = 0;
                cursorRow = 3;
                cursorX2 = 0;
                break;
            case 24:
                menuPanel.reset();
                if (slotNames != null && slotNames.length > 2) {
                    slotNames[2] = "";
                    break;
                }
                break;
            case 26:
                openScreen("Tho\u00E1t game hay kh\u00F4ng", (byte)1);
                return;
            case 35: {
                // State 35 needs the trade partner in view. Otherwise hasTradeTarget shows a
                // message and resets to the map, and screenId stays 4.
                if (!hasTradeTarget()) {
                    return;
                }
                noticeTimer = 30;
                break;
            }
            case 40:
                actionState = 0;
                break;
            case 43:
                showForm((byte) 31);
                break;
            case 50:
                openScreen("C\u00F3 ch\u1ECDn l\u1EA1i nh\u00E2n v\u1EADt \u0111\u0103ng nh\u1EADp hay kh\u00F4ng?", (byte)2);
                break;
            case 51:
                openChatForm((byte)3);
                break;
            case 162:
                openChatForm((byte)4);
                break;
            case 114:
            case 124:
                showForm((byte) 4);
                return;
            case 115:
                showForm((byte) 3);
                return;
            case 116:
                showForm((byte) 5);
                return;
            case 117:
                showForm((byte) 7);
                return;
            case 200:
                // Opening the channel shows its lines (screen 61), which stays the screen.
                chatPanel.open((byte) 7, "", true);
                return;
            case 250:
                showForm((byte) 21);
                break;
            case 254:
                showForm((byte) 27);
                break;
            case 301:
                showForm((byte) 34);
                return;
            case 330:
                showForm((byte) 38);
                break;
            case 999:
                return;
            // sendMapReady must run while mapReceived is still set, since it tests that flag and
            // then clears it.
            case 4:
                sendMapReady();
                awaitingReply = false;
                enteredWorld = true;
                break;
            case 320: {
                NetSender list;
                if ((list = autoPlay).names == null) {
                    // When no list is loaded yet, autoPlay gets four names with their flags, and
                    // the row count is names plus extras plus 6.
                    list.names = new String[] {"小明", "XYZ(任务)", "小红", "小刚"};
                    list.flags = new boolean[] {true, false, false, true};
                    list.rowCount = (byte)(list.names.length + list.extras.length + 6);
                    list.selectedRow = 1;
                }
                break;
            }
            case 54:
                // The forge screens size counts, labels, slotIcons and lvlCodes to their own slot
                // counts and start in list-free mode.
                counts = new int[3];
                labels = new String[3];
                slotIcons = new byte[3];
                lvlCodes = new byte[3];
                cursorRow = 0;
                colIndex = 0;
                pickingItem = false;
                actionMenuOpen = false;
                noticeTimer = 30;
                break;
            case 55:
                counts = new int[4];
                labels = new String[7];
                slotIcons = new byte[4];
                lvlCodes = new byte[4];
                descList = new String[4];
                cursorRow = 0;
                colIndex = 0;
                pickingItem = false;
                actionMenuOpen = false;
                emptyText = "";
                noticeTimer = 30;
                break;
            case 56:
                counts = new int[4];
                labels = new String[4];
                slotIcons = new byte[4];
                lvlCodes = new byte[4];
                descList = new String[4];
                cursorRow = 0;
                colIndex = 0;
                pickingItem = false;
                actionMenuOpen = false;
                emptyText = "";
                noticeTimer = 30;
                break;
            case 57:
                counts = new int[7];
                labels = new String[9];
                slotIcons = new byte[7];
                lvlCodes = new byte[7];
                descList = new String[7];
                cursorRow = 0;
                colIndex = 0;
                pickingItem = false;
                actionMenuOpen = false;
                noticeTimer = 30;
                break;
            case 58:
                counts = new int[1];
                labels = new String[6];
                slotIcons = new byte[6];
                descList = new String[6];
                lvlCodes = new byte[1];
                cursorRow = 0;
                colIndex = 0;
                pickingItem = false;
                actionMenuOpen = false;
                noticeTimer = 30;
                break;
            case 7:
                baseX = 0;
                NetStats.load();
                // baseX ends at the last matching index and stays 0 when no name matches;
                // listLines must not be null.
                for (byte b = 0; b < listLines.length; b++) {
                    if (NetStats.selectedName.equals(listLines[b])) {
                        baseX = b;
                    }
                }
                break;
            // Fall-through chain. State 0 loads the background and then shares the reset of 13 and
            // 1. State 13 re-enters as state 1 and returns. 1, 8, 9 and 112 also end the session
            // flag. The states from 30 down keep inGame and only unlock input and clear the Config
            // flags.
            case 0:
                if (splashName != null && !splashName.equals("")) {
                    backgroundImage = ImageLoader.load(splashName);
                }
            case 13:
                frameTick = 0;
                if (state == 13) {
                    // state 13 starts over as state 1
                    setGameState(1);
                    return;
                }
            case 1:
            case 8:
            case 9:
            case 112:
                inGame = false;
            case 30:
            case 49:
            case 60:
            case 62:
            case 63:
                mapReceived = false;
                Config.ready = false;
                Config.loading = false;
                charMenu.onStateEnter(state);
                break;
        }
        // Stored last, after any state setup that may read the previous screenId.
        screenId = state;
    }

    /**
     * Per frame: clear and set up, draw the screen or the loader, then the touch and wait
     * animations and the wait timeout, then run pendingKey and clear the tap.
     */
    public final void paint(Graphics g) {
        try {
            graphics = g;
            g.setFont(Drawable.font);
            paintStartTime = System.currentTimeMillis();
            frameEvents.removeAllElements();
            pendingKey = 0;
            // The frame starts fully black.
            fillBackground(graphics, 0, 0, 0, screenWidth, screenHeight);
            this.lastMessage = "";
            this.lastNotice = "";
            cameraX = 0;
            cameraY = 0;
            if (hud != null) {
                hud.needsRedraw = true;
            }
            if (player != null) {
                PlayerCharacter.getHeight();
            }
            // The full screen handler runs on screen 1, before Config is ready, or at load stage
            // 4; otherwise only Config and the HUD are updated.
            if (screenId == 1 || !Config.ready || Config.loadStage == 4) {
                drawScreen(screenId);
            } else {
                Config.update();
                hud.drawLoaderTip();
            }
            if (touchTimer > 0) {
                MapRenderer.drawAnimation(loadAnimation(3044), touchX - Camera.offsetX, touchY - Camera.offsetY);
            }
            if (awaitingReply) {
                MapRenderer.drawAnimation(loadAnimation(630), viewWidth / 2, viewHeight / 2);
                // On screen 35 a wait longer than toScaledTime(100), 1428 frames at 70 ms, cancels
                // the trade with 13101&5. Elsewhere toScaledTime(30) restarts the connection.
                if (screenId == 35) {
                    if (++Config.waitTicks > toScaledTime(100)) {
                        awaitingReply = false;
                        Config.waitTicks = 0;
                        connection.send(connection, new StringBuffer().append("S:13101&5&").append(confirmFlag).toString());
                        resetState();
                        openScreen("M\u1EA1ng qu\u00E1 th\u1EDDi gian, giao d\u1ECBch th\u1EA5t b\u1EA1i!", (byte)0);
                    }
                } else if (++Config.waitTicks > toScaledTime(30)) {
                    awaitingReply = false;
                    Config.waitTicks = 0;
                    connection.restart();
                }
            }
            if (player != null) {
                player.rememberTarget();
            }
            // A key set while this frame was drawn is handled after the drawing.
            if (pendingKey != 0) {
                processKey(pendingKey);
            }
            // The tap is cleared once handled, so it acts on one frame only.
            if (canShowOverlay()) {
                pointerX = 0;
                pointerY = 0;
            }
            graphics.setColor(16711680);
            graphics.setFont(Drawable.font);
        } catch (Exception exception) {
        }
    }

    protected final void pointerPressed(int x, int y) {
        this.touchX = (short)(x + Camera.offsetX);
        this.touchY = (short)(y + Camera.offsetY);
        this.touchTimer = 5;
        pointerUsed = true;
        this.lastNotice = "";
        if (!canShowOverlay() || awaitingReply) {
            return;
        }
        pointerX = x;
        pointerY = y;
        if (pendingAction == 2) {
            pendingAction = 0;
        }
    }

    protected final void pointerReleased(int x, int y) {
        onGameKey(screenId, pendingKey);
    }

    public final void run() {
        long frameStart = 0L;
        while (Thread.currentThread() == gameThread) {
            try {
                // Frame start time, used for the wait below and for the fps figure.
                frameStart = useCalendarClock ? Calendar.getInstance().getTime().getTime() : System.currentTimeMillis();
                if (inGame) {
                    updateGame();
                }
                repaint();
                serviceRepaints();
                if (player != null) {
                    PlayerCharacter.getWidth2();
                }
                if (inGame) {
                    tickCounter++;
                    // roughly one second of frames has passed
                    if (player != null && frameDelay * tickCounter / 1000 == 1) {
                        tickCounter = 0;
                        NetStats.playSeconds++;
                    }
                }
                if (chatPanel != null) {
                    chatPanel.update();
                }
                frameTick++;
                // The clock is read 10 frames after each state change and then every 720 frames,
                // about 50 seconds at 70 ms.
                if (frameTick % 720 == 10) {
                    Calendar calendar;
                    clockTime = (calendar = Calendar.getInstance()).get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
                }
                if (touchTimer > 0) {
                    --touchTimer;
                }
                if (this.warningTimer > 0) {
                    --this.warningTimer;
                }
                if (actionCooldown > 0) {
                    --actionCooldown;
                }
                if (player != null) {
                    player.tickTimers();
                }
                if (slotCooldowns != null) {
                    // Slot cooldowns tick down once per frame, in or out of the world.
                    for (int i = 0; i < slotCooldowns.length; ++i) {
                        if (slotCooldowns[i] > 0) {
                            slotCooldowns[i]--;
                        }
                    }
                }
                Scheduler.tick();
                if (exitPending) {
                    // Nulling gameThread ends the loop after this pass.
                    gameThread = null;
                    // notifyDestroyed does not call destroyApp: the counters are kept here.
                    NetStats.save();
                    try {
                        if (exitUrl != null && !exitUrl.equals("")) {
                            gameApp.platformRequest(exitUrl);
                        }
                    }
                    catch (Exception ex) {
                        return;
                    }
                    finally {
                        // notifyDestroyed runs even if platformRequest throws.
                        gameApp.notifyDestroyed();
                    }
                    return;
                }
                long now;
                // frameDelay is the target frame length in ms. With frameDelay 50 and a 20 ms frame, the
                // thread waits the remaining 30 ms.
                if ((now = useCalendarClock ? Calendar.getInstance().getTime().getTime() : System.currentTimeMillis()) - frameStart < frameDelay) {
                    synchronized (this) {
                        // Waits on this object's monitor for the rest of the frame.
                        this.wait(frameDelay - (now - frameStart));
                    }
                }
                Thread.yield();
            }
            catch (Exception exception) {}
            // frameStart becomes the whole frame time including the wait, so fps holds frames
            // per second, e.g. 50 ms gives 20. A zero duration leaves it unchanged instead of
            // dividing by zero.
            if ((frameStart = System.currentTimeMillis() - frameStart) > 0L) {
                fps = (short)(1000L / frameStart);
            }
        }
    }

    public final void startThread() {
        // The loop runs only once this thread starts; the canvas is then made current.
        gameThread.start();
        Display.getDisplay(gameApp).setCurrent(this);
    }

    protected final void hideNotify() {
        // Marks the canvas hidden and closes the option box.
        frozen = true;
        mode2 = 0;
        optionBoxOpen = false;
    }

    protected final void showNotify() {
        frozen = false;
        mode2 = 0;
        optionBoxOpen = false;
        onShowRefresh();
    }

    /**
     * After the canvas is shown again, the chat history is cut to its last 2 entries and the
     * player, each NPC and each other player reload.
     */
    public final void onShowRefresh() {
        if (chatPanel != null) {
            trimVector(chatPanel.history, 2);
        }
        if (player != null) {
            player.reload();
        }
        if (Npc.all != null) {
            for (int i = 0; i < Npc.all.length; ++i) {
                Npc.all[i].reload();
            }
        }
        // Every value in players must be a Monster, or the cast throws.
        Enumeration enumeration = players.elements();
        while (enumeration.hasMoreElements()) {
            ((Monster)enumeration.nextElement()).reload();
        }
    }

    final void trimVector(Vector vector, int maxSize) {
        // Removes from the front, keeping the last maxSize elements: 5 entries with 2 keep the
        // final two.
        while (vector.size() > maxSize) {
            vector.removeElementAt(0);
        }
    }

    /**
     * Every state change restarts frameTick. Entering state 23 also marks chat as open.
     */
    public final void changeState(int newState) {
        setGameState(newState);
        frameTick = 0;
        if (newState == 23) {
            chatOpen = true;
        }
    }

    /**
     * Queued packets survive while waitBoxShown or quickLoginSent is set. With quickLoginSent set, the address
     * is not reconnected and only restart runs. Any exception is dropped.
     */
    public static void resetSession() {
        try {
            inGame = false;
            connection.pendingText = "";
            if (!waitBoxShown && !quickLoginSent) {
                if (connection.sendQueue != null) {
                    connection.sendQueue.removeAllElements();
                }
                if (connection.receiveQueue != null) {
                    connection.receiveQueue.removeAllElements();
                }
            }
            if (!quickLoginSent) {
                connection.connect(serverAddress);
            }
            connection.restart();
        }
        catch (Exception exception) {
        }
    }

    /**
     * Same steps as resetSession, but connects to backupAddress.
     */
    public static void resetSessionToBackup() {
        try {
            inGame = false;
            connection.pendingText = "";
            if (!waitBoxShown && !quickLoginSent) {
                if (connection.sendQueue != null) {
                    connection.sendQueue.removeAllElements();
                }
                if (connection.receiveQueue != null) {
                    connection.receiveQueue.removeAllElements();
                }
            }
            if (!quickLoginSent) {
                connection.connect(backupAddress);
            }
            connection.restart();
        }
        catch (Exception exception) {
        }
    }

    private boolean hasTradeTarget() {
        tradeLocks = 0;
        for (int i = 0; i < 4; i++) {
            tradeAmounts[i] = 0;
        }
        // Clears only the first 12 of the 16 slot names, and only the first 6 entries of slotIndex.
        for (int i = 0; i < 12; i++) {
            choiceIds[i] = 0;
            slotNames[i] = "";
            choiceCounts[i] = 0;
            resultKinds[i] = 0;
            resultExtras[i] = 0;
            choiceAmounts[i] = 0;
            if (i < 6) {
                slotIndex[i] = 0;
            }
        }
        Monster partner = null;
        // The partner is confirmFlag looked up as a decimal string, and it must be visible.
        if ((partner = (Monster)players.get(new StringBuffer().append("").append(confirmFlag).toString())) != null && partner.visible) {
            partnerName = partner.name;
        } else {
            partner = null;
        }
        if (partner == null) {
            openScreen("Kh\u00F4ng t\u00ECm th\u1EA5y \u0111\u1ED1i t\u01B0\u1EE3ng giao d\u1ECBch.", (byte)0);
            resetState();
            return false;
        }
        return true;
    }

    /**
     * Removes the item from the ground list and ends the wait for a reply.
     */
    public static void removeFromList(Item item) {
        instance.groundItems.removeElement(item);
        awaitingReply = false;
    }

    /**
     * Copies the player's current appearance into the preview through setLayout.
     */
    public final void applyLayoutFromScene() {
        setLayout(player.appearance[0], player.appearance[1], player.appearance[2], player.appearance[3], player.appearance[4]);
    }

    /**
     * A negative first is stored as 0. A zero or negative last defaults to job + 1, e.g. job = 5,
     * last = 0 gives 6. previewAppearance must hold at least 5 bytes.
     */
    public final void setLayout(byte job, byte sex, byte first, byte last, byte extra) {
        if (first < 0) {
            first = 0;
        }
        previewAppearance[0] = job;
        previewAppearance[1] = sex;
        previewAppearance[2] = first;
        previewAppearance[4] = extra;
        previewAppearance[3] = (byte) (last > 0 ? last : job + 1);
        // previewAppearance[1] is assigned above before it selects the template, so sex must be a valid
        // non-negative template index.
        MapRenderer.startFrame(MapRenderer.models[previewAppearance[1]], previewFrame, 0);
    }

    /**
     * Byte 1 of data picks the sheet in MapRenderer.models, so data must hold at least two bytes
     * and that byte must be a valid sheet index.
     */
    public static void drawSprite(int x, int y, short[] frame, byte[] data) {
        MapRenderer.drawFrame(MapRenderer.models[data[1]], x, y, frame, false, data);
    }

    /**
     * Group 8 ids all load id 8001, so 8123 becomes 8001; other ids may be replaced through
     * animationAliases. Id 0 and a few fixed ids always give null, and a missing id above 2000 is
     * requested from AssetLoader with null returned this time.
     */
    public static Animation loadAnimation(int id) {
        int group;
        if ((group = id / 1000) != 8) {
            // ids with an alias entry are replaced by the aliased id
            for (int index = 0; index < Actor.animationAliases.length; index++) {
                if (id == Actor.animationAliases[index][0]) {
                    id = Actor.animationAliases[index][1];
                    break;
                }
            }
        } else {
            id = group * 1000 + 1;
        }
        switch (id) {
            case 3030:
            case 3043:
            case 3044:
            case 3505:
            case 3506:
            case 6003:
            case 6004:
                return null;
            default:
                {
                    if (id == 0) {
                        return null;
                    }
                    Animation anim;
                    if ((anim = (Animation) animationCache.get(new StringBuffer().append("").append(id).toString())) == null) {
                        try {
                            if ((anim = MapRenderer.loadAnimation(new StringBuffer().append(Config2.animationPath).append(id).append(".k").toString())) != null) {
                                animationCache.put(new StringBuffer().append("").append(id).toString(), anim);
                            } else if (id > 2000) {
                                AssetLoader.requestAnimation(id);
                            }
                        } catch (Exception ex) {
                        }
                    }
                    return anim;
                }
        }
    }

    public static Image getTileImage(int type, int index) {
        // Only types 0 to 6 with an index below their tile count are served, and type 6 index 0 is
        // excluded. The cache key is type * 100 + index, so type 2 index 5 is "205".
        if (type >= 0 && type < 7 && index < Lifecycle.tileCounts[type] && (type != 6 || index != 0)) {
            Image image;
            if ((image = (Image) tileCache.get(new StringBuffer().append("").append(type * 100 + index).toString())) == null) {
                // a missing image falls back to the first tile
                if ((image = Graphics2.loadImage(new StringBuffer().append(Config2.tilePath).append(type).append("/").append(index).toString())) == null
                        && (type != 0 || index != 0)) {
                    image = getTileImage(0, 0);
                }
                // The fallback is cached under the requested key, so a tile that failed once is
                // not loaded again. A missing first tile is not cached.
                if (image != null) {
                    tileCache.put(new StringBuffer().append("").append(type * 100 + index).toString(), image);
                }
            }
            return image;
        }
        return null;
    }

    public static Image getIcon(int id) {
        // Id 29 always gives null. Other ids are cached once loaded.
        switch (id) {
            case 29:
                return null;
            default:
                {
                    Image image;
                    if ((image = (Image) iconCache.get(new StringBuffer().append("").append(id).toString())) == null) {
                        // ids 100 to 102 are plain colored squares
                        switch (id) {
                            case 100:
                                image = Graphics2.createColorImage(20, 20, -1072362238);
                                break;
                            case 101:
                                image = Graphics2.createColorImage(20, 20, -891361065);
                                break;
                            case 102:
                                image = Graphics2.createColorImage(20, 20, -1358954496);
                                break;
                            default:
                                image = Graphics2.loadImage(new StringBuffer().append(Config2.iconPath).append(id).toString());
                                break;
                        }
                        if (image != null) {
                            iconCache.put(new StringBuffer().append("").append(id).toString(), image);
                        }
                    }
                    return image;
                }
        }
    }

    public static Image getPreviewImage(int id) {
        Image image;
        // Cached by id once loaded; a missing image is looked up again on the next call.
        if ((image = (Image) previewCache.get(new StringBuffer().append("").append(id).toString())) == null) {
            image = Graphics2.loadImage(new StringBuffer().append(Config2.previewPath).append(id).toString());
            if (image != null) {
                previewCache.put(new StringBuffer().append("").append(id).toString(), image);
            }
        }
        return image;
    }

    public static boolean isTrial() {
        return false;
    }

    /**
     * Only animCache entries are disposed and emptied; animationCache, iconCache, tileCache and previewCache keep
     * their entries.
     */
    public static void clearCache() {
        Enumeration enumeration = animCache.elements();
        while (enumeration.hasMoreElements()) {
            ((Animation) enumeration.nextElement()).dispose();
        }
        animCache.clear();
    }

    /**
     * The first call builds routeFinder from the current map data and ignores through; later
     * calls reuse it, passing the map data and the through flag on.
     */
    public final byte[][] findRoute(int col, int row, int target, boolean through) {
        if (routeFinder == null) {
            routeFinder = new TextUtil(tileMap.mapData);
        } else {
            routeFinder.reset(tileMap.mapData, through);
        }
        return routeFinder.build(col, row, target);
    }

    /**
     * Default values for the static fields, run by the static initializer. The constructor's
     * configuration read can then replace the addresses, version and names.
     */
    public static void cinitclone() {
        hudTop = 90;
        frameCount = 90;
        versionName = "7.1";
        buildNumber = 0;
        exitUrl = "http://wap.portal.example";
        splashName = "";
        screenWidth = 240;
        screenHeight = 320;
        viewWidth = 240;
        viewHeight = 320;
        serverAddress = "203.0.113.1:7001~0";
        backupAddress = "";
        cachedHost = "203.0.113.2:5001~89";
        charWidth = (byte) Drawable.font.charWidth('\u7e41');
        lineHeight = (byte) Drawable.font.getHeight();
        fontSize = 16;
        dirtyFlag = false;
        enteredWorld = true;
        finished = false;
        isRetrying = false;
        isDirty = false;
        npcCount = 30;
        itemPadding = 6;
        mapObjectCount = 12;
        screenId = -1;
        lastIndex = -1;
        messageBuffer = new StringBuffer();
        messages = new Vector<>();
        players = new Hashtable<>();
        mapReceived = false;
        toastTimer = 0;
        progressTicks = 0;
        progressTotal = 0;
        bonusCount = 0;
        activeSprites = new Vector<>();
        activeItems = new Vector<>(200);
        // Holds the keyToFlag bits: indexes 0 to 8 are digits 1 to 9, followed by star, digit 0
        // and pound. handleMapKey uses the first eight, so digits 1 to 8 are the shortcut keys.
        digitKeys = new int[]{4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 2, 4096};
        clickType = 0;
        frozen = false;
        previewCache = new Hashtable<>();
        animCache = new Hashtable<>();
        iconCache = new Hashtable<>();
        tileCache = new Hashtable<>();
        animationCache = new Hashtable<>();
    }

    /**
     * Nulls and zeroes every static field, the reverse of cinitclone. frameDelay becomes 0, so
     * toScaledTime divides by zero until the constructor sets it again.
     */
    public static void clears() {
        hudTop = 0;
        frameCount = 0;
        versionName = null;
        buildNumber = 0;
        exitUrl = null;
        splashName = null;
        screenWidth = 0;
        screenHeight = 0;
        viewWidth = 0;
        viewHeight = 0;
        serverAddress = null;
        backupAddress = null;
        cachedHost = null;
        buffer = null;
        dataNames = null;
        charWidth = 0;
        lineHeight = 0;
        fontSize = 0;
        dirtyFlag = false;
        frameDelay = 0;
        musicPlayer = null;
        awaitingReply = false;
        enteredWorld = false;
        chatOpen = false;
        exiting = false;
        inGame = false;
        messageBoxOpen = false;
        optionBoxOpen = false;
        countdownActive = false;
        cancelled = false;
        autoRepeat = false;
        confirmOpen = false;
        quickLoginSent = false;
        awaitingPick = false;
        inputLocked = false;
        finished = false;
        isRetrying = false;
        pickingItem = false;
        actionMenuOpen = false;
        infoOpen = false;
        musicOn = false;
        pickingFood = false;
        mainMenuShown = false;
        waitBoxShown = false;
        isMuted = false;
        spinning = false;
        prizesShown = false;
        readOnlyListOpen = false;
        petSlotPending = false;
        movePending = false;
        pointerUsed = false;
        isDirty = false;
        inputLocked2 = false;
        flagged = false;
        npcCount = 0;
        itemPadding = 0;
        mapObjectCount = 0;
        pointerX = 0;
        pointerY = 0;
        pendingKey = 0;
        heldKey = 0;
        frameTick = 0;
        screenId = 0;
        lastIndex = 0;
        graphics = null;
        gameApp = null;
        exitPending = false;
        gameThread = null;
        messageBuffer = null;
        messages = null;
        instance = null;
        backgroundImage = null;
        connection = null;
        tileMap = null;
        player = null;
        players = null;
        mapObjects = null;
        mapReceived = false;
        fps = 0;
        musicTrack = 0;
        pendingText = null;
        currentZoneId = 0;
        toastTimer = 0;
        progressTicks = 0;
        progressTotal = 0;
        bonusCount = 0;
        currentMapId = 0;
        activeSprites = null;
        activeItems = null;
        noticeTimer = 0;
        digitKeys = null;
        clickType = 0;
        clickZone = 0;
        clockTime = 0;
        clickX = 0;
        clickY = 0;
        clickIndex = 0;
        clickCount = 0;
        cameraX = 0;
        cameraY = 0;
        frozen = false;
        mapRenderer = null;
        previewCache = null;
        animCache = null;
        iconCache = null;
        tileCache = null;
        animationCache = null;
    }
}
