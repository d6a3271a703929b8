package game;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image helpers: loading images packaged in the jar, plain colour images, and drawing whole
 * images, regions, strip frames and numbers from a digit strip. Art that is not packaged loads
 * as null, and drawing a null image draws nothing.
 */
public final class Graphics2 {

    /** The image at path + ".png" in the jar, or null when there is none. */
    public static Image loadImage(String path) {
        InputStream in = null;
        try {
            in = Graphics2.class.getResourceAsStream(path + ".png");
            if (in == null) {
                return null;
            }
            return Image.createImage(in);
        } catch (Exception ex) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex2) {
            }
        }
    }

    /** A w x h image filled with the colour argb (0xAARRGGBB). */
    public static Image createColorImage(int w, int h, int argb) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        g.drawImage(img, x, y, anchor);
    }

    /** Draws the region (sx, sy, w, h) of img, turned by transform (a TRANS_* value of lcdui.game.Sprite). */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform,
            int x, int y, int anchor) {
        if (img == null || w <= 0 || h <= 0) {
            return;
        }
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    /** Draws the whole of img turned by transform. */
    public static void drawTransformed(Graphics g, Image img, int transform, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /** Draws cell number frame of a strip of frameW-wide cells laid side by side. */
    public static void drawSpriteFrame(Graphics g, Image img, int frame, int x, int y, int frameW, int anchor) {
        if (img == null) {
            return;
        }
        drawRegion(g, img, frame * frameW, 0, frameW, img.getHeight(), 0, x, y, anchor);
    }

    /**
     * Draws the decimal digits of value with the digit strip digits, whose ten cells of width
     * digitW hold 0 to 9. The anchor places the whole number. A negative value draws its digits
     * without a sign.
     */
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int digitW, int anchor) {
        if (digits == null) {
            return;
        }
        String text = String.valueOf(Math.abs(value));
        int w = text.length() * digitW;
        int h = digits.getHeight();
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        for (int i = 0; i < text.length(); i++) {
            drawSpriteFrame(g, digits, text.charAt(i) - '0', x + i * digitW, y, digitW, Graphics.TOP | Graphics.LEFT);
        }
    }
}
