/*
 * Drives the character list, character creation, leaving the world and walking through gates,
 * checking each step against the server's own records. The server and the game start once for the
 * class and keep their state, so each test logs in again and, where the position matters, first
 * puts the first character back on the spawn tile of map 1. The helpers press keys on the shared
 * GameCanvas and then poll until the game thread has reached the expected screen, map or message.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/** Creating and choosing characters, entering the world and going through gates, against the stand-in server. */
public class WorldTest {

    private static final int UP = -1;
    private static final int DOWN = -2;
    private static final int FIRE = -5;
    private static final int LSK = -6;

    /**
     * Shared by every test; character entries added or moved by one test stay for the next.
     */
    private static GameServer server;
    private static GameServer.Account account;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        server = new GameServer(GameServer.PORT).start();
        account = server.account("an", "pw");
        account.characters.addElement(new GameServer.CharacterEntry("Lãng Khách"));
        // A second account holds "Đã Có", the name that aSecondCharacterWithATakenNameIsRefused
        // tries to take.
        server.account("khac", "pw").characters.addElement(new GameServer.CharacterEntry("Đã Có"));
        Emulator.start();
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 1;
            }
        });
    }

    private static void waitFor(Emulator.Condition condition) {
        assertTrue(Emulator.waitFor(condition));
    }

    /** Logs in with the stored account "an" and waits for the character list. */
    private static void logIn() {
        // Creation shows its form in place of the canvas, so the canvas is put back on the display
        // before keys are sent to it.
        GameCanvas.setDisplay(GameCanvas.instance);
        GameCanvas.messageBoxOpen = false;
        GameCanvas.instance.changeState(112);
        NetStats.userName = "an";
        NetStats.password = "pw";
        NetStats.agreed = true;
        GameCanvas.instance.keyPressed(FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 9;
            }
        });
    }

    /** On the character list: opens creation on the free slot, types the name in form 3 and sends it. */
    private static void create(String name) throws Exception {
        // The cursor goes past the last existing character, onto the free slot, which opens
        // creation (screenId 8).
        GameCanvas.instance.charMenu.cursor = account.characters.size();
        GameCanvas.instance.keyPressed(FIRE);
        assertEquals(8, GameCanvas.screenId);
        GameCanvas.instance.keyPressed(LSK);
        Connection2 forms = GameCanvas.instance.connection2;
        forms.firstField.setString(name);
        // The form's OK command is a private field, read by reflection so commandAction runs as if
        // the user had pressed it.
        Field ok = Connection2.class.getDeclaredField("ok");
        ok.setAccessible(true);
        forms.commandAction((Command) ok.get(forms), null);
    }

    /** Chooses the character in the slot and waits until the world runs on screen 4. */
    private static void enter(int slot) {
        GameCanvas.instance.charMenu.cursor = slot;
        GameCanvas.instance.keyPressed(FIRE);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The map must have finished loading (Config.ready false) before a test walks or
                // opens menus.
                return GameCanvas.screenId == 4 && GameCanvas.inGame && !Config.ready;
            }
        });
    }

    /** Puts the first character on the spawn tile of map 1, under the gate to map 2. */
    private static void putFirstOnSpawn() {
        // The server sends this entry's position on entering, so it must be set before logIn and
        // enter.
        GameServer.CharacterEntry c = (GameServer.CharacterEntry) account.characters.elementAt(0);
        c.mapId = 1;
        c.x = 168;
        c.y = 208;
    }

    /** Puts the player at (x, y) and holds UP until the map id changes or a message or notice opens. */
    private static void walkUpFrom(int x, int y) {
        GameCanvas.player.setPosition((short) x, (short) y);
        // Cleared so the wait can tell a new notice from an old one.
        GameCanvas.instance.toastLines = null;
        final int map = GameCanvas.currentMapId;
        GameCanvas.instance.keyPressed(UP);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // && binds tighter than ||: a map change only counts once the new map has loaded,
                // while a message box or a notice ends the wait at once.
                return GameCanvas.currentMapId != map && !Config.ready || GameCanvas.messageBoxOpen
                        || GameCanvas.instance.toastLines != null;
            }
        });
        GameCanvas.instance.keyReleased(UP);
    }

    /** On the map: opens the main menu with the left soft key and carries out the entry of that label. */
    private static void chooseFromMainMenu(String label) {
        final GameCanvas canvas = GameCanvas.instance;
        canvas.keyPressed(LSK);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The entries must be filled and no reply pending before the cursor is moved, or
                // the DOWN presses could go to a list still being built.
                return GameCanvas.screenId == 24 && canvas.menuPanel.entries != null && !GameCanvas.awaitingReply;
            }
        });
        // The cursor starts on entry 0 and each DOWN moves it one entry, so i is the entry reached
        // after that press; a label that is missing runs past the end and throws.
        for (int i = 1; !canvas.menuPanel.entries[i].equals(label); i++) {
            canvas.keyPressed(DOWN);
        }
        canvas.keyPressed(FIRE);
    }

    @Test
    public void switchingCharacterGivesTheListAndLoggingOutTheTitleBothTakingTheCharacterOffItsMap() {
        putFirstOnSpawn();
        logIn();
        enter(0);
        final GameServer.CharacterEntry c = (GameServer.CharacterEntry) account.characters.elementAt(0);
        // Entering puts the character on the server's list for map 1; both exits below must take
        // it off again.
        assertTrue(server.onMap(1).contains(c));
        chooseFromMainMenu("Chọn nhân vật");
        // Both exits ask first; LSK answers yes.
        assertEquals(2, GameCanvas.instance.messageBoxMode);
        GameCanvas.instance.keyPressed(LSK);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 9 && !server.onMap(1).contains(c);
            }
        });
        assertFalse(GameCanvas.inGame);

        // The character is entered again from the list reached above, without a new login.
        enter(0);
        chooseFromMainMenu("Thoát game");
        assertEquals(1, GameCanvas.instance.messageBoxMode);
        GameCanvas.instance.keyPressed(LSK);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 1 && !server.onMap(1).contains(c);
            }
        });
        assertFalse(GameCanvas.inGame);
    }

    @Test
    public void aNewCharacterEntersTheWorldWhereTheServerKeepsIt() throws Exception {
        logIn();
        create("Hiệp Sĩ");
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The list is refreshed from the server with the new character in slot 1, after
                // the one added at start-up.
                return GameCanvas.screenId == 9 && "Hiệp Sĩ".equals(GameCanvas.instance.charMenu.characterNames[1]);
            }
        });
        enter(1);
        GameServer.CharacterEntry c = (GameServer.CharacterEntry) account.characters.elementAt(1);
        assertEquals("Hiệp Sĩ", GameCanvas.player.name);
        assertEquals(c.id, GameCanvas.player.charId);
        assertEquals(c.mapId, GameCanvas.currentMapId);
        assertEquals(c.x, GameCanvas.player.posX);
        assertEquals(c.y, GameCanvas.player.posY);
        // Twenty tile columns on map 1 is the width the tile index arithmetic in other tests
        // relies on.
        assertEquals(20, GameCanvas.tileMap.columns);
        // The name of the character entered last is kept for the next start.
        assertEquals("Hiệp Sĩ", NetStats.lastCharacter);
    }

    @Test
    public void walkingIntoAGateLoadsTheMapItLeadsTo() {
        putFirstOnSpawn();
        logIn();
        enter(0);
        walkUpFrom(GameCanvas.player.posX, GameCanvas.player.posY);
        assertEquals(2, GameCanvas.currentMapId);
        assertEquals(168, GameCanvas.player.posX);
        // Passing the gate at column 10 puts the player at x 168, y 64 on map 2.
        assertEquals(64, GameCanvas.player.posY);
        assertEquals("Làng Tân Thủ", GameCanvas.tileMap.gateNames[0]);
        // The server's record follows the gate, so later tests must reset the position with
        // putFirstOnSpawn.
        assertEquals(2, ((GameServer.CharacterEntry) account.characters.elementAt(0)).mapId);
    }

    @Test
    public void aGateAboveThePlayersLevelAsksFirstAndALockedOneRefuses() {
        putFirstOnSpawn();
        logIn();
        enter(0);
        // Gate 2 (column 15) needs level 30 and is locked: nothing is sent, the player stays.
        walkUpFrom(15 * 16 + 8, 64);
        assertArrayEquals(new String[] {"Bạn không đủ điều kiện"}, GameCanvas.instance.toastLines);
        assertEquals(1, GameCanvas.currentMapId);
        // Gate 1 (column 4) needs level 10: the danger question, and yes goes through.
        walkUpFrom(4 * 16 + 8, 64);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.instance.messageBoxMode == 2;
            }
        });
        GameCanvas.instance.keyPressed(LSK);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentMapId == 3 && !Config.ready;
            }
        });
    }

    @Test
    public void aSecondCharacterWithATakenNameIsRefused() throws Exception {
        logIn();
        int count = account.characters.size();
        // Cleared so the wait below cannot succeed on text from an earlier message.
        GameCanvas.instance.boxLines = null;
        create("Đã Có");
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                // the message box: messageBoxOpen is set before its text
                return GameCanvas.messageBoxOpen && GameCanvas.instance.boxLines != null;
            }
        });
        assertEquals("Tên nhân vật đã tồn tại!", GameCanvas.instance.boxLines[0]);
        // The refusal keeps the game on the creation screen and adds no entry on the server.
        assertEquals(8, GameCanvas.screenId);
        assertEquals(count, account.characters.size());
    }
}
