package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Fighting in the stand-in server's world: the monsters of each map, hit by the damage the client
 * reports and hitting back, dying for exp and back on their place RESPAWN_MS later; players hit by
 * players where the client's PK rule lets them; skills with the mana they cost and their cooldown; a character's death and revival,
 * where it fell or on the map's spawn tile; the quick slots (the skills, the potions of the bag,
 * two shortcut actions), a potion restoring hp or mp and used up; the flags that carry the PK
 * mode, auto-fight and the PK points.
 */
final class Fights {

    /** A monster: its map, name, level, hp, the damage it hits back with, the exp it gives, its place. */
    static final class Monster {
        final int mapId;
        final String name;
        final short level;
        final int maxHp;
        final int attack;
        final int exp;
        final short x;
        final short y;
        int hp;

        Monster(int mapId, String name, int level, int maxHp, int attack, int exp, int x, int y) {
            this.mapId = mapId;
            this.name = name;
            this.level = (short) level;
            this.maxHp = maxHp;
            this.attack = attack;
            this.exp = exp;
            this.x = (short) x;
            this.y = (short) y;
            hp = maxHp;
        }
    }

    /** The monsters, in the bottom rows of the maps; the client names one by its place on its map. */
    final Monster[] monsters = {
        new Monster(1, "Thỏ Hoang", 1, 60, 4, 10, 168, 300),
        new Monster(1, "Gà Rừng", 2, 80, 6, 15, 280, 300),
        new Monster(2, "Sói Xám", 5, 200, 15, 40, 104, 300),
        new Monster(2, "Sói Xám", 5, 200, 15, 40, 232, 300),
        new Monster(3, "Gấu Đá", 10, 500, 40, 100, 168, 300)};

    static final int RESPAWN_MS = 10000;
    /** A level for each EXP_PER_LEVEL exp, from level 1: level 21 after a few minutes of auto-fight. */
    static final int EXP_PER_LEVEL = 10;

    /**
     * The skills every character has: id, range, cast frames, cooldown in seconds, mana, damage.
     * They are cast on a target (kind 1) and have no effects (no art ships); skill s sits on quick
     * slot s.
     */
    static final int[][] SKILLS = {{101, 100, 5, 3, 20, 40}, {102, 150, 8, 8, 50, 90}};

    /** Potions: the bag item id and what it restores, 29 hp or 30 mp (as the client's slots name them). */
    static final int[][] POTIONS = {{29, 29}, {1, 29}, {30, 30}, {2, 30}};
    static final int POTION_AMOUNT = 100;
    static final int POTION_COOLDOWN = 3;

    /**
     * The quick slots, {kind, id}: the two skills (kind 4), the hp and mp potions (kind 1, by what
     * they restore), the equipment panel (action 6) and the world map (action 12); the rest empty.
     */
    static final int[][] SLOTS = {{4, 101}, {4, 102}, {1, 29}, {1, 30}, {-1, 6}, {-1, 12}};

    /** Flags of a character: 5 free PK, 6 peace (the PK mode, setting 1), 11 auto-fight. */
    static final int PK = 1 << 5;
    static final int PEACE = 1 << 6;
    static final int AUTO = 1 << 11;

    /** What the server keeps for a character beside its hp and mp: when each quick slot is ready, auto-fight. */
    static final class Fighter {
        final long[] ready = new long[16];
        boolean auto;
    }

    private static final Hashtable fighters = new Hashtable();
    private final GameServer server;
    private final Timer timer = new Timer(true);

    Fights(GameServer server) {
        this.server = server;
    }

    private static synchronized Fighter fighter(GameServer.CharacterEntry c) {
        Fighter f = (Fighter) fighters.get(c);
        if (f == null) {
            fighters.put(c, f = new Fighter());
        }
        return f;
    }

    void answer(GameServer.Session session, int id, DataInputStream request) throws IOException {
        GameServer.CharacterEntry c = session.character;
        // The dead do nothing but answer the death question.
        if (c == null || c.hp <= 0 && id != GameServer.REVIVE) {
            return;
        }
        Fighter f = fighter(c);
        long now = System.currentTimeMillis();
        switch (id) {
            case GameServer.ATTACK: {
                int kind = request.readByte();
                int target = request.readInt();
                hit(session, kind, target, request.readInt());
                break;
            }
            case GameServer.SKILL: {
                int skill = request.readShort();
                int kind = request.readByte();
                int target = request.readInt();
                for (int s = 0; s < SKILLS.length; s++) {
                    if (SKILLS[s][0] == skill && c.mp >= SKILLS[s][4] && now >= f.ready[s]
                            && (kind != 1 || victim(session, target) != null)) {
                        c.mp -= SKILLS[s][4];
                        f.ready[s] = now + SKILLS[s][3] * 1000;
                        sync(session);
                        slots(session);
                        hit(session, kind, target, SKILLS[s][5] + 2 * c.level);
                    }
                }
                break;
            }
            case GameServer.REVIVE:
                // 1: where the character fell; 0: on the spawn tile, where the client puts it.
                if (c.hp <= 0) {
                    c.hp = c.maxHp;
                    if (request.readByte() == 0) {
                        World.map(c.mapId).putOnSpawn(c);
                    }
                    sync(session);
                    server.travel.toMap(c.mapId, session, GameServer.ACTOR, Travel.actor(c));
                }
                break;
            case GameServer.USE_SLOT: {
                int slot = request.readByte();
                Items.Stack potion = slot >= 0 && slot < SLOTS.length && SLOTS[slot][0] == 1
                        ? potion(c.bag, SLOTS[slot][1]) : null;
                if (potion == null || now < f.ready[slot]) {
                    break;
                }
                Items.take(c.bag, potion.serial, 1);
                if (SLOTS[slot][1] == 29) {
                    c.hp = Math.min(c.maxHp, c.hp + POTION_AMOUNT);
                } else {
                    c.mp = Math.min(c.maxMp, c.mp + POTION_AMOUNT);
                }
                f.ready[slot] = now + POTION_COOLDOWN * 1000;
                sync(session);
                Items.send(session);
                break;
            }
            case GameServer.AUTO_REQUEST:
                // Auto-fight finds no monster in the zone (the map): it ends.
                request.readInt();
                for (int i = 0; i < monsters.length; i++) {
                    if (monsters[i].mapId == c.mapId && monsters[i].hp > 0) {
                        return;
                    }
                }
                if (f.auto) {
                    f.auto = false;
                    flags(session);
                    Menus.toast(session.out, "Không còn quái vật, đã dừng tự động đánh");
                }
                break;
        }
    }

    /** The auto-fight command: turns the character's flag 11 on or off. */
    void toggleAuto(GameServer.Session session) throws IOException {
        Fighter f = fighter(session.character);
        f.auto = !f.auto;
        flags(session);
        Menus.toast(session.out, f.auto ? "Bắt đầu tự động đánh" : "Đã dừng tự động đánh");
    }

    /**
     * A hit of the character of session: on monster n of its map (kind 2), which hits back while
     * it lives and gives its exp when it dies; or on the player with id n there (kind 1), whose
     * death gives the character a PK point.
     */
    private void hit(GameServer.Session session, int kind, int n, int damage) throws IOException {
        GameServer.CharacterEntry c = session.character;
        if (kind == 1) {
            GameServer.Session other = victim(session, n);
            if (other != null) {
                GameServer.CharacterEntry o = other.character;
                o.hp = Math.max(0, o.hp - damage);
                sync(other);
                server.travel.toMap(o.mapId, other, GameServer.ACTOR, Travel.actor(o));
                if (o.hp == 0) {
                    c.pkPoints++;
                    flags(session);
                }
            }
            return;
        }
        final Monster m = monster(c.mapId, n);
        if (m == null) {
            return;
        }
        synchronized (this) {
            if (m.hp <= 0) {
                return;
            }
            m.hp = Math.max(0, m.hp - damage);
        }
        server.travel.toMap(m.mapId, null, GameServer.NPC, npc(m, n));
        if (m.hp == 0) {
            c.exp += m.exp;
            c.level = (short) (1 + c.exp / EXP_PER_LEVEL);
            World.sendStats(session.out, c);
            final int place = n;
            timer.schedule(new TimerTask() {
                public void run() {
                    synchronized (Fights.this) {
                        m.hp = m.maxHp;
                    }
                    server.travel.toMap(m.mapId, null, GameServer.NPC, npc(m, place));
                }
            }, RESPAWN_MS);
        } else {
            c.hp = Math.max(0, c.hp - m.attack);
            sync(session);
            server.travel.toMap(c.mapId, session, GameServer.ACTOR, Travel.actor(c));
        }
    }

    /**
     * The session of the living player with id n on the map of session's character, when the
     * client's rule (PlayerCharacter.canAttackTarget) lets that character hit it, for what is kept
     * here: in peace (PK mode 0) only from level 21 and only a player in free PK (mode 1); a player
     * in peace only by one in free PK and from its level 21; otherwise no member of its own party.
     */
    private GameServer.Session victim(GameServer.Session session, int n) {
        GameServer.CharacterEntry c = session.character;
        Object[] all = server.sessions.toArray();
        for (int i = 0; i < all.length; i++) {
            GameServer.Session other = (GameServer.Session) all[i];
            GameServer.CharacterEntry o = other.character;
            if (o != null && o.id == n && o.mapId == c.mapId && o.hp > 0) {
                if (c.settings[1] == 0) {
                    return c.level >= 21 && o.settings[1] == 1 ? other : null;
                }
                if (o.settings[1] == 0) {
                    return c.settings[1] == 1 && o.level >= 21 ? other : null;
                }
                return server.social.together(session, other) ? null : other;
            }
        }
        return null;
    }

    /** Monster n of the map, or null. */
    private Monster monster(int mapId, int n) {
        for (int i = 0, k = 0; i < monsters.length; i++) {
            if (monsters[i].mapId == mapId && k++ == n) {
                return monsters[i];
            }
        }
        return null;
    }

    /** What the item restores: 29 hp, 30 mp, 0 for an item that is no potion. */
    private static int restores(int itemId) {
        for (int p = 0; p < POTIONS.length; p++) {
            if (POTIONS[p][0] == itemId) {
                return POTIONS[p][1];
            }
        }
        return 0;
    }

    /** The first stack of the bag holding a potion that restores what (29 hp, 30 mp), or null. */
    private static Items.Stack potion(Vector bag, int what) {
        for (int i = 0; i < bag.size(); i++) {
            if (restores(((Items.Stack) bag.elementAt(i)).id) == what) {
                return (Items.Stack) bag.elementAt(i);
            }
        }
        return null;
    }

    /**
     * The character of session has come onto its map: the monsters there (NPCS), its quick slots,
     * its flags to all on the map and theirs to it, and its hp (dead, it is asked to revive).
     */
    void arrive(GameServer.Session session) throws IOException {
        GameServer.CharacterEntry c = session.character;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(c.mapId);                 // the zone: one a map
        int count = 0;
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i].mapId == c.mapId) {
                count++;
            }
        }
        data.writeByte(count);
        for (int i = 0; i < monsters.length; i++) {
            Monster m = monsters[i];
            if (m.mapId == c.mapId) {
                data.writeUTF(m.name);
                data.writeShort(m.level);
                data.writeInt(m.hp);
                data.writeInt(m.maxHp);
                data.writeShort(m.x);
                data.writeShort(m.y);
                data.writeInt(m.mapId);
            }
        }
        GameServer.send(session.out, GameServer.NPCS, bytes.toByteArray());
        slots(session);
        Object[] all = server.sessions.toArray();
        for (int i = 0; i < all.length; i++) {
            GameServer.CharacterEntry other = ((GameServer.Session) all[i]).character;
            if (all[i] != session && other != null && other.mapId == c.mapId) {
                GameServer.send(session.out, GameServer.FLAGS, flags(other));
            }
        }
        flags(session);
        sync(session);
    }

    /** FLAGS of the character of session, to everyone on its map. */
    void flags(GameServer.Session session) throws IOException {
        server.travel.toMap(session.character.mapId, null, GameServer.FLAGS, flags(session.character));
    }

    private static byte[] flags(GameServer.CharacterEntry c) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(c.id);
        data.writeInt((c.settings[1] == 0 ? PEACE : c.settings[1] == 1 ? PK : 0) | (fighter(c).auto ? AUTO : 0));
        data.writeInt(c.pkPoints);
        return bytes.toByteArray();
    }

    /** NPC: monster n of its map, its hp and place. */
    private static byte[] npc(Monster m, int n) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        try {
            data.writeByte(n);
            data.writeInt(m.hp);
            data.writeShort(m.x);
            data.writeShort(m.y);
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }

    /** SYNC: the character's hp, mp and revive time (none is kept). */
    private static void sync(GameServer.Session session) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(session.character.hp);
        data.writeInt(session.character.mp);
        data.writeLong(0);
        GameServer.send(session.out, GameServer.SYNC, bytes.toByteArray());
    }

    /**
     * QUICK_SLOTS: the sixteen slots, each its id, kind, the potion it is, its amount (the potions
     * of the bag, or the skill's mana), and the seconds left of its cooldown and the whole of it.
     * It follows every BAG of the whole bag.
     */
    static void slots(GameServer.Session session) throws IOException {
        GameServer.CharacterEntry c = session.character;
        Fighter f = fighter(c);
        long now = System.currentTimeMillis();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        for (int s = 0; s < 16; s++) {
            int kind = s < SLOTS.length ? SLOTS[s][0] : 0;
            int id = s < SLOTS.length ? SLOTS[s][1] : 0;
            int amount = 0;
            int cooldown = 0;
            if (kind == 4) {
                amount = SKILLS[s][4];
                cooldown = SKILLS[s][3];
            } else if (kind == 1) {
                for (int i = 0; i < c.bag.size(); i++) {
                    Items.Stack stack = (Items.Stack) c.bag.elementAt(i);
                    if (restores(stack.id) == id) {
                        amount += stack.quantity;
                    }
                }
                cooldown = POTION_COOLDOWN;
            }
            data.writeShort(id);
            data.writeByte(kind);
            data.writeByte(kind == 1 ? id : 0);
            data.writeShort(amount);
            data.writeShort((int) Math.max(0, (f.ready[s] - now + 999) / 1000));
            data.writeShort(cooldown);
        }
        GameServer.send(session.out, GameServer.QUICK_SLOTS, bytes.toByteArray());
    }

    /** SKILLS as PlayerCharacter.loadSkills reads them. */
    static void writeSkills(DataOutputStream data) throws IOException {
        data.writeByte(SKILLS.length);
        for (int s = 0; s < SKILLS.length; s++) {
            data.writeShort(SKILLS[s][0]);
            data.writeByte(1);                  // kind: on a target
            data.writeShort(SKILLS[s][1]);
            data.writeShort(0);                 // no effects on the caster or the target
            data.writeByte(0);
            data.writeShort(0);
            data.writeByte(0);
            data.writeByte(0);                  // weapon shown
            data.writeByte(SKILLS[s][2]);
            data.writeShort(SKILLS[s][3]);
            data.writeShort(SKILLS[s][4]);
        }
    }
}
