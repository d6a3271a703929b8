package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The auto-play helper (the player's flag 11): the skills auto-fight casts and the requests it
 * sends; it also holds the list of screen 320.
 */
public final class NetSender {

    /** Skill ids auto-fight tries in order; 0 or less is an empty place. */
    public int[] autoSkillIds = new int[0];

    /** Screen 320: the names listed, a flag per name, the extra rows, the row count and the selected row. */
    public String[] names;
    public boolean[] flags;
    public String[] extras = new String[0];
    public byte rowCount;
    public int selectedRow;

    /**
     * Writes the payload of message 2135, sent in auto mode when no monster is in the zone: the
     * zone (int). The server ends auto-fight when it has no monster left there.
     */
    public void writeZone(ByteArrayOutputStream os) {
        try {
            new DataOutputStream(os).writeInt(GameCanvas.currentZoneId);
        } catch (IOException e) {
        }
    }

    /** Keys of screen 320: UP and DOWN move selectedRow over the names and extra rows, RSK leaves. */
    public void handleKey(int key) {
        int last = names.length + extras.length;
        switch (key) {
            case 8192:
                selectedRow = selectedRow > 1 ? selectedRow - 1 : last;
                break;
            case 16384:
                selectedRow = selectedRow < last ? selectedRow + 1 : 1;
                break;
            case 524288:
                GameCanvas.instance.resetState();
                break;
        }
    }

    /**
     * Auto mode with no walk under way: a player standing with no monster targeted drops its
     * target (a player, say, which auto-fight does not fight) and walks the way to monster npcIndex of
     * Npc.all; on the way the monster it comes near becomes its target, which it attacks once
     * within reach (Actor.canAttack).
     */
    public static void walkToNpc(int npcIndex) {
        PlayerCharacter player = GameCanvas.player;
        if (player.state != 0 || PlayerCharacter.targetType == 2) {
            return;
        }
        PlayerCharacter.clearTarget();
        Npc npc = Npc.all[npcIndex];
        player.path = GameCanvas.instance.findRoute(player.posX / 16, player.posY / 16,
                npc.posY / 16 * GameCanvas.tileMap.columns + npc.posX / 16, player.hasFlag(10));
        player.autoPath = PlayerCharacter.inCombat = player.path != null;
    }

    /** The '#' key on the map: in auto mode, asks the server to end it (the toggle of AUTO_FIGHT). */
    public static void stopAutoFight() {
        if (GameCanvas.player.hasFlag(11)) {
            ItemDialog.send(GameCanvas.connection, "S:" + AUTO_FIGHT);
        }
    }

    /** The text command that turns auto-fight (the player's flag 11) on or off. */
    public static final int AUTO_FIGHT = 10290;

    /** The map and position last sent. */
    private static int sentMap;
    private static int sentX;
    private static int sentY;

    /**
     * Sends the player's map and position (ItemDialog.MOVE) when they are not the ones last sent:
     * each frame of the map screen, and in auto mode when the player starts a step and when a
     * route arrives.
     */
    public static void sync() {
        PlayerCharacter player = GameCanvas.player;
        if (sentMap == GameCanvas.currentMapId && sentX == player.posX && sentY == player.posY) {
            return;
        }
        sentMap = GameCanvas.currentMapId;
        sentX = player.posX;
        sentY = player.posY;
        ByteArrayOutputStream os = GameCanvas.connection.createMessage(ItemDialog.MOVE);
        DataOutputStream data = new DataOutputStream(os);
        try {
            data.writeInt(sentMap);
            data.writeShort(sentX);
            data.writeShort(sentY);
        } catch (IOException e) {
        }
        GameCanvas.connection.send(os);
    }
}
