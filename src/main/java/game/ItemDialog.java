package game;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.io.SocketConnection;

/**
 * The network client: the connection to the game server ("host:port~n"), its send and receive
 * queues, and one method per request the game makes. A text command "S:..." goes out with
 * send(client, text); a binary message is built with createMessage(id), filled, and sent with
 * send(stream).
 */
public final class ItemDialog {

    /** Address of the server in use, "host:port~n". */
    public String serverUrl;

    /** The interval of the client option (1, 3 or 5). */
    public int interval;

    public String pendingText = "";

    /** Messages waiting to go out, and messages received but not handled yet. */
    public Vector sendQueue = new Vector();
    public Vector receiveQueue = new Vector();

    /** Sent by the server with the character list. */
    public byte serverIndex;

    /** Sent by the server at login; the top-up request carries it. */
    public String sessionToken = "";

    public SocketConnection socketConnection;

    /**
     * A client for address; nothing is sent until it connects. The canvas passes 1 as the
     * interval and hudTop (90) as the last value, whose use is not in the code.
     */
    public ItemDialog(String address, int interval, int value) {
        serverUrl = address;
        this.interval = interval;
    }

    /** Position of interval among the option's values 1, 3, 5. */
    public int getIntervalIndex() {
        return interval == 5 ? 2 : interval == 3 ? 1 : 0;
    }

    /** Makes address the server of the next connection. */
    public void setServer(String address) {
        serverUrl = address;
    }

    /** A binary message: its id as two bytes, high byte first; the caller writes the payload. */
    public ByteArrayOutputStream createMessage(int id) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(id >> 8);
        os.write(id);
        return os;
    }

    /** Sends the text command ("S:<code>&..."); the game passes the client itself first. */
    public static void send(ItemDialog client, String command) {
        // GAP: Job 3 – Log in to an account
    }

    /** Sends a message made by createMessage. */
    public void send(ByteArrayOutputStream message) {
        // GAP: Job 3 – Log in to an account
    }

    public void connect(String address) {
        // GAP: Job 3 – Log in to an account
    }

    public void restart() {
        // GAP: Job 3 – Log in to an account
    }

    /** A byte the client keeps, read when screens 5, 11 and 122 open. */
    public byte readByte() {
        // GAP: Job 2 – Client settings and information
        return 0;
    }

    public void stop() {
        // GAP: Job 4 – Choose, create and manage characters
    }

    public void reconnect() {
        // GAP: Job 4 – Choose, create and manage characters
    }

    public void selectCharacter(String name, boolean flag) {
        // GAP: Job 4 – Choose, create and manage characters
    }

    public void openEntry(String name) {
        // GAP: Job 4 – Choose, create and manage characters
    }

    public void useEntry(String name, boolean flag) {
        // GAP: Job 4 – Choose, create and manage characters
    }

    /** Enters gate `slot` of the map. */
    public void selectSlot(byte slot) {
        // GAP: Job 5 – Enter the world / change map
    }

    public void sendRespawn() {
        // GAP: Job 5 – Enter the world / change map
    }

    public void findPath(String mapId) {
        // GAP: Job 6 – Move and navigate (walking, auto-route, world map)
    }

    public void teleport(String mapId) {
        // GAP: Job 6 – Move and navigate (walking, auto-route, world map)
    }

    public void showMapInfo(String mapId) {
        // GAP: Job 6 – Move and navigate (walking, auto-route, world map)
    }

    public void sendSkill(int skillId, byte targetType, int targetId) {
        // GAP: Job 7 – Fight (monsters and players, skills, auto-fight, PK)
    }

    /** kind 1: a player, 2: a monster. */
    public void sendAttack(int kind, int targetId, int damage) {
        // GAP: Job 7 – Fight (monsters and players, skills, auto-fight, PK)
    }

    /** 1: revive here, 0: at the revive point. */
    public void answerPrompt(int answer) {
        // GAP: Job 8 – Die and revive
    }

    public void useSlot(byte slot, int a, int b) {
        // GAP: Job 9 – Use quick slots (items, skills, shortcut actions)
    }

    public void sendCollect(int itemId) {
        // GAP: Job 10 – Pick up / gather items, open map objects
    }

    public void openObject(MapObject object) {
        // GAP: Job 10 – Pick up / gather items, open map objects
    }

    public void requestEntries() {
        // GAP: Job 11 – Server dialogs, in-game menu, menu commands, rewards
    }

    public void requestActivities() {
        // GAP: Job 11 – Server dialogs, in-game menu, menu commands, rewards
    }

    /** OK on a message box of mode 8. */
    public void confirm() {
        // GAP: Job 11 – Server dialogs, in-game menu, menu commands, rewards
    }

    public void sendPointSave() {
        // GAP: Job 13 – Manage the pet (skills, points, feeding, growth)
    }

    public void select(int id) {
        // GAP: Job 14 – Inspect, compare and preview items / players; equipment panel
    }

    public void setLocked(boolean locked) {
        // GAP: Job 18 – Trade with another player
    }

    public void sendTrade(byte action) {
        // GAP: Job 18 – Trade with another player
    }

    public void sendCancel(byte action) {
        // GAP: Job 18 – Trade with another player
    }

    /** Sends the mail being composed. */
    public void submit() {
        // GAP: Job 21 – Mail
    }

    public void leave() {
        // GAP: Job 26 – Switch character, log out, exit
    }

    public void reset() {
        // GAP: Job 26 – Switch character, log out, exit
    }

    public void refresh() {
        // GAP: Job 26 – Switch character, log out, exit
    }
}
