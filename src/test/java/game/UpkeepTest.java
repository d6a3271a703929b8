package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/** Keeping the connection: a request waits for its reply, and the client restarts after the time-out. */
public class UpkeepTest {

    @Test
    public void withTheServerDownARequestWaitsAndTheConnectionRestartsAfterTheTimeOut() throws Exception {
        Emulator.start();
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 1;
            }
        });
        final ItemDialog connection = GameCanvas.connection;
        GameCanvas.instance.handleCommand("S:12107", null);     // a menu command awaits its reply
        assertTrue(GameCanvas.awaitingReply);
        assertNull(connection.socketConnection);
        assertEquals(1, connection.sendQueue.size());
        // The spinner counts its frames, and keys wait with it.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Config.waitTicks > 3;
            }
        }));
        GameCanvas.instance.keyPressed(-2);
        assertEquals(0, GameCanvas.instance.charMenu.cursor);

        new GameServer(GameServer.PORT).start();
        Config.waitTicks = GameCanvas.toScaledTime(30);         // 30 s have passed
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !GameCanvas.awaitingReply && connection.socketConnection != null
                        && connection.sendQueue.size() == 0;
            }
        }));
    }
}
