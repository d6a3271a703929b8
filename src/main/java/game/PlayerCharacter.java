/*
 * Runs the character the local player controls on the tile map. Key presses and screen taps start
 * walking, melee combos, skill casts, map-object or ground-item pickup, and routes toward
 * server-sent waypoints. update() dispatches on state: 0 idle, 1 walking, 2 combo, 3 casting, 5
 * dead, 6 walking to an object or item. Target choice lives in static fields: considerTarget keeps
 * the best candidate, updateTargetPos follows it and drawTargetMarker draws it. Readers fill state
 * from server streams, and actions go back through GameCanvas.connection.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class PlayerCharacter extends Actor implements Drawable {

	public String guildName;
	public byte bonus;
	public int maxHp;
	public int maxMp;
	/**
	 * Idle ticks left between two combos, loaded from attackDelays[0] once a combo's finisher
	 * ends.
	 */
	private byte waitTicks;
	/**
	 * Set on entering state 2 and cleared by stopAction; updateCombo does nothing while it is
	 * false.
	 */
	private boolean awaitingResult;
	boolean moved;
	public int mp;
	public int gold;
	public Image avatar;
	/**
	 * The appearance[3] value the current avatar image was built for; update rebuilds the avatar
	 * when they differ.
	 */
	private byte avatarIndex;
	/**
	 * Cast progress counts up to castTime; castFrames equal to castTime means no progress bar is
	 * drawn, which is how stopAction and startMove cancel it.
	 */
	private byte castFrames;
	private byte castTime;
	/**
	 * 0 before the skill is sent to the server, 1 after sending, 2 once the self and target
	 * effects have been applied, so each happens once per cast.
	 */
	private byte castStage;
	private String subtitle = "";
	public int level = 0;
	public String title = "";
	/**
	 * Rows of {map id, tile index}; checkTileEvents marks a used row with -1 in both columns.
	 */
	protected int[][] waypoints = null;

	static {
		// cinitclone fills attackRanges and bonusMax, which clears() nulls and zeroes, so
		// cinitclone must run again before considerTarget is used.
		Static.regClass(1);
		cinitclone();
	}

	public Skill[] skills;
	private byte skillIndex;
	/**
	 * Keys are "type,id" strings with empty values; an entry doubles that target's range in
	 * considerTarget and is dropped once the target is finished or invalid.
	 */
	public Hashtable engagedTargets = new Hashtable();
	public boolean actedThisTick;
	public static boolean inCombat;
	public int kills;
	/**
	 * Steps left before a detour ends and facing returns to the pressed direction.
	 */
	private byte turnTimer;
	private byte facing;
	/**
	 * Which side stepMovement tries first when the way ahead is blocked; it flips after a detour
	 * that needed the second alternative.
	 */
	private boolean clockwiseFirst;

	PlayerCharacter() {
		super((byte) 0);
		canvas = GameCanvas.instance;
		width = 40;
		height = 45;
	}

	/**
	 * Checks every gate tile against the player's position. A tile index becomes pixels as column
	 * and row times 16, e.g. tile 45 with 20 columns gives (80, 32), and the test point is the
	 * tile's bottom centre. Route-following uses a 16 px radius, manual walking 8 px. Under a
	 * route, waypoints on this map are consumed when their tile lies within 60 px of the gate.
	 * Otherwise the player goes through if the level is high enough, or sees a danger prompt.
	 */
	public final void checkTileEvents() {
		byte i = 0;
		while (i < GameCanvas.tileMap.gateCount) {
			int gateX = GameCanvas.tileMap.gateTiles[i] % GameCanvas.tileMap.columns * 16;
			int gateY = GameCanvas.tileMap.gateTiles[i] / GameCanvas.tileMap.columns * 16;
			if (GameCanvas.inRange(gateX + 8, gateY + 16,
					autoPath ? 16 : 8)) {
				if (autoPath && waypoints != null) {
					int j = 0;
					while (j < waypoints.length) {
						if (GameCanvas.currentMapId == waypoints[j][0]) {
							int pointX = waypoints[j][1] % GameCanvas.tileMap.columns * 16;
							int pointY = waypoints[j][1] / GameCanvas.tileMap.columns * 16;
							// A waypoint on this map that lies away from this gate means the route
							// continues elsewhere, so the gate is not entered.
							if (Geometry.distance(gateX, gateY, pointX, pointY) <= 60) {
								if (GameCanvas.instance.gateLocks[i] != 0) {
									canvas
											.showText(
													"Bạn không đủ điều kiện",
													true);
									return;
								}
								// -1 no longer matches currentMapId, so loadRoute will not pick
								// this row again.
								waypoints[j][0] = -1;
								waypoints[j][1] = -1;
								// Only a one-row route ends here; longer routes keep going through
								// the gate.
								if (waypoints.length == 1) {
									autoPath = false;
									stopAction();
								}
							} else {
								return;
							}
						}
						j++;
					}
				}
				// A route bypasses the gate's minimum level.
				if (charLevel >= GameCanvas.instance.gateMinLevels[i] || autoPath) {
					Config.showLoading(true, Config.loadingStep, true, true, null);
					Config.setStep(0);
					GameCanvas.connection.enterGate(i);
					// A tap route with no waypoints ends once a gate is taken.
					if (autoPath && waypoints == null) {
						autoPath = false;
					}
					return;
				}
				if (!GameCanvas.dangerAccepted && canvas.warningTimer <= 0) {
					if (GameCanvas.instance.gateLocks[i] != 0) {
						canvas.showTextWithIcon("Bạn không đủ điều kiện", true, (byte) 2);
						return;
					}
					// warningTimer keeps the warning from reopening every tick while the player
					// stands on the gate.
					canvas.warningTimer = 60;
					stopAction();
					canvas
							.openScreen(
									"Với đẳng cấp hiện tại của bạn tới trường cảnh này khá nguy hiểm, có chắc bạn muốn đi không? ",
									(byte) 2);
				}
			}
			i++;
		}

	}

	/**
	 * Drops the route and target. If the target is a map object within 24 px, flag 11 is off and
	 * the level is 18 or below, the object is opened first.
	 */
	public final void reset() {
		autoPath = false;
		inCombat = false;
		path = null;
		canvas.cancelRoute();
		if (targetType == 4) {
			if (!hasFlag(11)) {
				MapObject object = GameCanvas.mapObjects[targetId];
				if (GameCanvas.inRange(
						object.posX, object.posY,
						24)
						&& charLevel <= 18) {
					GameCanvas.connection.openObject(object);
				}
			}
		}
		clearTarget();
		stopAction();
	}

	public final void update() {
		if (autoPath) {
			// With moving false, stepMovement never steps while a route is followed.
			moving = false;
		}
		// With flag 11 on and an NPC targeted, the first auto skill id that casts wins. Ids of 0
		// or below and the ids isSpecialId matches are skipped. With no cast and the player idle,
		// a plain attack starts.
		if (hasFlag(11) && !autoPath && !isDead()
				&& targetType == 2) {
			boolean cast = false;
			NetSender autoPlay = GameCanvas.instance.autoPlay;
			for (int i = 0; i < autoPlay.autoSkillIds.length; i++) {
				cast = false;
				if (isSpecialId(autoPlay.autoSkillIds[i]))
					continue;
				if (autoPlay.autoSkillIds[i] > 0
						&& GameCanvas.player.castSkill(autoPlay.autoSkillIds[i])) {
					cast = true;
					break;
				}
			}
			if (!cast && state == 0)
				interactWithTarget();
		}
		if (hasEffect(1))
			stopAction();
		if (avatarIndex != appearance[3]) {
			avatar = MapRenderer.buildAvatar(modelId(),
					appearance);
			avatarIndex = appearance[3];
		}
		switch (state) {
		case 0:
			setAnimation(0);
			break;

		case 1:
			// A step may end on a gate.
			if (stepMovement())
				checkTileEvents();
			break;

		case 3:
			updateSkillCast();
			break;

		case 5:
		default:
			break;

		case 2:
			updateCombo();
			break;

		case 6:
			MapObject object;
			switch (targetType) {
			case 4:
				object = GameCanvas.mapObjects[targetId];
				// Keep walking until within 16 px by stepDistance, then open the object once and
				// end the action.
				if (Geometry.stepDistance(posX, posY,
						object.posX, object.posY) > 16) {
					inCombat = true;
					walkTo(object.posX,
							object.posY, speed());
				} else {
					faceTo(object.posX, object.posY);
					GameCanvas.connection.openObject(object);
					stopAction();
					// Ends the doubled selection range for this finished target.
					engagedTargets.remove("" + targetType + "," + targetId);
				}
				break;

			case 5:
				// If no ground item has the target id, nothing happens and state 6 stays.
				for (int i = 0; i < canvas.groundItems.size(); i++) {
					Item item = (Item) canvas.groundItems.elementAt(i);
					if (item.id != targetId)
						continue;
					if (Geometry.stepDistance(posX, posY,
							item.posX, item.posY) > 16) {
						inCombat = true;
						walkTo(item.posX,
								item.posY, speed());
						break;
					}
					faceTo(item.posX, item.posY);
					canvas.collectItem(item);
					stopAction();
					engagedTargets.remove("" + targetType + "," + targetId);
					break;
				}

				break;

			default:
				stopAction();
				break;
			}
			break;
		}
	}

	/**
	 * Player targets use canAttackTarget with messages shown, NPCs must exist and have hp above 0,
	 * and any other type fails. On failure the action stops and the engagement is forgotten, so
	 * the callers can simply bail out.
	 */
	private boolean validateTarget() {
		boolean valid;
		switch (targetType) {
		case 1:
			valid = canAttackTarget((Monster) GameCanvas.players
					.get("" + targetId), true);
			break;

		case 2:
			valid = Npc.all != null && targetId < Npc.all.length
					&& Npc.all[targetId] != null
					&& Npc.all[targetId].hp > 0;
			break;

		default:
			valid = false;
			break;
		}
		if (!valid) {
			stopAction();
			engagedTargets.remove("" + targetType + "," + targetId);
		}
		return valid;
	}

	/**
	 * With flag 1 on, allied names blink between green (65280) and white, changing every 3 frames:
	 * frames 0–2 green, 3–5 white. Otherwise the colour is red if the player may attack the
	 * target, else 0.
	 */
	public static int getTargetColor(Monster monster) {
		if (GameCanvas.player.hasFlag(1)) {
			for (int i = 0; i < GameCanvas.instance.allyCount; i++)
				if (monster.name.endsWith(GameCanvas.instance.allyNames[i]))
					return GameCanvas.frameTick / 3 % 2 == 0 ? 65280
							: 0xffffff;

		}
		return !GameCanvas.player.canAttackTarget(monster, false) ? 0 : 0xff0000;
	}

	/**
	 * The checks run in order and the first that matches decides. Missing, hidden or dead targets
	 * fail, as does flag 9 on either side. With flag 6 the player needs level 21 and may hit only
	 * targets with flag 5. A target with flag 6 is attackable only on maps where pvpAllowed is
	 * false, when the player has flag 5 and the target is level 21 or above. With PK setting 4, a
	 * target in the same non-empty guild is refused. With flag 1, names ending in an ally name are
	 * refused.
	 */
	private boolean canAttackTarget(Monster monster, boolean showMsg) {
		if (monster == null)
			return false;
		if (!monster.visible)
			return false;
		if (monster.isDead())
			return false;
		if (hasFlag(9)) {
			if (showMsg)
				GameCanvas.instance.showText(Strings.pkMessages[0], false);
			return false;
		}
		if (monster.hasFlag(9)) {
			if (showMsg)
				GameCanvas.instance.showText(Strings.pkMessages[1], false);
			return false;
		}
		if (hasFlag(6)) {
			if (charLevel < 21) {
				if (showMsg)
					GameCanvas.instance.showText((new StringBuffer())
							.append(Strings.pkMessages[2]).append(21)
							.append(Strings.pkMessages[3]).toString(),
							false);
				return false;
			}
			return monster.hasFlag(5);
		} else if (monster.hasFlag(6)) {
			if (!GameCanvas.tileMap.pvpAllowed) {
				if (hasFlag(5)
						&& monster.charLevel >= 21) {
					return true;
				}
				if (showMsg)
					GameCanvas.instance.showText(Strings.pkMessages[4], false);
				return false;
			}
			return false;
		} else if (NetStats.settings[1] == 4
				&& guildName != null
				&& !guildName.equals("")
				&& guildName
						.equals(monster.guild)) {
			return false;
		}
		if (hasFlag(1)) {
			for (int i = 0; i < GameCanvas.instance.allyCount; i++) {
				if (monster.name
						.endsWith(GameCanvas.instance.allyNames[i])) {
					return false;
				}
			}

			return true;
		}
		return true;
	}

	/**
	 * Ids 1, 1001 and 2001, which the auto-play loop in update never casts.
	 */
	public static boolean isSpecialId(int id) {
		return id == 1 || id == 0x3e9 || id == 2001;
	}

	/**
	 * The first castTime calls only fill the progress bar. Kinds 0, 3, 4 and 5 need no target.
	 * They apply the self effect once, and screen shake lasts 4 plus the effect level when the
	 * effect is in shakeEffects. Other kinds walk into skill range first, then apply the self and
	 * target effects. The server is told on the first call after the bar fills, with castStage
	 * going from 0 to 1; the effects apply on a later call, when castStage is already 1.
	 */
	private void updateSkillCast() {
		inCombat = false;

		if (castFrames < castTime) {
			castFrames++;
			return;
		}
		if (skillIndex >= 0 && skillIndex < skills.length) {
			if (skills[skillIndex].kind == 0 || skills[skillIndex].kind == 3 || skills[skillIndex].kind == 4
					|| skills[skillIndex].kind == 5) {
				if (castStage == 1) {
					castStage = 2;
					if (skills[skillIndex].selfEffect > 0) {
						addEffect(skills[skillIndex].selfEffect, skills[skillIndex].selfEffectLevel, 0);
						for (int i = 0; i < Actor.shakeEffects.length; i++)
							if (skills[skillIndex].selfEffect == Actor.shakeEffects[i])
								canvas.shakeTimer = (byte) (4 + skills[skillIndex].selfEffectLevel);

					}
				}
			} else {
				switch (targetType) {
				case 0:
					stopAction();
					break;

				case 1:
					Monster monster;
					if ((monster = (Monster) GameCanvas.players
							.get("" + targetId)) != null
							&& monster.visible) {
						// A dead target loses its engagement, but the cast still finishes.
						if (monster.isDead())
							engagedTargets.remove("" + targetType
									+ "," + targetId);
						if (GameCanvas.inRange(monster.posX,
								monster.posY,
								skills[skillIndex].range)) {
							if (isHitFrame())
								monster.playEffect(3038);
							if (castStage == 1) {
								castStage = 2;
								if (skills[skillIndex].selfEffect > 0)
									addEffect(skills[skillIndex].selfEffect,
											skills[skillIndex].selfEffectLevel,
											0);
								if (skills[skillIndex].targetEffect > 0)
									monster.addEffect(
											skills[skillIndex].targetEffect,
											skills[skillIndex].targetEffectLevel,
											0);
							}
							faceTo(monster.posX, monster.posY);
						} else if (GameCanvas.isInsideMap(posX,
								posY, hasFlag(10))
								|| GameCanvas.isInsideMap(
										monster.posX,
										monster.posY,
										hasFlag(10))) {
							walkTo(monster.posX,
									monster.posY,
									speed());
							return;
						} else {
							stopAction();
							return;
						}
					}
					break;

				case 2:
					Npc npc;
					if (Npc.all != null
							&& targetId < Npc.all.length
							&& Npc.all[targetId] != null) {
						npc = Npc.all[targetId];
						if (GameCanvas.inRange(npc.posX, npc.posY,
								skills[skillIndex].range)) {
							if (isHitFrame()) {
								npc.playEffect(3038);
								npc.aggroOn(this);
								// Values 2 or 3 of 0..9 (20%) stagger the NPC; otherwise there is
								// a 1 in 20 chance of a 2-frame flash and a 1 in 10 chance of a
								// 4-tick shake.
								switch (Geometry.random(0, 9)) {
								case 2:
								case 3:
									npc.stagger();
									break;
								default:
									if (Geometry.random(0, 19) == 1)
										canvas.flashFrames = 2;
									if (Geometry.random(0, 9) == 1)
										canvas.shakeTimer = 4;
									break;
								}
							}
							if (castStage == 1) {
								castStage = 2;
								if (skills[skillIndex].selfEffect > 0)
									addEffect(skills[skillIndex].selfEffect,
											skills[skillIndex].selfEffectLevel,
											0);
								if (skills[skillIndex].targetEffect > 0)
									npc.addEffect(
											skills[skillIndex].targetEffect,
											skills[skillIndex].targetEffectLevel,
											0);
							}
							faceTo(npc.posX, npc.posY);
						} else {
							walkTo(npc.posX, npc.posY,
									speed());
							return;
						}
					}
					break;

				case 3:
				default:
					break;
				}
			}
			if (castStage == 0) {
				castStage = 1;
				GameCanvas.connection.sendSkill(skills[skillIndex].id,
						targetType, targetId);
				nextAction();
			}

			// When the cast animation ends, move to the next queued animation or leave the cast.
			if (MapRenderer.advanceFrame(
					modelId(),
					animFrame))
				nextAction();
			return;
		}
		stopAction();
	}

	/**
	 * Plays the next queued animation. With the queue empty it stops and, if the target is still
	 * valid, enters combo state, so a targeted cast flows into melee.
	 */
	private void nextAction() {
		if (actionQueue.size() > 0) {
			setAnimation(((Integer) actionQueue.elementAt(0)).intValue());
			actionQueue.removeElementAt(0);
		} else {
			stopAction();

			if (validateTarget()) {
				setState((byte) 2);
			}

		}
	}


	/**
	 * Plays combos against the target once awaitingResult is set. On each hit frame, in range, it
	 * sends damage for animFrame[0] - 5, so animation 6 sends 1 and 7 sends 2. Outside range it
	 * walks toward the target. When an animation ends it plays the next queued one. If
	 * animFrame[0] is below 6 it starts a new combo after validating the target; otherwise the
	 * combo's finisher just ended and waitTicks is loaded.
	 */
	private void updateCombo() {
		inCombat = false;

		if (!awaitingResult)
			return;
		if (waitTicks > 0) {
			waitTicks--;
			setAnimation(0);
			return;
		}
		switch (targetType) {
		case 0:
			stopAction();
			break;

		case 1:
			Monster monster;
			if ((monster = (Monster) GameCanvas.players
					.get("" + targetId)) != null
					&& monster.visible)
				if (GameCanvas.inRange(monster.posX,
						monster.posY,
						Actor.jobRanges[appearance[0]])) {
					if (!isHitFrame())
						break;
					GameCanvas.connection.sendAttack(1, monster.charId, damageFor(animFrame[0]
							- 6 + 1));
					monster.playEffect(3038);
					// Only the finisher is left in the queue, so this is the last ordinary hit and
					// gets the extra 3030 effect.
					if (actionQueue.size() == 1) {
						monster.playEffect(3030);
					}
					break;
				} else if (GameCanvas.isInsideMap(posX, posY,
						hasFlag(10))
						|| GameCanvas.isInsideMap(
								monster.posX, monster.posY,
								hasFlag(10))) {
					walkTo(monster.posX,
							monster.posY, speed());
					return;
				} else {
					stopAction();
					return;
				}
			break;

		case 2:
			Npc npc;
			if (Npc.all != null
					&& targetId < Npc.all.length
					&& Npc.all[targetId] != null) {
				npc = Npc.all[targetId];
				if (!GameCanvas.inRange(npc.posX, npc.posY,
						Actor.jobRanges[appearance[0]])) {
					walkTo(npc.posX, npc.posY, speed());
					return;
				}
				if (!isHitFrame())
					break;
				npc.aggroOn(this);
				if (actionQueue.size() == 1) {
					npc.playEffect(3030);
				}
				npc.playEffect(3038);
				switch (Geometry.random(0, 9)) {
				case 2:
				case 3:
					npc.stagger();
					break;
				default:
					if (Geometry.random(0, 19) == 1)
						canvas.flashFrames = 2;
					if (Geometry.random(0, 9) == 1)
						canvas.shakeTimer = 4;
					break;
				}
				GameCanvas.connection.sendAttack(2, targetId, damageFor(animFrame[0]
						- 6 + 1));
			}
			break;

		case 3:
		default:
			break;
		}
		if (MapRenderer.advanceFrame(modelId(), animFrame)) {
			if (actionQueue.size() > 0) {
				setAnimation(((Integer) actionQueue.elementAt(0)).intValue());
				actionQueue.removeElementAt(0);
				return;
			}
			if (animFrame[0] < 6) {
				if (validateTarget()) {
					setAnimation(6);
					// queue a random combo of 1 to 4 hits and a finishing move
					int comboHits = Geometry.random(1, 4);
					// For example 3 hits with appearance[0] equal to 2 queue 7, 8, 9, then
					// finisher 20.
					for (int j = 0; j < comboHits; j++) {
						actionQueue.addElement(new Integer(j + 6
								+ 1));
						if (j == comboHits - 1) {
							actionQueue.addElement(new Integer(18 + appearance[0]));
						}

					}

				} else {
					stopAction();
				}
			} else {

				waitTicks = (byte) GameCanvas.toScaledTime(Actor.attackDelays[0]);
			}
		}
	}

	/**
	 * Moves one step in facing. When that is blocked, it tries the other directions by adding to
	 * dir in place. With clockwiseFirst, start d gives d, d+1, d+3, then d+2 (mod 4); the other
	 * side gives d, d+3, d+1, d+2. It returns whether a step was taken, which update uses to check
	 * gates.
	 */
	private boolean stepMovement() {
		setAnimation(horse > 0 ? 0 : 3);

		if (moving) {
			int dir = facing;
			int i = 0;
			// when blocked, try the neighbouring directions
			do {
				// The check comes first, so at i == 4 the loop stops without a fifth test, and
				// facing is left unchanged when all four directions fail.
				if (i >= 4 || canMove(dir, speed(), hasFlag(10)))
					break;
				dir = (clockwiseFirst ? (dir + 1 + i) % 4
						: (dir + 3 - i) % 4);
				i++;
			} while (true);
			if (i < 4) {
				if (i > 0)
					turnTimer = 3;
				if (i == 2)
					clockwiseFirst = !clockwiseFirst;
				facing = (byte) dir;
			}
			if (turnTimer > 0 && --turnTimer == 0)
				facing = direction;
			if (!canMove(facing, speed(),
					hasFlag(10)))
				return false;
			// stepX and stepY are unit offsets scaled by speed().
			posX += Actor.stepX[facing]
					* speed();
			posY += Actor.stepY[facing]
					* speed();
			actedThisTick = true;
			return true;
		} else {
			return false;
		}
	}

	public final void drawCastProgress() {
		if (castTime > 0 && castFrames < castTime)
			ColorPalette.drawProgressBar(castFrames, castTime);
	}

	/**
	 * Starts casting the skill with this server id. It refuses when a cast is already running,
	 * skills are not loaded, the id is unknown, the cooldown has not run out, mp is below the mana
	 * cost, or a targeted kind has no valid target. On success it engages the target, arms the
	 * cooldown in the same scaled units tickTimers counts down, and enters state 3.
	 */
	public final boolean castSkill(int skillServerId) {
		if (!isCasting() && skills != null
				&& skills.length > 0) {
			castStage = 0;
			skillIndex = -1;
			for (byte idx = 0; idx < skills.length; idx++) {
				if (skills[idx].id == skillServerId) {
					skillIndex = idx;
					break;
				}
			}

			if (skillIndex == -1) {
				return false;
			}
			if (skills[skillIndex].cooldownLeft > 0) {
				return false;
			}
			if (skills[skillIndex].manaCost > mp)
				return false;
			boolean targetOk;
			// these skill kinds need no target
			if (skillIndex >= 0 && skillIndex < skills.length
					&& (skills[skillIndex].kind == 0 || skills[skillIndex].kind == 3
							|| skills[skillIndex].kind == 4 || skills[skillIndex].kind == 5)) {
				// Self-targeted skills end a route in progress.
				if (autoPath)
					autoPath = false;
				targetOk = true;
			} else {
				targetOk = validateTarget();
			}
			if (!targetOk)
				return false;
			engagedTargets.put("" + targetType + "," + targetId, "");
			setWeapon(skills[skillIndex].weaponType);
			castFrames = 0;
			castTime = skills[skillIndex].castTime;
			skills[skillIndex].cooldownLeft = GameCanvas.toScaledTime(skills[skillIndex].cooldown);
			setState((byte) 3);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resets the character, then reads the fields in stream order, which must match the sender.
	 * Note appearance[1] comes before appearance[0]. An IOException mid-read leaves the fields
	 * read so far in place.
	 */
	public final void readInfo(DataInputStream dis) {
		try {
			layer = 5;
			name = "";
			charId = 0;
			posX = 0;
			posY = 0;
			guildName = "";
			subtitle = "";
			level = 0;
			title = "";
			badge = 0;
			engagedTargets.clear();
			skills = null;
			skillIndex = -1;
			path = null;
			charId = dis.readInt();
			name = dis.readUTF();
			appearance[1] = dis.readByte();
			appearance[0] = dis.readByte();
			country = dis.readByte();
			GameCanvas.currentMapId = dis.readInt();
			// A short times 16 fits in an int, so the shift and divide give back the value read.
			setPosition((short) ((dis
					.readShort() << 4) / 16),
					(short) ((dis.readShort() << 4) / 16));

			byte weapon = dis.readByte();
			byte weaponGrade = dis.readByte();
			horse = dis.readByte();
			horseType = dis.readByte();
			appearance[4] = dis.readByte();
			setWeapon(weapon);
			setWeaponGrade(weaponGrade);
			subtitle = dis.readUTF();
			direction = 2;
			setState((byte) 0);
			avatar = MapRenderer.buildAvatar(modelId(),
					appearance);
			avatarIndex = appearance[3];
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Reads the stat fields in stream order; any failure is swallowed, leaving earlier fields
	 * updated and later ones unchanged.
	 */
	public final void readStats(DataInputStream dis) {
		try {
			charLevel = dis.readShort();
			hp = dis.readInt();
			exp = dis.readInt();
			mp = dis.readInt();
			gold = dis.readInt();
			maxHp = dis.readInt();
			maxMp = dis.readInt();
			stars = dis.readByte();
		} catch (Exception exception) {
		}
	}

	public final boolean isCasting() {
		return state == 3;
	}

	/**
	 * Entering state 2 from another state resets waitTicks and arms awaitingResult; re-entering 2
	 * keeps a combo running. Entering 5 (dead) forgets engagements and clears the canvas cache.
	 */
	private void setState(byte newState) {
		switch (newState) {
		case 2:
			if (state != newState) {
				waitTicks = 0;
				awaitingResult = true;
			}
			break;
		case 5:
			engagedTargets.clear();
			canvas.clearCache();
			break;
		default:
			break;
		}

		state = newState;
	}

	/**
	 * Status effect 1 blocks every key. Key 2048 restarts the target-cycling window: bonusMax
	 * ticks, a third of that when setting 20 is 1, e.g. 60 becomes 20. It also clears the current
	 * target so considerTarget picks again. The four movement keys map to directions 0, 2, 3 and
	 * 1, and 131072 acts on the target.
	 */
	public final void handleKey(int key) {
		if (hasEffect(1)) {
			stopAction();
			return;
		}

		switch (key) {
		case 2048:
			bonusTimer = 0;
			break;
		}

		switch (key) {
		case 2048:
			if (targetType == 0)
				skipTargets.clear();
			bonusTimer = bonusMax;
			if (NetStats.settings[20] == 1)
				bonusTimer /= 3;
			clearTarget();
			break;

		case 8192:
			startMove((byte) 0);
			break;

		case 16384:
			startMove((byte) 2);
			break;

		case 32768:
			startMove((byte) 3);
			break;

		case 65536:
			startMove((byte) 1);
			break;

		case 131072:
			interactWithTarget();
			break;
		}
	}

	public final void interactWithTarget() {
		if (isCasting())
			return;
		switch (targetType) {
		case 1:
			Monster monster;
			if ((monster = (Monster) GameCanvas.players
					.get("" + targetId)) != null
					&& monster.visible) {
				faceTo(monster.posX, monster.posY);

				// In peace mode (PK setting 0, the only one below level 21) a player is not
				// attacked: FIRE opens the options on that player (handleMapKey).
				if (NetStats.settings[1] == 0) {
					canvas.openReadOnlyList(Strings.playerOptions, monster.charId);
					break;
				}
				// PvP is asked about when either side has flag 6 and the other lacks flag 5; the
				// prompt list gets the name and flag through the pending fields.
				boolean pvp = hasFlag(6) && !monster.hasFlag(5);
				pvp |= monster.hasFlag(6) && !hasFlag(5);
				if (pvp) {
					canvas.openList(Strings.pkPrompt, monster.charId);
					GameCanvas.pendingText = monster.name;
					GameCanvas.pendingTargetFlag = 0;
					break;
				}
				engagedTargets.put("" + targetType + "," + targetId, "");
				setState((byte) 2);
			}
			break;

		case 2:
			if (Npc.all != null
					&& targetId < Npc.all.length
					&& Npc.all[targetId] != null) {
				engagedTargets.put("" + targetType + "," + targetId, "");
				setState((byte) 2);
				faceTo(Npc.all[targetId].posX,
						Npc.all[targetId].posY);
			}
			break;

		case 4:
		case 5:
			engagedTargets.put("" + targetType + "," + targetId, "");
			setState((byte) 6);
			break;
		}
	}

	/**
	 * Setting castFrames to castTime hides the cast bar, so walking cancels its display.
	 */
	private void startMove(byte newDirection) {
		facing = newDirection;
		if (castFrames < castTime)
			castFrames = castTime;
		moving = true;
		direction = newDirection;
		actedThisTick = true;
		if (hasFlag(11)) {
			NetSender.sync();
		}
		setState((byte) 1);
	}

	public final void stopIfMoving() {
		if (moving)
			stopAction();
	}

	/**
	 * Draws the shadow, the body or a death animation, and star icons. Dying here also puts the
	 * player in state 5. Stars come in groups of 5 with frame (stars-1)/5 capped at 2, e.g. 7
	 * stars use frame 1 and show 2 icons centred above the head.
	 */
	public final void render() {
		if (!GameCanvas.renderEnabled)
			return;
		if (isDead()) {
			GameCanvas.actionMenuOpen = false;
			setState((byte) 5);
		}
		int manX = posX - Camera.offsetX;
		int y = posY - Camera.offsetY + 4;
		GameCanvas.drawShadow(manX, y);
		if (isDead()) {
			MapRenderer.drawAnimation(GameCanvas.loadAnimation(3504), manX, y);
		} else {
			// The sprite is mirrored only when facing direction 1 and loaded is false.
			flipMode = direction != 1 || loaded ? (byte) 0
					: (byte) 2;
			drawShadow(manX, y);
			if (isRaised(manX, y - 20)) {
				y -= 20;
			}
			swapClip();
			MapRenderer.drawCharacter(modelId(),
					manX, y, animFrame,
					flipMode == 2, appearance);
			swapClip();
			if (stars > 0) {
				int starFrame = (stars - 1) / 5;
				if (starFrame > 2) {
					starFrame = 2;
				}
				Image image = GameCanvas.getTileImage(0, starFrame + 54);
				int starW = image.getWidth();
				int starCount = (stars - 1) % 5 + 1;
				for (int i = 0; i < starCount; i++) {
					Graphics2.drawImage(GameCanvas.graphics, image, manX
							- ((starW + 3) * starCount / 2)
							+ (i * (starW + 3)) + 2, y - 65, 20);
				}
			}
		}
	}

	/**
	 * Drawn over the map after the bodies (Camera.release draws the player's): the name and what
	 * goes with it, and the effects on the player.
	 */
	public final void drawInfo() {
		paint(true);
	}

	/**
	 * Stacks lines upward from above the head: the name, then the guild with bonus icons, then the
	 * subtitle. Each line moves y up by about a line height, and riding a horse lifts the start by
	 * 20 px. Auto-play or route labels go 20 px below the feet. drawExtras always runs, even
	 * without info.
	 */
	public final void paint(boolean infoFlag) {
		if (infoFlag) {
			GameCanvas.reset();
			int y = posY - (height + 5) - Camera.offsetY - 10;
			if (horse > 0)
				y -= 20;
			int x = (posX - Camera.offsetX) +
					(width >> 1) - 10;
			String label = "";
			if (hasFlag(11)) {
				if (GameCanvas.canShowOverlay())
					label = Strings.autoLabels[0];
				else
					label = Strings.autoLabels[1];
			} else if (autoPath && waypoints != null) {
				label = Strings.autoLabels[2];
			}
			if (!label.equals("")) {
				GameCanvas.reset();
				GameCanvas.instance.hud.drawText(
						x,
						(posY - Camera.offsetY)
								+ 20, label,
						17);
				GameCanvas.reset();
			}
			if (name != null) {
				// Name colour precedence: level below 21 overrides flag 6, which overrides the
				// flag 5 red.
				int color = hasFlag(5) ? 16711680 : 16769565;
				if (hasFlag(6))
					color = 7864064;
				if (charLevel < 21)
					color = 65279;
				GameCanvas.drawOutlinedText(name, posX - Camera.offsetX, y,
						color, 0, 33, !hasFlag(5));
				if (hasFlag(1)) {
					Image image = null;
					if (hasFlag(2)) {
						image = GameCanvas.getTileImage(0, 11);
					} else {
						image = GameCanvas.getTileImage(0, 12);
					}
					Graphics2.drawRegion(GameCanvas.graphics, image, 0, 0,
							image.getWidth(), image.getHeight(),
							0, posX - Camera.offsetX + TextUtil.width(name)
									/ 2 + 5, y - 14, 20);
				}
				if (badge > 0) {
					int badgeGap = 3;
					Image image;
					if (badge == 1) {
						image = GameCanvas.getTileImage(0, 17);
						badgeGap = 5;
					} else {
						image = GameCanvas.getTileImage(0, 18);
					}
					Graphics2.drawImage(GameCanvas.graphics, image, ((posX - Camera.offsetX) - (TextUtil
							.width(name) >> 1))
							- image.getWidth() - 2, y - image.getHeight() - badgeGap, 20);
				}
				y -= GameCanvas.lineHeight - 2;
			}
			if (NetStats.settings[19] == 0
					&& guildName != null
					&& guildName.length() > 0) {
				GameCanvas.drawOutlinedText(guildName, posX - Camera.offsetX, y,
						16101403, 0, 33, true);
				if (bonus > 0)
					ColorPalette.drawIcons(posX - Camera.offsetX
							- TextUtil.width(guildName) / 2
							- 6, y - 3, 6, bonus, 0x28);
				y -= GameCanvas.lineHeight - 3;
			}
			if (subtitle != null
					&& !subtitle.equals("")
					&& !subtitle.equals("Không")
					&& NetStats.settings != null
					&& NetStats.settings[10] == 0) {
				ColorPalette.textMode = 0;
				ColorPalette.drawColoredText(subtitle, posX
						- Camera.offsetX, y, 33,
						ColorPalette.color(11));
				ColorPalette.textMode = 1;
			}
			GameCanvas.reset();
			drawEffects();
			drawStatus();
		}
		drawExtras(infoFlag);
	}

	/**
	 * Puts the player on the map's spawn tile at the tile's bottom centre (x+8, y+16), then
	 * recentres the camera and tells the server. The columns check keeps the modulo and division
	 * from failing on an unloaded map.
	 */
	public final void resetPosition() {
		if (GameCanvas.tileMap.columns <= 0)
			return;
		posX = (short) ((short) (GameCanvas.tileMap.spawnTile % GameCanvas.tileMap.columns * 16) + 8);
		posY = (short) ((short) (GameCanvas.tileMap.spawnTile / GameCanvas.tileMap.columns * 16) + 16);
		updateCamera();
		if (NetStats.get(0) == 0)
			GameCanvas.tileMap.revealed = false;
		GameCanvas.connection.sendRespawn();
		canvas.resetState();
		engagedTargets.clear();
	}

	public static int getWidth2() {
		return 70;
	}

	public static int getHeight() {
		return 70;
	}

	/**
	 * Turns a tap on the map into a route to the picked tile. The bottom 30 px of the screen and
	 * taps while busy are ignored. Dropping waypoints makes the tap replace any server route, and
	 * zeroing the pointer keeps the same tap from routing again.
	 */
	public final void tryAutoMove() {
		if (GameCanvas.canShowOverlay()
				&& GameCanvas.pendingKey == 0 && !isDead()
				&& (GameCanvas.pointerX != 0 || GameCanvas.pointerY != 0)) {
			if (GameCanvas.isBusy())
				return;
			if (GameCanvas.pointerX < 0 || GameCanvas.pointerX > GameCanvas.screenWidth
					|| GameCanvas.pointerY < 0 || GameCanvas.pointerY > GameCanvas.screenHeight - 30)
				return;
			int destTile = ColorPalette.pickedTile();
			if (destTile <= 0)
				return;
			routeTo(destTile);
			if (waypoints != null)
				waypoints = null;
			GameCanvas.pointerX = 0;
			GameCanvas.pointerY = 0;
		}
	}

	/**
	 * A count byte is followed by that many {map id, tile} int pairs; a negative count throws
	 * NegativeArraySizeException. Then it routes to the first usable waypoint.
	 */
	public final void readWaypoints(DataInputStream dis) throws IOException {
		byte length = dis.readByte();
		waypoints = new int[length][2];
		for (int i = 0; i < length; i++) {
			waypoints[i][0] = dis.readInt();
			waypoints[i][1] = dis.readInt();
		}

		loadRoute(true);
		if (path != null && path.length > 0
				&& GameCanvas.player.hasFlag(11)) {
			NetSender.sync();
		}
	}

	/**
	 * Routes to the first waypoint on the current map with a non-zero tile; with none it calls
	 * reset, ending route mode. routing is true only while this runs. An exception skips reset.
	 */
	public final void loadRoute(boolean stop) {
		if (stop) {
			GameCanvas.instance.resetState();
		}
		GameCanvas.routing = true;
		try {
			if (waypoints != null) {
				for (int i = 0; i < waypoints.length; i++) {
					if (GameCanvas.currentMapId == waypoints[i][0]
							&& waypoints[i][1] != 0) {
						routeTo(waypoints[i][1]);
						GameCanvas.routing = false;
						return;
					}

				}

			}
		} catch (Exception exception) {
			GameCanvas.routing = false;
			return;
		}
		reset();
		GameCanvas.routing = false;
	}

	/**
	 * Asks the canvas for a tile path. On success it snaps the player to the first node's centre,
	 * e.g. tile (3, 5) gives (56, 88), and zeroes that node. On failure it sets pendingKey to the
	 * interact key value handleKey uses.
	 */
	private void routeTo(int destTile) {
		path = canvas.findRoute(posX / 16, posY / 16,
				destTile, hasFlag(10));
		if (path != null && path.length > 0) {
			inCombat = true;
			autoPath = true;
			setPosition((short) ((path[0][0] << 4) + 8),
					(short) ((path[0][1] << 4) + 8));
			path[0][0] = 0;
			path[0][1] = 0;
		} else {
			GameCanvas.pendingKey = 131072;
			GameCanvas.routing = false;
			stopAction();
		}
	}

	public final void setGuildName(String newGuild) {
		guildName = newGuild;
	}

	public final void setSubtitle(String newTitle) {
		subtitle = newTitle;
	}

	/**
	 * Centres the camera on the player, or respawns when the player is outside the map, then
	 * clamps to the map edges. During shake, after the decrement, even counts add 4 and then
	 * subtract 2 (net +2) and odd counts subtract 2, so the view jitters by 2 px each way.
	 */
	public final void updateCamera() {
		Camera.offsetX = posX - (GameCanvas.screenWidth >> 1);
		Camera.offsetY = posY - GameCanvas.screenHeight / 2;
		if (posX + width / 2 <= 0
				|| posY <= 0
				|| posX >= GameCanvas.tileMap.pixelWidth
				|| posY >= GameCanvas.tileMap.pixelHeight + 10) {
			resetPosition();
			return;
		}
		if (Camera.offsetX < 0)
			Camera.offsetX = 0;
		if (Camera.offsetY < 0)
			Camera.offsetY = 0;
		if (Camera.offsetX > GameCanvas.tileMap.pixelWidth - GameCanvas.screenWidth)
			Camera.offsetX = GameCanvas.tileMap.pixelWidth
					- GameCanvas.screenWidth;
		if (Camera.offsetY > GameCanvas.tileMap.pixelHeight - GameCanvas.screenHeight)
			Camera.offsetY = GameCanvas.tileMap.pixelHeight
					- GameCanvas.screenHeight;
		// screen shake
		if (canvas.shakeTimer > 0) {
			canvas.shakeTimer--;
			switch (canvas.shakeTimer % 2) {
			case 0:
				Camera.offsetX += 4;
				Camera.offsetY += 4;
				break;

			case 1:
				break;

			default:
				return;
			}
			Camera.offsetX -= 2;
			Camera.offsetY -= 2;
		}
	}

	/**
	 * Clears combo arming, the cast bar and the queued animations before the base stop, so no
	 * later tick resumes them.
	 */
	public final void stopAction() {
		awaitingResult = false;
		castFrames = castTime;
		actionQueue.removeAllElements();
		super.stopAction();
	}

	/**
	 * Keeps state 5 in step with the synced hp: alive leaves death state, dead enters it once and
	 * stops all actions.
	 */
	public final void loadSync(DataInputStream dis) {
		try {
			hp = dis.readInt();
			mp = dis.readInt();
			reviveTime = dis.readLong();
			if (!isDead()) {
				if (state == 5) {
					setState((byte) 0);
				}
				return;
			}
			if (state != 5) {
				setState((byte) 5);
				stopAction();
			}
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Counts down the target-cycling window, forgetting skipped targets when it ends, and every
	 * skill cooldown by one.
	 */
	public final void tickTimers() {
		if (bonusTimer > 0 && --bonusTimer == 0)
			skipTargets.clear();
		if (skills != null) {
			for (int i = 0; i < skills.length; i++)
				if (skills[i].cooldownLeft > 0)
					skills[i].cooldownLeft--;

		}
	}

	public static void clearTarget() {
		bestDistance = 0;
		targetType = 0;
		targetId = 0;
		// Makes the next updateTargetPos move the marker only halfway toward the new position.
		targetChanged = true;
	}

	/**
	 * Inside the cycling window the current target goes on the skip list, so considerTarget moves
	 * on to another candidate.
	 */
	public final void rememberTarget() {
		if (bonusTimer > 0)
			skipTargets.put("" + targetType + "," + targetId, "");
	}

	/**
	 * Offers one candidate for auto-targeting. Base ranges come from attackRanges by type. When
	 * setting 20 is 1 the range is tripled, but only while routing, auto-playing or cycling, and
	 * the candidate is ignored otherwise. An engaged target instead gets twice the base range, and
	 * one behind the facing direction gets half. An attackable player adds 40. Everything is
	 * capped at half the screen minus 10: on 240x320 a type 2 target gets min(80, 110, 150) = 80.
	 */
	public final void considerTarget(byte type, int id, int tx, int ty) {
		if (type == 0 || type >= attackRanges.length)
			return;
		if (type == 1 && (NetStats.settings[7] == 2 || autoPath))
			return;
		if (hasFlag(11) && type != 2)
			return;
		int attackRange = attackRanges[type];
		if (NetStats.settings[20] == 1) {
			if (autoPath || hasFlag(11) || bonusTimer > 0)
				attackRange *= 3;
			else
				return;
		}
		int distance = Geometry.distance(tx, ty, posX, posY);
		// targets already engaged get a doubled range, targets behind the player half
		if (engagedTargets.containsKey("" + type + "," + id)) {
			attackRange = attackRanges[type] << 1;
		} else if (direction == 0 && ty > posY || direction == 2 && ty < posY
				|| direction == 3 && tx > posX || direction == 1 && tx < posX) {
			attackRange /= 2;
		}
		if (type == 1 && canAttackTarget(
				(Monster) GameCanvas.players.get("" + id), false))
			attackRange += 40;
		int maxAllowedRange = Math.min(
				Math.min(attackRange, GameCanvas.screenWidth / 2 - 10),
				GameCanvas.screenHeight / 2 - 10);
		if (distance > maxAllowedRange) {
			if (isTarget(type, id))
				clearTarget();
			return;
		}
		// Outside the cycling window a closer candidate does not replace the current target; a new
		// one is taken only when no target is held or bestDistance is 0.
		if ((bestDistance == 0 || targetType == 0 || bonusTimer > 0
				&& distance < bestDistance)
				&& distance < maxAllowedRange
				&& !skipTargets.containsKey("" + type + "," + id)) {
			bestDistance = distance;
			targetType = type;
			targetId = id;
			targetChanged = true;
		}
	}

	public static boolean isTarget(byte type, int id) {
		return targetType == type && targetId == id;
	}

	/**
	 * Reads the target's current position and drops the target type when it is gone, dead or
	 * already used. The marker position follows it, moving halfway right after a change (100
	 * toward 200 gives 150) and jumping straight there otherwise.
	 */
	public final void updateTargetPos() {
		int tx = posX;
		int ty = posY;
		if (!GameCanvas.visible(lastX, lastY, 50, 50)) {
			clearTarget();
		}
		boolean missing = false;
		switch (targetType) {
		case 1:
			Monster monster;
			if ((monster = (Monster) GameCanvas.players
					.get("" + targetId)) != null) {
				tx = monster.posX;
				ty = monster.posY;
			} else {
				targetType = 0;
			}
			break;

		case 2:
			if (Npc.all == null
					|| targetId >= Npc.all.length
					|| Npc.all[targetId] == null
					|| Npc.all[targetId].hp <= 0
					|| Npc.all[targetId].deathState == 1) {
				targetType = 0;
			} else {
				tx = Npc.all[targetId].posX;
				ty = Npc.all[targetId].posY;
			}
			break;

		case 4:
			if (GameCanvas.mapObjects == null
					|| targetId >= GameCanvas.mapObjects.length
					|| GameCanvas.mapObjects[targetId] == null
					|| GameCanvas.mapObjects[targetId].state == 1) {
				targetType = 0;
			} else {
				tx = GameCanvas.mapObjects[targetId].posX;
				ty = GameCanvas.mapObjects[targetId].posY;
			}
			break;

		case 5:
			missing = true;
			Item item;
			for (int i = 0; i < canvas.groundItems.size(); i++) {
				if ((item = (Item) canvas.groundItems.elementAt(i)).id != targetId)
					continue;
				tx = item.posX;
				ty = item.posY;
				missing = false;
				break;
			}

			if (missing) {
				targetType = 0;
			}
			break;
		}
		if (targetChanged) {
			lastX = (tx + lastX) / 2;
			lastY = (ty + lastY) / 2;
			targetChanged = false;
		} else {
			lastX = tx;
			lastY = ty;
		}
	}

	public final void drawTargetMarker() {
		Animation sprite = GameCanvas.loadAnimation(6001);
		if (GameCanvas.visible(lastX, lastY, width, height)) {
			MapRenderer.drawAnimation(sprite, lastX
					- Camera.offsetX, lastY
					- Camera.offsetY + 17);
		} else {
			clearTarget();
		}
	}

	/**
	 * Reads a count byte and that many skills, then preloads each skill's target effect animation,
	 * or its self effect when it has no target effect.
	 */
	public final void loadSkills(DataInputStream dis) throws IOException {
		byte length = dis.readByte();
		skills = new Skill[length];

		for (int i = 0; i < length; i++)
			skills[i] = new Skill(dis);


		for (int j = 0; j < length; j++)
		{
			if (skills[j].targetEffect > 0)
				GameCanvas.loadAnimation(skills[j].targetEffect);
			else if (skills[j].selfEffect > 0)
				GameCanvas.loadAnimation(skills[j].selfEffect);
		}

	}

	public static void cinitclone() {
		// Indexed by target type 0 to 5; type 0 has range 0 and is rejected before use.
		attackRanges = (new int[] { 0, 50, 80, 50, 70, 70 });

		targetChanged = false;
		bonusMax = 60;
	}

	static boolean loaded;
	static byte targetType;
	static int targetId;
	private static int bestDistance;
	private static int attackRanges[];
	private static int lastX;
	private static int lastY;
	private static boolean targetChanged;
	/**
	 * The skip list belongs to each instance, while the timer that empties it is static.
	 */
	private Hashtable skipTargets = new Hashtable();
	private static byte bonusTimer;
	private static byte bonusMax;

	/**
	 * Resets every static to its default and nulls attackRanges, so considerTarget needs
	 * cinitclone to run again first.
	 */
	public static void clears() {
		inCombat = false;
		loaded = false;
		targetType = 0;
		targetId = 0;
		bestDistance = 0;
		attackRanges = null;

		lastX = 0;
		lastY = 0;
		targetChanged = false;
		bonusTimer = 0;
		bonusMax = 0;
	}


}
