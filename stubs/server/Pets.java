package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The stand-in server's pets: one a character, made with some food and skill books in its
 * owner's bag. A pet has attribute points placed and unspent, six skill slots (the first open),
 * the skills learnt from books into them, growth points and the auto-growth setting. Feeding uses
 * up one food item and gives the pet an unspent point; learning uses up one book.
 */
final class Pets {

    /** Menu entry commands: the pet's tree menu, and its entries (the entry's number follows). */
    static final int MENU = 10310;
    static final int OPEN = 10311;

    /** The item picker ("S:12214&2" books, "&3" food), inspecting a skill, the pet's own requests. */
    static final int PICK = 12214;
    static final int INSPECT = 13524;
    static final int RESET = 14401;
    static final int AUTO_GROWTH = 14403;
    static final int GROW = 14404;
    static final int SKILL = 14507;
    static final int FEED = 14508;

    static final String NAME = "Hổ";
    static final int POINTS = 5;
    static final int BASE = 5;
    /** The most growth points an attribute may have. */
    static final int GROWTH_CAP = 10;

    static final int FOOD = 5101;
    static final String FOOD_NAME = "Thịt tươi";
    /** Skill books: item id, its name, the skill's id, name and what it does. */
    static final int[] BOOKS = {5201, 5202};
    static final String[] BOOK_NAMES = {"Sách kỹ năng: Cắn xé", "Sách kỹ năng: Hộ chủ"};
    static final int[] SKILLS = {1, 2};
    static final String[] SKILL_NAMES = {"Cắn xé", "Hộ chủ"};
    static final String[] SKILL_TEXTS = {
        "Vật nuôi cắn kẻ địch, gây thêm sát thương.", "Vật nuôi đỡ đòn cho chủ nhân."
    };

    /** A pet: its id is its owner's. */
    static final class Pet {
        final int id;
        final short[] placed = new short[4];
        int unspent = POINTS;
        /** Slots 1..6: -1 closed, 0 open, else the skill learnt. */
        final int[] skills = {0, -1, -1, -1, -1, -1};
        final int[] growth = new int[4];
        boolean auto;

        Pet(int id) {
            this.id = id;
        }
    }

    private final Hashtable pets = new Hashtable();

    /** The character's pet; a new one comes with three food items and a book of each skill. */
    private synchronized Pet pet(GameServer.CharacterEntry c) {
        Pet pet = (Pet) pets.get(c);
        if (pet == null) {
            pets.put(c, pet = new Pet(c.id));
            Items.give(c.bag, FOOD, FOOD_NAME, 3);
            for (int i = 0; i < BOOKS.length; i++) {
                Items.give(c.bag, BOOKS[i], BOOK_NAMES[i], 1);
            }
        }
        return pet;
    }

    /** A text command; args[0] is its code. */
    void command(GameServer.Session session, int code, String[] args) throws IOException {
        GameServer.CharacterEntry c = session.character;
        if (c == null) {
            return;
        }
        if (code == PICK && !args[1].equals("2") && !args[1].equals("3")) {
            return;                             // not a picker for the pet
        }
        DataOutputStream out = session.out;
        Pet pet = pet(c);
        switch (code) {
            case MENU:
                menu(out);
                return;
            case OPEN: {
                int entry = Integer.parseInt(args[1]);
                if (entry < 2) {
                    send(session, pet);
                    if (entry == 1) {
                        list(out, "Đồ ăn cho vật nuôi");
                    }
                } else {
                    growth(out, pet, entry == 2 ? 62 : 63);
                }
                return;
            }
            case PICK: {
                // the bag is the picker's grid; it opens only when the bag holds what it is for
                boolean food = args[1].equals("3");
                for (int i = 0; i < c.bag.size(); i++) {
                    int id = ((Items.Stack) c.bag.elementAt(i)).id;
                    if (food ? id == FOOD : book(id) >= 0) {
                        Items.send(session);
                        GameServer.send(out, GameServer.PICKER, new byte[0]);
                        return;
                    }
                }
                GameServer.notice(out, food ? "Bạn không có đồ ăn cho vật nuôi!" : "Bạn không có sách kỹ năng!");
                return;
            }
            case INSPECT: {
                int skill = Integer.parseInt(args[3]);
                for (int i = 0; i < SKILLS.length; i++) {
                    if (SKILLS[i] == skill) {
                        Menus.info(out, SKILL_NAMES[i], SKILL_TEXTS[i]);
                    }
                }
                return;
            }
            case RESET:
                for (int i = 0; i < 4; i++) {
                    pet.unspent += pet.placed[i];
                    pet.placed[i] = 0;
                }
                send(session, pet);
                return;
            case AUTO_GROWTH:
                // 1 turns auto growth on; 2 saves the setting, its last value 0 when it is off
                pet.auto = args[3].equals("1") || !args[5].equals("0");
                Menus.toast(out, pet.auto ? "Đã bật tự động trưởng thành" : "Đã tắt tự động trưởng thành");
                growth(out, pet, 62);
                return;
            case GROW: {
                int attribute = Integer.parseInt(args[4]);
                if (pet.growth[attribute] < GROWTH_CAP) {
                    pet.growth[attribute]++;
                }
                growth(out, pet, 63);
                return;
            }
            case SKILL:
                if (args[2].equals("0")) {
                    // open the first closed slot
                    for (int i = 0; i < 6; i++) {
                        if (pet.skills[i] == -1) {
                            pet.skills[i] = 0;
                            send(session, pet);
                            return;
                        }
                    }
                    GameServer.notice(out, "Vật nuôi đã mở hết chỗ trống kỹ năng!");
                } else {
                    // learn the book's skill into an open slot
                    int book = book(Integer.parseInt(args[4]));
                    int slot = Integer.parseInt(args[5]);
                    if (book < 0 || slot < 1 || slot > 6 || pet.skills[slot - 1] == -1 || !use(c, BOOKS[book])) {
                        GameServer.notice(out, "Không thể học kỹ năng này!");
                        return;
                    }
                    pet.skills[slot - 1] = SKILLS[book];
                    Menus.toast(out, NAME + " đã học " + SKILL_NAMES[book]);
                    Items.send(session);
                    send(session, pet);
                }
                return;
            case FEED:
                if (Integer.parseInt(args[2]) != FOOD || !use(c, FOOD)) {
                    GameServer.notice(out, "Vật phẩm này không phải đồ ăn cho vật nuôi!");
                    return;
                }
                pet.unspent++;
                Menus.toast(out, NAME + " đã ăn " + FOOD_NAME);
                Items.send(session);
                send(session, pet);
                return;
            default:
                return;
        }
    }

    /** PET_POINTS: the pet's id and the points placed on its attributes, applied if the pet has them. */
    void points(GameServer.Session session, DataInputStream request) throws IOException {
        if (session.character == null) {
            return;
        }
        Pet pet = pet(session.character);
        request.readInt();
        short[] change = new short[4];
        int total = 0;
        boolean negative = false;
        for (int i = 0; i < 4; i++) {
            change[i] = request.readShort();
            total += change[i];
            negative |= change[i] < 0;
        }
        if (negative || total > pet.unspent) {
            GameServer.notice(session.out, "Không đủ điểm tiềm năng!");
        } else {
            for (int i = 0; i < 4; i++) {
                pet.placed[i] += change[i];
            }
            pet.unspent -= total;
        }
        send(session, pet);
    }

    /** Index in BOOKS of the item id, -1 when it is no book. */
    private static int book(int id) {
        for (int i = 0; i < BOOKS.length; i++) {
            if (BOOKS[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** Takes one of the item from the bag; false when there is none. */
    private static boolean use(GameServer.CharacterEntry c, int id) {
        for (int i = 0; i < c.bag.size(); i++) {
            Items.Stack stack = (Items.Stack) c.bag.elementAt(i);
            if (stack.id == id) {
                return Items.take(c.bag, stack.serial, 1);
            }
        }
        return false;
    }

    /**
     * PET, as the client's pet panel reads it: the id, "name (owner)", the unspent points, each
     * slot (-1 closed, 0 open, the skill's id) with the skill's name, the four attributes.
     */
    private static void send(GameServer.Session session, Pet pet) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(pet.id);
        data.writeUTF(NAME + " (" + session.character.name + ")");
        data.writeShort(pet.unspent);
        for (int i = 0; i < 6; i++) {
            data.writeInt(pet.skills[i]);
            String name = "";
            for (int k = 0; k < SKILLS.length; k++) {
                if (SKILLS[k] == pet.skills[i]) {
                    name = SKILL_NAMES[k];
                }
            }
            data.writeUTF(name);
        }
        for (int i = 0; i < 4; i++) {
            data.writeShort(BASE + pet.placed[i]);
        }
        GameServer.send(session.out, GameServer.PET, bytes.toByteArray());
    }

    /**
     * GROWTH for screen 62 (the pet's id, its growth points and the most it may have) or 63 (the
     * pet's id, each attribute's growth points and the most one may have), with the auto-growth
     * setting; no growth is under way, so the timer is 0.
     */
    private static void growth(DataOutputStream out, Pet pet, int screen) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(screen);
        data.writeBoolean(pet.auto);
        data.writeInt(0);
        int grown = 0;
        for (int i = 0; i < 4; i++) {
            grown += pet.growth[i];
        }
        int[] values = screen == 62 ? new int[] {pet.id, grown, 4 * GROWTH_CAP}
                : new int[] {pet.id, pet.growth[0], pet.growth[1], pet.growth[2], pet.growth[3], GROWTH_CAP};
        data.writeByte(values.length);
        for (int i = 0; i < values.length; i++) {
            data.writeInt(values[i]);
        }
        GameServer.send(out, GameServer.GROWTH, bytes.toByteArray());
    }

    /** LIST: a pop-up list of one option over the screen. */
    private static void list(DataOutputStream out, String option) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeBoolean(false);
        data.writeInt(-1);
        data.writeByte(1);
        data.writeUTF(option);
        GameServer.send(out, GameServer.LIST, bytes.toByteArray());
    }

    /** The pet's tree menu: its four entries; "Chọn" sends OPEN with the entry's number, back is the panel. */
    private static void menu(DataOutputStream out) throws IOException {
        String[] entries = {"Thông tin vật nuôi", "Cho vật nuôi ăn", "Tự động trưởng thành", "Điểm trưởng thành"};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(1);
        data.writeByte(3);
        data.writeUTF("Vật nuôi");
        data.writeUTF("");
        data.writeUTF("L:24");
        data.writeByte(entries.length);
        for (int i = 0; i < entries.length; i++) {
            data.writeUTF("");
            data.writeUTF(entries[i]);
            data.writeUTF("" + i);
            for (int k = 0; k < 4; k++) {
                data.writeInt(0);
            }
        }
        data.writeByte(1);
        data.writeUTF("Chọn");
        data.writeUTF("S:" + OPEN);
        GameServer.send(out, GameServer.TREE, bytes.toByteArray());
    }
}
