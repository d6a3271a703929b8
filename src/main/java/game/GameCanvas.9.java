package game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.Canvas;

// Static defaults and state of the game canvas, how that state is reset and cleared,
// and the cached lookups for animations, icons and tile images.
public final class GameCanvas extends Canvas implements Drawable, CommandHandler, HudLayout, Lifecycle, Runnable {
    private static int hudTop;
    public static int frameCount;
    public static String versionName;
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
    public Connection2 connection2;
    public static byte charWidth;
    public static byte lineHeight;
    public static byte fontSize;
    public static boolean dirtyFlag;
    static byte mode;
    static GameState canvasState;
    public static boolean confirmDialogOpen;
    public static boolean busy;
    public static boolean blinking;
    public static boolean exiting;
    public static boolean busy2;
    public static boolean busy3;
    public static boolean flagH;
    public static boolean countdownActive;
    public static boolean cancelled;
    public static boolean autoRepeat;
    public static boolean confirmOpen;
    public static boolean flagM;
    public static boolean awaitingPick;
    public static boolean inputLocked;
    public static boolean finished;
    public static boolean isRetrying;
    public static boolean flagR;
    public static boolean actionMenuOpen;
    public static boolean confirmActive;
    public static boolean isRunning;
    public static boolean closed;
    public static boolean inDialog;
    public static boolean countdownActive2;
    public static boolean isMuted;
    public static boolean dragging;
    public static boolean hasSlotIcons;
    public static boolean cancelPending;
    public static boolean soundOn;
    public static boolean isTransition;
    private static boolean exitRequested;
    private static boolean isDirty;
    public static boolean inputLocked2;
    public static boolean flagged;
    public static byte itemCount;
    public static byte itemPadding;
    public static byte entryCount;
    public static int hintX;
    public static int hintY;
    public static int fadeStep;
    public static int adState;
    public static int frameTick;
    public static int screenId;
    public static int lastIndex;
    public static Graphics graphics;
    protected static GameApp gameApp;
    private static boolean forceRun;
    private static Thread gameThread;
    public static StringBuffer messageBuffer;
    public static Vector messages;
    static GameCanvas instance;
    static Image backgroundImage;
    static ItemDialog connection;
    static Camera tileMap;
    static PlayerCharacter player;
    public static Hashtable animationCache;
    static Sprite[] slots;
    public static boolean isInputLocked;
    public static short cursorX;
    public static byte cursorY;
    static String pendingText;
    public static int tickCount;
    public static byte delay;
    public static short elapsedTicks;
    public static short itemIdA;
    public static short bonusCount;
    public static int elapsedTicks2;
    byte[] tileData;
    public static Vector activeSprites;
    public static Vector activeItems;
    public static byte cooldown;
    public static int[] colorTable;
    private static byte clickType;
    private static byte clickZone;
    private static int clickTotal;
    public static int clickX;
    public static int clickY;
    public static int clickIndex;
    public static int clickCount;
    public static int cameraX;
    public static int cameraY;
    public static boolean frozen;
    public static MapRenderer currentPalette;
    public static Hashtable imageCache;
    private static Hashtable animCache;
    private static Hashtable cacheB;
    private static Hashtable cacheC;
    public static Hashtable cacheD;
    private TextUtil renderState;

    public static void drawSprite(int x, int y, short[] sprite, byte[] data) {
        byte index = data[1];
        MapRenderer.drawFrame(MapRenderer.sheets[index], x, y, sprite, false, data);
    }

    /**
     * Byte 1 of data picks the sheet in MapRenderer.sheets, so data must hold at least two bytes
     * and that byte must be a valid sheet index.
     */
    public static Animation loadAnimation(int id) {
        int group;
        // Integer division truncates, so 8000 to 8999 form group 8, and any id from -999 to 999
        // falls in group 0.
        if ((group = id / 1000) != 8) {
            // ids with an alias entry are replaced by the aliased id
            for (int index = 0; index < Actor.animationAliases.length; index++) {
                if (id == Actor.animationAliases[index][0]) {
                    id = Actor.animationAliases[index][1];
                    break;
                }
            }
        } else {
            // Every group 8 id collapses to one animation, e.g. 8123 becomes 8*1000+1 = 8001, and
            // the alias table is skipped for it.
            id = group * 1000 + 1;
        }
        // The ids listed here return null before the cache or the loader is touched.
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
                    // Keys are the decimal text of the id after alias and group mapping, so
                    // aliased ids share one cache entry.
                    if ((anim = (Animation) cacheD.get(new StringBuffer().append("").append(id).toString())) == null) {
                        try {
                            if ((anim = MapRenderer.loadAnimation(new StringBuffer().append(Config2.animationPath).append(id).append(".k").toString())) != null) {
                                cacheD.put(new StringBuffer().append("").append(id).toString(), anim);
                            } else if (id > 2000) {
                                AssetLoader.requestAnimation(id);
                            }
                        } catch (Exception ex) {
                            new StringBuffer()
                                    .append("------------------\u627e\u4e0d\u5230\u52a8\u753b -----------------")
                                    .append(id).toString();
                        }
                    }
                    return anim;
                }
        }
    }

    public static Image getTileImage(int type, int index) {
        // Type must be 0 to 6 and index below that type's tile count; type 6 index 0 is refused
        // and yields null.
        if (type >= 0 && type < 7 && index < Lifecycle.tileCounts[type] && (type != 6 || index != 0)) {
            Image image;
            // The key is type*100+index, e.g. type 3 index 7 gives "307", so keys stay distinct
            // only while index is below 100.
            if ((image = (Image) cacheC.get(new StringBuffer().append("").append(type * 100 + index).toString())) == null) {
                // a missing image falls back to the first tile
                if ((image = Graphics2.loadImage(new StringBuffer().append(Config2.tilePath).append(type).append("/").append(index).toString())) == null) {
                    image = getTileImage(0, 0);
                }
                // The fallback is cached under the requested key, so a tile that failed once is
                // not loaded again.
                cacheC.put(new StringBuffer().append("").append(type * 100 + index).toString(), image);
            }
            return image;
        }
        return null;
    }

    public static Image getIcon(int id) {
        // Id 29 always yields null and is never cached.
        switch (id) {
            case 29:
                return null;
            default:
                {
                    Image image;
                    if ((image = (Image) cacheB.get(new StringBuffer().append("").append(id).toString())) == null) {
                        // ids 100 to 102 are plain colored squares
                        switch (id) {
                            case 100:
                                // Each of these is a 20 by 20 image filled with the given color
                                // value.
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
                        // A null result is not cached, so a missing icon file is looked up again
                        // on every call.
                        if (image != null) {
                            cacheB.put(new StringBuffer().append("").append(id).toString(), image);
                        }
                    }
                    return image;
                }
        }
    }

    public static Image getPreviewImage(int id) {
        Image image;
        // Keys are the decimal text of the id, the same scheme as the other caches.
        if ((image = (Image) imageCache.get(new StringBuffer().append("").append(id).toString())) == null) {
            image = Graphics2.loadImage(new StringBuffer().append(Config2.previewPath).append(id).toString());
            imageCache.put(new StringBuffer().append("").append(id).toString(), image);
        }
        return image;
    }

    /**
     * Always false in this build.
     */
    public static boolean isTrial() {
        return false;
    }

    /**
     * Only animCache entries are disposed and emptied; cacheD, cacheB, cacheC and imageCache keep
     * their entries.
     */
    public static void clearCache() {
        Enumeration enumeration = animCache.elements();
        while (enumeration.hasMoreElements()) {
            Animation anim;
            (anim = (Animation) enumeration.nextElement()).dispose();
        }
        animCache.clear();
    }

    /**
     * The first call builds renderState from the current map data and ignores reset; later calls
     * reuse it, passing the map data and reset flag on.
     */
    public final byte[][] buildTileMap(int col, int row, int layer, boolean reset) {
        if (renderState == null) {
            renderState = new TextUtil(tileMap.mapData);
        } else {
            renderState.reset(tileMap.mapData, reset);
        }
        return renderState.build(col, row, layer);
    }

    /**
     * Sets the static defaults and creates the caches and lists; the lookup methods read these
     * caches, so this must run before them.
     */
    public static void cinitclone() {
        hudTop = 90;
        frameCount = 90;
        versionName = "7.1";
        buildNumber = 0;
        exitUrl = "http://wap.portal.example";
        cachedText = "";
        screenWidth = 240;
        screenHeight = 320;
        viewWidth = 240;
        viewHeight = 320;
        message = "203.0.113.1:7001~0";
        backupAddress = "";
        cachedHost = "203.0.113.2:5001~89";
        // Font metrics are taken from Drawable.font, so that font must exist when this runs.
        charWidth = (byte) Drawable.font.charWidth('\u7e41');
        lineHeight = (byte) Drawable.font.getHeight();
        fontSize = 16;
        dirtyFlag = false;
        busy = true;
        finished = false;
        isRetrying = false;
        isDirty = false;
        itemCount = 30;
        itemPadding = 6;
        entryCount = 12;
        // -1 marks no screen and no index chosen yet; clears sets these to 0 instead.
        screenId = -1;
        lastIndex = -1;
        messageBuffer = new StringBuffer();
        messages = new Vector<>();
        animationCache = new Hashtable<>();
        isInputLocked = false;
        delay = 0;
        elapsedTicks = 0;
        itemIdA = 0;
        bonusCount = 0;
        activeSprites = new Vector<>();
        // Starts with room for 200 items so the vector seldom has to grow.
        activeItems = new Vector<>(200);
        colorTable = new int[]{4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 2, 4096};
        clickType = 0;
        frozen = false;
        imageCache = new Hashtable<>();
        animCache = new Hashtable<>();
        cacheB = new Hashtable<>();
        cacheC = new Hashtable<>();
        cacheD = new Hashtable<>();
    }

    /**
     * Drops every static reference and zeroes every static value, including the caches, so the
     * lookup methods need cinitclone to run again before their next use.
     */
    public static void clears() {
        hudTop = 0;
        frameCount = 0;
        versionName = null;
        buildNumber = 0;
        exitUrl = null;
        cachedText = null;
        screenWidth = 0;
        screenHeight = 0;
        viewWidth = 0;
        viewHeight = 0;
        message = null;
        backupAddress = null;
        cachedHost = null;
        buffer = null;
        dataNames = null;
        charWidth = 0;
        lineHeight = 0;
        fontSize = 0;
        dirtyFlag = false;
        mode = 0;
        canvasState = null;
        confirmDialogOpen = false;
        busy = false;
        blinking = false;
        exiting = false;
        busy2 = false;
        busy3 = false;
        flagH = false;
        countdownActive = false;
        cancelled = false;
        autoRepeat = false;
        confirmOpen = false;
        flagM = false;
        awaitingPick = false;
        inputLocked = false;
        finished = false;
        isRetrying = false;
        flagR = false;
        actionMenuOpen = false;
        confirmActive = false;
        isRunning = false;
        closed = false;
        inDialog = false;
        countdownActive2 = false;
        isMuted = false;
        dragging = false;
        hasSlotIcons = false;
        cancelPending = false;
        soundOn = false;
        isTransition = false;
        exitRequested = false;
        isDirty = false;
        inputLocked2 = false;
        flagged = false;
        itemCount = 0;
        itemPadding = 0;
        entryCount = 0;
        hintX = 0;
        hintY = 0;
        fadeStep = 0;
        adState = 0;
        frameTick = 0;
        screenId = 0;
        lastIndex = 0;
        graphics = null;
        gameApp = null;
        forceRun = false;
        gameThread = null;
        messageBuffer = null;
        messages = null;
        instance = null;
        backgroundImage = null;
        connection = null;
        tileMap = null;
        player = null;
        // Images and animations still held by the caches are not disposed here; only clearCache
        // disposes animCache entries.
        animationCache = null;
        slots = null;
        isInputLocked = false;
        cursorX = 0;
        cursorY = 0;
        pendingText = null;
        tickCount = 0;
        delay = 0;
        elapsedTicks = 0;
        itemIdA = 0;
        bonusCount = 0;
        elapsedTicks2 = 0;
        activeSprites = null;
        activeItems = null;
        cooldown = 0;
        colorTable = null;
        clickType = 0;
        clickZone = 0;
        clickTotal = 0;
        clickX = 0;
        clickY = 0;
        clickIndex = 0;
        clickCount = 0;
        cameraX = 0;
        cameraY = 0;
        frozen = false;
        currentPalette = null;
        imageCache = null;
        animCache = null;
        cacheB = null;
        cacheC = null;
        cacheD = null;
    }
}
