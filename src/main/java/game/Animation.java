package game;

import javax.microedition.lcdui.Image;

/**
 * An animation: the frames of one or more actions of a character model, an effect or a marker,
 * drawn by MapRenderer. Animations come from the .k files MapRenderer.loadAnimation reads; no
 * such art ships, so none is loaded and callers get null.
 */
public final class Animation {

    /** frames[a] are the frames of action a; a missing image is null. */
    Image[][] frames;

    /** Drops the frames. */
    public final void dispose() {
        frames = null;
    }
}
