package game;

/**
 * Another player on the map. The canvas keeps them in players under their id ("" + charId).
 */
public final class Monster extends Actor {

    /** Cleared when the player leaves the view or the game; such a player is not targeted. */
    public boolean visible = true;
    /** Action the server last sent for this player; -1 when there is none. */
    public int actionId = -1;
    public String guild = "";

    public Monster() {
        super((byte) 1);
        width = 40;
        height = 45;
    }

    /**
     * One world tick: plays the actions the server sent for this player. It walks toward the first
     * position in pendingMoves and drops it once there; one it cannot walk to (a recall) it is put
     * at. With none left it stands and has no action.
     */
    public final void update() {
        if (pendingMoves.size() == 0) {
            actionId = -1;
            setAnimation(0);
            return;
        }
        short[] to = (short[]) pendingMoves.elementAt(0);
        int x = posX;
        int y = posY;
        walkTo(to[0], to[1], speed());
        if (posX == x && posY == y) {
            setPosition(to[0], to[1]);
        }
        if (posX == to[0] && posY == to[1]) {
            pendingMoves.removeElementAt(0);
        }
        MapRenderer.advanceFrame(modelId(), animFrame);
    }

    /**
     * Draws the player on the map as the own player is drawn: shadow, body, the name above, and
     * the numbers of its hits.
     */
    public final void render() {
        int x = posX - Camera.offsetX;
        int y = posY - Camera.offsetY + 4;
        GameCanvas.drawShadow(x, y);
        drawShadow(x, y);
        if (isRaised(x, y - 20)) {
            y -= 20;
        }
        swapClip();
        MapRenderer.drawCharacter(modelId(), x, y, animFrame, direction == 1, appearance);
        swapClip();
        GameCanvas.drawOutlinedText(name, x, y - height - 15, PlayerCharacter.getTargetColor(this), 16777215, 33, true);
        drawStatus();
    }
}
