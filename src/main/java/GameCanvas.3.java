/*
 * Routes each key press on the game's main canvas to whichever layer currently owns input. The
 * layers are checked in a fixed order: a blocking overlay, the info list, a notice, numeric and
 * text prompts, an option list, then popups and messages, and finally the handler for the screen
 * id held in currentScreen. Static flags shared across the program decide which layer wins. The
 * per-screen branches keep their cursor, row and column positions in instance fields between
 * presses. Confirmed actions mostly become request strings beginning with "S:" that are passed to
 * connection.send, while navigation goes through setScreen, pushScreen and closeScreen. Key code 2
 * acts as a quick back after the screen handler has run.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class GameCanvas extends Canvas implements Callback, Drawable, Tickable, ActionListener, Runnable {
	public static int globalState;
	public static String statusText;
	public static String pendingText;
	public static int tickCount;
	public static int displayMode;
	public static String titleText;
	public static byte[] dataBuffer;
	public MenuCanvas menu = new MenuCanvas(this);
	public Board board = new Board();
	public ActionPanel actionPanel;
	public CharacterPanel characterPanel;
	public EventPanel eventPanel;
	public static byte selectedTab;
	public static byte pageIndex;
	static byte loadStage;
	static AssetCache assetCache;
	boolean initialized = false;
	byte loadStep = 0;
	public int lastResult;
	/**
	 * While true, handleKey ignores every key after resetting idleTicks. This file sets it before
	 * some requests (menu choice 3 on screen 36, and the reward flow on screen 271), and clears it
	 * through serverWaitState.
	 */
	public static boolean waitingForServer;
	public static boolean menuLocked;
	public static boolean dialogPending;
	public static boolean refreshNeeded;
	public static boolean quickBackEnabled;
	public static boolean textInputActive;
	public static boolean optionListShown;
	public static boolean inputLocked;
	public static boolean returnToList;
	public static boolean numberInputShown;
	public static boolean infoListFromMenu;
	public static boolean appPromptShown;
	public static boolean itemPickMode;
	public static boolean popupMenuShown;
	public static boolean infoListShown;
	public static boolean hintShown;
	public static boolean rewardListOpen;
	public static boolean rewardSelecting;
	public static boolean messageShown;
	public static boolean syncPending;
	public static boolean loadingShown;
	public static int listScrollOffset;
	// Id of the screen that receives key presses
	public static int currentScreen;
	protected static GameApp app;
	static GameCanvas instance;
	static Connection connection;
	private boolean noticeShown;
	byte chosenOption;
	/**
	 * Shared cursor whose range depends on the screen: the setting options on 11, two rows on 40,
	 * three entries on 54, two on 121, and reward slots on 271.
	 */
	short cursor;
	short columnCursor;
	int sectionIndex;
	/**
	 * rowIndex and colIndex address the combined shop-and-bag grid on screen 39, where shop rows
	 * come first and bag rows follow. Screen 214 reuses rowIndex.
	 */
	byte rowIndex;
	byte subIndex;
	byte colIndex;
	public byte optionIndex;
	public byte subMode = 0;
	public int targetId;
	public String requestArg;
	int requestCode;
	public static byte idleTicks;
	public static short mapWidth;
	public static short mapHeight;
	/**
	 * When this holds 2, the next key press clears waitingForServer and resets it to 0 before any
	 * other check, so that same press is then handled normally.
	 */
	private byte serverWaitState = 0;
	public short[] itemCounts;
	public ListView listView;
	String[] options;
	byte bagMode = 0;
	public int maxAmount;
	public int lockedCoins;
	public int coins;
	public int reputation;
	public int silver;
	byte bagItemCount;
	Item[] items;
	/**
	 * On screen 36, inputValues[0] receives a confirmed number when no item is being picked.
	 */
	int[] inputValues = new int[4];
	/**
	 * slotIds, slotKinds, slotGrades, slotQualities and slotValues are parallel arrays of 12
	 * entries. On screen 36, entry 0 describes the item picked into the slot, and choice 4 of the
	 * popup clears it. Screens 37 and 38 use entries 1 and 2 as the two numbers sent with S:13203.
	 */
	int[] slotIds = new int[12];
	byte[] slotKinds = new byte[12];
	byte[] slotGrades = new byte[12];
	byte[] slotQualities = new byte[12];
	short[] slotValues = new short[12];
	/**
	 * On screen 36, labels[3] holds the display name of the picked item, and labels[0] must be
	 * non-empty before sendPending is called.
	 */
	public String[] labels = new String[16];
	int shopSource;
	// 0 silver, 1 coins, 2 locked coins, 4 reputation
	int currencyType;
	/**
	 * goodsIds, goodsNames, goodsPrices and goodsFlags are parallel, indexed by rowIndex *
	 * shopColumns + colIndex on screen 39. Screen 54 reuses goodsIds[0] and goodsIds[2] as the
	 * values sent with S:13408.
	 */
	int[] goodsIds;
	String[] goodsNames;
	int[] goodsPrices;
	byte[] goodsFlags;
	private int selectedIndex;
	/**
	 * Reset to 30 on every grid move on screen 39.
	 */
	public static byte tooltipTimer;
	int sellCount;
	private int selectedItemId;
	public int menuChoice;
	/**
	 * lineCount bounds lineIndex; the info list and screens 36 to 38 move lineIndex within 0 to
	 * lineCount - 1.
	 */
	byte lineCount;
	byte lineIndex;
	/**
	 * Set to 1 or 2 by the first two entries on screen 54, and echoed back in the S:13406 and
	 * S:13407 requests.
	 */
	private byte requestType;

	// Dispatches a key press to the open dialog or the current screen.
	// Key masks: 8192/16384 up/down, 32768/65536 left/right, 131072/262144 confirm, 524288 back.
	private void handleKey(int keyCode) {
		// Returning here, before idleTicks is reset, means key presses made while the overlay is
		// up do not count as activity.
		if (Overlay.active) {
			return;
		}
		idleTicks = 0;
		if (serverWaitState == 2) {
			waitingForServer = false;
			serverWaitState = 0;
		}
		// Earlier branches take priority: once one of them handles a key it returns, so a key
		// reaches at most one layer plus the quick-back check.
		if (!waitingForServer && !Overlay.blocking) {
			if (infoListShown) {
				switch (keyCode) {
					case 8192:
						// Scrolling stops at both ends of the info list instead of wrapping, so
						// lineIndex stays within 0 to lineCount - 1.
						if (--this.lineIndex < 0) {
							this.lineIndex = 0;
						}
						break;
					case 16384:
						if (++this.lineIndex > this.lineCount - 1) {
							this.lineIndex = (byte) (this.lineCount - 1);
						}
						break;
					case 524288:
						infoListShown = false;
						infoListFromMenu = false;
						break;
					default:
						break;
				}
				// Key code 2 closes both the info list and the current screen, but only when quick
				// back is on, the screen is not 4, 23 or 24, no number input is open, and this
				// canvas is the Displayable currently shown.
				if (keyCode == 2 && quickBackEnabled && currentScreen != 4 && currentScreen != 23 && currentScreen != 24 && !numberInputShown
						&& Display.getDisplay(app).getCurrent() == instance) {
					closeScreen();
					infoListShown = false;
				}
				return;
			}
			// The notice swallows all four direction keys; only back closes it, and any other key
			// is ignored while the notice stays up.
			if (noticeShown) {
				switch (keyCode) {
					case 8192:
						return;
					case 16384:
						return;
					case 32768:
						return;
					case 65536:
						return;
					case 524288:
						this.closeNotice();
						this.noticeShown = false;
						break;
					default:
						break;
				}
				return;
			}
			if (numberInputShown && appPromptShown) {
				int number;
				// readNumericInput drives the prompt: a positive result submits it, zero closes
				// the prompt without acting, and any other result leaves it open for more keys.
				if ((number = readNumericInput(keyCode)) > 0) {
					GameApp.refresh();
					appPromptShown = false;
					instance.closeScreen();
					return;
				}
				if (number == 0) {
					numberInputShown = false;
					appPromptShown = false;
				}
				return;
			}
			if (numberInputShown && textInputActive) {
				int number;
				// The confirmed number becomes the cursor and is sent with the stored request
				// data. For example, requestCode 2301, requestArg "a" and number 5 produce
				// "S:12301&a&5".
				if ((number = readNumericInput(keyCode)) > 0) {
					cursor = (short) number;
					numberInputShown = false;
					textInputActive = false;
					connection.send(connection,
							new StringBuffer().append("S:1").append(requestCode).append("&").append(requestArg).append("&").append(number)
							.toString());
					return;
				}
				if (number == 0) {
					numberInputShown = false;
					textInputActive = false;
				}
				return;
			}
			// Text input takes every key except on screen 21 in subMode 2, where keys fall through
			// to the list view below.
			if (textInputActive && (currentScreen != 21 || currentScreen == 21 && subMode != 2)) {
				handleTextInputKey(keyCode);
				return;
			}
			if (optionListShown) {
				switch (keyCode) {
					case 8192:
						// Up and down wrap around the options array; the early return only skips
						// the break, so the effect is the same.
						if (--this.optionIndex < 0) {
							this.optionIndex = (byte) (this.options.length - 1);
							return;
						}
						break;
					case 16384:
						if (++this.optionIndex > this.options.length - 1) {
							this.optionIndex = 0;
							return;
						}
						break;
					case 131072:
					case 262144:
						optionListShown = false;
						// On screen 39, only the first option sends a request; any other option
						// closes the list without sending. On other screens the chosen index is
						// sent together with requestCode and targetId.
						if (currentScreen == 39) {
							switch (this.optionIndex) {
								case 0:
									connection.send(connection, "S:14305");
									break;
								default:
									break;
							}
							return;
						}
						connection.send(connection,
								new StringBuffer().append("S:1").append(this.requestCode).append("&").append(this.targetId).append("&")
								.append(this.optionIndex).toString());
						return;
					case 524288:
						optionListShown = false;
						break;
					default:
						break;
				}
				return;
			}
			if (inputLocked) {
				return;
			}
			// While a popup or message is shown, only the two confirm keys reach the screen
			// handlers. All other keys go to handleMenuScroll at the end.
			if (!popupMenuShown && !messageShown || keyCode == 131072 || keyCode == 262144) {
				switch (currentScreen) {
					// Screen 0 moves to screen 13 on any key.
					case 0:
						setScreen(13);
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
						menu.handleKey(keyCode);
						break;
					case 2:
					case 122:
						handleScroll(keyCode);
						break;
					case 3:
					case 53:
						{
							switch (keyCode) {
								case 524288:
									this.setScreen(1);
									break;
								default:
									break;
							}
							break;
						}
					case 4:
						handleMapKey(keyCode);
						break;
					case 5:
						handleEquipKey(keyCode, true);
						break;
					case 11:
						{
							// Left and right wrap across Texts.settingOptions[0]. Confirm stores
							// the index as Settings.values[0] and saves before leaving the screen.
							switch (keyCode) {
								case 32768:
									if (--this.cursor < 0) {
										this.cursor = (byte) (Texts.settingOptions[0].length - 1);
									}
									break;
								case 65536:
									if (++this.cursor > Texts.settingOptions[0].length - 1) {
										this.cursor = 0;
									}
									break;
								case 131072:
								case 262144:
									Settings.values[0] = (byte) this.cursor;
									Settings.save(true);
									if (currentScreen == 5) {
										this.setScreen(1);
										break;
									}
									this.setScreen(112);
									break;
								case 524288:
									if (currentScreen == 5) {
										this.setScreen(1);
										break;
									}
									this.setScreen(112);
									break;
								default:
									break;
							}
							break;
						}
					case 12:
						handleEquipKey(keyCode, false);
						break;
					case 21:
						// With returnToList set, back on screen 21 pushes screen 114 instead of
						// letting the list view handle the key.
						if (returnToList && keyCode == 524288) {
							pushScreen(114);
							break;
						}
						listView.handleKey(connection, keyCode);
						break;
					case 22:
						characterPanel.handleMainKey(keyCode);
						break;
					case 23:
						characterPanel.handleDetailKey(keyCode);
						break;
					case 24:
						actionPanel.handleKey(keyCode);
						break;
					case 35:
						handleTradeKey(keyCode);
						break;
					case 36:
						{
							// With the slot popup open, only confirm keys act: menuChoice picks
							// the action, and the popup is cleared first so the action can open
							// its own dialog.
							if (popupMenuShown) {
								if (keyCode != 131072 && keyCode != 262144) {
									break;
								}
								popupMenuShown = false;
								switch (this.menuChoice) {
									case 0:
										this.openPage((byte) 9);
										break;
									case 1:
										connection.send(connection, "S:12202&1");
										break;
									case 2:
										this.showNumberInput(Texts.slotTexts[0], Texts.slotTexts[1], this.maxAmount);
										break;
									case 3:
										waitingForServer = true;
										connection.send(connection, "S:12214&4");
										break;
									case 4:
										this.labels[3] = "Kh\u00f4ng";
										this.slotIds[0] = 0;
										this.slotValues[0] = 0;
										this.slotGrades[0] = 0;
										break;
									case 5:
										// An empty first label shows a message instead of sending,
										// so sendPending is only reached once labels[0] has been
										// filled in.
										if (this.labels[0].equals("")) {
											this.showMessage(Texts.slotTexts[2], true);
											break;
										}
										connection.sendPending();
										break;
									default:
										break;
								}
								break;
							}
							if (numberInputShown) {
								int number = this.readNumericInput(keyCode);
								// When an item pick is confirmed through the number prompt, the
								// item comes from pickItem(131072). The entered number is stored
								// as slotValues[0], and the name is cut at its first "/n" marker
								// unless the marker is at index 0.
								if (itemPickMode && number >= 0) {
									int itemIndex = this.pickItem(131072);
									this.slotIds[0] = this.items[itemIndex].id;
									int markerIndex = this.items[itemIndex].name.indexOf("/n");
									this.labels[3] = markerIndex > 0 ? this.items[itemIndex].name.substring(0, markerIndex) : this.items[itemIndex].name;
									this.slotKinds[0] = this.items[itemIndex].kind;
									this.slotGrades[0] = this.items[itemIndex].grade;
									this.slotQualities[0] = this.items[itemIndex].quality;
									this.slotValues[0] = (short) number;
									itemPickMode = false;
									numberInputShown = false;
									break;
								}
								if (number >= 0) {
									this.inputValues[0] = number;
									numberInputShown = false;
								}
								break;
							}
							if (itemPickMode) {
								int itemIndex;
								// pickItem returns the index of the chosen bag item. The index is
								// used only when it is in range and the item has a positive id.
								if ((itemIndex = this.pickItem(keyCode)) >= 0 && this.items != null && itemIndex < this.items.length && this.items[itemIndex].id > 0) {
									// Key 131072 inspects the item by id and position. The other
									// confirm key only fills the slot when the item's state is
									// neither 0 nor 3; otherwise a confirmation is shown.
									if (keyCode == 131072) {
										connection.send(connection,
												new StringBuffer().append("S:12215&0&1&").append(this.items[itemIndex].id)
												.append("&").append(this.items[itemIndex].position).toString());
										break;
									}
									if (this.items[itemIndex].state != 3 && this.items[itemIndex].state != 0) {
										this.slotIds[0] = this.items[itemIndex].id;
										int markerIndex;
										if ((markerIndex = this.items[itemIndex].name.indexOf("/n")) > 0) {
											this.labels[3] = this.items[itemIndex].name.substring(0, markerIndex);
										} else {
											this.labels[3] = this.items[itemIndex].name;
										}
										// The label gains glyph 8, an "X" and the stack count. For
										// a name "A" with count 3, the label becomes "A", the
										// glyph, then "X3".
										this.labels[3] = new StringBuffer().append(this.labels[3]).append(Glyphs.get(8)).append("X").append(this.items[itemIndex].count).toString();
										this.slotKinds[0] = this.items[itemIndex].kind;
										this.slotGrades[0] = this.items[itemIndex].grade;
										this.slotQualities[0] = this.items[itemIndex].quality;
										this.slotValues[0] = this.items[itemIndex].position;
										itemPickMode = false;
										break;
									}
									this.showConfirm(Texts.slotTexts[3], (byte) 0);
								}
								break;
							}
							switch (keyCode) {
								case 8192:
									// Up and down move through sections 0 to 2; only inside
									// section 2 do they also move lineIndex, clamped to the line
									// range.
									if (this.lineIndex == 0 && --this.sectionIndex < 0) {
										this.sectionIndex = 0;
									}
									if (this.sectionIndex == 2 && --this.lineIndex < 0) {
										this.lineIndex = 0;
									}
									break;
								case 16384:
									if (++this.sectionIndex > 2) {
										this.sectionIndex = 2;
									}
									if (this.sectionIndex == 2 && ++this.lineIndex > this.lineCount - 1) {
										this.lineIndex = (byte) (this.lineCount - 1);
									}
									break;
								case 131072:
									this.openPage((byte) 9);
									break;
								case 262144:
									this.showPopupMenu(Texts.slotMenu, -1);
									break;
								case 524288:
									this.showConfirm(Texts.slotTexts[4], (byte) 2);
									break;
								default:
									break;
							}
							break;
						}
					case 37:
					case 38:
						{
							if (popupMenuShown) {
								if (keyCode != 131072 && keyCode != 262144) {
									break;
								}
								popupMenuShown = false;
								// On screen 37 the popup result goes to applySelection. On screen
								// 38, menuChoice 0 to 3 send the slot or page requests below.
								if (currentScreen == 37) {
									this.applySelection();
									break;
								}
								switch (this.menuChoice) {
									case 0:
										if (this.slotIds[0] > 0) {
											connection.send(connection,
													new StringBuffer().append("S:12215&0&2&").append(this.slotIds[0])
													.toString());
										}
										break;
									case 1:
										connection.send(connection,
												new StringBuffer().append("S:13203&1&").append(this.slotIds[2]).append("&")
												.append(this.slotIds[1]).toString());
										break;
									case 2:
										// When slotIds[1] is 0, it wraps to the value parsed from
										// the current setting, and slotIds[2] is decremented
										// first. For example, slotIds[2] = 3, slotIds[1] = 0 and a
										// parsed value of 10 send "S:13203&0&2&9". When slotIds[2]
										// is also 0, a message is shown and nothing is sent.
										if (this.slotIds[1] == 0) {
											if (this.slotIds[2] == 0) {
												this.showMessage(Texts.listTexts[4], true);
												break;
											}
											this.slotIds[1] = Integer.parseInt(Texts.settingValues[13][Settings.values[14]]);
											this.slotIds[2]--;
										}
										connection.send(connection,
												new StringBuffer().append("S:13203&0&").append(this.slotIds[2]).append("&")
												.append(this.slotIds[1] - 1).toString());
										break;
									case 3:
										connection.send(connection,
												new StringBuffer().append("S:13203&0&").append(this.slotIds[2]).append("&")
												.append(this.slotIds[1] + 1).toString());
										break;
									default:
										break;
								}
								break;
							}
							switch (keyCode) {
								case 8192:
									// On screens 37 and 38, unlike the info list, lineIndex wraps
									// from the first line to the last and back.
									if (--this.lineIndex < 0) {
										this.lineIndex = (byte) (this.lineCount - 1);
									}
									break;
								case 16384:
									if (++this.lineIndex > this.lineCount - 1) {
										this.lineIndex = 0;
									}
									break;
								case 131072:
								case 262144:
									this.showPopupMenu(currentScreen == 37 ? Texts.primaryListMenu : Texts.secondaryListMenu, -1);
									break;
								case 524288:
									// Back sends 0 from screen 37 and 1 from screen 38.
									connection.send(connection, new StringBuffer().append("S:13201&").append(currentScreen - 37).toString());
									break;
								default:
									break;
							}
							break;
						}
					case 39:
						{
							// Row counts are computed before any branch, so this screen expects
							// items, goodsIds and nonzero column counts. bagRows rounds up: 10
							// items in 4 columns give 2 + 1 = 3 rows. shopRows never drops below
							// board.minShopRows.
							byte minRows = board.minShopRows;
							int bagRows = this.items.length / this.board.bagColumns + (this.items.length % this.board.bagColumns > 0 ? 1 : 0);
							int shopRows = Math.max(minRows, this.goodsIds.length / this.board.shopColumns + (this.goodsIds.length % this.board.shopColumns > 0 ? 1 : 0));
							if (numberInputShown) {
								int number;
								if ((number = this.readNumericInput(keyCode)) > 0) {
									numberInputShown = false;
									String message = null;
									// Rows below shopRows belong to the shop, and only menuChoice
									// 0 there builds a purchase message. With any other choice,
									// message stays null when passed to showConfirm. Bag rows
									// build a sell message priced from the item.
									if (this.rowIndex < shopRows) {
										if (this.menuChoice == 0) {
											String goodsName;
											String[] parts;
											message = new StringBuffer().append(Texts.shopTexts[0]).append("[")
													.append((parts = TextUtil.split(goodsName = this.goodsNames[this.selectedIndex], "/")) != null ? parts[0] : goodsName)
													.append("|00]").append(number).append(Texts.shopTexts[1])
													.append(number * this.goodsPrices[this.selectedIndex]).toString();
											switch (this.currencyType) {
												case 0:
													message = new StringBuffer().append(message)
															.append("Ng\u00e2n l\u01b0\u1ee3ng?").toString();
													break;
												case 1:
													message = new StringBuffer().append(message).append("Xu?").toString();
													break;
												case 2:
													message = new StringBuffer().append(message).append("Xu kh\u00f3a?")
															.toString();
													break;
												case 4:
													message = new StringBuffer().append(message).append("Danh v\u1ecdng?")
															.toString();
													break;
												default:
													break;
											}
										}
									} else {
										int markerIndex = this.items[this.selectedIndex].name.indexOf("/n");
										String itemName = this.items[this.selectedIndex].name;
										// The two-character "/n" marker is removed from the item
										// name rather than cutting the name there.
										if (markerIndex != -1) {
											itemName = new StringBuffer().append(itemName.substring(0, markerIndex))
													.append(itemName.substring(markerIndex + 2)).toString();
										}
										message = new StringBuffer().append(Texts.shopTexts[2]).append(number).append("\u4e2a[")
												.append(itemName).append(Texts.shopTexts[3]).append(number * this.items[this.selectedIndex].price)
												.append("Ng\u00e2n l\u01b0\u1ee3ng").append("?").toString();
									}
									this.showConfirm(message, (byte) 2);
								}
								break;
							}
							if (popupMenuShown) {
								if (keyCode != 131072 && keyCode != 262144) {
									this.handleMenuScroll(keyCode);
									break;
								}
								popupMenuShown = false;
								// matchChoice compares the chosen popup entry with the given
								// label, so the order of these checks only matters if labels
								// repeat.
								if (this.matchChoice("So s\u00e1nh")) {
									connection.send(connection, new StringBuffer().append("S:12809&").append(this.selectedItemId).toString());
									break;
								}
								if (this.matchChoice("Xem l\u1ea1i")) {
									connection.send(connection, new StringBuffer().append("S:13700&0&").append(this.selectedItemId).toString());
									break;
								}
								if (this.matchChoice("Ki\u1ec3m tra")) {
									int source = 2;
									// Inspection uses source 1 when the cursor is on a bag row,
									// and source 2 otherwise.
									if (this.rowIndex < shopRows + bagRows && this.rowIndex >= shopRows && this.items != null) {
										source = 1;
									}
									connection.send(connection,
											new StringBuffer().append("S:12215&0&").append(source).append("&")
											.append(this.selectedItemId).toString());
									break;
								}
								if (this.matchChoice("Mua")) {
									// The most that can be bought is the balance for the shop's
									// currency divided by the unit price, capped at 99. For
									// example, 250 silver at a price of 30 gives 8. An unknown
									// currencyType leaves the maximum at 0.
									int affordable = 0;
									switch (this.currencyType) {
										case 0:
											affordable = this.silver / this.goodsPrices[this.selectedIndex];
											break;
										case 1:
											affordable = this.coins / this.goodsPrices[this.selectedIndex];
											break;
										case 2:
											affordable = this.lockedCoins / this.goodsPrices[this.selectedIndex];
											break;
										case 4:
											affordable = this.reputation / this.goodsPrices[this.selectedIndex];
											break;
										default:
											break;
									}
									if (affordable > 99) {
										affordable = 99;
									}
									this.showNumberInput(Texts.shopTexts[4], Texts.shopTexts[5], affordable);
									break;
								}
								if (this.matchChoice("B\u00e1n")) {
									// A single item goes straight to a sell confirmation with
									// sellCount 1; larger stacks first ask how many to sell, up to
									// the stack count.
									if (this.items[this.selectedIndex].count <= 1) {
										this.sellCount = 1;
										String itemName = TextUtil.stripMarkup(this.items[this.selectedIndex].name);
										this.showConfirm(new StringBuffer().append(Texts.shopTexts[6]).append(itemName).append(Texts.shopTexts[7])
												.append(this.items[this.selectedIndex].price).append("Ng\u00e2n l\u01b0\u1ee3ng").toString(),
												(byte) 2);
										break;
									}
									this.showNumberInput(Texts.shopTexts[8], Texts.shopTexts[9], this.items[this.selectedIndex].count);
								}
								break;
							}
							switch (keyCode) {
								case 8192:
									// Vertical moves wrap through all shop and bag rows.
									if (--this.rowIndex < 0) {
										this.rowIndex = (byte) (shopRows + bagRows - 1);
									}
									// On the last row, the column is pulled back onto the last bag
									// item. For example, shopRows 2, bagRows 3, 4 columns, 10
									// items, row 4 and column 3 give 8 + 3 = 11 ≥ 10, so the
									// column becomes 10 - 8 - 1 = 1.
									if (this.rowIndex == shopRows + bagRows - 1 && (this.rowIndex - shopRows) * this.board.bagColumns + this.colIndex >= this.bagItemCount) {
										this.colIndex = (byte) (this.bagItemCount - (this.rowIndex - shopRows) * this.board.bagColumns - 1);
									}
									tooltipTimer = 30;
									break;
								case 16384:
									if (++this.rowIndex >= shopRows + bagRows) {
										this.rowIndex = 0;
									}
									if (this.rowIndex == shopRows + bagRows - 1 && (this.rowIndex - shopRows) * this.board.bagColumns + this.colIndex >= this.bagItemCount) {
										this.colIndex = (byte) (this.bagItemCount - (this.rowIndex - shopRows) * this.board.bagColumns - 1);
									}
									tooltipTimer = 30;
									break;
								case 32768:
									if (--this.colIndex < 0) {
										this.colIndex = (byte) (this.board.bagColumns - 1);
									}
									if ((this.rowIndex - shopRows) * this.board.bagColumns + this.colIndex >= this.bagItemCount) {
										this.colIndex = (byte) (this.bagItemCount - (this.rowIndex - shopRows) * this.board.bagColumns - 1);
									}
									tooltipTimer = 30;
									break;
								case 65536:
									if (++this.colIndex > this.board.bagColumns - 1) {
										this.colIndex = 0;
									}
									// Moving right past the last bag item wraps the column to 0,
									// while moving left clamps it onto the last item.
									if ((this.rowIndex - shopRows) * this.board.bagColumns + this.colIndex >= this.bagItemCount) {
										this.colIndex = 0;
									}
									tooltipTimer = 30;
									break;
								case 131072:
								case 262144:
									{
										if (this.rowIndex < shopRows && this.goodsIds != null) {
											int goodsIndex;
											if ((goodsIndex = this.rowIndex * this.board.shopColumns + this.colIndex) < this.goodsIds.length && this.goodsIds[goodsIndex] > 0) {
												this.selectedIndex = goodsIndex;
												int goodsId = this.goodsIds[goodsIndex];
												// Goods flagged 1 get every entry in their menu.
												// Other goods get "So sánh" only when their id is at
												// least 10000.
												if (this.goodsFlags[goodsIndex] == 1) {
													this.showPopupMenu(new String[]{"Mua", "So s\u00e1nh", "Xem l\u1ea1i",
															"Ki\u1ec3m tra"}, goodsId);
												} else if (this.goodsIds[goodsIndex] >= 10000) {
													this.showPopupMenu(new String[]{"Mua", "So s\u00e1nh", "Ki\u1ec3m tra"}, goodsId);
												} else {
													this.showPopupMenu(new String[]{"Mua", "Ki\u1ec3m tra"}, goodsId);
												}
											}
											break;
										}
										int bagIndex;
										if (this.rowIndex < shopRows + bagRows && this.rowIndex >= shopRows && this.items != null && ((bagIndex = (this.rowIndex - shopRows)
												* this.board.bagColumns + this.colIndex) < this.items.length && this.items[bagIndex].id != 0)) {
											this.selectedIndex = bagIndex;
											// Bag items can be sold only in a shop that uses
											// currencyType 0; other shops offer inspection only.
											if (this.currencyType == 0) {
												this.showPopupMenu(new String[]{"B\u00e1n", "Ki\u1ec3m tra"}, this.items[bagIndex].id);
											} else {
												this.showPopupMenu(new String[]{"Ki\u1ec3m tra"}, this.items[bagIndex].id);
											}
										}
										break;
									}
								case 524288:
									// Back from shop sources 3 and 4 returns to screen 24.
									// Otherwise, a shop using currencyType 1 sends S:13304, and
									// any other shop just closes the screen.
									if (this.shopSource != 3 && this.shopSource != 4) {
										if (this.currencyType == 1) {
											itemPickMode = false;
											connection.send(connection, "S:13304");
											break;
										}
										this.closeScreen();
										break;
									}
									itemPickMode = false;
									this.setScreen(24);
									break;
								default:
									break;
							}
							break;
						}
					case 40:
					case 310:
						{
							if (popupMenuShown) {
								if (keyCode != 131072 && keyCode != 262144) {
									break;
								}
								popupMenuShown = false;
								switch (this.menuChoice) {
									case 0:
										connection.send(connection, "S:13451&1");
										break;
									case 1:
										connection.send(connection, "S:13451&2");
										break;
									case 2:
										this.arrangeItems();
										break;
									case 3:
										connection.sendSelection(0);
										break;
									default:
										break;
								}
								break;
							}
							// In bag mode on screen 40, a picked item's id is sent. In mode 3 the
							// pick index plus one is also sent, while it stays within
							// bagTabs.length - 2. A pick result of -2 leaves bag mode.
							if (this.bagMode > 0 && currentScreen != 310) {
								int itemIndex;
								if ((itemIndex = this.pickItem(keyCode)) >= 0 && itemIndex < this.items.length) {
									connection.sendSelection(this.items[itemIndex].id);
								}
								if (this.bagMode == 3 && itemIndex >= 0) {
									if (itemIndex <= Texts.bagTabs.length - 2) {
										connection.sendSelection(itemIndex + 1);
									}
									break;
								}
								if (itemIndex == -2) {
									this.bagMode = 0;
								}
								break;
							}
							switch (keyCode) {
								case 8192:
									// Screen 40's cursor is a two-row, eight-column grid that
									// wraps on both axes.
									if (--this.cursor < 0) {
										this.cursor = 1;
									}
									break;
								case 16384:
									if (++this.cursor > 1) {
										this.cursor = 0;
									}
									break;
								case 32768:
									if (--this.columnCursor < 0) {
										this.columnCursor = 7;
									}
									break;
								case 65536:
									if (++this.columnCursor > 7) {
										this.columnCursor = 0;
									}
									break;
								case 131072:
								case 262144:
									if (currentScreen == 310) {
										connection.sendSelection(this.targetId);
										break;
									}
									this.showPopupMenu(Texts.bagMenu, -1);
									break;
								case 524288:
									// On screen 310, back sends S:13521 in bag mode 1 and S:12210
									// otherwise, then clears bagMode and targetId on the shared
									// instance.
									if (currentScreen == 310) {
										if (this.bagMode == 1) {
											connection.send(connection, "S:13521");
										} else {
											connection.send(connection, "S:12210");
										}
										instance.bagMode = 0;
										instance.targetId = 0;
										break;
									}
									this.closeScreen();
									break;
								default:
									break;
							}
							break;
						}
					case 41:
						if (keyCode == 524288) {
							closeScreen();
						}
						break;
					case 54:
						{
							// In pick mode, a bag item opens a two-entry popup. Choosing "Thêm"
							// sends requestType with the item id.
							if (itemPickMode) {
								if (popupMenuShown) {
									if (keyCode != 131072 && keyCode != 262144) {
										break;
									}
									if (this.matchChoice("Ki\u1ec3m tra")) {
										connection.send(connection,
												new StringBuffer().append("S:12215&0&1&").append(this.selectedItemId).append("&")
												.append(this.items[this.rowIndex * this.board.bagColumns + this.colIndex].position).toString());
									} else if (this.matchChoice("Th\u00eam")) {
										connection.send(connection,
												new StringBuffer().append("S:13407&").append(this.requestType).append("&")
												.append(this.selectedItemId).append("&").append(this.selectedItemId).toString());
									} else if (this.matchChoice("Xem l\u1ea1i")) {
										connection.send(connection, new StringBuffer().append("S:13700&2&").append(this.selectedItemId).toString());
									}
									popupMenuShown = false;
									break;
								}
								int itemIndex;
								if ((itemIndex = this.pickItem(keyCode)) >= 0 && itemIndex < this.items.length && this.items[itemIndex].id > 0) {
									this.showPopupMenu(new String[]{"Th\u00eam", "Ki\u1ec3m tra"}, this.items[itemIndex].id);
								}
								break;
							}
							switch (keyCode) {
								case 8192:
									if (--this.cursor < 0) {
										this.cursor = 2;
									}
									break;
								case 16384:
									if (++this.cursor > 2) {
										this.cursor = 0;
									}
									break;
								case 131072:
								case 262144:
									switch (this.cursor) {
										case 0:
											this.requestType = 1;
											connection.send(connection,
													new StringBuffer().append("S:13406&").append(this.requestType).toString());
											break;
										case 1:
											// Entries 1 and 2 need goodsIds[0] to be set, and
											// reset the cursor to 0 with a message when it is not.
											// Entry 1 first clears a nonzero goodsIds[2] before
											// any request is sent.
											if (this.goodsIds[0] == 0) {
												this.cursor = 0;
												this.showMessage(Texts.upgradeTexts[0], true);
												break;
											}
											if (this.goodsIds[2] > 0) {
												this.goodsIds[2] = 0;
												break;
											}
											this.requestType = 2;
											connection.send(connection,
													new StringBuffer().append("S:13406&").append(this.requestType).toString());
											break;
										case 2:
											if (this.goodsIds[0] == 0) {
												this.cursor = 0;
												this.showMessage(Texts.upgradeTexts[0], true);
												break;
											}
											connection.send(connection,
													new StringBuffer().append("S:13408&0&").append(this.goodsIds[0])
													.append("&").append(this.goodsIds[2]).toString());
											break;
										default:
											break;
									}
									break;
								case 524288:
									this.closeScreen();
									break;
								default:
									break;
							}
							break;
						}
					case 55:
						handleForgeResetKey(keyCode);
						break;
					case 56:
						handleLevelTransferKey(keyCode);
						break;
					case 57:
						handleInlayKey(keyCode);
						break;
					case 58:
						handleForgeOptionsKey(keyCode);
						break;
					case 61:
						characterPanel.handleExtraKey(keyCode);
						break;
					case 121:
						{
							switch (keyCode) {
								case 8192:
									// The two options toggle between 0 and 1, and confirm sends
									// the chosen one with S:12910.
									this.cursor = (byte) (this.cursor == 0 ? 1 : 0);
									break;
								case 16384:
									this.cursor = (byte) (this.cursor == 0 ? 1 : 0);
									break;
								case 131072:
								case 262144:
									this.chosenOption = (byte) this.cursor;
									connection.send(connection, new StringBuffer().append("S:12910&1&").append(this.chosenOption).toString());
									break;
								case 524288:
									this.setScreen(24);
									break;
								default:
									break;
							}
							break;
						}
					case 214:
						{
							switch (keyCode) {
								case 8192:
									this.rowIndex--;
									break;
								case 16384:
									this.rowIndex++;
									break;
								case 32768:
									this.subIndex--;
									break;
								case 65536:
									this.subIndex++;
									break;
								case 131072:
									// Confirm acts only on rows 3 and 4; row 3 sends sectionIndex
									// and subIndex as one-based values.
									if (this.rowIndex == 3) {
										connection.send(connection, new StringBuffer().append("S:18242&").append(this.sectionIndex + 1).append("&")
												.append(this.subIndex + 1).toString());
										break;
									}
									if (this.rowIndex == 4) {
										connection.send(connection, "S:18243");
									}
									break;
								case 524288:
									this.closeScreen();
									break;
								default:
									break;
							}
							break;
						}
					case 271:
						{
							switch (keyCode) {
								case 8192:
									// Moves take effect only while a reward is being selected, and
									// wrap over 8 - subIndex entries. With subIndex 3, the cursor
									// cycles through 0 to 4.
									if (rewardSelecting) {
										this.cursor--;
										this.cursor = (short) (this.cursor < 0 ? 8 - this.subIndex - 1 : this.cursor);
									}
									break;
								case 16384:
									if (rewardSelecting) {
										this.cursor++;
										this.cursor = this.cursor > 8 - this.subIndex - 1 ? (short) 0 : this.cursor;
									}
									break;
								case 32768:
									if (rewardSelecting) {
										this.cursor--;
										this.cursor = (short) (this.cursor < 0 ? 8 - this.subIndex - 1 : this.cursor);
									}
									break;
								case 65536:
									if (rewardSelecting) {
										this.cursor++;
										this.cursor = this.cursor > 8 - this.subIndex - 1 ? (short) 0 : this.cursor;
									}
									break;
								case 131072:
								case 262144:
									// Before selection starts, confirm sends S:15303 and waits
									// when subIndex is 0; otherwise it opens the reward list with
									// its scroll, cursor and section reset.
									if (!rewardSelecting) {
										if (!rewardListOpen) {
											if (this.subIndex == 0) {
												connection.send(connection,
														new StringBuffer().append("S:15303&").append(this.subIndex).toString());
												waitingForServer = true;
											} else {
												listScrollOffset = 0;
												this.cursor = 0;
												this.sectionIndex = 0;
												rewardListOpen = true;
											}
										}
										break;
									}
									connection.send(connection,
											new StringBuffer().append("S:12215&0&2&").append(this.slotIds[this.cursor]).toString());
									break;
								case 524288:
									if (!rewardSelecting) {
										this.closeScreen();
										this.showMessage("B\u1ea1n c\u00f3 th\u1ec3 th\u00f4ng qua h\u1ec7 th\u1ed1ng C\u1eedu cung c\u00e1ch trong<Th\u01b0\u01a1ng th\u00e0nh>m\u1ee5c<r\u00fat th\u01b0\u1edfng>\u0111\u1ec3 v\u00e0o giao di\u1ec7n r\u00fat th\u01b0\u1edfng!",
												true);
										break;
									}
									// Back during selection sends slotIds[0] with S:15302, waits
									// for the reply and leaves both reward states.
									connection.send(connection, new StringBuffer().append("S:15302&").append(this.slotIds[0]).toString());
									waitingForServer = true;
									rewardListOpen = false;
									rewardSelecting = false;
									break;
								default:
									break;
							}
							break;
						}
					case 300:
						handleGridKey(keyCode);
						break;
					case 320:
						eventPanel.handleKey(keyCode);
						break;
					default:
						break;
				}
				// Quick back runs after the screen handler, so it sees any screen change the
				// handler made. Screen 35 asks for confirmation and sets sectionIndex to 3 instead
				// of closing.
				if (keyCode == 2) {
					if (quickBackEnabled && currentScreen != 4 && currentScreen != 23 && currentScreen != 24 && !numberInputShown) {
						if (Display.getDisplay(app).getCurrent() == instance) {
							if (currentScreen != 35) {
								this.closeScreen();
								messageShown = false;
								infoListShown = false;
								popupMenuShown = false;
								return;
							}
							this.showConfirm("B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n h\u1ee7y l\u1ea7n giao d\u1ecbch n\u00e0y kh\u00f4ng?",
									(byte) 2);
							this.sectionIndex = 3;
							return;
						}
					} else if (currentScreen == 4) {
						popupMenuShown = false;
					}
				}
				return;
			}
			// Reached when a popup or message is open and the key is not a confirm key, so
			// direction and back keys scroll or dismiss that layer instead of reaching a screen.
			handleMenuScroll(keyCode);
			return;
		}
	}
}
