/*
 * Drives trades and party invitations between the game on screen and a second client that speaks
 * the raw message framing over its own socket. The server, both characters and the peer connection
 * are created once and shared by every test, so bags() puts both bags, both purses and the canvas
 * state back before each test. Each trade test follows the same order: target the other player,
 * pick an option from its pop-up, let the peer answer the server's question with a text command,
 * then drive the trade screen with keys and wait for the game thread to catch up.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;
import server.Items;

/** Trading with another player, and the party, between the game and a second client. */
public class TradeTest {

    /**
     * Key codes as passed to keyPressed: DOWN, LEFT and RIGHT move the cursor, FIRE chooses, LSK
     * and RSK are the two soft keys.
     */
    private static final int FIRE = -5, LSK = -6, RSK = -7, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static GameCanvas canvas;
    private static GameServer.CharacterEntry character;
    private static GameServer.CharacterEntry other;
    /**
     * Connection of the second player; it stays open for the whole class, so messages meant for
     * earlier tests can still be queued on it.
     */
    private static Peer peer;

    /** The second client, speaking the client's framing. */
    private static final class Peer {
        /**
         * Every message is written as a short id, a short payload length, then the payload bytes.
         */
        final DataOutputStream out;
        final DataInputStream in;

        Peer() throws IOException {
            Socket socket = new Socket("127.0.0.1", GameServer.PORT);
            // A read blocks for at most 30 seconds before it throws, so a message that never comes
            // fails the test instead of hanging it.
            socket.setSoTimeout(30000);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
        }

        void send(int id, ByteArrayOutputStream payload) throws IOException {
            out.writeShort(id);
            out.writeShort(payload.size());
            // Writing the whole buffer after its size keeps the length prefix and the bytes in
            // step; flush sends the message at once.
            payload.writeTo(out);
            out.flush();
        }

        void text(String command) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The command travels as one modified-UTF-8 string, the same form readUTF expects on
            // the other side.
            new DataOutputStream(bytes).writeUTF(command);
            send(ItemDialog.TEXT, bytes);
        }

        /** Locks with the ngân lượng offered and no item. */
        void lock(int copper) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            // The payload is a true flag, the offered amount, a zero int and twelve zero shorts,
            // which leave every item field of the offer empty.
            data.writeBoolean(true);
            data.writeInt(copper);
            data.writeInt(0);
            for (int i = 0; i < 12; i++) {
                data.writeShort(0);
            }
            send(ItemDialog.TRADE_LOCK, bytes);
        }

        /** The payload of the next message with this id; the others are skipped. */
        DataInputStream read(int id) throws IOException {
            while (true) {
                int got = in.readShort();
                // The length is read unsigned, so a payload of 32768 bytes or more still gives a
                // non-negative array size; the id is read signed.
                byte[] payload = new byte[in.readUnsignedShort()];
                // Each skipped message is still read in full, so the stream stays aligned on the
                // next header.
                in.readFully(payload);
                if (got == id) {
                    return new DataInputStream(new ByteArrayInputStream(payload));
                }
            }
        }

        /** The code of the next server question; its text's placeholders are skipped. */
        int question() throws IOException {
            DataInputStream dialog = read(ItemDialog.DIALOG);
            // The first byte of the dialog payload is dropped and the short after it is returned
            // as the question code.
            dialog.readByte();
            return dialog.readShort();
        }
    }

    @BeforeClass
    public static void startServerAndBothPlayers() throws Exception {
        GameServer server = new GameServer(GameServer.PORT).start();
        server.account("an", "pw").characters.addElement(character = new GameServer.CharacterEntry("Thương Nhân"));
        server.account("hai", "pw").characters.addElement(other = new GameServer.CharacterEntry("Khách Buôn"));
        // both in the cave, which has nothing else to target
        character.mapId = other.mapId = 3;
        character.x = 168;
        other.x = 200;
        character.y = other.y = 208;
        assertTrue(Emulator.enterWorld());
        canvas = GameCanvas.instance;
        peer = new Peer();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeUTF("hai");
        data.writeUTF("pw");
        peer.send(ItemDialog.LOGIN, bytes);
        // reset empties the buffer for the second message while the DataOutputStream wrapped
        // around it stays usable.
        bytes.reset();
        data.writeUTF(other.name);
        data.writeBoolean(false);
        peer.send(ItemDialog.ENTER_WORLD, bytes);
        // Waiting for an ACTOR message means the peer is in the world before any test runs.
        peer.read(ItemDialog.ACTOR);
    }

    /** The game holds three potions, and a bound sword, and no money; the other player 500. */
    @Before
    public void bags() {
        character.bag.removeAllElements();
        other.bag.removeAllElements();
        Items.give(character.bag, 29, "Bình máu", 3);
        // The sword is the second stack; setting bindType to 0 on the returned stack is what makes
        // it the bound item that anUnlockedTrade tries to offer.
        Items.give(character.bag, 31, "Kiếm khóa", 1).bindType = 0;
        character.copper = 0;
        other.copper = 500;
        // Clears what a previous test left on the canvas, such as an open trade screen or a toast.
        canvas.resetState();
    }

    private static void waitFor(Emulator.Condition condition) {
        assertTrue(Emulator.waitFor(condition));
    }

    /** FIRE on the other player, and option n of its pop-up. */
    private static void popUp(int n) {
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Pressing FIRE before the peer is the current target would open the pop-up of
                // something else.
                return PlayerCharacter.isTarget((byte) 1, other.id);
            }
        });
        canvas.keyPressed(FIRE);
        // FIRE on a targeted player must open the read-only option list; each DOWN then moves one
        // option, so n counts from the top, starting at 0.
        assertTrue(GameCanvas.readOnlyListOpen);
        for (int i = 0; i < n; i++) {
            canvas.keyPressed(DOWN);
        }
        canvas.keyPressed(FIRE);
    }

    /** "Giao dịch" on the other player, who agrees: the trade screen opens with the bag. */
    private static void trade() throws IOException {
        popUp(4);
        // The peer is asked first; its reply repeats the question code with a leading 1 and 1 as
        // the answer, then names this character's id.
        assertEquals(3101, peer.question());
        peer.text("S:13101&1&" + character.id);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Two entries are the two bag stacks set up in bags(), which shows the trade
                // screen has loaded the bag.
                return GameCanvas.screenId == 35 && canvas.entries.length == 2;
            }
        });
    }

    /** Option n of the list that LSK opens on the cursor's row. */
    private static void pick(int n) {
        canvas.keyPressed(LSK);
        for (int i = 0; i < n; i++) {
            canvas.keyPressed(DOWN);
        }
        canvas.keyPressed(FIRE);
    }

    /** The potions into the first slot, locked; the other player locks with 300 ngân lượng. */
    private static void offerAndLock() throws IOException {
        // Four DOWN presses move the cursor from the trade slots into the bag rows.
        for (int i = 0; i < 4; i++) {
            canvas.keyPressed(DOWN);                        // the bag's first row
        }
        canvas.keyPressed(FIRE);
        assertEquals(29, canvas.choiceIds[0]);
        // All three potions went into the slot, so the bag row shows 0 left.
        assertEquals(0, canvas.entries[0].quantity);
        pick(3);                                            // "Khóa"
        peer.lock(300);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // tradeLocks reads 11 when both sides have locked, against 10 in the test below
                // where only the peer has; awaitingReply false means the game's own lock has been
                // answered.
                return canvas.tradeLocks == 11 && canvas.tradeAmounts[1] == 300 && !GameCanvas.awaitingReply;
            }
        });
    }

    @Test
    public void bothLockAndAgreeAndEachEndsWithTheOthersOffer() throws Exception {
        trade();
        offerAndLock();
        pick(4);                                            // "Giao dịch": the other is asked
        assertEquals(3104, peer.question());
        // Clearing boxLines first lets the wait below tell the success message apart from any
        // earlier one.
        canvas.boxLines = null;
        peer.text("S:13104&1&" + character.id);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // TRADE_END puts the game on the map before it opens the message
                return GameCanvas.screenId == 4 && canvas.spendableSilver == 300 && canvas.entries.length == 1
                        && canvas.boxLines != null;
            }
        });
        assertEquals("Giao dịch thành công!", canvas.boxLines[0]);
        // Each side ends with the other's offer: 300 moves from the peer's 500 to this character,
        // and the three potions move the other way while the sword stays.
        assertEquals(300, character.copper);
        assertEquals(200, other.copper);
        assertEquals(1, character.bag.size());
        Items.Stack potions = (Items.Stack) other.bag.elementAt(0);
        assertEquals(29, potions.id);
        assertEquals(3, potions.quantity);
    }

    @Test
    public void aTradeLeftByOneSideMovesNothing() throws Exception {
        trade();
        offerAndLock();
        // RSK asks whether to cancel and LSK confirms; the peer is then sent TRADE_END.
        canvas.keyPressed(RSK);                             // "hủy lần giao dịch này?"
        canvas.keyPressed(LSK);
        peer.read(ItemDialog.TRADE_END);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The offered potions are back in the bag row, three of them, once the game is on
                // the map again.
                return GameCanvas.screenId == 4 && canvas.entries[0].quantity == 3;
            }
        });
        assertEquals(0, character.copper);
        assertEquals(500, other.copper);
        assertEquals(2, character.bag.size());
        assertEquals(0, other.bag.size());
    }

    @Test
    public void anUnlockedTradeCannotBeConfirmedNorABoundItemOffered() throws Exception {
        trade();
        for (int i = 0; i < 4; i++) {
            canvas.keyPressed(DOWN);
        }
        canvas.keyPressed(RIGHT);                           // the bound sword
        canvas.keyPressed(FIRE);
        // The refusal toast shows the start of tradeTexts[11], and slot 0 stays empty (id 0), so
        // the bound sword cannot be offered.
        assertTrue(Strings.tradeTexts[11].startsWith(canvas.toastLines[0]));
        assertEquals(0, canvas.choiceIds[0]);
        canvas.keyPressed(LEFT);                            // the potions, "Cất" confirmed with LSK
        canvas.keyPressed(LSK);
        // The first LSK opens the action list with "Cất" on top and the second confirms it, which
        // puts the potions into slot 0.
        canvas.keyPressed(LSK);
        assertEquals(29, canvas.choiceIds[0]);
        peer.lock(300);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.tradeLocks == 10;
            }
        });
        pick(4);                                            // "Giao dịch" before locking
        // With only the peer locked, confirming gives the toast from tradeTexts[1] and sends
        // nothing that moves goods.
        assertTrue(Strings.tradeTexts[1].startsWith(canvas.toastLines[0]));
        peer.text("S:13104&1&" + character.id);             // nor can the other side confirm
        assertEquals("Cả hai bên đều khóa thì mới có thể giao dịch!", peer.read(ItemDialog.NOTICE).readUTF());
        // An answer of 2 to the same question closes the trade; neither purse nor bag of the peer
        // changes.
        peer.text("S:13104&2&" + character.id);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 4;
            }
        });
        assertEquals(500, other.copper);
        assertEquals(0, other.bag.size());
    }

    @Test
    public void anInvitedPlayerWhoJoinsIsMarkedUntilItLeaves() throws Exception {
        popUp(2);                                           // "Lập đội"
        assertEquals(2903, peer.question());
        // Accepting the party question makes both players allies, so allyCount becomes 2.
        peer.text("S:12903&1&" + character.id);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.allyCount == 2;
            }
        });
        // a change of the PK mode brings the player's flags; the party's flag stays
        NetStats.settings[1] = 1;
        // Changing setting 1 and saving it sends the new PK mode, whose reply carries the player's
        // flags; flag 5 shows the reply has arrived.
        NetStats.saveSetting(0, true);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.player.hasFlag(5);
            }
        });
        assertTrue(GameCanvas.player.hasFlag(1));
        Monster member = (Monster) GameCanvas.players.get("" + other.id);
        int color = PlayerCharacter.getTargetColor(member);
        // The party member is drawn in either of these two colours, never in another target
        // colour.
        assertTrue(color == 65280 || color == 0xffffff);
        NetStats.settings[1] = 0;
        // The setting goes back to 0 so later tests start in the same mode.
        NetStats.saveSetting(0, true);

        peer.text("S:12904");                               // it logs out
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Once the peer leaves, the party is gone and the player's flag 1 must be cleared
                // with it.
                return canvas.allyCount == 0;
            }
        });
        assertTrue(!GameCanvas.player.hasFlag(1));
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.player.hasFlag(6);        // back in peace mode
            }
        });
    }
}
