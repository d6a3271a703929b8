package game;

/**
 * Size of the 240x320 screen the HUD is laid out for.
 */
public interface HudLayout {

    int WIDTH = 240;

    int HEIGHT = 320;

    /** Horizontal centre of the screen. */
    int CENTER_X = WIDTH / 2;
}
