package game;
import java.util.Vector;

import lib.Canvas;

// Key handling for the item list and trade screens, and the routines that release NPCs and sprites.
public final class GameCanvas extends Canvas implements Drawable, CommandListener, HudLayout, Lifecycle, Runnable {
	public static int value;
	public static String versionName;
	public static int gameMode;
	public static String playerName;
	public HudPanel hud = new HudPanel();
	public ConfirmPanel confirm;
	static byte mode;
	static GameState canvasState;
	public int animCounter;
	public static boolean confirmDialogOpen;
	public static boolean busy;
	public static boolean busy2;
	public static boolean awaitingPick;
	public static boolean actionMenuOpen;
	public static boolean cancelPending;
	public static boolean soundOn;
	public static boolean isTransition;
	public static boolean flagged;
	static ItemDialog connection;
	static PlayerCharacter player;
	static Sprite slots[];
	short baseX;
	int scrollOffset;
	byte cY2;
	byte colIndex;
	int pick;
	public byte[] data;
	private short lastValue = 0;
	public static Vector activeSprites;
	public static Vector activeItems;
	public int attackPoint;
	public int copperAmount;
	public int countA;
	byte itemCount2;
	Item entries[];
	byte stateCode;
	int[] actionCounts = new int[4];
	int[] choiceIds = new int[12];
	byte[] resultKinds = new byte[12];
	byte[] choiceCounts = new byte[12];
	byte[] resultExtras = new byte[12];
	short[] angleBuf = new short[12];
	byte[] flagBuf = new byte[12];
	public String slotNames[] = new String[16];
	private byte[] slotIndex = new byte[6];
	int[] counts;
	String[] labels;
	byte[] effectCodes;
	int[] prices;
	private int tmpIndex;
	public static byte cooldown;
	int inputValue;
	int credits;
	String[] chatLines;
	private int pendingCount2;
	public int actionKind;
	public static int[] colorTable;

	/**
	 * Wraps actionKind through chatLines in both directions. 524288 closes the action menu and
	 * clears cancelPending.
	 */
	private void moveCursor2(int key) {
		switch (key) {
			case 8192:
				if (--this.actionKind < 0) {
					this.actionKind = (byte) (this.chatLines.length - 1);
					return;
				}
				break;
			case 16384:
				if (++this.actionKind > this.chatLines.length - 1) {
					this.actionKind = 0;
					return;
				}
				break;
			case 524288:
				GameCanvas.cancelPending = false;
				GameCanvas.actionMenuOpen = false;
				break;
		}
	}

	/**
	 * Builds a decimal amount one key at a time, never above credits. The key equal to
	 * colorTable[i] appends the digit i+1. With credits 250, typing 3 then 7 gives 37, and then 5
	 * gives 375, clamped to 250.
	 */
	public final int inputDigit(int key) {
		int i = 0;
		while (i < 9) {
			if (key == GameCanvas.colorTable[i]) {
				this.inputValue = this.inputValue * 10 + i + 1;
				if (this.inputValue > this.credits) {
					this.inputValue = this.credits;
				}
				break;
			}
			if (key != 2) {
				i++;
				continue;
			}
			this.inputValue *= 10;
			if (this.inputValue > this.credits) {
				this.inputValue = this.credits;
			}
			break;
		}
		switch (key) {
			case 8192:
				this.inputValue++;
				if (this.inputValue > this.credits) {
					this.inputValue = this.credits;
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
				if (this.inputValue > this.credits) {
					this.inputValue = this.credits;
				}
				break;
			case 65536:
				this.inputValue -= 10;
				if (this.inputValue < 0) {
					this.inputValue = 0;
				}
				break;
			// Confirm returns the typed amount, and 524288 returns 0. Both end the prompt.
			case 262144:
				GameCanvas.awaitingPick = false;
				return this.inputValue;
			case 524288:
				this.inputValue = 0;
				GameCanvas.awaitingPick = false;
				return this.inputValue;
		}
		// -1 means the amount is still being edited, so callers must ignore negative results.
		return -1;
	}

	/**
	 * The grid shows `rows` store rows (counts, storeColumns wide) above r1 item rows (entries,
	 * itemColumns wide). For 7 entries over 4 columns, r1 = 2. For 10 counts over 4 columns, rows
	 * = max(storeRows, 3).
	 */
	private void handleMenuAction(int key) {
		int r1 = this.entries.length / this.hud.itemColumns + (this.entries.length % this.hud.itemColumns > 0 ? 1 : 0);
		int r2 = this.counts.length / this.hud.storeColumns;
		int r3 = this.counts.length % this.hud.storeColumns > 0 ? 1 : 0;
		int rows = Math.max(this.hud.storeRows, r2 + r3);
		// While an amount is being typed, every key goes to inputDigit, but a request goes out
		// only on 131072 or 262144. Either way the prompt closes.
		if (GameCanvas.awaitingPick) {
			int value = this.inputDigit(key);
			if (key != 131072 && key != 262144) {
				return;
			}
			if (this.cY2 < rows) {
				// Every activeSprites entry must contain "/". The text before it is the option
				// label and the text after it goes into the request.
				String keyStr = (String) GameCanvas.activeSprites.elementAt(this.actionKind);
				int idx = keyStr.indexOf("/");
				String option = keyStr.substring(0, idx);
				if (this.matchesOption(option)) {
					String path = "S:1" + keyStr.substring(idx + 1) + "&" + this.counts[this.tmpIndex] + "&" + this.tmpIndex + "&" + value;
					connection.send(connection, path);
				}
			}
			GameCanvas.awaitingPick = false;
			return;
		}
		// This is the second step of a move. It sends the source index saved in baseX and the
		// index of the target store cell.
		if (GameCanvas.isTransition && (key == 131072 || key == 262144)) {
			if (this.cY2 < rows) {
				String keyStr = (String) GameCanvas.activeSprites.elementAt(this.actionKind);
				int idx = keyStr.indexOf("/");
				String option = keyStr.substring(0, idx);
				if (this.matchesOption(option)) {
					String path = "S:1" + keyStr.substring(idx + 1) + "&" + this.baseX + "&" + (this.cY2 * this.hud.storeColumns + this.colIndex);
					connection.send(connection, path);
				}
			}
			GameCanvas.isTransition = false;
			return;
		}
		// Any key other than confirm moves the menu cursor. Confirm closes the menu and acts on
		// the option that matchesOption accepts.
		if (GameCanvas.actionMenuOpen) {
			if (key != 131072 && key != 262144) {
				this.moveCursor2(key);
				return;
			}
			GameCanvas.actionMenuOpen = false;
			if (this.matchesOption("G\u1eedi") && this.tmpIndex < this.entries.length && this.entries[this.tmpIndex] != null) {
				int idx = this.entries[this.tmpIndex].name.indexOf("/n");
				String itemName = this.entries[this.tmpIndex].name;
				if (this.cY2 < rows) {
					return;
				}
				if (this.entries != null && this.counts != null) {
					this.lastValue = this.entries[this.tmpIndex].quantity;
					if (idx != -1) {
						String sendStr = itemName.substring(0, idx) + itemName.substring(idx + 2);
					}
					if (this.actionKind == 0) {
						String path = "S:16002&" + this.entries[this.tmpIndex].id + "&" + this.entries[this.tmpIndex].flags;
						connection.send(connection, path);
						return;
					}
				}
			} else if (this.matchesOption("L\u1ea5y ra")) {
				if (this.cY2 < rows && this.counts != null && this.tmpIndex < this.labels.length && this.labels[this.tmpIndex] != null) {
					int idx = this.labels[this.tmpIndex].indexOf("/n");
					String s3 = this.labels[this.tmpIndex];
					if (idx != -1) {
						s3 = s3.substring(0, idx) + s3.substring(idx + 2);
					}
					if (this.actionKind == 0) {
						String path = "S:16003&" + this.counts[this.tmpIndex] + "&" + this.tmpIndex;
						connection.send(connection, path);
						return;
					}
				}
			} else if (this.matchesOption("S\u1eafp x\u1ebfp") && this.cY2 >= rows) {
				String path = "S:12804&1";
				connection.send(connection, path);
				return;
			} else if (this.matchesOption("T\u00e1ch")) {
				// A split is offered only when prices at this index is above 1, and the prompt
				// allows at most one less. awaitingPick routes the following keys to inputDigit.
				if (this.prices[this.tmpIndex] > 1) {
					this.showPrompt(Strings.splitTexts[0], Strings.splitTexts[1], this.prices[this.tmpIndex] - 1);
					GameCanvas.awaitingPick = true;
					this.baseX = (short) this.tmpIndex;
				}
				GameCanvas.actionMenuOpen = false;
				return;
			} else if (this.matchesOption("Di chuy\u1ec3n")) {
				GameCanvas.isTransition = true;
				GameCanvas.actionMenuOpen = false;
				this.baseX = (short) this.tmpIndex;
				return;
			} else if (this.cY2 < rows) {
				String keyStr = (String) GameCanvas.activeSprites.elementAt(this.actionKind);
				int idx = keyStr.indexOf("/");
				String option = keyStr.substring(0, idx);
				if (this.matchesOption(option)) {
					String path = "S:1" + keyStr.substring(idx + 1) + "&" + this.pendingCount2;
					connection.send(connection, path);
				}
				return;
			} else if (this.matchesOption("Ki\u1ec3m tra")) {
				String path = "S:12215&0&1&" + this.pendingCount2;
				connection.send(connection, path);
				return;
			}
			return;
		}
		// These keys move the cursor, wrapping over all store and item rows. colIndex falls back
		// to 0 when it lands past the last filled cell. Each move sets cooldown to 30.
		switch (key) {
			case 8192:
				if (--this.cY2 < 0) {
					this.cY2 = (byte) (rows + r1 - 1);
				}
				if (this.cY2 == rows + r1 - 1 && (this.cY2 - rows) * this.hud.itemColumns + this.colIndex >= r1) {
					this.colIndex = 0;
				} else if (this.cY2 < rows && this.counts != null) {
					if (this.cY2 * this.hud.storeColumns + this.colIndex >= this.counts.length) {
						this.colIndex = 0;
					}
				}
				GameCanvas.cooldown = 30;
				return;
			case 16384:
				if (++this.cY2 > rows + r1 - 1) {
					this.cY2 = 0;
				}
				if (this.cY2 == rows + r1 - 1 && (this.cY2 - rows) * this.hud.itemColumns + this.colIndex >= this.itemCount2) {
					this.colIndex = 0;
				} else if (this.cY2 < rows && this.counts != null) {
					if (this.cY2 * this.hud.storeColumns + this.colIndex >= this.counts.length) {
						this.colIndex = 0;
					}
				}
				GameCanvas.cooldown = 30;
				return;
			case 32768:
				if (--this.colIndex < 0) {
					this.colIndex = (byte) (this.hud.itemColumns - 1);
				}
				if (this.cY2 == rows - 1 && this.counts != null && this.colIndex > this.counts.length - this.cY2 * this.hud.storeColumns - 1) {
					this.colIndex = (byte) (this.counts.length - this.cY2 * this.hud.storeColumns - 1);
				} else if (this.cY2 >= rows && (this.cY2 - rows) * this.hud.itemColumns + this.colIndex >= this.itemCount2) {
					this.colIndex = (byte) (this.itemCount2 - (this.cY2 - rows) * this.hud.itemColumns - 1);
				}
				GameCanvas.cooldown = 30;
				return;
			case 65536:
				if (++this.colIndex > this.hud.itemColumns - 1) {
					this.colIndex = 0;
				}
				if (this.cY2 >= rows && (this.cY2 - rows) * this.hud.itemColumns + this.colIndex >= this.itemCount2) {
					this.colIndex = 0;
				} else if (this.cY2 < rows && this.counts != null) {
					if (this.cY2 * this.hud.storeColumns + this.colIndex >= this.counts.length) {
						this.colIndex = 0;
					}
				}
				GameCanvas.cooldown = 30;
				return;
		}
		// A confirm key opens the option list for the selected cell; empty cells (count 0 or id 0)
		// are ignored. Store cells list the activeSprites labels.
		switch (key) {
			case 131072:
			case 262144:
				if (this.cY2 < rows && this.counts != null) {
					int index = this.cY2 * this.hud.storeColumns + this.colIndex;
					if (index >= this.counts.length || this.counts[index] == 0) {
						return;
					}
					this.tmpIndex = index;
					int value = this.counts[index];
					String[] arr = new String[GameCanvas.activeSprites.size()];
					for (int j = 0; j < arr.length; j++) {
						arr[j] = (String) GameCanvas.activeSprites.elementAt(j);
						arr[j] = arr[j].substring(0, arr[j].indexOf("/"));
					}
					this.openList(arr, value);
				} else if (this.cY2 < rows + r1 && this.cY2 >= rows && this.entries != null) {
					int index = (this.cY2 - rows) * this.hud.itemColumns + this.colIndex;
					if (index >= this.entries.length || this.entries[index].id == 0) {
						return;
					}
					this.tmpIndex = index;
					this.openList(new String[]{"G\u1eedi", "S\u1eafp x\u1ebfp", "Ki\u1ec3m tra"}, this.entries[index].id);
				}
				return;
			// activeSprites and effectCodes are cleared before resetState when leaving this
			// screen.
			case 524288:
				GameCanvas.activeSprites.removeAllElements();
				this.effectCodes = null;
				this.resetState();
				return;
		}
	}

	/**
	 * Trade screen handler. Rows 0 and 1 are the two amount fields (actionCounts[0] and [2]). Rows
	 * 2 to 1+slotRows hold the six offer slots, and the item rows follow.
	 */
	private void handleSlotAction(int key) {
		if (GameCanvas.awaitingPick) {
			int value = this.inputDigit(key);
			if (this.cY2 == 0 && value >= 0) {
				this.actionCounts[0] = value;
			} else if (this.cY2 == 1 && value >= 0) {
				this.actionCounts[2] = value;
			}
			return;
		}
		if (GameCanvas.actionMenuOpen) {
			if (key == 131072 || key == 262144) {
				GameCanvas.actionMenuOpen = false;
				if (this.matchesOption("Thi\u1ebft l\u1eadp l\u1ea1i")) {
					if (this.stateCode % 10 == 1) {
						this.showText(Strings.tradeTexts[0], true);
					} else {
						// The units digit of stateCode is 1 while locked. A reset keeps only the
						// tens digit, e.g. 11 becomes 10.
						this.stateCode = (byte) (this.stateCode / 10 * 10);
						this.countA = this.attackPoint;
						this.actionCounts[0] = 0;
						this.actionCounts[2] = 0;
						for (int i = 0; i < 6; i++) {
							if (this.choiceIds[i] > 0) {
								// Placing an item moves its whole quantity into angleBuf and
								// zeroes the entry, so a reset must add it back through slotIndex,
								// or the quantity is lost.
								this.entries[this.slotIndex[i]].quantity += this.angleBuf[i];
							}
							this.choiceIds[i] = 0;
							this.slotNames[i] = "";
							this.choiceCounts[i] = 0;
							this.resultKinds[i] = 0;
							this.resultExtras[i] = 0;
							this.angleBuf[i] = 0;
							this.slotIndex[i] = 0;
						}
					}
				} else if (this.matchesOption("Kh\u00f3a")) {
					GameCanvas.confirmDialogOpen = true;
					this.stateCode++;
					connection.setLocked(true);
				} else if (this.matchesOption("M\u1edf kh\u00f3a")) {
					GameCanvas.confirmDialogOpen = true;
					this.stateCode--;
					connection.setLocked(false);
				} else if (this.chatLines[this.actionKind].equals("Giao d\u1ecbch")) {
					// The trade is sent only when stateCode is exactly 11. Any other value just
					// shows a message.
					if (this.stateCode != 11) {
						this.showText(Strings.tradeTexts[1], true);
					} else {
						connection.sendTrade((byte) 1);
					}
				} else if (this.matchesOption("Ki\u1ec3m tra") && this.pendingCount2 > 0) {
					String path = "S:12215&0&" + (this.cY2 >= 2 && this.colIndex >= 3 ? 2 : 1) + "&" + this.pendingCount2;
					connection.send(connection, path);
				} else if (this.matchesOption("Xem l\u1ea1i") && this.pendingCount2 > 0) {
					String path = "S:13700&0&" + this.pendingCount2;
					connection.send(connection, path);
				} else if (this.pendingCount2 > 0 && this.matchesOption("C\u1ea5t") || this.matchesOption("L\u1ea5y v\u1ec1") || this.matchesOption("Nh\u1eadp")) {
					if (this.stateCode % 10 == 1) {
						this.showText(Strings.tradeTexts[2], true);
					} else {
						// actionMenuOpen is already false, so this call sends the same key through
						// the grid handling below for the current cell.
						this.handleSlotAction(key);
					}
				}
			} else {
				this.moveCursor2(key);
			}
			return;
		}
		// With slotRows 2: rightCount 3 and offset 4. Ten entries over 5 columns add r2 = 2, so
		// rows = 6.
		int offset = 2 + this.hud.slotRows;
		int rightCount = 6 / this.hud.slotRows;
		int r2 = entries.length / this.hud.itemColumns + (entries.length % this.hud.itemColumns > 0 ? 1 : 0);
		int rows = offset + r2;
		switch (key) {
			case 8192:
				if (--this.cY2 < 0) {
					this.cY2 = (byte) (rows - 1);
				}
				if (this.cY2 < offset) {
					this.colIndex = 0;
				} else if ((this.cY2 - offset) * this.hud.itemColumns + this.colIndex >= this.itemCount2) {
					// This snaps to the last filled column of the final row, e.g. 7 items over 4
					// columns gives column 2.
					this.colIndex = (byte) (this.itemCount2 % this.hud.itemColumns - 1);
				}
				GameCanvas.cooldown = 30;
				return;
			case 16384:
				if (++this.cY2 > rows - 1) {
					this.cY2 = 0;
				}
				if (this.cY2 < offset) {
					this.colIndex = 0;
				} else if ((this.cY2 - offset) * this.hud.itemColumns + this.colIndex >= this.itemCount2) {
					this.colIndex = (byte) (this.itemCount2 % this.hud.itemColumns - 1);
				} else if (this.colIndex > this.hud.itemColumns - 1) {
					this.colIndex = (byte) (this.hud.itemColumns - 1);
				}
				GameCanvas.cooldown = 30;
				return;
			case 32768:
				if (--this.colIndex < 0) {
					this.colIndex = this.cY2 < offset ? (byte) 0 : (byte) (this.hud.itemColumns - 1);
				}
				if ((this.cY2 - offset) * this.hud.itemColumns + this.colIndex >= this.itemCount2) {
					this.colIndex = (byte) (this.itemCount2 % this.hud.itemColumns - 1);
				}
				GameCanvas.cooldown = 30;
				return;
			case 65536:
				if (this.cY2 > 1 && this.cY2 < 2 + this.hud.slotRows) {
					// When the tens digit of stateCode is 1, the slot rows span two blocks, e.g.
					// columns 0..5 with rightCount 3; otherwise only 0..rightCount-1.
					int max = this.stateCode / 10 == 1 ? (rightCount << 1) - 1 : rightCount - 1;
					if (++this.colIndex > max) {
						this.colIndex = 0;
					}
				} else {
					if (++this.colIndex > this.hud.itemColumns - 1) {
						this.colIndex = 0;
					}
					if ((this.cY2 - offset) * this.hud.itemColumns + this.colIndex >= this.itemCount2) {
						this.colIndex = (byte) (this.itemCount2 % this.hud.itemColumns - 1);
					}
				}
				GameCanvas.cooldown = 30;
				return;
			case 131072:
				switch (this.cY2) {
					case 0:
						if (this.stateCode % 10 == 1) {
							this.showText(Strings.tradeTexts[3], true);
						} else {
							this.showPrompt(Strings.tradeTexts[4], Strings.tradeTexts[5], this.countA);
						}
						return;
					case 1:
						if (this.stateCode % 10 == 1) {
							this.showText(Strings.tradeTexts[6], true);
						} else {
							this.showPrompt(Strings.tradeTexts[7], Strings.tradeTexts[8], this.copperAmount);
						}
						return;
					default:
						if (this.cY2 < 2 + this.hud.slotRows) {
							// Only colIndex < rightCount addresses one of this row's own slots.
							// Removing an item is refused while locked.
							if (this.colIndex < rightCount && this.choiceIds[(this.cY2 - 2) * rightCount + this.colIndex] > 0) {
								if (this.stateCode % 10 == 1) {
									this.showText(Strings.tradeTexts[9], true);
								} else {
									this.entries[this.slotIndex[(this.cY2 - 2) * rightCount + this.colIndex]].quantity += this.angleBuf[(this.cY2 - 2) * rightCount + this.colIndex];
									this.choiceIds[(this.cY2 - 2) * rightCount + this.colIndex] = 0;
									this.slotNames[(this.cY2 - 2) * rightCount + this.colIndex] = "";
									this.resultKinds[(this.cY2 - 2) * rightCount + this.colIndex] = 0;
									this.choiceCounts[(this.cY2 - 2) * rightCount + this.colIndex] = 0;
									this.angleBuf[(this.cY2 - 2) * rightCount + this.colIndex] = 0;
									this.slotIndex[(this.cY2 - 2) * rightCount + this.colIndex] = 0;
								}
							}
						} else if (this.stateCode % 10 == 1) {
							this.showText(Strings.tradeTexts[10], true);
						} else {
							int tmpIndex = (this.cY2 - offset) * this.hud.itemColumns + this.colIndex;
							if (this.entries[tmpIndex].id > 0 && (this.entries[tmpIndex].lockType == 3 || this.entries[tmpIndex].lockType == 0)) {
								this.showText(Strings.tradeTexts[11], true);
								return;
							}
							if (this.entries != null && tmpIndex < this.entries.length && this.entries[tmpIndex].id > 0 && this.entries[tmpIndex].quantity > 0) {
								// The item goes into the first free slot (choiceIds <= 0). If all
								// six are taken, nothing changes.
								for (int i = 0; i < 6; i++) {
									if (this.choiceIds[i] <= 0) {
										this.choiceIds[i] = this.entries[tmpIndex].id;
										this.slotNames[i] = this.entries[tmpIndex].name;
										this.resultKinds[i] = this.entries[tmpIndex].kind;
										this.choiceCounts[i] = this.entries[tmpIndex].level;
										this.angleBuf[i] = this.entries[tmpIndex].quantity;
										this.flagBuf[i] = (byte) this.entries[tmpIndex].flags;
										this.slotIndex[i] = (byte) tmpIndex;
										// The entry's quantity is moved, not copied; clearing a
										// slot or a reset adds angleBuf back to this entry.
										this.entries[tmpIndex].quantity = 0;
										break;
									}
								}
							}
						}
						return;
				}
			case 262144:
				switch (this.cY2) {
					case 0:
					case 1:
						String[] arr = new String[]{"Nh\u1eadp", "Thi\u1ebft l\u1eadp l\u1ea1i", this.stateCode % 10 == 1 ? "M\u1edf kh\u00f3a" : "Kh\u00f3a", "Giao d\u1ecbch"};
						this.openList(arr, -1);
						return;
					default:
						if (this.cY2 < 2 + this.hud.slotRows) {
							// Columns at or past rightCount address the second block of six slots.
							// With rightCount 3, cY2 2 and colIndex 4, this gives 0 + 6 + 1 = 7.
							int indexChoice = (this.cY2 - 2) * rightCount + this.colIndex / rightCount * 6 + this.colIndex % rightCount;
							int offset2 = (this.cY2 - 2) * rightCount;
							if (this.colIndex < rightCount && this.choiceIds[offset2 + this.colIndex] > 0) {
								this.openList(new String[]{"L\u1ea5y v\u1ec1", "Ki\u1ec3m tra", "Thi\u1ebft l\u1eadp l\u1ea1i", this.stateCode % 10 == 1 ? "M\u1edf kh\u00f3a" : "Kh\u00f3a", "Giao d\u1ecbch"}, this.choiceIds[(this.cY2 - 2) * rightCount + this.colIndex]);
							} else {
								this.openList(new String[]{"Ki\u1ec3m tra", "Thi\u1ebft l\u1eadp l\u1ea1i", this.stateCode % 10 == 1 ? "M\u1edf kh\u00f3a" : "Kh\u00f3a", "Giao d\u1ecbch"}, this.choiceIds[indexChoice]);
							}
						} else {
							int tmpIndex = (this.cY2 - offset) * this.hud.itemColumns + this.colIndex;
							int itemId = -1;
							if (tmpIndex < this.entries.length && this.entries[tmpIndex].quantity > 0) {
								itemId = this.entries[tmpIndex].id;
							}
							this.openList(new String[]{"C\u1ea5t", "Ki\u1ec3m tra", "Thi\u1ebft l\u1eadp l\u1ea1i", this.stateCode % 10 == 1 ? "M\u1edf kh\u00f3a" : "Kh\u00f3a", "Giao d\u1ecbch"}, itemId);
						}
						return;
				}
			// scrollOffset is set after openScreen, so the screen opens at offset 3.
			case 524288:
				this.pick = 0;
				this.openScreen(Strings.tradeTexts[12], (byte) 2);
				this.scrollOffset = 3;
				return;
			default:
		}
	}

	/**
	 * Only key 4 has an effect, and phase is not read.
	 */
	private static void onGameKey(int key, int phase) {
		switch (key) {
			case 4:
				player.finishMove();
				break;
		}
	}

	/**
	 * NPCs are disposed and their array dropped before they are taken out of activeItems. Any
	 * exception ends the cleanup early without notice.
	 */
	private static void releaseResources2() {
		try {
			if (Npc.instances != null) {
				for (int i = 0; i < Npc.instances.length; i++) {
					Npc.instances[i].dispose();
					Npc.instances[i] = null;
				}
				Npc.instances = null;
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
	 * Slots are marked inactive before their references are dropped. Any exception ends the
	 * cleanup early without notice.
	 */
	private static void releaseSprites() {
		try {
			if (slots != null) {
				for (int i = 0; i < slots.length; i++) {
					Sprite pk = slots[i];
					pk.active = false;
					slots[i] = null;
				}
				slots = null;
			}
			for (int i = 0; i < GameCanvas.activeItems.size(); i++) {
				Object obj = GameCanvas.activeItems.elementAt(i);
				if (obj instanceof Sprite) {
					GameCanvas.activeItems.removeElementAt(i);
					// stay on this index, the next element has moved into it
					i--;
				}
			}
		} catch (Exception e) {
		}
	}

}
