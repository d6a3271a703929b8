package game;

/**
 * Resource path prefixes of the packaged art; an id (and for tiles "type/index") follows them.
 */
public final class Config2 {

    /** Animations: animationPath + id + ".k". */
    public static final String animationPath = "/anim/";

    /** Tiles: tilePath + type + "/" + index, loaded by Graphics2.loadImage. */
    public static final String tilePath = "/tile/";

    /** Icons: iconPath + id, loaded by Graphics2.loadImage. */
    public static final String iconPath = "/icon/";

    /** Preview and menu pictures: previewPath + id, loaded by Graphics2.loadImage. */
    public static final String previewPath = "/img/";
}
