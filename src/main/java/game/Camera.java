package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The current map, as the server sends it: its size, its 16 px tiles and which of them can be
 * walked on, its gates and spawn tile, and the camera offset (the world point at the view's top
 * left). Tiles are numbered row by row: tile t is at column t % columns, row t / columns.
 */
public final class Camera {

    /** World coordinates of the view's top left; world x minus offsetX is screen x. */
    public static int offsetX;
    public static int offsetY;

    /** Name of the map. */
    public String name = "";
    public int columns;
    /** Size of the map in pixels. */
    public int pixelWidth;
    public int pixelHeight;
    /** One byte per tile, not 0 where the tile cannot be walked on. */
    public byte[] mapData;
    /** Gates out of this map: their tiles and the names of the maps they lead to, gateCount of them. */
    public byte gateCount;
    public int[] gateTiles;
    public String[] gateNames;
    /** Tile the player is put back on when lost or recalled. */
    public int spawnTile;
    public boolean pvpAllowed;
    public boolean revealed;
    /** Set to 0 when the canvas empties its caches. */
    public int x;

    /** Forgets the map when the player leaves the world. */
    public final void reset() {
        name = "";
        columns = 0;
        pixelWidth = 0;
        pixelHeight = 0;
        mapData = null;
        gateCount = 0;
        gateTiles = null;
        gateNames = null;
        spawnTile = 0;
        pvpAllowed = false;
        revealed = false;
    }

    /**
     * Reads the map the server sends for the current map id (ItemDialog.MAP): its name, columns,
     * rows and spawn tile (shorts), one byte per tile, then the gate count (byte) and for each gate
     * its tile, its minimum level (shorts), its lock (byte) and the name of the map it leads to.
     * The levels and locks go to the canvas, which the gate checks read.
     */
    public final void read(DataInputStream in) throws IOException {
        name = in.readUTF();
        columns = in.readShort();
        pixelWidth = columns * 16;
        pixelHeight = in.readShort() * 16;
        spawnTile = in.readShort();
        mapData = new byte[columns * (pixelHeight / 16)];
        in.readFully(mapData);
        gateCount = in.readByte();
        gateTiles = new int[gateCount];
        gateNames = new String[gateCount];
        GameCanvas.instance.gateMinLevels = new short[gateCount];
        GameCanvas.instance.gateLocks = new byte[gateCount];
        for (int i = 0; i < gateCount; i++) {
            gateTiles[i] = in.readShort();
            GameCanvas.instance.gateMinLevels[i] = in.readShort();
            GameCanvas.instance.gateLocks[i] = in.readByte();
            gateNames[i] = in.readUTF();
        }
    }

    /**
     * Draws the map frame: the tiles MapRenderer.centerOn chose, as plain squares (no tile art
     * ships), walkable ones light, blocked ones dark and gates blue; the ground items as small
     * gold squares under their names and the map objects not opened as brown boxes (no icons
     * ship); then the monsters, the other players and the player on them, and the marker on the
     * player's target, which is dropped when it is gone.
     */
    public final void drawMap() {
        Graphics g = GameCanvas.graphics;
        for (int row = MapRenderer.firstRow; row < MapRenderer.lastRow; row++) {
            for (int column = MapRenderer.firstColumn; column < MapRenderer.lastColumn; column++) {
                g.setColor(mapData[row * columns + column] == 0 ? 10526848 : 5263440);
                g.fillRect(column * 16 - offsetX, row * 16 - offsetY, 16, 16);
                g.setColor(mapData[row * columns + column] == 0 ? 9474160 : 4210752);
                g.drawRect(column * 16 - offsetX, row * 16 - offsetY, 15, 15);
            }
        }
        g.setColor(4219072);
        for (int i = 0; i < gateCount; i++) {
            g.fillRect(gateTiles[i] % columns * 16 - offsetX, gateTiles[i] / columns * 16 - offsetY, 16, 16);
        }
        Vector items = GameCanvas.instance.groundItems;
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            g.setColor(16763904);
            g.fillRect(item.posX - 4 - offsetX, item.posY - 8 - offsetY, 8, 8);
            GameCanvas.drawOutlinedText(TextUtil.plainName(item.name), item.posX - offsetX, item.posY - 10 - offsetY,
                    16777215, 0, 33, true);
        }
        for (int i = 0; GameCanvas.mapObjects != null && i < GameCanvas.mapObjects.length; i++) {
            MapObject object = GameCanvas.mapObjects[i];
            if (object.state != 1) {
                g.setColor(9127187);
                g.fillRect(object.posX - object.width / 2 - offsetX, object.posY - object.height - offsetY,
                        object.width, object.height);
            }
        }
        for (int i = 0; Npc.all != null && i < Npc.all.length; i++) {
            if (Npc.all[i].hp > 0 || Npc.all[i].deathState == 1) {
                Npc.all[i].render();
            }
        }
        for (Enumeration e = GameCanvas.players.elements(); e.hasMoreElements();) {
            Monster monster = (Monster) e.nextElement();
            if (monster.visible) {
                monster.render();
            }
        }
        for (int i = 0; i < GameCanvas.activeItems.size(); i++) {
            if (GameCanvas.activeItems.elementAt(i) instanceof PlayerCharacter) {
                ((PlayerCharacter) GameCanvas.activeItems.elementAt(i)).render();
            }
        }
        if (PlayerCharacter.targetType != 0) {
            GameCanvas.player.updateTargetPos();
            GameCanvas.player.drawTargetMarker();
        }
    }

    /** Draws the names of the maps the gates lead to over the gates, when show is set. */
    public final void drawGateNames(boolean show) {
        for (int i = 0; show && i < gateCount; i++) {
            GameCanvas.drawOutlinedText(gateNames[i], gateTiles[i] % columns * 16 + 8 - offsetX,
                    gateTiles[i] / columns * 16 + 18 - offsetY, 16777215, 0, 17, true);
        }
    }

    /** Whether tile (tx, ty) lies on the map and can be walked on. */
    public final boolean isWalkable(int tx, int ty) {
        if (tx < 0 || ty < 0 || tx >= columns || ty >= pixelHeight / 16) {
            return false;
        }
        return mapData[ty * columns + tx] == 0;
    }
}
