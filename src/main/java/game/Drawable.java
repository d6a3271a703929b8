package game;

import javax.microedition.lcdui.Font;

/**
 * Fonts shared by everything that draws text: the canvas, the menus and the player.
 */
public interface Drawable {

    /** The font all screens draw with; its metrics set GameCanvas.charWidth and lineHeight. */
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /** The font outlined text is drawn with; the same font as above. */
    Font DEFAULT_FONT = font;
}
