/*
 * Walks the client's in-game menus against a local GameServer with one account and one character.
 * Setup starts the server and the emulator once and waits for the title. Tests that need the world
 * call logIn, which goes through screens 112, 9 and 4, and then openPanel, which uses a soft key
 * to reach screen 24. pressForDialog spots a server dialog by comparing canvas.boxLines with the
 * array held before the key, and results are read from boxLines or toastLines. The help test
 * instead checks that NetStats.bytesSent stays unchanged.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/** Help, the menu panel, the server's dialogs and the tree menu's reward, through the real client. */
public class MenuTest {

    /**
     * Key codes passed to keyPressed: the left and right soft keys open or answer panels and
     * boxes, and DOWN moves a cursor.
     */
    private static final int FIRE = -5, LSK = -6, RSK = -7, DOWN = -2;

    private static GameCanvas canvas;

    @BeforeClass
    public static void startServerAndLogIn() throws Exception {
        new GameServer(GameServer.PORT).start().account("an", "pw").characters
                .addElement(new GameServer.CharacterEntry("Kiếm Khách"));
        Emulator.start();
        canvas = GameCanvas.instance;
        waitFor("title", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 1;
            }
        });
    }

    private static void waitFor(String what, Emulator.Condition condition) {
        // The description names the awaited step in the failure message when the wait runs out.
        assertTrue(what, Emulator.waitFor(condition));
    }

    private static void logIn() {
        // A box left open by an earlier test would otherwise swallow the FIRE press below.
        GameCanvas.messageBoxOpen = false;
        canvas.changeState(112);
        NetStats.userName = "an";
        NetStats.password = "pw";
        NetStats.agreed = true;
        // On screen 112 with the stored account, FIRE sends the login; the second FIRE, on the
        // character list, enters with the first character.
        canvas.keyPressed(FIRE);
        waitFor("characters", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 9;
            }
        });
        canvas.keyPressed(FIRE);
        waitFor("world", new Emulator.Condition() {
            public boolean holds() {
                // Entering the world must also leave Config.ready false.
                return GameCanvas.screenId == 4 && GameCanvas.inGame && !Config.ready;
            }
        });
    }

    /**
     * Opens the panel with a soft key on the map, as a player does: the left one the main menu,
     * the right one the activities; waits until its list is in.
     */
    private static void openPanel(final boolean main) {
        waitFor("map", new Emulator.Condition() {
            public boolean holds() {
                // No box and no pending reply, so the soft key reaches the map instead of a
                // dialog.
                return GameCanvas.screenId == 4 && !GameCanvas.messageBoxOpen && !GameCanvas.awaitingReply;
            }
        });
        canvas.keyPressed(main ? LSK : RSK);
        // Read after the key, so it is the panel whose list the wait below watches.
        final ConfirmPanel panel = canvas.menuPanel;
        waitFor("panel list", new Emulator.Condition() {
            public boolean holds() {
                // The main menu fills entries and the activities panel fills labels; awaitingReply
                // false means the server's list has been read.
                return GameCanvas.screenId == 24 && (main ? panel.entries : panel.labels) != null
                        && !GameCanvas.awaitingReply;
            }
        });
    }

    /** Presses key, then waits until the server's answer has opened a dialog. */
    private static void pressForDialog(int key) {
        // The array is compared by reference, so only a box built after this key ends the wait,
        // not the lines left by an earlier dialog.
        final String[] before = canvas.boxLines;
        canvas.keyPressed(key);
        waitFor("dialog", new Emulator.Condition() {
            public boolean holds() {
                return canvas.boxLines != null && canvas.boxLines != before;
            }
        });
    }

    private static String shown() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < canvas.boxLines.length; i++) {
            // Lines are joined with spaces, so a phrase that wrapped at a space is whole again for
            // indexOf.
            text.append(canvas.boxLines[i]).append(' ');
        }
        return text.toString();
    }

    private static void waitForToast(final String text) {
        waitFor(text, new Emulator.Condition() {
            public boolean holds() {
                // Only the first toast line is compared, so the expected text must fit on one
                // line.
                return canvas.toastLines != null && canvas.toastLines[0].equals(text);
            }
        });
    }

    @Test
    public void helpOpensItsTreeFromTheTitleWithoutTheNetwork() {
        long sent = NetStats.bytesSent;
        // From the title with tab 1 and cursor 4, FIRE opens screen 21, the help tree at node 0.
        canvas.changeState(1);
        canvas.charMenu.tab = 1;
        canvas.charMenu.cursor = 4;
        canvas.keyPressed(FIRE);
        assertEquals(21, GameCanvas.screenId);
        BattleMenu menu = canvas.battleMenu;
        assertEquals(0, menu.nodeIndex);
        // DOWN and FIRE open node 1, whose text is topicTexts[1]; RSK and LSK then lead to a node
        // titled topics[0], and two more RSK presses return to node 0 and then to the title.
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);
        assertEquals(Strings.topicTexts[1], ((MenuNode) menu.nodes.elementAt(menu.nodeIndex)).text);
        canvas.keyPressed(RSK);
        canvas.keyPressed(LSK);
        assertEquals(Strings.topics[0], ((MenuNode) menu.nodes.elementAt(menu.nodeIndex)).title);
        canvas.keyPressed(RSK);
        assertEquals(0, menu.nodeIndex);
        canvas.keyPressed(RSK);
        assertEquals(1, GameCanvas.screenId);
        // Not one byte was sent, so help is built from the client's own strings.
        assertEquals(sent, NetStats.bytesSent);
    }

    @Test
    public void aMainMenuEntryAsksTheServerWhoseQuestionIsAnsweredYesAndNo() {
        logIn();
        openPanel(true);
        assertEquals("Chức năng", canvas.menuPanel.entries[0]);
        canvas.keyPressed(DOWN);
        pressForDialog(FIRE);
        // Mode 3 is the question box: LSK answers yes and RSK answers no.
        assertEquals(3, canvas.messageBoxMode);
        // The server's question reports the current state; the yes turns notices on, so the second
        // question reports them on and the no turns them off again.
        assertTrue(shown(), shown().indexOf("đang tắt.") >= 0);
        canvas.keyPressed(LSK);
        waitForToast("Đã bật thông báo sự kiện");

        openPanel(true);
        canvas.keyPressed(DOWN);
        pressForDialog(FIRE);
        assertTrue(shown(), shown().indexOf("đang bật.") >= 0);
        canvas.keyPressed(RSK);
        waitForToast("Đã tắt thông báo sự kiện");
    }

    @Test
    public void aRewardIsClaimedOnceAndANumericPromptSendsTheTypedNumber() {
        logIn();
        openPanel(false);
        // The first label of the activities panel.
        assertEquals("Hoạt động", canvas.menuPanel.labels[0]);
        canvas.keyPressed(FIRE);
        waitFor("rewards", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 21;
            }
        });
        pressForDialog(LSK);
        // Mode 2 is closed with FIRE, and the toast is checked right after the press, with no wait
        // for the network.
        assertEquals(2, canvas.messageBoxMode);
        canvas.keyPressed(FIRE);
        assertEquals("Nhận thành công", canvas.toastLines[0]);

        openPanel(false);
        canvas.keyPressed(FIRE);
        waitFor("rewards again", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 21;
            }
        });
        pressForDialog(LSK);
        // Mode 0 is a plain notice: the server remembers the claim and refuses the second one.
        assertEquals(0, canvas.messageBoxMode);
        assertEquals("Bạn đã nhận phần thưởng này rồi!", shown().trim());
        canvas.keyPressed(FIRE);
        // The FIRE before this closes the notice.
        canvas.keyPressed(RSK);                             // back to the panel, then the map
        canvas.keyPressed(RSK);

        openPanel(true);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(DOWN);
        pressForDialog(FIRE);
        // The third main menu entry asks for a number; the digit keys '3' and '7' type 37.
        assertTrue(GameCanvas.awaitingPick);
        canvas.keyPressed('3');
        canvas.keyPressed('7');
        pressForDialog(LSK);
        // The server answers with the typed 37, and 37 + 63 gives a starting balance of 100.
        assertEquals("Đã gửi 37 ngân lượng vào kho, còn lại 63 ngân lượng.", shown().trim());
    }
}
