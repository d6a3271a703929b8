package game;

import java.util.Vector;

/**
 * The chat panel (screens 22, 23 and 61): chat channels, the recent lines, and the chat icons
 * of the HUD. Text is typed in LCDUI form 8 (channel menuState) and form 12 (statusText).
 */
public final class MenuController {

    /** The chat channel the text form 8 writes to. */
    public byte menuState;

    /** The text handed to form 12. */
    public String statusText = "";

    /** The first chat line shown; opening the chat on the map starts at 0. */
    public int index;

    /** The recent chat lines, oldest first; a return to the foreground keeps the last two. */
    public Vector current = new Vector();

    /** Opens chat channel `channel`, with `target` as the partner of a private chat. */
    public void open(byte channel, String target, boolean focus) {
        // GAP: Job 20 – Chat
    }

    /** Drops the chat lines. */
    public void clear() {
        current.removeAllElements();
    }

    public void reset() {
        // GAP: Job 20 – Chat
    }

    /** Runs once per frame. */
    public void update() {
        // GAP: Job 20 – Chat
    }

    /** Draws the chat over the current screen, once per frame. */
    public void draw() {
        // GAP: Job 20 – Chat
    }

    /** Keys of screen 22. */
    public void handleKey(int key) {
        // GAP: Job 20 – Chat
    }

    /** Keys of screen 23. */
    public void handleSubKey(int key) {
        // GAP: Job 20 – Chat
    }

    /** Keys of screen 61. */
    public void handleExtraKey(int key) {
        // GAP: Job 20 – Chat
    }

    /** Draws the chat icons of the HUD at y and returns the x of the mail icon (10 when none). */
    public int drawIcons(int y) {
        // GAP: Job 20 – Chat
        return 10;
    }

    /** Draws a HUD row at y; returns true when one was drawn. */
    public boolean drawBuffRow(int y) {
        // GAP: Job 20 – Chat
        return false;
    }

    /** Draws a HUD row at y; returns true when one was drawn. */
    public boolean drawEffectRow(int y) {
        // GAP: Job 20 – Chat
        return false;
    }
}
