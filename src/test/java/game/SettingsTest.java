package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The client options and the game settings, changed with keys and kept in the settings store. */
public class SettingsTest {

    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RSK = -7;

    @BeforeClass
    public static void startGame() {
        Emulator.start();
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 1;
            }
        });
    }

    private static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            GameCanvas.instance.keyPressed(keys[i]);
        }
    }

    @Test
    public void optionsChangedFromTheTitleAreSavedAndReadBackAfterAReload() {
        GameCanvas.instance.changeState(1);
        press(RSK, DOWN, DOWN, DOWN, FIRE);                 // title tab 1, "Cài đặt"
        assertEquals(5, GameCanvas.screenId);
        press(RIGHT, UP, RIGHT, FIRE);                      // entry 0: line 2; entry 4: interval 3
        assertEquals(1, GameCanvas.screenId);
        assertEquals(3, GameCanvas.connection.interval);
        NetStats.values[0] = 0;
        NetStats.values[3] = 0;
        NetStats.load();
        assertEquals(1, NetStats.values[0]);
        assertEquals(1, NetStats.values[3]);

        // From the login menu entry 0 is skipped both ways, and back leaves without saving.
        GameCanvas.instance.changeState(12);
        press(UP, UP, UP, UP);
        assertEquals(1, GameCanvas.instance.baseX);
        press(LEFT, RSK);                                   // entry 1 toggles values[0]
        assertEquals(112, GameCanvas.screenId);
        NetStats.load();
        assertEquals(1, NetStats.values[0]);
    }

    @Test
    public void thePkModeStaysOffBelowLevel21AndACancelRestoresTheSettings() {
        GameCanvas.player = new PlayerCharacter();
        try {
            GameCanvas.player.charLevel = 20;
            GameCanvas.instance.changeState(2);
            press(RIGHT);
            assertEquals(0, NetStats.settings[1]);
            GameCanvas.instance.changeState(5);             // no title option moves it either
            press(RIGHT, DOWN, RIGHT, DOWN, RIGHT, DOWN, RIGHT, DOWN, RIGHT, FIRE);
            assertEquals(0, NetStats.settings[1]);
            GameCanvas.player.charLevel = 21;
            GameCanvas.instance.changeState(2);
            press(RIGHT, FIRE);                             // on, and kept
            NetStats.settings[1] = 0;
            NetStats.load();
            assertEquals(1, NetStats.settings[1]);

            GameCanvas.instance.changeState(2);
            press(DOWN, RIGHT);                             // setting 2 picks preset 1 at once
            assertEquals(1, NetStats.settings[2]);
            press(RSK);
            assertEquals(0, NetStats.settings[2]);
            assertEquals(24, GameCanvas.screenId);

            // Key 9 on the map switches the quick-slot bank, kept, and not the title's option 0.
            byte line = NetStats.values[0];
            GameCanvas.instance.changeState(4);
            press(57);
            assertEquals(1, NetStats.settings[0]);
            NetStats.settings[0] = 0;
            NetStats.load();
            assertEquals(1, NetStats.settings[0]);
            assertEquals(line, NetStats.values[0]);
        } finally {
            GameCanvas.player = null;
        }
    }

    @Test
    public void theOutlineChosenOnScreen2IsTheOneTheTitleBannerIsDrawnWith() {
        GameCanvas.instance.changeState(1);
        assertTrue(bannerOutlineIs(true));                   // "Viền chữ: Bốn phía"
        GameCanvas.instance.changeState(2);
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT, FIRE);   // "Không", kept
        assertEquals(2, NetStats.settings[9]);
        GameCanvas.instance.changeState(1);
        assertTrue(bannerOutlineIs(false));
    }

    // Whether the title banner (rows 30 to 109) has the black of the outline or not, as expected;
    // the game thread paints too, so a frame that it interrupted is drawn again.
    private static boolean bannerOutlineIs(boolean expected) {
        for (int i = 0; i < 5; i++) {
            Image frame = Image.createImage(240, 320);
            GameCanvas.instance.paint(frame.getGraphics());
            int[] banner = new int[240 * 80];
            frame.getRGB(banner, 0, 240, 0, 30, 240, 80);
            boolean black = false;
            for (int p = 0; p < banner.length; p++) {
                black |= (banner[p] & 0xffffff) == 0;
            }
            if (black == expected) {
                return true;
            }
        }
        return false;
    }
}
