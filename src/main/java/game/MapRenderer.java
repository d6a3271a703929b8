package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws animations: the character models with their current frame, effects and markers. A frame
 * array holds the action in [0] and the frame of that action in [1]. Every frame lasts one tick.
 * Missing art (a null animation or image) draws nothing, and an action whose model is missing
 * counts DEFAULT_FRAMES frames, so the frames still run.
 */
public final class MapRenderer {

    /** The character models, indexed by model id (appearance[1]); one per sex. */
    public static Animation[] models;

    private static final int DEFAULT_FRAMES = 4;

    /** Bottom centre: characters and effects stand on their position. */
    private static final int ANCHOR = Graphics.HCENTER | Graphics.BOTTOM;

    public MapRenderer() {
        // No model art ships, so the models stay null.
        models = new Animation[2];
    }

    /** The model with this id, or null. */
    static Animation model(int id) {
        return models != null && id >= 0 && id < models.length ? models[id] : null;
    }

    /** Frames of action in anim. */
    static int frameCount(Animation anim, int action) {
        if (anim == null || anim.frames == null || action < 0 || action >= anim.frames.length
                || anim.frames[action] == null || anim.frames[action].length == 0) {
            return DEFAULT_FRAMES;
        }
        return anim.frames[action].length;
    }

    private static void draw(Animation anim, int action, int index, int x, int y, boolean mirror) {
        if (anim == null || anim.frames == null || action < 0 || action >= anim.frames.length
                || anim.frames[action] == null) {
            return;
        }
        Image[] row = anim.frames[action];
        Image image = row[index % row.length];
        if (image == null) {
            return;
        }
        // Transform 2 is Sprite.TRANS_MIRROR.
        Graphics2.drawRegion(GameCanvas.graphics, image, 0, 0, image.getWidth(), image.getHeight(),
                mirror ? 2 : 0, x, y, ANCHOR);
    }

    /** Moves frame on by one; true when the action has played to its end and starts again. */
    public static boolean advanceFrame(int model, short[] frame) {
        return step(model(model), frame);
    }

    private static boolean step(Animation anim, short[] frame) {
        if (++frame[1] < frameCount(anim, frame[0])) {
            return false;
        }
        frame[1] = 0;
        return true;
    }

    /** True on the last frame of the action, the frame whose hit lands. */
    public static boolean isHit(Animation model, short[] frame) {
        return frame[1] == frameCount(model, frame[0]) - 1;
    }

    /** Starts action from its first frame. */
    public static void setFrame(Animation model, short[] frame, int action) {
        frame[0] = (short) action;
        frame[1] = 0;
    }

    /** Clears the frame array and starts action from its first frame. */
    public static void startFrame(Animation model, short[] frame, int action) {
        for (int i = 0; i < frame.length; i++) {
            frame[i] = 0;
        }
        frame[0] = (short) action;
    }

    /**
     * Draws the current frame of model at (x, y) and moves the frame on. Used for the appearance
     * preview, which nothing else advances.
     */
    public static void drawFrame(Animation model, int x, int y, short[] frame, boolean mirror, byte[] appearance) {
        draw(model, frame[0], frame[1], x, y, mirror);
        step(model, frame);
    }

    /** Draws the current frame of a character; its own update moves the frame on. */
    public static void drawCharacter(int model, int x, int y, short[] frame, boolean mirror, byte[] appearance) {
        draw(model(model), frame[0], frame[1], x, y, mirror);
    }

    /** The portrait of a character: the first frame of its model, or null. */
    public static Image buildAvatar(int model, byte[] appearance) {
        Animation anim = model(model);
        if (anim == null || anim.frames == null || anim.frames.length == 0 || anim.frames[0] == null
                || anim.frames[0].length == 0) {
            return null;
        }
        return anim.frames[0][0];
    }

    /** Draws action 0 of anim at (x, y); the frame follows the canvas's frame counter. */
    public static void drawAnimation(Animation anim, int x, int y) {
        draw(anim, 0, GameCanvas.frameTick, x, y, false);
    }

    /** The animation in the .k file at path, or null. */
    public static Animation loadAnimation(String path) {
        // The .k format is not in the code and no .k art ships, so nothing loads.
        return null;
    }

    /** The tiles the map drawing covers: columns firstColumn to lastColumn - 1, rows likewise. */
    static int firstColumn;
    static int lastColumn;
    static int firstRow;
    static int lastRow;

    /**
     * Centres the map drawing on the world point (x, y): the tiles of the view around it, kept on
     * the map as the camera is, and one more on each side for the screen shake.
     */
    public static void centerOn(int x, int y) {
        Camera map = GameCanvas.tileMap;
        int left = Math.min(Math.max(x - GameCanvas.screenWidth / 2, 0), map.pixelWidth - GameCanvas.screenWidth);
        int top = Math.min(Math.max(y - GameCanvas.screenHeight / 2, 0), map.pixelHeight - GameCanvas.screenHeight);
        firstColumn = Math.max(left / 16 - 1, 0);
        firstRow = Math.max(top / 16 - 1, 0);
        lastColumn = Math.min((left + GameCanvas.screenWidth) / 16 + 2, map.columns);
        lastRow = Math.min((top + GameCanvas.screenHeight) / 16 + 2, map.pixelHeight / 16);
    }
}
