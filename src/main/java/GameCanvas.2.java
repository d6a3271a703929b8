/*
 * A full-screen MIDP Canvas that holds the game's shared UI and session state, mostly in static
 * fields. Key presses are turned into single-bit flags by mapKey and then handed to onKeyDown on
 * press and to handleSystemKey on release. Text commands of the form "X:payload" are routed by
 * handleCommand to screens, menus, chat, the platform browser or the network connection. The show*
 * methods open modal states by setting flags and wrapping text to the display width, and
 * resetState clears those flags together. Static helpers draw digit-strip numbers, test positions
 * against the camera view, and size the item, entity, bag and offer arrays.
 */
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements CanvasConstants, GameConstants, ScreenConstants, KeyConstants, Runnable {
	public static int sessionId;
	public static String playerName;
	public static int displayWidth;
	public static int displayHeight;
	public static int viewWidth;
	public static int screenHeight;
	public static String statusText;
	public static byte[] resourceData;
	public static String[] serverNames;
	public MenuManager menuManager;
	public InputHandler inputHandler = new InputHandler(this);
	public MessageBox messageBox = new MessageBox();
	public ActivityData activityData;
	public ChatPanel chat;
	/** Milliseconds per frame. */
	static byte frameDelay;
	static AssetCache assetCache;
	public static boolean busy;
	public static boolean chatOpen;
	public static boolean inGame;
	public static boolean messageOpen;
	public static boolean selectionOpen;
	public static boolean confirmOpen;
	public static boolean popupOpen;
	public static boolean awaitingSelection;
	public static boolean transitionActive;
	public static boolean listOpen;
	public static boolean actionPending;
	public static boolean infoOpen;
	public static boolean showRewards;
	public static boolean altMenuActive;
	public static boolean soundEnabled;
	public static byte itemCount;
	public static byte entityPoolCount;
	/**
	 * Bit flag from mapKey for the key currently pressed; keyReleased sets it back to 0.
	 */
	public static int heldKey;
	/**
	 * Screen 24 alone makes isBusy return true, whatever the other flags are.
	 */
	public static int screenId;
	public static Graphics graphics;
	protected static GameApp app;
	static NetworkClient connection;
	static MapView mapSource;
	static Player player;
	static EntityPool[] entityPools;
	private boolean animating;
	short selectedSlot;
	short lastSlotFrame;
	int pageCount;
	public String[] messageLines;
	public String[] hintLines;
	public byte selectedOption;
	public byte messageType = 0;
	public String caption;
	public boolean hintPersistent;
	/**
	 * Counts down a hint's lifetime, and isBusy stays true while it is above 0; being a byte,
	 * durations top out at 127.
	 */
	public static byte hintTimer;
	/**
	 * timerLength and timerValue are in frames, not seconds, because startTimer converts with
	 * secondsToFrames.
	 */
	public static short timerTicks;
	public static short timerLength;
	public static short timerValue;
	private byte pendingAction = 0;
	/**
	 * Frames left before resetIdleTimer may act again.
	 */
	public short actionCooldown;
	/**
	 * Parallel offer arrays, each sized 4 by initOfferArrays, where index i across all of them
	 * describes one offer.
	 */
	String[] offerNames;
	int[] offerPrices;
	int[] offerValues;
	short[] offerIcons;
	byte[] offerTypes;
	public int[] offerIds;
	public int[] offerAmounts;
	byte offerCount = 0;
	/**
	 * Parallel bag arrays, each sized 16 by initBagArrays and indexed by bag slot.
	 */
	short[] bagItemIds;
	byte[] bagLevels;
	byte[] bagTypes;
	byte[] bagColors;
	short[] bagIcons;
	short[] bagValues;
	byte[] bagFlags;
	short[] bagAttack;
	short[] bagDefense;
	byte[] bagSlots;
	short[] bagPrices;
	String[] dialogLines;
	String[] optionValues;
	int[] pendingValues = new int[4];
	int[] slotCounts = new int[12];
	byte[] grades = new byte[12];
	short[] costs = new short[12];
	/**
	 * resetDialog uses entries 0 to 3: it sets 1 from the dialog text and resets 0, 2 and 3.
	 */
	public String[] labels = new String[16];
	/**
	 * showTip stores a tip only while this is positive.
	 */
	public static byte cursorTick;
	private String tipText;
	private short tipX;
	private short tipY;
	int inputValue;
	int balance;
	String pendingText = "";
	String[] choices;
	private int targetId;
	public int choiceIndex;
	public String infoTitle;
	byte infoScroll;
	byte infoPage;
	boolean redrawFlag;
	/** Time shown by drawClock, as minutes * 100 + seconds. */
	private static int clockValue;

	/**
	 * Draws a number from a 10-glyph digit strip, with an optional icon in front, raised above (x,
	 * y) by a height that grows with level. A value of 0 forces style 2, which draws only icon 50,
	 * horizontally centred, and returns early. Styles 1 and 3 pass -|value| to drawNumber and
	 * styles 4 and 5 pass |value|, so the style fixes the sign. Any other style draws no icon,
	 * uses digit strip 42 and keeps the value as given.
	 */
	public static void drawBadge(int x, int y, int value, byte level, byte style, boolean highlighted) {
		if (value == 0) {
			style = 2;
		}
		// The lift is level*11 - level²/3 + 10 using integer division. For example, level 3 gives
		// 33 - 3 + 10 = 40 pixels and level 0 gives 10.
		y -= (level * 11 - (level * level) / 3 + 10);
		Image image;
		int digitsIcon = 42;
		switch (style) {
			case 1:
				image = getIconImage(highlighted ? 47 : 48);
				ImageDrawer.drawImage(graphics, image, x - 10, 5 + y, 24);
				digitsIcon = highlighted ? 42 : 43;
				value = -Math.abs(value);
				break;
			case 2:
				image = getIconImage(50);
				ImageDrawer.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, 17);
				return;
			case 3:
				digitsIcon = highlighted ? 42 : 44;
				value = -Math.abs(value);
				Image arrow = getIconImage(highlighted ? 47 : 48);
				ImageDrawer.drawImage(graphics, arrow, x - 10, 5 + y, 24);
				Image mark = getIconImage(51);
				ImageDrawer.drawImage(graphics, mark, x - 30, y - 3, 24);
				break;
			case 4:
			case 5:
				digitsIcon = 45;
				value = Math.abs(value);
				Image badge = getIconImage(49);
				ImageDrawer.drawImage(graphics, badge, x - 10, y, 24);
				break;
		}
		image = getIconImage(digitsIcon);
		// The strip holds ten equal glyphs, so an 80-pixel-wide image gives 8-pixel digits; 20 is
		// the MIDP LEFT|TOP anchor.
		int digitWidth = image.getWidth() / 10;
		ImageDrawer.drawNumber(graphics, image, value, x - 10, y, digitWidth, 20);
	}

	/**
	 * When cursorTick is 0 or less the call does nothing, and the previously stored tip stays.
	 */
	public final void showTip(String tipText, int x, int y) {
		if (GameCanvas.cursorTick > 0) {
			this.tipText = tipText;
			this.tipX = (short) x;
			this.tipY = (short) y;
		}
	}

	/**
	 * True while any modal state is open, a hint is still counting down, or screen 24 is showing.
	 */
	public static boolean isBusy() {
		return GameCanvas.messageOpen || GameCanvas.awaitingSelection || GameCanvas.actionPending
				|| GameCanvas.altMenuActive || GameCanvas.selectionOpen || GameCanvas.hintTimer > 0 || GameCanvas.screenId == 24;
	}

	/**
	 * The first character picks the action and the second must be ':'. An empty command returns at
	 * once, and a one-character command throws StringIndexOutOfBoundsException at charAt(1).
	 */
	public final void handleCommand(String command, String argument) {
		if (command.equals("")) {
			return;
		}
		char type = command.charAt(0);
		if (command.charAt(1) != ':') {
			return;
		}
		switch (type) {
			case 'B':
				try {
					// The payload after "X:" is passed to the platform, and any exception is
					// swallowed.
					app.platformRequest(command.substring(2, command.length()));
					return;
				} catch (Exception e) {
					return;
				}
			case 'F':
				return;
			case 'L': {
				// A non-numeric payload throws NumberFormatException out of this method.
				int id = Integer.parseInt(command.substring(2, command.length()));
				switch (id) {
					// Acts as a toggle: with chat open it resets to screen 4, otherwise it jumps
					// straight to screen 24.
					case 24:
						if (GameCanvas.chatOpen) {
							this.resetState();
							break;
						}
						GameCanvas.screenId = 24;
						break;
					case 27:
						this.chat.open((byte) 1, argument, true);
						break;
					case 32:
						this.showDialog("Ki\u1ec3m tra th\u00f4ng tin", argument);
						break;
					case 33:
						this.setChatState((byte) 1);
						break;
					case 34:
						this.setChatState((byte) 2);
						break;
					// These ids are absorbed here, so they never reach setScreen in the default
					// branch.
					case 36:
					case 123:
					case 150:
					case 251:
						break;
					case 42:
						this.resetState();
						startTimer(false, 20, (byte) 2);
						break;
					case 52:
						this.setChatState((byte) 20);
						break;
					case 114: {
						// The argument is parsed as the chat tab, for example "2" opens tab 2 with
						// empty text.
						byte tab = (byte) Integer.parseInt(argument);
						this.chat.open(tab, "", true);
						break;
					}
					case 119:
						this.setChatState((byte) 0);
						break;
					case 120:
						this.dispatchMenu((byte) 11);
						break;
					// The ids map in pairs: 210 goes to menu 15 and 213 to menu 37, while 211 goes
					// to menu 16 and 212 to menu 36.
					case 210:
					case 213:
						this.dispatchMenu(id == 213 ? (byte) 37 : (byte) 15);
						break;
					case 211:
					case 212:
						this.dispatchMenu(id == 211 ? (byte) 16 : (byte) 36);
						break;
					// Any id not listed becomes a screen id.
					default:
						this.setScreen(id);
						return;
				}
				break;
			}
			case 'S':
				if (argument != null) {
					// The whole command is sent, prefix included. For example, "S:12" with
					// argument "abc" sends "S:12&abc", and busy is then raised until something
					// clears it.
					command = command + "&" + argument;
				}
				connection.sendCommand(GameCanvas.connection, command);
				GameCanvas.busy = true;
				break;
			default:
				break;
		}
	}

	/**
	 * The box is anchored at its bottom centre in world coordinates and shifted by the camera into
	 * screen space. For example, (100, 200) with width 20 and height 30 and the camera at 0,0
	 * tests the rectangle (90, 170, 20, 30) against the view.
	 */
	public static boolean isHitBox(int x, int y, int width, int height) {
		return RectTester.intersects(x - MapView.cameraX - (width >> 1), y - MapView.cameraY - height, width, height,
				0, 0, GameCanvas.viewWidth, GameCanvas.screenHeight);
	}

	/**
	 * The comparison is inclusive, so a distance exactly equal to range counts as within range.
	 */
	public static boolean isWithinRange(int x, int y, int range) {
		return HitTester.distance(x, y, player.x, player.y) <= range;
	}

	/**
	 * Draws minutes right-anchored (24 is RIGHT|TOP) to the left of the separator, then the
	 * separator at frame 7 of icon strip 39, then the seconds. For example, 1205 draws "12", the
	 * separator, then "0" and "5".
	 */
	public static void drawClock(int x, int y) {
		Image digits;
		if ((digits = getIconImage(40)) == null) {
			return;
		}
		int digitWidth = digits.getWidth() / 10;
		ImageDrawer.drawNumber(graphics, digits, clockValue / 100, x - digitWidth / 2, 2, digitWidth, 24);
		Image icons;
		int iconWidth = (icons = getIconImage(39)).getWidth() / Ui.iconFrames.length;
		ImageDrawer.drawRegion(graphics, icons, iconWidth * 7, 0, iconWidth, icons.getHeight(), 0, x - digitWidth / 2, 2, 20);
		int nextX = x + (iconWidth - 2);
		// Seconds below ten get a leading zero
		if (clockValue % 100 < 10) {
			ImageDrawer.drawNumber(graphics, digits, 0, nextX, 2, digitWidth, 20);
			nextX += digitWidth;
		}
		ImageDrawer.drawNumber(graphics, digits, clockValue % 100, nextX, 2, digitWidth, 20);
	}

	/** Converts seconds to a number of frames. */
	public static short secondsToFrames(int seconds) {
		// For example, with a frameDelay of 50, 120 seconds gives 2400 frames. Results above 32767
		// wrap when cast to short, and a frameDelay of 0 throws ArithmeticException.
		return (short) (seconds * 1000 / frameDelay);
	}

	/**
	 * Returns one bit per logical key, or 0 for an unknown key. The standard number, star and
	 * pound key codes, plus one letter code each, are checked first, so a digit key that also has
	 * a game action yields the digit bit. Canvas game actions UP, LEFT, RIGHT, DOWN and FIRE come
	 * next, and the remaining listed codes fall into two bit groups.
	 */
	private static int mapKey(int keyCode, int gameAction) {
		switch (keyCode) {
			case 35:
			case 106:
				return 4096;
			case 42:
			case 117:
				return 2048;
			case 48:
			case 109:
				return 2;
			case 49:
			case 114:
				return 4;
			case 50:
			case 116:
				return 8;
			case 51:
			case 121:
				return 16;
			case 52:
			case 102:
				return 32;
			case 53:
			case 103:
				return 64;
			case 54:
			case 104:
				return 128;
			case 55:
			case 118:
				return 256;
			case 56:
			case 98:
				return 512;
			case 57:
			case 110:
				return 1024;
			default:
				switch (gameAction) {
					case 1:
						return 8192;
					case 2:
						return 32768;
					case 5:
						return 65536;
					case 6:
						return 16384;
					case 8:
						return 131072;
					default:
						switch (keyCode) {
							case -203:
							case -22:
							case -11:
							case -7:
							case 22:
								return 524288;
							case -202:
							case -21:
							case -10:
							case -6:
							case 21:
								return 262144;
							default:
								return 0;
						}
				}
		}
	}

	/**
	 * Clears busy and any pending timed action, and turns autoplay off before anything else.
	 */
	public final void showMessage(String text, byte messageType) {
		GameCanvas.busy = false;
		this.pendingAction = 0;
		GameCanvas.messageOpen = true;
		this.messageLines = StringSplitter.split(text, GameCanvas.displayWidth - this.messageBox.padding);
		this.messageType = messageType;
		GameState.autoPlay = false;
		if (this.messageType == 5) {
			// Format: text&message&seconds
			int firstSeparator = text.indexOf("&");
			int secondSeparator = text.indexOf("&", firstSeparator + 1);
			String promptText = text;
			String promptMessage = "";
			int seconds = 99;
			if (firstSeparator >= 0) {
				promptText = text.substring(0, firstSeparator);
			}
			if (firstSeparator >= 0 && secondSeparator >= 0) {
				promptMessage = text.substring(firstSeparator + 1, secondSeparator);
				seconds = Integer.parseInt(text.substring(secondSeparator + 1));
			}
			showPrompt(promptText, promptMessage, seconds);
			return;
		}
		// Types 0, 2, 4, 6, 7, 8 and 9 keep the current screen, and every other type switches to
		// screen 4.
		if (this.messageType != 2 && this.messageType != 0 && this.messageType != 6 && this.messageType != 4
				&& this.messageType != 9 && this.messageType != 7 && this.messageType != 8) {
			this.setScreen(4);
		}
		// Empty text is dismissed at once by feeding the 262144 bit to processKey, the same bit
		// mapKey gives one group of key codes.
		if (text == null || text.equals("")) {
			this.processKey(262144);
		}
	}

	/**
	 * Text is wrapped to displayWidth - 110. Null text leaves messageLines null, and the selection
	 * always restarts at option 0.
	 */
	public final void showSelection(String text, String[] dialogLines) {
		int width = GameCanvas.displayWidth - 90;
		GameCanvas.busy = false;
		GameCanvas.selectionOpen = true;
		this.selectedOption = 0;
		this.messageLines = text == null ? null : StringSplitter.split(text, width - 20);
		this.dialogLines = dialogLines;
	}

	/**
	 * With startFull the timer starts at its full length, otherwise at 0. The action code is
	 * stored for later, and busy is raised.
	 */
	private void startTimer(boolean startFull, int seconds, byte action) {
		this.pendingAction = action;
		GameCanvas.timerLength = secondsToFrames(seconds);
		GameCanvas.timerTicks = 0;
		GameCanvas.busy = true;
		GameCanvas.timerValue = startFull ? GameCanvas.timerLength : (short) 0;
	}

	public final void setCaption(String caption) {
		this.caption = caption;
		this.dispatchMenu((byte) 17);
	}

	public final void showHint(String text, boolean persistent) {
		setHintLines(text, persistent, (byte) 30);
	}

	/**
	 * Lines are wrapped 40 pixels narrower than the display, and duration is the initial hintTimer
	 * value.
	 */
	public final void setHintLines(String text, boolean persistent, byte duration) {
		this.hintPersistent = persistent;
		this.hintLines = StringSplitter.split(text, GameCanvas.displayWidth - 40);
		GameCanvas.hintTimer = duration;
	}

	public final void setChatState(byte tab) {
		this.chat.tab = tab;
		this.dispatchMenu((byte) 8);
	}

	public final void dispatchMenu(byte menuId) {
		this.menuManager.show(menuId);
	}

	public final void setChatText(String text) {
		this.chat.text = text;
		this.menuManager.show((byte) 12);
	}

	public final void closeSession() {
		this.chat.close();
		connection.selectChannel((byte) -1);
		ScreenRouter.clear();
		GameCanvas.connection.requestLeave();
	}

	/**
	 * Text containing the fixed phrase sends message 9004 instead of becoming labels[1]. Otherwise
	 * labels[1] is replaced unless keepState is set and the text is empty. Without keepState, slot
	 * 0 values, the labels and paging are reset and selectedSlot restarts at 1. Screen 36 is shown
	 * in every case, and null text throws at indexOf.
	 */
	public final void resetDialog(String text, boolean keepState) {
		if (text.indexOf("Ch\u0103m s\u00f3c kh\u00e1c h\u00e0ng") == -1) {
			if (!keepState || (keepState && !text.equals(""))) {
				this.labels[1] = text;
			}
		} else {
			ByteArrayOutputStream stream = connection.createMessage(9004);
			connection.sendMessage(stream);
		}
		if (!keepState) {
			this.labels[0] = "";
			this.labels[2] = "";
			this.labels[3] = "Kh\u00f4ng";
			this.optionValues = null;
			this.pendingValues[0] = 0;
			this.slotCounts[0] = 0;
			this.costs[0] = 0;
			this.grades[0] = 0;
			this.selectedSlot = 1;
			this.pageCount = 0;
			this.lastSlotFrame = 0;
		}
		setScreen(36);
	}

	/**
	 * Rewards are requested only while none are cached, and then the method returns. Activities
	 * are requested when none are cached or when the first status differs from the fixed label.
	 */
	private void openMenuPanel(boolean showRewards) {
		GameCanvas.showRewards = showRewards;
		player.stopMoving();
		this.setScreen(24);
		if (GameCanvas.showRewards) {
			if (this.activityData.rewards == null) {
				connection.requestRewards();
				return;
			}
		} else if (this.activityData.statuses == null || !this.activityData.statuses[0].equals("Ho\u1ea1t \u0111\u1ed9ng")) {
			connection.requestActivities();
		}
	}

	/**
	 * Closes every modal state and returns to screen 4. hintTimer, altMenuActive and busy are left
	 * untouched, and transitionActive is cleared after setScreen, so it ends false whatever that
	 * call does.
	 */
	public final void resetState() {
		if (!GameCanvas.inGame) {
			GameCanvas.inGame = true;
		}
		GameCanvas.listOpen = false;
		GameState.stepIndex = 0;
		GameState.stepTimer = 0;
		GameState.stepDelay = 100;
		this.actionCooldown = 0;
		GameCanvas.awaitingSelection = false;
		GameCanvas.messageOpen = false;
		GameCanvas.selectionOpen = false;
		GameCanvas.chatOpen = false;
		GameCanvas.popupOpen = false;
		GameCanvas.confirmOpen = false;
		GameCanvas.actionPending = false;
		GameCanvas.infoOpen = false;
		this.animating = false;
		this.redrawFlag = false;
		this.inputHandler.reset();
		this.setScreen(4);
		GameCanvas.transitionActive = false;
	}

	/**
	 * Rate-limited: after one reset it does nothing until actionCooldown falls back to 0. For
	 * example, with a frameDelay of 50 that is 2400 frames.
	 */
	public final void resetIdleTimer() {
		if (this.actionCooldown > 0) {
			return;
		}
		this.resetState();
		this.actionCooldown = secondsToFrames(120);
	}

	/**
	 * showMenu and showMenuAlt set actionPending and altMenuActive opposite to each other, so only
	 * one menu mode is active at a time.
	 */
	public final void showMenu(String[] choices, int targetId) {
		GameCanvas.actionPending = true;
		GameCanvas.altMenuActive = false;
		this.choices = choices;
		this.choiceIndex = 0;
		this.targetId = targetId;
	}

	private void closeAll() {
		this.chat.close();
		connection.requestExit();
		GameState.setMode(false, (byte) -1, false, false, null);
	}

	public final void showMenuAlt(String[] choices, int targetId) {
		GameCanvas.actionPending = false;
		GameCanvas.altMenuActive = true;
		this.choices = choices;
		this.choiceIndex = 0;
		this.targetId = targetId;
	}

	/**
	 * Checks the answer against the entry chosen by the last showMenu or showMenuAlt call.
	 */
	public final boolean matchChoice(String answer) {
		try {
			// Only the plain equals result is returned. A null answer throws NullPointerException
			// at answer.length(). A choiceIndex outside choices also throws.
			String expected = this.choices[this.choiceIndex];
			answer.length();
			boolean matches = expected.equals(answer);
			this.choices[this.choiceIndex].equals(new String(answer.getBytes(), "utf-8"));
			return matches;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Zero or negative seconds skip the prompt and show the message as a type 0 message instead.
	 * Balance is set to seconds in both branches.
	 */
	public final void showPrompt(String text, String message, int seconds) {
		if (seconds <= 0) {
			this.balance = seconds;
			this.showMessage(message, (byte) 0);
			return;
		}
		this.pendingText = text;
		GameCanvas.awaitingSelection = true;
		this.inputValue = 0;
		this.balance = seconds;
	}

	public final void showDialog(String title, String body) {
		this.infoTitle = title;
		title.equals("Ki\u1ec3m tra th\u00f4ng tin");
		// The body is wrapped to displayWidth minus Ui.sideMargin, and scrolling restarts at page
		// 0.
		this.dialogLines = StringSplitter.split(body, GameCanvas.displayWidth - Ui.sideMargin);
		GameCanvas.infoOpen = true;
		GameCanvas.busy = false;
		this.infoScroll = 0;
		this.infoPage = 0;
	}

	/**
	 * The mapped bit is stored before onKeyDown runs, so heldKey is already current during that
	 * call.
	 */
	protected final void keyPressed(int keyCode) {
		int key;
		GameCanvas.heldKey = key = mapKey(keyCode, getGameAction(keyCode));
		onKeyDown(key);
	}

	/**
	 * On release, the key is routed by the current screenId instead of through onKeyDown.
	 */
	protected final void keyReleased(int keyCode) {
		GameCanvas.heldKey = 0;
		int key = mapKey(keyCode, getGameAction(keyCode));
		handleSystemKey(GameCanvas.screenId, key);
	}

	protected final void keyRepeated(int keyCode) {
		getGameAction(keyCode);
	}

	/**
	 * Allocates fresh 16-slot arrays, which replaces any earlier bag contents.
	 */
	final void initBagArrays() {
		this.bagItemIds = new short[16];
		this.bagTypes = new byte[16];
		this.bagLevels = new byte[16];
		this.bagColors = new byte[16];
		this.bagIcons = new short[16];
		this.bagValues = new short[16];
		this.bagFlags = new byte[16];
		this.bagAttack = new short[16];
		this.bagDefense = new short[16];
		this.bagSlots = new byte[16];
		this.bagPrices = new short[16];
	}

	/**
	 * itemCount must be set beforehand, since it sizes the array, and a negative count throws
	 * NegativeArraySizeException.
	 */
	public static void initItems() {
		ItemPool.instances = new ItemPool[GameCanvas.itemCount];
		for (int index = 0; index < GameCanvas.itemCount; index++) {
			ItemPool.instances[index] = new ItemPool();
		}
	}

	/**
	 * Fresh parallel arrays, where index i across all of them describes item template i.
	 */
	public final void initItemArrays(int size) {
		ItemPool.templateIds = new short[size];
		ItemPool.names = new String[size];
		ItemPool.iconIds = new short[size];
		ItemPool.prices = new int[size];
		ItemPool.kinds = new byte[size];
		ItemPool.levels = new byte[size];
		ItemPool.classReqs = new byte[size];
		ItemPool.minStats = new short[size];
		ItemPool.maxStats = new short[size];
		ItemPool.colors = new byte[size];
		ItemPool.slots = new byte[size];
	}

	/**
	 * entityPoolCount must be set beforehand, and each slot gets its own new pool.
	 */
	public static void initEntities() {
		entityPools = new EntityPool[GameCanvas.entityPoolCount];
		for (int index = 0; index < GameCanvas.entityPoolCount; index++) {
			entityPools[index] = new EntityPool();
		}
	}

	public static void clearStatic() {}

	/**
	 * Allocates room for 4 offers and resets offerCount to 0.
	 */
	final void initOfferArrays() {
		this.offerCount = 0;
		this.offerNames = new String[4];
		this.offerPrices = new int[4];
		this.offerValues = new int[4];
		this.offerIcons = new short[4];
		this.offerTypes = new byte[4];
		this.offerIds = new int[4];
		this.offerAmounts = new int[4];
	}

	/**
	 * Takes pixel coordinates and uses 16-pixel tiles, so (40, 33) checks tile (2, 2). The bounds
	 * are strict, which rejects 0 and the map edge, and they are checked before any tile lookup.
	 * ignoreTiles skips only the walkability test.
	 */
	public static boolean isPassable(int x, int y, boolean ignoreTiles) {
		int tileX = x / 16;
		int tileY = y / 16;
		return x > 0 && x < GameCanvas.mapSource.pixelWidth && y > 0
				&& y < GameCanvas.mapSource.pixelHeight && (ignoreTiles || GameCanvas.mapSource.isWalkable(tileX, tileY));
	}
}
