package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * The network client: the connection to the game server ("host:port~n"), its send and receive
 * queues, and one method per request the game makes. A text command "S:..." goes out with
 * send(client, text); a binary message is built with createMessage(id), filled, and sent with
 * send(stream).
 *
 * On the wire every message, both ways, is a short id, a short payload length and the payload. A
 * text command travels as one UTF string under the id TEXT; a binary message under the id given to
 * createMessage. Server messages are read on the connection's own thread into receiveQueue and
 * handed to the code that reads them on the game thread (dispatch).
 */
public final class ItemDialog implements Runnable {

    /** Client to server: a text command; log-in, new account and password change. */
    public static final int TEXT = 1;
    public static final int LOGIN = 10;
    public static final int REGISTER = 11;
    public static final int CHANGE_PASSWORD = 12;
    /** Client to server: a setting the server applies (a byte: its number, a byte: its value). */
    public static final int SETTING = 370;
    /** Client to server: the character leaves the world; the server answers CHARACTERS. */
    public static final int LEAVE_WORLD = 371;
    /** Client to server: the main menu's entries, the activities list, OK on a mode-8 box. */
    public static final int MENU_REQUEST = 300;
    public static final int ACTIVITIES_REQUEST = 301;
    public static final int CONFIRM = 302;
    /** Server to client: a notice to show; the session token and the character list. */
    public static final int NOTICE = 100;
    public static final int CHARACTERS = 101;
    /** Server to client: the balances and the bag (readBag). */
    public static final int BAG = 1001;
    /**
     * Client to server: a new character (name, class, look); entering the world with a character
     * (name, reload flag); a character's information (name); going through gate n of the map
     * (byte n); recall to the spawn tile (nothing).
     */
    public static final int CREATE_CHARACTER = 270;
    public static final int ENTER_WORLD = 271;
    public static final int CHARACTER_INFO = 272;
    public static final int GATE = 273;
    public static final int RESPAWN = 274;
    /** Server to client: the own character, its stats, its skills, and the map it is on. */
    public static final int PLAYER_INFO = 1070;
    public static final int PLAYER_STATS = 1071;
    public static final int SKILLS = 1072;
    public static final int MAP = 1073;
    /**
     * Client to server: the player's map and position (int map id, shorts x and y); a route to a
     * map, a move to a map and a map's information (int map id each; the information comes back
     * as INFO); picking up the ground item with this id (int); opening map object n (byte n).
     */
    public static final int MOVE = 280;
    public static final int FIND_PATH = 281;
    public static final int TELEPORT = 282;
    public static final int MAP_INFO = 283;
    public static final int COLLECT = 284;
    public static final int OPEN_OBJECT = 285;
    /**
     * Server to client: another player on the map and where it stands (readActor); another player
     * who left the map (int id); the world map (readWorldMap); a route (readWaypoints); the ground
     * items and objects of the map (readGround); a ground item gone (int id); a map object opened
     * (byte n).
     */
    public static final int ACTOR = 1080;
    public static final int ACTOR_GONE = 1081;
    public static final int WORLD_MAP = 1082;
    public static final int WAYPOINTS = 1083;
    public static final int GROUND = 1084;
    public static final int COLLECTED = 1085;
    public static final int OPENED = 1086;
    /** Server to client: the lucky draw's board; a top-up screen with its question; a top-up's answer. */
    public static final int DRAW = 1160;
    public static final int TOP_UP = 1161;
    public static final int TOP_UP_RESULT = 1162;
    /**
     * Server to client: a text dialog (openScreen), an option list (openDetail), a pop-up list, an
     * info text, a toast, the text of form 17 (showTextForm), a list of the menu panel, a tree menu.
     */
    public static final int DIALOG = 1100;
    public static final int OPTIONS = 1101;
    public static final int LIST = 1102;
    public static final int INFO = 1103;
    public static final int TOAST = 1104;
    public static final int FORM_TEXT = 1105;
    public static final int MENU = 1106;
    public static final int TREE = 1107;
    /** Client to server: a choice on the slot panel of screens 40 and 310 (an int, select). */
    public static final int SELECT = 320;
    /**
     * Server to client: the slot panel of screen 40 or 310; the appearance preview
     * (showPreview); a shop (screen 39).
     */
    public static final int EQUIPMENT = 1120;
    public static final int PREVIEW = 1121;
    public static final int SHOP = 1122;
    /**
     * Server to client: the storage over the bag (screen 300), its options and its cells; a forge
     * screen (54 to 58), see readForge.
     */
    public static final int STORAGE = 1130;
    public static final int FORGE = 1131;
    /** Client to server: the pet's points placed on its panel (sendPetPoints); the attribute panel. */
    public static final int PET_POINTS = 310;
    public static final int ALLOCATION_REQUEST = 311;
    /**
     * Server to client: the attribute panel (CharMenu.readAllocation), the pet panel (readPet), a
     * pet growth screen (readGrowth), the item picker over the bag just sent.
     */
    public static final int ALLOCATION = 1110;
    public static final int PET = 1111;
    public static final int GROWTH = 1112;
    public static final int PICKER = 1113;
    /**
     * Client to server: the trade locked or unlocked (a boolean), with the offer: ints ngân lượng
     * and xu, then the six own slots' item serials and quantities (shorts; 0 for an empty slot).
     */
    public static final int TRADE_LOCK = 340;
    /**
     * Server to client: the trade with a player (readTrade); the trade's end, with its message
     * (a UTF string); the party option (a byte, -1 but when screen 121 asked for it) and the party
     * members' names (a count byte, then each name).
     */
    public static final int TRADE = 1140;
    public static final int TRADE_END = 1141;
    public static final int PARTY = 1142;
    /**
     * Client to server: a chat line (byte channel, UTF partner on the private channel, UTF text);
     * the mail written (submit).
     */
    public static final int CHAT = 350;
    public static final int SEND_MAIL = 351;
    /**
     * Server to client: a chat line (MenuController.read); a mail of the mailbox (readMail); a mail
     * to write to someone (openMailForm); whether mail waits unread (hasNewMail).
     */
    public static final int CHAT_LINE = 1150;
    public static final int MAIL = 1151;
    public static final int COMPOSE = 1152;
    public static final int NEW_MAIL = 1153;
    /**
     * Client to server: a hit of the player's attack (byte kind, 1 a player, 2 a monster; int the
     * player's id or the monster's place in Npc.all; int the damage); a skill cast (short skill id,
     * byte target type, int target id); the answer to the death question (byte, 1 revive here, 0 at
     * the revive point); a quick slot used (byte slot, two ints).
     */
    public static final int ATTACK = 290;
    public static final int SKILL = 291;
    public static final int REVIVE = 292;
    public static final int USE_SLOT = 293;
    /**
     * Server to client: the monsters of the map (readNpcs); one monster's hp and position (byte its
     * place, int hp, shorts x and y); the player's hp, mp and revive time (loadSync); the quick slots
     * (readQuickSlots); a character's flags (int id, int flags, int PK points).
     */
    public static final int NPCS = 1090;
    public static final int NPC = 1091;
    public static final int SYNC = 1092;
    public static final int QUICK_SLOTS = 1093;
    public static final int FLAGS = 1094;

    /** Address of the server in use, "host:port~n". */
    public String serverUrl;

    /** The interval of the client option (1, 3 or 5). */
    public int interval;

    public String pendingText = "";

    /** Messages waiting to go out, and messages received but not handled yet. */
    public Vector sendQueue = new Vector();
    public Vector receiveQueue = new Vector();

    /** Sent by the server with the character list. */
    public byte serverIndex;

    /** Sent by the server at login; the top-up request carries it. */
    public String sessionToken = "";

    public SocketConnection socketConnection;
    private volatile DataInputStream in;
    private DataOutputStream out;

    /**
     * A client for address; nothing is sent until it connects. The canvas passes 1 as the
     * interval and hudTop (90) as the last value, whose use is not in the code.
     */
    public ItemDialog(String address, int interval, int value) {
        serverUrl = address;
        this.interval = interval;
    }

    /** Position of interval among the option's values 1, 3, 5. */
    public int getIntervalIndex() {
        return interval == 5 ? 2 : interval == 3 ? 1 : 0;
    }

    /** Makes address the server of the next connection. */
    public void setServer(String address) {
        serverUrl = address;
    }

    /** A binary message: its id as two bytes, high byte first; the caller writes the payload. */
    public ByteArrayOutputStream createMessage(int id) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(id >> 8);
        os.write(id);
        return os;
    }

    /** Sends the text command ("S:<code>&..."); the game passes the client itself first. */
    public static void send(ItemDialog client, String command) {
        ByteArrayOutputStream os = client.createMessage(TEXT);
        try {
            new DataOutputStream(os).writeUTF(command);
        } catch (IOException e) {
        }
        client.send(os);
    }

    /**
     * Sends a message made by createMessage, connecting first when there is no connection. A
     * message that cannot go out waits in sendQueue for restart.
     */
    public void send(ByteArrayOutputStream message) {
        byte[] bytes = message.toByteArray();
        if (socketConnection == null) {
            connect(serverUrl);
        }
        if (!write(bytes)) {
            sendQueue.addElement(bytes);
        }
    }

    private synchronized boolean write(byte[] bytes) {
        if (out == null) {
            return false;
        }
        try {
            out.write(bytes, 0, 2);
            out.writeShort(bytes.length - 2);
            out.write(bytes, 2, bytes.length - 2);
            out.flush();
            NetStats.bytesSent += bytes.length + 2;
            NetStats.totalSent += bytes.length + 2;
            return true;
        } catch (IOException e) {
            stop();
            return false;
        }
    }

    /** Opens a socket to address ("host:port~n") and starts reading it; false when that fails. */
    public boolean connect(String address) {
        stop();
        serverUrl = address;
        int colon = address.indexOf(':');
        int tilde = address.indexOf('~');
        try {
            socketConnection = (SocketConnection) Connector.open("socket://" + address.substring(0, colon) + ":"
                    + address.substring(colon + 1, tilde < 0 ? address.length() : tilde));
            in = socketConnection.openDataInputStream();
            out = socketConnection.openDataOutputStream();
            new Thread(this).start();
            return true;
        } catch (Exception e) {
            stop();
            return false;
        }
    }

    /** Connects again when the connection is down, then sends what waited in sendQueue. */
    public void restart() {
        if (socketConnection == null && !connect(serverUrl)) {
            return;
        }
        while (sendQueue.size() > 0) {
            byte[] bytes = (byte[]) sendQueue.elementAt(0);
            if (!write(bytes)) {
                return;
            }
            sendQueue.removeElementAt(0);
        }
    }

    /** The reading thread of one connection: each message is queued as its id and payload. */
    public void run() {
        DataInputStream input = in;
        try {
            while (input == in) {
                int id = input.readShort();
                byte[] payload = new byte[input.readUnsignedShort()];
                input.readFully(payload);
                NetStats.bytesRecv += payload.length + 4;
                NetStats.totalRecv += payload.length + 4;
                receiveQueue.addElement(new Object[] {new Integer(id), payload});
            }
        } catch (IOException e) {
            if (input == in) {
                stop();
            }
        }
    }

    /**
     * Hands each queued server message to the code that reads it; runs on the game thread. Any
     * reply ends the wait for the server.
     */
    public void dispatch() {
        while (receiveQueue.size() > 0) {
            Object[] message = (Object[]) receiveQueue.elementAt(0);
            receiveQueue.removeElementAt(0);
            GameCanvas.awaitingReply = false;
            DataInputStream data = new DataInputStream(new ByteArrayInputStream((byte[]) message[1]));
            try {
                switch (((Integer) message[0]).intValue()) {
                    case NOTICE:
                        Config.showLoading(false, (byte) -1, false, false, null);
                        GameCanvas.instance.openScreen(data.readUTF(), (byte) 0);
                        break;
                    case CHARACTERS:
                        sessionToken = data.readUTF();
                        GameCanvas.instance.charMenu.readCharacterList(data);
                        break;
                    case BAG:
                        readBag(GameCanvas.instance, data);
                        break;
                    case PLAYER_INFO:
                        GameCanvas.player.readInfo(data);
                        break;
                    case PLAYER_STATS:
                        GameCanvas.player.readStats(data);
                        break;
                    case SKILLS:
                        GameCanvas.player.loadSkills(data);
                        break;
                    case MAP:
                        // A new map: what stood on the old one goes; the loader ends once it is in.
                        GameCanvas.instance.releaseResources();
                        GameCanvas.tileMap.read(data);
                        GameCanvas.mapReceived = true;
                        break;
                    case DRAW:
                        readDraw(GameCanvas.instance, data);
                        break;
                    case TOP_UP: {
                        // The values screens 160 and 161 read (amount, product id, product name),
                        // the screen, its yes/no question, and the form filled before the answer.
                        GameCanvas canvas = GameCanvas.instance;
                        GameCanvas.activeSprites.removeAllElements();
                        for (int n = data.readByte(); n > 0; n--) {
                            GameCanvas.activeSprites.addElement(data.readUTF());
                        }
                        canvas.changeState(data.readShort());
                        canvas.openScreen(data.readUTF(), (byte) 2);
                        byte form = data.readByte();
                        if (form >= 0) {
                            canvas.showForm(form);
                        }
                        break;
                    }
                    case TOP_UP_RESULT:
                        // Back to the map, or to the title outside the world, as a cancelled
                        // top-up goes; then the server's answer.
                        if (GameCanvas.inGame) {
                            GameCanvas.instance.resetState();
                        } else {
                            GameCanvas.instance.changeState(1);
                        }
                        GameCanvas.instance.openScreen(data.readUTF(), (byte) 0);
                        break;
                    case DIALOG: {
                        // mode, code, errorMessage, confirmFlag, inputText, the values of the
                        // "/-1" placeholders, then the text
                        GameCanvas canvas = GameCanvas.instance;
                        byte mode = data.readByte();
                        canvas.code = data.readShort();
                        canvas.errorMessage = data.readUTF();
                        canvas.confirmFlag = data.readInt();
                        canvas.inputText = data.readUTF();
                        for (int n = data.readByte(); n > 0; n--) {
                            GameCanvas.messages.addElement(data.readUTF());
                        }
                        canvas.openScreen(GameCanvas.fillPlaceholders(data.readUTF()), mode);
                        break;
                    }
                    case OPTIONS:
                        GameCanvas.instance.code = data.readShort();
                        GameCanvas.instance.confirmFlag = data.readInt();
                        GameCanvas.instance.openDetail(data.readUTF(), readStrings(data));
                        break;
                    case LIST: {
                        boolean readOnly = data.readBoolean();
                        int id = data.readInt();
                        if (readOnly) {
                            GameCanvas.instance.openReadOnlyList(readStrings(data), id);
                        } else {
                            GameCanvas.instance.openList(readStrings(data), id);
                        }
                        break;
                    }
                    case INFO:
                        GameCanvas.instance.openInfo(data.readUTF(), data.readUTF());
                        break;
                    case TOAST:
                        GameCanvas.instance.showTextWithIcon(data.readUTF(), data.readBoolean(), data.readByte());
                        break;
                    case FORM_TEXT:
                        GameCanvas.instance.showTextForm(data.readUTF());
                        break;
                    case MENU:
                        GameCanvas.instance.menuPanel.read(data);
                        break;
                    case TREE:
                        GameCanvas.instance.battleMenu.read(data);
                        GameCanvas.instance.changeState(21);
                        break;
                    case ALLOCATION:
                        GameCanvas.instance.charMenu.readAllocation(data);
                        break;
                    case PET:
                        readPet(GameCanvas.instance, data);
                        break;
                    case GROWTH:
                        readGrowth(GameCanvas.instance, data);
                        break;
                    case PICKER: {
                        // The bag's grid (entries) is the picker's, from its first cell.
                        GameCanvas canvas = GameCanvas.instance;
                        canvas.bagCount = (byte) canvas.entries.length;
                        canvas.cursorRow = 0;
                        canvas.colIndex = 0;
                        GameCanvas.pickingItem = true;
                        break;
                    }
                    case ACTOR:
                        readActor(data);
                        break;
                    case ACTOR_GONE: {
                        int id = data.readInt();
                        Monster monster = (Monster) GameCanvas.players.get("" + id);
                        if (monster != null) {
                            monster.visible = false;
                        }
                        if (PlayerCharacter.isTarget((byte) 1, id)) {
                            PlayerCharacter.clearTarget();
                        }
                        break;
                    }
                    case WORLD_MAP:
                        readWorldMap(GameCanvas.instance.hud, data);
                        break;
                    case WAYPOINTS:
                        GameCanvas.player.readWaypoints(data);
                        break;
                    case GROUND:
                        readGround(GameCanvas.instance, data);
                        break;
                    case COLLECTED: {
                        int id = data.readInt();
                        Vector items = GameCanvas.instance.groundItems;
                        for (int i = 0; i < items.size(); i++) {
                            if (((Item) items.elementAt(i)).id == id) {
                                GameCanvas.removeFromList((Item) items.elementAt(i));
                                break;
                            }
                        }
                        break;
                    }
                    case OPENED: {
                        int n = data.readByte();
                        if (GameCanvas.mapObjects != null && n < GameCanvas.mapObjects.length) {
                            GameCanvas.mapObjects[n].state = 1;
                        }
                        break;
                    }
                    case EQUIPMENT: {
                        // The screen, the list mode (actionState), the character shown
                        // (confirmFlag), then the slots.
                        GameCanvas canvas = GameCanvas.instance;
                        short screen = data.readShort();
                        if (GameCanvas.screenId != screen) {
                            canvas.changeState(screen);
                        }
                        canvas.actionState = data.readByte();
                        canvas.confirmFlag = data.readInt();
                        readSlots(canvas, data, false);
                        if (canvas.actionState > 0) {
                            canvas.cursorRow = 0;
                            canvas.colIndex = 0;
                        }
                        break;
                    }
                    case PREVIEW:
                        // phase, then the looks that stand in previewAppearance[2..4] while it is shown
                        GameCanvas.instance.showPreview(data.readByte(), data.readByte(), data.readByte(), data.readByte());
                        break;
                    case CHAT_LINE:
                        GameCanvas.instance.chatPanel.read(data);
                        break;
                    case MAIL:
                        readMail(GameCanvas.instance, data);
                        break;
                    case COMPOSE:
                        GameCanvas.instance.openMailForm(data.readUTF(), data.readBoolean());
                        break;
                    case NEW_MAIL:
                        GameCanvas.instance.hasNewMail = data.readBoolean();
                        break;
                    case SHOP:
                        // The shop's type (itemType), its currency (category), then its items.
                        if (GameCanvas.screenId != 39) {
                            GameCanvas.instance.changeState(39);
                        }
                        GameCanvas.instance.itemType = data.readInt();
                        GameCanvas.instance.category = data.readByte();
                        readSlots(GameCanvas.instance, data, true);
                        break;
                    case STORAGE:
                        // The options of a stored item ("Label/CODE"), then the cells as a shop's,
                        // with the amount in place of the price.
                        if (GameCanvas.screenId != 300) {
                            GameCanvas.instance.changeState(300);
                        }
                        GameCanvas.activeSprites.removeAllElements();
                        for (int n = data.readByte(); n > 0; n--) {
                            GameCanvas.activeSprites.addElement(data.readUTF());
                        }
                        readSlots(GameCanvas.instance, data, true);
                        break;
                    case FORGE:
                        readForge(GameCanvas.instance, data);
                        break;
                    case TRADE:
                        readTrade(GameCanvas.instance, data);
                        break;
                    case TRADE_END:
                        // The bag came back before (BAG); back to the map with the message.
                        if (GameCanvas.screenId == 35) {
                            GameCanvas.instance.resetState();
                        }
                        GameCanvas.instance.openScreen(data.readUTF(), (byte) 0);
                        break;
                    case PARTY: {
                        // The members mark each other by name (PlayerCharacter.getTargetColor)
                        // while the player's flag 1, in a party, is set.
                        GameCanvas canvas = GameCanvas.instance;
                        byte option = data.readByte();
                        canvas.allyNames = readStrings(data);
                        canvas.allyCount = canvas.allyNames.length;
                        GameCanvas.player.flagBits = canvas.allyCount > 0 ? GameCanvas.player.flagBits | 2
                                : GameCanvas.player.flagBits & ~2;
                        if (option >= 0) {
                            canvas.changeState(121);
                            canvas.baseX = option;
                        }
                        break;
                    }
                    case NPCS:
                        readNpcs(data);
                        break;
                    case NPC: {
                        // A monster that comes back stands where the server puts it; a dying one
                        // plays its death first. One of a map just left is dropped.
                        int n = data.readByte();
                        int hp = data.readInt();
                        short x = data.readShort();
                        short y = data.readShort();
                        if (Npc.all == null) {
                            break;
                        }
                        Npc npc = Npc.all[n];
                        npc.showHit(npc.hp - hp, (byte) 0);
                        if (hp > 0 && npc.hp <= 0) {
                            npc.setPosition(x, y);
                        }
                        npc.deathState = hp <= 0 && npc.hp > 0 ? (byte) 1 : npc.deathState;
                        npc.hp = hp;
                        break;
                    }
                    case SYNC: {
                        PlayerCharacter player = GameCanvas.player;
                        int hp = player.hp;
                        player.loadSync(data);
                        player.showHit(hp - player.hp, (byte) 1);
                        player.showHit(player.hp - hp, (byte) 4);
                        if (player.isDead()) {
                            GameCanvas.instance.startCooldown();
                        }
                        break;
                    }
                    case QUICK_SLOTS:
                        readQuickSlots(GameCanvas.instance, data);
                        break;
                    case FLAGS: {
                        int id = data.readInt();
                        Actor actor = id == GameCanvas.player.charId ? GameCanvas.player
                                : (Actor) GameCanvas.players.get("" + id);
                        int flags = data.readInt();
                        int pkPoints = data.readInt();
                        if (actor != null) {
                            // The player's flag 1, in a party, is PARTY's and stays while the party lasts.
                            actor.flagBits = flags | actor.flagBits & 2;
                            actor.pkPoints = pkPoints;
                        }
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The lucky draw's board: the next pick (cursorX2), whether the prizes are shown, then each
     * disc's item id, icon, level and name. Screen 271 opens when it is not up.
     */
    private static void readDraw(GameCanvas canvas, DataInputStream data) throws IOException {
        if (GameCanvas.screenId != 271) {
            canvas.changeState(271);
        }
        canvas.cursorX2 = data.readByte();
        GameCanvas.prizesShown = data.readBoolean();
        canvas.baseX = 0;
        int n = data.readByte();
        canvas.counts = new int[8];
        canvas.slotIcons = new byte[n];
        canvas.lvlCodes = new byte[n];
        canvas.labels = new String[n];
        for (int i = 0; i < n; i++) {
            canvas.choiceIds[i] = data.readInt();
            canvas.slotIcons[i] = data.readByte();
            canvas.lvlCodes[i] = data.readByte();
            canvas.labels[i] = data.readUTF();
        }
    }

    /**
     * The pet panel, screen 60, which opens when it is not up: the pet's id (prices[5], counts[0])
     * and its line (slotNames[0]: the name, a space, the rest), its unspent points (prices[0], and
     * choiceIds[7], which a cancel restores), then each of the six skill slots: -1 closed, 0 open,
     * else its skill's id (choiceIds and counts), and that skill's name (slotNames); last the four
     * attributes (counts[7..10]). Points placed and not saved are dropped.
     */
    private static void readPet(GameCanvas canvas, DataInputStream data) throws IOException {
        if (GameCanvas.screenId != 60) {
            canvas.changeState(60);
        }
        canvas.prices = new int[6];
        canvas.counts = new int[11];
        canvas.prices[5] = canvas.counts[0] = data.readInt();
        canvas.slotNames[0] = data.readUTF();
        canvas.prices[0] = canvas.choiceIds[7] = data.readShort();
        for (int i = 1; i < 7; i++) {
            canvas.choiceIds[i] = canvas.counts[i] = data.readInt();
            canvas.slotNames[i] = data.readUTF();
        }
        for (int i = 7; i < 11; i++) {
            canvas.counts[i] = data.readShort();
        }
    }

    /**
     * A pet growth screen, which opens when it is not up: its id (62 or 63), whether auto growth
     * is on and how long until it may be asked again, then the screen's values (counts, the pet's
     * id first).
     */
    private static void readGrowth(GameCanvas canvas, DataInputStream data) throws IOException {
        int screen = data.readShort();
        if (GameCanvas.screenId != screen) {
            canvas.changeState(screen);
        }
        canvas.autoGrowth = data.readBoolean();
        canvas.growthTimer = data.readInt();
        canvas.counts = new int[data.readByte()];
        for (int i = 0; i < canvas.counts.length; i++) {
            canvas.counts[i] = data.readInt();
        }
    }

    /**
     * A mail of the mailbox: the screen (37 received, 38 sent; any other closes the mailbox),
     * which opens when it is not up; the mail's page (choiceIds[2]) and place on it
     * (choiceIds[1]), the other side's name (slotNames[1]), the title (slotNames[2]), the text
     * (slotNames[0]), the ngân lượng attached (tradeAmounts[0]), the fee of taking the item
     * (pendingCount), the item's id (choiceIds[0], 0 for none) and name (slotNames[3]).
     */
    private static void readMail(GameCanvas canvas, DataInputStream data) throws IOException {
        int screen = data.readShort();
        if (screen != 37 && screen != 38) {
            canvas.resetState();
            return;
        }
        if (GameCanvas.screenId != screen) {
            canvas.changeState(screen);
        }
        canvas.choiceIds[2] = data.readInt();
        canvas.choiceIds[1] = data.readInt();
        canvas.slotNames[1] = data.readUTF();
        canvas.slotNames[2] = data.readUTF();
        canvas.slotNames[0] = data.readUTF();
        canvas.tradeAmounts[0] = data.readInt();
        canvas.pendingCount = data.readInt();
        canvas.choiceIds[0] = data.readInt();
        canvas.slotNames[3] = data.readUTF();
        canvas.infoTopLine = 0;
    }

    /**
     * The ngân lượng (silver, and spendableSilver, which the shop and trade spend from) and xu
     * (copperAmount), then the bag grid, entries, and its size, bagCount: each item's id, name,
     * serial, quantity, kind, level, bind type and sell price.
     */
    private static void readBag(GameCanvas canvas, DataInputStream data) throws IOException {
        canvas.silver = canvas.spendableSilver = data.readInt();
        canvas.copperAmount = data.readInt();
        Item[] items = new Item[data.readByte()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item();
            items[i].id = data.readInt();
            items[i].name = data.readUTF();
            items[i].serial = data.readShort();
            items[i].quantity = data.readShort();
            items[i].kind = data.readByte();
            items[i].level = data.readByte();
            items[i].bindType = data.readByte();
            items[i].price = data.readInt();
        }
        canvas.entries = items;
        canvas.bagCount = (byte) items.length;
    }

    /**
     * The trade with a player: the partner's id (confirmFlag), screen 35 opened when it is not up;
     * whether the own side and the partner have locked (tradeLocks's units and tens digits); then
     * the partner's offer, its ngân lượng and xu (tradeAmounts 1 and 3) and its items, each id,
     * name, kind, level and quantity, in the slots after the own six.
     */
    private static void readTrade(GameCanvas canvas, DataInputStream data) throws IOException {
        canvas.confirmFlag = data.readInt();
        if (GameCanvas.screenId != 35) {
            canvas.changeState(35);
        }
        canvas.tradeLocks = (byte) ((data.readBoolean() ? 1 : 0) + (data.readBoolean() ? 10 : 0));
        canvas.tradeAmounts[1] = data.readInt();
        canvas.tradeAmounts[3] = data.readInt();
        int n = data.readByte();
        for (int i = 6; i < 12; i++) {
            boolean item = i - 6 < n;
            canvas.choiceIds[i] = item ? data.readInt() : 0;
            canvas.slotNames[i] = item ? data.readUTF() : "";
            canvas.resultKinds[i] = item ? data.readByte() : 0;
            canvas.choiceCounts[i] = item ? data.readByte() : 0;
            canvas.choiceAmounts[i] = item ? data.readShort() : 0;
        }
    }

    /**
     * The slots of a shop or of the slot panel: a count, then each one's item id (counts), icon,
     * level and name; a shop's also have a price and a flag (1: it can be previewed).
     */
    private static void readSlots(GameCanvas canvas, DataInputStream data, boolean shop) throws IOException {
        int n = data.readByte();
        canvas.counts = new int[n];
        canvas.slotIcons = new byte[n];
        canvas.lvlCodes = new byte[n];
        canvas.labels = new String[n];
        canvas.prices = new int[n];
        canvas.flags = new byte[n];
        for (int i = 0; i < n; i++) {
            canvas.counts[i] = data.readInt();
            canvas.slotIcons[i] = data.readByte();
            canvas.lvlCodes[i] = data.readByte();
            canvas.labels[i] = data.readUTF();
            if (shop) {
                canvas.prices[i] = data.readInt();
                canvas.flags[i] = data.readByte();
            }
        }
    }

    /**
     * A forge screen, which opens at its first row when it is not up: its id; whether the bag just sent is the
     * list of the items that suit the slot asked for (list mode, from its first cell); the
     * server's line (emptyText); then the cells: name (labels), and item id (counts), icon and
     * level where the screen's arrays reach (58 keeps only its first cell's).
     */
    private static void readForge(GameCanvas canvas, DataInputStream data) throws IOException {
        short screen = data.readShort();
        if (GameCanvas.screenId != screen) {
            canvas.changeState(screen);
            canvas.baseX = 0;
        }
        GameCanvas.pickingItem = data.readBoolean();
        if (GameCanvas.pickingItem) {
            canvas.cursorRow = 0;
            canvas.colIndex = 0;
        }
        canvas.emptyText = data.readUTF();
        for (int i = 0, n = data.readByte(); i < n; i++) {
            int id = data.readInt();
            byte icon = data.readByte();
            byte level = data.readByte();
            String name = data.readUTF();
            if (i < canvas.counts.length) {
                canvas.counts[i] = id;
            }
            if (i < canvas.slotIcons.length) {
                canvas.slotIcons[i] = icon;
            }
            if (i < canvas.lvlCodes.length) {
                canvas.lvlCodes[i] = level;
            }
            canvas.labels[i] = name;
        }
    }

    /**
     * Another player on the map: its id, name, sex, class, level, hp and position. One not on the
     * map until now is put at the position; one already there walks to it (Monster.update).
     */
    private static void readActor(DataInputStream data) throws IOException {
        int id = data.readInt();
        Monster monster = (Monster) GameCanvas.players.get("" + id);
        boolean seen = monster != null && monster.visible;
        if (monster == null) {
            monster = new Monster();
            monster.charId = id;
            GameCanvas.players.put("" + id, monster);
        }
        monster.name = data.readUTF();
        monster.appearance[1] = data.readByte();
        monster.appearance[0] = data.readByte();
        monster.charLevel = data.readShort();
        int hp = data.readInt();
        monster.showHit(monster.hp - hp, (byte) 0);
        monster.hp = hp;
        short x = data.readShort();
        short y = data.readShort();
        if (seen) {
            monster.pendingMoves.addElement(new short[] {x, y});
            monster.actionId = 3;
        } else {
            monster.pendingMoves.removeAllElements();
            monster.setPosition(x, y);
            monster.visible = true;
        }
    }

    /**
     * The monsters of the map: the player's zone (currentZoneId), then each monster's name, level, hp,
     * max hp, position and zone, in a new pool (allocNpcs) whose places left over stay empty.
     */
    private static void readNpcs(DataInputStream data) throws IOException {
        GameCanvas.currentZoneId = data.readInt();
        GameCanvas.allocNpcs();
        for (int i = 0, n = data.readByte(); i < n; i++) {
            Npc npc = Npc.all[i];
            npc.name = data.readUTF();
            npc.charLevel = data.readShort();
            npc.hp = data.readInt();
            npc.maxHp = data.readInt();
            npc.setPosition(data.readShort(), data.readShort());
            npc.zoneId = data.readInt();
        }
    }

    /**
     * The sixteen quick slots (allocSlots), each: its id (slotIds: an action code, a skill id or
     * an item id; 0 empty), its kind (slotKinds: -1 action, 4 skill, 1 potion, other items), the
     * potion it is (slotPotions: 29 hp, 30 mp), its amount (slotAmounts: the items left, or the skill's
     * mana cost), and the seconds left of its cooldown and the whole cooldown, kept in frames in
     * slotCooldowns and slotCooldownTotals.
     */
    private static void readQuickSlots(GameCanvas canvas, DataInputStream data) throws IOException {
        canvas.allocSlots();
        for (int i = 0; i < 16; i++) {
            canvas.slotIds[i] = data.readShort();
            canvas.slotKinds[i] = data.readByte();
            canvas.slotPotions[i] = data.readByte();
            canvas.slotAmounts[i] = data.readShort();
            canvas.slotCooldowns[i] = GameCanvas.toScaledTime(data.readShort());
            canvas.slotCooldownTotals[i] = GameCanvas.toScaledTime(data.readShort());
        }
    }

    /**
     * The world map (screen 49): for each node its name, its place on the screen (shorts x, y), its
     * map id, then the nodes up, down, left and right of it (bytes, -1 for none).
     */
    private static void readWorldMap(HudPanel grid, DataInputStream data) throws IOException {
        int n = data.readByte();
        grid.mapNames = new String[n];
        grid.mapNodes = new int[n][];
        grid.links = new int[n][];
        for (int i = 0; i < n; i++) {
            grid.mapNames[i] = data.readUTF();
            grid.mapNodes[i] = new int[] {data.readShort(), data.readShort(), data.readInt()};
            grid.links[i] = new int[] {data.readByte(), data.readByte(), data.readByte(), data.readByte()};
        }
    }

    /**
     * What lies on the map: the ground items (each its id, name, position and status, 2 when the
     * player may not pick it up), then the map objects (each its position and state, 1 when
     * opened), put into the canvas's pool; the pool's places left over count as opened.
     */
    private static void readGround(GameCanvas canvas, DataInputStream data) throws IOException {
        canvas.groundItems.removeAllElements();
        for (int n = data.readByte(); n > 0; n--) {
            Item item = new Item();
            item.id = data.readInt();
            item.name = data.readUTF();
            item.posX = data.readShort();
            item.posY = data.readShort();
            item.status = data.readByte();
            item.mapId = GameCanvas.currentMapId;
            item.width = 16;
            item.height = 16;
            canvas.groundItems.addElement(item);
        }
        GameCanvas.allocMapObjects();
        int n = data.readByte();
        for (int i = 0; i < GameCanvas.mapObjects.length; i++) {
            MapObject object = GameCanvas.mapObjects[i];
            object.state = 1;
            if (i < n) {
                object.posX = data.readShort();
                object.posY = data.readShort();
                object.state = data.readByte();
                object.width = 16;
                object.height = 16;
            }
        }
    }

    /** A count byte and that many strings. */
    private static String[] readStrings(DataInputStream data) throws IOException {
        String[] strings = new String[data.readByte()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = data.readUTF();
        }
        return strings;
    }

    /** The server index the character list gave, read when screens 5, 11 and 122 open. */
    public byte getServerIndex() {
        return serverIndex;
    }

    /** Closes the connection; its reading thread ends. */
    public void stop() {
        try {
            if (socketConnection != null) {
                socketConnection.close();
            }
        } catch (IOException e) {
        }
        socketConnection = null;
        in = null;
        out = null;
    }

    public void reconnect() {
        connect(serverUrl);
    }

    /** Logs in with the account; false when the server cannot be reached. */
    public boolean login(String name, String password) {
        sendAccount(LOGIN, name, password, null);
        return socketConnection != null;
    }

    /** A new account (form 0), or a new password for one (form 2); the server answers NOTICE. */
    public void sendAccount(int id, String name, String password, String newPassword) {
        ByteArrayOutputStream os = createMessage(id);
        DataOutputStream data = new DataOutputStream(os);
        try {
            data.writeUTF(name);
            data.writeUTF(password);
            if (newPassword != null) {
                data.writeUTF(newPassword);
            }
        } catch (IOException e) {
        }
        send(os);
    }

    /** A new character with the name, class and look chosen; the server answers CHARACTERS or NOTICE. */
    public void createCharacter(String name, int job, int look) {
        ByteArrayOutputStream os = createMessage(CREATE_CHARACTER);
        DataOutputStream data = new DataOutputStream(os);
        try {
            data.writeUTF(name);
            data.writeByte(job);
            data.writeByte(look);
        } catch (IOException e) {
        }
        send(os);
    }

    /** Enters the world with the named character; reloaded is set when resources were reloaded first. */
    public void selectCharacter(String name, boolean reloaded) {
        ByteArrayOutputStream os = createMessage(ENTER_WORLD);
        DataOutputStream data = new DataOutputStream(os);
        try {
            data.writeUTF(name);
            data.writeBoolean(reloaded);
        } catch (IOException e) {
        }
        send(os);
    }

    /** Asks for the named character's information, which the server shows as a notice. */
    public void requestCharacterInfo(String name) {
        ByteArrayOutputStream os = createMessage(CHARACTER_INFO);
        try {
            new DataOutputStream(os).writeUTF(name);
        } catch (IOException e) {
        }
        send(os);
    }

    /** Enters the world with the named character after its resources were released. */
    public void useEntry(String name, boolean reloaded) {
        selectCharacter(name, reloaded);
    }

    /** Enters gate `slot` of the map. */
    public void enterGate(byte slot) {
        ByteArrayOutputStream os = createMessage(GATE);
        os.write(slot);
        send(os);
    }

    /** The player was put back on the spawn tile of the map. */
    public void sendRespawn() {
        send(createMessage(RESPAWN));
    }

    /** Asks for a route to the map; the server answers WAYPOINTS, or NOTICE when no way leads there. */
    public void findPath(String mapId) {
        sendMap(FIND_PATH, mapId);
    }

    /** Moves the character to the map; the loader waits for the new map, as after a gate. */
    public void teleport(String mapId) {
        Config.showLoading(true, Config.loadingStep, true, true, null);
        Config.setStep(0);
        sendMap(TELEPORT, mapId);
    }

    /** Asks for the map's information; the server answers INFO. */
    public void showMapInfo(String mapId) {
        sendMap(MAP_INFO, mapId);
    }

    private void sendMap(int id, String mapId) {
        ByteArrayOutputStream os = createMessage(id);
        try {
            new DataOutputStream(os).writeInt(Integer.parseInt(mapId));
        } catch (IOException e) {
        }
        send(os);
    }

    /**
     * The skill cast on the target (type 0 none, 1 a player, 2 a monster); the server takes its
     * mana and answers SYNC and QUICK_SLOTS, and NPC or the player's hp for the hit.
     */
    public void sendSkill(int skillId, byte targetType, int targetId) {
        ByteArrayOutputStream os = createMessage(SKILL);
        DataOutputStream data = new DataOutputStream(os);
        try {
            data.writeShort(skillId);
            data.writeByte(targetType);
            data.writeInt(targetId);
        } catch (IOException e) {
        }
        send(os);
    }

    /**
     * A hit with the damage the client computed. kind 1: a player, by its id; 2: a monster, by its
     * place in Npc.all. The server answers NPC (and SYNC when the monster hits back).
     */
    public void sendAttack(int kind, int targetId, int damage) {
        ByteArrayOutputStream os = createMessage(ATTACK);
        DataOutputStream data = new DataOutputStream(os);
        try {
            data.writeByte(kind);
            data.writeInt(targetId);
            data.writeInt(damage);
        } catch (IOException e) {
        }
        send(os);
    }

    /**
     * The death question answered, which closes it and its window: 1 revives here, 0 at the
     * revive point, the map's spawn tile, where the player is put at once. The server answers SYNC.
     */
    public void answerPrompt(int answer) {
        if (answer == 0) {
            GameCanvas.player.resetPosition();
        } else {
            GameCanvas.instance.resetState();
        }
        ByteArrayOutputStream os = createMessage(REVIVE);
        os.write(answer);
        send(os);
        GameCanvas.awaitingReply = true;
    }

    /** Uses the item on quick slot `slot`; the server answers SYNC, BAG and QUICK_SLOTS. */
    public void useSlot(byte slot, int a, int b) {
        ByteArrayOutputStream os = createMessage(USE_SLOT);
        DataOutputStream data = new DataOutputStream(os);
        try {
            data.writeByte(slot);
            data.writeInt(a);
            data.writeInt(b);
        } catch (IOException e) {
        }
        send(os);
    }

    /** Picks up the ground item; the server answers COLLECTED, or NOTICE when it refuses. */
    public void sendCollect(int itemId) {
        ByteArrayOutputStream os = createMessage(COLLECT);
        try {
            new DataOutputStream(os).writeInt(itemId);
        } catch (IOException e) {
        }
        send(os);
    }

    /** Opens the map object, sent as its place among the canvas's map objects; the server answers OPENED. */
    public void openObject(MapObject object) {
        for (int i = 0; i < GameCanvas.mapObjects.length; i++) {
            if (GameCanvas.mapObjects[i] == object) {
                ByteArrayOutputStream os = createMessage(OPEN_OBJECT);
                os.write(i);
                send(os);
                return;
            }
        }
    }

    /** Asks for the main menu's entries; the server answers MENU. */
    public void requestEntries() {
        send(createMessage(MENU_REQUEST));
    }

    /** Asks for the activities list; the server answers MENU. */
    public void requestActivities() {
        send(createMessage(ACTIVITIES_REQUEST));
    }

    /** OK on a message box of mode 8: the code of the server's box goes back. */
    public void confirm() {
        ByteArrayOutputStream os = createMessage(CONFIRM);
        try {
            new DataOutputStream(os).writeShort(GameCanvas.instance.code);
        } catch (IOException e) {
        }
        send(os);
    }

    /** The points placed on the pet panel (prices[1..4]) for the pet prices[5]; the server answers PET. */
    public void sendPetPoints() {
        int[] prices = GameCanvas.instance.prices;
        ByteArrayOutputStream os = createMessage(PET_POINTS);
        DataOutputStream data = new DataOutputStream(os);
        try {
            data.writeInt(prices[5]);
            for (int i = 1; i < 5; i++) {
                data.writeShort(prices[i]);
            }
        } catch (IOException e) {
        }
        send(os);
    }

    /**
     * A choice on the slot panel: on screen 40 a tab (0 all) or an item of its list, on 310 the
     * character it shows; -1 when the game is left.
     */
    public void select(int id) {
        ByteArrayOutputStream os = createMessage(SELECT);
        try {
            new DataOutputStream(os).writeInt(id);
        } catch (IOException e) {
        }
        send(os);
    }

    /**
     * Locks or unlocks the trade, sending the offer: the ngân lượng and xu typed in (tradeAmounts 0
     * and 2) and each own slot's item, by its bag entry's serial, with the quantity moved there.
     * The server answers TRADE.
     */
    public void sendTradeLock(boolean locked) {
        GameCanvas canvas = GameCanvas.instance;
        ByteArrayOutputStream os = createMessage(TRADE_LOCK);
        DataOutputStream data = new DataOutputStream(os);
        try {
            data.writeBoolean(locked);
            data.writeInt(canvas.tradeAmounts[0]);
            data.writeInt(canvas.tradeAmounts[2]);
            for (int i = 0; i < 6; i++) {
                data.writeShort(canvas.choiceIds[i] > 0 ? canvas.entries[canvas.slotIndex[i]].serial : 0);
                data.writeShort(canvas.choiceAmounts[i]);
            }
        } catch (IOException e) {
        }
        send(os);
    }

    /** "Giao dịch" with both sides locked (1): the answer yes to the server's question 3104 gives. */
    public void sendTrade(byte action) {
        send(this, "S:13104&" + action + "&" + GameCanvas.instance.confirmFlag);
    }

    /** No to the server's question 3104 (2): the trade is called off. */
    public void sendCancel(byte action) {
        send(this, "S:13104&" + action + "&" + GameCanvas.instance.confirmFlag);
    }

    /** A line typed in a chat form: its channel, the partner on the private channel, the text. */
    public void sendChat(byte channel, String partner, String text) {
        ByteArrayOutputStream os = createMessage(CHAT);
        try {
            DataOutputStream data = new DataOutputStream(os);
            data.writeByte(channel);
            data.writeUTF(partner);
            data.writeUTF(text);
        } catch (IOException e) {
        }
        send(os);
    }

    /**
     * Sends the mail being composed (screen 36): the recipient, title and text, the ngân lượng
     * and the item attached (its id, 0 for none, and serial); then waits for the server.
     */
    public void sendMail() {
        GameCanvas c = GameCanvas.instance;
        ByteArrayOutputStream os = createMessage(SEND_MAIL);
        try {
            DataOutputStream data = new DataOutputStream(os);
            data.writeUTF(c.slotNames[1]);
            data.writeUTF(c.slotNames[2]);
            data.writeUTF(c.slotNames[0]);
            data.writeInt(c.tradeAmounts[0]);
            data.writeInt(c.choiceIds[0]);
            data.writeShort(c.choiceAmounts[0]);
        } catch (IOException e) {
        }
        send(os);
        GameCanvas.awaitingReply = true;
    }

    /** Logging out: the connection closes, and with it the session and the character's presence. */
    public void leave() {
        stop();
    }

    /**
     * Switching character: the world stops while the server takes the character off its map and
     * answers with the character list.
     */
    public void leaveWorld() {
        GameCanvas.inGame = false;
        GameCanvas.awaitingReply = true;
        send(createMessage(LEAVE_WORLD));
    }

    /** Closing the session with the character (closeSession): back to the character list. */
    public void refresh() {
        leaveWorld();
    }
}
