package game;

/**
 * The static text tables of the interface: menu labels, option lists, prompts and messages,
 * written in plain Vietnamese. Each table holds the entries its users index.
 */
public final class Strings {

    // ---- Client options (screens 5, 11 and 12) ----

    /** Entries of the client options screen; entry 0 is values[0], entry k toggles index k - 1. */
    public static String[] settingNames = {
        "Đường truyền", "Tùy chọn 1", "Tùy chọn 2", "Cảm ứng", "Tốc độ làm mới"
    };

    /** Choices of the client options: row 0 for entry 0, row 3 for entry 4 (intervals 1, 3, 5). */
    public static String[][] settingOptions = {
        {"Đường truyền 1", "Đường truyền 2"},
        {"Bật", "Tắt"},
        {"Bật", "Tắt"},
        {"Nhanh", "Vừa", "Chậm"}
    };

    /** Choices of the single option picker (screen 11), stored in values[0] like entry 0 above. */
    public static String[][] optionNames = {
        {"Đường truyền 1", "Đường truyền 2"}
    };

    // ---- Game settings (screens 2 and 122): row k is setting k + 1 ----

    /** Row names of the game settings list. */
    public static String[] settingRowNames = {
        "Chế độ PK", "Cấu hình nhanh", "Thiết lập 3", "Hiện kỹ năng", "Thiết lập 5",
        "Thiết lập 6", "Tự chọn mục tiêu", "Thiết lập 8", "Viền chữ", "Hiện danh hiệu",
        "Thiết lập 11", "Thiết lập 12", "Thiết lập 13", "Số thư mỗi trang", "Thiết lập 15",
        "Âm lượng nhạc", "Thiết lập 17", "Thiết lập 18", "Hiện tên bang hội", "Tự nhắm mục tiêu"
    };

    /** Choices of each game settings row; the value of setting k + 1 indexes row k. */
    public static String[][] settingChoices = {
        {"Hòa bình", "Tự do", "Tổ đội", "Quốc gia", "Bang hội"},
        {"Thấp", "Vừa", "Cao"},
        {"Bật", "Tắt"},
        {"Hiện", "Ẩn", "Hiện gọn"},
        {"Bật", "Tắt"},
        {"Bật", "Tắt"},
        {"Tất cả", "Ưu tiên quái vật", "Chỉ quái vật"},
        {"Bật", "Tắt"},
        {"Bốn phía", "Đổ bóng", "Không"},
        {"Bật", "Tắt"},
        {"Bật", "Tắt"},
        {"Bật", "Tắt"},
        {"Bật", "Tắt"},
        {"10", "15", "20"},
        {"Bật", "Tắt"},
        {"100%", "75%", "50%", "25%", "Tắt"},
        {"Bật", "Tắt"},
        {"Bật", "Tắt"},
        {"Bật", "Tắt"},
        {"Luôn luôn", "Khi tự động"}
    };

    /** The same rows read as values: row 13 is the sent-mail page size picked by setting 14. */
    public static String[][] configValues = settingChoices;

    // ---- Title and login ----

    public static String gameTitle = "Trò chơi nhập vai";

    /** The two title tabs; the right soft key switches to the other. */
    public static String[] menuTabs = {"Vào game", "Khác"};

    /** Title tab 0 items: quick log-in with the stored account, log-in menu, new account. */
    public static String[] startItems = {"Đăng nhập nhanh", "Đăng nhập", "Đăng ký"};

    /** Title tab 1 items; 4 is also the title of the help menu. */
    public static String[] titles = {
        "Thoát game", "Nạp xu", "Nạp thẻ", "Cài đặt", "Trợ giúp"
    };

    /** Login menu items after the name, password and agreement rows. */
    public static String[] loginItems = {
        "Đăng nhập", "Đăng ký", "Quên mật khẩu", "Đổi mật khẩu", "Đường truyền", "Cài đặt"
    };

    public static String[] loginMessages = {
        "Chưa có tài khoản được lưu, hãy đăng nhập trước!",
        "Bạn có muốn thoát game không?",
        "Không kết nối được máy chủ!"
    };

    /** Login menu row 2. */
    public static String agreement = "Đồng ý điều khoản sử dụng";

    /** Titles of the account forms 0, 1 and 2, and of form 3 and screen 8 (a new character). */
    public static String[] formTitles = {"Đăng ký", "Đăng nhập", "Đổi mật khẩu", "Tạo nhân vật"};

    /** Fields of the account forms, and of form 3. */
    public static String[] fieldNames = {"Tài khoản", "Mật khẩu", "Nhập lại mật khẩu", "Mật khẩu mới", "Tên nhân vật"};

    public static String[] formCommands = {"Đồng ý", "Trở về"};

    /** Soft keys of the message box: OK, or yes and no. */
    public static String[] boxKeys = {"OK", "Có", "Không"};

    public static String[] accountMessages = {"Hai mật khẩu không giống nhau!"};

    public static String characterTitle = "Chọn nhân vật";

    public static String freeSlot = "(Trống)";

    // ---- Character list ----

    /** Hints of the character sub-menu items: enter, view, enter after reloading. */
    public static String[] charHints = {
        "Vào game bằng nhân vật này",
        "Xem thông tin nhân vật này",
        "Tải lại tài nguyên rồi vào game bằng nhân vật này"
    };

    /** The character sub-menu items. */
    public static String[] charActions = {"Vào game", "Xem thông tin", "Tải lại và vào game"};

    /** Screen 8: the looks (tabs) and the classes (items) a new character may have. */
    public static String[] lookNames = {"Nam", "Nữ"};
    public static String[] classNames = {"Hệ 1", "Hệ 2", "Hệ 3"};

    /** Screen 4: before the player's level. */
    public static String levelLabel = "Cấp ";

    public static String[] charActionMessages = {
        "Nhân vật này đang bị khóa, không thể vào game!",
        "Bạn có muốn xem thông tin nhân vật này không?",
        "Tải lại tài nguyên rồi vào game bằng nhân vật này?"
    };

    /** Tips of the loading screen; 14 is shown while entering the world. */
    public static String[] tipTexts = {
        "Phím 1 đến 8 dùng vật phẩm hoặc kỹ năng trên phím tắt.",
        "Phím 9 đổi giữa hai nhóm phím tắt.",
        "Phím 0 mở khung trò chuyện.",
        "Phím * đổi mục tiêu đang nhắm.",
        "Nhân vật dưới cấp 21 không thể PK.",
        "Khi cả hai bên đã khóa, giao dịch mới có thể thực hiện.",
        "Vật phẩm đã khóa không thể giao dịch hay gửi kèm thư.",
        "Có thể gửi kèm ngân lượng và vật phẩm trong thư.",
        "Cửa hàng bán bằng Ngân lượng, Xu, Xu khóa hoặc Danh vọng.",
        "Vật nuôi có thể học kỹ năng và phối điểm thuộc tính.",
        "Bản đồ thế giới giúp tìm đường và chuyển tới nơi khác.",
        "Khảm nạm đá quý vào trang bị để tăng sức mạnh.",
        "Có thể xem lưu lượng mạng đã dùng trong phần thống kê.",
        "Thư của bạn được giữ lại dù bạn không trực tuyến.",
        "Đang vào game, xin chờ giây lát..."
    };

    // ---- Menu panel (screen 24) and tree menu (screen 21) ----

    /** Soft keys: choose, back. */
    public static String[] menuKeys = {"Chọn", "Trở về"};

    // ---- Help (screen 3): topic 0 opens the sub-topics ----

    public static String[] topics = {
        "Nghề nghiệp", "Điều khiển", "Chiến đấu và PK", "Giao dịch", "Thư", "Cửa hàng", "Vật nuôi"
    };

    public static String[] topicTexts = {
        "",
        "Phím mũi tên để di chuyển, phím giữa để tấn công hoặc tương tác. Phím 1 đến 8 dùng phím tắt, "
            + "phím 9 đổi nhóm phím tắt, phím 0 mở khung trò chuyện, phím * đổi mục tiêu.",
        "Chọn mục tiêu rồi nhấn phím giữa để tấn công. Nhân vật dưới cấp 21 không thể PK, "
            + "và có bản đồ không cho phép PK.",
        "Đặt ngân lượng, xu và vật phẩm vào ô giao dịch, khóa lại, khi cả hai bên đã khóa "
            + "thì chọn Giao dịch. Vật phẩm đã khóa không thể giao dịch.",
        "Soạn thư, chọn người nhận, có thể gửi kèm ngân lượng hoặc một vật phẩm. "
            + "Thư nhận được có thể nhận đồ đính kèm, trả lời hoặc xóa.",
        "Chọn vật phẩm trong cửa hàng rồi chọn Mua, chọn vật phẩm trong hành trang rồi chọn Bán. "
            + "Giá tính bằng Ngân lượng, Xu, Xu khóa hoặc Danh vọng.",
        "Vật nuôi có thể học kỹ năng, mở chỗ trống kỹ năng, ăn đồ ăn và phối điểm thuộc tính."
    };

    public static String[] subTopics = {
        "Nghề thứ nhất", "Nghề thứ hai", "Nghề thứ ba"
    };

    public static String[] subTopicTexts = {
        "Mỗi nghề được cộng thuộc tính theo cách riêng khi phối điểm. Xem phần phối điểm của nhân vật.",
        "Mỗi nghề được cộng thuộc tính theo cách riêng khi phối điểm. Xem phần phối điểm của nhân vật.",
        "Mỗi nghề được cộng thuộc tính theo cách riêng khi phối điểm. Xem phần phối điểm của nhân vật."
    };

    // ---- Chat (screens 22, 23 and 61; forms 8 and 12) ----

    /** The chat channels as the code opens them (1 is a private chat), and their names. */
    public static byte[] chatChannelIds = {0, 1, 2, 3, 4, 7, 20};
    public static String[] chatChannels = {"Thế giới", "Riêng", "Tổ đội", "Quốc gia", "Bang hội", "Hệ thống", "Loa"};

    /**
     * 0 the lines' title, 1 the channels' title, 2 the key to the channels, 3 the key that
     * writes, 4 a private chat's title, 5 and 6 the fields of the chat forms.
     */
    public static String[] chatTexts = {"Trò chuyện", "Kênh chat", "Kênh", "Viết", "Chat riêng: ", "Gửi tới", "Nội dung"};

    // ---- Mail (screens 36, 37 and 38) ----

    /**
     * The titles of screens 36, 37 and 38, then the labels of a mail's rows; 10 and 11 are the
     * fields of form 9.
     */
    public static String[] mailTexts = {
        "Viết thư", "Hộp thư", "Thư đã gửi", "Người nhận: ", "Người gửi: ", "Tiêu đề: ",
        "Ngân lượng: ", "Vật phẩm: ", "Phí nhận vật phẩm: ", "Thư số ", "Tiêu đề", "Nội dung"
    };

    /** Action list of the mail being written. */
    public static String[] composeActions = {
        "Soạn nội dung", "Chọn người nhận", "Gửi kèm ngân lượng", "Gửi kèm vật phẩm",
        "Bỏ vật phẩm", "Gửi thư"
    };

    public static String[] composeMessages = {
        "Nhập số ngân lượng muốn gửi kèm:",
        "Bạn không có ngân lượng để gửi kèm!",
        "Nội dung thư không được để trống!",
        "Vật phẩm này đã khóa, không thể gửi kèm!",
        "Bạn có muốn bỏ bức thư này không?"
    };

    /** Action list of a received mail. */
    public static String[] receivedMailActions = {
        "Kiểm tra", "Nhận ngân lượng", "Nhận vật phẩm", "Xóa thư", "Thư trước", "Thư sau", "Trả lời"
    };

    /** Action list of a sent mail. */
    public static String[] sentMailActions = {
        "Kiểm tra", "Xóa thư", "Thư trước", "Thư sau"
    };

    /** Messages of the received mail; 1 and 2 enclose the fee. */
    public static String[] receivedMailMessages = {
        "Thư này không có ngân lượng đính kèm!",
        "Nhận vật phẩm đính kèm cần trả ",
        " ngân lượng, bạn có đồng ý không?",
        "Thư này không có vật phẩm đính kèm!",
        "Đây đã là thư đầu tiên!"
    };

    /** Messages of the sent mail, in the order of receivedMailMessages. */
    public static String[] sentMailMessages = {
        "Thư này không có ngân lượng đính kèm!",
        "Nhận vật phẩm đính kèm cần trả ",
        " ngân lượng, bạn có đồng ý không?",
        "Thư này không có vật phẩm đính kèm!",
        "Đây đã là thư đầu tiên!"
    };

    // ---- Shop (screen 39) ----

    /** 0/1 and 2/3 frame the buy and sell questions, 4/5 and 8/9 the quantity prompts. */
    public static String[] shopMessages = {
        "Bạn có chắc muốn mua ",
        " cái, tổng giá ",
        "Bạn có chắc muốn bán ",
        "] để nhận ",
        "Nhập số lượng muốn mua:",
        "Bạn không đủ tiền để mua vật phẩm này!",
        "Bạn có chắc muốn bán ",
        " để nhận ",
        "Nhập số lượng muốn bán:",
        "Không có vật phẩm để bán!"
    };

    /** The shop's currencies by category (3 has none). */
    public static String[] currencyNames = {"Ngân lượng", "Xu", "Xu khóa", "", "Danh vọng"};

    /** The shop's price line, a bag item's sell price, the balance; an empty slot of the panel. */
    public static String[] shopTexts = {"Giá: ", "Giá bán: ", "Hiện có: ", "Trống"};

    // ---- Equipment panel (screen 40) ----

    /** Titles of screen 40, of 310, of the list of 40, and of the appearance preview. */
    public static String[] panelTitles = {"Trang bị", "Trang bị người chơi", "Chọn trang bị", "Xem lại"};

    public static String[] rankMenu = {
        "Bộ trang bị 1", "Bộ trang bị 2", "Phân loại", "Tất cả"
    };

    /** Tabs of the panel; tab k + 1 is picked by entry k of the category list. */
    public static String[] tabNames = {
        "Tất cả", "Vũ khí", "Áo giáp", "Trang sức", "Khác"
    };

    /** The category list; entry 0 is its heading and is skipped. */
    public static String[] categoryNames = {
        "Phân loại", "Vũ khí", "Áo giáp", "Trang sức", "Khác"
    };

    /** Kind and price of each category entry, one row per entry after the heading. */
    public static byte[][] categoryData = {
        {0, 0}, {0, 0}, {0, 0}, {0, 0}
    };

    // ---- Equipment operations (screens 54 to 58) ----

    public static String[] refineMessages = {
        "Hãy đặt trang bị vào trước!"
    };

    public static String[] notices = {
        "Hãy đặt trang bị vào trước!"
    };

    public static String[] prompts = {
        "Đã có vật phẩm được đặt vào, không thể chọn thêm!"
    };

    public static String[] warnings = {
        "Đã có vật phẩm được đặt vào, không thể chọn thêm!",
        "Hãy đặt trang bị chính vào trước!",
        "Hãy đặt đủ vật phẩm trước!"
    };

    /** Option labels: 0 does nothing, 1 refreshes the options. */
    public static String[] choices = {
        "Không có", "Làm mới"
    };

    /** Titles of screens 54 to 58. */
    public static String[] forgeTitles = {"Cường hóa", "Tẩy cấp", "Chuyển cấp", "Khảm nạm", "Luyện cấp"};

    /** The rows of screens 54, 55, 56 and the first row of 58, by the cursor (baseX). */
    public static String[][] forgeRows = {
        {"Đặt trang bị", "Đặt đá cường hóa", "Cường hóa"},
        {"Đặt trang bị", "Lấy ra", "Tẩy cấp"},
        {"Đặt trang bị chính", "Đặt trang bị phụ", "Chuyển cấp"},
        {"Đặt trang bị"}
    };

    /** What the cells of screens 54 to 58 hold; on 57 the equipment, then a socket, closed and empty. */
    public static String[][] forgeCells = {
        {"Trang bị", "Kết quả", "Đá cường hóa"},
        {"Trang bị", "Nhận lại"},
        {"Trang bị chính", "Trang bị phụ"},
        {"Trang bị", "Lỗ ", "Chưa mở", "Trống"},
        {"Trang bị"}
    };

    // ---- Pet panel (screen 60) ----

    /** 0 and 1 enclose the pet's name in the open-slot question, 2 asks to reset its points. */
    public static String[] petMessages = {
        "Bạn có muốn mở thêm chỗ trống kỹ năng cho ",
        " không?",
        "Bạn có chắc muốn thiết lập lại điểm thuộc tính của vật nuôi không?"
    };

    /**
     * Titles and labels: the pet, its skills, a closed and an open slot, the item pickers (food,
     * skill books), auto growth with on/off and saving it, the growth points, raising one.
     */
    public static String[] petTexts = {
        "Vật nuôi", "Kỹ năng: ", "Chưa mở", "Trống", "Chọn đồ ăn", "Chọn sách kỹ năng",
        "Tự động trưởng thành", "Bật", "Tắt", "Lưu thiết lập", "Điểm trưởng thành", "Tăng"
    };

    // ---- Attribute points (screen 30; also the pet's) ----

    /** The four attributes, in the order of the points sent. */
    public static String[] attributeNames = {"Sức mạnh", "Thân pháp", "Trí lực", "Thể lực"};

    /** The six bonuses of CharMenu.computeBonus. */
    public static String[] bonusNames = {"Tấn công", "Phòng thủ", "Chính xác", "Né tránh", "Sinh lực", "Nội lực"};

    /** The title, the unspent points, the points a reset gives back, the bonus of the points placed. */
    public static String[] attributeTexts = {"Thuộc tính", "Điểm tiềm năng: ", "Đã phân: ", "Cộng thêm:"};

    // ---- Quick slots (screen 4) ----

    /** Skill slot refusals. */
    public static String[] skillSlotMessages = {
        "Nội lực không đủ!",
        "Kỹ năng đang hồi, chưa thể dùng!",
        "Hiện tại không thể dùng kỹ năng!"
    };

    /** Item slot refusals; 2 and 3 follow "Sinh lực" and "Nội lực". */
    public static String[] itemSlotMessages = {
        "Vật phẩm đang hồi, chưa thể dùng!",
        "Vật phẩm đã dùng hết!",
        " đã đầy, không cần dùng thêm!",
        " đã đầy, không cần dùng thêm!"
    };

    // ---- Storage and trade (screen 35) ----

    public static String[] splitTexts = {
        "Nhập số lượng muốn tách:",
        "Không thể tách vật phẩm này!"
    };

    /** The storage's hint while a stored item is being moved. */
    public static String moveHint = "Chọn ô để chuyển đến";
    /** The options on another player, opened by FIRE on the map. */
    public static String[] playerOptions = {"Xem", "Kết bạn", "Lập đội", "Chat riêng", "Giao dịch"};

    /** Screen 35: its title before the partner's name; each side's lock. */
    public static String[] tradeLabels = {"Giao dịch với ", "Đã khóa", "Chưa khóa"};

    /** Screen 121: its title, the line with no party, the party option and its two values. */
    public static String[] partyTexts = {"Tổ đội", "Chưa có tổ đội", "Nhận lời mời vào đội:", "Có", "Không"};

    public static String[] tradeTexts = {
        "Đã khóa, không thể thiết lập lại!",
        "Cả hai bên đều khóa thì mới có thể giao dịch!",
        "Đã khóa, không thể thay đổi vật phẩm!",
        "Đã khóa, không thể thay đổi số ngân lượng!",
        "Nhập số ngân lượng muốn giao dịch:",
        "Bạn không có ngân lượng!",
        "Đã khóa, không thể thay đổi số xu!",
        "Nhập số xu muốn giao dịch:",
        "Bạn không có xu!",
        "Đã khóa, không thể lấy lại vật phẩm!",
        "Đã khóa, không thể thêm vật phẩm!",
        "Vật phẩm này đã khóa, không thể giao dịch!",
        "Bạn có chắc muốn hủy lần giao dịch này không?"
    };

    // ---- Top up (screens 161, 160 and 252; form 10) ----

    /** Encloses the product name; asked once more before the card of product 1 is sent. */
    public static String[] topUpPrompt = {
        "Bạn đã chọn ",
        ". Gửi thông tin thẻ nạp?"
    };

    /** Form 10: its title, its three fields, and the question of screen 252 it leads to. */
    public static String[] topUpForm = {
        "Thông tin thẻ nạp", "Nhà mạng", "Số seri", "Mã thẻ", "Gửi thông tin thẻ nạp để nạp xu?"
    };

    // ---- Lucky draw (screen 271) and screen 214 ----

    /** Title, hints (start, spin, spinning), the prize line, soft keys with and without prizes. */
    public static String[] drawTexts = {
        "Cửu cung", "Phím giữa: bắt đầu rút thưởng", "Phím giữa: quay", "Đang quay...",
        "Phần thưởng: ", "Xem", "Nhận", "Quay", "Trở về"
    };

    /** Rows of screen 214; row 3 is followed by its number, row 4 sends. */
    public static String[] eventRows = {
        "Sự kiện", "Lên, xuống: chọn dòng", "Trái, phải: đổi số", "Chọn số: ", "Xác nhận"
    };

    // ---- Waiting box (screen 21); the first line gets animated dots ----

    public static String[] waitTexts = {
        "Đang chờ máy chủ phản hồi",
        "Xin vui lòng chờ trong giây lát",
        "Nhấn phím phải để hủy"
    };

    // ---- Fighting ----

    /** 2 and 3 enclose the PK level. */
    public static String[] pkMessages = {
        "Bạn đang được bảo vệ, không thể tấn công!",
        "Đối phương đang được bảo vệ, không thể tấn công!",
        "Nhân vật dưới cấp ",
        " không thể PK!",
        "Không thể tấn công người chơi này ở đây!"
    };

    /** Options offered before attacking a player of the other PK side. */
    public static String[] pkPrompt = {
        "Tấn công", "Hủy bỏ"
    };

    /** Labels over the player: auto fight with touch, auto fight, auto route. */
    public static String[] autoLabels = {
        "Tự động đánh (chạm để dừng)", "Tự động đánh", "Tự động tìm đường"
    };
}
