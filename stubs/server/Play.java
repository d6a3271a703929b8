package server;

/**
 * Starts the stand-in game server and, beside it, the game in MicroEmulator's window; the argument
 * is MicroEmulator's record-store kind (memory or file).
 */
public final class Play {

    public static void main(String[] args) throws Exception {
        GameServer.main(new String[0]);
        org.microemu.app.Main.main(new String[] {"--rms", args.length > 0 ? args[0] : "memory", "--appclassloader", "system",
            "--resizableDevice", "240", "320", "game.GameApp"});
    }
}
