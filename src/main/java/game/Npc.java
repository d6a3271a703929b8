package game;

/**
 * A monster on the map. The canvas keeps the monsters of the current map in the array all (made
 * by GameCanvas.allocNpcs), and the monster templates in the tables below (made by allocNpcTables).
 */
public final class Npc extends Actor {

    public static Npc[] all;

    public static short[] ids;
    public static String[] names;
    public static short[] icons;
    public static int[] prices;
    public static byte[] types;
    public static byte[] levels;
    public static byte[] classes;
    public static short[] attacks;
    public static short[] defenses;
    public static byte[] genders;
    public static byte[] flags;

    /** Zone of the map the monster belongs to; auto-fight asks for monsters of the player's zone. */
    public int zoneId;
    /** 1 while the monster's death plays; it is then no longer a target. */
    public byte deathState;
    public int maxHp;

    /** Frames the death plays; a monster turns on one within CHASE_RANGE pixels and walks to REACH of it. */
    private static final int DEATH_FRAMES = 10;
    private static final int CHASE_RANGE = 160;
    private static final int REACH = 24;

    /** The one the monster has turned on, or null. */
    private Actor foe;
    private int deathFrames;

    public Npc() {
        super((byte) 2);
        width = 24;
        height = 24;
    }

    /**
     * One world tick: a dying monster plays its death, then is gone until the server brings it
     * back; a living one walks toward the one it turned on while that one lives and stays near,
     * and strikes once it stands within reach.
     */
    public final void update() {
        updateEffects();
        if (deathState == 1) {
            if (++deathFrames >= DEATH_FRAMES) {
                deathState = 0;
                deathFrames = 0;
                foe = null;
            }
            return;
        }
        if (hp <= 0) {
            return;
        }
        if (foe != null && (foe.isDead() || Geometry.distance(posX, posY, foe.posX, foe.posY) > CHASE_RANGE)) {
            foe = null;
        }
        if (foe == null) {
            setAnimation(0);
        } else if (Geometry.distance(posX, posY, foe.posX, foe.posY) > REACH) {
            walkTo(foe.posX, foe.posY, 2);
        } else {
            faceTo(foe.posX, foe.posY);
            setAnimation(6);
        }
        MapRenderer.advanceFrame(modelId(), animFrame);
    }

    /** Whether the monster is left out of the auto-fight requests: dead, or its death playing. */
    public final boolean isHidden() {
        return hp <= 0 || deathState == 1;
    }

    /** The monster turns on the one who hit it. */
    public final void aggroOn(Actor attacker) {
        foe = attacker;
        faceTo(attacker.posX, attacker.posY);
    }

    /** The monster reels from a hit: it is pushed a few pixels back, away from the one it faces. */
    public final void stagger() {
        int back = (direction + 2) % 4;
        if (canMove(back, 6, false)) {
            posX += stepX[back] * 6;
            posY += stepY[back] * 6;
        }
    }

    /**
     * Draws the monster (no art ships: a plain square, grey while it dies) with its name over it,
     * yellow while it is the player's target, then the effects on it, the numbers of its hits and
     * its hp bar.
     */
    public final void render() {
        int x = posX - Camera.offsetX;
        int y = posY - Camera.offsetY;
        GameCanvas.graphics.setColor(deathState == 1 ? 8421504 : 10498080);
        GameCanvas.graphics.fillRect(x - width / 2, y - height, width, height);
        MapRenderer.drawCharacter(modelId(), x, y, animFrame, direction == 1, appearance);
        boolean targeted = PlayerCharacter.targetType == 2 && all[PlayerCharacter.targetId] == this;
        GameCanvas.drawOutlinedText(name, x, y - height - 8, targeted ? 16776960 : 16777215, 0, 33, true);
        drawEffects();
        drawStatus();
        drawExtras(true);
    }
}
