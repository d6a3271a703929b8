package game;

import org.microemu.app.Headless;

/** Starts GameApp in the headless MicroEmulator once per test JVM, as a user starts the MIDlet. */
final class Emulator {

    private static boolean started;

    static synchronized void start() {
        if (!started) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "game.GameApp"});
            started = true;
        }
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.instance != null;
            }
        });
    }

    /**
     * Starts the game and logs the account "an" (password "pw") in from the login menu, into its
     * first character; true once that character is on the map.
     */
    static boolean enterWorld() {
        start();
        final GameCanvas canvas = GameCanvas.instance;
        if (!waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 1;
            }
        })) {
            return false;
        }
        canvas.changeState(112);
        NetStats.userName = "an";
        NetStats.password = "pw";
        NetStats.agreed = true;
        canvas.keyPressed(-5);                              // FIRE: log in
        if (!waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 9;
            }
        })) {
            return false;
        }
        canvas.keyPressed(-5);                              // FIRE: the first character
        return waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 4 && GameCanvas.inGame && !Config.ready;
            }
        });
    }

    interface Condition {
        boolean holds();
    }

    /** Waits up to 30 seconds for the condition; false when it never held. */
    static boolean waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Waits until the game loop counts its next frame (frameTick, which a new screen sets to 0).
     * The server's messages are read between two counts, and a reader may open its screen before
     * it reads the rest: after the next count the message is read in full.
     */
    static boolean nextFrame() {
        return waitFor(new Condition() {
            int frame = GameCanvas.frameTick;

            public boolean holds() {
                int now = GameCanvas.frameTick;
                frame = Math.min(frame, now);
                return now > frame;
            }
        });
    }
}
