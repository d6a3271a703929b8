package game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

import lib.Canvas;

/**
 * Main game canvas: per-screen drawing, overlays and cache cleanup.
 */
public final class GameCanvas extends Canvas implements Drawable, CommandListener, HudLayout, Lifecycle, Runnable {
    public static int stateMode;
    public static int screenWidth;
    public static int screenHeight;
    public static int viewWidth;
    public static int viewHeight;
    public static String message;
    public static byte[] buffer;
    public static String[] dataNames;
    public Connection2 connection2;
    public CharMenu keyListener = new CharMenu(this);
    public HudPanel grid = new HudPanel();
    public ConfirmPanel dialog;
    public MenuController battleScreen;
    public static byte charWidth;
    public static byte lineHeight;
    static byte mode;
    static GameState canvasState;
    boolean alphaPhase = false;
    byte alphaTick = 0;
    public int animCounter;
    public static boolean confirmDialogOpen;
    public static boolean autoRepeat;
    public static boolean busy;
    public static boolean exiting;
    public static boolean busy2;
    public static boolean busy3;
    public static boolean flagH;
    public static boolean actionMenuOpen;
    public static boolean cancelled;
    public static boolean soundOn;
    public static boolean blinking;
    public static boolean awaitingPick;
    public static boolean countdownActive;
    public static boolean confirmActive;
    public static boolean confirmOpen;
    public static boolean dragging;
    public static boolean hasSlotIcons;
    public static boolean cancelPending;
    public static boolean countdownActive2;
    public static byte itemCount;
    public static byte entryCount;
    public static int fadeStep;
    public static int frameCount;
    public static int screenId;
    public static Graphics graphics;
    public static StringBuffer messageBuffer;
    static GameCanvas instance;
    static ItemDialog connection;
    static Camera tileMap;
    static PlayerCharacter player;
    public static Hashtable animationCache;
    private boolean busy5;
    public byte phase;
    public byte flashFrames;
    Vector itemList = new Vector();
    short baseX;
    short baseY;
    int scrollOffset;
    byte cursorY2;
    byte cursorX2;
    public byte bonusMode = 0;
    public static short elapsedTicks;
    public static short itemIdA;
    public static short bonusCount;
    private byte subState = 0;
    public short actionCooldown;
    public short[] hpList;
    public byte[] data;
    String[] itemNames;
    public BattleMenu battleMenu;
    public static Vector activeItems;
    Item[] entries;
    int[] counts;
    byte[] slotIcons;
    byte[] lvlCodes;
    String[] labels;
    /**
     * Counts down once per screen drawn. The last notice shows while it stays positive.
     */
    public static byte cooldown;
    private String lastNotice;
    private short noticeX;
    private short noticeY;
    String[] chatLines;
    public int actionKind;
    public static MapRenderer currentPalette;
    public static Hashtable imageCache;
    private static Hashtable cacheC;
    public static Hashtable cacheD;

    /**
     * Clears the run flags and empties the caches. Entries in cacheD are released unless they are
     * reserved or, while busy2 is set, still used by a player skill.
     */
    protected final void releaseResources() {
        Config.retries = 0;
        Config.slot = 0;
        busy3 = false;
        busy = false;
        blinking = false;
        cancelled = false;
        awaitingPick = false;
        Enumeration keys = cacheD.keys();
        nextKey: while (keys.hasMoreElements()) {
            String key = keys.nextElement().toString();
            // reserved entries are never released
            for (int idx = 0; idx < Constants.reserved.length; idx++) {
                // Keys are compared as strings, so a reserved value matches its decimal text form.
                if (key.equals(new StringBuffer().append("").append(Constants.reserved[idx]).toString())) {
                    continue nextKey;
                }
            }
            // entries still used by the player's skills stay while in game
            if (busy2 && player != null && player.skills != null) {
                for (int idx = 0; idx < player.skills.length; idx++) {
                    if (key.equals(new StringBuffer().append("").append(player.skills[idx].key).toString())
                            || key.equals(new StringBuffer().append("").append(player.skills[idx].altKey).toString())) {
                        continue nextKey;
                    }
                }
            }
            Resource resource;
            // A key with no value is dropped without calling release.
            if ((resource = (Resource) cacheD.get(key)) == null) {
                cacheD.remove(key);
                continue;
            }
            resource.release();
            cacheD.remove(key);
        }
        cacheC.clear();
        imageCache.clear();
        releaseIcons();
        releaseSprites();
        animationCache.clear();
        activeItems.removeAllElements();
        // After the clear, activeItems holds only the player.
        activeItems.addElement(player);
        if (tileMap != null && tileMap != null) {
            tileMap.x = 0;
        }
        itemList.removeAllElements();
        System.gc();
    }

    public final void onNotify(String text) {}

    // Draws the screen with the given id, then the overlays on top of it.
    private void handleCommand(int screen) {
        // While paused, every screen except 1 only saves the config and updates the HUD. No
        // overlay is drawn.
        if (screen != 1 && Config.paused) {
            Config.save();
            grid.updateHud();
            return;
        }
        if (itemCount <= 0) {
            releaseIcons();
        }
        if (entryCount <= 0) {
            releaseSprites();
        }
        // An active confirm skips the screen and all overlays in this call.
        if (confirmActive) {
            grid.dismiss();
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
                keyListener.paint();
                break;
            case 2:
            case 122:
                grid.openDialog();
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
                refreshScreen();
                if (screen == 61) {
                    grid.dismissAndClose();
                }
                break;
            case 5:
                grid.openMenu(true);
                break;
            case 11:
                grid.closeMenu();
                break;
            case 12:
                grid.openMenu(false);
                break;
            case 22:
                grid.scrollUp();
                break;
            case 23:
                grid.scrollDown();
                break;
            case 35:
                grid.selectItem();
                break;
            case 36:
            case 37:
            case 38:
                grid.moveFocus();
                break;
            case 39:
                grid.confirm();
                break;
            case 40:
            case 310:
                grid.cancel();
                break;
            case 41:
                {
                    grid.initLayout("Th\u1ed1ng k\u00ea l\u01b0u l\u01b0\u1ee3ng");
                    // messageBuffer is shared, so it is emptied before each line is built. The
                    // integer division truncates, so 5120 bytes shows as 5K and 1023 bytes shows
                    // as 0K.
                    String sentNow = messageBuffer.delete(0, messageBuffer.length())
                            .append("L\u01b0u l\u01b0\u1ee3ng g\u1eedi l\u1ea7n n\u00e0y:")
                            .append(NetStats.bytesSent / 1024).append("K").toString();
                    // Anchor 17 is HCENTER | TOP, so each line is centred on screenWidth / 2.
                    ColorPalette.drawString(sentNow, screenWidth / 2, 50, 17, 0);
                    String receivedNow = messageBuffer.delete(0, messageBuffer.length())
                            .append("L\u01b0u l\u01b0\u1ee3ng nh\u1eadn l\u1ea7n n\u00e0y:").append(NetStats.bytesRecv / 1024)
                            .append("K").toString();
                    ColorPalette.drawString(receivedNow, screenWidth / 2, 70, 17, 0);
                    // playSeconds 3725 is split into 1, 2 and 5 for hours, minutes and seconds.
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
                    grid.setSoftKeys("X\u00e1c nh\u1eadn", "Back");
                    break;
                }
            case 53:
                grid.setSoftKeys("X\u00e1c nh\u1eadn", "Back");
                break;
            case 54:
                grid.pageUp();
                break;
            case 55:
                grid.pageDown();
                break;
            case 56:
                grid.toggleMark();
                break;
            case 57:
                grid.openShop();
                break;
            case 58:
                grid.openTrade();
                break;
            case 121:
                grid.openSocial();
                break;
            case 161:
                if (busy2) {
                    refreshScreen();
                    break;
                }
                keyListener.drawVersion();
                break;
            case 214:
                grid.openInventory();
                break;
            case 271:
                grid.openQuest();
                break;
            case 300:
                grid.openSettings();
                break;
            case 320:
                grid.openRank();
                break;
            default:
                break;
        }
        if (screen == 4) {
            player.updateMovement();
        }
        // cooldown drops on every call, so a notice set with cooldown N stays up for N - 1 calls.
        if (--cooldown > 0 && lastNotice.length() > 0) {
            grid.drawCenter(TextUtil.wrap(lastNotice, screenWidth), noticeX, noticeY, -1);
        }
        if (busy5) {
            grid.drawMoveInfo();
        }
        if (flagH) {
            grid.refresh();
        }
        // The progress bar counts elapsedTicks up by one per call until it reaches itemIdA. The
        // pending action runs on the call after that. With itemIdA 3 the bar shows 1, 2 and 3, and
        // subState 2 resets the player on the fourth call. An itemIdA of zero or less cancels
        // without any action.
        if (subState != 0) {
            // progress bar runs until itemIdA, then the pending action is done
            if (itemIdA <= 0) {
                subState = 0;
                confirmDialogOpen = false;
                bonusCount = 0;
            } else if (elapsedTicks < itemIdA) {
                elapsedTicks++;
                ColorPalette.drawProgress(elapsedTicks, itemIdA);
            } else {
                switch (subState) {
                    case 2:
                        player.resetPosition();
                        break;
                    default:
                        break;
                }
                elapsedTicks = itemIdA;
                bonusCount = 0;
                confirmDialogOpen = false;
                subState = 0;
            }
        } else {
            grid.drawHud();
            if (battleScreen != null) {
                battleScreen.update();
            }
        }
        if (countdownActive) {
            // fadeStep is reset to 0 unless it holds 524288, which is kept.
            if (fadeStep != 524288) {
                fadeStep = 0;
            }
            if (chatLines == null) {
                countdownActive = false;
            } else {
                // The chat block sits above a 26-pixel bottom margin, with lineHeight + 2 per
                // line. With screenHeight 320, 3 lines and lineHeight 12, y = 320 - 42 - 26 = 252.
                actionKind = grid.scrollChat(0, screenHeight - chatLines.length * (lineHeight + 2) - 26, actionKind, chatLines);
            }
        } else if (cancelPending) {
            if (fadeStep != 524288) {
                fadeStep = 0;
            }
            grid.updateInput();
        }
        if (awaitingPick) {
            fadeStep = 0;
            grid.cancelInput();
        }
        if (busy3 && bonusMode != 5) {
            fadeStep = 0;
            grid.onBusy();
        } else if (player != null && player.isDead() && actionCooldown > 0 && !confirmDialogOpen) {
            showConfirm("B\u1ea1n \u0111\u00e3 b\u1ecb ch\u1ebft. B\u1ea1n c\u00f3 x\u00e1c nh\u1eadn mu\u1ed1n ph\u1ee5c h\u1ed3i t\u1ea1i ch\u1ed7 kh\u00f4ng?Ph\u1ee5c h\u1ed3i t\u1ea1i ch\u1ed7 s\u1ebd kh\u00f4ng l\u00e0m \u1ea3nh h\u01b0\u1edfng \u0111\u1ebfn \u0111\u1ed9 b\u1ec1n c\u1ee7a trang b\u1ecb, kh\u00f4ng th\u1ec3 m\u1ea5t BUFF. Ch\u1ecdn h\u1ee7y b\u1ecf s\u1ebd quay l\u1ea1i ngh\u0129a \u0111\u1ecba ph\u1ee5c h\u1ed3i, BUFF s\u1ebd m\u1ea5t, nh\u01b0ng s\u1ebd \u0111\u01b0\u1ee3c v\u00f4 \u0111\u1ecbch trong 10 gi\u00e2y ",
                    (byte) 10);
        }
        if (battleScreen != null) {
            battleScreen.draw();
        }
        if (confirmOpen) {
            graphics.setColor(6310728);
            graphics.fillRect(0, (viewHeight >> 1) - 25, screenWidth, 70);
            String firstLine = Strings.texts[0];
            // animated trailing dots
            for (int dot = 0; dot < frameCount % 20; dot++) {
                if (dot % 4 == 0) {
                    firstLine = new StringBuffer().append(firstLine).append(".").toString();
                }
            }
            // Shift binds looser than minus, so this is (viewWidth - width) / 2, which centres the
            // text. Anchor 20 is TOP | LEFT.
            ColorPalette.drawString(firstLine, viewWidth - TextUtil.width(firstLine) >> 1, (viewHeight >> 1) - 20, 20, 11);
            String secondLine = Strings.texts[1];
            ColorPalette.drawString(secondLine, viewWidth - TextUtil.width(secondLine) >> 1, viewHeight >> 1, 20, 11);
            String thirdLine = Strings.texts[2];
            ColorPalette.drawString(thirdLine, viewWidth - TextUtil.width(thirdLine) >> 1, (viewHeight >> 1) + 20, 20, 11);
        }
        if (flashFrames > 0) {
            flashFrames--;
            // The red fill shows only on the call where flashFrames reaches 0, and only when there
            // is no player, the player lacks flag 11, or the screen is 4.
            if ((player == null || !player.hasFlag(11) || screen == 4) && flashFrames == 0) {
                fillBackground(graphics, 16711680, 0, 0, viewWidth, viewHeight);
            }
        }
        // blinking red frame while health is low
        if (busy2 && player != null && player.hp > 0 && player.hp * 10 < player.maxHp && frameCount / 3 % 2 == 0) {
            graphics.setColor(16711680);
            graphics.drawRect(0, 0, viewWidth - 1, viewHeight - 1);
        }
    }

    /**
     * Copies the player stats into data, so data must be at least as long as stats and at least 5
     * long. It also sets busy5, which stops handleTouch after it sets the hit box.
     */
    public final void setMoveParams(byte phase, byte first, byte last, byte extra) {
        busy5 = true;
        this.phase = phase;
        System.arraycopy(player.stats, 0, data, 0, player.stats.length);
        // A negative first is clamped to 0. A last of zero or less becomes stats[0] + 1.
        if (first < 0) {
            first = 0;
        }
        if (last <= 0) {
            last = (byte) (player.stats[0] + 1);
        }
        data[2] = first;
        data[3] = last;
        data[4] = extra;
    }

    public static void drawShadow(int x, int y) {
        graphics.setColor(1145324612);
        graphics.fillArc(x - 13, y - 8, 26, 16, 0, 360);
    }

    /**
     * The hit box is 100 by 100, with the touch point at its horizontal centre and 80 pixels below
     * its top.
     */
    public final void handleTouch(int x, int y, boolean withHitBox) {
        if (withHitBox) {
            grid.setHitBox(x - 50, y - 80, 100, 100);
        }
        if (busy5) {
            return;
        }
        drawShadow(x, y);
        showPopup(x, y, hpList, data);
        if (MapRenderer.isHit(MapRenderer.tiles[data[1]], hpList)) {
            // The frame switches between 6 and 0 every 16 frames. A frame already at 6 is put back
            // to 0.
            MapRenderer.setFrame(MapRenderer.tiles[data[1]], hpList, frameCount / 16 % 2 == 0 ? 6 : 0);
            if (hpList[0] == 6) {
                MapRenderer.setFrame(MapRenderer.tiles[data[1]], hpList, 0);
                return;
            }
            // Otherwise frame 6 is forced on every third hit call.
            if (++scrollOffset > 2) {
                scrollOffset = 0;
                MapRenderer.setFrame(MapRenderer.tiles[data[1]], hpList, 6);
            }
        }
    }

    /**
     * counts, slotIcons, lvlCodes and labels share the slot index. A slot with a positive count
     * shows its icon and label plus suffix in place of text.
     */
    public final void drawLabel(int slot, String text, int x, int y, int offset, int color, String suffix) {
        ColorPalette.setCursor(x, y);
        if (counts[slot] > 0) {
            grid.drawIcon(x, y, slotIcons[slot], lvlCodes[slot], ColorPalette.measure(labels[slot]), false);
            String label = labels[slot];
            ColorPalette.drawAligned(new StringBuffer().append(label).append(suffix).toString(), x + offset, y, color);
            return;
        }
        ColorPalette.drawString(text, x + offset, y, 20, color);
    }

    public static void drawLattice(Graphics g, int x, int y, int width, int height) {
        g.setColor(12303291);
        for (int line = 0; line < 6; line++) {
            g.drawLine(x + 2, y + 4 + line * 3, x + 4 + line * 3, y + 2);
            if (line != 0) {
                g.drawLine(x + 2 + line * 3, y + 25 - 9, x + 25 - 9, y + 2 + line * 3);
            }
        }
    }

    /**
     * Returns -1 when itemId is already among the first cursorX2 counts, and fallback otherwise or
     * when counts is null.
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
     * Draws one slot of a spinning picker as a 35-pixel disc. The slot in baseX gets the light
     * fill and the others the dark one; slot -1 gets only the disc.
     */
    public final void drawSlot(int itemId, int slot, int period, int x, int y, int style) {
        graphics.setColor(baseX == slot ? 15989977 : 8830050);
        graphics.fillArc(x, y, 35, 35, 0, 360);
        graphics.setColor(0);
        if (slot != -1) {
            if (dragging) {
                // rolling highlight that slows down in stages, then stops and reports the pick
                boolean hit;
                // baseY keeps the frame of the last hit, so only one slot can take the highlight
                // in any frame.
                if (baseY != frameCount) {
                    if (frameCount / period < 3) {
                        if (frameCount % period == slot) {
                            baseY = (short) frameCount;
                            hit = true;
                        } else {
                            hit = false;
                        }
                    } else if (frameCount / period < 6) {
                        if (frameCount / period == 3 && frameCount % period == 0) {
                            // At the start of each slower stage the offset is worked out again, so
                            // the highlight goes on from the slot after baseX and does not jump.
                            scrollOffset = (byte) ((frameCount >> 1) % period - (baseX + 1) % period);
                        }
                        scrollOffset = (byte) (scrollOffset < 0 ? period - scrollOffset : scrollOffset);
                        if ((frameCount >> 1) % period == (slot - scrollOffset < 0 ? slot - scrollOffset + period : slot - scrollOffset)) {
                            baseY = (short) frameCount;
                            hit = true;
                        } else {
                            hit = false;
                        }
                    } else if (frameCount / period < 9) {
                        if (frameCount / period == 6 && frameCount % period == 0) {
                            scrollOffset = (byte) ((frameCount >> 2) % period - (baseX + 1) % period);
                            // The number of extra slow periods is drawn at random once, when the
                            // 4-frame stage begins.
                            cursorY2 = (byte) Geometry.random(0, 10);
                        }
                        scrollOffset = (byte) (scrollOffset < 0 ? period - scrollOffset : scrollOffset);
                        if ((frameCount >> 2) % period == (slot - scrollOffset < 0 ? slot - scrollOffset + period : slot - scrollOffset)) {
                            baseY = (short) frameCount;
                            hit = true;
                        } else {
                            hit = false;
                        }
                    } else if (frameCount / period < 9 + cursorY2) {
                        if (frameCount / period == 9 && frameCount % period == 0) {
                            scrollOffset = (byte) ((frameCount >> 3) % period - (baseX + 1) % period);
                        }
                        scrollOffset = (byte) (scrollOffset < 0 ? Math.abs(scrollOffset) : scrollOffset);
                        if ((frameCount >> 3) % period == (slot - scrollOffset < 0 ? slot - scrollOffset + period : slot - scrollOffset)) {
                            // In the last stage each hit records itemId in counts[cursorX2], so
                            // the slot that holds the highlight when it stops is the one that
                            // stays.
                            counts[cursorX2] = itemId;
                            baseY = (short) frameCount;
                            hit = true;
                        } else {
                            hit = false;
                        }
                    } else {
                        if (frameCount / period >= 9 + cursorY2) {
                            // This sends the pick once and clears dragging, so later frames no
                            // longer roll. confirmDialogOpen is set while the reply is awaited.
                            connection.send(connection, new StringBuffer().append("S:15300&").append(cursorX2).toString());
                            confirmDialogOpen = true;
                            dragging = false;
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
            // Without slot icons, a plain bar is drawn in place of the icon.
            if (!hasSlotIcons) {
                ColorPalette.fillBar(x + 9, y + 9, 1, 13, 20);
                return;
            }
            // Icon data is read only when the slot is inside both slotIcons and lvlCodes.
            if (slot < slotIcons.length && slot < lvlCodes.length) {
                grid.drawIcon(x + 9, y + 9, slotIcons[slot], lvlCodes[slot], -1, false);
            }
        }
    }

    private void refreshScreen() {
        // A true result from process(true) means the battle menu has handled this frame, so only
        // the player is updated.
        if (screenId == 21 && battleMenu != null && battleMenu.process(true)) {
            player.update();
            return;
        }
        boolean inMap = tileMap != null && busy2;
        if (inMap) {
            resetDrawState();
            tileMap.release();
            player.updateChannel();
            String stageEffects = "\u753b\u7279\u6548\u540e";
            tileMap.setActive(true);
            String stageExits = "\u753b\u51fa\u53e3\u540d\u5b57\u540e";
            if (NetStats.values != null) {
                // Skill display flags are on when values[4] is 0 or 2.
                grid.setSkillDisplayFlags(screenWidth, 0, NetStats.values != null && (NetStats.values[4] == 0 || NetStats.values[4] == 2));
            }
            String stageMiniMap = "\u5c0f\u5730\u56fe\u540e";
            grid.setMapInfo(0, 0);
            String stageAvatar = "\u5934\u50cf\u540e: ";
            grid.draw(graphics);
        }
        String stageChat = "\u804a\u5929\u524d ";
        grid.drawChat();
        // The battle menu is drawn after the chat so it lies on top.
        if (screenId == 21 && battleMenu != null) {
            battleMenu.process(false);
        }
        if (screenId == 24) {
            dialog.show();
        }
        player.update();
    }

    /**
     * With counted set it counts the positive counts. Otherwise it counts the non-null entries
     * whose id is not 0.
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
}
