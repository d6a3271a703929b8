package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;
import server.Items;

/** Storage over the bag, and the forge screens, against the stand-in server. */
public class ForgeTest {

    private static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static GameServer.CharacterEntry character;
    private static GameCanvas canvas;

    @BeforeClass
    public static void startServerAndEnterTheWorld() throws Exception {
        GameServer server = new GameServer(GameServer.PORT).start();
        server.account("an", "pw").characters.addElement(character = new GameServer.CharacterEntry("Thợ Rèn"));
        assertTrue(Emulator.enterWorld());
        canvas = GameCanvas.instance;
    }

    @Before
    public void backOnTheMap() {
        character.bag.removeAllElements();
        canvas.resetState();
    }

    private static void waitFor(Emulator.Condition condition) {
        assertTrue(Emulator.waitFor(condition));
    }

    /** Buys the items from the ngân lượng shop ("id&quantity" each) and waits for the bag. */
    private static void buy(final String[] items) {
        character.copper = 1000;
        canvas.entries = null;
        for (int i = 0; i < items.length; i++) {
            ItemDialog.send(GameCanvas.connection, "S:13301&1&" + items[i]);
        }
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.entries != null && canvas.entries.length == items.length;
            }
        });
    }

    /** Carries out a menu entry's command and waits for the screen it opens, read in full. */
    private static void open(String command, final int screen) {
        canvas.handleCommand(command, null);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == screen && !GameCanvas.awaitingReply;
            }
        });
        assertTrue(Emulator.nextFrame());
    }

    /** Presses FIRE on the cell at the cursor and picks option n of its list. */
    private static void pick(int n) {
        canvas.keyPressed(FIRE);
        assertTrue(GameCanvas.actionMenuOpen);
        for (int i = 0; i < n; i++) {
            canvas.keyPressed(DOWN);
        }
        canvas.keyPressed(FIRE);
    }

    /** Presses FIRE on the row at the cursor and waits for the list of the items that suit it. */
    private static void list() {
        canvas.keyPressed(FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.pickingItem;
            }
        });
    }

    @Test
    public void aStackIsDepositedSplitMovedAndWithdrawn() {
        buy(new String[] {"1&5"});                          // five Bình máu
        open("S:10330", 300);
        canvas.keyPressed(UP);                              // from the storage onto the bag's row
        pick(0);                                            // "Gửi": S:16002
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.entries.length == 0 && canvas.counts[0] == 1;
            }
        });
        canvas.keyPressed(DOWN);                            // the first storage cell
        pick(1);                                            // "Tách": the prompt, at most 4
        assertEquals(4, canvas.inputMax);
        canvas.keyPressed(50);                              // key 2
        canvas.keyPressed(FIRE);                            // S:16004&1&0&2
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.counts[1] == 1;
            }
        });
        assertEquals(3, canvas.prices[0]);
        assertEquals(2, canvas.prices[1]);

        pick(2);                                            // "Di chuyển", then the target cell
        canvas.keyPressed(RIGHT);
        canvas.keyPressed(RIGHT);
        canvas.keyPressed(FIRE);                            // S:16005&0&2
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.counts[2] == 1 && canvas.counts[0] == 0;
            }
        });
        pick(0);                                            // "Lấy ra": S:16003&1&2
        canvas.keyPressed(LEFT);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.entries.length == 1;
            }
        });
        pick(0);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.entries.length == 2 && canvas.counts[1] == 0;
            }
        });
        assertEquals(3, ((Items.Stack) character.bag.elementAt(0)).quantity);
        assertEquals(2, ((Items.Stack) character.bag.elementAt(1)).quantity);
        canvas.keyPressed(UP);                              // onto the second stack of the bag
        assertEquals(1, canvas.colIndex);
    }

    @Test
    public void enhancingWithoutTheStoneIsRefusedAndWithItRaisesTheLevel() {
        buy(new String[] {"10001&1", "20001&1"});           // Kiếm sắt +1, Đá cường hóa
        final Items.Stack sword = (Items.Stack) character.bag.elementAt(0);
        open("S:10332", 54);
        list();                                             // S:13406&1
        pick(0);                                            // "Thêm": S:13407&1&10001&10001
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !GameCanvas.pickingItem && canvas.counts[0] == 10001 && canvas.lvlCodes[1] == 2;
            }
        });
        canvas.keyPressed(UP);                              // "Cường hóa" with no stone: S:13408&0&10001&0
        canvas.keyPressed(FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.messageBoxOpen && canvas.boxLines != null
                        && canvas.boxLines[0].startsWith("Thiếu Đá cường hóa");
            }
        });
        GameCanvas.messageBoxOpen = false;
        assertEquals(1, sword.level);

        canvas.keyPressed(UP);                              // the stone's row
        list();                                             // S:13406&2
        pick(0);                                            // S:13407&2&20001&20001
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !GameCanvas.pickingItem && canvas.counts[2] == 20001;
            }
        });
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);                            // S:13408&0&10001&20001
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.lvlCodes[0] == 2 && canvas.counts[2] == 0;
            }
        });
        assertEquals(2, sword.level);
        assertEquals(1, character.bag.size());
    }

    @Test
    public void aGemInlaidFillsASocketAndTakenOutEmptiesIt() {
        buy(new String[] {"10001&1", "20002&1"});           // Kiếm sắt, Hồng ngọc
        open("S:10335", 57);
        list();                                             // S:13406&3&0
        pick(0);                                            // "Thêm": S:13407&3&10001
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.counts[0] == 10001 && canvas.counts[1] == -1;
            }
        });
        canvas.keyPressed(RIGHT);                           // the first socket, closed: S:13403&0&10001
        canvas.keyPressed(FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.counts[1] == 0 && canvas.counts[2] == -1;
            }
        });
        list();                                             // empty: the gems, S:13406&4&10001
        pick(0);                                            // "Khảm nạm": S:13402&0&10001&0&20002
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.counts[1] == 20002 && canvas.entries.length == 1;
            }
        });
        assertEquals(20002, ((Items.Stack) character.bag.elementAt(0)).sockets[0]);

        canvas.keyPressed(FIRE);                            // filled: S:13402&0&10001&1&0
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.counts[1] == 0 && canvas.entries.length == 2;
            }
        });
        assertEquals(0, ((Items.Stack) character.bag.elementAt(0)).sockets[0]);
    }
}
