/*
 * Runs one game server and three characters on separate accounts, enters the world as the client,
 * and keeps a second player on a raw socket as the peer. The tests drive the client through key
 * presses and commands, then check the outcome on two sides. On the peer's side they read the
 * messages it receives, and on the client's side they read the canvas fields the client sets. The
 * peer and the characters' money and bags are shared by all tests, so each mail test first sets
 * the copper and bag contents it relies on.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;
import server.Items;

/** Chat on a channel and in private between players, and mail with money and an item. */
public class ChatMailTest {

    /**
     * Key codes passed to keyPressed; the two digit keys use their character codes, '0' being 48
     * and '5' being 53.
     */
    private static final int FIRE = -5, LSK = -6, RSK = -7, UP = -1, DOWN = -2, ZERO = 48, FIVE = 53;

    private static GameCanvas canvas;
    private static GameServer.CharacterEntry self;
    private static GameServer.CharacterEntry friend;
    private static GameServer.CharacterEntry other;
    private static Peer peer;

    @BeforeClass
    public static void startServerAndEnterTheWorld() throws Exception {
        // The server listens on the same fixed port that each Peer connects to.
        GameServer server = new GameServer(GameServer.PORT).start();
        // Each account has password "pw", which Peer sends when it logs in; the client's own lines
        // below come out under self's name.
        server.account("an", "pw").characters.addElement(self = new GameServer.CharacterEntry("Lữ Khách"));
        server.account("hai", "pw").characters.addElement(friend = new GameServer.CharacterEntry("Bạn Đồng Hành"));
        server.account("ba", "pw").characters.addElement(other = new GameServer.CharacterEntry("Người Qua Đường"));
        // All tests share this one world entry, because it runs once in a BeforeClass method.
        assertTrue(Emulator.enterWorld());
        canvas = GameCanvas.instance;
        // The friend's connection stays open for every test, so the mail tests read its messages
        // on the same stream as the chat test.
        peer = new Peer("hai", friend);
    }

    private static void waitFor(Emulator.Condition condition) {
        // Turns a condition that never came true into a failed test rather than a silent pass.
        assertTrue(Emulator.waitFor(condition));
    }

    /** Another player on its own connection, in the world, speaking the client's framing. */
    private static final class Peer {
        final DataOutputStream out;
        final DataInputStream in;

        Peer(String account, GameServer.CharacterEntry character) throws IOException {
            Socket socket = new Socket("127.0.0.1", GameServer.PORT);
            // With a 30 second timeout, a message that never comes ends read with an exception
            // instead of blocking the test forever.
            socket.setSoTimeout(30000);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
            // The login payload is the account name and then the password, each written as UTF.
            send(ItemDialog.LOGIN, new String[] {account, "pw"});
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            // Enters the world with the character's name, followed by a boolean that is always
            // false here.
            data.writeUTF(character.name);
            data.writeBoolean(false);
            send(ItemDialog.ENTER_WORLD, bytes);
            // Returns only after the server sends a NEW_MAIL message, and every message before it
            // is skipped.
            read(ItemDialog.NEW_MAIL);
        }

        void send(int id, ByteArrayOutputStream payload) throws IOException {
            // Keeps the id, length and payload of one frame together if two threads send at once.
            synchronized (out) {
                out.writeShort(id);
                // A frame is a short id, a short payload length and then the payload; the reading
                // side takes the length as unsigned, which allows up to 65535 bytes.
                out.writeShort(payload.size());
                payload.writeTo(out);
                out.flush();
            }
        }

        void send(int id, String[] texts) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int i = 0; i < texts.length; i++) {
                // Each text is a two-byte length followed by its modified UTF-8 bytes, so the
                // texts are read back in the same order.
                new DataOutputStream(bytes).writeUTF(texts[i]);
            }
            send(id, bytes);
        }

        /** The payload of the next message with this id; the others are skipped. */
        DataInputStream read(int id) throws IOException {
            // A message that never arrives ends this loop only through the socket timeout.
            while (true) {
                int got = in.readShort();
                // The whole payload is read even when the id does not match, so the next frame
                // starts at the right byte.
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                if (got == id) {
                    return new DataInputStream(new ByteArrayInputStream(payload));
                }
            }
        }

        /** The next chat line as "channel from>to: text". */
        String line() throws IOException {
            DataInputStream line = read(ItemDialog.CHAT_LINE);
            // Fields arrive as channel byte, sender, recipient and text, so a channel line with an
            // empty recipient reads as "0 Lữ Khách>: Xin chào cả nhà".
            return line.readByte() + " " + line.readUTF() + ">" + line.readUTF() + ": " + line.readUTF();
        }
    }

    /** Types text into the open form's first field (and the second) and confirms the form. */
    private static void type(String first, String second) throws Exception {
        Connection2 forms = canvas.connection2;
        forms.firstField.setString(first);
        forms.secondField.setString(second);
        // The form's OK command is held in a private field, so it is fetched by reflection and
        // passed to commandAction as if it had been chosen.
        Field ok = Connection2.class.getDeclaredField("ok");
        ok.setAccessible(true);
        forms.commandAction((Command) ok.get(forms), null);
    }

    private static void waitForLine(final String text) {
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                MenuController chat = canvas.chatPanel;
                // Only the newest history line is compared, so it waits for the client to show
                // this exact line last.
                return chat.history.size() > 0 && ((MenuController.Line) chat.history.lastElement()).text.equals(text);
            }
        });
    }

    @Test
    public void aChannelLineReachesEveryPlayerAndAPrivateOneOnlyItsPartner() throws Exception {
        Peer third = new Peer("ba", other);
        // L:119 opens the form for a channel line, whose recipient field is left empty.
        canvas.handleCommand("L:119", null);
        type("Xin chào cả nhà", "");
        assertEquals("0 Lữ Khách>: Xin chào cả nhà", peer.line());
        assertEquals("0 Lữ Khách>: Xin chào cả nhà", third.line());
        // The sender's own chat panel also shows the line it sent.
        waitForLine("Xin chào cả nhà");

        // L:27 opens the private chat with a name; FIRE writes to the partner in form 12.
        canvas.handleCommand("L:27", friend.name);
        assertEquals(61, GameCanvas.screenId);
        canvas.keyPressed(FIRE);
        type("Chỉ mình bạn", "");
        assertEquals("1 Lữ Khách>Bạn Đồng Hành: Chỉ mình bạn", peer.line());
        // The anonymous stream writes its payload in its initializer: channel 1, then the
        // recipient (the client's character), then the text.
        peer.send(ItemDialog.CHAT, new ByteArrayOutputStream() {
            {
                DataOutputStream data = new DataOutputStream(this);
                data.writeByte(1);
                data.writeUTF(self.name);
                data.writeUTF("Trả lời riêng");
            }
        });
        waitForLine("Trả lời riêng");
        // The history still holds the earlier channel line, yet lines() counts 2 here: the private
        // line that was sent and its reply.
        assertEquals(2, canvas.chatPanel.lines().size());
        // The third player never saw the private lines: its next line is the next on the channel.
        canvas.handleCommand("L:119", null);
        type("Hết", "");
        assertEquals("0 Lữ Khách>: Hết", third.line());

        // Key 0 lists the lines; FIRE on a private one opens the chat with its partner.
        canvas.resetState();
        // Opens the panel on channel 0 with an empty partner, so selecting the private line must
        // be what sets the target.
        canvas.chatPanel.open((byte) 0, "", false);
        canvas.keyPressed(ZERO);
        assertEquals(23, GameCanvas.screenId);
        canvas.keyPressed(UP);
        canvas.keyPressed(FIRE);
        assertEquals(61, GameCanvas.screenId);
        assertEquals(friend.name, canvas.chatPanel.target);
        // RSK leaves the chat and goes back to screen 4, the same screen the mail tests wait for
        // after a mail closes.
        canvas.keyPressed(RSK);
        assertEquals(4, GameCanvas.screenId);
    }

    /** Opens entry n of the mail menu (0 write, 1 received mail) from the map. */
    private static void mailMenu(int n) {
        canvas.resetState();
        // S:10350 opens the mail option list. The test waits for optionBoxOpen before it moves
        // with DOWN, because the list only takes keys once it is open.
        canvas.handleCommand("S:10350", null);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.optionBoxOpen;
            }
        });
        assertTrue(Emulator.nextFrame());                   // optionBoxOpen is set before the list's lines
        for (int i = 0; i < n; i++) {
            canvas.keyPressed(DOWN);
        }
        canvas.keyPressed(FIRE);
    }

    /** Carries out action n of the mail's list. */
    private static void action(int n) {
        // Fails at once if LSK did not open the action menu, so a later DOWN or FIRE is never sent
        // to the wrong screen.
        canvas.keyPressed(LSK);
        assertTrue(GameCanvas.actionMenuOpen);
        for (int i = 0; i < n; i++) {
            canvas.keyPressed(DOWN);
        }
        canvas.keyPressed(FIRE);
    }

    private static void waitForNotice(final String text) {
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.boxLines != null && canvas.boxLines[0].equals(text);
            }
        });
        // FIRE dismisses the notice box, so the next action reaches the mail screen.
        canvas.keyPressed(FIRE);
    }

    private static void waitForToast(final String text) {
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                StringBuffer shown = new StringBuffer();
                for (int i = 0; canvas.toastLines != null && i < canvas.toastLines.length; i++) {
                    // A toast may be split over several lines; joining them with single spaces
                    // gives back the message when it was broken only at single spaces.
                    shown.append(i == 0 ? "" : " ").append(canvas.toastLines[i]);
                }
                return shown.toString().equals(text);
            }
        });
    }

    @Test
    public void aMailNeedsTextAndARecipientAndTakesItsMoneyAndItemFromTheSender() throws Exception {
        // Copper and bag are set here because the shared character keeps whatever earlier tests
        // left in them.
        self.copper = 100;
        self.bag.removeAllElements();
        Items.Stack potion = Items.give(self.bag, 1, "Bình máu", 3);
        mailMenu(0);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 36;
            }
        });
        // Sending with no text yet brings up a toast instead of sending.
        action(5);
        waitForToast(Strings.composeMessages[2]);
        canvas.keyPressed(FIRE);
        type("Chào bạn", "Gửi bạn ít quà");
        action(5);
        waitForNotice("Bạn chưa chọn người nhận!");

        action(1);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.optionBoxOpen;
            }
        });
        assertTrue(Emulator.nextFrame());
        // Steps down until the highlighted entry is the friend's name; if the name is missing, the
        // index runs past the list and the test fails.
        for (int i = 0; !canvas.listLines[i].equals(friend.name); i++) {
            canvas.keyPressed(DOWN);
        }
        canvas.keyPressed(FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Slot 1 shows the chosen recipient and slot 0 the body text.
                return friend.name.equals(canvas.slotNames[1]);
            }
        });
        assertEquals("Gửi bạn ít quà", canvas.slotNames[0]);
        action(3);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.pickingItem;
            }
        });
        canvas.keyPressed(LSK);
        // LSK picks the highlighted bag entry, which is the potion with id 1, the only item in the
        // bag.
        assertEquals(1, canvas.choiceIds[0]);
        action(2);
        canvas.keyPressed(FIVE);
        // Keys 5 and then 0 type the amount 50.
        canvas.keyPressed(ZERO);
        canvas.keyPressed(LSK);
        assertEquals(50, canvas.tradeAmounts[0]);
        action(5);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 4 && !GameCanvas.awaitingReply;
            }
        });
        // 100 copper minus the 50 sent leaves 50, and the potion leaves the bag as soon as the
        // mail is sent.
        assertEquals(50, self.copper);
        assertTrue(!self.bag.contains(potion));

        while (!peer.read(ItemDialog.NEW_MAIL).readBoolean()) {
            // a mark from before the mail
        }
        // Asks the server for mail from the peer's side; the MAIL messages before the one with
        // leading short 37 are skipped.
        peer.send(ItemDialog.TEXT, new String[] {"S:13202&0&0&0"});
        DataInputStream mail;
        do {
            mail = peer.read(ItemDialog.MAIL);
        } while (mail.readShort() != 37);
        // Two ints that must sum to 0 come before the sender.
        assertEquals(0, mail.readInt() + mail.readInt());
        assertEquals(self.name + " Chào bạn Gửi bạn ít quà", mail.readUTF() + " " + mail.readUTF() + " " + mail.readUTF());
        // Next come the money (50), an int that is not checked, the item id 1, and the item's name
        // with its quantity.
        assertEquals(50, mail.readInt());
        mail.readInt();
        assertEquals(1, mail.readInt());
        assertEquals("Bình máu X3", mail.readUTF());
    }

    @Test
    public void theMoneyAndTheItemOfAMailAreTakenOnceTheItemForItsFeeAndTheMailDeleted() throws Exception {
        // The friend starts with 60 copper. The mail takes 40 of it when sent, leaving the 20
        // checked below.
        friend.copper = 60;
        Items.Stack book = Items.give(friend.bag, 2, "Bình nội lực", 2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeUTF(self.name);
        data.writeUTF("Quà");
        data.writeUTF("Cho bạn");
        data.writeInt(40);
        // The item is named by both its id and its serial.
        data.writeInt(book.id);
        data.writeShort(book.serial);
        peer.send(ItemDialog.SEND_MAIL, bytes);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.hasNewMail;
            }
        });
        // Emptying the client's money and bag makes each amount checked below come only from this
        // mail.
        self.copper = 0;
        self.bag.removeAllElements();
        mailMenu(1);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 37 && "Quà".equals(canvas.slotNames[2]);
            }
        });
        assertEquals(friend.name, canvas.slotNames[1]);
        assertEquals(20, friend.copper);

        // The first action shows the mail's money, 40 copper, while the traded amount is still 0.
        action(1);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.silver == 40 && canvas.tradeAmounts[0] == 0;
            }
        });
        // Repeating action 1 takes the money: the copper goes from 0 to 40.
        action(1);
        waitForToast(Strings.receivedMailMessages[0]);
        assertEquals(40, self.copper);

        // The fee is asked about; yes repeats the request, which moves the item.
        assertEquals(10, canvas.pendingCount);
        // Taking the item asks about a fee of 10. Answering yes with LSK moves both potions into
        // the bag and leaves 40 - 10 = 30 copper.
        action(2);
        canvas.keyPressed(LSK);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.choiceIds[0] == 0 && canvas.bagCount == 1;
            }
        });
        assertEquals(2, ((Items.Stack) self.bag.elementAt(0)).quantity);
        assertEquals(30, self.copper);
        // A second try at the item gets message 3 rather than moving the item again.
        action(2);
        waitForToast(Strings.receivedMailMessages[3]);

        // Deleting the mail returns to the map screen, and no new mail is flagged.
        action(3);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 4 && !canvas.hasNewMail;
            }
        });
    }
}
