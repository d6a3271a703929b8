/*
 * Drives the real client's login against a local GameServer that holds one account with two
 * characters. The class setup starts the server and the emulator once and waits for screen 1, so
 * every test shares one server and the static GameCanvas and NetStats state. Each test calls
 * logIn, which writes the credentials into NetStats, puts the canvas on screen 112 and presses
 * FIRE. The test then polls with Emulator.waitFor for the screen, message box or Form that should
 * follow, and checks that Config.ready stayed false.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/** Logging in through the real client against the stand-in server on 127.0.0.1. */
public class LoginTest {

    /**
     * The key code keyPressed takes as the select key; every confirmation in these tests is this
     * press.
     */
    private static final int FIRE = -5;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        GameServer server = new GameServer(GameServer.PORT).start();
        GameServer.Account account = server.account("an", "pw");
        // The characters are added in the order the character list is later expected to show them.
        account.characters.addElement(new GameServer.CharacterEntry("Kiếm Khách"));
        account.characters.addElement(new GameServer.CharacterEntry("Đao Khách"));
        Emulator.start();
        // The result of this wait is not asserted; a late title only shows up as a later failure.
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 1;
            }
        });
    }

    /** Opens the login menu with the given stored account, then confirms "Đăng nhập" (item 3). */
    private static void logIn(String name, String password, boolean agreed) {
        // The canvas is brought back first, since the form tests leave a Form current, and the
        // wait lets that switch land before the state is changed.
        GameCanvas.setDisplay(GameCanvas.instance);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !showsForm();
            }
        });
        // The NetStats fields set next are only read when FIRE is pressed, so setting them after
        // entering 112 is enough.
        GameCanvas.instance.changeState(112);
        NetStats.userName = name;
        NetStats.password = password;
        NetStats.agreed = agreed;
        // A box or lines left by an earlier test would take the FIRE press and would pass the
        // boxLines waits at once.
        GameCanvas.instance.messageBoxOpen = false;
        GameCanvas.instance.boxLines = null;
        // The cursor is not moved here, so entering 112 must leave it on item 3.
        assertEquals(3, GameCanvas.instance.charMenu.cursor);
        GameCanvas.instance.keyPressed(FIRE);
    }

    private static boolean showsForm() {
        return Display.getDisplay(GameCanvas.gameApp).getCurrent() instanceof Form;
    }

    private static boolean formOpens() {
        // Returns waitFor's result, which is false when no Form comes up within its wait.
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return showsForm();
            }
        });
    }

    @Test
    public void theStoredAccountLogsInAndSeesItsCharacters() {
        logIn("an", "pw", true);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 9;
            }
        }));
        // The two names come in the order they were added, followed by one empty entry.
        assertArrayEquals(new String[] {"Kiếm Khách", "Đao Khách", ""}, GameCanvas.instance.charMenu.characterNames);
        assertFalse(Config.ready);
        // Both counters having grown shows the login really went over the socket.
        assertTrue(NetStats.bytesSent > 0 && NetStats.bytesRecv > 0);
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        logIn("an", "nope", true);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.instance.boxLines != null;
            }
        }));
        assertEquals("Sai mật khẩu!", GameCanvas.instance.boxLines[0]);
        // After the server's error the client stays on the login menu instead of moving on.
        assertEquals(112, GameCanvas.screenId);
        assertFalse(Config.ready);
    }

    @Test
    public void aShortNameOrPasswordOrNoAgreementOpensTheAccountFormInstead() {
        // A one-letter name, a one-letter password and agreed false each open the form; "an" and
        // "pw" with agreement log in, as the first test shows.
        logIn("a", "pw", true);
        assertTrue(formOpens());
        logIn("an", "p", true);
        assertTrue(formOpens());
        logIn("an", "pw", false);
        assertTrue(formOpens());
        assertFalse(Config.ready);
    }

    @Test
    public void anUnreachableServerEndsTheLoaderWithANotice() {
        // Kept so that finally can restore the address for the other tests sharing the static
        // connection.
        String server = GameCanvas.connection.serverUrl;
        GameCanvas.connection.stop();
        // An address the client cannot connect to, so the login has to fail in the loader.
        GameCanvas.connection.setServer("127.0.0.1:1~0");
        try {
            logIn("an", "pw", true);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return GameCanvas.instance.boxLines != null;
                }
            }));
            // The notice is entry 2 of Strings.loginMessages, not a text from the server.
            assertEquals(Strings.loginMessages[2], GameCanvas.instance.boxLines[0]);
            assertFalse(Config.ready);
        } finally {
            GameCanvas.connection.setServer(server);
        }
    }
}
