package game;

import javax.microedition.lcdui.Graphics;

/**
 * The text colour palette and the plain text and bar drawing that uses it, plus a few layout
 * values of the menus.
 */
public final class ColorPalette {

    /** Palette colours as 0xRRGGBB, indexed by colour number; 11 is the text colour. */
    public static final int[] colors = {
        0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00,
        0xFF8000, 0xFF00FF, 0x1A1A1A, 0x808080, 0x00FFFF, 0xFFFFFF
    };

    /** Horizontal room an info text leaves beside its lines. */
    public static int padding = 20;

    /** Rows the settings list shows at once. */
    public static int visibleRows = 5;

    /** 1 draws coloured text with a dark outline, 0 draws it plain. */
    public static int textMode = 1;

    /** The palette colour with this number. */
    public static int color(int index) {
        return colors[index];
    }

    /** The name of a player stat, put in front of messages about it: 2 mana, 4 health. */
    public static String statName(int stat) {
        switch (stat) {
            case 2:
                return "N\u1ed9i l\u1ef1c";
            case 4:
                return "Sinh l\u1ef1c";
            default:
                return "";
        }
    }

    /** Draws s in palette colour colorIndex. */
    public static void drawString(String s, int x, int y, int anchor, int colorIndex) {
        GameCanvas.graphics.setColor(color(colorIndex));
        TextUtil.drawString(s, x, y, anchor);
    }

    /** Draws s at (x, y), top-left, in palette colour colorIndex. */
    public static void drawAligned(String s, int x, int y, int colorIndex) {
        drawString(s, x, y, Graphics.TOP | Graphics.LEFT, colorIndex);
    }

    /** Draws s in the colour rgb, outlined or plain as textMode says. */
    public static void drawColoredText(String s, int x, int y, int anchor, int rgb) {
        GameCanvas.drawOutlinedText(s, x, y, rgb, textMode == 0 ? -1 : 0, anchor, textMode != 0);
    }

    /** A progress bar near the bottom of the view, filled current / total. */
    public static void drawProgressBar(int current, int total) {
        if (total <= 0) {
            return;
        }
        if (current > total) {
            current = total;
        }
        Graphics g = GameCanvas.graphics;
        int w = GameCanvas.viewWidth / 2;
        int x = (GameCanvas.viewWidth - w) / 2;
        int y = GameCanvas.viewHeight - 60;
        g.setColor(0x000000);
        g.fillRect(x - 1, y - 1, w + 2, 8);
        g.setColor(0x00C000);
        g.fillRect(x, y, w * current / total, 6);
    }

    /** Marks the slot at (x, y): the frame an item icon sits in. */
    public static void drawSlotFrame(int x, int y) {
        GameCanvas.graphics.setColor(color(9));
        GameCanvas.graphics.drawRect(x - 1, y - 1, 18, 18);
    }

    /** Width in pixels of a label drawn beside an icon, -1 for none. */
    public static int measure(String label) {
        return label == null ? -1 : TextUtil.width(TextUtil.plainName(label));
    }

    /**
     * The placeholder of an item whose picture is not shown: a size-pixel square in palette
     * colour colorIndex inside a two-pixel border in the current colour, its top left at (x, y)
     * (anchor TOP | LEFT).
     */
    public static void drawPlaceholder(int x, int y, int colorIndex, int size, int anchor) {
        Graphics g = GameCanvas.graphics;
        g.fillRect(x, y, size + 4, size + 4);
        g.setColor(color(colorIndex));
        g.fillRect(x + 2, y + 2, size, size);
    }

    /**
     * The row of count small icons beside a guild name, spacing pixels apart, the row placed at
     * (x, y) as anchor says; the art is missing, so each is a placeholder square in colour 5.
     */
    public static void drawIcons(int x, int y, int spacing, byte count, int anchor) {
        Graphics g = GameCanvas.graphics;
        int left = (anchor & Graphics.RIGHT) != 0 ? x - count * spacing : x;
        int top = (anchor & Graphics.BOTTOM) != 0 ? y - spacing : y;
        g.setColor(color(5));
        for (int i = 0; i < count; i++) {
            g.fillRect(left + i * spacing, top, spacing - 1, spacing - 1);
        }
    }

    /** The tile of the map under the pointer (numbered as Camera numbers them), 0 when it is off the map. */
    public static int pickedTile() {
        Camera map = GameCanvas.tileMap;
        int x = GameCanvas.pointerX + Camera.offsetX;
        int y = GameCanvas.pointerY + Camera.offsetY;
        if (x < 0 || y < 0 || x >= map.pixelWidth || y >= map.pixelHeight) {
            return 0;
        }
        return y / 16 * map.columns + x / 16;
    }
}
