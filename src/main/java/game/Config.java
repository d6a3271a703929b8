package game;

import javax.microedition.lcdui.Graphics;

/**
 * The loading screen shown while the client logs in (step 3), enters the world (step 5), changes
 * map (the last step again) or leaves the world (step -1). While it is up, the canvas paints the
 * loader instead of the screen: update until stage 4, then advanceBar and HudPanel.drawLoader.
 */
public final class Config {

    /** The loader is up. */
    public static boolean ready;

    /** The load is under way; entering the next game state clears it. */
    public static boolean loading;

    /** The step of the last load shown; a gate reuses it. */
    public static byte loadingStep;

    /** Stage of the load; 4 is the last, where it waits for the state that ends it. */
    public static int loadStage;

    /** Frames spent waiting for a server reply (the spinner), counted by the canvas. */
    public static int waitTicks;

    /** Percentage of the load bar. */
    public static int progress;
    public static int percent;

    /** The tip shown under the bar. */
    public static String message = "";

    public static int mode;
    public static boolean finished;
    public static int retries;
    public static int slot;
    public static int state;
    public static int counter;
    public static boolean menuShowing;

    /**
     * Shows the loader for `step` (stage 0), or hides it. The two flags are passed equal to show
     * at every call, and extra is always null.
     */
    public static void showLoading(boolean show, byte step, boolean option1, boolean option2, Object extra) {
        if (show) {
            loadingStep = step;
            loadStage = 0;
            progress = 0;
            waitTicks = 0;
        }
        // The step is set before the loader is up: a frame drawn in between would run the step
        // before (at first none, which goes back to the title).
        ready = show;
        loading = show;
    }

    public static void setStep(int stage) {
        loadStage = stage;
    }

    /** Runs the load and draws the loader, once per frame while it is up. */
    public static void update() {
        Graphics g = GameCanvas.graphics;
        int w = GameCanvas.viewWidth;
        int y = GameCanvas.viewHeight / 2;
        g.setColor(0);
        g.fillRect(0, 0, w, GameCanvas.viewHeight);
        g.setColor(16777215);
        g.drawRect(20, y, w - 41, 8);
        g.setColor(16763904);
        g.fillRect(22, y + 2, (w - 44) * progress / 100, 5);
        switch (loadingStep) {
            case 3:
                // Step 3 connects and logs in with the stored account; the character list ends it.
                if (loadStage == 0) {
                    loadStage = 1;
                    if (!GameCanvas.connection.login(NetStats.userName, NetStats.password)) {
                        showLoading(false, (byte) -1, false, false, null);
                        GameCanvas.instance.openScreen(Strings.loginMessages[2], (byte) 0);
                        return;
                    }
                    GameCanvas.awaitingReply = true;
                } else if (progress < 90) {
                    progress++;
                }
                break;
            case 5:
                // Step 5 enters the world or changes map; the caller has sent the request. The
                // world stops until the server's map is in, then it starts on the new map.
                if (loadStage == 0) {
                    loadStage = 1;
                    GameCanvas.inGame = false;
                    GameCanvas.awaitingReply = true;
                } else if (GameCanvas.mapReceived) {
                    showLoading(false, (byte) -1, false, false, null);
                    NetStats.lastCharacter = GameCanvas.player.name;
                    NetStats.save();
                    GameCanvas.instance.resetState();
                } else if (progress < 90) {
                    progress++;
                }
                break;
            default:
                // Step -1 follows logging out: the world stops and the title menu comes back.
                showLoading(false, (byte) -1, false, false, null);
                GameCanvas.inGame = false;
                GameCanvas.instance.changeState(1);
                break;
        }
    }

    /**
     * Runs once per frame at the last stage of a load (4), in place of the screen: the bar fills
     * while the load waits for the state that ends it.
     */
    public static void advanceBar() {
        if (progress < 100) {
            progress++;
        }
    }
}
