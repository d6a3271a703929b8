package game;

import java.io.ByteArrayOutputStream;

/**
 * Writes values into the payload of a binary message built by ItemDialog.createMessage.
 */
public final class Packets {

    /** Appends one byte, the low 8 bits of value, as OutputStream.write does. */
    public static void write(ByteArrayOutputStream os, int value) {
        os.write(value);
    }
}
