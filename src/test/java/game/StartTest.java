package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void startPassesTheIntroToTheTitleMenuWhoseKeysMoveTheCursorAndTab() {
        Emulator.start();
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 1;
            }
        }));
        CharMenu menu = GameCanvas.instance.charMenu;
        GameCanvas.instance.keyPressed(-2);                 // down
        assertEquals(1, menu.cursor);
        GameCanvas.instance.keyPressed(-7);                 // right soft key
        assertEquals(1, menu.tab);
        assertEquals(0, menu.cursor);

        // The title painter highlights the cursor's item; the game thread paints too, so a frame
        // that it interrupted is drawn again.
        boolean highlighted = false;
        for (int i = 0; i < 5 && !highlighted; i++) {
            Image frame = Image.createImage(240, 320);
            GameCanvas.instance.paint(frame.getGraphics());
            int[] pixel = new int[1];
            frame.getRGB(pixel, 0, 1, 120, 130, 1, 1);
            highlighted = (pixel[0] & 0xffffff) == 16763904;
        }
        assertTrue(highlighted);

        // The cursor's cooldown runs down to 0 and stays there: long after the moves, no notice
        // of theirs comes back.
        final int start = GameCanvas.frameTick;
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.frameTick > start + 170;
            }
        }));
        assertEquals(0, GameCanvas.noticeTimer);
    }
}
