package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * The stand-in server's world: its maps and their gates, and the requests that create and choose
 * characters, enter the world, go through a gate and recall to the spawn tile. Positions are in
 * pixels; tile t of a map is at column t % columns, row t / columns, 16 pixels a side.
 */
final class World {

    /** A gate out of a map: its tile, the map and position it leads to, and who may use it. */
    static final class Gate {
        final int tile;
        final int targetMap;
        final short targetX;
        final short targetY;
        /** Below this level the client asks first, or refuses when the gate is locked. */
        final short minLevel;
        final byte lock;

        Gate(int tile, int targetMap, int targetX, int targetY, int minLevel, int lock) {
            this.tile = tile;
            this.targetMap = targetMap;
            this.targetX = (short) targetX;
            this.targetY = (short) targetY;
            this.minLevel = (short) minLevel;
            this.lock = (byte) lock;
        }
    }

    /** A map: its size in tiles, which tiles are blocked (its border and the listed ones), its gates and spawn tile. */
    static final class Map {
        final int id;
        final String name;
        final int columns;
        final int rows;
        final int spawnTile;
        /** One byte a tile, 1 where it cannot be walked on. */
        final byte[] tiles;
        final Gate[] gates;

        Map(int id, String name, int columns, int rows, int spawnTile, int[] blocked, Gate[] gates) {
            this.id = id;
            this.name = name;
            this.columns = columns;
            this.rows = rows;
            this.spawnTile = spawnTile;
            this.gates = gates;
            tiles = new byte[columns * rows];
            for (int t = 0; t < tiles.length; t++) {
                int column = t % columns;
                int row = t / columns;
                if (column == 0 || row == 0 || column == columns - 1 || row == rows - 1) {
                    tiles[t] = 1;
                }
            }
            for (int i = 0; i < blocked.length; i++) {
                tiles[blocked[i]] = 1;
            }
        }

        /** Puts the character on the spawn tile, at the bottom centre of it as the client does. */
        void putOnSpawn(GameServer.CharacterEntry c) {
            c.x = (short) (spawnTile % columns * 16 + 8);
            c.y = (short) (spawnTile / columns * 16 + 16);
        }
    }

    static final int FIRST_MAP = 1;

    /** Three maps of 20 x 24 tiles; the gates sit in the top wall and lead below the gate back. */
    static final Map[] MAPS = {
        new Map(1, "Làng Tân Thủ", 20, 24, 250, new int[] {324, 325, 326, 344, 345, 346}, new Gate[] {
            new Gate(10, 2, 168, 64, 1, 0),
            new Gate(4, 3, 168, 64, 10, 0),
            new Gate(15, 3, 168, 64, 30, 1)}),
        new Map(2, "Rừng Trúc", 20, 24, 250, new int[] {283, 284, 285, 303, 304, 305}, new Gate[] {
            new Gate(10, 1, 168, 64, 1, 0)}),
        new Map(3, "Hang Đá", 20, 24, 250, new int[] {}, new Gate[] {
            new Gate(10, 1, 72, 64, 1, 0)})
    };

    static Map map(int id) {
        for (int i = 0; i < MAPS.length; i++) {
            if (MAPS[i].id == id) {
                return MAPS[i];
            }
        }
        return null;
    }

    private final GameServer server;

    World(GameServer server) {
        this.server = server;
    }

    void answer(GameServer.Session session, int id, DataInputStream request) throws IOException {
        DataOutputStream out = session.out;
        if (session.account == null) {
            return;
        }
        GameServer.CharacterEntry c = session.character;
        switch (id) {
            case GameServer.CREATE_CHARACTER: {
                // The name, then the class and the look (sex) chosen on the creation screen.
                String name = request.readUTF().trim();
                byte job = request.readByte();
                byte sex = request.readByte();
                String refusal = null;
                synchronized (server) {
                    if (name.length() < 2) {
                        refusal = "Tên nhân vật cần ít nhất 2 ký tự!";
                    } else if (session.account.characters.size() >= 3) {
                        refusal = "Mỗi tài khoản chỉ có tối đa 3 nhân vật!";
                    } else if (named(name) != null) {
                        refusal = "Tên nhân vật đã tồn tại!";
                    } else {
                        c = new GameServer.CharacterEntry(name);
                        c.job = job;
                        c.sex = sex;
                        session.account.characters.addElement(c);
                    }
                }
                if (refusal != null) {
                    GameServer.notice(out, refusal);
                } else {
                    GameServer.send(out, GameServer.CHARACTERS, server.characterList(session.account));
                }
                break;
            }
            case GameServer.ENTER_WORLD: {
                // The name; the flag after it (enter after reloading) changes nothing here.
                c = own(session.account, request.readUTF());
                if (c == null) {
                    GameServer.notice(out, "Nhân vật không tồn tại!");
                    break;
                }
                if (session.character != null) {
                    server.travel.leave(session);
                }
                session.character = c;
                sendWorld(out, c);
                server.travel.arrive(session);
                break;
            }
            case GameServer.CHARACTER_INFO: {
                c = own(session.account, request.readUTF());
                GameServer.notice(out, c == null ? "Nhân vật không tồn tại!"
                        : "Nhân vật: " + c.name + "\nCấp: " + c.level + "\nBản đồ: " + map(c.mapId).name);
                break;
            }
            case GameServer.GATE: {
                // Gate i of the character's map; the client has checked the level and the lock.
                if (c == null) {
                    break;
                }
                int i = request.readByte();
                Gate[] gates = map(c.mapId).gates;
                server.travel.leave(session);
                if (i >= 0 && i < gates.length) {
                    c.mapId = gates[i].targetMap;
                    c.x = gates[i].targetX;
                    c.y = gates[i].targetY;
                }
                sendWorld(out, c);
                server.travel.arrive(session);
                break;
            }
            case GameServer.LEAVE_WORLD:
                // Switching character: the character leaves its map, trade and party, the list follows.
                if (c != null) {
                    server.leave(session);
                }
                session.character = null;
                GameServer.send(out, GameServer.CHARACTERS, server.characterList(session.account));
                break;
            case GameServer.RESPAWN:
                // Recall: the client has put the player on the spawn tile already; nothing is sent.
                if (c != null) {
                    map(c.mapId).putOnSpawn(c);
                }
                break;
        }
    }

    /** The account's character of that name, or null. */
    private static GameServer.CharacterEntry own(GameServer.Account account, String name) {
        for (int i = 0; i < account.characters.size(); i++) {
            GameServer.CharacterEntry c = (GameServer.CharacterEntry) account.characters.elementAt(i);
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** The character of that name in any account, or null. */
    private GameServer.CharacterEntry named(String name) {
        for (Enumeration e = server.accounts.elements(); e.hasMoreElements();) {
            GameServer.CharacterEntry c = own((GameServer.Account) e.nextElement(), name);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** PLAYER_STATS: the character's level, hp, exp, mp, gold, max hp, max mp and stars. */
    static byte[] stats(GameServer.CharacterEntry c) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(c.level);
        data.writeInt(c.hp);
        data.writeInt(c.exp);
        data.writeInt(c.mp);
        data.writeInt(0);
        data.writeInt(c.maxHp);
        data.writeInt(c.maxMp);
        data.writeByte(0);                      // stars
        return bytes.toByteArray();
    }

    /** Sends the character's stats (PLAYER_STATS). */
    static void sendStats(DataOutputStream out, GameServer.CharacterEntry c) throws IOException {
        GameServer.send(out, GameServer.PLAYER_STATS, stats(c));
    }

    /**
     * The character and its map, as the client reads them on entering the world, after a gate and
     * after a move to another map (Travel): PlayerCharacter.readInfo, readStats and loadSkills,
     * then the map (Camera.read), which ends the client's loading.
     */
    static void sendWorld(DataOutputStream out, GameServer.CharacterEntry c) throws IOException {
        Map map = map(c.mapId);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(c.id);
        data.writeUTF(c.name);
        data.writeByte(c.sex);
        data.writeByte(c.job);
        data.writeByte(0);                      // country
        data.writeInt(c.mapId);
        data.writeShort(c.x);
        data.writeShort(c.y);
        data.writeByte(0);                      // weapon, its grade, mount, mount type
        data.writeByte(0);
        data.writeByte(0);
        data.writeByte(0);
        data.writeByte(c.extra);
        data.writeUTF("Không");                 // no title
        GameServer.send(out, GameServer.PLAYER_INFO, bytes.toByteArray());

        sendStats(out, c);

        bytes.reset();
        Fights.writeSkills(data);
        GameServer.send(out, GameServer.SKILLS, bytes.toByteArray());

        bytes.reset();
        data.writeUTF(map.name);
        data.writeShort(map.columns);
        data.writeShort(map.rows);
        data.writeShort(map.spawnTile);
        data.write(map.tiles);
        data.writeByte(map.gates.length);
        for (int i = 0; i < map.gates.length; i++) {
            data.writeShort(map.gates[i].tile);
            data.writeShort(map.gates[i].minLevel);
            data.writeByte(map.gates[i].lock);
            data.writeUTF(map(map.gates[i].targetMap).name);
        }
        GameServer.send(out, GameServer.MAP, bytes.toByteArray());
    }
}
