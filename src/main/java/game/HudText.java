package game;

/**
 * Outlined HUD text: hint lines and scores drawn in a palette colour with a shared outline colour.
 */
public final class HudText {

    /** Colour (0xRRGGBB) of the outline drawn around HUD text. */
    public static int outlineColor = 1;

    /** The palette colour with this number. */
    public static int getColor(int index) {
        return ColorPalette.color(index);
    }

    /** Draws s top-left at (x, y) in palette colour colorIndex, outlined in outlineColor. */
    public static void drawString(String s, int x, int y, int colorIndex) {
        GameCanvas.drawOutlinedText(s, x, y, getColor(colorIndex), outlineColor, 20, true);
    }

    /** Draws s at (x, y) with the given anchor in palette colour colorIndex, outlined. */
    public static void drawCentered(String s, int x, int y, int anchor, int colorIndex) {
        GameCanvas.drawOutlinedText(s, x, y, getColor(colorIndex), outlineColor, anchor, true);
    }
}
