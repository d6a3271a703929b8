/*
 * Checks three pieces of client logic without a server: fillPlaceholders filling "/-1" markers
 * from GameCanvas.messages, TextUtil.wrap against the real font widths, and the NetStats save and
 * load round trip. Emulator.start runs before every test.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules the start rests on: placeholders, text wrapping and the settings store. */
public class RulesTest {

    @Before
    public void startEmulator() {
        Emulator.start();
    }

    @Test
    public void placeholdersTakeQueuedMessagesOldestFirst() {
        // The queue is static and shared, so it is cleared before counting.
        GameCanvas.messages.removeAllElements();
        GameCanvas.messages.addElement("X");
        GameCanvas.messages.addElement("Y");
        GameCanvas.messages.addElement("Z");
        // Two markers take X and Y in order, leaving Z queued.
        assertEquals("aXbY", GameCanvas.fillPlaceholders("a/-1b/-1"));
        assertEquals(1, GameCanvas.messages.size());
        // Once the queue is empty the remaining markers stay.
        assertEquals("aZb/-1", GameCanvas.fillPlaceholders("a/-1b/-1"));
        assertEquals(0, GameCanvas.messages.size());
    }

    @Test
    public void wrapBreaksAtSpacesWithinTheWidthAndAlwaysAtNewlines() {
        // The width fits "aaa bbb" exactly, so "ccc" moves to the next line and the newline puts
        // "dd" on its own.
        int width = Drawable.font.stringWidth("aaa bbb");
        assertArrayEquals(new String[] {"aaa bbb", "ccc", "dd"}, TextUtil.wrap("aaa bbb ccc\ndd", width));
        // A word wider than the line is cut.
        String[] cut = TextUtil.wrap("abcdefgh", Drawable.font.stringWidth("abc"));
        assertEquals("abc", cut[0]);
        // A null text gives an empty array, not null.
        assertEquals(0, TextUtil.wrap(null, width).length);
    }

    @Test
    public void settingsAndAccountSurviveSaveAndLoad() {
        // load reports false while nothing has been saved.
        assertFalse(NetStats.load());
        NetStats.userName = "an";
        NetStats.password = "pw";
        NetStats.agreed = true;
        NetStats.values[3] = 2;
        NetStats.save();
        // The fields are blanked, so only load can bring the saved values back.
        NetStats.userName = "";
        NetStats.password = "";
        NetStats.agreed = false;
        NetStats.values[3] = 0;
        assertTrue(NetStats.load());
        assertEquals("an", NetStats.userName);
        assertEquals("pw", NetStats.password);
        assertTrue(NetStats.agreed);
        assertEquals(2, NetStats.values[3]);
    }
}
