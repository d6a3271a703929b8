package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

/**
 * The stand-in server's lucky draw, the rows of screen 214, and top-ups. A top-up is a billing
 * stand-in: every request is answered unpaid and the balance never grows. What is kept here is
 * keyed by the session's account; a claimed prize goes into the current character's bag.
 */
final class Events {

    /** The draw's prizes, one a disc: item ids and names. */
    private static final int[] PRIZE_IDS = {5001, 5002, 5003, 5004, 5005, 5006, 5007, 5008};
    private static final String[] PRIZE_NAMES = {
        "Bình sinh lực", "Bình nội lực", "Đá cường hóa", "Ngân phiếu", "Đá khảm", "Bánh bao",
        "Thư truyền tống", "Ngọc may mắn"
    };

    private final GameServer server;
    private final Random random = new Random();
    /** The prize (its index) drawn by each account and not yet claimed. */
    private final Hashtable drawn = new Hashtable();
    /** Screen 214: the row-3 choice of each account until it is confirmed. */
    private final Hashtable choices = new Hashtable();
    /** The account each session's top-up was started for. */
    private final Hashtable topUps = new Hashtable();

    Events(GameServer server) {
        this.server = server;
    }

    void command(GameServer.Session session, int code, String[] args) throws IOException {
        GameServer.Account account = session.account;
        switch (code) {
            case 14302: {
                // From the title: the account is named in the request.
                synchronized (server) {
                    account = (GameServer.Account) server.accounts.get(args[2]);
                }
                if (account == null) {
                    GameServer.notice(session.out, "Tài khoản không tồn tại!");
                    return;
                }
                topUps.put(session, account);
                // Amount 0 (the card's value decides it), product 1, its name; then form 10.
                topUp(session, new String[] {"0", "1", "Thẻ cào"}, 161,
                        "Nạp xu cho tài khoản " + args[2] + " bằng thẻ cào?", 10);
                return;
            }
            case 14300:
            case 14820: {
                // The card's fields follow "14300&3&amount&product&name" or "14820&0"; an empty
                // one is refused as invalid, and nothing is ever paid.
                GameServer.Account payer = (GameServer.Account) topUps.remove(session);
                if (payer == null) {
                    payer = account;
                }
                if (payer == null) {
                    result(session, "Hãy đăng nhập trước!");
                    return;
                }
                boolean filled = args.length > (code == 14300 ? 5 : 2);
                for (int i = code == 14300 ? 5 : 2; i < args.length; i++) {
                    filled &= args[i].length() > 0;
                }
                result(session, (filled ? "Thẻ chưa được thanh toán, nạp xu không thành công!"
                        : "Thông tin thẻ không hợp lệ!") + " Số xu hiện có: " + payer.coins);
                return;
            }
            default:
                break;
        }
        if (account == null) {
            GameServer.notice(session.out, "Hãy đăng nhập trước!");
            return;
        }
        Integer prize = (Integer) drawn.get(account);
        switch (code) {
            case 14305:
                // The shop's "not enough coins" offer: the card question of screen 118.
                topUps.put(session, account);
                topUp(session, new String[0], 118, "Nạp xu bằng thẻ cào?", -1);
                break;
            case 15303:
                // Start: the prize is picked now, once, and the board is ready to spin.
                if (prize == null) {
                    drawn.put(account, new Integer(random.nextInt(PRIZE_IDS.length)));
                }
                board(session, 1, -1);
                break;
            case 15300:
                // The spin ended: the prize drawn is shown alone, so the cursor (8 - 1 - n) stays on it.
                board(session, prize == null ? 0 : 7, prize == null ? -1 : prize.intValue());
                break;
            case 15302:
                // Claim: the drawn prize goes into the bag once.
                board(session, 0, -1);
                if (prize == null || PRIZE_IDS[prize.intValue()] != Integer.parseInt(args[1])) {
                    GameServer.notice(session.out, "Không có phần thưởng để nhận!");
                    break;
                }
                drawn.remove(account);
                Items.give(session.character.bag, PRIZE_IDS[prize.intValue()], PRIZE_NAMES[prize.intValue()], 1);
                GameServer.notice(session.out, "Bạn nhận được " + PRIZE_NAMES[prize.intValue()] + "!");
                break;
            case 18242:
                choices.put(account, "mục " + args[1] + ", số " + args[2]);
                GameServer.notice(session.out, "Đã chọn: " + choices.get(account));
                break;
            case 18243: {
                String choice = (String) choices.remove(account);
                GameServer.notice(session.out,
                        choice == null ? "Hãy chọn số trước!" : "Đã xác nhận: " + choice);
                break;
            }
        }
    }

    /** The draw's board: the next pick, then all eight prizes hidden, or only prize `shown`. */
    private void board(GameServer.Session session, int next, int shown) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(next);
        data.writeBoolean(shown >= 0);
        data.writeByte(shown >= 0 ? 1 : PRIZE_IDS.length);
        for (int i = 0; i < PRIZE_IDS.length; i++) {
            if (shown < 0 || i == shown) {
                data.writeInt(PRIZE_IDS[i]);
                data.writeByte(i + 1);                  // icon
                data.writeByte(0);                      // level
                data.writeUTF(PRIZE_NAMES[i]);
            }
        }
        GameServer.send(session.out, GameServer.DRAW, bytes.toByteArray());
    }

    /** A top-up screen: the values it reads, the screen, its question and the form to fill (-1 none). */
    private static void topUp(GameServer.Session session, String[] values, int screen, String question, int form)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(values.length);
        for (int i = 0; i < values.length; i++) {
            data.writeUTF(values[i]);
        }
        data.writeShort(screen);
        data.writeUTF(question);
        data.writeByte(form);
        GameServer.send(session.out, GameServer.TOP_UP, bytes.toByteArray());
    }

    private static void result(GameServer.Session session, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(text);
        GameServer.send(session.out, GameServer.TOP_UP_RESULT, bytes.toByteArray());
    }
}
