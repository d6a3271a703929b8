package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The stand-in server's items beyond a name, its two shops and the characters' equipment: buying
 * takes the price off the balance of the shop's currency (ngân lượng or the account's xu) and puts
 * the item into the bag, selling takes it out and pays its price in ngân lượng; an item, a
 * comparison with what is worn and a player are answered with info texts, a preview with the
 * character's looks; the slot panel shows the two sets of sixteen slots a character wears.
 */
final class Shops {

    /** Menu entry commands "S:<code>": the ngân lượng shop and the xu shop. */
    static final int OPEN_SHOP = 10320;
    static final int OPEN_COIN_SHOP = 10321;

    /**
     * The items: id (from 10000 equipment, which the shop offers to compare), name, kind (1 weapon,
     * 2 armour, 3 jewellery, worn in slot kind - 1; 0 other), level, look for the preview (0 none),
     * sell price in ngân lượng, and what the info text says of it.
     */
    static final int[] IDS = {1, 2, 10001, 10002, 10003, 10004, 20001, 20002};
    static final String[] NAMES = {"Bình máu", "Bình nội lực", "Kiếm sắt", "Áo vải", "Nhẫn bạc", "Kiếm rồng",
        "Đá cường hóa", "Hồng ngọc"};
    static final byte[] KINDS = {0, 0, 1, 2, 3, 1, 0, 0};
    static final byte[] LEVELS = {0, 0, 1, 1, 1, 5, 0, 0};
    static final byte[] LOOKS = {0, 0, 1, 2, 0, 3, 0, 0};
    static final int[] SELL = {5, 5, 50, 40, 75, 100, 5, 10};
    static final String[] TEXTS = {"Hồi 100 sinh lực.", "Hồi 100 nội lực.", "Tấn công +10", "Phòng thủ +8",
        "Sinh lực +50", "Tấn công +40", "Cường hóa trang bị.", "Khảm vào trang bị: Sinh lực +20"};
    static final String[] KIND_NAMES = {"Khác", "Vũ khí", "Áo giáp", "Trang sức"};

    /** The shops by type (the client's itemType): the currency (0 ngân lượng, 1 xu), items, prices. */
    static final byte[] CURRENCY = {0, 0, 1};
    static final int[][] WARES = {null, {1, 2, 10001, 10002, 10003, 20001, 20002}, {10004, 1}};
    static final int[][] PRICES = {null, {10, 10, 100, 80, 150, 10, 20}, {20, 1}};

    /** What a character wears: two sets of sixteen slots of the bag's stacks (null empty), and the set worn. */
    static final class Worn {
        final Items.Stack[][] sets = new Items.Stack[2][16];
        int set;
    }

    private final GameServer server;
    private final Hashtable worn = new Hashtable();
    /** The character whose panel (screen 310) a session looks at; none while it has its own. */
    private final Hashtable viewing = new Hashtable();

    Shops(GameServer server) {
        this.server = server;
    }

    private synchronized Worn worn(GameServer.CharacterEntry c) {
        Worn w = (Worn) worn.get(c);
        if (w == null) {
            worn.put(c, w = new Worn());
        }
        return w;
    }

    /** Position of the item in the item table, -1 for an item it does not know. */
    static int item(int id) {
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** A text command of the shop, the info texts, the preview or the slot panel. */
    void command(GameServer.Session session, int code, String[] args) throws IOException {
        DataOutputStream out = session.out;
        GameServer.CharacterEntry c = session.character;
        switch (code) {
            case OPEN_SHOP:
            case OPEN_COIN_SHOP:
                Items.send(session);
                shop(out, code == OPEN_SHOP ? 1 : 2);
                return;
            case 13301: {
                // type, item id, quantity: the total must be within the balance of the shop's currency
                int type = Integer.parseInt(args[1]);
                int id = Integer.parseInt(args[2]);
                int quantity = Integer.parseInt(args[3]);
                int at = -1;
                for (int i = 0; type > 0 && type < WARES.length && i < WARES[type].length; i++) {
                    if (WARES[type][i] == id) {
                        at = i;
                    }
                }
                if (at < 0 || quantity <= 0) {
                    GameServer.notice(out, "Không có vật phẩm này!");
                    return;
                }
                int total = PRICES[type][at] * quantity;
                synchronized (Items.class) {
                    int balance = CURRENCY[type] == 0 ? c.copper : session.account.coins;
                    if (total > balance) {
                        GameServer.notice(out, CURRENCY[type] == 0 ? "Bạn không đủ ngân lượng!" : "Bạn không đủ xu!");
                        return;
                    }
                    if (CURRENCY[type] == 0) {
                        c.copper -= total;
                    } else {
                        session.account.coins -= total;
                    }
                    give(c.bag, id, quantity);
                }
                Items.send(session);
                Menus.toast(out, "Bạn đã mua " + quantity + " " + NAMES[item(id)]);
                return;
            }
            case 13302: {
                // item id, serial, quantity: taken from the bag and paid in ngân lượng
                Items.Stack stack = Items.find(c.bag, Integer.parseInt(args[2]));
                int quantity = Integer.parseInt(args[3]);
                synchronized (Items.class) {
                    if (stack == null || stack.id != Integer.parseInt(args[1])
                            || !Items.take(c.bag, stack.serial, quantity)) {
                        GameServer.notice(out, "Không có vật phẩm để bán!");
                        return;
                    }
                    c.copper += stack.price * quantity;
                }
                Items.send(session);
                Menus.toast(out, "Bạn đã bán " + quantity + " " + stack.name);
                return;
            }
            case 12215: {
                // 0&1&<id>[&<serial>] an item of the bag, 0&2&<id> any other item, 12&<id> a player
                if (args[1].equals("12")) {
                    GameServer.CharacterEntry other = character(Integer.parseInt(args[2]));
                    if (other == null) {
                        GameServer.notice(out, "Người chơi không ở trong game!");
                        return;
                    }
                    viewing.put(session, other);
                    panel(out, 310, other, 0);
                    return;
                }
                int id = Integer.parseInt(args[3]);
                Items.Stack stack = null;
                for (int i = 0; args[2].equals("1") && i < c.bag.size(); i++) {
                    Items.Stack s = (Items.Stack) c.bag.elementAt(i);
                    if (s.id == id && (args.length < 5 || s.serial == Short.parseShort(args[4]))) {
                        stack = s;
                    }
                }
                Menus.info(out, "Kiểm tra thông tin", text(id, stack));
                return;
            }
            case 12809: {
                // the item against what is worn in its slot
                int id = Integer.parseInt(args[1]);
                int at = item(id);
                Items.Stack wearing = at < 0 || KINDS[at] == 0 ? null : worn(c).sets[worn(c).set][KINDS[at] - 1];
                Menus.info(out, "So sánh", text(id, null) + "\n\nĐang mang:\n"
                        + (wearing == null ? "Không có" : text(wearing.id, wearing)));
                return;
            }
            case 13700: {
                // the character's looks, the item's look in place of the first
                int at = item(Integer.parseInt(args[2]));
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(bytes);
                data.writeByte(at < 0 ? 0 : KINDS[at]);
                data.writeByte(at < 0 || LOOKS[at] == 0 ? c.width : LOOKS[at]);
                data.writeByte(c.height);
                data.writeByte(c.extra);
                GameServer.send(out, GameServer.PREVIEW, bytes.toByteArray());
                return;
            }
            case 12210:
                viewing.remove(session);
                panel(out, 40, c, 0);
                return;
            case 13451: {
                // set 1 or 2 becomes the one worn
                Worn w = worn(c);
                w.set = args[1].equals("2") ? 1 : 0;
                panel(out, 40, c, 0);
                return;
            }
        }
    }

    /**
     * A choice on the slot panel (SELECT): on another character's panel, that character's info
     * text; on one's own, 0 to 4 list the equipment of the bag of that tab (0 all) to choose from,
     * an equipment id is worn, one item of its stack as it is (level, sockets, gems), taking the place
     * of what was in its slot, which goes back into the bag as it was;
     * -1 (leaving the game) ends the look at another's panel.
     */
    void select(GameServer.Session session, int id) throws IOException {
        DataOutputStream out = session.out;
        GameServer.CharacterEntry c = session.character;
        if (id < 0) {
            viewing.remove(session);
            return;
        }
        GameServer.CharacterEntry other = (GameServer.CharacterEntry) viewing.get(session);
        if (other != null) {
            Worn w = worn(other);
            StringBuffer text = new StringBuffer("Tên: " + other.name + "\nCấp: " + other.level + "\nTrang bị:");
            for (int slot = 0; slot < 16; slot++) {
                if (w.sets[w.set][slot] != null) {
                    text.append("\n").append(w.sets[w.set][slot].name);
                }
            }
            Menus.info(out, "Kiểm tra thông tin", text.toString());
            return;
        }
        int at = item(id);
        if (id >= 0 && id <= 4) {
            Vector list = new Vector();
            for (int i = 0; i < c.bag.size(); i++) {
                int kind = KINDS[Math.max(item(((Items.Stack) c.bag.elementAt(i)).id), 0)];
                if (kind != 0 && (id == 0 || kind == id)) {
                    list.addElement(c.bag.elementAt(i));
                }
            }
            Items.send(session, list);
            panel(out, 40, c, 1);
        } else if (at >= 0 && KINDS[at] != 0) {
            Worn w = worn(c);
            synchronized (Items.class) {
                Items.Stack stack = null;
                for (int i = 0; i < c.bag.size(); i++) {
                    if (((Items.Stack) c.bag.elementAt(i)).id == id) {
                        stack = (Items.Stack) c.bag.elementAt(i);
                    }
                }
                if (stack == null) {
                    return;
                }
                Items.Stack one = stack.quantity == 1 ? stack : Items.split(stack, 1);
                c.bag.removeElement(one);
                Items.Stack old = w.sets[w.set][KINDS[at] - 1];
                w.sets[w.set][KINDS[at] - 1] = one;
                if (old != null) {
                    c.bag.addElement(old);
                }
            }
            Items.send(session);
            panel(out, 40, c, 0);
        }
    }

    /**
     * Puts quantity of a known item into the bag, with its kind, level and sell price: on a stack
     * of it as the shop sells it (its level, no socket open), else on a stack of its own.
     */
    static void give(Vector bag, int id, int quantity) {
        int at = item(id);
        Items.Stack sold = new Items.Stack(id, NAMES[at], 0);
        sold.kind = KINDS[at];
        sold.level = LEVELS[at];
        sold.price = SELL[at];
        Items.give(bag, sold, quantity);
    }

    /** The info text of an item; a stack of the bag adds how many there are. */
    static String text(int id, Items.Stack stack) {
        int at = item(id);
        if (at < 0) {
            return stack == null ? "Không có thông tin về vật phẩm này." : stack.name + "\nSố lượng: " + stack.quantity;
        }
        return NAMES[at] + "\nLoại: " + KIND_NAMES[KINDS[at]] + "\nCấp: " + (stack == null ? LEVELS[at] : stack.level) + "\n" + TEXTS[at]
                + (stack == null ? "" : "\nSố lượng: " + stack.quantity) + "\nGiá bán: " + SELL[at] + " ngân lượng";
    }

    /** The character of that id playing now, or null. */
    private GameServer.CharacterEntry character(int id) {
        for (int i = 0; i < server.sessions.size(); i++) {
            GameServer.CharacterEntry c = ((GameServer.Session) server.sessions.elementAt(i)).character;
            if (c != null && c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** SHOP: the shop's type and currency, then each item's id, icon, level, name, price and preview flag. */
    private static void shop(DataOutputStream out, int type) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(type);
        data.writeByte(CURRENCY[type]);
        data.writeByte(WARES[type].length);
        for (int i = 0; i < WARES[type].length; i++) {
            int at = item(WARES[type][i]);
            data.writeInt(IDS[at]);
            data.writeByte(KINDS[at]);
            data.writeByte(LEVELS[at]);
            data.writeUTF(NAMES[at]);
            data.writeInt(PRICES[type][i]);
            data.writeByte(LOOKS[at] != 0 ? 1 : 0);
        }
        GameServer.send(out, GameServer.SHOP, bytes.toByteArray());
    }

    /**
     * EQUIPMENT: the screen (40 own, 310 another's), the list mode, the character shown, then the
     * sixteen slots of the set worn: item id, icon, level, name.
     */
    private void panel(DataOutputStream out, int screen, GameServer.CharacterEntry c, int listMode) throws IOException {
        Worn w = worn(c);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(screen);
        data.writeByte(listMode);
        data.writeInt(c.id);
        data.writeByte(16);
        for (int slot = 0; slot < 16; slot++) {
            Items.Stack s = w.sets[w.set][slot];
            data.writeInt(s == null ? 0 : s.id);
            data.writeByte(s == null ? 0 : s.kind);
            data.writeByte(s == null ? 0 : s.level);
            data.writeUTF(s == null ? "" : s.name);
        }
        GameServer.send(out, GameServer.EQUIPMENT, bytes.toByteArray());
    }
}
