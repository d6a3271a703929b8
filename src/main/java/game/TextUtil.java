package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text helpers (line wrapping, splitting, width, drawing with the current colour), and, as an
 * instance, the route finder on the current map data (Camera.mapData).
 */
public final class TextUtil {

    private byte[] mapData;

    /** Routes may cross blocked tiles. */
    private boolean through;

    public TextUtil(byte[] mapData) {
        this.mapData = mapData;
    }

    /** Takes the map data of the current map, and whether routes may cross blocked tiles. */
    public final void reset(byte[] mapData, boolean through) {
        this.mapData = mapData;
        this.through = through;
    }

    /**
     * The shortest route of steps up, down, left or right from tile (col, row) to tile number
     * target of the current map, as {column, row} pairs from the start tile to the target; null
     * when no route leads there.
     */
    public final byte[][] build(int col, int row, int target) {
        int columns = GameCanvas.tileMap.columns;
        int start = row * columns + col;
        if (col < 0 || col >= columns || start < 0 || start >= mapData.length || target < 0 || target >= mapData.length) {
            return null;
        }
        // from[t] is the tile the search reached t from, -1 while t is not reached.
        int[] from = new int[mapData.length];
        for (int t = 0; t < from.length; t++) {
            from[t] = -1;
        }
        int[] queue = new int[mapData.length];
        int head = 0;
        int tail = 0;
        from[start] = start;
        queue[tail++] = start;
        while (head < tail && from[target] < 0) {
            int t = queue[head++];
            for (int dir = 0; dir < 4; dir++) {
                int c = t % columns + Actor.stepX[dir];
                int next = t + Actor.stepY[dir] * columns + Actor.stepX[dir];
                if (c >= 0 && c < columns && next >= 0 && next < mapData.length && from[next] < 0
                        && (through || mapData[next] == 0)) {
                    from[next] = t;
                    queue[tail++] = next;
                }
            }
        }
        if (from[target] < 0) {
            return null;
        }
        int length = 1;
        for (int t = target; t != start; t = from[t]) {
            length++;
        }
        byte[][] route = new byte[length][];
        for (int t = target, i = length - 1; i >= 0; t = from[t], i--) {
            route[i] = new byte[] {(byte) (t % columns), (byte) (t / columns)};
        }
        return route;
    }

    /**
     * Breaks text into lines no wider than width pixels in Drawable.font. Lines break at spaces
     * where possible and always at '\n'; a word wider than a line is cut. Null text gives no lines.
     */
    public static String[] wrap(String text, int width) {
        if (text == null) {
            return new String[0];
        }
        Font font = Drawable.font;
        Vector lines = new Vector();
        int len = text.length();
        int start = 0;
        while (start <= len) {
            int nl = text.indexOf('\n', start);
            String para = nl == -1 ? text.substring(start) : text.substring(start, nl);
            wrapParagraph(para, width, font, lines);
            if (nl == -1) {
                break;
            }
            start = nl + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void wrapParagraph(String para, int width, Font font, Vector lines) {
        if (para.length() == 0) {
            lines.addElement("");
            return;
        }
        int start = 0;
        int len = para.length();
        while (start < len) {
            // Takes as many characters as fit, at least one so the loop always moves on.
            int end = start + 1;
            while (end < len && font.substringWidth(para, start, end + 1 - start) <= width) {
                end++;
            }
            if (end < len) {
                int space = para.lastIndexOf(' ', end);
                if (space > start) {
                    end = space;
                }
            }
            lines.addElement(para.substring(start, end));
            start = end;
            while (start < len && para.charAt(start) == ' ') {
                start++;
            }
        }
    }

    /** The parts of s between separators, or null when s is null or holds no separator. */
    public static String[] split(String s, String separator) {
        if (s == null || s.indexOf(separator) == -1) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        int at;
        while ((at = s.indexOf(separator, start)) != -1) {
            parts.addElement(s.substring(start, at));
            start = at + separator.length();
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** An item name without its "/n" line-break markers, e.g. "Ab/nCd" gives "AbCd". */
    public static String plainName(String name) {
        if (name == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int at;
        while ((at = name.indexOf("/n", start)) != -1) {
            sb.append(name.substring(start, at));
            start = at + 2;
        }
        sb.append(name.substring(start));
        return sb.toString();
    }

    /** Width of s in pixels in Drawable.font. */
    public static int width(String s) {
        if (s == null) {
            return 0;
        }
        return Drawable.font.stringWidth(s);
    }

    /** Draws s on the canvas's graphics with the current colour and font. */
    public static void drawString(String s, int x, int y, int anchor) {
        GameCanvas.graphics.drawString(s, x, y, anchor);
    }
}
