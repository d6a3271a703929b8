package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Trade between two players of the stand-in server: a request that the other player answers, the
 * offer each side locks (ngân lượng, xu and items of its bag), and the exchange, carried out in one
 * step once both sides have locked and agreed. Calling it off, a time-out or leaving moves nothing.
 */
final class Trade {

    /** The codes of the server's questions: trade with the asker? agree to the trade as it stands? */
    static final int ASK = 3101;
    static final int AGREE = 3104;

    /** One side of a trade: its session, the other side, its lock and agreement, and its offer. */
    private static final class Side {
        final GameServer.Session session;
        Side partner;
        boolean locked;
        boolean agreed;
        int copper;
        int coins;
        final short[] serials = new short[6];
        final short[] quantities = new short[6];

        Side(GameServer.Session session) {
            this.session = session;
        }
    }

    private final GameServer server;
    /** The side each trading session plays; the session each asking session asked. */
    private final Hashtable sides = new Hashtable();
    private final Hashtable asked = new Hashtable();

    Trade(GameServer server) {
        this.server = server;
    }

    /** 13101&0&<id> asks, &1|2&<asker> answers, &4 and &5 (time-out) call it off; 13104&1|2 agrees or calls it off. */
    synchronized void command(GameServer.Session session, int code, String[] args) throws IOException {
        GameServer.CharacterEntry c = session.character;
        Side side = (Side) sides.get(session);
        int op = Integer.parseInt(args[1]);
        if (c == null) {
            GameServer.notice(session.out, "Hãy đăng nhập trước!");
        } else if (code == 10000 + ASK && op <= 2) {
            GameServer.Session other = session(server, Integer.parseInt(args[2]));
            if (op == 0) {
                if (other == null || other.character.mapId != c.mapId) {
                    GameServer.notice(session.out, "Không tìm thấy đối tượng giao dịch.");
                } else if (side != null || sides.containsKey(other)) {
                    GameServer.notice(session.out, "Người chơi đang giao dịch!");
                } else {
                    asked.put(session, other);
                    dialog(other.out, 3, ASK, c.id, c.name + " muốn giao dịch với bạn. Đồng ý không?");
                }
            } else if (other != null && asked.get(other) == session) {
                asked.remove(other);
                if (op == 2) {
                    GameServer.notice(other.out, c.name + " từ chối giao dịch.");
                } else if (side == null && !sides.containsKey(other) && other.character.mapId == c.mapId) {
                    Side mine = new Side(session);
                    mine.partner = new Side(other);
                    mine.partner.partner = mine;
                    sides.put(session, mine);
                    sides.put(other, mine.partner);
                    // both start from the bag the server holds
                    Items.send(session);
                    Items.send(other);
                    send(mine);
                    send(mine.partner);
                } else {
                    GameServer.notice(session.out, "Không tìm thấy đối tượng giao dịch.");
                }
            }
        } else if (side == null) {
            return;
        } else if (code == 10000 + AGREE && op == 1) {
            if (!side.locked || !side.partner.locked) {
                GameServer.notice(session.out, "Cả hai bên đều khóa thì mới có thể giao dịch!");
            } else if (side.partner.agreed) {
                exchange(side);
            } else {
                side.agreed = true;
                Menus.toast(session.out, "Đang chờ đối phương đồng ý...");
                dialog(side.partner.session.out, 2, AGREE, c.id, c.name + " đã đồng ý giao dịch. Bạn có đồng ý không?");
            }
        } else {
            end(side, op == 5 ? "Mạng quá thời gian, giao dịch thất bại!" : c.name + " đã hủy giao dịch.", false);
        }
    }

    /** TRADE_LOCK: the side locks or unlocks with its offer; any change undoes both agreements. */
    synchronized void lock(GameServer.Session session, DataInputStream request) throws IOException {
        Side side = (Side) sides.get(session);
        if (side == null) {
            return;
        }
        side.locked = request.readBoolean();
        side.copper = request.readInt();
        side.coins = request.readInt();
        for (int i = 0; i < 6; i++) {
            side.serials[i] = request.readShort();
            side.quantities[i] = request.readShort();
        }
        side.agreed = side.partner.agreed = false;
        send(side);
        send(side.partner);
    }

    /** A player who leaves the game leaves its trade, and its request. */
    synchronized void leave(GameServer.Session session) throws IOException {
        asked.remove(session);
        Side side = (Side) sides.get(session);
        if (side != null) {
            end(side, session.character.name + " đã rời khỏi giao dịch.", false);
        }
    }

    /**
     * Both offers change hands, or, when a side no longer holds its offer (an item bound or
     * gone, not enough money), neither does.
     */
    private void exchange(Side side) throws IOException {
        synchronized (Items.class) {
            if (!holds(side) || !holds(side.partner)) {
                end(side, "Giao dịch thất bại!", true);
                return;
            }
            give(side, side.partner);
            give(side.partner, side);
        }
        end(side, "Giao dịch thành công!", true);
    }

    /** Whether the side's character holds what it offers; an item offered twice counts twice. */
    private static boolean holds(Side side) {
        GameServer.CharacterEntry c = side.session.character;
        if (side.copper < 0 || side.copper > c.copper || side.coins < 0 || side.coins > side.session.account.coins) {
            return false;
        }
        for (int i = 0; i < 6; i++) {
            int wanted = 0;
            for (int j = 0; j < 6; j++) {
                wanted += side.serials[j] == side.serials[i] ? side.quantities[j] : 0;
            }
            Items.Stack stack = Items.find(c.bag, side.serials[i]);
            if (side.quantities[i] < 0 || side.quantities[i] > 0
                    && (stack == null || stack.quantity < wanted || stack.bindType == 0 || stack.bindType == 3)) {
                return false;
            }
        }
        return true;
    }

    /** Moves the offer of `from` to the character of `to`. */
    private static void give(Side from, Side to) {
        GameServer.CharacterEntry a = from.session.character;
        GameServer.CharacterEntry b = to.session.character;
        a.copper -= from.copper;
        b.copper += from.copper;
        from.session.account.coins -= from.coins;
        to.session.account.coins += from.coins;
        for (int i = 0; i < 6; i++) {
            Items.Stack stack = Items.find(a.bag, from.serials[i]);
            if (from.quantities[i] > 0 && Items.take(a.bag, from.serials[i], from.quantities[i])) {
                Items.give(b.bag, stack, from.quantities[i]);
            }
        }
    }

    /**
     * The trade is over: both get their bags; the partner of side gets the text, side too when
     * both is set (a side that called the trade off has left the screen by itself).
     */
    private void end(Side side, String text, boolean both) throws IOException {
        sides.remove(side.session);
        sides.remove(side.partner.session);
        byte[] payload = utf(text);
        Items.send(side.partner.session);
        GameServer.send(side.partner.session.out, GameServer.TRADE_END, payload);
        Items.send(side.session);
        if (both) {
            GameServer.send(side.session.out, GameServer.TRADE_END, payload);
        }
    }

    /** TRADE to the side: the partner, both locks, then the partner's offer with what its items are. */
    private static void send(Side side) throws IOException {
        Side other = side.partner;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(other.session.character.id);
        data.writeBoolean(side.locked);
        data.writeBoolean(other.locked);
        data.writeInt(other.copper);
        data.writeInt(other.coins);
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        DataOutputStream item = new DataOutputStream(items);
        int n = 0;
        for (int i = 0; i < 6; i++) {
            Items.Stack stack = Items.find(other.session.character.bag, other.serials[i]);
            if (stack != null && other.quantities[i] > 0) {
                item.writeInt(stack.id);
                item.writeUTF(stack.name);
                item.writeByte(stack.kind);
                item.writeByte(stack.level);
                item.writeShort(other.quantities[i]);
                n++;
            }
        }
        data.writeByte(n);
        items.writeTo(data);
        GameServer.send(side.session.out, GameServer.TRADE, bytes.toByteArray());
    }

    /** The session playing the character with that id, or null. */
    static GameServer.Session session(GameServer server, int id) {
        Object[] all = server.sessions.toArray();
        for (int i = 0; i < all.length; i++) {
            GameServer.Session s = (GameServer.Session) all[i];
            if (s.character != null && s.character.id == id) {
                return s;
            }
        }
        return null;
    }

    /** A text dialog of the mode with the code of the question and the asker's id as its targetId. */
    static void dialog(DataOutputStream out, int mode, int code, int flag, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(mode);
        data.writeShort(code);
        data.writeUTF("");                      // errorMessage
        data.writeInt(flag);
        data.writeUTF("");                      // inputText
        data.writeByte(0);
        data.writeUTF(text);
        GameServer.send(out, GameServer.DIALOG, bytes.toByteArray());
    }

    static byte[] utf(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(text);
        return bytes.toByteArray();
    }
}
