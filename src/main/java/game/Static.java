package game;

import java.util.Vector;

/**
 * Registry of the classes whose statics are set up by cinitclone() and dropped by clears(). Each
 * such class registers its id from its static initializer.
 */
public final class Static {

    private static final Vector classes = new Vector();

    /** Records that the class with this id has set up its statics; an id is kept once. */
    public static void regClass(int id) {
        Integer key = new Integer(id);
        if (!classes.contains(key)) {
            classes.addElement(key);
        }
    }
}
