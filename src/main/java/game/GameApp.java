package game;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starting it creates the game canvas and starts its thread, which shows the canvas.
 */
public class GameApp extends MIDlet {

    private GameCanvas canvas;

    protected void startApp() {
        // On a resume the running canvas is kept.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            canvas.startThread();
        }
    }

    protected void pauseApp() {
    }

    /** The traffic and play-time counters of this run are kept with the settings. */
    protected void destroyApp(boolean unconditional) {
        NetStats.save();
    }

    /**
     * Opens a resource packaged with the game, or returns null when there is none.
     */
    public InputStream openResource(String name) {
        return getClass().getResourceAsStream(name);
    }

    /**
     * Redraws the game screen.
     */
    public static void refresh() {
        if (GameCanvas.instance != null) {
            GameCanvas.instance.repaint();
        }
    }
}
