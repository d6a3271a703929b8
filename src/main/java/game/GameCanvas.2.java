package game;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.Canvas;

public final class GameCanvas extends Canvas
  implements Drawable, CommandListener, HudLayout, Lifecycle, Runnable
{
  public static int screenState;
  public static int width;
  public static int height;
  public static int viewWidth;
  public static int viewHeight;
  public static String message;
  public static byte[] buffer;
  public static String[] textList;
  public Connection2 connection2;
  public CharMenu keyListener = new CharMenu(this);
  public HudPanel grid = new HudPanel();
  public ConfirmPanel dialog;
  public MenuController battleScreen;
  static byte mode;
  static GameState canvasState;
  public static boolean state6;
  public static boolean ad;
  public static boolean busy2;
  public static boolean busy3;
  public static boolean flagH;
  public static boolean cancelled;
  public static boolean confirmOpen;
  public static boolean awaitingPick;
  public static boolean finished;
  public static boolean isRetrying;
  public static boolean actionMenuOpen;
  public static boolean confirmActive;
  public static boolean inDialog;
  public static boolean listLocked;
  public static boolean soundOn;
  public static byte itemCount;
  public static byte entryCount;
  public static int adState;
  public static int screenId;
  public static Graphics graphics;
  protected static GameApp gameApp;
  static ItemDialog connection;
  static TileMap tileMap;
  static PlayerCharacter player;
  static Sprite slots[];
  private boolean busy5;
  short page;
  short cursor;
  int scrollOffset;
  public String menuLabels[];
  public String helpLines[];
  public byte opt;
  public byte bonusMode = 0;
  public String errorMessage;
  public boolean busy4;
  public static byte delay;
  public static short elapsedTicks;
  public static short itemIdA;
  public static short bonusCount;
  private byte subState = 0;
  public short actionCooldown;
  String itemNames[];
  int [] itemIds;
  int [] itemValues;
  short [] price;
  byte [] itemTypes;
  public int [] rankNeeds;
  public int [] topped;
  byte selectedItem = 0;
  short[] slotIds;
  byte[] slotLevels;
  byte[] slotTypes;
  byte[] slotCounts;
  short[] slotIcons;
  short[] slotPrices;
  byte[] enchants;
  short[] lifeTimes;
  short[] armors;
  byte[] weapons;
  short[] ranks;
  String buffNames[];
  String buffDescs[];
  int[] actionCounts = new int[4];
  int[] choiceIds = new int[12];
  byte[] choiceCounts = new byte[12];
  short[] angleBuf = new short[12];
  public String slotNames[] = new String[16];
  public static byte cooldown;
  private String lastNotice;
  private short noticeX;
  private short noticeY;
  int inputValue;
  int credits;
  String promptText = "";
  String[] chatLines;
  private int pendingCount2;
  public int actionKind;
  public String infoTitle;
  byte infoScroll;
  byte infoLine;
  boolean infoShown;
  private static int clickTotal;

  public static void drawIcon(int x, int y, int score, byte animIndex, byte slotSlot, boolean isSelected) {

    // A zero score always takes the plain icon branch, which draws icon 50 and returns without
    // drawing any number.
    if (score == 0) {
      slotSlot = 2;
    }

    // Lifts the icon on a flattened arc: with the integer division, animIndex 0 raises it 10 px, 3
    // raises it 40 px (33 - 3 + 10) and 6 raises it 64 px (66 - 12 + 10), so each step adds less
    // height.
    int _y = y - (animIndex * 11 - animIndex * animIndex / 3 + 10);
    int imgId = 42;

    switch (slotSlot) {
    case 1:
      Image img = getIcon(isSelected? 47 : 48);
      Graphics2.drawImage(graphics, img, x - 10, _y + 5, 24);
      imgId = isSelected? 42 : 43;
      // Cases 1 and 3 force the score negative and cases 4 and 5 force it positive, whatever sign
      // the caller passed.
      score = -Math.abs(score);
      break;
    case 2:
      img = getIcon(50);
      Graphics2.drawRegion(graphics, img, 0, 0, img.getWidth(), img.getHeight(), 0, x, _y, 17);

      return;
    case 3:
      imgId = isSelected? 42 : 44;
      score = -Math.abs(score);
      img = getIcon(isSelected? 47 : 48);
      Graphics2.drawImage(graphics, img, x - 10, _y + 5, 24);
      img = getIcon(51);
      Graphics2.drawImage(graphics, img, x - 30, _y - 3, 24);
      break;
    case 4:
    case 5:
      imgId = 45;
      score = Math.abs(score);
      img = getIcon(49);
      Graphics2.drawImage(graphics, img, x - 10, _y, 24);
      break;
    }

    Image img = getIcon(imgId);

    // The digit image is cut into ten equal cells, so a 120 px wide strip gives 12 px per digit.
    int letterW = img.getWidth() / 10;
    Graphics2.drawNumber(graphics, img, score, x - 10, _y, letterW, 20);
  }

  public final void setTip(String s, int x, int y) {
    if (cooldown > 0) {
      this.lastNotice = s;
      noticeX = (short)x;
      noticeY = (short)y;
    }
  }

  public static boolean isBusy() {
    return busy3 || awaitingPick || actionMenuOpen || listLocked ||
        flagH || delay > 0 || screenId == 24;
  }

  /**
   * fn must be at least two characters with ':' second, as in "L:42". A one-character fn throws at
   * charAt(1).
   */
  public final void handleCommand(String fn, final String s) {
    if (fn.equals(""))
      return;
    char startChar = fn.charAt(0);
    if (fn.charAt(1) != ':')
      return;
    switch (startChar) {
    case 'B':
      // MIDlet.platformRequest
      try {
        // Any failure of the platform request is ignored, so the command has no effect.
        gameApp.platformRequest(fn.substring(2, fn.length()));
      } catch (Exception ne) {
      }
      return;
    case 'F':
      return;
    case 'L':
      // A non-numeric id throws NumberFormatException to the caller.
      final int readLineId = Integer.parseInt(fn.substring(2, fn.length()));
      switch (readLineId) {
        case 24:
          // With ad set, command 24 resets state instead of opening screen 24.
          if (ad) {
            resetState();
            break;
          }
          screenId = 24;
          break;
        case 27:
          this.battleScreen.open((byte) 1, s, true);
          break;
        case 32:
          openInfo("Kiểm tra thông tin", s);
          break;
        case 33:
          setMenuState((byte) 1);
          break;
        case 34:
          setMenuState((byte) 2);
          break;
        case 36: case 123: case 150: case 251:
          break;
        case 42:
          resetState();
          startTransition(false, 20, (byte) 2);
          break;
        case 52:
          setMenuState((byte) 20);
          break;
        case 114:
          // s must parse as an integer, and only its low 8 bits survive the byte cast.
          final byte menuState = (byte) Integer.parseInt(s);
          battleScreen.open(menuState, "", true);
          break;
        case 119:
          setMenuState((byte) 0);
          break;
        case 120:
          showScreen((byte) 11);
          break;
        case 210: case 213:
          showScreen(readLineId == 213 ? (byte) 37 : (byte) 15);
          break;
        case 211: case 212:
          showScreen(readLineId == 211 ? (byte) 16 : (byte) 36);
          break;
        default:
          // Unlisted ids go straight to changeState and skip the trailing break.
          changeState(readLineId);
          return;
      }
      break;
    case 'S':
      if (s != null)
        fn = fn + "&" + s;
      connection.sendCommand(connection, fn);
      state6 = true;
      break;
    }
  }

  public static boolean visible(final int x, final int y, final int w, final int h) {
    // Objects are anchored at bottom centre: at x 100 with camera 0 and width 32, the box starts
    // at 84 and ends at the y coordinate.
    if (Collision.intersects(x - TileMap.cameraX - (w >> 1), y - TileMap.cameraY - h, w, h, 0, 0, viewWidth, viewHeight))
      return true;
    return false;
  }

  public static boolean inRange(final int x, final int xx, final int zombiex) {
    // The radius is inclusive, measured from the player's position.
    if (Geometry.distance(x, xx, player.x, player.y) <= zombiex)
      return true;
    return false;
  }

  public static void drawGold(final int x, final int y) {
    Image img = getIcon(40);
    if (img == null)
      return;
    int w = img.getWidth() / 10;

    // clickTotal holds hundredths: 1205 draws "12", the separator cell, then "05", because a zero
    // is padded when the remainder is below 10.
    Graphics2.drawNumber(graphics, img, clickTotal / 100, x - w / 2, 2, w, 24);
    Image icon = getIcon(39);
    // The icon strip has one cell per palette colour, and cell 7 is used as the separator.
    int iconW = icon.getWidth() / ColorPalette.colors.length;
    Graphics2.drawRegion(graphics, icon, iconW * 7, 0, iconW, icon.getHeight(), 0, x - w / 2, 2, 20);

    int iX = x + (iconW - 2);
    if (clickTotal % 100 < 10) {
      Graphics2.drawNumber(graphics, img, 0, iX, 2, w, 20);
      iX += w;
    }
    Graphics2.drawNumber(graphics, img, clickTotal % 100, iX, 2, w, 20);
  }

  public static short toScaledTime(final int value) {
    // A zero mode throws ArithmeticException. For value 120 and mode 40 this gives 3000, and
    // results above 32767 wrap when cast to short.
    return (short) (value * 1000 / mode);
  }

  // Maps a key code (digit keys or their QWERTY letters first, then the game action,
  // then the soft keys) to a single input bit.
  private static int keyToFlag(final int keyCode, final int ga) {
    // Each mapped key yields a distinct single bit so flags can be combined, and unmapped keys
    // give 0. Soft keys list several codes because handsets report them differently.
    switch (keyCode) {
      case 35: case 'j': return 4096;
      case 42: case 'u': return 2048;
      case 48: case 'm': return 2;
      case 49: case 'r': return 4;
      case 50: case 't': return 8;
      case 51: case 'y': return 16;
      case 52: case 'f': return 32;
      case 53: case 'g': return 64;
      case 54: case 'h': return 128;
      case 55: case 'v': return 256;
      case 56: case 'b': return 512;
      case 57: case 'n': return 1024;
      default:
        switch (ga) {
          case 1: return 8192;
          case 2: return 32768;
          case 5: return 65536;
          case 6: return 16384;
          case 8: return 131072;
          default:
            switch (keyCode) {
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
   * In mode 5 the text is "prompt&value&price": "Buy&Sword&250" gives prompt "Buy", value "Sword"
   * and price 250. With fewer than two '&', value stays empty and price stays 99.
   */
  public final void openScreen(String text, byte bo) {
    state6 = false;
    subState = 0;
    busy3 = true;
    menuLabels = TextUtil.wrap(text, width - grid.margin);
    bonusMode = bo;

    new StringBuffer().append(bonusMode).append(":").append(bo).toString();
    Config.menuShowing = false;
    if (bonusMode == 5) {
      final int x = text.indexOf("&");
      final int p = text.indexOf("&", x + 1);
      String prompt = text, value = "";
      int price = 99;
      if (x >= 0)
        prompt = text.substring(0, x);
      if (x >= 0 && p >= 0) {
        value = text.substring(x + 1, p);
        price = Integer.parseInt(text.substring(p + 1));
      }
      showPrompt(prompt, value, price);
      return;
    } else {
	  // Only modes other than 0, 2, 4, 6, 7, 8 and 9 switch to state 4.
	  if (bonusMode != 2
		&& bonusMode != 0
		&& bonusMode != 6
		&& bonusMode != 4
		&& bonusMode != 9
		&& bonusMode != 7
		&& bonusMode != 8)
	    changeState(4);
	  }

    if (text == null || text.equals("")) {
      // Empty text acts like the soft-key flag 262144 that keyToFlag returns for -6, -21 and the
      // others.
      onCommand(262144);
    }
  }

  public final void openDetail(final String text, final String detail[]) {
    final int textWidth = width - 90 - 20;
    state6 = false;
    flagH = true;
    opt = 0;
    menuLabels = text == null ? null : TextUtil.wrap(text, textWidth);
    buffNames = detail;
  }

  private void startTransition(final boolean at, final int t, final byte action) {
    subState = action;
    itemIdA = toScaledTime(t);
    elapsedTicks = 0;
    state6 = true;
    // When at is true the counter starts full at the scaled duration, otherwise it starts at zero.
    bonusCount = at ? itemIdA : 0;
  }

  public final void setTitle(final String st) {
    errorMessage = st;
    showScreen((byte) 17);
  }

  public final void showText(final String text, final boolean wait) {
    showTextWithIcon(text, wait, (byte) 30);
  }

  public final void showTextWithIcon(final String text, final boolean wait, final byte time) {
	    busy4 = wait;
	    helpLines = TextUtil.wrap(text, width - 40);
	    delay = time;
	  }

  public final void setMenuState(byte indexState) {
	    battleScreen.menuState = indexState;
	    showScreen((byte) 8);
	  }

  public final void showScreen(byte id) {
    connection2.show(id);
  }

  public final void setStatus(final String text) {
	    battleScreen.statusText = text;
	    connection2.show((byte) 12);
	  }

  public final void resetSession() {
    battleScreen.clear();
    connection.select((byte) -1);
    Cache.clear();
    connection.refresh();
  }

	  public final void showMessage(String fn, boolean clsAll) {
	    // A message containing this phrase sends request 9004 instead of being stored as a slot
	    // name.
	    if (fn.indexOf("Chăm sóc khác hàng") == -1) {
	      // With clsAll set, an empty fn keeps the current slotNames[1].
	      if ((!clsAll) || (clsAll && (!fn.equals("")))) {
	        slotNames[1] = fn;
	      }
	    } else {
	      ByteArrayOutputStream bo = connection.createMessage(9004);
	      connection.send(bo);
	    }
	    // Only a non-clsAll call resets the form fields and paging before state 36 is entered.
	    if (!clsAll) {
	      slotNames[0] = "";
	      slotNames[2] = "";
	      slotNames[3] = "Không";
	      buffDescs = null;
	      actionCounts[0] = 0;
	      choiceIds[0] = 0;
	      angleBuf[0] = 0;
	      choiceCounts[0] = 0;
	      page = 1;
	      scrollOffset = 0;
	      cursor = 0;
	    }
	    changeState(36);
	  }
  private void enterMode(boolean _inDialog) {
    inDialog = _inDialog;
    player.stopAction();
    changeState(24);
    if (inDialog) {
      // Entries are requested only once. While they are missing the method returns and waits.
      if (dialog.entries == null) {
        connection.requestEntries();
        return;
      }
    }
    else {
      // Activities are re-requested unless the loaded labels already start with that heading. A
      // non-null empty labels array would throw here.
      if (dialog.labels == null || !dialog.labels[0].equals("Hoạt động"))
        connection.requestActivities();
    }
  }

  public final void resetState() {
    if (!busy2)
      busy2 = true;

    isRetrying = false;
    Config.state = 0;

    Config.counter = 0;
    Config.percent = 100;
    actionCooldown = 0;
    awaitingPick = false;
    busy3 = false;
    flagH = false;
    ad = false;
    confirmOpen = false;
    cancelled = false;
    actionMenuOpen = false;
    confirmActive = false;
    busy5 = false;
    infoShown = false;
    keyListener.releaseResources();
    // The state switch comes before finished is cleared.
    changeState(4);
    finished = false;
  }

  public final void startCooldown() {
    // Calls are ignored while a cooldown is running. Otherwise state is reset and the cooldown set
    // to 120 scaled units.
    if (actionCooldown > 0)
      return;
    resetState();
    actionCooldown = toScaledTime(120);
  }

  public final void openList(final String list[], final int count) {
    actionMenuOpen = true;
    listLocked = false;
    chatLines = list;
    actionKind = 0;
    pendingCount2 = count;
  }

  private void resetPanels() {
    battleScreen.clear();
    connection.reset();
    Config.apply(false, (byte) - 1, false, false, null);
  }
  public final void openReadOnlyList(final String list[], final int count) {
    actionMenuOpen = false;
    listLocked = true;
    chatLines = list;
    actionKind = 0;
    pendingCount2 = count;
  }
  public final boolean matchesOption(final String s) {
    try {
      // actionKind indexes chatLines, and both list openers reset it to 0.
      final String option = chatLines[actionKind];
      s.length();
      // Only this direct comparison decides the result.
      final boolean match = option.equals(s);
      String decoded = new String(s.getBytes(), "utf-8");
      option.equals(decoded);
      return match;
    } catch (UnsupportedEncodingException uee) {
      uee.printStackTrace();
    }
    return false;
  }

  public final void showPrompt(final String prompt, final String value, final int price) {
    // A price of zero or less skips the pick and shows value as a plain mode 0 screen.
    if (price <= 0) {
      credits = price;
      openScreen(value, (byte) 0);
      return;
    }
    promptText = prompt;
	awaitingPick = true;
	inputValue = 0;
    credits = price;
  }

  public final void openInfo(final String title, final String content) {
    infoTitle = title;
    title.equals("Kiểm tra thông tin");
    buffNames = TextUtil.wrap(content, width - ColorPalette.padding);
    title.equals("Kiểm tra thông tin");
    confirmActive = true;
    state6 = false;
    infoScroll = 0;
    infoLine = 0;
  }

  protected final void leyPressed(final int keyCode) {
	  // store the keys
	    adState = keyToFlag(keyCode, getGameAction(keyCode));
	    handleInput(adState);
	  }
  protected final void leyReleased(final int keyCode) {
	  adState = 0;
	  final int flag = keyToFlag(keyCode, getGameAction(keyCode));
	  onGameKey(screenId, flag);
  }
  protected final void keyRepeated(final int keyCode) {
    final int ga = getGameAction(keyCode);
    int id = screenId;
  }

  final void allocSlots() {
    slotIds = new short[16];
    slotTypes = new byte[16];
    slotLevels = new byte[16];
    slotCounts = new byte[16];
    slotIcons = new short[16];
    slotPrices = new short[16];
    enchants = new byte[16];
    lifeTimes = new short[16];
    armors = new short[16];
    weapons = new byte[16];
    ranks = new short[16];

  }
  public static void allocUnits() {
    // itemCount must be set before this. A negative count throws NegativeArraySizeException.
    Npc.all = new Npc[itemCount];
    for (int i = 0; i < itemCount; i++)
      Npc.all[i] = new Npc();
  }
  public final void allocItems(final int size) {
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
  public static void allocEntries() {
    slots = new Sprite[entryCount];
    for (int i = 0; i < entryCount; i++)
      slots[i] = new Sprite();
  }

public static void doNothing() { }
final void initItems() {
	  selectedItem = 0;
	  itemNames = new String[4];
	  itemIds = new int[4];
	  itemValues = new int[4];
	  price = new short[4];
	  itemTypes = new byte[4];
	  rankNeeds = new int[4];
	  topped = new int[4];
}


	public static boolean isInsideMap(int x, int y, boolean bit) {
		// Tiles are 16 px, so pixel (40, 70) falls in tile (2, 4).
		int tx = x / 16;
		int ty = y / 16;
		// The bounds exclude 0, so pixels on the left and top edges count as outside. When bit is
		// set, any inside point passes without the walkability check.
		if (x > 0 && x < tileMap.pixelWidth && y > 0 && y < tileMap.pixelHeight) {
			if (bit)
				return true;
			return tileMap.isWalkable(tx, ty);
		}
		return false;
	}

}
