package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The stand-in server's storage (screen 300): twenty cells an account, shown over the bag of the
 * character played. A bag stack is deposited whole into the first free cell and withdrawn whole
 * into the bag; a stored stack is split, the amount going into the first free cell, or moved to
 * another cell, changing places with what is there. Sorting orders the bag by item id and level.
 */
final class Storage {

    /** Menu entry command "S:<code>". */
    static final int OPEN = 10330;
    static final int DEPOSIT = 16002;
    static final int WITHDRAW = 16003;
    static final int SPLIT = 16004;
    static final int MOVE = 16005;
    static final int INSPECT = 16006;
    static final int SORT = 12804;

    static final int CELLS = 20;

    /**
     * The options of a stored stack, "Label/CODE"; the client answers "S:1<CODE>&...". The client
     * takes "Lấy ra" only as the first.
     */
    static final String[] OPTIONS = {"Lấy ra/6003", "Tách/6004", "Di chuyển/6005", "Kiểm tra/6006"};

    private final Hashtable stores = new Hashtable();

    private synchronized Items.Stack[] cells(GameServer.Account account) {
        Items.Stack[] cells = (Items.Stack[]) stores.get(account);
        if (cells == null) {
            stores.put(account, cells = new Items.Stack[CELLS]);
        }
        return cells;
    }

    /** A text command of the storage: a refusal is a notice, anything else shows bag and storage anew. */
    void command(GameServer.Session session, int code, String[] args) throws IOException {
        Items.Stack[] cells = cells(session.account);
        if (code == INSPECT) {
            int at = find(cells, args[1], null);
            Menus.info(session.out, "Kiểm tra thông tin", Shops.text(Integer.parseInt(args[1]), at < 0 ? null : cells[at]));
            return;
        }
        String refusal;
        synchronized (Items.class) {
            refusal = change(session.character.bag, cells, code, args);
        }
        if (refusal != null) {
            GameServer.notice(session.out, refusal);
            return;
        }
        Items.send(session);
        send(session.out, cells);
    }

    /** Carries out the command on the bag and the cells; the reason when it cannot be done. */
    private static String change(Vector bag, Items.Stack[] cells, int code, String[] args) {
        int free = find(cells, "0", null);
        switch (code) {
            case DEPOSIT: {
                // item id, flags: the first stack of that id
                Items.Stack stack = null;
                for (int i = 0; stack == null && i < bag.size(); i++) {
                    if (((Items.Stack) bag.elementAt(i)).id == Integer.parseInt(args[1])) {
                        stack = (Items.Stack) bag.elementAt(i);
                    }
                }
                if (stack == null || free < 0) {
                    return stack == null ? "Không có vật phẩm này!" : "Kho đã đầy!";
                }
                bag.removeElement(stack);
                cells[free] = stack;
                return null;
            }
            case WITHDRAW: {
                // item id, cell
                int at = find(cells, args[1], args[2]);
                if (at < 0) {
                    return "Không có vật phẩm này!";
                }
                bag.addElement(cells[at]);
                cells[at] = null;
                return null;
            }
            case SPLIT: {
                // item id, cell, amount: a part of the stack, not all of it
                int at = find(cells, args[1], args[2]);
                int amount = Integer.parseInt(args[3]);
                if (at < 0 || amount <= 0 || amount >= cells[at].quantity) {
                    return "Không thể tách vật phẩm này!";
                }
                if (free < 0) {
                    return "Kho đã đầy!";
                }
                cells[free] = Items.split(cells[at], amount);
                return null;
            }
            case MOVE: {
                // from cell, to cell
                int from = Integer.parseInt(args[1]);
                int to = Integer.parseInt(args[2]);
                if (from < 0 || from >= CELLS || to < 0 || to >= CELLS || cells[from] == null) {
                    return "Không có vật phẩm này!";
                }
                Items.Stack stack = cells[to];
                cells[to] = cells[from];
                cells[from] = stack;
                return null;
            }
            case SORT:
                for (int i = 1; i < bag.size(); i++) {
                    Items.Stack stack = (Items.Stack) bag.elementAt(i);
                    int j = i;
                    for (Items.Stack before; j > 0 && ((before = (Items.Stack) bag.elementAt(j - 1)).id > stack.id
                            || before.id == stack.id && before.level > stack.level); j--) {
                        bag.setElementAt(before, j);
                    }
                    bag.setElementAt(stack, j);
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * The cell that holds the item of that id ("0": the first free cell), at the cell given or,
     * for none, the first; -1 for none.
     */
    private static int find(Items.Stack[] cells, String id, String cell) {
        for (int i = 0; i < CELLS; i++) {
            int held = cells[i] == null ? 0 : cells[i].id;
            if (held == Integer.parseInt(id) && (cell == null || i == Integer.parseInt(cell))) {
                return i;
            }
        }
        return -1;
    }

    /** STORAGE: the options, then each cell as a shop's item: id, icon, level, name, amount, flag. */
    private static void send(DataOutputStream out, Items.Stack[] cells) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(OPTIONS.length);
        for (int i = 0; i < OPTIONS.length; i++) {
            data.writeUTF(OPTIONS[i]);
        }
        data.writeByte(CELLS);
        synchronized (Items.class) {
            for (int i = 0; i < CELLS; i++) {
                Items.Stack stack = cells[i];
                data.writeInt(stack == null ? 0 : stack.id);
                data.writeByte(stack == null ? 0 : stack.kind);
                data.writeByte(stack == null ? 0 : stack.level);
                data.writeUTF(stack == null ? "" : stack.name);
                data.writeInt(stack == null ? 0 : stack.quantity);
                data.writeByte(0);
            }
        }
        GameServer.send(out, GameServer.STORAGE, bytes.toByteArray());
    }
}
