/*
 * Runs the game's single canvas: a screen state machine, per-frame drawing, touch input, the timed
 * game loop and reconnection to the server. enterState resets shared per-screen fields and then
 * does the setup for the requested screen, and usually records it in screenId. paint reads
 * screenId each frame, and the busy timeout in paint can reset state or reconnect. run is the loop
 * thread: it ticks the game while inGame is set, forces a repaint, counts down per-frame timers
 * and sleeps out the rest of frameDelay. Most state is static and shared with the other classes
 * that read and set these flags.
 */
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//
// Main game canvas: screen state machine, input handling, rendering and the game loop.
//
public final class GameCanvas extends Canvas implements Callback, Drawable, Tickable, ActionListener, Runnable {
    public static int frameCounter;
    public static String statusText;
    /**
     * Opened with platformRequest when the loop quits, and only if it is non-null and non-empty.
     */
    private static String wapUrl;
    public static String backgroundPath;
    /**
     * displayWidth and displayHeight bound the background drawn at the start of every paint.
     */
    public static int displayWidth;
    public static int displayHeight;
    /**
     * viewWidth and screenHeight place the busy spinner at their centre.
     */
    public static int viewWidth;
    public static int screenHeight;
    public static String serverAddress;
    private static String fallbackServerAddress;
    public static byte[] byteData;
    public static String[] textLines;
    public InfoPanel dialogPanel;
    public MenuCanvas inputHandler = new MenuCanvas(this);
    public Board board = new Board();
    public DialogPanel chatPanel;
    public ChatPanel chat;
    public Menu menu;
    public static byte charWidth;
    public static byte fontSize;
    /**
     * Target frame time in milliseconds; run sleeps until a frame has taken at least this long.
     */
    static byte frameDelay;
    static Resource resource;
    /**
     * Chooses the clock run uses to time frames: Calendar when set, System.currentTimeMillis
     * otherwise.
     */
    boolean active = false;
    byte countdownSeconds = 0;
    public byte idleCounter;
    /**
     * Counted down by one per frame until it reaches 0.
     */
    public int cursorRow;
    /**
     * While set, paint draws the spinner and counts GameState.waitTicks toward a timeout that
     * clears it again.
     */
    public static boolean busy;
    public static boolean pendingSent;
    public static boolean chatOpen;
    public static boolean inGame;
    public static boolean messageOpen;
    public static boolean selectionOpen;
    public static boolean confirmOpen;
    public static boolean flagM;
    public static boolean flagR;
    public static boolean actionPending;
    public static boolean drawingLoading;
    public static boolean altMenuActive;
    public static boolean optionFlag;
    private static boolean touchForced;
    public static int pointerX;
    public static int pointerY;
    /**
     * Cleared at the start of each paint and handed to handleKey after drawing if anything set it
     * meanwhile.
     */
    public static int pressedKeys;
    /**
     * Advanced once per loop pass and zeroed by changeState; its value modulo 720 times the clock
     * refresh.
     */
    public static int animFrame;
    /**
     * Current screen, written at the end of enterState unless a case returns early.
     */
    public static int screenId;
    public static Graphics graphics;
    protected static GameApp app;
    private static boolean quitRequested;
    /**
     * run keeps looping only while the running thread is this one, so setting it to null ends the
     * loop.
     */
    private static Thread gameThread;
    static GameCanvas instance;
    static Image backgroundImage;
    static Connection connection;
    static MapView mapSource;
    static MessageQueue player;
    /**
     * Keyed by player id as a decimal string and read by checkTradeTarget; resumeAll casts every
     * value to OnlinePlayer.
     */
    public static Hashtable onlinePlayers;
    public String pendingName = "";
    public static boolean flagAC;
    private boolean actionPending2;
    public static short fps;
    /**
     * Frames left to show the touch marker; set to 5 on a press and lowered once per loop pass.
     */
    private byte touchTimer;
    private short touchX;
    private short touchY;
    short selectedSlot;
    short lastSlotFrame;
    int pageCount;
    byte gridRow;
    byte colIndex;
    byte cursorCol;
    public int selectedId;
    private byte pendingAction = 0;
    /**
     * Counted down once per frame until it reaches 0.
     */
    public short actionCooldown;
    public short[] avatarFrame;
    public byte[] buffer;
    public ItemPicker chatBox;
    /**
     * Each entry above 0 drops by one per frame; null skips the countdown.
     */
    short[] cooldowns;
    String[] listItems;
    byte helpPage = 0;
    public String partnerName = "";
    byte lockState;
    /**
     * The trade arrays cover 12 slots, and slotItemIndex covers 6; checkTradeTarget zeroes all of
     * them.
     */
    int[] pendingValues = new int[4];
    int[] slotCounts = new int[12];
    byte[] slotGrades = new byte[12];
    byte[] slotTypes = new byte[12];
    byte[] slotFlags = new byte[12];
    short[] slotItemIds = new short[12];
    public String[] labels = new String[16];
    private byte[] slotItemIndex = new byte[6];
    int[] counts;
    byte[] slotIconIds;
    byte[] slotIconAlpha;
    String[] entryLabels;
    String[] entryNames;
    /**
     * Set to 30 on entering several trade and grid screens.
     */
    public static byte cursorTick;
    private String tipText;
    byte maxSlots;
    byte slotOffset;
    /**
     * Frames counted toward one in-game second; reset when the second is counted.
     */
    private byte secondTicks;
    String choiceText = "";
    /**
     * Clock time as hours * 100 + minutes, so 14:05 gives 1405.
     */
    private static int displayNumber;
    /**
     * Emptied at the start of every paint.
     */
    private Vector messages = new Vector<>();
    private long paintStart;
    public static int scoreE;
    public static int scoreF;
    public static boolean hidden;

    private static void sendPending()
    {
        // Packet 9104 is sent only while inGame is on, and once per setting of flagAC, since the
        // flag is cleared after sending.
        if (inGame && flagAC)
        {
            ByteArrayOutputStream stream = connection.createPacket(9104);
            // The packet body carries the single value 1.
            StreamUtil.write(stream, 1);
            connection.send(stream);
            flagAC = false;
        }
    }

    protected final void enterState(int screen)
    {
        // The loop repeats only through the continue in case 13, which runs the common resets
        // again with screen set to 1; every other path returns.
        while (true)
        {
            // These resets run on every entry, whatever the target screen.
            pendingAction = 0;
            altMenuActive = false;
            if (screen != 1)
            {
                GameState.running = false;
            }
            actionPending = false;
            selectedSlot = 0;
            pageCount = 0;
            lastSlotFrame = 0;
            busy = false;
            maxSlots = 0;
            slotOffset = 0;
            gridRow = 0;
            colIndex = 0;
            cursorCol = 0;
            actionPending2 = false;
            // The cases that fall through to onStateChange need inputHandler, so it is recreated
            // here if null.
            if (inputHandler == null) {
                inputHandler = new MenuCanvas(this);
            }
            switch (screen)
            {
                // The cases from 0 down to 63 fall through on purpose. State 0 also gets the
                // animFrame reset, state 0 and the 1/8/9/112 group clear inGame, and all of them
                // reach the shared reset of flagAC, loading and running before inputHandler is
                // told.
                case 0:
                    // The background image is reloaded only for a non-empty path; otherwise the
                    // earlier image stays.
                    if (backgroundPath != null && !backgroundPath.equals("")) backgroundImage = ImageLoader.load(backgroundPath);
                case 13:
                    animFrame = 0;
                    // state 13 is re-entered as state 1
                    if (screen == 13)
                    {
                        screen = 1;
                        continue;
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
                    flagAC = false;
                    GameState.loading = false;
                    GameState.running = false;
                    inputHandler.onStateChange(screen);
                    // The break leads to screenId = screen, so a request for 13 ends up stored as
                    // screen 1.
                    break;

                case 2:
                    // Last start of a 7-line window: 20 page lines give 20 / 7 = 2, then 20 - 7 +
                    // 1 = 14. Fewer than 7 lines give 0, and it stays 0.
                    lastSlotFrame = (byte)(TextTable.pageLines.length / 7);
                    if(lastSlotFrame > 0) lastSlotFrame = (byte)(TextTable.pageLines.length - 7 + 1);
                    ScreenRouter.reset();
                    break;

                // Builds a menu tree in chatBox: a root page with a check action and one item per
                // group, where group 0 opens a sub-page of sub-items. Ids run on without gaps:
                // group 0 is "1", its n sub-items are "2" to "n+1", and group g is g + 1 + n. With
                // 3 sub-items, group 1 gets "5".
                case 3:
                    chatBox.selectedIndex = 0;
                    chatBox.clear();
                    ServerLink menuItem;
                    (menuItem = chatBox.addPage(3, TextTable.menuTitles[4], "", "L:1")).attach(chatBox);
                    chatBox.addAction(menuItem, "Ki\u1ec3m tra", "F:0");
                    for(int groupIndex = 0; groupIndex < TextTable.groupNames.length; groupIndex++)
                    {
                        if(groupIndex == 0)
                        {
                            chatBox.addItem(menuItem, "", TextTable.groupNames[groupIndex], (new StringBuffer()).append("").append(groupIndex + 1).toString(), 0, 0, 0, 0);
                            ServerLink subMenuItem;
                            (subMenuItem = chatBox.addPage(3, TextTable.groupNames[0], "", "F:00")).attach(chatBox);
                            chatBox.addAction(subMenuItem, "Ki\u1ec3m tra", "F:0");
                            for(int subIndex = 0; subIndex < TextTable.subItemNames.length; subIndex++)
                            {
                                chatBox.addItem(subMenuItem, "", TextTable.subItemNames[subIndex], (new StringBuffer()).append("").append(subIndex + 2).toString(), 0, 0, 0, 0);
                                chatBox.addPage(2, TextTable.subItemNames[subIndex], TextTable.subItemTexts[subIndex], "F:01").attach(chatBox);
                            }
                        } else
                        {
                            chatBox.addItem(menuItem, "", TextTable.groupNames[groupIndex], (new StringBuffer()).append("").append(groupIndex + 1 + TextTable.subItemNames.length).toString(), 0, 0, 0, 0);
                            chatBox.addPage(2, TextTable.groupNames[groupIndex], TextTable.groupTexts[groupIndex], "F:00").attach(chatBox);
                        }
                    }
                    // Ends with screenId 21 and returns, so 3 itself is never stored.
                    screenId = 21;
                    return;

                case 4:
                    sendPending();
                    busy = false;
                    pendingSent = true;
                    break;

                case 5:
                    (ScreenRouter.args = new byte[1])[0] = connection.readByte();
                    break;

                case 7:
                    selectedSlot = 0;
                    ScreenRouter.loadSelection();
                    // The last index whose entry equals the loaded selection wins; with no match
                    // selectedSlot stays 0.
                    for(byte index = 0; index < listItems.length; index++)
                        if(ScreenRouter.selection.equals(listItems[index]))
                            selectedSlot = index;

                    break;

                case 11:
                    selectedSlot = connection.readByte();
                    break;

                case 12:
                    selectedSlot = 1;
                    break;

                case 22:
                    chat.refresh();
                    break;

                case 24:
                    chatPanel.clear();
                    // Only a labels array longer than 2 has its third entry blanked.
                    if(labels != null && labels.length > 2) labels[2] = "";
                    break;

                case 26:
                    // Returning here leaves screenId unchanged while the question is shown.
                    showMessage("Tho\u00e1t game hay kh\u00f4ng", (byte) 1);
                    return;

                case 35: // '#'
                    // When no partner is found, checkTradeTarget has already shown a message and
                    // reset, and the return keeps the current screen.
                    if(checkTradeTarget())
                        cursorTick = 30;
                    else return;
                    break;

                case 39:
                    gridRow = 0;
                    cursorCol = 0;
                    messageOpen = false;
                    cursorTick = 30;
                    break;

                case 40: // '('
                    helpPage = 0;
                    break;

                case 43: // '+'
                    openPhase((byte) 31);
                    break;

                case 50: // '2'
                    showMessage("C\u00f3 ch\u1ecdn l\u1ea1i nh\u00e2n v\u1eadt \u0111\u0103ng nh\u1eadp hay kh\u00f4ng?", (byte) 2);
                    break;

                case 51: // '3'
                    openScreen((byte) 3);
                    break;

                case 54: // '6'
                    // Cases 54 to 58 allocate the per-screen entry arrays at fixed sizes and reset
                    // the cursor and flags. In 58 counts and slotIconAlpha hold 1 entry while
                    // labels, icons and names hold 6.
                    counts = new int[3];
                    entryLabels = new String[3];
                    slotIconIds = new byte[3];
                    slotIconAlpha = new byte[3];
                    gridRow = 0;
                    cursorCol = 0;
                    flagR = false;
                    actionPending = false;
                    cursorTick = 30;
                    break;

                case 55: // '7'
                    counts = new int[4];
                    entryLabels = new String[7];
                    slotIconIds = new byte[4];
                    slotIconAlpha = new byte[4];
                    entryNames = new String[4];
                    gridRow = 0;
                    cursorCol = 0;
                    flagR = false;
                    actionPending = false;
                    choiceText = "";
                    cursorTick = 30;
                    break;

                case 56: // '8'
                    counts = new int[4];
                    entryLabels = new String[4];
                    slotIconIds = new byte[4];
                    slotIconAlpha = new byte[4];
                    entryNames = new String[4];
                    gridRow = 0;
                    cursorCol = 0;
                    flagR = false;
                    actionPending = false;
                    choiceText = "";
                    cursorTick = 30;
                    break;

                case 57: // '9'
                    counts = new int[7];
                    entryLabels = new String[9];
                    slotIconIds = new byte[7];
                    slotIconAlpha = new byte[7];
                    entryNames = new String[7];
                    gridRow = 0;
                    cursorCol = 0;
                    flagR = false;
                    actionPending = false;
                    cursorTick = 30;
                    break;

                case 58: // ':'
                    counts = new int[1];
                    entryLabels = new String[6];
                    slotIconIds = new byte[6];
                    entryNames = new String[6];
                    slotIconAlpha = new byte[1];
                    gridRow = 0;
                    cursorCol = 0;
                    flagR = false;
                    actionPending = false;
                    cursorTick = 30;
                    break;

                // Phase cases that return leave screenId as it was; phase cases that break store
                // the requested screen.
                case 114:
                case 124:
                    openPhase((byte) 4);
                    return;

                case 115:
                    openPhase((byte) 3);
                    return;

                case 116:
                    openPhase((byte) 5);
                    return;

                case 117:
                    openPhase((byte) 7);
                    return;

                case 122: // 'z'
                    (ScreenRouter.args = new byte[1])[0] = (byte)(connection.readByte() + 1);
                    break;

                case 162:
                    openScreen((byte) 4);
                    break;

                case 200:
                    chat.show((byte) 7, "", true);
                    break;

                case 210:
                case 213:
                    // Screen 210 opens phase 15 and 213 opens phase 37.
                    openPhase(screen == 210 ? (byte) 15 : (byte) 37);
                    break;

                case 214:
                    pageCount = 0;
                    gridRow = 3;
                    colIndex = 0;
                    break;

                case 250:
                    openPhase((byte) 21);
                    break;

                case 254:
                    openPhase((byte) 27);
                    break;

                case 300:
                    gridRow = 0;
                    cursorCol = 0;
                    messageOpen = false;
                    cursorTick = 30;
                    break;

                case 301:
                    openPhase((byte) 34);
                    return;

                case 320:
                    Menu menu;
                    // The menu entries are filled only on the first visit. rowCount is names +
                    // entries + 6, so 4 names and 2 entries give 12.
                    if((menu = this.menu).names == null)
                    {
                        menu.names = new String[] {
                                "\u5C0F\u660E", "ABC(\u4EFB\u52A1)", "\u5927\u6D74\u7F38", "\u5927\u5E08\u5144"
                        };
                        menu.enabled = (new boolean[] {
                                true, false, false, true
                        });
                        menu.rowCount = (byte)(menu.names.length + menu.entries.length + 6);
                        menu.selectedRow = 1;
                    }
                    break;

                case 330:
                    openPhase((byte) 38);
                    break;

                // Only the common reset runs, and screenId is left unchanged.
                case 999:
                    return;

                default:
                    break;
            }
            screenId = screen;
            return;
        }
    }

    public final void paint(Graphics g)
    {
        try
        {
            GameCanvas.graphics = g;
            g.setFont(Callback.defaultFont);
            paintStart = System.currentTimeMillis();
            messages.removeAllElements();
            pressedKeys = 0;
            drawBackground(GameCanvas.graphics, 0, 0, 0, displayWidth, displayHeight);
            pendingName = "";
            tipText = "";
            scoreE = 0;
            scoreF = 0;
            if(board != null) board.dirty = true;
            if(player != null) MessageQueue.prePaint();
            // During loading, except at stage 4 or on screen 1, the loading and chat updates
            // replace the normal screen drawing.
            if(screenId != 1 && GameState.loading && GameState.stage != 4)
            {
                GameState.update();
                ChatPanel.update();
            } else
            {
                handleCommand(screenId);
            }
            if(touchTimer > 0)
            {
                // The marker converts the stored map point back to screen coordinates with the
                // current scroll offset.
                ImageDrawer.drawSprite(getAnimation(3044), touchX - MapView.offsetX, touchY - MapView.offsetY);
            }
            if(busy)
            {
                ImageDrawer.drawSprite(getAnimation(630), viewWidth / 2, screenHeight / 2);
                // On trade screen 35 the wait limit is secondsToFrames(100); at the limit the
                // trade is cancelled with selectedId, state is reset and a message is shown. Other
                // screens use secondsToFrames(30) and then reconnect.
                if(screenId == 35)
                {
                    if(++GameState.waitTicks > (secondsToFrames(100)))
                    {
                        busy = false;
                        GameState.waitTicks = 0;
                        connection.sendCommand(connection, (new StringBuffer()).append("S:13101&5&").append(selectedId).toString());
                        resetState();
                        showMessage("M\u1EA1ng qu\u00E1 th\u1EDDi gian, giao d\u1ECBch th\u1EA5t b\u1EA1i!", (byte)0);
                    }
                } else
                if(++GameState.waitTicks > (secondsToFrames(30)))
                {
                    busy = false;
                    GameState.waitTicks = 0;
                    connection.connect();
                }
            }
            if(player != null) player.postPaint();
            if(pressedKeys != 0) handleKey(pressedKeys);
            // After a paused frame the pointer position is cleared, so the next frame does not
            // reuse it.
            if(isPaused())
            {
                pointerX = 0;
                pointerY = 0;
            }
            GameCanvas.graphics.setColor(0xff0000);
            GameCanvas.graphics.setFont(Callback.defaultFont);
        }
        catch(Exception exception) { }
    }

    protected final void pointerPressed(int x, int y)
    {
        // The touch point is stored in map coordinates so the marker drawn in paint stays on the
        // same map spot while the view scrolls. It is shown for five frames.
        touchX = (short)(x + MapView.offsetX);
        touchY = (short)(y + MapView.offsetY);
        touchTimer = 5;
        touchForced = true;
        tipText = "";
        // The pointer position is kept only while isPaused is true and no request is busy.
        if(isPaused() && !busy)
        {
            pointerX = x;
            pointerY = y;
            if(pendingAction == 2) pendingAction = 0;
            if(mapSource != null)
            {
                StringBuffer buffer = (new StringBuffer()).append("\u5757");
                MapView view = mapSource;
                // With 10 columns, gx = 40 and gy = 50 give ((50 - 16) / 16 + 1) * 10 + 40 / 16 +
                // 1 = 33. A point outside the map gives 0.
                int gx = x + MapView.offsetX;
                int gy = y + MapView.offsetY;
                // tile index under the touch point, 16-pixel tiles
                buffer.append(gx >= 0 && gx < view.pixelWidth && gy >= 0 && gy < view.pixelHeight ? ((gy - 16) / 16 + 1) * view.columns + gx / 16 + 1 : 0).append(", ").append(x).append(", ").append(y).toString();
            }
        }
    }

    protected final void pointerReleased(int x, int y)
    {
    	// A release passes the current screen and pending keys to the system key handler.
    	handleSystemKey(screenId, pressedKeys);
    }
    
    public final void run()
    {
        long frameStart = 0L;
        while(Thread.currentThread() == gameThread)
        {
            try
            {
                frameStart = active ? Calendar.getInstance().getTime().getTime() : System.currentTimeMillis();
                // Game logic advances only while inGame is set; drawing and the countdowns below
                // run in every state.
                if(inGame) tickFrame();
                repaint();
                // serviceRepaints blocks until paint has finished, so a frame is drawn before its
                // counters are advanced.
                serviceRepaints();
                if(player != null)
                    MessageQueue.preTick();
                if(inGame)
                {
                    secondTicks++;
                    // frameDelay is the frame time in milliseconds, so this marks one second: at
                    // 50 ms it fires after 20 frames (50 * 20 / 1000 = 1). secondTicks is a byte,
                    // so the second is only reached while frameDelay is at least 8.
                    if(player != null && frameDelay * secondTicks / 1000 == 1)
                    {
                        secondTicks = 0;
                        ScreenRouter.elapsedSeconds++;
                    }
                }
                if(chat != null) chat.update();
                if(++animFrame > 0x7fffffff) animFrame = 0;
                // The clock refreshes once every 720 frames, at remainder 10.
                if(animFrame % 720 == 10)
                {
                    Calendar calendar;
                    // Fields 11 and 12 are Calendar HOUR_OF_DAY and MINUTE.
                    displayNumber = (calendar = Calendar.getInstance()).get(11) * 100 + calendar.get(12);
                }
                if(touchTimer > 0) touchTimer--;
                if(cursorRow > 0) cursorRow--;
                if(actionCooldown > 0) actionCooldown--;
                if(player != null) player.tick();
                if(cooldowns != null)
                {
                    for(int i1 = 0; i1 < cooldowns.length; i1++)
                        if(cooldowns[i1] > 0) cooldowns[i1]--;
                }
                Scheduler.tick();
                if(GameCanvas.quitRequested)
                {
                    // Clearing gameThread first makes the loop test fail. notifyDestroyed is in
                    // finally, so it runs even when platformRequest throws.
                    GameCanvas.gameThread = null;
                    try
                    {
                        if(GameCanvas.wapUrl != null && !GameCanvas.wapUrl.equals(""))
                            app.platformRequest(GameCanvas.wapUrl);
                    } catch(Exception exception) { } finally
                    {
                        app.notifyDestroyed();
                    }
                    return;
                }
                long elapsed;
                // sleep for the rest of the frame time
                if((elapsed = (active ? Calendar.getInstance().getTime().getTime() : System.currentTimeMillis()) - frameStart) < GameCanvas.frameDelay)
                {
                    // This waits only when the frame finished early, and only for the rest of
                    // frameDelay. wait needs this object's monitor, hence the synchronized block.
                    synchronized(this)
                    {
                        wait(GameCanvas.frameDelay - elapsed);
                    }
                }
                // Yields after each frame, even when the frame needed no wait.
                Thread.yield();
            } catch(Exception exception) { }
            long frameTime;
            // A 50 ms frame gives fps 1000 / 50 = 20. A zero-length frame skips the update and so
            // avoids a division by zero.
            if((frameTime = System.currentTimeMillis() - frameStart) > 0L)
            {
                GameCanvas.fps = (short)(1000L / frameTime);
            }
        }
    }

    public final void show()
    {
        // Starts the loop thread before showing the canvas; Thread.start throws
        // IllegalThreadStateException if show is called twice.
        gameThread.start();
        Display.getDisplay(app).setCurrent(this);
    }

    protected final void hideNotify()
    {
        // Hiding or showing the canvas resets idleCounter and closes the selection.
        hidden = true;
        idleCounter = 0;
        selectionOpen = false;
    }

    protected final void showNotify()
    {
        hidden = false;
        idleCounter = 0;
        selectionOpen = false;
        // Returning to view also resumes the chat, player, item and online-player objects.
        resumeAll();
    }

    public final void resumeAll()
    {
        // Only the newest 2 chat history entries are kept.
        if(chat != null) trimVector(chat.history, 2);
        if(player != null) player.resume();
        if(ItemPool.items != null)
        {
            // Every ItemPool slot must be non-null, because each one is resumed without a check.
            for(int i1 = 0; i1 < ItemPool.items.length; i1++)
                ItemPool.items[i1].resume();

        }
        // Every value in onlinePlayers is cast to OnlinePlayer, and any other type would throw
        // ClassCastException.
        Enumeration enumeration = onlinePlayers.elements();
        while(enumeration.hasMoreElements())
        {
            ((OnlinePlayer)enumeration.nextElement()).resume();
        }
    }

    /**
     * Removes from the front until at most size elements remain; a vector already that small is
     * left as is.
     */
    private void trimVector(Vector vector, int size)
    {
        while(vector.size() > size)
            vector.removeElementAt(0);
    }

    public final void changeState(int screen)
    {
        enterState(screen);
        animFrame = 0;
        // Entering screen 23 also marks the chat as open.
        if(screen == 23) chatOpen = true;
    }

    /**
     * Leaves game mode and drops pending data before connecting again. The queues are emptied only
     * while neither drawingLoading nor flagM is set, and flagM also keeps the current address.
     * Exceptions are dropped.
     */
    public static void reconnect()
    {
        try
        {
            GameCanvas.inGame = false;
            GameCanvas.connection.pendingData = "";
            if(!GameCanvas.drawingLoading && !GameCanvas.flagM)
            {
                if(connection.outQueue != null) GameCanvas.connection.outQueue.removeAllElements();
                if(connection.inQueue != null) GameCanvas.connection.inQueue.removeAllElements();
            }
            if(!GameCanvas.flagM) GameCanvas.connection.setAddress(GameCanvas.serverAddress);
            GameCanvas.connection.connect();
        } catch(Exception exception) { }
    }

    /**
     * This matches reconnect except that it connects to fallbackServerAddress instead of serverAddress.
     */
    public static void reconnectToFallback()
    {
        try
        {
            GameCanvas.inGame = false;
            GameCanvas.connection.pendingData = "";
            if(!GameCanvas.drawingLoading && !GameCanvas.flagM)
            {
                if(connection.outQueue != null) GameCanvas.connection.outQueue.removeAllElements();
                if(connection.inQueue != null) GameCanvas.connection.inQueue.removeAllElements();
            }
            if(!GameCanvas.flagM) GameCanvas.connection.setAddress(GameCanvas.fallbackServerAddress);
            GameCanvas.connection.connect();
        } catch(Exception exception) { }
    }

    /**
     * Clears every trade slot and value, then succeeds only when selectedId maps to an online
     * player, whose name becomes partnerName.
     */
    private boolean checkTradeTarget()
    {
        lockState = 0;
        for(int i = 0; i < 4; i++) pendingValues[i] = 0;
        for(int j = 0; j < 12; j++)
        {
            slotCounts[j] = 0;
            labels[j] = "";
            slotTypes[j] = 0;
            slotGrades[j] = 0;
            slotFlags[j] = 0;
            slotItemIds[j] = 0;
            if(j < 6) slotItemIndex[j] = 0;
        }

        int found = 0;
        OnlinePlayer onlinePlayer;
        // The key is selectedId as a decimal string, so id 42 looks up "42".
        if((onlinePlayer = (OnlinePlayer)onlinePlayers.get((new StringBuffer()).append("").append(selectedId).toString())) != null && onlinePlayer.online)
        {
            partnerName = onlinePlayer.name;
            found = 1;
        }
        if(found == 0)
        {
            showMessage("Kh\u00F4ng t\u00ECm th\u1EA5y \u0111\u1ED1i t\u01B0\u1EE3ng giao d\u1ECBch.", (byte)0);
            resetState();
            return false;
        }
        return true;
    }

    public static void removeItem(Item item)
    {
        // Removing an item also clears busy, which stops the busy animation and its timeout in
        // paint.
        GameCanvas.instance.pendingList.removeElement(item);
        GameCanvas.busy = false;
    }

    public final void applyPlayerState()
    {
        // Passes the first five player state bytes to setTargetStateFull in order.
        setTargetStateFull(GameCanvas.player.state[0], GameCanvas.player.state[1], GameCanvas.player.state[2], GameCanvas.player.state[3], GameCanvas.player.state[4]);
    }

    public final void setTargetStateFull(byte part0, byte part1, byte part2, byte part3, byte part4)
    {
        // A negative part2 is clamped to 0. A non-positive part3 defaults to part0 + 1, so part0 = 4
        // and part3 = 0 store 5. buffer[1] indexes templates and must be in range.
        if(part2 < 0) part2 = 0;
        buffer[0] = part0;
        buffer[1] = part1;
        buffer[2] = part2;
        buffer[4] = part4;
        buffer[3] = (byte)(part3 > 0 ? part3 : part0 + 1);
        // The avatar frame is rebuilt from the template chosen by part1.
        ImageDrawer.applyTemplate(ImageDrawer.templates[buffer[1]], avatarFrame, 0);
    }
}
