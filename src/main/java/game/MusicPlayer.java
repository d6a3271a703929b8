package game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The background music: one MMAPI player for the music tracks, the MIDI resources
 * /music/<track>.mid. play or restart loads a track, prepare and start play it. When a track's
 * resource is absent nothing is loaded and nothing plays.
 */
public final class MusicPlayer {

    // The loaded track; prepare and start act on it.
    private static Player player;

    public MusicPlayer() {
    }

    public final boolean isPlaying() {
        return player != null && player.getState() == Player.STARTED;
    }

    /** Stops and releases the loaded track. */
    public final void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.close();
            player = null;
        }
    }

    /** Loads a track to play count times, or without end when loop is set. */
    public final void play(byte track, byte count, boolean loop) {
        stop();
        InputStream in = getClass().getResourceAsStream("/music/" + track + ".mid");
        if (in == null) {
            return;
        }
        try {
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(loop ? -1 : count);
        } catch (Exception e) {
            player = null;
        }
    }

    /** Loads the track again from its start. */
    public final void restart(byte track, byte count, boolean loop) {
        play(track, count, loop);
    }

    public static void prepare() {
        if (player != null) {
            try {
                player.realize();
                player.prefetch();
            } catch (Exception e) {
                player.close();
                player = null;
            }
        }
    }

    public static void start() {
        if (player != null) {
            try {
                player.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the volume from the volume option: step 0 is full volume and each step is a quarter
     * less, so step 4 is silent.
     */
    public final void setVolume(byte step) {
        if (player == null) {
            return;
        }
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            int level = 100 - step * 25;
            control.setLevel(level < 0 ? 0 : level);
        }
    }
}
