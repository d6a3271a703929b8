/*
 * Draws each frame of the game canvas and holds the shared UI state that drives it. drawFrame
 * picks a base renderer by screen id, then stacks tips, preview, progress bar, popup menu or side
 * panel, notice, menu or revive prompt, connecting banner, hurt flash and low-hp border on top.
 * Most state is static, so flags set elsewhere (messageOpen, popupMenuOpen, connecting, spinning)
 * change what the next frame shows. resetCaches clears per-map caches and dialog flags. The slot
 * methods share counts, colIndex, selectedSlot, pageCount and gridRow to run a slowing spin that
 * ends by sending colIndex to the connection.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Callback, Drawable, Tickable, ActionListener, Runnable
{
	public static int status;
	public static String message;
	public static int screenWidth;
	public static int screenHeight;
	public static int canvasWidth;
	public static int canvasHeight;
	public static String title;
	public static byte[] buffer;
	public static String[] labels;
	public Controller controller;
	public LoginScreen menuScreen = new LoginScreen(this);
	public ScreenRenderer renderer = new ScreenRenderer();
	public SubScreen subScreen;
	public Popup popup;
	public static byte mode;
	public static byte fontHeight;
	static byte phase;
	static Session session;
	boolean paused = false;
	byte step = 0;
	public int counter;
	public static boolean waiting;
	public static boolean ready;
	public static boolean chatOpen;
	public static boolean active;
	public static boolean inGame;
	public static boolean messageOpen;
	public static boolean hintVisible;
	public static boolean visible;
	public static boolean inputOpen;
	public static boolean locked;
	public static boolean listOpen;
	public static boolean noticeOpen;
	public static boolean popupMenuOpen;
	public static boolean overlayActive;
	public static boolean connecting;
	public static boolean spinning;
	public static boolean iconsLoaded;
	public static boolean sidePanelOpen;
	public static boolean debug;
	public static byte effectCount;
	public static byte markerCount;
	public static int pressedKeys;
	public static int animFrame;
	public static int screenId;
	public static Graphics graphics;
	public static StringBuffer textBuffer;
	static GameCanvas instance;
	static Connection connection;
	static MapView mapSource;
	static Hero hero;
	public static Hashtable onlinePlayers;
	private boolean previewActive;
	public byte previewType;
	public byte hurtFlash;
	Vector drawQueue = new Vector<>();
	short selectedSlot;
	short lastSlotFrame;
	int pageCount;
	byte gridRow;
	byte colIndex;
	public byte messageType = 0;
	public static short progress;
	public static short progressMax;
	public static short progressStep;
	private byte pendingAction = 0;
	public short reviveCount;
	public short[] avatarFrame;
	public byte[] avatarParts;
	String[] options;
	public Overlay overlay;
	public static Vector disposables;
	Item[] items;
	int[] counts;
	byte[] slotIconIds;
	byte[] slotIconAlpha;
	String[] entryLabels;
	public static byte tipTimer;
	private String tipText;
	private short tipX;
	private short tipY;
	String[] popupItems;
	public int popupIndex;
	public static Sprite sprite;
	public static Hashtable resourceCache;
	private static Hashtable tileCache;
	public static Hashtable animCache;

	/**
	 * Resets GameState stage and step, closes the dialog flags, then empties the caches. animCache
	 * keys survive if they match a ReservedNames key or, only while in game with a hero that has
	 * slots, any slot's animId or effectAnimId; all other keys are removed. Afterwards disposables
	 * holds only the hero, and System.gc is requested to reclaim the released data.
	 */
	protected final void resetCaches() {
		GameState.stage = 0;
		GameState.step = 0;
		messageOpen = false;
		chatOpen = false;
		listOpen = false;
		inputOpen = false;
		noticeOpen = false;

		// Clear animCache, keeping reserved entries and the hero's slot animations
		Enumeration enumeration = animCache.keys();
		while (enumeration.hasMoreElements()) {
			String key = enumeration.nextElement().toString();
			boolean found = false;
			for (int i1 = 0; i1 < ReservedNames.keys.length; i1++) {
				// Ids are compared through string concatenation, so a numeric reserved id matches
				// its decimal text; id 12 matches key "12".
				if (key.equals("" + ReservedNames.keys[i1])) {
					found = true;
					break;
				}
			}
			if (found) continue;
			
			if (inGame && hero != null && hero.slots != null) {
				for (int i1 = 0; i1 < hero.slots.length; i1++) {
					if (key.equals("" + hero.slots[i1].animId) || key.equals("" + hero.slots[i1].effectAnimId)) {
						found = true;
						break;
					}
				}
				if (found) continue;
			}
			CachedResource entry;
			// A key with no value is simply dropped; only non-null entries get release() before
			// their key is removed.
			if ((entry = (CachedResource)animCache.get(key)) == null) {
				animCache.remove(key);
				continue;
			} else {
				entry.release();
				animCache.remove(key);
			}
		}
		tileCache.clear();
		resourceCache.clear();

		clearEffects();
		clearMarkers();
		onlinePlayers.clear();
		disposables.removeAllElements();
		// The hero is re-added right after the clear so it remains registered across the reset.
		disposables.addElement(hero);
		if (mapSource != null) mapSource.scrollX = 0;
		drawQueue.removeAllElements();
		System.gc();
	}

	public final void onMessage(String s){}

	/**
	 * Called once per frame with the current screen id. While GameState.loading is set, every
	 * screen but 1 only advances the loader and draws the loading view; an active overlay likewise
	 * replaces the whole frame. Otherwise the switch draws the base screen and the rest of the
	 * method paints layers in a fixed order, later ones over earlier ones, with several of them
	 * zeroing pressedKeys so input does not reach the screen underneath.
	 */
	private void drawFrame(int screen) {
		if (screen != 1 && GameState.loading) {
			GameState.tick();
			renderer.drawLoading();
			return;
		}
		// A count of zero or less clears the matching list on every frame until something is
		// counted again.
		if (effectCount <= 0) {
			clearEffects();
		}
		if (markerCount <= 0) {
			clearMarkers();
		}
		if (overlayActive) {
			renderer.drawOverlayScreen();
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
				menuScreen.draw();
				break;
			case 2:
			case 122:
				renderer.drawLoginScreen();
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
				drawScene();
				// Screen 61 shares the scene drawing and adds the battle HUD over it.
				if (screen == 61) {
					renderer.drawBattleHud();
				}
				break;
			case 5:
				renderer.drawInventory(true);
				break;
			case 11:
				renderer.drawShop();
				break;
			case 12:
				renderer.drawInventory(false);
				break;
			case 22:
				renderer.drawMail();
				break;
			case 23:
				renderer.drawFriends();
				break;
			case 35:
				renderer.drawTasks();
				break;
			case 36:
			case 37:
			case 38:
				renderer.drawRanking();
				break;
			case 39:
				renderer.drawSettings();
				break;
			case 40:
			case 310:
				renderer.drawHelp();
				break;
			case 41:
				{
					// Traffic and play time statistics
					renderer.drawTitle("Th\u1ed1ng k\u00ea l\u01b0u l\u01b0\u1ee3ng");
					// Byte counters are divided by 1024 to show kilobytes; 5,120 sent bytes prints
					// as 5K.
					String s1 = textBuffer.delete(0, textBuffer.length()).append("L\u01b0u l\u01b0\u1ee3ng g\u1eedi l\u1ea7n n\u00e0y:")
							.append(Profile.sessionSent / 1024).append("K").toString();
					Renderer.drawText(s1, screenWidth / 2, 50, 17, 0);
					String s2 = textBuffer.delete(0, textBuffer.length())
							.append("L\u01b0u l\u01b0\u1ee3ng nh\u1eadn l\u1ea7n n\u00e0y:").append(Profile.sessionReceived / 1024)
							.append("K").toString();
					Renderer.drawText(s2, screenWidth / 2, 70, 17, 0);
					// Play seconds split into hours, minutes and seconds: 3,725 gives 1, 2 and 5.
					String s3 = resetTextBuffer().append("T\u1ed5ng th\u1eddi gian ch\u01a1i:").append(Profile.playSeconds / 3600).append("Gi\u1edd")
							.append(Profile.playSeconds % 3600 / 60).append("Ph\u00fat").append(Profile.playSeconds % 60).append("Gi\u00e2y")
							.toString();
					Renderer.drawText(s3, screenWidth / 2, 100, 17, 0);
					String s4 = textBuffer.delete(0, textBuffer.length()).append("T\u1ed5ng l\u01b0u l\u01b0\u1ee3ng g\u1eedi:")
							.append(Profile.totalSent / 1024L).append("K").toString();
					Renderer.drawText(s4, screenWidth / 2, 120, 17, 0);
					String s5 = textBuffer.delete(0, textBuffer.length()).append("T\u1ed5ng l\u01b0u l\u01b0\u1ee3ng nh\u1eadn:")
							.append(Profile.totalReceived / 1024L).append("K").toString();
					Renderer.drawText(s5, screenWidth / 2, 140, 17, 0);
					renderer.drawSoftKeys("X\u00e1c nh\u1eadn", "Back");
					break;
				}
			case 53:
				renderer.drawSoftKeys("X\u00e1c nh\u1eadn", "Back");
				break;
			case 54:
				renderer.drawGuild();
				break;
			case 55:
				renderer.drawTeam();
				break;
			case 56:
				renderer.drawSkills();
				break;
			case 57:
				renderer.drawQuestLog();
				break;
			case 58:
				renderer.drawCharacterInfo();
				break;
			case 121:
				renderer.drawPets();
				break;
			case 161:
				// Screen 161 shows the scene only while in game; outside the game it falls back to
				// the menu background.
				if (inGame) {
					drawScene();
					break;
				}
				menuScreen.drawBackground();
				break;
			case 214:
				renderer.drawMarket();
				break;
			case 271:
				renderer.drawArena();
				break;
			case 300:
				renderer.drawAnnouncements();
				break;
			case 320:
				renderer.drawEvents();
				break;
			default:
				break;
		}
		// Markers are drawn only on screen 4, after the scene so they sit above it.
		if (screen == 4) {
			hero.drawMarkers();
		}
		// The timer is decremented inside the condition, so a value of 1 expires without drawing
		// and a value of n shows the tip on n-1 frames.
		if (tipTimer > 0 && --tipTimer > 0 && tipText.length() > 0) {
			renderer.drawTip(TextUtil.split(tipText, screenWidth), tipX, tipY, -1);
		}
		if (previewActive) {
			renderer.drawPreview();
		}
		if (hintVisible) {
			renderer.drawHint();
		}
		// A pending action advances the bar one step per frame until progress reaches progressMax,
		// then runs its completion (action 2 finishes a collect) and clears waiting. A progressMax
		// of zero or less cancels the action at once without completing it. While an action runs,
		// notifications and popup.update are skipped.
		if (pendingAction != 0) {
			if (progressMax <= 0) {
				pendingAction = 0;
				waiting = false;
				progressStep = 0;
			} else if (progress < progressMax) {
				progress++;
				Renderer.drawProgressBar(progress, progressMax);
			} else {
				switch (pendingAction) {
					case 2:
						hero.finishCollect();
						break;
					default:
						break;
				}
				progress = progressMax;
				progressStep = 0;
				waiting = false;
				pendingAction = 0;
			}
		} else {
			renderer.drawNotifications();
			if (popup != null) {
				popup.update();
			}
		}
		if (popupMenuOpen) {
			// Every key state except that one value is dropped while the popup menu or side panel
			// is open, so only it passes to later handlers.
			if (pressedKeys != 524288) {
				pressedKeys = 0;
			}
			if (popupItems == null) {
				popupMenuOpen = false;
			} else {
				// The menu is anchored to the bottom: each item takes fontHeight + 2 pixels plus
				// 26 below, so 3 items with fontHeight 12 start 68 pixels above screenHeight. The
				// returned index becomes the new selection.
				popupIndex = renderer.drawPopupMenu(0, screenHeight - popupItems.length * (fontHeight + 2) - 26, popupIndex, popupItems);
			}
		} else if (sidePanelOpen) {
			if (pressedKeys != 524288) {
				pressedKeys = 0;
			}
			renderer.drawSidePanel();
		}
		if (noticeOpen) {
			pressedKeys = 0;
			renderer.drawNoticeBox();
		}
		// Type 5 messages skip the menu. Only when no menu is drawn does a dead hero with
		// reviveCount above zero and no request in flight get the revive confirmation, shown with
		// type 10.
		if (messageOpen && messageType != 5) {
			pressedKeys = 0;
			renderer.drawMenu();
		} else if (hero != null && hero.isDead() && reviveCount > 0 && !waiting) {
			showConfirm("B\u1ea1n \u0111\u00e3 b\u1ecb ch\u1ebft. B\u1ea1n c\u00f3 x\u00e1c nh\u1eadn mu\u1ed1n ph\u1ee5c h\u1ed3i t\u1ea1i ch\u1ed7 kh\u00f4ng?Ph\u1ee5c h\u1ed3i t\u1ea1i ch\u1ed7 s\u1ebd kh\u00f4ng l\u00e0m \u1ea3nh h\u01b0\u1edfng \u0111\u1ebfn \u0111\u1ed9 b\u1ec1n c\u1ee7a trang b\u1ecb, kh\u00f4ng th\u1ec3 m\u1ea5t BUFF. Ch\u1ecdn h\u1ee7y b\u1ecf s\u1ebd quay l\u1ea1i ngh\u0129a \u0111\u1ecba ph\u1ee5c h\u1ed3i, BUFF s\u1ebd m\u1ea5t, nh\u01b0ng s\u1ebd \u0111\u01b0\u1ee3c v\u00f4 \u0111\u1ecbch trong 10 gi\u00e2y ",
					(byte) 10);
		}
		if (popup != null) {
			popup.draw();
		}
		if (connecting) {
			graphics.setColor(6310728);
			graphics.fillRect(0, (canvasHeight >> 1) - 25, screenWidth, 70);
			String s1 = Texts.loadingLines[0];
			// Animated trailing dots
			for (int i2 = 0; i2 < animFrame % 20; i2++) {
				if (i2 % 4 == 0) {
					s1 = new StringBuffer().append(s1).append(".").toString();
				}
			}
			// The shift binds after the subtraction, so x is (canvasWidth - textWidth) / 2 and the
			// line is centred.
			Renderer.drawText(s1, canvasWidth - TextUtil.width(s1) >> 1, (canvasHeight >> 1) - 20, 20, 11);
			String s2 = Texts.loadingLines[1];
			Renderer.drawText(s2, canvasWidth - TextUtil.width(s2) >> 1, canvasHeight >> 1, 20, 11);
			String s3 = Texts.loadingLines[2];
			Renderer.drawText(s3, canvasWidth - TextUtil.width(s3) >> 1, (canvasHeight >> 1) + 20, 20, 11);
		}
		// hurtFlash counts down each frame and the flash is drawn only on the frame it reaches 0,
		// and then only with no hero, a hero lacking state 11, or screen 4.
		if (hurtFlash > 0) {
			hurtFlash--;
			if ((hero == null || !hero.hasState(11) || screen == 4) && hurtFlash == 0) {
				drawFlash(graphics, 16711680, 0, 0, canvasWidth, canvasHeight);
			}
		}
		// Blinking red border while the hero's hp is below a tenth
		if (inGame && hero != null && hero.hp > 0 && hero.hp * 10 < hero.maxHp && animFrame / 3 % 2 == 0) {
			// animFrame / 3 % 2 keeps the border on for three frames and off for three; frames 0
			// to 2 draw it, 3 to 5 do not.
			graphics.setColor(16711680);
			graphics.drawRect(0, 0, canvasWidth - 1, canvasHeight - 1);
		}
	}

	/**
	 * avatarParts must hold at least the hero's appearance and five entries. A negative part2 becomes
	 * 0, and part3 <= 0 falls back to appearance[0] + 1.
	 */
	public final void showPreview(byte previewType, byte part2, byte part3, byte part4) {
		previewActive = true;
		this.previewType = previewType;
		// The appearance is copied first so parts 2 to 4 overwrite those positions; part3 0 with
		// appearance[0] 4 stores 5.
		System.arraycopy(hero.appearance, 0, avatarParts, 0, hero.appearance.length);
		if (part2 < 0) {
			part2 = 0;
		}
		if (part3 <= 0) {
			part3 = (byte) (hero.appearance[0] + 1);
		}
		avatarParts[2] = part2;
		avatarParts[3] = part3;
		avatarParts[4] = part4;
	}

	public static void drawShadow(int x, int y) {
		graphics.setColor(1145324612);
		graphics.fillArc(x - 13, y - 8, 26, 16, 0, 360);
	}

	/**
	 * With a preview active only the highlight is drawn. Otherwise it draws shadow and avatar, and
	 * for animated frames sets action 6 or 0 by the parity of animFrame / 16. If avatarFrame[0]
	 * then reads 6 it is set back to 0; otherwise pageCount, also used by drawSlot, is incremented
	 * and on every third such call reset with action 6.
	 */
	public final void drawHeroAvatar(int x, int y, boolean highlight) {
		if (highlight) {
			renderer.drawHighlight(x - 50, y - 80, 100, 100);
		}
		if (previewActive) {
			return;
		}
		drawShadow(x, y);
		drawAvatar(x, y, avatarFrame, avatarParts);
		if (Sprite.hasAnimation(Sprite.frames[avatarParts[1]], avatarFrame)) {
			Sprite.setAction(Sprite.frames[avatarParts[1]], avatarFrame, animFrame / 16 % 2 == 0 ? 6 : 0);
			if (avatarFrame[0] == 6) {
				Sprite.setAction(Sprite.frames[avatarParts[1]], avatarFrame, 0);
				return;
			}
			if (++pageCount > 2) {
				pageCount = 0;
				Sprite.setAction(Sprite.frames[avatarParts[1]], avatarFrame, 6);
			}
		}
	}

	/**
	 * counts[slot] picks the view: positive shows the icon and entryLabels[slot] plus suffix,
	 * anything else the plain text. counts, slotIconIds, slotIconAlpha and entryLabels must all
	 * cover slot.
	 */
	public final void drawSlotLabel(int slot, String text, int x, int y, int w, int h, String suffix) {
		Renderer.drawSlotFrame(x, y);
		if (counts[slot] > 0) {
			renderer.drawIcon(x, y, slotIconIds[slot], slotIconAlpha[slot],
				Renderer.iconIndex(entryLabels[slot]), false);
			Renderer.drawLabel(entryLabels[slot] + suffix, x + w, y, h);
			return;
		}
		Renderer.drawText(text, x + w, y, 20, h);
	}

	/**
	 * Draws fixed diagonal lines from x, y: six from the left edge toward the top at 3-pixel
	 * steps, and five more, skipping step 0, reaching 16 pixels right and down.
	 */
	public static void drawHatching(Graphics graphics, int x, int y, int width, int height) {
		graphics.setColor(12303291);
		for (int i5 = 0; i5 < 6; i5++) {
			graphics.drawLine(x + 2, y + 4 + i5 * 3, x + 4 + i5 * 3, y + 2);
			if (i5 != 0) {
				graphics.drawLine(x + 2 + i5 * 3, y + 25 - 9, x + 25 - 9, y + 2 + i5 * 3);
			}
		}
	}

	/**
	 * Returns -1 when id equals any of the first colIndex entries of counts, otherwise fallback;
	 * null counts also give fallback. counts {3, 7}, colIndex 2, id 7 gives -1.
	 */
	public final int checkSlotAvailable(int id, int fallback) {
		if (counts == null) {
			return fallback;
		}
		for (int i3 = 0; i3 < colIndex; i3++) {
			if (id == counts[i3]) {
				return -1;
			}
		}
		return fallback;
	}

	/**
	 * Draws one circular slot, coloured differently when it is selectedSlot; index -1 stops after
	 * the disc. While spinning, lastSlotFrame lets only the first slot that lights up in a frame
	 * run the spin logic, so the other slots drawn in that frame skip it. The final stage records
	 * the landing slot in counts[colIndex] and, once passes reach 9 + gridRow, sends colIndex,
	 * sets waiting and stops the spin.
	 */
	public final void drawSlot(int slot, int index, int slotCount, int x, int y, int h) {
		graphics.setColor(selectedSlot == index ? 15989977 : 8830050);
		graphics.fillArc(x, y, 35, 35, 0, 360);
		graphics.setColor(0);
		if (index == -1) return;

		if (spinning) {
			boolean highlighted = false;
			if (lastSlotFrame != animFrame) {
				// The spin slows in stages counted in passes of slotCount frames: under 3 passes
				// it advances one slot per frame, under 6 every 2 frames, under 9 every 4 frames,
				// then every 8 frames for gridRow more passes. With slotCount 8 the stages
				// start at frames 0, 24, 48 and 72.
				int passes = animFrame / slotCount;
				if (passes < 3) {
					if (animFrame % slotCount == index) {
						lastSlotFrame = (short) animFrame;
						highlighted = true;
					}
				} else {
					passes = animFrame / slotCount;
					if (passes < 6) {
						// On the first frame of each slower stage pageCount is set so the
						// highlight resumes at the slot after selectedSlot; negative offsets wrap
						// by adding slotCount. With slotCount 8, frame 24 and selectedSlot 7,
						// pageCount is 4 and slot 0 lights.
						if (animFrame / slotCount == 3 && animFrame % slotCount == 0) {
							pageCount = (byte) ((animFrame >> 1) % slotCount - (selectedSlot + 1) % slotCount);
						}
						pageCount = (byte) (pageCount < 0 ? slotCount + pageCount : pageCount);
						if ((animFrame >> 1) % slotCount == (index - pageCount < 0 ? index - pageCount + slotCount : index - pageCount)) {
							lastSlotFrame = (short) animFrame;
							highlighted = true;
						}
					} else {
						passes = animFrame / slotCount;
						if (passes < 9) {
							if (animFrame / slotCount == 6 && animFrame % slotCount == 0) {
								pageCount = (byte) ((animFrame >> 2) % slotCount - (selectedSlot + 1) % slotCount);
								// gridRow sets how many extra 8-frame passes the last stage runs.
								gridRow = (byte) Randomizer.range(0, 10);
							}
							pageCount = (byte) (pageCount < 0 ? slotCount + pageCount : pageCount);
							if ((animFrame >> 2) % slotCount == (index - pageCount < 0 ? index - pageCount + slotCount : index - pageCount)) {
								lastSlotFrame = (short) animFrame;
								highlighted = true;
							}
						} else {
							passes = animFrame / slotCount;
							if (passes < 9 + gridRow) {
								if (animFrame / slotCount == 9 && animFrame % slotCount == 0) {
									pageCount = (byte) ((animFrame >> 3) % slotCount - (selectedSlot + 1) % slotCount);
								}
								pageCount = (byte) (pageCount < 0 ? slotCount + pageCount : pageCount);
								if ((animFrame >> 3) % slotCount == (index - pageCount < 0 ? index - pageCount + slotCount : index - pageCount)) {
									// Overwritten at each step of the last stage, so the slot in
									// place when the spin stops is the result.
									counts[colIndex] = slot;
									lastSlotFrame = (short) animFrame;
									highlighted = true;
								}
							} else {
								passes = animFrame / slotCount;
								if (passes >= 9 + gridRow) {
									connection.send(connection, "S:15300&" + colIndex);
									waiting = true;
									spinning = false;
								}
							}
						}
					}
				}
			}
			if (highlighted) {
				graphics.setColor(0xFF0000);
				selectedSlot = (short) index;
			}
		}
		// Icons are drawn only when index fits both icon arrays; before icons load, a placeholder
		// is drawn instead.
		if (iconsLoaded) {
			if (index < slotIconIds.length && index < slotIconAlpha.length) {
				renderer.drawIcon(x + 9, y + 9, slotIconIds[index], slotIconAlpha[index], -1, false);
			}
		} else {
			Renderer.drawPlaceholder(x + 9, y + 9, 1, 13, 20);
		}
	}

	/**
	 * On screen 21, an overlay whose render(true) returns true replaces the scene, leaving only
	 * hero effects. Otherwise map, hero, exit names, minimap, portrait and status bar need both a
	 * map and inGame; chat is always drawn, then the overlay's second pass or the subScreen, with
	 * hero effects last on top.
	 */
	private void drawScene() {
		if (screenId == 21 && overlay != null && overlay.render(true)) {
			hero.drawEffects();
			return;
		}
		if (mapSource != null && inGame) {
			prepareMap();
			mapSource.draw();
			hero.draw();
			mapSource.drawExitNames(true);
			if (Profile.options != null) {
				// The minimap flag is true when options[4] is 0 or 2.
				renderer.drawMinimap(screenWidth, 0, Profile.options != null && (Profile.options[4] == 0 || Profile.options[4] == 2));
			}
			renderer.drawPortrait(0, 0);
			renderer.drawStatusBar(graphics);
		}
		renderer.drawChat();
		if (screenId == 21 && overlay != null) {
			overlay.render(false);
		}
		if (screenId == 24) {
			subScreen.draw();
		}
		hero.drawEffects();
	}

	/**
	 * filled true counts positive entries of counts; false counts non-null items with a nonzero
	 * itemId. Empty arrays give 0.
	 */
	public final int countSlots(boolean filled)
	{
		int count = 0;
		if (filled) {
			for (int i = 0; i < counts.length; i++) {
				if (counts[i] > 0) {
					count++;
				}
			}
		} else {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null && items[i].itemId != 0) {
					count++;
				}
			}
		}
		return count;
	}
}
