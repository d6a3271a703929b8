package game;

/**
 * An item: an entry of a bag, shop, storage or trade grid, or an item lying on the map. The
 * ground fields are used only for items on the map.
 */
public final class Item {

    /** Item id; 0 or less marks an empty entry. On the map it is the id the item is picked up by. */
    public int id;
    /** Name; "/n" marks where it breaks into lines. */
    public String name;
    public byte kind;
    public byte level;
    public byte extra;
    /** Serial number of this one item, sent with inspect and sell requests. */
    public short serial;
    /** 0 and 3 mark an item that cannot be placed or traded. */
    public byte bindType;
    /** Stack size. */
    public short quantity;
    public int price;
    public int flags;

    /** Map the item lies on, its position (bottom centre) and box. */
    public int mapId;
    public int posX;
    public int posY;
    public int width;
    public int height;
    /** 2 means the player may not pick it up yet. */
    public byte status;

    /** Whether the item is offered as a target to pick up: the entry holds an item (see id). */
    public final boolean canCollect() {
        return id > 0;
    }
}
