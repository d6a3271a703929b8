package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Friends and parties of the stand-in server: a request to be friends or to join a party, which
 * the other player answers; the friend list; the party's members, sent to each of them when it
 * changes; leaving the party (on log-out, or leaving the game); and the party option, whether
 * invitations to a party are taken.
 */
final class Social {

    /** The codes of the server's questions: be friends with the asker? join the asker's party? */
    static final int FRIEND = 2207;
    static final int INVITE = 2903;
    /** The commands leaving the party and asking for or setting the party option. */
    static final int LEAVE = 12904;
    static final int OPTION = 12910;

    private final GameServer server;
    /** Friends' names by character; the party (its sessions) by session; characters taking no invitations. */
    private final Hashtable friends = new Hashtable();
    private final Hashtable parties = new Hashtable();
    private final Hashtable refusing = new Hashtable();
    /** The questions asked and not answered, as "code&asker's id&asked's id". */
    private final Hashtable asked = new Hashtable();

    Social(GameServer server) {
        this.server = server;
    }

    /**
     * 12207&0&0&<id> and 12903&0&<id> ask, &1|2&<asker> answer; 12207&3 lists the friends; 12904
     * leaves the party; 12910&0 opens the party screen, 12910&1&<0|1> sets the option.
     */
    synchronized void command(GameServer.Session session, int code, String[] args) throws IOException {
        GameServer.CharacterEntry c = session.character;
        boolean friend = code == 10000 + FRIEND;
        if (c == null) {
            GameServer.notice(session.out, "Hãy đăng nhập trước!");
            return;
        }
        if (code == LEAVE) {
            leave(session);
            return;
        } else if (code == OPTION) {
            if (args[1].equals("0")) {
                Vector party = (Vector) parties.get(session);
                party(session, refusing.containsKey(c) ? 1 : 0, party == null ? new Vector() : party);
            } else if (args[2].equals("1")) {
                refusing.put(c, c);
            } else {
                refusing.remove(c);
            }
            if (!args[1].equals("0")) {
                Menus.toast(session.out, "Đã lưu thiết lập tổ đội.");
            }
            return;
        } else if (args[1].equals("3")) {
            Vector names = friends(c);
            StringBuffer text = new StringBuffer(names.size() == 0 ? "Chưa có bạn bè." : "");
            for (int i = 0; i < names.size(); i++) {
                text.append(i > 0 ? "\n" : "").append(names.elementAt(i));
            }
            Menus.info(session.out, "Bạn bè", text.toString());
            return;
        }
        GameServer.Session other = Trade.session(server, Integer.parseInt(args[args.length - 1]));
        if (args[1].equals("0")) {
            String refusal = other == null ? "Người chơi không ở trong game!"
                    : friend ? (friends(c).contains(other.character.name) ? "Hai bạn đã là bạn bè!" : null)
                    : parties.containsKey(other) ? "Người chơi đã có tổ đội!"
                    : refusing.containsKey(other.character) ? "Người chơi không nhận lời mời vào đội!" : null;
            if (refusal != null) {
                GameServer.notice(session.out, refusal);
            } else {
                asked.put(code + "&" + c.id + "&" + other.character.id, c);
                Trade.dialog(other.out, 3, code - 10000, c.id, c.name
                        + (friend ? " muốn kết bạn với bạn." : " mời bạn vào tổ đội.") + " Đồng ý không?");
            }
            return;
        }
        if (other == null || asked.remove(code + "&" + other.character.id + "&" + c.id) == null) {
            return;
        }
        if (args[1].equals("2")) {
            GameServer.notice(other.out, c.name + (friend ? " từ chối kết bạn." : " từ chối vào tổ đội."));
        } else if (friend) {
            if (!friends(c).contains(other.character.name)) {
                friends(c).addElement(other.character.name);
                friends(other.character).addElement(c.name);
            }
            Menus.toast(session.out, "Đã kết bạn với " + other.character.name);
            Menus.toast(other.out, "Đã kết bạn với " + c.name);
        } else if (parties.containsKey(session)) {
            GameServer.notice(session.out, "Bạn đã có tổ đội!");
        } else {
            Vector party = (Vector) parties.get(other);
            if (party == null) {
                parties.put(other, party = new Vector());
                party.addElement(other);
            }
            party.addElement(session);
            parties.put(session, party);
            for (int i = 0; i < party.size(); i++) {
                party((GameServer.Session) party.elementAt(i), -1, party);
            }
        }
    }

    /** The session leaves its party; the others are told, and a party of one is no more. */
    synchronized void leave(GameServer.Session session) throws IOException {
        Vector party = (Vector) parties.remove(session);
        if (party == null) {
            return;
        }
        party.removeElement(session);
        if (party.size() == 1) {
            parties.remove(party.elementAt(0));
            party((GameServer.Session) party.elementAt(0), -1, new Vector());
        }
        for (int i = 0; i < party.size() && party.size() > 1; i++) {
            party((GameServer.Session) party.elementAt(i), -1, party);
        }
        party(session, -1, new Vector());
    }

    private Vector friends(GameServer.CharacterEntry c) {
        Vector names = (Vector) friends.get(c);
        if (names == null) {
            friends.put(c, names = new Vector());
        }
        return names;
    }

    /** Whether the two sessions are in one party. */
    synchronized boolean together(GameServer.Session a, GameServer.Session b) {
        Object party = parties.get(a);
        return party != null && party == parties.get(b);
    }

    /** PARTY: the option (-1 but to open the party screen), then the members' names. */
    private static void party(GameServer.Session session, int option, Vector party) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(option);
        data.writeByte(party.size());
        for (int i = 0; i < party.size(); i++) {
            data.writeUTF(((GameServer.Session) party.elementAt(i)).character.name);
        }
        GameServer.send(session.out, GameServer.PARTY, bytes.toByteArray());
    }
}
