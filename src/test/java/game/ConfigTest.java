/*
 * Builds a GameCanvas over config bytes and checks the static fields the constructor fills from
 * them. ConfigApp hands the canvas bytes that a test writes itself: the whole layout, a layout cut
 * after the build number, or no resource at all. The plain GameApp is used for the packaged
 * config. The fields are static, so some tests set them first to see whether a read keeps them.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;

/** The packaged config that the GameCanvas constructor reads: whole, cut short, or absent. */
public class ConfigTest {

    /**
     * Serves the same config bytes for any resource name, or no stream when there are none.
     */
    static class ConfigApp extends GameApp {
        private final byte[] config;

        ConfigApp(byte[] config) {
            this.config = config;
        }

        public InputStream openResource(String name) {
            return config == null ? null : new ByteArrayInputStream(config);
        }
    }

    @Before
    public void startEmulator() {
        Emulator.start();
    }

    private static byte[] config(boolean whole) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The layout is the server address, two ints that make up the version name, the build
        // number, and then the part written only when whole is set.
        out.writeUTF("localhost:7002~1");
        out.writeInt(2);
        out.writeInt(12);
        out.writeInt(9);
        if (whole) {
            out.writeUTF("localhost:7003~89");
            out.writeUTF("");
            out.writeUTF("splash");
            out.writeBoolean(true);
            out.writeUTF("localhost:7004~0");
            // A count of 2 entries follows, each a byte and then a name; the bytes fill buffer and
            // the names fill dataNames.
            out.writeByte(2);
            out.writeByte(5);
            out.writeUTF("Một");
            out.writeByte(7);
            out.writeUTF("Hai");
        }
        return bytes.toByteArray();
    }

    @Test
    public void thePackagedConfigPointsAtThisMachine() {
        new GameCanvas(new GameApp());
        assertEquals("127.0.0.1:7001~0", GameCanvas.serverAddress);
        assertEquals("7.1", GameCanvas.versionName);
    }

    @Test
    public void aWholeConfigIsReadInItsOrder() throws IOException {
        new GameCanvas(new ConfigApp(config(true)));
        assertEquals("localhost:7002~1", GameCanvas.serverAddress);
        // Ints 2 and 12 are joined with a dot to make "2.12".
        assertEquals("2.12", GameCanvas.versionName);
        assertEquals(9, GameCanvas.buildNumber);
        assertEquals("splash", GameCanvas.splashName);
        assertArrayEquals(new byte[] {5, 7}, GameCanvas.buffer);
        assertArrayEquals(new String[] {"Một", "Hai"}, GameCanvas.dataNames);
    }

    @Test
    public void aCutConfigKeepsTheServerButNotTheList() throws IOException {
        GameCanvas.serverAddress = "localhost:7001~0";
        new GameCanvas(new ConfigApp(config(false)));
        // The address read first is not taken from a cut config, yet the version read after it is.
        assertEquals("localhost:7001~0", GameCanvas.serverAddress);
        assertEquals("2.12", GameCanvas.versionName);
        assertNull(GameCanvas.buffer);
        assertNull(GameCanvas.dataNames);
    }

    @Test
    public void noConfigKeepsTheCurrentValues() {
        GameCanvas.serverAddress = "localhost:7005~0";
        GameCanvas.versionName = "1.0";
        // With no resource at all, the static values set beforehand stay as they were.
        new GameCanvas(new ConfigApp(null));
        assertEquals("localhost:7005~0", GameCanvas.serverAddress);
        assertEquals("1.0", GameCanvas.versionName);
    }
}
