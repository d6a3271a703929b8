package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The stand-in server's in-game menus: the main menu and the activities list of the client's menu
 * panel, and the requests behind their entries, each answered with one of the client's dialogs: an
 * info text of what the server holds, a yes/no question whose answer it keeps, a numeric prompt
 * whose number it moves to the store, an option list whose choice it keeps, and a reward that can
 * be claimed once.
 */
final class Menus {

    /** Menu entry commands "S:<code>". */
    static final int SHOW_INFO = 10300;
    static final int ASK_NOTIFY = 10301;
    static final int ASK_DEPOSIT = 10302;
    static final int ASK_TITLE = 10303;
    static final int SHOW_REWARDS = 10304;
    static final int ASK_REWARD = 10305;
    static final int ASK_HELP = 10306;

    /** The codes of the server's dialogs; the client answers "S:1<code>&...". */
    static final int NOTIFY = 9301;
    static final int DEPOSIT = 9302;
    static final int TITLE = 9303;
    static final int REWARD = 9305;

    static final String[] TITLES = {"Không", "Tân thủ", "Hiệp khách"};
    static final int REWARD_GOLD = 100;

    /** What the server keeps for a character, beside its ngân lượng. */
    static final class Holding {
        int bank;
        boolean notify;
        int title;
        boolean claimed;
    }

    private final Hashtable holdings = new Hashtable();

    private synchronized Holding holding(GameServer.Session session) {
        Holding holding = (Holding) holdings.get(session.character);
        if (holding == null) {
            holdings.put(session.character, holding = new Holding());
        }
        return holding;
    }

    /** The main menu (MENU_REQUEST) or the activities list. */
    void request(GameServer.Session session, boolean main) throws IOException {
        if (main) {
            menu(session.out, true, "Chức năng", new String[] {
                "Thông tin", "S:" + SHOW_INFO,
                "Thông báo sự kiện", "S:" + ASK_NOTIFY,
                "Gửi ngân lượng", "S:" + ASK_DEPOSIT,
                "Danh hiệu", "S:" + ASK_TITLE,
                "Thuộc tính", "L:30",
                "Vật nuôi", "S:" + Pets.MENU,
                "Bản đồ thế giới", "L:49",
                "Về thành", "L:42",
                "Cửa hàng", "S:" + Shops.OPEN_SHOP,
                "Thủ kho", "S:" + Storage.OPEN,
                "Thợ rèn", "S:" + Forge.MENU,
                "Trang bị", "S:12210",
                "Bạn bè", "S:12207&3",
                "Tổ đội", "S:12910&0",
                "Trò chuyện", "L:22",
                "Thư", "S:" + Mail.OPEN,
                "Trợ giúp", "S:" + ASK_HELP,
                "Cài đặt", "L:2",
                "Chế độ PK", "L:122",
                "Thống kê lưu lượng", "L:41",
                "Chọn nhân vật", "L:50",
                "Thoát game", "L:26"});
        } else {
            menu(session.out, false, "Hoạt động", new String[] {
                "Phần thưởng", "S:" + SHOW_REWARDS,
                "Tiệm xu", "S:" + Shops.OPEN_COIN_SHOP,
                "Cửu cung", "L:271",
                "Sự kiện", "L:214",
                "Danh sách", "L:320",
                "Nạp xu", "S:14305",
                "Tự động đánh", "S:" + GameServer.AUTO_FIGHT});
        }
    }

    /** A menu command or an answer to one of the dialogs. */
    void command(GameServer.Session session, int code, String[] args) throws IOException {
        DataOutputStream out = session.out;
        GameServer.CharacterEntry c = session.character;
        if (c == null) {
            // No character in the world on this connection (a new one, as after a restart).
            GameServer.notice(out, "Hãy đăng nhập trước!");
            return;
        }
        Holding h = holding(session);
        switch (code) {
            case SHOW_INFO:
                info(out, "Kiểm tra thông tin", "Cấp: " + c.level + "\nKinh nghiệm: " + c.exp
                        + "\nNgân lượng: " + c.copper + "\nTrong kho: " + h.bank
                        + "\nDanh hiệu: " + TITLES[h.title] + "\nThông báo sự kiện: " + (h.notify ? "Bật" : "Tắt"));
                return;
            case ASK_NOTIFY:
                dialog(out, 3, NOTIFY, "", new String[] {h.notify ? "bật" : "tắt"},
                        "Thông báo sự kiện đang /-1. Bạn có muốn nhận thông báo sự kiện không?");
                return;
            case 10000 + NOTIFY:
                h.notify = args[1].equals("1");
                toast(out, h.notify ? "Đã bật thông báo sự kiện" : "Đã tắt thông báo sự kiện");
                return;
            case ASK_DEPOSIT:
                // "prompt&value&max": with no gold the client shows the value as a message
                dialog(out, 5, DEPOSIT, "0", new String[0],
                        "Nhập số ngân lượng muốn gửi vào kho:&Bạn không có ngân lượng!&" + c.copper);
                return;
            case 10000 + DEPOSIT: {
                int amount = Integer.parseInt(args[2]);
                if (amount <= 0 || amount > c.copper) {
                    dialog(out, 0, DEPOSIT, "", new String[0], "Bạn không đủ ngân lượng!");
                    return;
                }
                c.copper -= amount;
                h.bank += amount;
                dialog(out, 0, DEPOSIT, "", new String[] {"" + amount, "" + c.copper},
                        "Đã gửi /-1 ngân lượng vào kho, còn lại /-1 ngân lượng.");
                return;
            }
            case ASK_TITLE:
                options(out, TITLE, "Chọn danh hiệu:", TITLES);
                return;
            case 10000 + TITLE: {
                int choice = Integer.parseInt(args[2]);
                if (choice >= 0 && choice < TITLES.length) {
                    h.title = choice;
                }
                toast(out, "Danh hiệu: " + TITLES[h.title]);
                return;
            }
            case SHOW_REWARDS:
                rewards(out, h);
                return;
            case ASK_HELP:
                // Mode 7: yes opens the help.
                dialog(out, 7, 0, "", new String[0], "Mở phần trợ giúp?");
                return;
            case ASK_REWARD:
                if (h.claimed) {
                    dialog(out, 0, REWARD, "", new String[0], "Bạn đã nhận phần thưởng này rồi!");
                } else {
                    dialog(out, 2, REWARD, args[1], new String[] {"" + REWARD_GOLD},
                            "Nhận quà tân thủ: /-1 ngân lượng?");
                }
                return;
            case 10000 + REWARD:
                if (h.claimed) {
                    dialog(out, 0, REWARD, "", new String[0], "Bạn đã nhận phần thưởng này rồi!");
                } else {
                    h.claimed = true;
                    c.copper += REWARD_GOLD;
                    Items.send(session);
                }
                return;
        }
    }

    /** The rewards page, a one-node tree menu: the reward, "Nhận" asks for it, back is the panel. */
    private static void rewards(DataOutputStream out, Holding h) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(1);
        data.writeByte(3);
        data.writeUTF("Phần thưởng");
        data.writeUTF("");
        data.writeUTF("L:24");
        data.writeByte(1);
        data.writeUTF("");
        data.writeUTF("Quà tân thủ: " + REWARD_GOLD + " ngân lượng" + (h.claimed ? " (đã nhận)" : ""));
        data.writeUTF("1");
        for (int i = 0; i < 4; i++) {
            data.writeInt(0);
        }
        data.writeByte(1);
        data.writeUTF("Nhận");
        data.writeUTF("S:" + ASK_REWARD);
        GameServer.send(out, GameServer.TREE, bytes.toByteArray());
    }

    /** A list of the menu panel: lines as label, command pairs, none with an argument. */
    static void menu(DataOutputStream out, boolean main, String title, String[] lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeBoolean(main);
        data.writeByte(lines.length / 2);
        data.writeUTF(title);
        for (int i = 0; i < lines.length; i += 2) {
            data.writeUTF(lines[i]);
            data.writeUTF(lines[i + 1]);
            data.writeUTF("");
        }
        GameServer.send(out, GameServer.MENU, bytes.toByteArray());
    }

    /** A text dialog of the given mode; values fill the text's "/-1" placeholders in order. */
    private static void dialog(DataOutputStream out, int mode, int code, String errorMessage, String[] values,
            String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(mode);
        data.writeShort(code);
        data.writeUTF(errorMessage);
        data.writeInt(0);                       // targetId
        data.writeUTF("");                      // inputText
        data.writeByte(values.length);
        for (int i = 0; i < values.length; i++) {
            data.writeUTF(values[i]);
        }
        data.writeUTF(text);
        GameServer.send(out, GameServer.DIALOG, bytes.toByteArray());
    }

    static void options(DataOutputStream out, int code, String text, String[] options) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(code);
        data.writeInt(0);                       // targetId
        data.writeUTF(text);
        data.writeByte(options.length);
        for (int i = 0; i < options.length; i++) {
            data.writeUTF(options[i]);
        }
        GameServer.send(out, GameServer.OPTIONS, bytes.toByteArray());
    }

    static void info(DataOutputStream out, String title, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeUTF(title);
        data.writeUTF(text);
        GameServer.send(out, GameServer.INFO, bytes.toByteArray());
    }

    /** A toast that goes by itself. */
    static void toast(DataOutputStream out, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeUTF(text);
        data.writeBoolean(false);
        data.writeByte(30);
        GameServer.send(out, GameServer.TOAST, bytes.toByteArray());
    }
}
