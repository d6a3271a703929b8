package game;

/**
 * A monster on the map. The canvas keeps the monsters of the current map in the array all (made
 * by GameCanvas.allocUnits), and the monster templates in the tables below (made by allocItems).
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

    public Npc() {
        super((byte) 2);
    }

    /** One world tick: moves and animates the monster. */
    public final void update() {
        // GAP: Job 7 – Fight (monsters and players, skills, auto-fight, PK)
    }

    /** Whether the monster is left out of the auto-fight requests. */
    public final boolean isHidden() {
        // GAP: Job 7 – Fight (monsters and players, skills, auto-fight, PK)
        return false;
    }

    /** The monster turns on the one who hit it. */
    public final void aggroOn(Actor attacker) {
        // GAP: Job 7 – Fight (monsters and players, skills, auto-fight, PK)
    }

    /** The monster reels from a hit. */
    public final void stagger() {
        // GAP: Job 7 – Fight (monsters and players, skills, auto-fight, PK)
    }
}
