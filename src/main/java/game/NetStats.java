package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The stored settings of the client: the option values, the saved account, the last character
 * and server, and the traffic and play-time counters. They are kept in one record of an RMS
 * record store. The connection adds the size of each message it sends or receives to
 * bytesSent/bytesRecv and to totalSent/totalRecv; the game loop counts playSeconds.
 */
public final class NetStats {

    private static final String STORE = "settings";

    /** Client option values, indexed by option number; all start at 0. */
    public static byte[] values = new byte[21];

    /** The quick-slot bank at [0] and the game settings from [1] (setting k); all start at 0. */
    public static byte[] settings = new byte[21];

    /** The value the settings screens 5 and 122 open with. */
    public static byte[] args;

    public static String userName = "";
    public static String password = "";
    public static boolean agreed;

    public static byte characterCount;
    public static byte serverId;
    public static String lastCharacter = "";
    public static String selectedName = "";

    /** Bytes sent and received in this run, since a session was last closed. */
    public static int bytesSent;
    public static int bytesRecv;

    /** Bytes sent and received in all runs, this one included. */
    public static long totalSent;
    public static long totalRecv;

    /** Seconds played in all runs. */
    public static int playSeconds;

    // The counters are read from the store once; later loads would drop what this run counted.
    private static boolean countersLoaded;

    /** A closed session: the counters of this session start again; the totals stay. */
    public static void clear() {
        bytesSent = 0;
        bytesRecv = 0;
    }

    public static int get(int index) {
        return values[index];
    }

    public static void set(int index, int value) {
        values[index] = (byte) value;
    }

    /**
     * Reads the stored record. Without a store the current values stay. True when an account
     * name and password were stored.
     */
    public static boolean load() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE, false);
            if (store.getNumRecords() == 0) {
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            read(in, values);
            read(in, settings);
            userName = in.readUTF();
            password = in.readUTF();
            agreed = in.readBoolean();
            characterCount = in.readByte();
            serverId = in.readByte();
            lastCharacter = in.readUTF();
            selectedName = in.readUTF();
            long sent = in.readLong();
            long recv = in.readLong();
            int seconds = in.readInt();
            if (!countersLoaded) {
                totalSent += sent;
                totalRecv += recv;
                playSeconds += seconds;
                countersLoaded = true;
            }
            return userName.length() > 0 && password.length() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            close(store);
        }
    }

    public static void save() {
        save(true);
    }

    /**
     * Writes everything to the store. The flag is true from screens 5 and 11 and false from
     * screen 12; every call writes the whole record.
     */
    public static void save(boolean flag) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(values.length);
            out.write(values);
            out.writeByte(settings.length);
            out.write(settings);
            out.writeUTF(userName);
            out.writeUTF(password);
            out.writeBoolean(agreed);
            out.writeByte(characterCount);
            out.writeByte(serverId);
            out.writeUTF(lastCharacter);
            out.writeUTF(selectedName);
            out.writeLong(totalSent);
            out.writeLong(totalRecv);
            out.writeInt(playSeconds);
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            countersLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    private static void read(DataInputStream in, byte[] array) throws IOException {
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            byte b = in.readByte();
            if (i < array.length) {
                array[i] = b;
            }
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /** Keeps the current settings in presets[3], which a cancel of the settings screen restores. */
    public static void keepSettings() {
        byte[] saved = CommandListener.presets[3];
        for (int i = 0; i < saved.length && i < settings.length; i++) {
            saved[i] = settings[i];
        }
    }

    /** Copies a preset row into the settings; -1 leaves a setting as it is. */
    public static void applySettings(byte[] row) {
        for (int i = 0; i < row.length && i < settings.length; i++) {
            if (row[i] != -1) {
                settings[i] = row[i];
            }
        }
    }

    /**
     * Keeps the settings after a change: saves the store and, with apply, tells the server the
     * setting it applies. kind 0 is the game settings list, whose setting 1 (the PK mode) the
     * server applies; kind 1 is the shortcut bank (settings[0]), which only the client uses.
     */
    public static void saveSetting(int kind, boolean apply) {
        save();
        if (apply && kind == 0) {
            ByteArrayOutputStream os = GameCanvas.connection.createMessage(ItemDialog.SETTING);
            os.write(1);
            os.write(settings[1]);
            GameCanvas.connection.send(os);
        }
    }
}
