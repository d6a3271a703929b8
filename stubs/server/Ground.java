package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * What lies on the stand-in server's maps: ground items, which a pick-up moves into the
 * character's bag unless its level is below the item's, and map objects, which give what they hold
 * once, when opened. Both stay gone for everyone while the server runs.
 */
final class Ground {

    /** An item on the ground or an object on a map, and the bag item it gives. */
    static final class Lying {
        /** For an item, the id the client picks it up by. */
        final int id;
        final int mapId;
        final short x;
        final short y;
        final int itemId;
        final String name;
        /** An item below this level is not for the character (status 2 on the client). */
        final short minLevel;
        /** Picked up, or opened. */
        boolean gone;

        Lying(int id, int mapId, int x, int y, int itemId, String name, int minLevel) {
            this.id = id;
            this.mapId = mapId;
            this.x = (short) x;
            this.y = (short) y;
            this.itemId = itemId;
            this.name = name;
            this.minLevel = (short) minLevel;
        }
    }

    /** Ground items on map 1 left and right of the spawn tile, and one in the bamboo forest. */
    final Lying[] items = {
        new Lying(1, 1, 104, 208, 29, "Bình máu", 1),
        new Lying(2, 1, 264, 208, 31, "Kiếm Thanh Đồng", 10),
        new Lying(3, 2, 104, 120, 30, "Bình nội lực", 1)};

    /** Map objects; the client names one by its place among its map's objects. */
    final Lying[] objects = {
        new Lying(0, 1, 56, 120, 30, "Bình nội lực", 1)};

    private final GameServer server;

    Ground(GameServer server) {
        this.server = server;
    }

    void answer(GameServer.Session session, int id, DataInputStream request) throws IOException {
        GameServer.CharacterEntry c = session.character;
        if (c == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        if (id == GameServer.COLLECT) {
            int itemId = request.readInt();
            Lying item = null;
            for (int i = 0; i < items.length; i++) {
                if (items[i].id == itemId && items[i].mapId == c.mapId) {
                    item = items[i];
                }
            }
            if (item == null) {
                return;
            }
            synchronized (this) {
                if (!item.gone && c.level < item.minLevel) {
                    GameServer.notice(session.out, "Bạn chưa đủ điều kiện để thu thập vật phẩm này!");
                    return;
                }
                // Taken by another player first, it is only gone.
                if (!item.gone) {
                    item.gone = true;
                    Items.give(c.bag, item.itemId, item.name, 1);
                    Items.send(session);
                }
            }
            data.writeInt(item.id);
            server.travel.toMap(c.mapId, null, GameServer.COLLECTED, bytes.toByteArray());
        } else {
            int n = request.readByte();
            for (int i = 0, k = 0; i < objects.length; i++) {
                if (objects[i].mapId == c.mapId && k++ == n) {
                    synchronized (this) {
                        if (!objects[i].gone) {
                            objects[i].gone = true;
                            Items.give(c.bag, objects[i].itemId, objects[i].name, 1);
                            Items.send(session);
                        }
                    }
                    data.writeByte(n);
                    server.travel.toMap(c.mapId, null, GameServer.OPENED, bytes.toByteArray());
                    return;
                }
            }
        }
    }

    /**
     * GROUND: the items left on the character's map (id, name, position, status 2 when its level
     * is too low for the item), then the map's objects (position, state 1 when opened).
     */
    synchronized void send(GameServer.Session session) throws IOException {
        GameServer.CharacterEntry c = session.character;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        int count = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].mapId == c.mapId && !items[i].gone) {
                count++;
            }
        }
        data.writeByte(count);
        for (int i = 0; i < items.length; i++) {
            if (items[i].mapId == c.mapId && !items[i].gone) {
                data.writeInt(items[i].id);
                data.writeUTF(items[i].name);
                data.writeShort(items[i].x);
                data.writeShort(items[i].y);
                data.writeByte(c.level < items[i].minLevel ? 2 : 0);
            }
        }
        count = 0;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].mapId == c.mapId) {
                count++;
            }
        }
        data.writeByte(count);
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].mapId == c.mapId) {
                data.writeShort(objects[i].x);
                data.writeShort(objects[i].y);
                data.writeByte(objects[i].gone ? 1 : 0);
            }
        }
        GameServer.send(session.out, GameServer.GROUND, bytes.toByteArray());
    }
}
