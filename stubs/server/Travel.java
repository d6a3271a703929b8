package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Moving in the stand-in server's world: the positions the clients send, passed on to the other
 * players on the same map; players arriving on and leaving a map; routes between maps over their
 * gates; moving to a map; a map's information; and the world map the client draws.
 */
final class Travel {

    /**
     * The world map: for each node its map id, its place on the client's screen, and the nodes up,
     * down, left and right of it (-1 for none); a node links to the maps its gates lead to.
     */
    private static final int[][] NODES = {
        {1, 120, 210, 1, -1, 2, 1},
        {2, 175, 110, -1, 0, 0, -1},
        {3, 65, 110, -1, 0, -1, 0}};

    private final GameServer server;

    Travel(GameServer server) {
        this.server = server;
    }

    void answer(GameServer.Session session, int id, DataInputStream request) throws IOException {
        GameServer.CharacterEntry c = session.character;
        if (c == null) {
            return;
        }
        int mapId = request.readInt();
        World.Map map = World.map(mapId);
        switch (id) {
            case GameServer.MOVE: {
                // A position sent before the character changed map is not taken.
                short x = request.readShort();
                short y = request.readShort();
                if (mapId == c.mapId) {
                    c.x = x;
                    c.y = y;
                    toMap(c.mapId, session, GameServer.ACTOR, actor(c));
                }
                break;
            }
            case GameServer.FIND_PATH: {
                int[][] route = route(c.mapId, mapId);
                if (route == null) {
                    GameServer.notice(session.out, "Không tìm thấy đường đi!");
                    break;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(bytes);
                data.writeByte(route.length);
                for (int i = 0; i < route.length; i++) {
                    data.writeInt(route[i][0]);
                    data.writeInt(route[i][1]);
                }
                GameServer.send(session.out, GameServer.WAYPOINTS, bytes.toByteArray());
                break;
            }
            case GameServer.TELEPORT:
                // Onto the spawn tile of the map; an unknown map leaves the character where it is.
                leave(session);
                if (map != null) {
                    c.mapId = mapId;
                    map.putOnSpawn(c);
                }
                World.sendWorld(session.out, c);
                arrive(session);
                break;
            case GameServer.MAP_INFO: {
                if (map == null) {
                    break;
                }
                StringBuffer text = new StringBuffer("Cổng đến:");
                for (int i = 0; i < map.gates.length; i++) {
                    text.append("\n- ").append(World.map(map.gates[i].targetMap).name)
                            .append(" (cấp ").append(map.gates[i].minLevel).append(")");
                }
                int players = 0;
                Object[] all = server.sessions.toArray();
                for (int i = 0; i < all.length; i++) {
                    GameServer.CharacterEntry other = ((GameServer.Session) all[i]).character;
                    if (other != null && other.mapId == mapId) {
                        players++;
                    }
                }
                text.append("\nNgười chơi: ").append(players);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(bytes);
                data.writeUTF(map.name);
                data.writeUTF(text.toString());
                GameServer.send(session.out, GameServer.INFO, bytes.toByteArray());
                break;
            }
        }
    }

    /**
     * The character of the session has come onto its map (after MAP): it gets the world map, what
     * lies on the map and the other players there, and they get it; then what Fights sends.
     */
    void arrive(GameServer.Session session) throws IOException {
        GameServer.CharacterEntry c = session.character;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(NODES.length);
        for (int i = 0; i < NODES.length; i++) {
            data.writeUTF(World.map(NODES[i][0]).name);
            data.writeShort(NODES[i][1]);
            data.writeShort(NODES[i][2]);
            data.writeInt(NODES[i][0]);
            for (int d = 3; d < 7; d++) {
                data.writeByte(NODES[i][d]);
            }
        }
        GameServer.send(session.out, GameServer.WORLD_MAP, bytes.toByteArray());
        server.ground.send(session);
        Object[] all = server.sessions.toArray();
        for (int i = 0; i < all.length; i++) {
            GameServer.CharacterEntry other = ((GameServer.Session) all[i]).character;
            if (all[i] != session && other != null && other.mapId == c.mapId) {
                GameServer.send(session.out, GameServer.ACTOR, actor(other));
            }
        }
        toMap(c.mapId, session, GameServer.ACTOR, actor(c));
        server.fights.arrive(session);
    }

    /** The character of the session leaves its map: the other players there are told. */
    void leave(GameServer.Session session) {
        int id = session.character.id;
        toMap(session.character.mapId, session, GameServer.ACTOR_GONE,
                new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id});
    }

    /** Sends the message to every player on the map but the one of session (null: to all). */
    void toMap(int mapId, GameServer.Session session, int id, byte[] payload) {
        Object[] all = server.sessions.toArray();
        for (int i = 0; i < all.length; i++) {
            GameServer.Session other = (GameServer.Session) all[i];
            if (other != session && other.character != null && other.character.mapId == mapId) {
                try {
                    GameServer.send(other.out, id, payload);
                } catch (IOException e) {
                    // that player has left; its own connection ends its session
                }
            }
        }
    }

    /** ACTOR: the character as the other players see it, with its position. */
    static byte[] actor(GameServer.CharacterEntry c) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(c.id);
        data.writeUTF(c.name);
        data.writeByte(c.sex);
        data.writeByte(c.job);
        data.writeShort(c.level);
        data.writeInt(c.hp);
        data.writeShort(c.x);
        data.writeShort(c.y);
        return bytes.toByteArray();
    }

    /**
     * The way from map `from` to map `to` as the client's waypoints {map id, tile}: on each map of
     * the way the tile below the gate to take (the gates stand in the top walls), taking no locked
     * gate, then the spawn tile of `to`; null when no way leads there.
     */
    static int[][] route(int from, int to) {
        World.Map[] maps = World.MAPS;
        // reached[m] is the map the search came to map m from, gate[m] the gate it took there
        int[] reached = new int[maps.length];
        int[] gate = new int[maps.length];
        Vector queue = new Vector();
        for (int m = 0; m < maps.length; m++) {
            reached[m] = -1;
            if (maps[m].id == from) {
                reached[m] = m;
                queue.addElement(new Integer(m));
            }
        }
        int end = -1;
        while (queue.size() > 0) {
            int m = ((Integer) queue.elementAt(0)).intValue();
            queue.removeElementAt(0);
            if (maps[m].id == to) {
                end = m;
                break;
            }
            for (int g = 0; g < maps[m].gates.length; g++) {
                for (int t = 0; t < maps.length; t++) {
                    if (maps[t].id == maps[m].gates[g].targetMap && reached[t] < 0 && maps[m].gates[g].lock == 0) {
                        reached[t] = m;
                        gate[t] = g;
                        queue.addElement(new Integer(t));
                    }
                }
            }
        }
        if (end < 0 || maps[end].id == from) {
            return null;
        }
        Vector way = new Vector();
        way.addElement(new int[] {to, maps[end].spawnTile});
        for (int t = end; maps[t].id != from; t = reached[t]) {
            World.Map m = maps[reached[t]];
            way.insertElementAt(new int[] {m.id, m.gates[gate[t]].tile + m.columns}, 0);
        }
        int[][] route = new int[way.size()][];
        way.copyInto(route);
        return route;
    }
}
