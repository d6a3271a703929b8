package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The stand-in server's chat. A line on the private channel (1) goes to its partner, a player in
 * the world named by name or id; a line on any other channel to every player in the world, the
 * members of each channel (the stand-in keeps no parties, guilds or nations). The writer gets
 * the line back as well.
 */
final class Chat {

    static final byte PRIVATE = 1;

    private final GameServer server;

    Chat(GameServer server) {
        this.server = server;
    }

    /** CHAT: the channel, the partner of a private line, the text. */
    void line(GameServer.Session session, DataInputStream request) throws IOException {
        GameServer.CharacterEntry c = session.character;
        byte channel = request.readByte();
        String partner = request.readUTF();
        String text = request.readUTF();
        if (c == null || text.length() == 0) {
            return;
        }
        GameServer.Session to = null;
        if (channel == PRIVATE) {
            to = server.playing(partner);
            if (to == null) {
                Menus.toast(session.out, "Người chơi " + partner + " không ở trong game!");
                return;
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(channel);
        data.writeUTF(c.name);
        data.writeUTF(to == null ? "" : to.character.name);
        data.writeUTF(text);
        for (int i = 0; i < server.sessions.size(); i++) {
            GameServer.Session s = (GameServer.Session) server.sessions.elementAt(i);
            if (s.character != null && (to == null || s == to || s == session)) {
                GameServer.send(s.out, GameServer.CHAT_LINE, bytes.toByteArray());
            }
        }
    }
}
