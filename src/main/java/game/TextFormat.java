package game;

/**
 * Small text helpers for labels built from several parts.
 */
public final class TextFormat {

    /** A run of n spaces, used to set a label's parts apart. */
    public static String pad(int n) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
