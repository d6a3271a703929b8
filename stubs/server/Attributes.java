package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The stand-in server's attribute points: each character's four attributes, the points placed on
 * them and its unspent points. A save (message 2114) that places no more than the unspent points
 * is applied, a reset ("Tẩy Tủy", S:12811) gives the placed points back; both change the
 * character's most HP and MP as the client's bonus preview shows, and answer with the panel and
 * the stats.
 */
final class Attributes {

    static final int SAVE = 2114;
    static final int RESET = 12811;

    /** What a new character starts with. */
    static final int BASE = 5;
    static final int POINTS = 10;

    /** HP and MP a point adds, by class (job % 3) and attribute: the client's bonuses 4 and 5. */
    private static final int[][][] BONUS = {
        {{0, 0}, {3, 0}, {0, 12}, {15, 0}},
        {{0, 4}, {0, 0}, {0, 12}, {15, 0}},
        {{0, 0}, {0, 0}, {0, 12}, {15, 0}}
    };

    /** A character's points: placed on each attribute, and unspent. */
    static final class Points {
        final short[] placed = new short[4];
        int unspent = POINTS;
    }

    private final Hashtable points = new Hashtable();

    private synchronized Points points(GameServer.CharacterEntry c) {
        Points p = (Points) points.get(c);
        if (p == null) {
            points.put(c, p = new Points());
        }
        return p;
    }

    /** The points of a save (four shorts), or S:12811&0. */
    void answer(GameServer.Session session, int id, DataInputStream request) throws IOException {
        GameServer.CharacterEntry c = session.character;
        if (c == null) {
            return;
        }
        Points p = points(c);
        int sign = 1;
        short[] change = p.placed;
        if (id == SAVE) {
            sign = -1;
            change = new short[4];
            int total = 0;
            boolean negative = false;
            for (int i = 0; i < 4; i++) {
                change[i] = request.readShort();
                total += change[i];
                negative |= change[i] < 0;
            }
            if (negative || total > p.unspent) {
                GameServer.notice(session.out, "Không đủ điểm tiềm năng!");
                send(session);
                return;
            }
        }
        // a save takes its points from the unspent ones; a reset gives every placed point back
        for (int i = 0; i < 4; i++) {
            int n = change[i];
            p.unspent += sign * n;
            p.placed[i] -= sign * n;
            c.maxHp -= sign * n * BONUS[c.job % 3][i][0];
            c.maxMp -= sign * n * BONUS[c.job % 3][i][1];
        }
        c.hp = Math.min(c.hp, c.maxHp);
        c.mp = Math.min(c.mp, c.maxMp);
        send(session);
        World.sendStats(session.out, c);
    }

    /**
     * ALLOCATION, as CharMenu.readAllocation reads it: each attribute and the unspent points, then
     * the points placed on each and their sum (what a reset gives back).
     */
    void send(GameServer.Session session) throws IOException {
        Points p = points(session.character);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        int placed = 0;
        for (int i = 0; i < 4; i++) {
            data.writeShort(BASE + p.placed[i]);
            placed += p.placed[i];
        }
        data.writeShort(p.unspent);
        for (int i = 0; i < 4; i++) {
            data.writeShort(p.placed[i]);
        }
        data.writeShort(placed);
        GameServer.send(session.out, GameServer.ALLOCATION, bytes.toByteArray());
    }
}
