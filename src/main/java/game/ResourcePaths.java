package game;

/**
 * Paths of packaged resources that are not art.
 */
public final class ResourcePaths {

    /** The config the canvas reads at start: server address, version, exit URL, splash name. */
    public static final String configFile = "/config.dat";
}
