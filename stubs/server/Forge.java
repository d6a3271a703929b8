package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The stand-in server's forge, screens 54 to 58: a session places stacks of its bag on the
 * screen's bench (the equipment, and a second item), asking first for the list of the bag's items
 * that suit the place, then carries out the screen's operation on the equipment, one item of its
 * stack: enhancing (54) takes one Đá cường hóa for a level; resetting (55) takes the level back to
 * the shop's and gives a stone for each level above it; transferring (56) gives the equipment the
 * higher level of another of its kind, which is used up; inlay (57) opens a closed socket, puts a
 * gem from the bag into an empty socket or takes one back out; refining (58) takes a stone a level
 * for the option chosen. What is missing or does not fit is refused.
 */
final class Forge {

    /** Menu entry commands "S:<code>": the forge's list, and OPEN + k opens screen 54 + k. */
    static final int MENU = 10331;
    static final int OPEN = 10332;

    static final int LIST = 13406;
    static final int PLACE = 13407;
    static final int ENHANCE = 13408;
    static final int INLAY = 13402;
    static final int OPEN_SOCKET = 13403;
    static final int RESET = 13461;
    static final int RESET_LEVEL = 13462;
    static final int REFINE = 13463;
    static final int TRANSFER = 16000;

    static final int STONE = 20001;
    static final int GEM = 20002;

    static final String[] TITLES = {"Cường hóa", "Tẩy cấp", "Chuyển cấp", "Khảm nạm", "Luyện cấp"};
    /** The line each screen shows. */
    static final String[] LINES = {"1 Đá cường hóa: cấp +1", "Mỗi cấp trả 1 Đá cường hóa",
        "Phụ mất, chính nhận cấp của phụ", "Chọn lỗ để mở, khảm, tháo", "Mỗi cấp dùng 1 Đá cường hóa"};
    /** The option labels of 58 the client knows: none, and refresh. */
    static final String NONE = "Không có";
    static final String REFRESH = "Làm mới";

    /** What a session has placed on the screen it has open. */
    static final class Bench {
        int screen = 54;
        Items.Stack main;
        Items.Stack second;
    }

    private final Hashtable benches = new Hashtable();

    private synchronized Bench bench(GameServer.Session session) {
        Bench bench = (Bench) benches.get(session);
        if (bench == null) {
            benches.put(session, bench = new Bench());
        }
        return bench;
    }

    /**
     * A text command of the forge. A list of suitable items is the bag sent with only them, then
     * the screen in list mode; anything else sends the bag and the screen anew, then a refusal or
     * what was done.
     */
    void command(GameServer.Session session, int code, String[] args) throws IOException {
        DataOutputStream out = session.out;
        Vector bag = session.character.bag;
        Bench b = bench(session);
        if (code == MENU) {
            String[] lines = new String[2 * TITLES.length];
            for (int i = 0; i < TITLES.length; i++) {
                lines[2 * i] = TITLES[i];
                lines[2 * i + 1] = "S:" + (OPEN + i);
            }
            Menus.menu(out, false, "Thợ rèn", lines);
            return;
        }
        String refusal = null;
        String done = null;
        synchronized (Items.class) {
            if (code >= OPEN && code < OPEN + TITLES.length) {
                b.screen = 54 + code - OPEN;
                b.main = b.second = null;
            } else if (code == LIST) {
                // the kind of item asked for (and the equipment on the bench)
                Vector list = new Vector();
                for (int i = 0; i < bag.size(); i++) {
                    if (suits(Integer.parseInt(args[1]), (Items.Stack) bag.elementAt(i), b.main)) {
                        list.addElement(bag.elementAt(i));
                    }
                }
                if (list.size() > 0) {
                    Items.send(session, list);
                    send(out, b, bag, true);
                    return;
                }
                refusal = "Không có vật phẩm phù hợp!";
            } else {
                int[] n = new int[args.length];
                for (int i = 1; i < args.length; i++) {
                    n[i] = Integer.parseInt(args[i]);
                }
                String[] result = {null, null};
                operate(bag, b, code, n, result);
                refusal = result[0];
                done = result[1];
            }
        }
        Items.send(session);
        send(out, b, bag, false);
        if (refusal != null) {
            GameServer.notice(out, refusal);
        } else if (done != null) {
            Menus.toast(out, done);
        }
    }

    /** Places on the bench or carries out an operation; result[0] is the refusal, result[1] what was done. */
    private static void operate(Vector bag, Bench b, int code, int[] n, String[] result) {
        switch (code) {
            case PLACE:
                // kind of list, item id: 2 the stone, else the equipment
                result[0] = place(bag, b, n[1], n[2]);
                return;
            case RESET:
                // 0&0&<id> places the equipment, 0&2&<id> takes it off the bench
                if (n[2] == 0) {
                    result[0] = place(bag, b, 11, n[3]);
                } else {
                    b.main = null;
                }
                return;
            case TRANSFER:
                // 0&<place 0 or 1>&<id>&<main>, or 0&2&<main>&<second>
                if (n[2] < 2) {
                    result[0] = place(bag, b, n[2] == 0 ? 8 : 6, n[3]);
                } else if (!placed(bag, b.main, n[3]) || !placed(bag, b.second, n[4]) || !suits(6, b.second, b.main)) {
                    result[0] = "Vật phẩm không phù hợp!";
                } else {
                    b.main = single(bag, b.main);
                    b.main.level = b.second.level;
                    Items.take(bag, b.second.serial, 1);
                    b.second = null;
                    result[1] = "Chuyển cấp thành công: " + b.main.name + " +" + b.main.level;
                }
                return;
            case REFINE:
                // 0&0&<id> places the equipment, 0&2&<id> shows the options anew, 0&3&<id>&<option>
                if (n[2] == 0) {
                    result[0] = place(bag, b, 8, n[3]);
                } else if (n[2] == 3 && !placed(bag, b.main, n[3])) {
                    result[0] = "Hãy đặt trang bị vào trước!";
                } else if (n[2] == 3 && (n[4] < 2 || n[4] > 5 || count(bag, STONE) < n[4] - 1)) {
                    result[0] = "Thiếu Đá cường hóa!";
                } else if (n[2] == 3) {
                    use(bag, STONE, n[4] - 1);
                    b.main = single(bag, b.main);
                    b.main.level += n[4] - 1;
                    result[1] = "Luyện cấp thành công: " + b.main.name + " +" + b.main.level;
                }
                return;
        }
        // the operations on the equipment placed
        if (!placed(bag, b.main, n[2])) {
            result[0] = "Hãy đặt trang bị vào trước!";
            return;
        }
        switch (code) {
            case ENHANCE:
                // 0&<equipment>&<stone>
                if (!placed(bag, b.second, n[3])) {
                    result[0] = "Thiếu Đá cường hóa!";
                    return;
                }
                b.main = single(bag, b.main);
                b.main.level++;
                Items.take(bag, b.second.serial, 1);
                if (!bag.contains(b.second)) {
                    b.second = null;
                }
                result[1] = "Cường hóa thành công: " + b.main.name + " +" + b.main.level;
                return;
            case RESET_LEVEL:
                // 0&<equipment>
                int stones = b.main.level - base(b.main);
                if (stones <= 0) {
                    result[0] = "Vật phẩm không phù hợp!";
                    return;
                }
                Items.Stack reset = single(bag, b.main);
                Shops.give(bag, STONE, stones);
                result[1] = "Tẩy cấp thành công, nhận lại " + stones + " Đá cường hóa";
                reset.level -= stones;
                b.main = null;
                return;
            case OPEN_SOCKET:
                // 0&<equipment>: the first closed socket
                int socket = indexOf(b.main.sockets, -1);
                if (socket < 0) {
                    result[0] = "Trang bị đã mở hết lỗ khảm!";
                    return;
                }
                b.main = single(bag, b.main);
                b.main.sockets[socket] = 0;
                result[1] = "Đã mở lỗ khảm thứ " + (socket + 1);
                return;
            case INLAY:
                // 0&<equipment>&0&<gem> into the first empty socket, 0&<equipment>&1&<socket> back into the bag
                if (n[3] == 1) {
                    if (n[4] < 0 || n[4] > 5 || b.main.sockets[n[4]] <= 0) {
                        result[0] = "Lỗ khảm này không có đá!";
                        return;
                    }
                    Shops.give(bag, b.main.sockets[n[4]], 1);
                    b.main = single(bag, b.main);
                    b.main.sockets[n[4]] = 0;
                    result[1] = "Đã tháo đá khảm";
                    return;
                }
                int empty = indexOf(b.main.sockets, 0);
                if (n[4] != GEM || count(bag, GEM) == 0) {
                    result[0] = "Thiếu đá khảm!";
                } else if (empty < 0) {
                    result[0] = "Không còn lỗ khảm trống!";
                } else {
                    use(bag, GEM, 1);
                    b.main = single(bag, b.main);
                    b.main.sockets[empty] = GEM;
                    result[1] = "Khảm nạm thành công";
                }
                return;
        }
    }

    /** Whether the stack suits the list of that kind: 2 stones, 4 gems, 6 a higher level of main's kind, 11 enhanced equipment, else equipment. */
    private static boolean suits(int kind, Items.Stack stack, Items.Stack main) {
        switch (kind) {
            case 2:
                return stack.id == STONE;
            case 4:
                return stack.id == GEM;
            case 6:
                return main != null && stack != main && stack.kind == main.kind && stack.level > main.level;
            case 11:
                return stack.kind != 0 && stack.level > base(stack);
            default:
                return stack.kind != 0;
        }
    }

    /** Puts the first stack of that id that suits the list of that kind on the bench: a stone second, else first (the second goes). */
    private static String place(Vector bag, Bench b, int kind, int id) {
        for (int i = 0; i < bag.size(); i++) {
            Items.Stack stack = (Items.Stack) bag.elementAt(i);
            if (stack.id == id && suits(kind, stack, b.main)) {
                if (kind == 2 || kind == 6) {
                    b.second = stack;
                } else {
                    b.main = stack;
                    b.second = null;
                }
                return null;
            }
        }
        return "Vật phẩm không phù hợp!";
    }

    /** Whether the stack is on the bench, still in the bag, and is of that id. */
    private static boolean placed(Vector bag, Items.Stack stack, int id) {
        return stack != null && bag.contains(stack) && stack.id == id;
    }

    /** The stack when it holds one item, else one item split off it into the bag. */
    private static Items.Stack single(Vector bag, Items.Stack stack) {
        if (stack.quantity == 1) {
            return stack;
        }
        Items.Stack one = Items.split(stack, 1);
        bag.addElement(one);
        return one;
    }

    /** The level the shop gives the stack's item; enhancing adds the levels above it. */
    private static int base(Items.Stack stack) {
        int at = Shops.item(stack.id);
        return at < 0 ? 0 : Shops.LEVELS[at];
    }

    /** The first place of value in values, -1 for none. */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    private static int count(Vector bag, int id) {
        int count = 0;
        for (int i = 0; i < bag.size(); i++) {
            Items.Stack stack = (Items.Stack) bag.elementAt(i);
            count += stack.id == id ? stack.quantity : 0;
        }
        return count;
    }

    /** Takes quantity items of that id from the bag, from as many stacks as it needs. */
    private static void use(Vector bag, int id, int quantity) {
        for (int i = bag.size() - 1; i >= 0 && quantity > 0; i--) {
            Items.Stack stack = (Items.Stack) bag.elementAt(i);
            if (stack.id == id) {
                int part = Math.min(quantity, stack.quantity);
                Items.take(bag, stack.serial, part);
                quantity -= part;
            }
        }
    }

    /**
     * FORGE: the screen, the list mode, its line, then its cells: item id, icon, level, name. 54:
     * the equipment, itself a level up, the stone; 55: the equipment, the stones it gives back;
     * 56: the equipment and the second; 57: the equipment and its sockets; 58: the equipment,
     * then the five options: refresh, and a level for each stone up to four while there are
     * stones for it.
     */
    private static void send(DataOutputStream out, Bench b, Vector bag, boolean list) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        Items.Stack m = b.main;
        data.writeShort(b.screen);
        data.writeBoolean(list);
        data.writeUTF(LINES[b.screen - 54]);
        data.writeByte(new int[] {3, 2, 2, 7, 6}[b.screen - 54]);
        synchronized (Items.class) {
            cell(data, m, 0);
            switch (b.screen) {
                case 54:
                    cell(data, m, 1);
                    cell(data, b.second, 0);
                    break;
                case 55:
                    cell(data, m == null ? 0 : STONE, 0, 0,
                            m == null ? "" : Shops.NAMES[Shops.item(STONE)] + " x" + (m.level - base(m)));
                    break;
                case 56:
                    cell(data, b.second, 0);
                    break;
                case 57:
                    for (int i = 0; i < 6; i++) {
                        int held = m == null ? 0 : m.sockets[i];
                        cell(data, held, 0, 0, held > 0 ? Shops.NAMES[Shops.item(held)] : "");
                    }
                    break;
                case 58:
                    cell(data, 0, 0, 0, REFRESH);
                    for (int i = 1; i < 5; i++) {
                        cell(data, 0, 0, 0, m != null && i <= count(bag, STONE) ? "+" + i + " cấp: " + i + " đá" : NONE);
                    }
                    break;
            }
        }
        GameServer.send(out, GameServer.FORGE, bytes.toByteArray());
    }

    private static void cell(DataOutputStream data, Items.Stack stack, int up) throws IOException {
        cell(data, stack == null ? 0 : stack.id, stack == null ? 0 : stack.kind, stack == null ? 0 : stack.level + up,
                stack == null ? "" : stack.name);
    }

    private static void cell(DataOutputStream data, int id, int icon, int level, String name) throws IOException {
        data.writeInt(id);
        data.writeByte(icon);
        data.writeByte(level);
        data.writeUTF(name);
    }
}
