package game;

import javax.microedition.lcdui.Image;

/**
 * Loads a packaged image named in the config file, such as the splash picture.
 */
public final class ImageLoader {

    /** The image called name (without ".png") in the jar, or null when there is none. */
    public static Image load(String name) {
        return Graphics2.loadImage(name.startsWith("/") ? name : "/" + name);
    }
}
