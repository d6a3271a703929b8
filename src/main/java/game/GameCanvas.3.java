package game;

import lib.Canvas;
import lib.Display;

public final class GameCanvas extends Canvas implements Drawable, CommandListener, HudLayout, Lifecycle, Runnable {
  public static int frameCount;
  public static String versionName;
  public static String cachedText;
  public static int screenHeight;
  public static int viewWidth;
  public static String statusText;
  public static byte[] buffer;
  public CharMenu keyListener = new CharMenu(this);
  public HudPanel grid = new HudPanel();
  public ConfirmPanel dialog;
  public MenuController battleScreen;
  public NetSender audio;
  public static byte viewMode;
  public static byte fontSize;
  static byte mode;
  static GameState canvasState;
  boolean busy6 = false;
  byte redrawState = 0;
  public int animCounter;
  public static boolean confirmDialogOpen;
  public static boolean busy;
  public static boolean blinking;
  public static boolean exiting;
  public static boolean confirmOpen;
  public static boolean busy3;
  public static boolean flagH;
  public static boolean countdownActive;
  public static boolean backToEvent;
  public static boolean awaitingPick;
  public static boolean inputLocked;
  public static boolean finished;
  public static boolean selectMode;
  public static boolean actionMenuOpen;
  public static boolean confirmActive;
  public static boolean soundOn;
  public static boolean dragging;
  public static boolean hasSlotIcons;
  public static boolean cancelPending;
  public static boolean flagged;
  public static boolean isMuted;
  public static int frameTick;
  public static int screenId;
  protected static GameApp gameApp;
  static GameCanvas instance;
  static ItemDialog connection;
  private boolean busy5;
  byte pageIndex;
  short baseX;
  short baseY;
  int scrollOffset;
  byte cursorY2;
  byte cursorX2;
  byte colIndex;
  public byte cursorPos;
  public byte bonusMode = 0;
  public int confirmFlag;
  public String errorMessage;
  int code;
  public static byte delay;
  public static short itemIdA;
  public static short bonusCount;
  private byte subState = 0;
  public short[] hpList;
  public BattleMenu battleMenu;
  String[] buffNames;
  byte actionState = 0;
  public int attackPoint;
  public int healPoint;
  public int copperAmount;
  public int gemAmount;
  public int countA;
  byte itemCount2;
  Item[] entries;
  int[] actionCounts = new int[4];
  int[] choiceIds = new int[12];
  byte[] resultKinds = new byte[12];
  byte[] choiceCounts = new byte[12];
  byte[] resultExtras = new byte[12];
  short[] angleBuf = new short[12];
  public String[] slotNames = new String[16];
  int itemType;
  int category;
  int[] counts;
  String[] labels;
  int[] prices;
  byte[] flags;
  private int cursorIndex;
  public static byte cooldown;
  int inputValue;
  private int pendingCount2;
  public int actionKind;
  byte dragState;
  byte dropKind;
  private byte addAmount;

  /** Dispatches a key code to the handler of the current screen or open overlay. */
  private void processKey(int key) {
    // While paused, every key is dropped and delay keeps its value.
    if (Status.paused) {
      return;
    }
    delay = 0;
    // Subject to the pause check above, subState 2 closes the confirm dialog on the next key, and
    // that same key is then handled normally.
    if (subState == 2) {
      confirmDialogOpen = false;
      subState = 0;
    }
    // The checks below run in a fixed order and each one returns. An earlier overlay therefore
    // takes the key before any later overlay or the screen sees it.
    if (!confirmDialogOpen && !Status.locked) {
      if (confirmActive) {
        switch (key) {
          case 8192:
            if (--this.dropKind < 0) {
              this.dropKind = 0;
            }
            break;
          case 16384:
            // dropKind is clamped to the range 0 to dragState - 1 instead of wrapping.
            if (++this.dropKind > this.dragState - 1) {
              this.dropKind = (byte) (this.dragState - 1);
            }
            break;
          case 524288:
            confirmActive = false;
            inputLocked = false;
            break;
          default:
            break;
        }
        // Key 2 closes the screen only when this canvas is the current displayable and the screen
        // is not 4, 23 or 24.
        if (key == 2 && confirmOpen && screenId != 4 && screenId != 23 && screenId != 24 && !awaitingPick
            && Display.getDisplay(gameApp).getCurrent() == instance) {
          resetState();
          confirmActive = false;
        }
        return;
      }
      // While busy5 is set, the four keys 8192, 16384, 32768 and 65536 are swallowed. Key 524288
      // applies the scene layout before clearing the flag.
      if (this.busy5) {
        switch (key) {
          case 8192:
          case 16384:
          case 32768:
          case 65536:
            return;
          case 524288:
            applyLayoutFromScene();
            this.busy5 = false;
            break;
          default:
            break;
        }
        return;
      }
      if (awaitingPick && finished) {
        int digit;
        // A positive digit accepts and a zero cancels. Any other value leaves the pick open.
        if ((digit = inputDigit(key)) > 0) {
          GameCanvas canvas = instance;
          String text = Player.self.name;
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
      if (awaitingPick && busy3) {
        int digit;
        if ((digit = inputDigit(key)) > 0) {
          // The picked digit is kept in baseX and also sent with code and errorMessage.
          this.baseX = (short) digit;
          awaitingPick = false;
          busy3 = false;
          connection.send(connection, new StringBuffer().append("S:1")
                          .append(this.code).append("&").append(this.errorMessage).append("&").append(digit).toString());
          return;
        }
        if (digit == 0) {
          awaitingPick = false;
          busy3 = false;
        }
        return;
      }
      // busy3 sends keys to onCommand, except on screen 21 with bonusMode 2, which falls through
      // to the later checks.
      if (busy3 && (screenId != 21 || screenId == 21 && this.bonusMode != 2)) {
        onCommand(key);
        return;
      }
      if (flagH) {
        switch (key) {
          case 8192:
            // cursorPos wraps over buffNames in both directions. The early return on wrap has the
            // same effect as the break.
            if (--this.cursorPos < 0) {
              this.cursorPos = (byte) (this.buffNames.length - 1);
              return;
            }
            break;
          case 16384:
            if (++this.cursorPos > this.buffNames.length - 1) {
              this.cursorPos = 0;
              return;
            }
            break;
          case 131072:
          case 262144:
            flagH = false;
            // On screen 39 only position 0 sends a request. Every other position just closes the
            // list.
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
            connection.send(connection,
                            new StringBuffer().append("S:1").append(this.code).append("&").append(this.confirmFlag)
                            .append("&").append(this.cursorPos).toString());
            return;
          case 524288:
            flagH = false;
            break;
          default:
            break;
        }
        return;
      }
      // While a countdown runs, no screen handler gets keys.
      if (countdownActive) {
        return;
      }
      // While an action menu or cancel is pending, only keys 131072 and 262144 reach the screen
      // handlers. All other keys go to moveCursor2 at the end.
      if (!actionMenuOpen && !cancelPending || key == 131072 || key == 262144) {
        switch (screenId) {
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
            this.keyListener.handleKey(key);
            break;
          case 2:
          case 122:
            scrollCursor(key);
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
            handleInputKey(key);
            break;
          case 5:
            moveMenuCursor(key, true);
            break;
          case 11:
            switch (key) {
              case 32768:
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
                // The chosen option is written to Settings.values[0] and saved before the screen
                // changes.
                Settings.values[0] = (byte) this.baseX;
                Settings.save(true);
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
            if (backToEvent && key == 524288) {
              switchScreen(114);
              break;
            }
            this.battleMenu.handleKey(connection, key);
            break;
          case 22:
            this.battleScreen.handleKey(key);
            break;
          case 23:
            this.battleScreen.handleSubKey(key);
            break;
          case 24:
            this.dialog.handleKey(key);
            break;
          case 35:
            handleSlotAction(key);
            break;
          case 36:
            if (actionMenuOpen) {
              if (key != 131072 && key != 262144) {
                break;
              }
              actionMenuOpen = false;
              switch (this.actionKind) {
                case 0:
                  showScreen((byte) 9);
                  break;
                case 1:
                  connection.send(connection, "S:12202&1");
                  break;
                case 2:
                  showPrompt(Strings.slotMessages[0], Strings.slotMessages[1], this.attackPoint);
                  break;
                case 3:
                  confirmDialogOpen = true;
                  connection.send(connection, "S:12214&4");
                  break;
                case 4:
                  // Option 4 clears the chosen item from slot 3 and its id, angle and count.
                  this.slotNames[3] = "Không";
                  this.choiceIds[0] = 0;
                  this.angleBuf[0] = 0;
                  this.choiceCounts[0] = 0;
                  break;
                case 5:
                  // An empty name in slot 0 blocks the submit with a message.
                  if (this.slotNames[0].equals("")) {
                    showText(Strings.slotMessages[2], true);
                    break;
                  }
                  connection.submit();
                  break;
                default:
                  break;
              }
              break;
            }
            if (awaitingPick) {
              int digit = inputDigit(key);
              // With a list selection pending, the entry under the cursor is taken as the choice.
              // The digit is stored as its quantity in angleBuf[0].
              if (selectMode && digit >= 0) {
                int index = moveCursor(131072);
                this.choiceIds[0] = this.entries[index].id;
                this.slotNames[3] = this.entries[index].name.substring(0, this.entries[index].name.indexOf("/n"));
                this.resultKinds[0] = this.entries[index].kind;
                this.choiceCounts[0] = this.entries[index].level;
                this.resultExtras[0] = this.entries[index].extra;
                this.angleBuf[0] = (short) digit;
                selectMode = false;
                awaitingPick = false;
                break;
              }
              if (digit >= 0) {
                this.actionCounts[0] = digit;
                awaitingPick = false;
              }
              break;
            }
            if (selectMode) {
              int nextCursor;
              // Only an in-range entry with a positive id can be chosen. Key 131072 sends a
              // request for that entry instead of choosing it.
              if ((nextCursor = moveCursor(key)) >= 0 && this.entries != null
                  && nextCursor < this.entries.length && this.entries[nextCursor].id > 0) {
                if (key == 131072) {
                  connection.send(connection,
                                  new StringBuffer().append("S:12215&0&1&").append(this.entries[nextCursor].id)
                                  .append("&").append(this.entries[nextCursor].serial).toString());
                  break;
                }
                // Entries with bindType 0 or 3 cannot be placed and show a message instead.
                if (this.entries[nextCursor].bindType != 3 && this.entries[nextCursor].bindType != 0) {
                  this.choiceIds[0] = this.entries[nextCursor].id;
                  int nId;
                  if ((nId = this.entries[nextCursor].name.indexOf("/n")) > 0) {
                    this.slotNames[3] = this.entries[nextCursor].name.substring(0, nId);
                  } else {
                    this.slotNames[3] = this.entries[nextCursor].name;
                  }
                  // The slot label is the name up to "/n", then TextFormat.pad(8), "X" and the
                  // amount. Example: name "Sword/nA" with amount 5 gives "Sword", the padding and
                  // "X5".
                  this.slotNames[3] = new StringBuffer().append(this.slotNames[3]).append(TextFormat.pad(8))
                                      .append("X").append(this.entries[nextCursor].amount).toString();
                  this.resultKinds[0] = this.entries[nextCursor].kind;
                  this.choiceCounts[0] = this.entries[nextCursor].level;
                  this.resultExtras[0] = this.entries[nextCursor].extra;
                  // In this path angleBuf[0] holds the entry serial, while the pick path above
                  // stores a digit there.
                  this.angleBuf[0] = this.entries[nextCursor].serial;
                  selectMode = false;
                  break;
                }
                openScreen(Strings.slotMessages[3], (byte) 0);
              }
              break;
            }
            switch (key) {
              case 8192:
                if (this.dropKind == 0 && --this.scrollOffset < 0) {
                  this.scrollOffset = 0;
                }
                // At scrollOffset 2 the key first walks dropKind down to 0. Only a later press
                // moves scrollOffset off row 2.
                if (this.scrollOffset == 2 && --this.dropKind < 0) {
                  this.dropKind = 0;
                }
                break;
              case 16384:
                if (++this.scrollOffset > 2) {
                  this.scrollOffset = 2;
                }
                // While on row 2, dropKind advances but stays within 0 to dragState - 1.
                if (this.scrollOffset == 2 && ++this.dropKind > this.dragState - 1) {
                  this.dropKind = (byte) (this.dragState - 1);
                }
                break;
              case 131072:
                showScreen((byte) 9);
                break;
              case 262144:
                openList(Strings.slotMenu, -1);
                break;
              case 524288:
                openScreen(Strings.slotMessages[4], (byte) 2);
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
              // On screen 37 every option goes to handleCountdown, and actionKind is ignored.
              if (screenId == 37) {
                handleCountdown();
                break;
              }
              switch (this.actionKind) {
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
                      showText(Strings.exchangeMessages[4], true);
                      break;
                    }
                    // When index 1 is zero the step wraps back. Index 1 takes the value in
                    // configValues[13] picked by Settings.values[14], and index 2 drops by one
                    // before the request is sent with index 1 minus one. If index 2 is also zero,
                    // a message is shown and nothing is sent.
                    this.choiceIds[1] = Integer.parseInt(Strings.configValues[13][Settings.values[14]]);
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
                if (--this.dropKind < 0) {
                  this.dropKind = (byte) (this.dragState - 1);
                }
                break;
              case 16384:
                if (++this.dropKind > this.dragState - 1) {
                  this.dropKind = 0;
                }
                break;
              case 131072:
              case 262144:
                openList(screenId == 37 ? Strings.exchangeMenu : Strings.swapMenu, -1);
                break;
              case 524288:
                connection.send(connection,
                                new StringBuffer().append("S:13201&").append(screenId - 37).toString());
                break;
              default:
                break;
            }
            break;
          case 39: {
            byte rowsA = grid.shopRows;
            // Ceiling division gives the bag row count. Example: 10 entries in 4 columns gives 2 +
            // 1 = 3 rows. The shop count below uses the same rule, and maxRows never falls below
            // grid.shopRows.
            int rowsB = this.entries.length / this.grid.bagColumns
                        + (this.entries.length % this.grid.bagColumns > 0 ? 1 : 0);
            // Rows 0 to maxRows - 1 address the shop grid, and rows maxRows to maxRows + rowsB - 1
            // address the bag grid. Every cursor and index sum below depends on this split.
            int maxRows = Math.max(rowsA, this.counts.length / this.grid.shopColumns
                                   + (this.counts.length % this.grid.shopColumns > 0 ? 1 : 0));
            if (awaitingPick) {
              int digit;
              if ((digit = inputDigit(key)) > 0) {
                awaitingPick = false;
                String text = null;
                if (this.cursorY2 < maxRows) {
                  if (this.actionKind == 0) {
                    String label;
                    String[] parts;
                    text = new StringBuffer().append(Strings.shopMessages[0]).append("[")
                           .append((parts = TextUtil.split(label = this.labels[this.cursorIndex], "/")) != null
                                   ? parts[0] : label)
                           .append("|00]").append(digit).append(Strings.shopMessages[1])
                           .append(digit * this.prices[this.cursorIndex]).toString();
                    // Category 3 adds no currency suffix to the question.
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
                  // The "/n" marker is cut out of the name. Example: "Ab/nCd" becomes "AbCd".
                  int nId = this.entries[this.cursorIndex].name.indexOf("/n");
                  String itName = this.entries[this.cursorIndex].name;
                  if (nId != -1) {
                    itName = new StringBuffer().append(itName.substring(0, nId))
                             .append(itName.substring(nId + 2)).toString();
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
                moveCursor2(key);
                break;
              }
              actionMenuOpen = false;
              if (matchesOption("So sánh")) {
                connection.send(connection, new StringBuffer().append("S:12809&")
                                .append(this.pendingCount2).toString());
                break;
              }
              if (matchesOption("Xem lại")) {
                connection.send(connection, new StringBuffer().append("S:13700&0&")
                                .append(this.pendingCount2).toString());
                break;
              }
              if (matchesOption("Kiểm tra")) {
                // The request carries 1 when the cursor is on a bag row and 2 when it is on a shop
                // row.
                int count = 2;
                if (this.cursorY2 < maxRows + rowsB && this.cursorY2 >= maxRows && this.entries != null) {
                  count = 1;
                }
                connection.send(connection,
                                new StringBuffer().append("S:12215&0&").append(count).append("&")
                                .append(this.pendingCount2).toString());
                break;
              }
              if (matchesOption("Mua")) {
                int count = 0;
                switch (this.category) {
                  case 0:
                    // The offered quantity is what the balance for this category can pay, capped
                    // at 99. Example: countA 500 and price 20 offers 25. Category 3 leaves it at
                    // 0.
                    count = this.countA / this.prices[this.cursorIndex];
                    break;
                  case 1:
                    count = this.copperAmount / this.prices[this.cursorIndex];
                    break;
                  case 2:
                    count = this.healPoint / this.prices[this.cursorIndex];
                    break;
                  case 4:
                    count = this.gemAmount / this.prices[this.cursorIndex];
                    break;
                  default:
                    break;
                }
                // The 99 cap bounds the prompt regardless of balance.
                if (count > 99) {
                  count = 99;
                }
                showPrompt(Strings.shopMessages[4], Strings.shopMessages[5], count);
                break;
              }
              if (matchesOption("Bán")) {
                // A single item skips the quantity prompt, sets inputValue to 1 and asks for
                // confirmation at once.
                if (this.entries[this.cursorIndex].amount <= 1) {
                  this.inputValue = 1;
                  String itName = TextUtil.plainName(this.entries[this.cursorIndex].name);
                  openScreen(new StringBuffer().append(Strings.shopMessages[6]).append(itName)
                             .append(Strings.shopMessages[7]).append(this.entries[this.cursorIndex].price)
                             .append("Ngân lượng").toString(), (byte) 2);
                  break;
                }
                showPrompt(Strings.shopMessages[8], Strings.shopMessages[9], this.entries[this.cursorIndex].amount);
              }
              break;
            }
            switch (key) {
              case 8192:
                if (--this.cursorY2 < 0) {
                  this.cursorY2 = (byte) (maxRows + rowsB - 1);
                }
                // Moving onto the last bag row pulls the column back to the last filled cell.
                // Example: itemCount2 7, bagColumns 4, maxRows 2, cursorY2 3: the row offset is 1,
                // so any colIndex of 3 or more becomes 7 - 4 - 1 = 2.
                if (this.cursorY2 == maxRows + rowsB - 1
                    && (this.cursorY2 - maxRows) * this.grid.bagColumns + this.colIndex >= this.itemCount2) {
                  this.colIndex = (byte) (this.itemCount2 - (this.cursorY2 - maxRows) * this.grid.bagColumns - 1);
                }
                cooldown = 30;
                break;
              case 16384:
                if (++this.cursorY2 >= maxRows + rowsB) {
                  this.cursorY2 = 0;
                }
                if (this.cursorY2 == maxRows + rowsB - 1
                    && (this.cursorY2 - maxRows) * this.grid.bagColumns + this.colIndex >= this.itemCount2) {
                  this.colIndex = (byte) (this.itemCount2 - (this.cursorY2 - maxRows) * this.grid.bagColumns - 1);
                }
                cooldown = 30;
                break;
              case 32768:
                if (--this.colIndex < 0) {
                  this.colIndex = (byte) (this.grid.bagColumns - 1);
                }
                // On shop rows cursorY2 - maxRows is negative, so this clamp can only fire on bag
                // rows.
                if ((this.cursorY2 - maxRows) * this.grid.bagColumns + this.colIndex >= this.itemCount2) {
                  this.colIndex = (byte) (this.itemCount2 - (this.cursorY2 - maxRows) * this.grid.bagColumns - 1);
                }
                cooldown = 30;
                break;
              case 65536:
                if (++this.colIndex > this.grid.bagColumns - 1) {
                  this.colIndex = 0;
                }
                // Unlike the move the other way, running past the last filled cell wraps the
                // column to 0 instead of clamping it.
                if ((this.cursorY2 - maxRows) * this.grid.bagColumns + this.colIndex >= this.itemCount2) {
                  this.colIndex = 0;
                }
                cooldown = 30;
                break;
              case 131072:
              case 262144: {
                if (this.cursorY2 < maxRows && this.counts != null) {
                  int nId;
                  // The cell index is row times shopColumns plus column, and it must hold a
                  // positive count. Entries flagged 1 get four options, counts of 10000 or more
                  // get three, and the rest get two.
                  if ((nId = this.cursorY2 * this.grid.shopColumns + this.colIndex) < this.counts.length
                      && this.counts[nId] > 0) {
                    this.cursorIndex = nId;
                    int idx = this.counts[nId];
                    if (this.flags[nId] == 1) {
                      openList(new String[] {"Mua", "So sánh", "Xem lại", "Kiểm tra"}, idx);
                    } else if (this.counts[nId] >= 10000) {
                      openList(new String[] {"Mua", "So sánh", "Kiểm tra"}, idx);
                    } else {
                      openList(new String[] {"Mua", "Kiểm tra"}, idx);
                    }
                  }
                  break;
                }
                int nId;
                if (this.cursorY2 < maxRows + rowsB && this.cursorY2 >= maxRows && this.entries != null
                    && ((nId = (this.cursorY2 - maxRows) * this.grid.bagColumns + this.colIndex) < this.entries.length
                        && this.entries[nId].id != 0)) {
                  this.cursorIndex = nId;
                  // Selling is offered only in category 0. Other categories only allow inspecting.
                  if (this.category == 0) {
                    openList(new String[] {"Bán", "Kiểm tra"}, this.entries[nId].id);
                  } else {
                    openList(new String[] {"Kiểm tra"}, this.entries[nId].id);
                  }
                }
                break;
              }
              case 524288:
                // itemType 3 or 4 goes back to state 24, and category 1 sends a request before
                // leaving. Everything else just resets.
                if (this.itemType != 3 && this.itemType != 4) {
                  if (this.category == 1) {
                    selectMode = false;
                    connection.send(connection, "S:13304");
                    break;
                  }
                  resetState();
                  break;
                }
                selectMode = false;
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
              switch (this.actionKind) {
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
            if (this.actionState > 0 && screenId != 310) {
              int itemIndex;
              if ((itemIndex = moveCursor(key)) >= 0 && itemIndex < this.entries.length) {
                connection.select(this.entries[itemIndex].id);
              }
              // With actionState 3, indices up to tabNames.length - 2 also select the tab at index
              // + 1.
              if (this.actionState == 3 && itemIndex >= 0) {
                if (itemIndex <= Strings.tabNames.length - 2) {
                  connection.select(itemIndex + 1);
                }
                break;
              }
              // A return of -2 from moveCursor leaves the list mode.
              if (itemIndex == -2) {
                this.actionState = 0;
              }
              break;
            }
            switch (key) {
              case 8192:
                // baseX cycles over 0 to 1 and baseY over 0 to 7, both wrapping.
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
                if (screenId == 310) {
                  connection.select(this.confirmFlag);
                  break;
                }
                openList(Strings.rankMenu, -1);
                break;
              case 524288:
                if (screenId == 310) {
                  if (this.actionState == 1) {
                    connection.send(connection, "S:13521");
                  } else {
                    connection.send(connection, "S:12210");
                  }
                  // Leaving screen 310 sends one of two requests depending on actionState, then
                  // clears both actionState and confirmFlag.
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
            if (selectMode) {
              if (actionMenuOpen) {
                if (key != 131072 && key != 262144) {
                  break;
                }
                if (matchesOption("Kiểm tra")) {
                  connection.send(connection,
                                  new StringBuffer().append("S:12215&0&1&").append(this.pendingCount2).append("&")
                                  .append(this.entries[this.cursorY2 * this.grid.bagColumns + this.colIndex].serial)
                                  .toString());
                } else if (matchesOption("Thêm")) {
                  connection.send(connection,
                                  new StringBuffer().append("S:13407&").append(this.addAmount).append("&")
                                  .append(this.pendingCount2).append("&").append(this.pendingCount2).toString());
                } else if (matchesOption("Xem lại")) {
                  connection.send(connection,
                                  new StringBuffer().append("S:13700&2&").append(this.pendingCount2).toString());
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
                switch (this.baseX) {
                  case 0:
                    this.addAmount = 1;
                    connection.send(connection, new StringBuffer().append("S:13406&").append(this.addAmount).toString());
                    break;
                  case 1:
                    // Options 1 and 2 need counts[0] to be nonzero. Otherwise they fall back to
                    // option 0 with a message.
                    if (this.counts[0] == 0) {
                      this.baseX = 0;
                      showText(Strings.refineMessages[0], true);
                      break;
                    }
                    // When counts[2] is already set, the first press only clears it. A second
                    // press is needed to send.
                    if (this.counts[2] > 0) {
                      this.counts[2] = 0;
                      break;
                    }
                    this.addAmount = 2;
                    connection.send(connection, new StringBuffer().append("S:13406&").append(this.addAmount).toString());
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
            handlePanelKey(key);
            break;
          case 56:
            handleBoardKey(key);
            break;
          case 57:
            handleGridKey(key);
            break;
          case 58:
            handleFormKey(key);
            break;
          case 61:
            this.battleScreen.handleExtraKey(key);
            break;
          case 121:
            switch (key) {
              case 8192:
                // Either key toggles baseX between 0 and 1. Confirm copies it to pageIndex before
                // sending.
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
                this.cursorY2--;
                break;
              case 16384:
                this.cursorY2++;
                break;
              case 32768:
                this.cursorX2--;
                break;
              case 65536:
                this.cursorX2++;
                break;
              case 131072:
                // Only rows 3 and 4 act on confirm. Row 3 sends scrollOffset and cursorX2 as
                // one-based values.
                if (this.cursorY2 == 3) {
                  String cmd = new StringBuffer().append("S:18242&")
                               .append(this.scrollOffset + 1)
                               .append("&")
                               .append(this.cursorX2 + 1).toString();
                  connection.send(connection, cmd);
                  break;
                }
                if (this.cursorY2 == 4) {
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
                if (hasSlotIcons) {
                  this.baseX--;
                  // With slot icons, baseX wraps within 0 to 8 - cursorX2 - 1. Example: cursorX2 2
                  // gives 0 to 5.
                  this.baseX = (short) (this.baseX < 0 ? 8 - this.cursorX2 - 1 : (int) this.baseX);
                }
                break;
              case 16384:
                if (hasSlotIcons) {
                  this.baseX++;
                  this.baseX = this.baseX > 8 - this.cursorX2 - 1 ? (short) 0 : this.baseX;
                }
                break;
              case 32768:
                if (hasSlotIcons) {
                  this.baseX--;
                  this.baseX = (short) (this.baseX < 0 ? 8 - this.cursorX2 - 1 : (int) this.baseX);
                }
                break;
              case 65536:
                if (hasSlotIcons) {
                  this.baseX++;
                  this.baseX = this.baseX > 8 - this.cursorX2 - 1 ? (short) 0 : this.baseX;
                }
                break;
              case 131072:
              case 262144:
                if (!hasSlotIcons) {
                  // Without slot icons, cursorX2 0 sends a request and opens the confirm dialog.
                  // Any other value starts dragging with frameTick, baseX and scrollOffset reset.
                  if (!dragging) {
                    if (this.cursorX2 == 0) {
                      connection.send(connection,
                                      new StringBuffer().append("S:15303&").append(this.cursorX2).toString());
                      confirmDialogOpen = true;
                    } else {
                      frameTick = 0;
                      this.baseX = 0;
                      this.scrollOffset = 0;
                      dragging = true;
                    }
                  }
                  break;
                }
                connection.send(connection, new StringBuffer().append("S:12215&0&2&")
                                .append(this.choiceIds[this.baseX]).toString());
                break;
              case 524288:
                if (!hasSlotIcons) {
                  resetState();
                  showText("Bạn có thể thông qua hệ thống Cửu cung cách trong<Thương thành>mục<rút thưởng>để vào giao diện rút thưởng!",
                           true);
                  break;
                }
                // Leaving with slot icons sends choiceIds[0] and clears both the dragging and
                // slot-icon flags.
                connection.send(connection, new StringBuffer().append("S:15302&")
                                .append(this.choiceIds[0]).toString());
                confirmDialogOpen = true;
                dragging = false;
                hasSlotIcons = false;
                break;
              default:
                break;
            }
            break;
          case 300:
            handleEventKey(key);
            break;
          case 320:
            this.audio.handleKey(key);
            break;
          default:
            break;
        }
        // Key 2 is checked again after the screen handler, so it closes most screens regardless of
        // what the screen did with it.
        if (key == 2) {
          if (confirmOpen && screenId != 4 && screenId != 23 && screenId != 24 && !awaitingPick) {
            if (Display.getDisplay(gameApp).getCurrent() == instance) {
              if (screenId != 35) {
                resetState();
                cancelPending = false;
                confirmActive = false;
                actionMenuOpen = false;
                return;
              }
              // Screen 35 asks for confirmation instead of closing, with scrollOffset set to 3.
              openScreen("Bạn có chắc muốn hủy lần giao dịch này không?",
                         (byte) 2);
              this.scrollOffset = 3;
              return;
            }
          } else if (screenId == 4) {
            actionMenuOpen = false;
          }
        }
        return;
      }
      moveCursor2(key);
      return;
    }
  }
}
