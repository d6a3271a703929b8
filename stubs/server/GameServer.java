package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Stand-in game server. The game's real server is not part of this project; this plain in-memory
 * replacement on 127.0.0.1 lets the client run. It speaks the client's framing (a short id, a
 * short payload length, the payload; see game.ItemDialog) and keeps accounts and their characters
 * for as long as it runs.
 */
public final class GameServer implements Runnable {

    public static final int PORT = 7001;

    // Message ids, as game.ItemDialog names them.
    static final int TEXT = 1;
    static final int LOGIN = 10;
    static final int REGISTER = 11;
    static final int CHANGE_PASSWORD = 12;
    static final int SETTING = 370;
    static final int LEAVE_WORLD = 371;
    static final int NOTICE = 100;
    static final int CHARACTERS = 101;
    static final int BAG = 1001;
    // Characters, entering the world and changing map (World).
    static final int CREATE_CHARACTER = 270;
    static final int ENTER_WORLD = 271;
    static final int CHARACTER_INFO = 272;
    static final int GATE = 273;
    static final int RESPAWN = 274;
    static final int PLAYER_INFO = 1070;
    static final int PLAYER_STATS = 1071;
    static final int SKILLS = 1072;
    static final int MAP = 1073;
    // Moving, routes and the world map (Travel); ground items and map objects (Ground).
    static final int MOVE = 280;
    static final int FIND_PATH = 281;
    static final int TELEPORT = 282;
    static final int MAP_INFO = 283;
    static final int COLLECT = 284;
    static final int OPEN_OBJECT = 285;
    static final int ACTOR = 1080;
    static final int ACTOR_GONE = 1081;
    static final int WORLD_MAP = 1082;
    static final int WAYPOINTS = 1083;
    static final int GROUND = 1084;
    static final int COLLECTED = 1085;
    static final int OPENED = 1086;
    static final int DRAW = 1160;
    static final int TOP_UP = 1161;
    static final int TOP_UP_RESULT = 1162;
    static final int MENU_REQUEST = 300;
    static final int ACTIVITIES_REQUEST = 301;
    static final int DIALOG = 1100;
    static final int OPTIONS = 1101;
    static final int INFO = 1103;
    static final int TOAST = 1104;
    static final int MENU = 1106;
    static final int TREE = 1107;
    // Shops, info texts, the preview and the slot panel (Shops).
    static final int SELECT = 320;
    static final int EQUIPMENT = 1120;
    static final int PREVIEW = 1121;
    static final int SHOP = 1122;
    // Storage and the forge (Storage, Forge).
    static final int STORAGE = 1130;
    static final int FORGE = 1131;
    static final int LIST = 1102;
    // Attribute points (Attributes) and the pet (Pets).
    static final int PET_POINTS = 310;
    static final int ALLOCATION_REQUEST = 311;
    static final int ALLOCATION = 1110;
    static final int PET = 1111;
    static final int GROWTH = 1112;
    static final int PICKER = 1113;
    // Trade between players (Trade); friends and parties (Social).
    static final int TRADE_LOCK = 340;
    static final int TRADE = 1140;
    static final int TRADE_END = 1141;
    static final int PARTY = 1142;
    // Chat (Chat) and mail (Mail); 9004 is the client's mail to customer care.
    static final int CHAT = 350;
    static final int SEND_MAIL = 351;
    static final int CARE = 9004;
    static final int CHAT_LINE = 1150;
    static final int MAIL = 1151;
    static final int COMPOSE = 1152;
    static final int NEW_MAIL = 1153;
    // Fighting, dying and reviving, the quick slots, the flags (Fights).
    static final int ATTACK = 290;
    static final int SKILL = 291;
    static final int REVIVE = 292;
    static final int USE_SLOT = 293;
    static final int AUTO_REQUEST = 2135;
    static final int NPCS = 1090;
    static final int NPC = 1091;
    static final int SYNC = 1092;
    static final int QUICK_SLOTS = 1093;
    static final int FLAGS = 1094;
    static final int AUTO_FIGHT = 10290;

    /** An account: its password and its characters (at most three are listed). */
    public static final class Account {
        String password;
        public final Vector characters = new Vector();
        /** Coins (xu), which a top-up never adds to. */
        public int coins;

        Account(String password) {
            this.password = password;
        }
    }

    /**
     * A character as the client's character list reads it, and where it stands in the world: its
     * map and its position in pixels (the bottom centre of its feet), with the stats the client
     * shows. A new character stands on the spawn tile of the first map.
     */
    public static final class CharacterEntry {
        private static int lastId;

        public final int id;
        public String name;
        public byte code;
        public byte sex;
        public byte job;
        public short cost;
        public byte width;
        public byte height;
        public byte extra;
        public boolean locked;
        public int mapId = World.FIRST_MAP;
        public short x;
        public short y;
        public short level = 1;
        public int hp = 100;
        public int maxHp = 100;
        public int mp = 100;
        public int maxMp = 100;
        public int exp;
        /** One for each player the character has killed. */
        public int pkPoints;
        /** The settings the server applies for the character, by setting number. */
        final byte[] settings = new byte[21];
        /** Ngân lượng, and the bag (Items). */
        public int copper;
        public final Vector bag = new Vector();

        public CharacterEntry(String name) {
            this.name = name;
            synchronized (CharacterEntry.class) {
                id = ++lastId;
            }
            World.map(mapId).putOnSpawn(this);
        }
    }

    final Hashtable accounts = new Hashtable();
    private final World world = new World(this);
    private final ServerSocket socket;
    private final Random random = new Random();
    private final Events events = new Events(this);
    private final Menus menus = new Menus();
    final Travel travel = new Travel(this);
    final Ground ground = new Ground(this);
    private final Shops shops = new Shops(this);
    private final Storage storage = new Storage();
    private final Forge forge = new Forge();
    private final Attributes attributes = new Attributes();
    private final Pets pets = new Pets();
    private final Trade trade = new Trade(this);
    final Social social = new Social(this);
    private final Chat chat = new Chat(this);
    private final Mail mail = new Mail(this);
    final Fights fights = new Fights(this);

    public GameServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws IOException {
        new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
        System.out.println("Stand-in game server on 127.0.0.1:" + (args.length > 0 ? args[0] : "" + PORT));
    }

    public GameServer start() {
        new Thread(this).start();
        return this;
    }

    /** The account of that name, made with the password when there is none. */
    public synchronized Account account(String name, String password) {
        Account account = (Account) accounts.get(name);
        if (account == null) {
            accounts.put(name, account = new Account(password));
        }
        return account;
    }

    public void run() {
        try {
            while (true) {
                final Socket client = socket.accept();
                new Thread() {
                    public void run() {
                        serve(client);
                    }
                }.start();
            }
        } catch (IOException e) {
            // the socket could not accept
        }
    }

    /** One connected client: its output, the account it logged in with and the character it plays. */
    static final class Session {
        final DataOutputStream out;
        Account account;
        CharacterEntry character;

        Session(DataOutputStream out) {
            this.out = out;
        }
    }

    /** The sessions of the connected clients. */
    final Vector sessions = new Vector();

    /**
     * The characters in play on the map: those of the connected sessions standing on it. A
     * session's character leaves when it switches character or its connection ends.
     */
    public Vector onMap(int mapId) {
        Vector on = new Vector();
        synchronized (sessions) {
            for (int i = 0; i < sessions.size(); i++) {
                CharacterEntry c = ((Session) sessions.elementAt(i)).character;
                if (c != null && c.mapId == mapId) {
                    on.addElement(c);
                }
            }
        }
        return on;
    }

    private void serve(Socket client) {
        Session session = null;
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            session = new Session(new DataOutputStream(client.getOutputStream()));
            sessions.addElement(session);
            while (true) {
                int id = in.readShort();
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                answer(session, id, new DataInputStream(new ByteArrayInputStream(payload)));
            }
        } catch (IOException e) {
            // the client left
        } finally {
            sessions.removeElement(session);
            if (session != null && session.character != null) {
                try {
                    leave(session);
                } catch (IOException e) {
                    // the others were told before this client's own connection failed
                }
            }
            try {
                client.close();
            } catch (IOException e) {
            }
        }
    }

    /** The session's character leaves its map, its trade and its party (switching character or leaving). */
    void leave(Session session) throws IOException {
        travel.leave(session);
        trade.leave(session);
        social.leave(session);
    }

    private void answer(Session session, int id, DataInputStream request) throws IOException {
        DataOutputStream out = session.out;
        switch (id) {
            case TEXT: {
                // "S:<code>&<arg>&...": the code and its arguments
                String[] parts = split(request.readUTF().substring(2), '&');
                command(session, Integer.parseInt(parts[0]), parts);
                break;
            }
            case LOGIN: {
                String name = request.readUTF();
                String password = request.readUTF();
                Account account;
                synchronized (this) {
                    account = (Account) accounts.get(name);
                }
                if (account == null) {
                    notice(out, "Tài khoản không tồn tại!");
                } else if (!account.password.equals(password)) {
                    notice(out, "Sai mật khẩu!");
                } else {
                    session.account = account;
                    send(out, CHARACTERS, characterList(account));
                }
                break;
            }
            case REGISTER: {
                String name = request.readUTF();
                String password = request.readUTF();
                boolean made = false;
                synchronized (this) {
                    if (name.length() >= 2 && password.length() >= 2 && !accounts.containsKey(name)) {
                        accounts.put(name, new Account(password));
                        made = true;
                    }
                }
                notice(out, made ? "Đăng ký thành công!" : name.length() < 2 || password.length() < 2
                        ? "Tài khoản và mật khẩu cần ít nhất 2 ký tự!" : "Tài khoản đã tồn tại!");
                break;
            }
            case CHANGE_PASSWORD: {
                String name = request.readUTF();
                String password = request.readUTF();
                String newPassword = request.readUTF();
                Account account;
                synchronized (this) {
                    account = (Account) accounts.get(name);
                }
                if (account == null || !account.password.equals(password)) {
                    notice(out, "Sai tài khoản hoặc mật khẩu!");
                } else if (newPassword.length() < 2) {
                    notice(out, "Tài khoản và mật khẩu cần ít nhất 2 ký tự!");
                } else {
                    account.password = newPassword;
                    notice(out, "Đổi mật khẩu thành công!");
                }
                break;
            }
            case CREATE_CHARACTER:
            case ENTER_WORLD:
            case CHARACTER_INFO:
            case GATE:
            case RESPAWN:
            case LEAVE_WORLD:
                world.answer(session, id, request);
                if (id == ENTER_WORLD) {
                    mail.arrive(session);
                }
                break;
            case MOVE:
            case FIND_PATH:
            case TELEPORT:
            case MAP_INFO:
                travel.answer(session, id, request);
                break;
            case COLLECT:
            case OPEN_OBJECT:
                ground.answer(session, id, request);
                break;
            case SETTING:
                if (session.character != null) {
                    session.character.settings[request.readByte()] = request.readByte();
                    fights.flags(session);
                }
                break;
            case ATTACK:
            case SKILL:
            case REVIVE:
            case USE_SLOT:
            case AUTO_REQUEST:
                fights.answer(session, id, request);
                break;
            case MENU_REQUEST:
            case ACTIVITIES_REQUEST:
                menus.request(session, id == MENU_REQUEST);
                break;
            case SELECT:
                shops.select(session, request.readInt());
                break;
            case Attributes.SAVE:
                attributes.answer(session, id, request);
                break;
            case ALLOCATION_REQUEST:
                if (session.character != null) {
                    attributes.send(session);
                }
                break;
            case PET_POINTS:
                pets.points(session, request);
                break;
            case TRADE_LOCK:
                trade.lock(session, request);
                break;
            case CHAT:
                chat.line(session, request);
                break;
            case SEND_MAIL:
                mail.send(session, request);
                break;
            case CARE:
                mail.care(session);
                break;
            default:
                // Any other request gets no answer.
                break;
        }
    }

    /** A text command; args[0] is its code, the arguments follow. */
    private void command(Session session, int code, String[] args) throws IOException {
        switch (code) {
            case 15300:
            case 15302:
            case 15303:
            case 18242:
            case 18243:
            case 14300:
            case 14302:
            case 14305:
            case 14820:
                events.command(session, code, args);
                break;
            case Menus.SHOW_INFO:
            case Menus.ASK_NOTIFY:
            case Menus.ASK_DEPOSIT:
            case Menus.ASK_TITLE:
            case Menus.SHOW_REWARDS:
            case Menus.ASK_REWARD:
            case Menus.ASK_HELP:
            case 10000 + Menus.NOTIFY:
            case 10000 + Menus.DEPOSIT:
            case 10000 + Menus.TITLE:
            case 10000 + Menus.REWARD:
                menus.command(session, code, args);
                break;
            case Shops.OPEN_SHOP:
            case Shops.OPEN_COIN_SHOP:
            case 13301:
            case 13302:
            case 12215:
            case 12809:
            case 13700:
            case 12210:
            case 13451:
                shops.command(session, code, args);
                break;
            case Storage.OPEN:
            case Storage.DEPOSIT:
            case Storage.WITHDRAW:
            case Storage.SPLIT:
            case Storage.MOVE:
            case Storage.INSPECT:
            case Storage.SORT:
                storage.command(session, code, args);
                break;
            case Forge.MENU:
            case Forge.OPEN:
            case Forge.OPEN + 1:
            case Forge.OPEN + 2:
            case Forge.OPEN + 3:
            case Forge.OPEN + 4:
            case Forge.LIST:
            case Forge.PLACE:
            case Forge.ENHANCE:
            case Forge.INLAY:
            case Forge.OPEN_SOCKET:
            case Forge.RESET:
            case Forge.RESET_LEVEL:
            case Forge.REFINE:
            case Forge.TRANSFER:
                forge.command(session, code, args);
                break;
            case 10000 + Trade.ASK:
            case 10000 + Trade.AGREE:
                trade.command(session, code, args);
                break;
            case 10000 + Social.FRIEND:
            case 10000 + Social.INVITE:
            case Social.LEAVE:
            case Social.OPTION:
                social.command(session, code, args);
                break;
            case AUTO_FIGHT:
                fights.toggleAuto(session);
                break;
            case 13304:
                // Leaving the xu shop goes back to the activities list it was opened from.
                menus.request(session, false);
                break;
            case Attributes.RESET:
                attributes.answer(session, code, null);
                break;
            case Pets.MENU:
            case Pets.OPEN:
            case Pets.PICK:
            case Pets.INSPECT:
            case Pets.RESET:
            case Pets.AUTO_GROWTH:
            case Pets.GROW:
            case Pets.SKILL:
            case Pets.FEED:
                pets.command(session, code, args);
                break;
            case Mail.OPEN:
            case 10000 + Mail.MENU:
            case Mail.RECIPIENTS:
            case Mail.CLOSE:
            case Mail.RECEIVED:
            case Mail.SENT:
            case Mail.CHECK:
                mail.command(session, code, args);
                break;
            default:
                // Any other command gets no answer.
                break;
        }
    }

    /** The session playing the character of that name (or id), or null. */
    Session playing(String name) {
        for (int i = 0; i < sessions.size(); i++) {
            Session s = (Session) sessions.elementAt(i);
            if (s.character != null && (s.character.name.equals(name) || ("" + s.character.id).equals(name))) {
                return s;
            }
        }
        return null;
    }

    /** The parts of text between separators. */
    static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int at; (at = text.indexOf(separator, start)) >= 0; start = at + 1) {
            parts.addElement(text.substring(start, at));
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** A session token, then the list as CharMenu.readCharacterList reads it. */
    byte[] characterList(Account account) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeUTF(Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
        int count = Math.min(3, account.characters.size());
        data.writeByte(0);                      // server index
        data.writeByte(count);
        for (int i = 0; i < count; i++) {
            CharacterEntry c = (CharacterEntry) account.characters.elementAt(i);
            data.writeUTF(c.name);
            data.writeByte(c.code);
            data.writeByte(c.sex);
            data.writeByte(c.job);
            data.writeShort(c.cost);
            data.writeByte(c.width);
            data.writeByte(c.height);
            data.writeByte(c.extra);
        }
        data.writeByte(0);                      // saved cursor
        data.writeByte(0);                      // saved tab
        data.writeByte(0);
        for (int i = 0; i < count; i++) {
            data.writeBoolean(((CharacterEntry) account.characters.elementAt(i)).locked);
        }
        return bytes.toByteArray();
    }

    static void notice(DataOutputStream out, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(text);
        send(out, NOTICE, bytes.toByteArray());
    }

    static void send(DataOutputStream out, int id, byte[] payload) throws IOException {
        synchronized (out) {
            out.writeShort(id);
            out.writeShort(payload.length);
            out.write(payload);
            out.flush();
        }
    }
}
