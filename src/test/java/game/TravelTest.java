/*
 * Plays a character through the server on the map: its steps as another client sees them, the
 * world map's jump and routed travel across maps, and picking up ground items. The server, the two
 * accounts and the running game are set up once; every test logs in again through enterAt, which
 * places the character on the server before entering. A raw Peer socket stands for the second
 * player, reading and writing the same short-id, short-length framing the client uses. Waits poll
 * the game's state, since the game thread changes it on its own.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;
import server.Items;

/** Walking seen by another player, routes over the gates, the world map, and picking up items. */
public class TravelTest {

    /**
     * Key codes as passed to keyPressed: the four directions, FIRE to choose and LSK for the left
     * soft key.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6;

    private static GameCanvas canvas;
    private static GameServer.CharacterEntry character;
    private static GameServer.CharacterEntry other;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        GameServer server = new GameServer(GameServer.PORT).start();
        character = new GameServer.CharacterEntry("Lữ Khách");
        server.account("an", "pw").characters.addElement(character);
        other = new GameServer.CharacterEntry("Bạn Đồng Hành");
        server.account("hai", "pw").characters.addElement(other);
        Emulator.start();
        canvas = GameCanvas.instance;
        // The title screen (screenId 1) must be up before any test drives the login.
        waitFor("title", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 1;
            }
        });
    }

    private static void waitFor(String what, Emulator.Condition condition) {
        // The label names the step that timed out in the failure message.
        assertTrue(what, Emulator.waitFor(condition));
    }

    /** Puts the character at (x, y) on the map, logs in and enters the world with it. */
    private static void enterAt(final int map, int x, int y) {
        // A message box left open by a previous test would take the FIRE press meant for the
        // login.
        GameCanvas.messageBoxOpen = false;
        canvas.changeState(112);
        NetStats.userName = "an";
        NetStats.password = "pw";
        NetStats.agreed = true;
        // FIRE logs in with the stored name and password; agreed lets the login go ahead without
        // asking.
        canvas.keyPressed(FIRE);
        waitFor("characters", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 9;
            }
        });
        // The server has answered the login: the positions the game sent from the map before it
        // on the same connection are in, and none moves the character after this.
        character.mapId = map;
        character.x = (short) x;
        character.y = (short) y;
        // The second FIRE enters the world with the character in the list cursor's slot.
        canvas.keyPressed(FIRE);
        waitFor("world", new Emulator.Condition() {
            public boolean holds() {
                // Config.ready still true would mean the map is loading; the map id check rules
                // out an earlier map of the same session.
                return GameCanvas.screenId == 4 && GameCanvas.inGame && !Config.ready && GameCanvas.currentMapId == map;
            }
        });
    }

    /** A second player on its own connection, speaking the client's framing. */
    private static final class Peer {
        /**
         * Kept so the test can close the connection and make the peer leave the map.
         */
        final Socket socket;
        final DataOutputStream out;
        final DataInputStream in;

        Peer() throws IOException {
            socket = new Socket("127.0.0.1", GameServer.PORT);
            socket.setSoTimeout(30000);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
        }

        void send(int id, ByteArrayOutputStream payload) throws IOException {
            out.writeShort(id);
            out.writeShort(payload.size());
            payload.writeTo(out);
            out.flush();
        }

        /** The payload of the next message with this id; the others are skipped. */
        DataInputStream read(int id) throws IOException {
            while (true) {
                int got = in.readShort();
                // The length is read unsigned and the payload read in full even when skipped, so
                // the stream stays aligned on the next header.
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                if (got == id) {
                    return new DataInputStream(new ByteArrayInputStream(payload));
                }
            }
        }
    }

    @Test
    public void aStepReachesTheServerAndTheOtherPlayerOnTheMapSeesItAndIsSeenWalking() throws Exception {
        enterAt(1, 168, 208);
        Peer peer = new Peer();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeUTF("hai");
        data.writeUTF("pw");
        peer.send(ItemDialog.LOGIN, bytes);
        bytes.reset();
        data.writeUTF(other.name);
        data.writeBoolean(false);
        peer.send(ItemDialog.ENTER_WORLD, bytes);
        // The newcomer is told who stands on the map, and the game is told of the newcomer.
        assertEquals(character.id, peer.read(ItemDialog.ACTOR).readInt());
        // GameCanvas.players is keyed by the actor id written as a decimal string.
        final String key = "" + other.id;
        waitFor("the other player", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.players.get(key) != null;
            }
        });

        canvas.keyPressed(RIGHT);
        waitFor("a few steps", new Emulator.Condition() {
            public boolean holds() {
                // With 16-pixel tiles, 200 is two tiles right of the start at 168.
                return GameCanvas.player.posX >= 200;
            }
        });
        canvas.keyReleased(RIGHT);
        // a frame under way when the key is released may still take a step
        waitFor("the server has the step", new Emulator.Condition() {
            public boolean holds() {
                return character.x == GameCanvas.player.posX;
            }
        });
        // The loop skips ACTOR messages for steps before the last: each holds the id, the name,
        // eight skipped bytes and then the x, and it stops on the x the server holds now.
        final int x = character.x;
        DataInputStream seen;
        do {
            seen = peer.read(ItemDialog.ACTOR);
            assertEquals(character.id, seen.readInt());
            seen.readUTF();
            seen.skipBytes(8);
        } while (seen.readShort() != x);

        // The peer walks two tiles (32 pixels) left of where it entered.
        final int to = other.x - 32;
        bytes.reset();
        data.writeInt(1);
        data.writeShort(to);
        data.writeShort(other.y);
        peer.send(ItemDialog.MOVE, bytes);
        final Monster monster = (Monster) GameCanvas.players.get(key);
        waitFor("the other player walks", new Emulator.Condition() {
            public boolean holds() {
                // actionId back at -1 once the moving actor is at the target x shows the walk has
                // finished in the game.
                return monster.posX == to && monster.actionId == -1;
            }
        });
        // Closing the socket makes the server drop the peer, and the game hides its actor instead
        // of keeping a stale one.
        peer.socket.close();
        waitFor("the other player has left", new Emulator.Condition() {
            public boolean holds() {
                return !monster.visible;
            }
        });
    }

    @Test
    public void theWorldMapMovesToAMapAndFindsTheWayToAnotherOverItsOpenGate() {
        enterAt(1, 168, 208);
        // From the node of map 1, UP is map 2: "Chuyển" puts the character on its spawn tile.
        canvas.changeState(49);
        canvas.keyPressed(UP);
        // LSK opens the option list for the chosen node and DOWN, FIRE picks its second option.
        canvas.keyPressed(LSK);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);
        waitFor("map 2", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentMapId == 2 && GameCanvas.screenId == 4 && !Config.ready;
            }
        });
        assertEquals(2, character.mapId);
        // The spawn tile of map 2 has x 168, the same as where the character left map 1.
        assertEquals(168, GameCanvas.player.posX);

        // From map 2, map 3 lies behind map 1, whose gate at column 4 leads there (the one at
        // column 15 is locked): the route is the tiles below the gates, then the spawn tile.
        GameCanvas.player.waypoints = null;
        canvas.changeState(49);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(LEFT);
        // This time FIRE takes the first option of the LSK list, which asks for a route instead of
        // a jump.
        canvas.keyPressed(LSK);
        canvas.keyPressed(FIRE);
        waitFor("route", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.player.waypoints != null;
            }
        });
        // Each waypoint is a map id and a tile index on a 20-column grid: 30 is column 10 on map
        // 2, 24 is column 4 on map 1, the open gate's column.
        assertArrayEquals(new int[] {2, 30}, GameCanvas.player.waypoints[0]);
        assertArrayEquals(new int[] {1, 24}, GameCanvas.player.waypoints[1]);
        assertArrayEquals(new int[] {3, 250}, GameCanvas.player.waypoints[2]);
        waitFor("through map 1", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentMapId == 1;
            }
        });
        waitFor("on to map 3", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentMapId == 3 && !Config.ready;
            }
        });
        assertEquals(3, character.mapId);
        waitFor("at the end of the route", new Emulator.Condition() {
            public boolean holds() {
                return !GameCanvas.player.autoPath;
            }
        });
        // Tile 250 lies in column 250 % 20 = 10, so its centre x is 10 * 16 + 8 = 168.
        assertEquals(250 % 20 * 16 + 8, GameCanvas.player.posX);
    }

    /** Puts the player beside the ground item and presses FIRE once it is the target. */
    private static void pickUp(final int id, int x) {
        // Every item lies on row y 208, so only x decides which item is beside the player.
        GameCanvas.player.setPosition((short) x, (short) 208);
        // Clearing the target makes the game pick again from the new position instead of keeping
        // an old target.
        PlayerCharacter.clearTarget();
        waitFor("item " + id + " targeted", new Emulator.Condition() {
            public boolean holds() {
                // Target type 5 is the kind the game gives a ground item.
                return PlayerCharacter.targetType == 5 && PlayerCharacter.targetId == id;
            }
        });
        canvas.keyPressed(FIRE);
    }

    private static Item lying(int id) {
        for (int i = 0; i < canvas.groundItems.size(); i++) {
            // A plain scan by id; null means the item is no longer on the ground.
            if (((Item) canvas.groundItems.elementAt(i)).id == id) {
                return (Item) canvas.groundItems.elementAt(i);
            }
        }
        return null;
    }

    @Test
    public void anItemPickedUpLeavesTheMapForTheBagAndOneAboveTheLevelIsRefused() {
        enterAt(1, 168, 208);
        waitFor("ground items", new Emulator.Condition() {
            public boolean holds() {
                // Map 1 holds two ground items once the server has sent them.
                return canvas.groundItems.size() == 2;
            }
        });
        // Item 2 carries status 2, unlike item 1, and it is the one refused below.
        assertEquals(2, lying(2).status);
        pickUp(1, 120);
        waitFor("picked up", new Emulator.Condition() {
            public boolean holds() {
                // The item must leave the ground list and show up as the only bag entry.
                return lying(1) == null && canvas.entries != null && canvas.entries.length == 1;
            }
        });
        assertEquals("Bình máu", canvas.entries[0].name);
        assertEquals(29, ((Items.Stack) character.bag.elementAt(0)).id);

        // Cleared so the wait only succeeds on the refusal message that this pickup brings.
        canvas.boxLines = null;
        pickUp(2, 248);
        waitFor("refused", new Emulator.Condition() {
            public boolean holds() {
                return canvas.boxLines != null;
            }
        });
        assertTrue(canvas.boxLines[0], canvas.boxLines[0].startsWith("Bạn chưa đủ điều kiện"));
        assertNotNull(lying(2));
        // After the refusal the bag still holds only the potion, and item 1 has not come back to
        // the ground.
        assertEquals(1, character.bag.size());
        assertNull(lying(1));
    }
}
