/*
 * Drives the client through three server-backed features: a prize draw on screen 271, the choose
 * and confirm rows of screen 214, and a top-up form opened from the title menu. One setup starts a
 * local GameServer, registers account "an" with one character, starts the emulator and logs in
 * through the title (state 112), the character list (screen 9) and the map (screen 4). Each test
 * presses keys on the shared GameCanvas and polls its static state through Emulator.waitFor. It
 * then asserts on the message-box text and on the server's account and character records. All
 * tests share that login and character, so what one test leaves behind is seen by the next.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;
import server.Items;

/** The lucky draw, the rows of screen 214 and a top-up, through the client against the stand-in server. */
public class EventsTest {

    /**
     * Key codes as keyPressed takes them; the tests also pass -1 for up and -4 for right inline.
     */
    private static final int FIRE = -5;
    private static final int LSK = -6;
    private static final int RSK = -7;
    private static final int DOWN = -2;

    /**
     * Server-side records of the logged-in account and its character, so tests can set coins and
     * inspect the bag directly.
     */
    private static GameServer.Account account;
    private static GameServer.CharacterEntry character;

    @BeforeClass
    public static void startServerAndLogIn() throws Exception {
        GameServer server = new GameServer(GameServer.PORT).start();
        account = server.account("an", "pw");
        account.characters.addElement(character = new GameServer.CharacterEntry("Kiếm Khách"));
        Emulator.start();
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 1;
            }
        });
        GameCanvas.instance.changeState(112);
        NetStats.userName = "an";
        NetStats.password = "pw";
        NetStats.agreed = true;
        // Unlike Emulator.enterWorld, this setup also saves the credentials before logging in.
        NetStats.save();
        GameCanvas.instance.keyPressed(FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 9;
            }
        });
        GameCanvas.instance.keyPressed(FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 4 && GameCanvas.inGame && !Config.ready;
            }
        });
    }

    /**
     * Turns Emulator's false, after its 30 second limit, into a failed assertion.
     */
    private static void waitFor(Emulator.Condition condition) {
        assertTrue(Emulator.waitFor(condition));
    }

    /** Waits for the server's text in a message box, then closes it. */
    private static void waitForText(final String start) {
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.messageBoxOpen && text().startsWith(start);
            }
        });
        // Closing the box here lets the next waitForText wait for a new box instead of matching
        // this one again.
        GameCanvas.messageBoxOpen = false;
    }

    /** The message box's text; the game thread may be replacing it (messageBoxOpen is set first). */
    private static String text() {
        // The array reference is read once, so a replacement during the loop cannot mix two texts;
        // a null array gives an empty string.
        String[] lines = GameCanvas.instance.boxLines;
        StringBuffer text = new StringBuffer();
        for (int i = 0; lines != null && i < lines.length; i++) {
            text.append(i > 0 ? " " : "").append(lines[i]);
        }
        return text.toString();
    }

    @Test
    public void aDrawGivesOnePrizeThatLandsInTheBagOnce() {
        final GameCanvas canvas = GameCanvas.instance;
        canvas.changeState(271);
        canvas.keyPressed(FIRE);                            // start: the server picks the prize
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // cursorX2 turning 1 is the sign that the server's reply to the start has been
                // read.
                return canvas.cursorX2 == 1;
            }
        });
        canvas.keyPressed(FIRE);                            // spin; its end asks for the prize
        assertTrue(GameCanvas.spinning);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.prizesShown;
            }
        });
        assertTrue(Emulator.nextFrame());                   // the prizes follow the flag
        // The first choice is the prize; its id and label are kept to check the bag and the
        // message.
        int prize = canvas.choiceIds[0];
        String name = canvas.labels[0];
        canvas.keyPressed(RSK);                             // claim
        waitForText("Bạn nhận được " + name);
        assertEquals(1, character.bag.size());
        assertEquals(prize, ((Items.Stack) character.bag.elementAt(0)).id);
        assertEquals(0, canvas.cursorX2);

        // A second claim of the same prize gives nothing.
        ItemDialog.send(GameCanvas.connection, "S:15302&" + prize);
        waitForText("Không có phần thưởng");
        assertEquals(1, ((Items.Stack) character.bag.elementAt(0)).quantity);
    }

    @Test
    public void row3OfScreen214ChoosesAndRow4ConfirmsTheChoice() {
        GameCanvas canvas = GameCanvas.instance;
        canvas.changeState(214);
        // The cursor moves to row 4 with no number chosen, so the server's refusal is expected
        // first.
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);                            // row 4 before any choice
        waitForText("Hãy chọn số trước!");
        canvas.keyPressed(-1);                              // up to row 3
        canvas.keyPressed(-4);                              // right: number 2
        canvas.keyPressed(FIRE);
        waitForText("Đã chọn: mục 1, số 2");
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);
        waitForText("Đã xác nhận: mục 1, số 2");
    }

    @Test
    public void aTopUpFromTheTitleIsAnsweredUnpaidAndLeavesTheBalance() {
        // This balance must survive the unpaid card, checked both in the message's ending and on
        // the account.
        account.coins = 50;
        final GameCanvas canvas = GameCanvas.instance;
        canvas.changeState(1);
        canvas.charMenu.tab = 1;
        canvas.charMenu.cursor = 1;                      // "Nạp xu"
        canvas.keyPressed(FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The card screen is a Form that replaces the canvas on the display, so the wait
                // checks the current Displayable.
                return Display.getDisplay(GameCanvas.gameApp).getCurrent() instanceof Form;
            }
        });
        assertEquals(161, GameCanvas.screenId);
        canvas.connection2.firstField.setString("Viettel");
        canvas.connection2.secondField.setString("123456");
        canvas.connection2.thirdField.setString("7890");
        // The canvas goes back on the display so its LSK press answers the server's question.
        GameCanvas.setDisplay(canvas);
        canvas.keyPressed(LSK);                             // yes to the server's question
        assertEquals(160, GameCanvas.screenId);
        canvas.keyPressed(LSK);                             // yes, send the card
        waitForText("Thẻ chưa được thanh toán");
        assertEquals(1, GameCanvas.screenId);
        assertTrue(text().endsWith("Số xu hiện có: 50"));
        assertEquals(50, account.coins);
    }
}
