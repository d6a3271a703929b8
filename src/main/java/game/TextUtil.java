package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text helpers (line wrapping, splitting, width, drawing with the current colour), and, as an
 * instance, the builder of tile layers from the current map data.
 */
public final class TextUtil {

    private byte[] mapData;

    public TextUtil(byte[] mapData) {
        this.mapData = mapData;
    }

    /** Takes the map data of a newly loaded map. */
    public final void reset(byte[] mapData, boolean rebuild) {
        this.mapData = mapData;
    }

    /** The tile layer of the given map cell, one byte per tile. */
    public final byte[][] build(int col, int row, int layer) {
        // GAP: Job 5 – Enter the world / change map
        return null;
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
