package game;

import java.io.ByteArrayOutputStream;

/**
 * Small helpers of the network client: big-endian payload writing and a pause.
 */
public final class NetClient {

    /** Appends value as two bytes, high byte first, as DataOutputStream.writeShort does. */
    public static void writeShort(ByteArrayOutputStream os, short value) {
        os.write(value >> 8);
        os.write(value);
    }

    /** Pauses the calling thread; an interruption ends the pause early. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
    }
}
