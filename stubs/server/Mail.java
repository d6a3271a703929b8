package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The stand-in server's mail: a mailbox a character, with the mail received (newest first) and a
 * copy of each mail sent. A mail may carry ngân lượng and one stack of the sender's bag, which
 * leave the sender when it is sent and move into the recipient's once, when taken; taking the
 * item costs FEE ngân lượng, which the client asks about before it repeats the request. Mail
 * after the customer-care request (9004) goes to no player. Received mail comes in pages of 10;
 * sent mail is answered on page 0 at its place in the list, as the server does not know the
 * client's page size.
 */
final class Mail {

    /** Menu entry: the mail menu (write, received, sent), answered with code MENU. */
    static final int OPEN = 10350;
    static final int MENU = 9350;
    /** "&1" the recipients to choose from, answered "&0&<choice>" (code 2202). */
    static final int RECIPIENTS = 12202;
    static final int CLOSE = 13201;
    static final int RECEIVED = 13202;
    static final int SENT = 13203;
    static final int CHECK = 13210;

    static final int PAGE = 10;
    static final int FEE = 10;
    /** The customer care's name, as the client spells it. */
    static final String CARE = "Chăm sóc khác hàng";

    /** A mail: who wrote it to whom, its title and text, and what it carries. */
    static final class Letter {
        String from;
        String to;
        String title;
        String text;
        int money;
        Items.Stack item;
        boolean read;
    }

    /** A character's mailbox; asked is the mail whose fee the client is asking about. */
    static final class Box {
        final Vector received = new Vector();
        final Vector sent = new Vector();
        Letter asked;
        boolean care;
    }

    private final GameServer server;
    private final Hashtable boxes = new Hashtable();

    Mail(GameServer server) {
        this.server = server;
    }

    private synchronized Box box(GameServer.CharacterEntry c) {
        Box box = (Box) boxes.get(c);
        if (box == null) {
            boxes.put(c, box = new Box());
        }
        return box;
    }

    /** Entering the world: the new-mail mark. */
    void arrive(GameServer.Session session) throws IOException {
        if (session.character != null) {
            newMail(session.out, box(session.character));
        }
    }

    /** 9004: the mail being written goes to customer care. */
    void care(GameServer.Session session) throws IOException {
        if (session.character != null) {
            box(session.character).care = true;
            Menus.toast(session.out, "Thư sẽ gửi tới " + CARE);
        }
    }

    /** A text command; args[0] is its code. */
    void command(GameServer.Session session, int code, String[] args) throws IOException {
        GameServer.CharacterEntry c = session.character;
        if (c == null) {
            return;
        }
        DataOutputStream out = session.out;
        Box box = box(c);
        switch (code) {
            case OPEN:
                Menus.options(out, MENU, "Thư", new String[] {"Viết thư", "Hộp thư", "Thư đã gửi"});
                return;
            case 10000 + MENU:
                if (args[2].equals("0")) {
                    box.care = false;
                    compose(out, "", false);
                } else {
                    show(session, args[2].equals("1"), 0);
                }
                return;
            case RECIPIENTS: {
                String[] names = recipients(c);
                if (args.length == 2 && args[1].equals("1")) {
                    Menus.options(out, RECIPIENTS - 10000, "Gửi thư cho:", names);
                    return;
                }
                int choice = args.length == 3 ? Integer.parseInt(args[2]) : -1;
                if (choice >= 0 && choice < names.length) {
                    box.care = false;
                    compose(out, names[choice], true);
                }
                return;
            }
            case CLOSE:
                box.asked = null;
                close(out, box);
                return;
            case CHECK:
                show(session, true, Math.max(0, firstUnread(box)));
                return;
        }
        boolean received = code == RECEIVED;
        int at = Integer.parseInt(args[2]) * PAGE + Integer.parseInt(args[3]);
        Vector letters = received ? box.received : box.sent;
        Letter letter = at >= 0 && at < letters.size() ? (Letter) letters.elementAt(at) : null;
        int op = Integer.parseInt(args[1]);
        if (op != 3) {
            box.asked = null;
        }
        if (op == 0) {
            show(session, received, at);
        } else if (letter == null) {
            GameServer.notice(out, "Thư không còn trong hộp thư!");
        } else if (op == 1) {
            letters.removeElement(letter);
            show(session, received, Math.min(at, letters.size() - 1));
            if (letters.size() > 0) {
                Menus.toast(out, "Đã xóa thư");
            }
        } else if (op == 2 && received) {
            if (letter.money == 0) {
                GameServer.notice(out, "Thư này không có ngân lượng đính kèm!");
                return;
            }
            c.copper += letter.money;
            letter.money = 0;
            Items.send(session);
            show(session, true, at);
        } else if (op == 3 && received) {
            if (letter.item == null) {
                GameServer.notice(out, "Thư này không có vật phẩm đính kèm!");
            } else if (box.asked != letter) {
                box.asked = letter;             // the client asks about the fee, then repeats
            } else if (c.copper < FEE) {
                box.asked = null;
                show(session, true, at);        // the fee again, for the next try
                GameServer.notice(out, "Bạn không đủ ngân lượng để trả phí!");
            } else {
                box.asked = null;
                c.copper -= FEE;
                Items.give(c.bag, letter.item, letter.item.quantity);
                letter.item = null;
                Items.send(session);
                show(session, true, at);
            }
        }
    }

    /** SEND_MAIL: recipient, title, text, ngân lượng, item id (0 for none) and serial. */
    void send(GameServer.Session session, DataInputStream request) throws IOException {
        GameServer.CharacterEntry c = session.character;
        String to = request.readUTF();
        String title = request.readUTF();
        String text = request.readUTF();
        int money = request.readInt();
        int itemId = request.readInt();
        short serial = request.readShort();
        if (c == null) {
            return;
        }
        DataOutputStream out = session.out;
        Box box = box(c);
        GameServer.CharacterEntry recipient = box.care ? null : character(to);
        Items.Stack item = itemId == 0 ? null : Items.find(c.bag, serial);
        if (!box.care && to.length() == 0) {
            GameServer.notice(out, "Bạn chưa chọn người nhận!");
        } else if (!box.care && recipient == null) {
            GameServer.notice(out, "Không có nhân vật tên " + to + "!");
        } else if (money < 0 || money > c.copper) {
            GameServer.notice(out, "Bạn không đủ ngân lượng!");
        } else if (itemId != 0 && (item == null || item.id != itemId)) {
            GameServer.notice(out, "Vật phẩm không còn trong hành trang!");
        } else {
            Letter letter = new Letter();
            letter.from = c.name;
            letter.to = box.care ? CARE : recipient.name;
            letter.title = title;
            letter.text = text;
            letter.money = money;
            letter.item = item;
            c.copper -= money;
            c.bag.removeElement(item);
            box.care = false;
            Letter copy = new Letter();
            copy.from = letter.from;
            copy.to = letter.to;
            copy.title = title;
            copy.text = text;
            copy.money = money;
            copy.item = item;
            box.sent.insertElementAt(copy, 0);
            if (recipient != null) {
                Box theirs = box(recipient);
                theirs.received.insertElementAt(letter, 0);
                GameServer.Session s = server.playing(recipient.name);
                if (s != null) {
                    newMail(s.out, theirs);
                }
            }
            Items.send(session);
            close(out, box);
            Menus.toast(out, "Đã gửi thư cho " + letter.to);
        }
    }

    /** MAIL: the mail at this place of the box, or the box closed when it is empty. */
    private void show(GameServer.Session session, boolean received, int at) throws IOException {
        DataOutputStream out = session.out;
        Box box = box(session.character);
        Vector letters = received ? box.received : box.sent;
        if (letters.size() == 0) {
            close(out, box);
            Menus.toast(out, "Hộp thư trống!");
            return;
        }
        if (at >= letters.size()) {
            GameServer.notice(out, "Đây đã là thư cuối cùng!");
            return;
        }
        Letter letter = (Letter) letters.elementAt(at);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(received ? 37 : 38);
        data.writeInt(received ? at / PAGE : 0);
        data.writeInt(received ? at % PAGE : at);
        data.writeUTF(received ? letter.from : letter.to);
        data.writeUTF(letter.title);
        data.writeUTF(letter.text);
        data.writeInt(letter.money);
        data.writeInt(received && letter.item != null ? FEE : 0);
        data.writeInt(letter.item == null ? 0 : letter.item.id);
        data.writeUTF(letter.item == null ? "Không" : letter.item.name + " X" + letter.item.quantity);
        GameServer.send(out, GameServer.MAIL, bytes.toByteArray());
        if (received) {
            letter.read = true;
            newMail(out, box);
        }
    }

    /** MAIL with no mail: back to the map; then the new-mail mark. */
    private void close(DataOutputStream out, Box box) throws IOException {
        GameServer.send(out, GameServer.MAIL, new byte[] {0, 4});
        newMail(out, box);
    }

    private void newMail(DataOutputStream out, Box box) throws IOException {
        GameServer.send(out, GameServer.NEW_MAIL, new byte[] {(byte) (firstUnread(box) >= 0 ? 1 : 0)});
    }

    private static int firstUnread(Box box) {
        for (int i = 0; i < box.received.size(); i++) {
            if (!((Letter) box.received.elementAt(i)).read) {
                return i;
            }
        }
        return -1;
    }

    /** COMPOSE: a mail to write to name; with keep the mail being written stays. */
    private static void compose(DataOutputStream out, String name, boolean keep) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeUTF(name);
        data.writeBoolean(keep);
        GameServer.send(out, GameServer.COMPOSE, bytes.toByteArray());
    }

    /** The character of that name, of any account, or null. */
    private GameServer.CharacterEntry character(String name) {
        synchronized (server) {
            for (Enumeration e = server.accounts.elements(); e.hasMoreElements();) {
                Vector characters = ((GameServer.Account) e.nextElement()).characters;
                for (int i = 0; i < characters.size(); i++) {
                    GameServer.CharacterEntry c = (GameServer.CharacterEntry) characters.elementAt(i);
                    if (c.name.equals(name)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /** The names mail may go to: every other character, then customer care. */
    private String[] recipients(GameServer.CharacterEntry self) {
        Vector names = new Vector();
        synchronized (server) {
            for (Enumeration e = server.accounts.elements(); e.hasMoreElements();) {
                Vector characters = ((GameServer.Account) e.nextElement()).characters;
                for (int i = 0; i < characters.size(); i++) {
                    GameServer.CharacterEntry c = (GameServer.CharacterEntry) characters.elementAt(i);
                    if (c != self) {
                        names.addElement(c.name);
                    }
                }
            }
        }
        names.addElement(CARE);
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }
}
