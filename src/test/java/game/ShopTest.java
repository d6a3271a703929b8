/*
 * Tests the shop, item inspection and preview, and wearing equipment against a local GameServer;
 * the tests set the Account's coins and the CharacterEntry's copper directly and read its bag.
 * Before each test the server bag is emptied and the canvas returns to the map. open runs a
 * command string through handleCommand, then waits for its screen and one more frame. pick presses
 * FIRE on a cell and chooses from its action menu, and info gathers the info lines and closes
 * them. refused and the direct ItemDialog.send calls send "S:" commands past the client's prompts,
 * so the server's own checks are tested.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;
import server.Items;

/** The shop, inspecting and previewing items, and the equipment panel, against the stand-in server. */
public class ShopTest {

    /**
     * Key codes passed to keyPressed; digit keys are passed as their characters, as 49, 50 and 57
     * for 1, 2 and 9.
     */
    private static final int FIRE = -5, LSK = -6, RSK = -7, UP = -1, DOWN = -2, RIGHT = -4;

    /**
     * Kept so that tests can set the account's coins.
     */
    private static GameServer.Account account;
    private static GameServer.CharacterEntry character;
    private static GameCanvas canvas;

    @BeforeClass
    public static void startServerAndEnterTheWorld() throws Exception {
        GameServer server = new GameServer(GameServer.PORT).start();
        account = server.account("an", "pw");
        account.characters.addElement(character = new GameServer.CharacterEntry("Kiếm Khách"));
        assertTrue(Emulator.enterWorld());
        canvas = GameCanvas.instance;
    }

    @Before
    public void backOnTheMap() {
        // Emptying the server-side bag lets counts such as entries.length == 1 and bag.size() hold
        // in any test order.
        character.bag.removeAllElements();
        canvas.resetState();
    }

    private static void waitFor(Emulator.Condition condition) {
        assertTrue(Emulator.waitFor(condition));
    }

    /** Carries out a menu entry's command and waits for the screen it opens, read in full. */
    private static void open(String command, final int screen) {
        // The command is run as a menu entry would run it; null is passed as its second argument.
        canvas.handleCommand(command, null);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == screen && !GameCanvas.awaitingReply;
            }
        });
        // The extra frame lets the screen finish reading the answer before the test looks at its
        // fields.
        assertTrue(Emulator.nextFrame());
    }

    /** Presses FIRE on the cell at the cursor and picks option n of its list. */
    private static void pick(int n) {
        canvas.keyPressed(FIRE);
        // Checks the action menu is open, so the DOWN presses move within its options and not
        // across the cells.
        assertTrue(GameCanvas.actionMenuOpen);
        for (int i = 0; i < n; i++) {
            canvas.keyPressed(DOWN);
        }
        canvas.keyPressed(FIRE);
    }

    /** Waits for the server's info text and closes it. */
    private static String info() {
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.infoOpen;
            }
        });
        StringBuffer text = new StringBuffer();
        // Lines are joined with newlines, so a test can match text across lines, as in "Đang
        // mang:\nKhông có".
        for (int i = 0; i < canvas.listLines.length; i++) {
            text.append(canvas.listLines[i]).append('\n');
        }
        canvas.keyPressed(RSK);
        return text.toString();
    }

    @Test
    public void buyingTwoTakesThePriceAndFillsTheBagAndSellingOnePaysBack() {
        character.copper = 100;
        open("S:10320", 39);                                // the ngân lượng shop: Bình máu at 10
        pick(0);                                            // "Mua"
        // Worked number: 100 copper at a price of 10 allows at most 100 / 10 = 10.
        assertEquals(10, canvas.inputMax);
        canvas.keyPressed(50);                              // key 2
        canvas.keyPressed(LSK);
        assertEquals(2, canvas.messageBoxMode);
        canvas.keyPressed(LSK);                             // yes: S:13301
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // After buying two: 100 - 2 * 10 = 80, on both the client and the server.
                return canvas.entries.length == 1 && canvas.spendableSilver == 80;
            }
        });
        assertEquals(80, character.copper);
        assertEquals(2, canvas.entries[0].quantity);

        canvas.keyPressed(UP);                              // onto the bag row
        pick(0);                                            // "Bán"
        // The most that can be sold is the 2 held.
        assertEquals(2, canvas.inputMax);
        canvas.keyPressed(49);                              // key 1
        canvas.keyPressed(LSK);
        canvas.keyPressed(LSK);                             // yes: S:13302
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // One sale pays 5 for an item bought at 10: 80 + 5 = 85.
                return canvas.spendableSilver == 85;
            }
        });
        assertEquals(1, ((Items.Stack) character.bag.elementAt(0)).quantity);

        pick(0);                                            // the last one sells without a prompt
        assertEquals(2, canvas.messageBoxMode);
        canvas.keyPressed(LSK);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.entries.length == 0;
            }
        });
        // The last one also pays 5: 85 + 5 = 90.
        assertEquals(90, character.copper);
    }

    @Test
    public void thePromptStopsAtWhatTheBalancePaysAndTheServerRefusesMore() {
        character.copper = 250;
        open("S:10320", 39);
        canvas.keyPressed(RIGHT);
        canvas.keyPressed(RIGHT);                           // Kiếm sắt at 100
        pick(0);
        canvas.keyPressed(57);                              // key 9
        // 250 copper at a price of 100 buys 250 / 100 = 2, so typing 9 is capped at 2.
        assertEquals(2, canvas.inputValue);
        canvas.keyPressed(RSK);
        // RSK cancels the prompt and nothing is bought.
        assertTrue(!GameCanvas.awaitingPick);

        refused("S:13301&1&10001&3", "Bạn không đủ");
        refused("S:13301&1&1&-5", "Không có");
        // Neither raw command went through, so copper and bag are as they were.
        assertEquals(250, character.copper);
        assertEquals(0, character.bag.size());
    }

    /** Sends the command and waits for the server's refusal, which starts with the text. */
    private static void refused(String command, final String text) {
        ItemDialog.send(GameCanvas.connection, command);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.messageBoxOpen && canvas.boxLines != null && canvas.boxLines[0].startsWith(text);
            }
        });
        // The box is closed here, so the next refused call waits for a box that opens anew.
        GameCanvas.messageBoxOpen = false;
    }

    @Test
    public void noXuInTheXuShopOffersATopUpAndLeavingReturnsToTheActivities() {
        account.coins = 0;
        open("S:10321", 39);
        // The xu shop opens as category 1.
        assertEquals(1, canvas.category);
        pick(0);
        assertEquals(0, canvas.messageBoxMode);                  // "Bạn không đủ tiền ..."
        canvas.keyPressed(FIRE);
        assertTrue(GameCanvas.optionBoxOpen);                       // the top-up offer
        // FIRE first closes the notice that opens the offer, then accepts the offer, leading to
        // screen 118.
        canvas.keyPressed(FIRE);                            // S:14305
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 118;
            }
        });
        // Cleared so that no box is left over when the shop is opened again.
        GameCanvas.messageBoxOpen = false;

        open("S:10321", 39);
        canvas.keyPressed(RSK);                             // S:13304
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Leaving the shop lands on the panel with the main menu not shown.
                return GameCanvas.screenId == 24 && !GameCanvas.mainMenuShown;
            }
        });
    }

    @Test
    public void aShopItemIsInspectedComparedAndPreviewed() {
        open("S:10320", 39);
        canvas.keyPressed(RIGHT);
        canvas.keyPressed(RIGHT);                           // Kiếm sắt: four options
        pick(3);                                            // "Kiểm tra"
        assertTrue(info().indexOf("Tấn công +10") >= 0);
        pick(1);                                            // "So sánh"
        assertTrue(info().indexOf("Đang mang:\nKhông có") >= 0);
        pick(2);                                            // "Xem lại"
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.previewAppearance[2] == 1;
            }
        });
        canvas.keyPressed(RSK);
        // Ending the preview puts back the player's own look in slot 2.
        assertEquals(GameCanvas.player.appearance[2], canvas.previewAppearance[2]);
    }

    @Test
    public void wearingFromTheListFillsTheSlotAndPutsTheOldItemBack() {
        character.copper = 300;
        // Two raw purchases fill the bag: copper is set before the first and coins before the
        // second.
        ItemDialog.send(GameCanvas.connection, "S:13301&1&10001&1");
        account.coins = 20;
        ItemDialog.send(GameCanvas.connection, "S:13301&2&10004&1");
        open("S:12210", 40);
        for (int wear = 0; wear < 2; wear++) {
            // Each pass lists the bag's equipment and wears the first entry; it is done when the
            // list closes and counts[0] holds that id.
            pick(3);                                        // "Tất cả": the equipment in the bag
            waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return canvas.actionState == 1;
                }
            });
            final int id = canvas.entries[0].id;
            canvas.keyPressed(FIRE);
            waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return canvas.actionState == 0 && canvas.counts[0] == id;
                }
            });
        }
        // The second pass wore the other item in the same slot, and the first item went back to
        // the bag, so one stack with id 10001 remains.
        assertEquals(1, character.bag.size());
        assertEquals(10001, ((Items.Stack) character.bag.elementAt(0)).id);

        ItemDialog.send(GameCanvas.connection, "S:12215&12&" + character.id);   // "Xem" on a player
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Screen 310 is the view opened by this command.
                return GameCanvas.screenId == 310;
            }
        });
        canvas.keyPressed(FIRE);
        assertTrue(info().startsWith("Tên: Kiếm Khách"));
        canvas.keyPressed(RSK);                             // S:12210, back to one's own
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 40;
            }
        });
    }
}
