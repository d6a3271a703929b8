package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A character on the map: the own player (PlayerCharacter, kind 0), another player (Monster,
 * kind 1) or a monster (Npc, kind 2). It holds what the server tells about it (position, stats,
 * look, flags), the effects on it, its animation frame and the steps that move it. Positions are
 * world pixels at the character's feet.
 */
public class Actor {

    /** Pairs {animation id, id drawn in its place}. The pairs are not in the code. */
    public static int[][] animationAliases = new int[0][];
    /** Pause after a finished combo, in seconds. */
    public static int[] attackDelays = {1};
    /** Reach of a plain attack in pixels, by class (appearance[0]); the values are not in the code. */
    public static int[] jobRanges = {50, 50, 50};
    /** Self effects that shake the screen; the ids are not in the code. */
    public static int[] shakeEffects = new int[0];
    /** One pixel in direction 0 up, 1 right, 2 down, 3 left. */
    public static int[] stepX = {0, 1, 0, -1};
    public static int[] stepY = {-1, 0, 1, 0};

    public static boolean autoFight;
    public static byte actionMode;

    public GameCanvas canvas;
    public int charId;
    public String name = "";
    public short posX;
    public short posY;
    public int hp;
    public short charLevel;
    public int exp;
    /** Class, sex, then three look bytes (the preview's setLayout values); [3] picks the portrait. */
    public byte[] appearance = new byte[5];
    /** Current action in [0], its frame in [1] (see MapRenderer). */
    public short[] animFrame = new short[3];
    /** Actions (Integer) still to play after the current one. */
    public Vector actionQueue = new Vector();
    /** Set while the character follows a route. */
    public boolean autoPath;
    /** Set while a direction key walks the character. */
    public boolean moving;
    public byte direction;
    public byte state;
    /** 2 draws the character mirrored. */
    public byte flipMode;
    public int width;
    public int height;
    /** Mount; above 0 the character rides. */
    public byte horse;
    public byte horseType;
    public byte country;
    public byte stars;
    public byte badge;
    public byte layer;
    public long reviveTime;
    /** Route as tile columns and rows; a used node is set to 0. */
    public byte[][] path;
    public byte code;
    public byte vipLevel;
    public String pkTitle = "";
    public int pkPoints;
    public Vector pendingTargets = new Vector();
    public Vector pendingMoves = new Vector();

    /** Flags from the server, bit n for hasFlag(n). */
    int flagBits;
    byte weapon;
    byte weaponGrade;
    /** Effects on the character: {id, level, ticks left}. */
    private Vector effects = new Vector();

    public Actor(byte kind) {
        if (kind == 0) {
            Player.self = this;
        }
    }

    public final boolean hasFlag(int bit) {
        return (flagBits & (1 << bit)) != 0;
    }

    public final boolean isDead() {
        return hp <= 0;
    }

    /** Whether the player's mode is PK: flag 5, which also draws the name red. */
    public final boolean isPkMode() {
        return hasFlag(5);
    }

    public final void setPosition(short x, short y) {
        posX = x;
        posY = y;
    }

    /** Plays action from its first frame, unless it is already playing. */
    public final void setAnimation(int action) {
        if (animFrame[0] != action) {
            MapRenderer.setFrame(MapRenderer.model(modelId()), animFrame, action);
        }
    }

    /** The id of the character's model in MapRenderer.models: its sex. */
    public final int modelId() {
        return appearance[1];
    }

    public final boolean isHitFrame() {
        return MapRenderer.isHit(MapRenderer.model(modelId()), animFrame);
    }

    public final void setWeapon(int weapon) {
        this.weapon = (byte) weapon;
    }

    public final void setWeaponGrade(byte grade) {
        weaponGrade = grade;
    }

    /** Pixels per tick: 4 on foot, 6 riding. */
    public final int speed() {
        return horse > 0 ? 6 : 4;
    }

    /** Turns toward (x, y) along the longer axis. */
    public final void faceTo(int x, int y) {
        int dx = x - posX;
        int dy = y - posY;
        if (dx == 0 && dy == 0) {
            return;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            direction = dx > 0 ? (byte) 1 : (byte) 3;
        } else {
            direction = dy > 0 ? (byte) 2 : (byte) 0;
        }
    }

    /** Whether a step of speed pixels in direction dir stays on walkable map (any map point with through). */
    public final boolean canMove(int dir, int speed, boolean through) {
        return GameCanvas.isInsideMap(posX + stepX[dir] * speed, posY + stepY[dir] * speed, through);
    }

    /** Takes one step of at most speed pixels toward (x, y), along the longer axis. */
    public final void walkTo(int x, int y, int speed) {
        faceTo(x, y);
        int left = Math.abs(direction % 2 == 1 ? x - posX : y - posY);
        int step = Math.min(speed, left);
        if (step > 0 && canMove(direction, step, hasFlag(10))) {
            posX += stepX[direction] * step;
            posY += stepY[direction] * step;
        }
        setAnimation(horse > 0 ? 0 : 3);
    }

    /** Ends the current action: the character stands. */
    public void stopAction() {
        state = 0;
        moving = false;
    }

    /** Whether the character rides; the rider is drawn 20 px higher. */
    public final boolean isRaised(int x, int y) {
        return horse > 0;
    }

    /** Puts effect id at level on the character for time ticks, or one play of its animation when time is 0. */
    public final void addEffect(int id, int level, int time) {
        if (time <= 0) {
            time = MapRenderer.frameCount(GameCanvas.loadAnimation(id), 0);
        }
        effects.addElement(new int[] {id, level, time});
    }

    /** Shows effect animation id once over the character. */
    public final void playEffect(int id) {
        addEffect(id, 0, 0);
    }

    public final boolean hasEffect(int id) {
        for (int i = 0; i < effects.size(); i++) {
            if (((int[]) effects.elementAt(i))[0] == id) {
                return true;
            }
        }
        return false;
    }

    /** Counts the effects down by one tick and drops the ones that ended. */
    public final void updateEffects() {
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] effect = (int[]) effects.elementAt(i);
            if (--effect[2] <= 0) {
                effects.removeElementAt(i);
            }
        }
    }

    public final void drawEffects() {
        for (int i = 0; i < effects.size(); i++) {
            int[] effect = (int[]) effects.elementAt(i);
            MapRenderer.drawAnimation(GameCanvas.loadAnimation(effect[0]), posX - Camera.offsetX,
                    posY - Camera.offsetY);
        }
    }

    /** Drops the character's effects and queued actions. */
    public final void dispose() {
        effects.removeAllElements();
        actionQueue.removeAllElements();
    }

    /** Called when the game is shown again; the art is shared in MapRenderer, so there is none to reload. */
    public final void reload() {
    }

    /** The actor the player has targeted: type 1 another player, type 2 a monster; otherwise null. */
    public final Actor getTarget() {
        int id = PlayerCharacter.targetId;
        switch (PlayerCharacter.targetType) {
        case 1:
            return (Actor) GameCanvas.players.get("" + id);
        case 2:
            return Npc.all != null && id >= 0 && id < Npc.all.length ? Npc.all[id] : null;
        default:
            return null;
        }
    }

    /**
     * Whether, in auto-fight (flag 11), the target stands within the character's reach, so that
     * a walk toward it ends in an attack.
     */
    public final boolean canAttack(Actor target) {
        return hasFlag(11) && target != null && !target.isDead()
                && Geometry.distance(posX, posY, target.posX, target.posY) <= jobRanges[appearance[0]];
    }

    /** Ends the walk and attacks the target. */
    public final void attack() {
        autoFight = true;
        path = null;
        autoPath = false;
        PlayerCharacter.inCombat = false;
        ((PlayerCharacter) this).interactWithTarget();
    }

    /** Out of a walk: an attack whose target has gone from the map ends. */
    public final void stopAttack() {
        if (state == 2 && getTarget() == null) {
            stopAction();
        }
    }

    /**
     * Damage reported for hit number step of a combo: 10, two a level and three a weapon grade; the
     * finishing move (a step past the four combo hits) deals double.
     */
    public final int damageFor(int step) {
        int damage = 10 + 2 * charLevel + 3 * weaponGrade;
        return step > 4 ? damage * 2 : damage;
    }

    /**
     * Moves on along the route: a step toward the centre of its first tile not yet reached, which
     * is marked used once the character stands on it; the player may step onto a gate on the way.
     * A route walked to its end stops the character. A player following the server's route with
     * none on this map (a gate has just brought it here) takes the route's part on this map.
     */
    public final void approachTarget() {
        PlayerCharacter player = GameCanvas.player;
        if (path == null) {
            if (autoPath && this == player) {
                player.loadRoute(false);
            }
            return;
        }
        for (int i = 0; i < path.length; i++) {
            if (path[i][0] != 0 || path[i][1] != 0) {
                int x = (path[i][0] << 4) + 8;
                int y = (path[i][1] << 4) + 8;
                walkTo(x, y, speed());
                if (posX == x && posY == y) {
                    path[i][0] = 0;
                    path[i][1] = 0;
                }
                if (this == player) {
                    player.checkTileEvents();
                }
                return;
            }
        }
        path = null;
        autoPath = false;
        PlayerCharacter.inCombat = false;
        stopAction();
    }

    /**
     * Each frame of the map screen, for the player: a tap on the map routes it to the tapped tile,
     * and a position it has reached goes to the server.
     */
    public final void updateMovement() {
        ((PlayerCharacter) this).tryAutoMove();
        NetSender.sync();
    }

    /** The mount's shadow: a rider stands on a second, wider shadow under the character's own. */
    public final void drawShadow(int x, int y) {
        if (horse > 0) {
            GameCanvas.graphics.setColor(1145324612);
            GameCanvas.graphics.fillArc(x - 26, y - 8, 52, 16, 0, 360);
        }
    }

    /** The clip swapClip keeps while the body is drawn; null between the pairs. */
    private static int[] keptClip;

    /**
     * Called in pairs around drawing the character's body: the first call keeps the clip in force
     * and clips to the map view, the second puts the kept clip back.
     */
    public final void swapClip() {
        Graphics g = GameCanvas.graphics;
        if (keptClip == null) {
            keptClip = new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        } else {
            g.setClip(keptClip[0], keptClip[1], keptClip[2], keptClip[3]);
            keptClip = null;
        }
    }

    /** Numbers rising over the character: {value, kind (as GameCanvas.drawHitNumber takes it), frame}. */
    private Vector hits = new Vector();

    /** Shows value rising over the character for HIT_FRAMES frames; nothing when it is not positive. */
    public final void showHit(int value, byte kind) {
        if (value > 0) {
            hits.addElement(new int[] {value, kind, 0});
        }
    }

    private static final int HIT_FRAMES = 7;

    /** The numbers of the hits and heals on the character, each a frame higher, dropped at the top. */
    public final void drawStatus() {
        for (int i = hits.size() - 1; i >= 0; i--) {
            int[] hit = (int[]) hits.elementAt(i);
            GameCanvas.drawHitNumber(posX - Camera.offsetX, posY - Camera.offsetY - height, hit[0], (byte) hit[2],
                    (byte) hit[1], this == Player.self);
            if (++hit[2] >= HIT_FRAMES) {
                hits.removeElementAt(i);
            }
        }
    }

    /** The player's cast bar; with info, a monster's hp bar over it. */
    public final void drawExtras(boolean withInfo) {
        if (this instanceof PlayerCharacter) {
            ((PlayerCharacter) this).drawCastProgress();
        } else if (withInfo && this instanceof Npc && ((Npc) this).maxHp > 0) {
            Graphics g = GameCanvas.graphics;
            int x = posX - Camera.offsetX - 12;
            int y = posY - Camera.offsetY - height - 4;
            g.setColor(0);
            g.fillRect(x, y, 24, 3);
            g.setColor(16711680);
            g.fillRect(x, y, 24 * Math.min(hp, ((Npc) this).maxHp) / ((Npc) this).maxHp, 3);
        }
    }
}
