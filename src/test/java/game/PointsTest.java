/*
 * Checks attribute points on screen 30 and pet feeding on screen 60 against a local GameServer,
 * entering the world once through Emulator.enterWorld. openEntry resets the canvas to the map,
 * opens the main menu with LSK, moves DOWN n times and presses FIRE. It then waits until no reply
 * is pending and one frame more, so the answer has been applied. The tests compare
 * canvas.charMenu's basePoints and allocPoints and the player's maxHp with the server's own
 * CharacterEntry, whose bag they read directly.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;
import server.Items;

/** Attribute points (screen 30) and the pet (screen 60), from the main menu against the stand-in server. */
public class PointsTest {

    private static final int FIRE = -5, LSK = -6, RSK = -7, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static GameCanvas canvas;
    /**
     * Kept so that the feeding test can read the server-side bag without going through the client.
     */
    private static GameServer.CharacterEntry character;

    @BeforeClass
    public static void startServerAndEnterTheWorld() throws Exception {
        new GameServer(GameServer.PORT).start().account("an", "pw").characters
                .addElement(character = new GameServer.CharacterEntry("Kiếm Khách"));
        assertTrue(Emulator.enterWorld());
        canvas = GameCanvas.instance;
    }

    private static void waitFor(Emulator.Condition condition) {
        assertTrue(Emulator.waitFor(condition));
    }

    /** From the map, the main menu's entry n (4 "Thuộc tính", 5 "Vật nuôi"); waits for the server's answer. */
    private static void openEntry(int n) {
        // Brings the canvas back to the map, so each test starts from the same place whatever ran
        // before.
        canvas.resetState();
        canvas.keyPressed(LSK);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The menu is ready once its entries are in and no reply is pending.
                return canvas.menuPanel.entries != null && !GameCanvas.awaitingReply;
            }
        });
        for (int i = 0; i < n; i++) {
            canvas.keyPressed(DOWN);
        }
        canvas.keyPressed(FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !GameCanvas.awaitingReply;
            }
        });
        // the wait ends as the answer is taken from the queue, before it is read
        assertTrue(Emulator.nextFrame());
    }

    @Test
    public void savedPointsChangeTheAttributesAndStatsTheServerReturnsAndAResetGivesThemBack() {
        openEntry(4);
        assertEquals(30, GameCanvas.screenId);
        final CharMenu panel = canvas.charMenu;
        // basePoints[4] is the unspent pool the server reports; it is expected to drop by the
        // points saved.
        final int pool = panel.basePoints[4];
        canvas.keyPressed(FIRE);                            // "Phối điểm"
        canvas.keyPressed(FIRE);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(DOWN);                            // "Thể lực"
        // Two RIGHT presses put two points on the attribute at cursor 3; computeBonus(4) then
        // gives 30, the maxHp rise expected below.
        canvas.keyPressed(RIGHT);
        canvas.keyPressed(RIGHT);
        assertEquals(30, panel.computeBonus(4));
        canvas.keyPressed(FIRE);
        assertTrue(GameCanvas.messageBoxOpen);
        canvas.keyPressed(LSK);                             // yes: message 2114
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Worked number: maxHp goes from 100 to 100 + 30 = 130, and the pool drops by the
                // 2 points.
                return panel.basePoints[4] == pool - 2 && GameCanvas.player.maxHp == 130;
            }
        });
        // The attribute goes from 5 to 7, and its allocation is cleared once saved.
        assertEquals(7, panel.basePoints[3]);
        assertEquals(0, panel.allocPoints[3]);

        canvas.keyPressed(FIRE);                            // "Tẩy Tủy"
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The reset gives back the whole pool, and maxHp returns to 100.
                return panel.basePoints[4] == pool && GameCanvas.player.maxHp == 100;
            }
        });
        assertEquals(5, panel.basePoints[3]);
    }

    @Test
    public void noPointComesFromAnEmptyPoolAndConfirmingNothingPlacedSendsNothing() {
        openEntry(4);
        CharMenu panel = canvas.charMenu;
        // In allocation mode, allocPoints[4] is the pool still left to place.
        int pool = panel.allocPoints[4];
        canvas.keyPressed(FIRE);
        canvas.keyPressed(FIRE);
        long sent = NetStats.bytesSent;
        // LEFT cannot go below zero, so FIRE with nothing placed leaves allocMode without a box
        // and without sending.
        canvas.keyPressed(LEFT);                            // nothing placed on it to take back
        canvas.keyPressed(FIRE);
        assertFalse(panel.allocMode);
        assertFalse(GameCanvas.messageBoxOpen);
        assertEquals(sent, NetStats.bytesSent);

        canvas.keyPressed(FIRE);
        canvas.keyPressed(FIRE);
        // pool + 1 presses: the last one finds the pool empty, so attribute 0 gets exactly pool
        // points.
        for (int i = 0; i <= pool; i++) {
            canvas.keyPressed(RIGHT);
        }
        assertEquals(pool, panel.allocPoints[0]);
        assertEquals(0, panel.allocPoints[4]);
        canvas.keyPressed(RSK);
        canvas.keyPressed(RSK);
        // Two RSK presses leave the points screen for the panel, screen 24.
        assertEquals(24, GameCanvas.screenId);
    }

    @Test
    public void feedingThePetUsesUpAFoodItem() {
        openEntry(5);
        // Entry 5 opens a list on screen 21 rather than screen 60.
        assertEquals(21, GameCanvas.screenId);
        canvas.keyPressed(DOWN);                            // "Cho vật nuôi ăn"
        canvas.keyPressed(FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 60 && GameCanvas.actionMenuOpen;
            }
        });
        // The value in prices[0] is read before feeding; feeding should raise it by one.
        final int points = canvas.prices[0];
        // This is the server's own stack object, so its quantity after feeding shows the server's
        // change directly.
        final Items.Stack food = (Items.Stack) character.bag.elementAt(0);
        assertEquals(3, food.quantity);
        canvas.keyPressed(FIRE);                            // "Đồ ăn cho vật nuôi": the picker over the bag
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.pickingItem;
            }
        });
        canvas.keyPressed(FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.prices[0] == points + 1;
            }
        });
        assertEquals(2, food.quantity);
        // The client's first entry shows the same new count, and the item picker has closed.
        assertEquals(2, canvas.entries[0].quantity);
        assertFalse(GameCanvas.pickingItem);
    }
}
