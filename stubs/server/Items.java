package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * Bags of the stand-in server: a bag is a Vector of stacks, each an item id with its name, how
 * many there are and the serial the client names it by, and what the shop knows of the item. BAG
 * sends a character's balances and bag as the client's bag grid reads them.
 */
public final class Items {

    private static short lastSerial;

    /** A stack of one item id in a bag. */
    public static final class Stack {
        public final int id;
        public final String name;
        public final short serial;
        public int quantity;
        /** Kind, level, binding (0 and 3 bound) and sell price in ngân lượng, for the items Shops knows. */
        public byte kind;
        public byte level;
        public byte bindType = 1;
        public int price;
        /** The six sockets of equipment (Forge): -1 closed, 0 empty, else the id of the gem in it. */
        public final int[] sockets = {-1, -1, -1, -1, -1, -1};

        Stack(int id, String name, int quantity) {
            this.id = id;
            this.name = name;
            this.quantity = quantity;
            synchronized (Items.class) {
                serial = ++lastSerial;
            }
        }
    }

    /** Puts quantity of the item into the bag, on the stack of that id if there is one. */
    public static synchronized Stack give(Vector bag, int id, String name, int quantity) {
        for (int i = 0; i < bag.size(); i++) {
            Stack stack = (Stack) bag.elementAt(i);
            if (stack.id == id) {
                stack.quantity += quantity;
                return stack;
            }
        }
        Stack stack = new Stack(id, name, quantity);
        bag.addElement(stack);
        return stack;
    }

    /**
     * Puts quantity of the item of `like` into the bag: on a stack of the same id, level and
     * sockets, else on a stack of its own that is the same item in all else.
     */
    static synchronized Stack give(Vector bag, Stack like, int quantity) {
        for (int i = 0; i < bag.size(); i++) {
            Stack held = (Stack) bag.elementAt(i);
            if (held.id == like.id && held.level == like.level && Arrays.equals(held.sockets, like.sockets)) {
                held.quantity += quantity;
                return held;
            }
        }
        Stack stack = split(like, 0);
        stack.quantity = quantity;
        bag.addElement(stack);
        return stack;
    }

    /** The stack with this serial, or null. */
    static synchronized Stack find(Vector bag, int serial) {
        for (int i = 0; i < bag.size(); i++) {
            if (((Stack) bag.elementAt(i)).serial == serial) {
                return (Stack) bag.elementAt(i);
            }
        }
        return null;
    }

    /** Takes quantity from the stack with this serial; false, taking nothing, when it holds fewer. */
    static synchronized boolean take(Vector bag, int serial, int quantity) {
        Stack stack = find(bag, serial);
        if (stack == null || quantity <= 0 || stack.quantity < quantity) {
            return false;
        }
        if ((stack.quantity -= quantity) == 0) {
            bag.removeElement(stack);
        }
        return true;
    }

    /** A new stack of quantity taken off stack, which keeps the rest; it is the same item in all else. */
    static synchronized Stack split(Stack stack, int quantity) {
        Stack part = new Stack(stack.id, stack.name, quantity);
        stack.quantity -= quantity;
        part.kind = stack.kind;
        part.level = stack.level;
        part.bindType = stack.bindType;
        part.price = stack.price;
        System.arraycopy(stack.sockets, 0, part.sockets, 0, part.sockets.length);
        return part;
    }

    /**
     * BAG: the character's ngân lượng and the account's xu, then each stack of the bag; then the
     * quick slots, which count the potions of the bag (Fights).
     */
    static void send(GameServer.Session session) throws IOException {
        send(session, session.character.bag);
        Fights.slots(session);
    }

    /** BAG with the stacks of bag, the whole bag or a part of it. */
    static void send(GameServer.Session session, Vector bag) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        synchronized (Items.class) {
            data.writeInt(session.character.copper);
            data.writeInt(session.account.coins);
            data.writeByte(bag.size());
            for (int i = 0; i < bag.size(); i++) {
                Stack stack = (Stack) bag.elementAt(i);
                data.writeInt(stack.id);
                data.writeUTF(stack.name);
                data.writeShort(stack.serial);
                data.writeShort(stack.quantity);
                data.writeByte(stack.kind);
                data.writeByte(stack.level);
                data.writeByte(stack.bindType);
                data.writeInt(stack.price);
            }
        }
        GameServer.send(session.out, GameServer.BAG, bytes.toByteArray());
    }
}
