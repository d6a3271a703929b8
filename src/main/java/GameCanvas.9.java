/*
 * Holds the game's global state in static fields and supplies lazily loaded, cached game
 * resources: animations, tile images, icon images and other images. Each cache is a Hashtable
 * keyed by the decimal string of an id, and an entry is stored only when a load succeeds, so a
 * failed load is tried again on the next request. cinitclone creates the caches and sets the
 * default values, and clears sets the static fields back to zero, false or null. The lookup
 * methods therefore work only after cinitclone has run and before clears runs. getMapData is the
 * one instance method that keeps state: it reuses a single splitter over the current map data.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Callback, Drawable, Tickable, ActionListener, Runnable {

    private static int rowHeight;
    public static int listRowHeight;
    public static String version;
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
    public static byte[] dataBuffer;
    public static String[] labels;
    public ScreenMenu connection2;
    public static byte charWidth;
    public static byte fontHeight;
    public static byte fontSize;
    public static boolean paused;
    static byte frameDelay;
    static Dialog assetCache;
    public static boolean busy;
    public static boolean busy2;
    public static boolean chatOpen;
    public static boolean flagE;
    public static boolean inGame;
    public static boolean messageOpen;
    public static boolean selectionOpen;
    public static boolean flagI;
    public static boolean confirmOpen;
    public static boolean flagK;
    public static boolean flagL;
    public static boolean flagM;
    public static boolean awaitingSelection;
    public static boolean exitRequested;
    public static boolean flagP;
    public static boolean flagQ;
    public static boolean flagR;
    public static boolean actionPending;
    public static boolean busy3;
    public static boolean flagU;
    public static boolean flagV;
    public static boolean flagW;
    public static boolean drawingLoading;
    public static boolean flagY;
    public static boolean flagZ;
    public static boolean flagAa;
    public static boolean altMenuActive;
    public static boolean flagAc;
    public static boolean movePending;
    private static boolean touchForced;
    private static boolean flagDo;
    public static boolean flagAe;
    public static boolean flagAf;
    public static byte itemCount;
    public static byte keyRepeatRate;
    public static byte chatLoadTimer;
    public static int pointerX;
    public static int pointerY;
    public static int pressedKeys;
    public static int lastKeyCode;
    public static int animFrame;
    public static int screenId;
    public static int focusIndex;
    public static Graphics graphics;
    protected static GameApp app;
    private static boolean quitRequested;
    private static Thread gameThread;
    public static StringBuffer logBuffer;
    public static Vector messageQueue;
    static GameCanvas instance;
    static Image backgroundImage;
    static Connection connection;
    static MapView mapSource;
    static MessageQueue player;
    public static Hashtable onlinePlayers;
    static EntityPool[] mapObjects;
    public static boolean flagAC;
    public static short fps;
    public static byte posY;
    static String currentName;
    public static int timer;
    public static byte dirX;
    public static short dirY;
    public static short itemIdA;
    public static short itemIdB;
    public static int currentMapId;
    byte[] menuFlags;
    public static Vector effectList;
    public static Vector disposables;
    public static byte cursorTick;
    /**
     * Set by cinitclone to twelve distinct single-bit values, so any mix of them can be combined
     * in one int without overlap.
     */
    public static int[] digitKeys;
    private static byte stageA;
    private static byte stageB;
    private static int displayNumber;
    public static int scoreA;
    public static int scoreB;
    public static int scoreC;
    public static int scoreD;
    public static int scoreE;
    public static int scoreF;
    public static boolean hidden;
    public static AnimationPlayer player2;
    /**
     * Stores images that getCachedImage has loaded; the key is the decimal id, for example id 42
     * is stored under "42".
     */
    public static Hashtable resourceCache;
    private static Hashtable effectCache;
    private static Hashtable iconCache;
    /**
     * Keyed by category * 100 + index, so category 3 with index 7 is stored under "307".
     */
    private static Hashtable tileCache;
    public static Hashtable animCache;
    private StringSplitter mapLoader;

    /**
     * info[1] selects the sprite sheet from AnimationPlayer.sheets, and the whole info array is
     * also passed on to the draw call, so info needs at least two entries.
     */
    public static void drawSprite(int x, int y, short[] parts, byte[] info) {
        byte sheetIndex = info[1];
        AnimationPlayer.draw(AnimationPlayer.sheets[sheetIndex], x, y, parts, false, info);
    }

    /**
     * Normalises the id, rejects the ids that have no animation, and then serves the animation
     * from animCache or loads it from animationDir + id + ".k". It returns null for a rejected id,
     * for a missing file and for a load that throws.
     */
    public static Animation getAnimation(int id) {
        int group;
        // Aliased ids share another id's animation; every 8xxx id uses 8001.
        if ((group = id / 1000) != 8) {
            // Only the first matching row of the remap table is applied; an id with no match is
            // used unchanged.
            for (int i = 0; i < AnimationIds.remap.length; i++) {
                if (id == AnimationIds.remap[i][0]) {
                    id = AnimationIds.remap[i][1];
                    break;
                }
            }
        } else {
            // For example, 8123 has group 8, so it becomes 8 * 1000 + 1 = 8001.
            id = group * 1000 + 1;
        }

        // This check runs after remapping, so an id that is remapped to one of these values also
        // gets null.
        switch (id) {
            case 3030:
            case 3043:
            case 3044:
            case 3505:
            case 3506:
            case 6003:
            case 6004:
                return null;
        }

        if (id == 0) {
            return null;
        } else {
            Animation animation;
            if ((animation = (Animation) animCache.get(new StringBuffer().append("").append(id).toString())) == null)
                try {
                    // A null result is not cached, so a missing animation is loaded again each
                    // time it is asked for.
                    if ((animation = AnimationPlayer.load(new StringBuffer().append(ResourcePaths.animationDir).append(id).append(".k").toString())) != null) {
                        animCache.put(new StringBuffer().append("").append(id).toString(), animation);
                    } else if (id > 2000) {
                        // Missing ids of 2000 or below are not recorded.
                        MissingResources.add(id);
                    }

                } catch (Exception e) {
                    new StringBuffer().append("------------------找不到动画 -----------------").append(id).toString();
                }
            return animation;
        }
    }

    /**
     * Returns null unless the category is 0 to 6 and the index is below that category's count in
     * ActionListener.tileCounts; tile 6/0 is always refused. Images are read from tileDir +
     * category + "/" + index.
     */
    public static Image getTileImage(int category, int index) {
        if ((category >= 0) && (category < 7) && (index < ActionListener.tileCounts[category]) && ((category != 6) || (index != 0))) {
            Image image;
            if ((image = (Image) tileCache.get(new StringBuffer().append("").append(category * 100 + index).toString())) == null) {
                image = ImageUtil.load(new StringBuffer().append(ResourcePaths.tileDir).append(category).append("/").append(index).toString());
                if (image == null && (category != 0 || index != 0)) {
                    // A tile that cannot be loaded is replaced by tile 0/0. That image is then
                    // cached under the requested key, so the load is not retried. A missing tile
                    // 0/0 is not cached.
                    image = getTileImage(0, 0);
                }
                if (image != null) {
                    tileCache.put(new StringBuffer().append("").append(category * 100 + index).toString(), image);
                }
            }
            return image;
        }
        return null;
    }

    public static Image getIconImage(int id) {
        // Icon 29 always gives null and is never cached.
        switch (id) {
            case 29:
                return null;
        }
        Image image;
        if ((image = (Image) iconCache.get(new StringBuffer().append("").append(id).toString())) == null) {
            switch (id) {
                // Ids 100 to 102 are not read from files; each is built as a 20 by 20 image filled
                // with a fixed colour and then cached like a loaded icon.
                case 100:
                    image = ImageUtil.createFilled(20, 20, -1072362238);
                    break;
                case 101:
                    image = ImageUtil.createFilled(20, 20, -891361065);
                    break;
                case 102:
                    image = ImageUtil.createFilled(20, 20, -1358954496);
                    break;
                default:
                    // Every other id is loaded from iconDir + id.
                    image = ImageUtil.load(new StringBuffer().append(ResourcePaths.iconDir).append(id).toString());
            }
            if (image != null) {
                iconCache.put(new StringBuffer().append("").append(id).toString(), image);
            }
        }
        return image;
    }

    /**
     * Follows the same load-once pattern as the icon cache, reading from imageDir + id with no
     * special ids.
     */
    public static Image getCachedImage(int id) {
        Image image;
        if ((image = (Image) resourceCache.get(new StringBuffer().append("").append(id).toString())) == null) {
            image = ImageUtil.load(new StringBuffer().append(ResourcePaths.imageDir).append(id).toString());
            if (image != null) {
                resourceCache.put(new StringBuffer().append("").append(id).toString(), image);
            }
        }
        return image;
    }

    public static boolean isTrial() {
        return false;
    }

    /**
     * Releases each Animation still held in effectCache before emptying the table, so the released
     * animations are not left referenced by the cache.
     */
    public static void clearEffects() {
        Enumeration elements = effectCache.elements();

        while (elements.hasMoreElements()) {
            ((Animation) elements.nextElement()).release();
        }

        effectCache.clear();
    }

    /**
     * Builds the splitter on the first call. Later calls reuse it by resetting it to the current
     * mapSource.data, with the refresh flag passed through, and then return its split(x, y, count)
     * result.
     */
    public final byte[][] getMapData(int x, int y, int count, boolean refresh) {
        if (mapLoader == null) {
            mapLoader = new StringSplitter(mapSource.data);
        } else {
            mapLoader.reset(mapSource.data, refresh);
        }

        return mapLoader.split(x, y, count);
    }

    /**
     * Must run before any resource lookup, because it creates the five caches that those methods
     * read. It also measures the character width and line height from Callback.font, so that font
     * must already exist.
     */
    public static void cinitclone() {
        rowHeight = 90;
        listRowHeight = 90;
        version = "7.1";
        state = 0;
        wapUrl = "http://wap.example";
        backgroundPath = "";
        displayWidth = 240;
        displayHeight = 320;
        viewWidth = 240;
        screenHeight = 320;
        serverAddress = "203.0.113.10:7001~0";
        fallbackServerAddress = "";
        backupServerAddress = "203.0.113.20:5001~89";
        // Both metrics are cast to byte, so only values up to 127 are kept intact.
        charWidth = (byte) Callback.font.charWidth('\u7e41');
        fontHeight = (byte) Callback.font.getHeight();
        fontSize = 16;
        paused = false;
        busy2 = true;
        flagP = false;
        flagQ = false;
        flagDo = false;
        itemCount = 30;
        keyRepeatRate = 6;
        chatLoadTimer = 12;
        // Minus one marks that no screen and no focused item are chosen yet; clears sets these to
        // 0 instead.
        screenId = -1;
        focusIndex = -1;
        logBuffer = new StringBuffer();
        messageQueue = new Vector<>();
        onlinePlayers = new Hashtable<>();
        flagAC = false;
        dirX = 0;
        dirY = 0;
        itemIdA = 0;
        itemIdB = 0;
        effectList = new Vector<>();
        // Created with an initial capacity of 200 elements.
        disposables = new Vector<>(200);
        digitKeys = new int[]{4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 2, 4096};
        stageA = 0;
        hidden = false;
        resourceCache = new Hashtable<>();
        effectCache = new Hashtable<>();
        iconCache = new Hashtable<>();
        tileCache = new Hashtable<>();
        animCache = new Hashtable<>();
    }

    /**
     * Sets the static fields back to zero, false or null, including the caches, the thread
     * reference and the singleton instance. Cached images and animations are dropped without
     * release being called; clearEffects does that for effectCache. Any resource lookup after this
     * throws a NullPointerException until cinitclone runs again.
     */
    public static void clears() {
        rowHeight = 0;
        listRowHeight = 0;
        version = null;
        state = 0;
        wapUrl = null;
        backgroundPath = null;
        displayWidth = 0;
        displayHeight = 0;
        viewWidth = 0;
        screenHeight = 0;
        serverAddress = null;
        fallbackServerAddress = null;
        backupServerAddress = null;
        dataBuffer = null;
        labels = null;
        charWidth = 0;
        fontHeight = 0;
        fontSize = 0;
        paused = false;
        frameDelay = 0;
        assetCache = null;
        busy = false;
        busy2 = false;
        chatOpen = false;
        flagE = false;
        inGame = false;
        messageOpen = false;
        selectionOpen = false;
        flagI = false;
        confirmOpen = false;
        flagK = false;
        flagL = false;
        flagM = false;
        awaitingSelection = false;
        exitRequested = false;
        flagP = false;
        flagQ = false;
        flagR = false;
        actionPending = false;
        busy3 = false;
        flagU = false;
        flagV = false;
        flagW = false;
        drawingLoading = false;
        flagY = false;
        flagZ = false;
        flagAa = false;
        altMenuActive = false;
        flagAc = false;
        movePending = false;
        touchForced = false;
        flagDo = false;
        flagAe = false;
        flagAf = false;
        itemCount = 0;
        keyRepeatRate = 0;
        chatLoadTimer = 0;
        pointerX = 0;
        pointerY = 0;
        pressedKeys = 0;
        lastKeyCode = 0;
        animFrame = 0;
        // Unlike cinitclone, which sets -1, this leaves screenId and focusIndex at 0.
        screenId = 0;
        focusIndex = 0;
        graphics = null;
        app = null;
        quitRequested = false;
        gameThread = null;
        logBuffer = null;
        messageQueue = null;
        // The canvas object itself is not changed, so its instance fields, such as mapLoader and
        // menuFlags, keep their values.
        instance = null;
        backgroundImage = null;
        connection = null;
        mapSource = null;
        player = null;
        onlinePlayers = null;
        mapObjects = null;
        flagAC = false;
        fps = 0;
        posY = 0;
        currentName = null;
        timer = 0;
        dirX = 0;
        dirY = 0;
        itemIdA = 0;
        itemIdB = 0;
        currentMapId = 0;
        effectList = null;
        disposables = null;
        cursorTick = 0;
        digitKeys = null;
        stageA = 0;
        stageB = 0;
        displayNumber = 0;
        scoreA = 0;
        scoreB = 0;
        scoreC = 0;
        scoreD = 0;
        scoreE = 0;
        scoreF = 0;
        hidden = false;
        player2 = null;
        resourceCache = null;
        effectCache = null;
        iconCache = null;
        tileCache = null;
        animCache = null;
    }
}
