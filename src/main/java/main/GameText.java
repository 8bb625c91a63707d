/*
 * Supplies the game's on-screen Vietnamese text as static tables that are read by index, plus
 * small methods that build text or arrays on demand. Fixed lists live in array fields.
 * equipmentCategories, keyNames, getFactionRankTitles and getRankTitles build a new array on each
 * call. manufacturerInfo and introductionText assemble multi-line text with a StringBuffer, and
 * getMapName turns a numeric map id into a name, or null when it does not know the id. Dialog
 * lines come from say, which joins an entry of entityNames to separators[0]; eventDialog and the
 * static block that fills questDialogs both depend on it. getRankTitles reads SaveData.finalRank
 * and SaveData.faction to decide which titles to return.
 */
package main;

// Holds the game's static tables of Vietnamese UI strings.
public final class GameText {
    /**
     * Five state labels, valid at indices 0 to 4; any other index throws
     * ArrayIndexOutOfBoundsException. Unlike separators and messages, the field is not final, so
     * another class in the package can replace the whole array.
     */
    static String[] questStateLabels = {"( không kích hoạt ","( nhưng nhận lấy ) ","( không hoàn thành ) ","( chơi được phó ) "
            ,"( hoàn thành ) "};
    /**
     * final fixes only the array reference, not its elements, so code in the package can still
     * overwrite an entry. Entry 0 is the separator that say puts between a speaker name and the
     * spoken text, so changing it changes every line built by eventDialog and by the quest table.
     */
    static final String[] separators     = {"： ","； ","%",", ","。","+","? ","《","》"};
    static final String[] messages       = {"Tiêu hao chân khí ","mục tiêu đếm ","Sinh mệnh khôi phục ","khôi phục ma pháp "
            ,"Tổn thương ","Ky tỷ số ","Sinh ra đả thương hiệu quả ","Sinh ra hiệu quả đóng băng "
            ,"sinh ra hiê\u0323u qua\u0309 hỗn loạn","Sinh ra  hiê\u0323u qua\u0309 hút máu ","Khôi phục mục tiêu sinh mạng ","Khôi phục mục tiêu chân khí "
            ,"Thanh trừ tất cả tra\u0323ng tha\u0301i dị thường ","Mục tiêu hồi sinh","Tăng lên mục tiêu phòng ngự ","Rớt xuống mục tiêu phòng ngự "
            ,"tăng lên mục tiêu bạo kích ","Rớt xuống mục tiêu bạo kích ","tăng lên mục tiêu né tránh ","Rớt xuống mục tiêu né tránh "
            ,"Tăng lên mục tiêu mệnh trung ","Rớt xuống mục tiêu Mệnh trung ","Kéo dài ","Hiệp ","Vô vật phẩm","cấp bậc ","Sinh mạng ","Chân khí "
            ,"Công kích ","Pháp Công ","Phòng ngự ","Bạo kích ","Né tránh ","Khôi phục ","Thượng Hạn ","Nhưng sống lại tử vong nhân vật "
            ,"dùng cho thoát khỏi chiến đấu ","dùng cho thanh trừ tất cả dị thường trạng thái ","dùng cho tăng lên tu chân cấp bậc "
            ,"（ toàn thể ） ","（ đan thể ） ","Chuyên Dụng vật phẩm ","Vòng chiến sử dụng ","Không phải là vòng chiến sử dụng ","Nhân vật "
            ,"cấp trở lên có thể trang bị ","Nguyên liệu cần thiết ","Cần Thiết thủy tinh ","Hoặc ","Đề kỳ ","Đang ta\u0309i dư\u0303 liê\u0323u..."
            ,"Nhấn phím bất kì để tiếp tục","Trò chơi tạm ngừng ","Thời gian ","tháng ","Ngày "," tô\u0300n đương lưu trư\u0303","Vô","Lưu Trư\u0303"
            ,"Học lấy ","Bao trùm ","Thủ tiêu ","Bắt đầu mới trò chơi ","Lưu trư\u0303 tro\u0300 chơi","Mở âm nhạc ","trò chơi thất bại "
            ,"Xác nhận trở về menu chính","Trò chơi thiết trí ","Trò chơi trợ giúp ","Về Trò chơi ","Âm thanh Trò chơi ","Thăng Cấp "
            ,"Tập phải ","Kỹ năng ","Thắng bại là bình thường của binh gia ","đại hiệp mời lần nữa đã tới đi ","Mua "
            ,"Chúc mừng đạt được ","Mua thất bại , kim tệ chưa đủ ","Không co\u0301 mo\u0301n trang bi\u0323 na\u0300o","Chân khí chưa đủ , kỹ năng không cách nào sử dụng "
            ,"Đạo này cụ không thê\u0309 sử dụng ","Thao tác sai, xin làm theo hướng dẫn ","cấp ","Tinh","Thay thế ","Tháo xuống ","Hủy"
            ,"Trang bị thành công ","Trang bị thất bại . nhân vật không cách nào sử dụng vật phẩm na\u0300y","Trang bị ","Đâu khí ","Sử dụng "
            ,"Số lượng ","Mời lựa chọn ","Hợp Kế ","Chúc mừng thăng cấp thành công ！ ","Thăng cấp thất bại , vật phẩm chưa đủ . "
            ,"Thăng cấp thất bại , Kim tệ chưa đủ . ","Kỹ năng đã thăng tới mức cao nhất . ","Thăng cấp cần thiết điều kiện ","Vật phẩm "
            ,"Thăng cấp? ","Thăng cấp tới ","Kỳ , Cần  đạt đến ","Kỳ. Cần Kim Đan: ","Cần Khiêu chiến độ kiếp nhiệm vụ thành công . "
            ,"Chúc mừng ！ bạn đã thăng cấp làm ","Kỳ . ","Thăng cấp thất bại , trước mặt tu hành cấp bậc không đủ . "
            ,"Thăng cấp thất bại , Kim đan chưa đủ , Kim đan co\u0301 ba\u0301n ơ\u0309 cửa hàng . ","Trước mặt ","Kỳ. Thuộc tính: ","Thăng cấp tới "
            ,"Cần trước đạt tới ","Cần Kim Đan ","Viên ","Cần Khiêu chiến độ kiếp nhiệm vụ thành công ","Chủ Tu ","Phụ sửa ","Nhân vật "
            ,"Lấy được tăng lên ！ ","Tu luyện thất bại . Song tu cần hai  nhân vật đồng thời tiến hành tu luyện mới có thể thành công . "
            ,"Nhiệm vụ:","Bán","Tinh luyện trang bị ? ","Tinh luyê\u0323n thành công . ","Tinh luyê\u0323n thất bại , nguyên liệu chưa đủ . ","Nhiệm vụ hiện tại còn chưa hoàn thành mà muốn đi sao. Nhiệm vụ hiện tại ： "
            ,"Nơi đây không thể ha\u0323 ca\u0301nh","Âm thanh ： mở ","Âm thanh ： tắt ","Đạt được nhiệm vụ mới ","Nhiệm vụ hoàn thành ","Đạt được ","kinh nghiệm "
            ,"Không có cách nào có thể sử dụng đạo này ","Khiêu chiến bất đồng nhân, sau khi thành công đạt được  lượng kinh nghiệm lớn cùng cực phẩm đạo cụ . "
            ,"cấp ","Khiêu chiến nhân vật ： ","tăng lên ","Chúc mừng tu chân đã đến cao nhất . ","Chức năng na\u0300y cần kích hoạt quan tạp mới có thể sử dụng . "};

    /**
     * Two arrays declared in one statement, both final: pauseMenuOptions has four entries (indices
     * 0 to 3) and functionMenuOptions has eight (0 to 7).
     */
    static final String[] pauseMenuOptions = {"Tiếp tục trò chơi ","Âm thanh","Trò chơi trợ giúp ","Trở về menu chi\u0301nh "},
            functionMenuOptions = {"Đổi ngân lươ\u0323ng ","Đô\u0309i Kim đan ","Hợp thành nguyên liệu ","Nhật Thương SáoTtrang "
            ,"Hồn Thương Sáo Trang ","Thệ Thương sáo trang ","Lưu trư\u0303","Cài đặt hệ thống."};


    /**
     * Seven entries, valid at indices 0 to 6.
     */
    static final String[] mainMenuOptions = {"Bắt đầu trò chơi ","Tiếp tục trò chơi ","Nhiều hơn trò chơi ","Trò chơi thiết trí "
            ,"Trò chơi trợ giúp ","Về Trò chơi ","Thoát  ra trò chơi "};

    /**
     * Holds 88 names at indices 0 to 87; say indexes it by speaker number, and the highest number
     * this class passes is 66. Some names repeat: indices 66, 67 and 68 hold identical text, as do
     * 70, 71 and 73. So the speaker number, not the text, identifies an entry. Many names keep a
     * trailing space, and one keeps leading spaces, which pass into dialog lines unchanged. The
     * field is not final; a new array assigned here affects only lines that say builds afterwards.
     */
    static String[] entityNames = new String[] { "L\u01b0\u01a1ng Vu\u0303 Sinh", "Tuy\u1ebft Ng\u01b0ng", "S\u1edf Thi\u00ean Kho\u00e1t",
            "H\u00f3a x\u00e0 ", "Ma t\u1ed9c ", "C\u1eedu V\u0129 H\u1ed3 ", "La\u0303o \u0110a\u0323i",
            "La\u0303o Nhi\u0323", "Tam thi\u00ea\u0301u", "\u0110\u1ed9ng Ma h\u1ed9 v\u1ec7 ",
            "\u0110\u1ed9ng Ma h\u1ea7u", "N\u1eef t\u1eb7c ", "C\u01b0\u1eddng \u0111\u1ea1o ",
            "L\u00fd ph\u1ee7 gia \u0111inh ", "L\u00fd ph\u1ee7 nha ho\u00e0n ", "D\u00e2m Ma", "S\u00ed x\u00e0 ",
            "Ma Ki\u1ebfm \u0111\u1ec7 t\u1eed ", "C\u01b0\u0309u Vi\u0303 Y\u00eau H\u1ed3 ",
            "Ma Ki\u1ebfm ph\u00f3 t\u1eeb ", "Ma Ki\u1ebfm th\u1ee7 v\u1ec7 ", "\u00c1c qu\u1ef7 ", "O\u00e1n linh ",
            "X\u00e0 Y\u00eau ", "Ma Ki\u1ebfm m\u1eadt th\u00e1m ", "Ma t\u1ed9c tinh anh ",
            "Ma t\u1ed9c y\u00eau n\u1eef ", "Th\u00e2y kh\u00f4 ", "H\u00e0nh Thi ",
            "V\u00f4 song \u0111\u1ec7 t\u1eed ", "Ma t\u1ed9c m\u1eadt th\u00e1m ", "ma x\u00e0 ",
            "C\u01b0\u0309u Vi\u0303 Linh h\u1ed3 ", "Ti\u00ean gi\u1edbi th\u1ee7 v\u1ec7 ",
            "C\u01b0\u0309u Vi\u0303 Ti\u00ean H\u1ed3 ", "Ng\u00e0n N\u0103m N\u1eef Y\u00eau ",
            "Th\u01b0\u1ee3ng C\u1ed5 A\u0301c Linh ", "Ti\u00ean gi\u1edbi th\u1ecb n\u1eef ",
            "Ti\u00ean gi\u1edbi h\u1ed9 v\u1ec7 ", "\u0110\u1eb1ng x\u00e0 ", "Ma t\u1ed9c tr\u01b0\u1edfng l\u00e3o ",
            "Ng\u00e0n N\u0103m Thi ma ", "Th\u01b0\u1ee3ng C\u1ed5 Ma Linh ",
            "\u0110\u00e0m Uy\u1ec3n th\u1ee7 v\u1ec7 ", "\u0110\u00e0m Uy\u1ec3n ti\u00ean t\u1eed ",
            "Thi\u1ebft Tr\u1ea5n T\u1eed", "B\u00e1ch Qu\u00e2n \u0110\u01b0\u1eddng ch\u1ee7 ",
            "Nh\u01b0\u1ee3c Ninh", "S\u1edf Thi\u00ean Kho\u00e1t", "D\u00e2m Ma", "Ti\u00eau Ti\u1ebfu Thi\u00ean",
            "I\u0301ch T\u00e0 ", "   Ma Ki\u1ebfm M\u00f4n Ch\u1ee7 ", "Ki\u1ebfm Linh ",
            "Ng\u00e0n N\u0103m Thi V\u01b0\u01a1ng ", "M\u1ed9 Dung Hi\u00ean ",
            "B\u00e1ch Qu\u00e2n \u0110\u01b0\u1eddng ch\u1ee7 ", "Th\u1ea5t S\u00e1t  \u0110\u01b0\u1eddng ch\u1ee7 ",
            "Tham lang \u0110\u01b0\u1eddng ch\u1ee7 ", "M\u1ed9 Dung Hi\u00ean U H\u1ed3n ", "\u00c2m Ma ",
            "M\u1ed9 Dung V\u00f4 Song ", "Thi\u1ebft Tr\u1ea5n T\u1eed", "T\u1ecbch \u0110\u00e0 Trang ch\u1ee7 ",
            "Ti\u00eau Ti\u1ebfu Thi\u00ean", "Kim Mao T\u1edbi ", "Tr\u1ea5n Th\u00e1p Th\u1ea7n Qu\u00e2n ",
            "Tr\u1ea5n Th\u00e1p Th\u1ea7n Qu\u00e2n ", "Tr\u1ea5n Th\u00e1p Th\u1ea7n Qu\u00e2n ",
            "Ti\u00ean Qu\u00e2n ", "Ma Qu\u00e2n ", "Ma Qu\u00e2n ", "M\u1ed9ng ma ", "Ma Qu\u00e2n ",
            "Y\u00eau qu\u00e2n ", "Lu\u0323c Tuy\u00ea\u0301t Ky\u0300 ", "Ngo\u0323c Phong ", "JuBaoPen", "GeDaoShi",
            "ZhengYu", "LiuYueChan", "LinDaoShi", "LiuLaoDao", "MengShanEr", "ZhangTianShi", "LiTianShi", "XieTianShi",
            "\u0110\u1ed9 ki\u1ebfp Nh\u00e2n" };
    /**
     * These six tables and questDialogs have no initializer, so each holds null until something
     * assigns it. Within this class only questDialogs is assigned, by the static block at the end,
     * so reading any of the other six before another class sets it gives null.
     */
    static String[] categoryTexts;
    static String[] descriptionTexts;
    static String[] hintTexts;
    static String[] labelTexts;
    static String[] messageTexts;
    static String[] promptTexts;
    static String[][][] questDialogs;
    /**
     * Ten tips at indices 0 to 9. The reference is final but the elements remain writable.
     */
    static final String[] tipTexts = {
            "T\u0103ng l\u00ean k\u1ef9 n\u0103ng c\u1ea5p b\u1eadc \u0111\u1ec3 cho ng\u01b0\u01a1i chi\u1ebfn \u0111\u1ea5u d\u00ea\u0303 da\u0300ng h\u01a1n . ",
            "Th\u01b0\u01a1\u0300ng xuy\u00ean l\u01b0u tr\u01b0\u0303 \u0111\u00ea\u0309 tr\u00e1nh kh\u1ecfi bi k\u1ecbch ph\u00e1t sinh . ",
            "H\u1ee3p th\u00e0nh \u0111\u00edch trang b\u1ecb m\u1edbi ph\u1ea3i v\u01b0\u01a1ng \u0111\u1ea1o . ",
            "Ng\u1ed3i c\u01b0\u01a1\u0303i th\u1ea7n th\u00fa tr\u00e1nh  g\u1eb7p \u0111\u1ecbch nh\u00e2n . ",
            "\u0110\u00f3ng b\u0103ng hi\u1ec7u qu\u1ea3 l\u00e0 \u0111\u00e1nh ch\u1ebft BOSS \u0111\u00edch ph\u00e1p b\u1ea3o . ",
            "khi\u00eau chi\u1ebfn \u1ea3o c\u1ea3nh BOSS l\u00e0 ho\u00e0n m\u1ef9 k\u1ebft c\u1ee5c \u0111\u00edch m\u1ea5u ch\u1ed1t . ",
            "Chi tuy\u1ebfn nhi\u1ec7m v\u1ee5 \u0111\u1ec3 cho luy\u1ec7n c\u1ea5p kh\u00f4ng th\u1ea5y ch\u00e1n n\u1ea3n . ",
            "Kim \u0111an c\u00f3 hai lo\u1ea1i c\u00e1ch d\u00f9ng nga . ",
            "m\u1ef9 n\u1eef c\u0169ng s\u1ebd bi\u1ebfn th\u00e0nh b\u00e0 v\u00fa . ",
            "t\u00fai \u0111eo l\u01b0ng v\u1eadt ph\u1ea9m trong \u0111\u00edch \u0111\u1ed3 c\u0169ng l\u00e0 tinh t\u00fay . " };
    /**
     * Six passages at indices 0 to 5. This field and the one-passage tables below it are not
     * final, so the whole array can be replaced.
     */
    static String[] chapterIntroTexts = new String[] {
            "M\u01b0\u1eddi n\u0103m tr\u01b0\u1edbc , Ma T\u1ed9c \u0111\u1ee9ng \u0111\u1ea7u la\u0300m loa\u0323n Tam gi\u01a1\u0301i. Ma Qu\u00e2n vi\u0300 tu luy\u1ec7n qua\u0301 s\u01b0\u0301c d\u00e2\u0303n t\u01a1\u0301i T\u1ea9u h\u1ecfa nh\u1eadp ma , ma t\u00ednh \u0111\u1ea1i ph\u00e1t , \u0111\u1ea1i khai s\u00e1t gi\u1edbi , sinh linh \u0111\u1ed3 th\u00e1n... ",
            "L\u00e3nh \u0111\u1ea1o Tu Ch\u00e2n Gi\u1edbi quy\u1ebft t\u00e2m ng\u0103n c\u1ea3n h\u1ea1o ki\u1ebfp n\u00e0y , y \u0111\u00e3 li\u00ean hi\u1ec7p v\u1edbi ng\u01b0\u1eddi \u0111\u1ee9ng \u0111\u1ea7u Y\u00eau T\u1ed9c - Y\u00eau Qu\u00e2n \u0111\u00e1nh d\u1eb9p Ma t\u1ed9c . Tr\u1ea3i qua m\u01b0\u1eddi n\u0103m huy\u1ebft chi\u1ebfn cu\u1ed1i c\u00f9ng c\u0169ng \u0111em Ma Qu\u00e2n phong \u1ea5n v\u00e0o Huy\u1ebft Tr\u00ec t\u0103m t\u00f4\u0301i. ",
            "Ng\u01b0\u01a1\u0300i ta no\u0301i r \u1eb1ng sau khi \u0111\u00e1nh b\u1ea1i Ma T\u1ed9c, nh\u00e2\u0323n th\u00e2\u0301y Y\u00eau T\u00f4\u0323c co\u0301 th\u00ea\u0309 la\u0300 ke\u0309 ti\u00ea\u0301p theo g\u00e2y ha\u0323i cho nh\u00e2n gian n\u00ean Ti\u00ean Qu\u00e2n tr\u01a1\u0309 m\u0103\u0323t v\u01a1\u0301i Y\u00eau Qu\u00e2n, b\u0103\u0301t Y\u00eau Qu\u00e2n nh\u00f4\u0301t \u01a1\u0309 Tr\u00e2\u0301n Y\u00eau Tha\u0301p... ",
            "Ti\u00ean Qu\u00e2n v\u00ec h\u00e0ng ma b\u1eaft y\u00eau tu vi t\u0103ng nhi\u1ec1u, \u0111\u01b0\u1ee3c Ti\u00ean Gi\u1edbi r\u1ea5t k\u00ednh tr\u1ecdng...", "T\u1eeb \u0111\u00f3 v\u1ec1 sau, thi\u00ean h\u1ea1  y\u00ea b\u00ecnhn m\u1ea5y ch\u1ee5c n\u0103m . ", "V\u1eady m\u00e0 .... " };
    /**
     * This table and the three after it each hold exactly one passage, so 0 is their only valid
     * index.
     */
    static String[] romanceTexts = new String[] {
            "Thi\u1ebfu n\u1eef \u0111i qua tr\u01b0\u1edbc m\u1eb7t V\u0169 Sinh, c\u01a1 th\u1ec3 n\u00e0ng to\u00e1t l\u00ean m\u1ed9t m\u00f9i h\u01b0\u01a1ng Ng\u1ecdc Lan. L\u01b0\u01a1ng V\u0169 Sinh kh\u00f4ng t\u1ef1 ch\u1ee7 \u0111\u01b0\u1ee3c quay l\u1ea1i nh\u00ecn,  thi\u1ebfu n\u1eef  kia c\u0169ng  xoay ng\u01b0\u1eddi l\u1ea1i, b\u1ed1n m\u1eaft nh\u00ecn nhau , thi\u1ebfu n\u1eef  th\u1eb9n th\u00f9ng c\u01b0\u1eddi m\u1ed9t ti\u1ebfng, thi\u00ean m\u1ecb y\u00eau ki\u1ec1u , nghi\u00eang n\u01b0\u1edbc nghi\u00eang th\u00e0nh . " };
    static String[] battleSceneTexts = new String[] {
            "Thi\u1ebfu n\u1eef \u00f4m m\u1ed9t c\u00e2y c\u1ef1 b\u00fat , l\u01a1 l\u1eedng tr\u00ean kh\u00f4ng trung, y ph\u1ee5c ph\u1ea5t ph\u01a1, g\u01b0\u01a1ng m\u1eb7t thanh t\u00fa r\u1ea1ng ng\u1eddi t\u1ef1a ti\u00ean gi\u00e1ng tr\u1ea7n . " };
    static String[] betrayalTexts = new String[] {
            "L\u01b0\u01a1ng Vu\u0303 Sinh ca\u0309m gia\u0301c mi\u0300nh v\u01b0\u0300a \u0111a\u0323p tru\u0301ng th\u01b0\u0301 gi\u0300, bi\u1ebft \u0111a\u0303 \u0111a\u0323p tru\u0301ng c\u01a1 quan.  T\u00ecnh th\u1ebf c\u1ea5p b\u00e1ch , cha\u0300ng li\u00ea\u0300n \u00f4m l\u1ea5y Ti\u00eau Tuy\u1ebft Ng\u01b0ng phi th\u00e2n sang m\u00f4\u0323t b\u00ean, Ti\u00eau Tuy\u1ebft Ng\u01b0ng b\u1eaft \u0111\u1ea7u c\u1ea3 kinh . " };
    static String[] dialogueTexts = new String[] {
            "Ta v\u01a1\u0301i c\u00f4ng t\u01b0\u0309 ti\u0300nh c\u01a1\u0300 g\u0103\u0323p m\u0103\u0323t , \u0103\u0301t cu\u0303ng do thi\u00ean \u00fd.  H\u00f4m \u0111\u00f3 t\u1eeb bi\u1ec7t, ta \u0111a\u0303 t\u01b0\u01a1ng t\u01b0 c\u00f4ng t\u01b0\u0309, trong m\u01a1 ta cu\u0303ng th\u00e2\u0301y c\u00f4ng t\u01b0\u0309. Ta nguy\u1ec7n \u0111em \u0111\u01a1\u0300i mi\u0300nh ph\u00f3 th\u00e1c c\u00f9ng c\u00f4ng t\u01b0\u0309, kh\u00f4ng bi\u1ebft c\u00f4ng t\u1eed c\u00f3 nguy\u1ec7n \u00fd hay kh\u00f4ng? N\u00ea\u0301u c\u00f4ng t\u01b0\u0309 ch\u00e2\u0301p thu\u00e2\u0323n thi\u0300 ha\u0303y v\u00ec ta \u0111i Danh Ki\u1ebfm S\u01a1n Trang c\u1ea7u h\u00f4n ? H\u00f4m nay v\u1ea1n s\u01b0\u0323 b\u1ea5t \u0111\u1eafc d\u0129 , t\u1ef1 m\u00ecnh no\u0301i ra, mong r\u1eb1ng c\u00f4ng t\u1eed \u0111\u01b0\u0300ng khinh ba\u0323c Tuy\u1ebft Ng\u01b0ng na\u0300y. " };
    /**
     * eventDialog returns this same array object for every id it does not list, rather than a
     * copy. Writing into the array a caller receives therefore changes what every later unknown id
     * returns.
     */
    static String[] ellipsisText = new String[] { "\u2026\u2026 " };

	/**
	 * Builds a new five-entry array on every call, so a caller may change the result without
	 * affecting later calls or other callers.
	 */
	final static String[] equipmentCategories() {
		return new String[] { 
				"V\u0169 kh\u00ed ",
				"M\u00e3o",
				"\u0110\u1ed3 trang s\u1ee9c ",
				"Y ph\u1ee5c ",
				"Ha\u0300i" };
	}

	final static String[] keyNames() 
	{
		// A new 21-entry array (indices 0 to 20) is built on each call, so callers own the result
		// and changing it does not affect the next call.
		return new String[] { "", "Ph\u00edm \u0111i\u1ec1u \u0111i\u1ec1u h\u01b0\u1edbng tr\u00e1i",
				"Phi\u0301m m\u00ea\u0300m pha\u0309i",
				"Ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng tr\u00ean hay ph\u00edm 2 ",
				"Ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng d\u01b0\u1edbi ho\u1eb7c ph\u00edm  8  ",
				"Ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng tr\u00e1i ho\u1eb7c ph\u00edm 4 ",
				"Ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng b\u00ean ph\u1ea3i ho\u1eb7c ph\u00edm 6 ",
				"Ph\u00edm ok ho\u1eb7c ph\u00edm  5 ",
				"Phi\u0301m 0",
				"Phi\u0301m 1",
				"Phi\u0301m 2",
				"Phi\u0301m 3",
				"Phi\u0301m 4",
				"Phi\u0301m 5",
				"Phi\u0301m 6",
				"Phi\u0301m 7",
				"Phi\u0301m 8",
				"Phi\u0301m 9",
				"*\u952e" ,
				"Phi\u0301m #" ,
				"Ph\u00edm ok hay ph\u00edm 5 x\u00e1c nh\u1eadn"};
	}

	/** Nhà sản xuất label and content. */
	static String manufacturerInfo() {
		// Each label line is followed by its value line. A newline is appended after every piece
		// except the last, so the result has no trailing newline and splitting on "\n" yields
		// exactly the appended pieces.
		StringBuffer manufacturer = new StringBuffer();
		manufacturer.append("Nh\u00e0 s\u1ea3n xu\u1ea5t \uff1a ");
		manufacturer.append("\n");
		manufacturer.append("Example Studio(examplegames)");
		manufacturer.append("\n");
		manufacturer.append("(examplegames)");
		manufacturer.append("\n");
		manufacturer.append("H\u00f4\u0303 tr\u01a1\u0323 kha\u0301ch ha\u0300ng \uff1a ");
		manufacturer.append("\n");
		manufacturer.append("000-00000000");
		manufacturer.append("\n");
		manufacturer.append("(\u8f6c0000)");
		manufacturer.append("\n");
		manufacturer.append("Email \uff1a ");
		manufacturer.append("\n");
		manufacturer.append("support@examplegames.example");
		return manufacturer.toString();
	}

	/** Description/intro content. */
	static String introductionText() {
		// Built the same way as manufacturerInfo: a heading, a newline, then the content. A second
		// heading follows the story paragraph.
		StringBuffer introduction = new StringBuffer();
		introduction.append("Gi\u1edbi thi\u1ec7u \uff1a ");
		introduction.append("\n");
		introduction
				.append("<L\u1ee5c \u0110\u1ea1o Tinh Anh>  . Ma t\u1ed9c \u0111\u1ee9ng \u0111\u1ea7u tu luy\u1ec7n t\u1ea9u h\u1ecfa nh\u1eadp ma , \u0111\u1ea1i khai s\u00e1t gi\u1edbi. Ti\u00ean Qu\u00e2n v\u00ec ng\u0103n c\u1ea3n Ma Qu\u00e2n , li\u00ean hi\u1ec7p v\u1edbi k\u1ebb \u0111\u1ee9ng \u0111\u1ea7u Y\u00eau t\u1ed9c- Y\u00eau Qu\u00e2n phong \u1ea5n Ma Qu\u00e2n v\u00e0o Huy\u1ebft tr\u00ec t\u0103m t\u1ed1i , tr\u1ecdn \u0111\u1eddi kh\u00f4ng  si\u00eau sinh . S\u1ee3 r\u1eb1ng Y\u00eau Qu\u00e2n s\u1ebd l\u00e0 k\u1ebb ti\u1ebfp theo l\u00e0m h\u1ea1i tam gi\u1edbi. Ti\u00ean Qu\u00e2n tr\u1edf m\u1eb7t \u0111em Y\u00eau Qu\u00e2n nh\u1ed1t v\u00e0o Tr\u1ea5n Y\u00eau Th\u00e1p...L\u00e2m Ng\u1ecdc Phong \u0111\u01b0\u1ee3c l\u1ec7nh s\u01b0 ph\u1ee5 canh g\u00e1c Tr\u1ea5n Y\u00eau Th\u00e1p, nh\u01b0ng v\u00ec trong l\u00fac t\u1ec9 th\u00ed v\u1edbi s\u01b0 mu\u1ed9i s\u01a1 \u00fd l\u00e0m r\u1edbt Tr\u1ea5n Y\u00eau Ph\u00f9, Y\u00eau Qu\u00e2n th\u1eeba c\u01a1 tr\u1ed1n tho\u00e1t. Ng\u1ecdc Phong c\u00f9ng s\u01b0 mu\u1ed9i Tuy\u1ebft K\u00ec trong l\u00fac \u0111u\u1ed5i theo Y\u00eau Qu\u00e2n ch\u1eb3ng hi\u1ec3u v\u00ec sao c\u1ea3 hai l\u1ea1i b\u1ecb cu\u1ed1n v\u00e0o c\u1eeda L\u1ee5c \u0110\u1ea1o Lu\u00e2n H\u1ed3i....... \u2026\u2026 ");
		introduction.append("\n");
		introduction.append("Thao t\u00e1c \uff1a ");
		introduction.append("\n");
		// Each key-help line below ends with " \n ", so every following line starts with one
		// leading space. The last help line has no newline, so the result ends right after its
		// text.
		introduction
				.append("Ph\u00edm m\u1ec1m tr\u00e1i \uff1a menu h\u1ec7 th\u1ed1ng . \n ");
		introduction
				.append("Phi\u0301m m\u00ea\u0300m pha\u0309i \uff1a tr\u1edf v\u1ec1 / menun . \n ");
		introduction
				.append("Phi\u0301m ok /phi\u0301m 5 \uff1a x\u00e1c nh\u00e2\u0323n / \u0111\u1ed1i tho\u1ea1i v\u01a1\u0301i NPC . \n ");
		introduction
				.append("Phi\u0301m \u0111i\u00ea\u0300u h\u01b0\u01a1\u0301ng tr\u00ean/phi\u0301m 2 \uff1a di chuy\u00ea\u0309n l\u00ean tr\u00ean. \n ");
		introduction
				.append("Phi\u0301m \u0111i\u00ea\u0300u h\u01b0\u01a1\u0301ng d\u01b0\u01a1\u0301i/phi\u0301m 8 \uff1a di chuy\u00ea\u0309n xu\u00f4\u0301ng phi\u0301a d\u01b0\u01a1\u0301i . \n ");
		introduction
				.append("Ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng tr\u00e1i / ph\u00edm 4 \uff1a nh\u00edch qua b\u00ean tr\u00e1i quang ng\u1ecdn ho\u1eb7c nh\u00e2n v\u1eadt . \n ");
		introduction
				.append("Phi\u0301m \u0111i\u00ea\u0300u h\u01b0\u01a1\u0301ng pha\u0309i /phi\u0301m 6 \uff1a \u0111i\u00ea\u0300u khi\u00ea\u0309n nh\u00e2n v\u00e2\u0323t qua pha\u0309i . \n ");
		introduction
				.append("Phi\u0301m 7 \uff1a Xem nhi\u00ea\u0323m vu\u0323 . \n ");
		introduction
				.append("Phi\u0301m 9  \uff1a Tri\u00ea\u0323u h\u00f4\u0300i Ni\u00ean Thu\u0301 . ");
		return introduction.toString();
	}

	/** Map id -> name. */
	static String getMapName(int mapID) {
		// Stays null for any id without a case, and that null is returned as is, so callers must
		// handle it. For example, getMapName(211) returns a name, while getMapName(213),
		// getMapName(0) and getMapName(-1) all return null.
		String mapName = null;
		// Known ids fall in five unbroken runs: 201–212, 301–315, 401–412, 501–505 and 601–611. A
		// new map id needs its own case here, or its name comes back null.
		switch (mapID) {
		case 201:
			mapName = "Danh ki\u1ebfm s\u01a1n trang( b\u00ean ngo\u00e0i )";
			break;
		case 202:
			mapName = "Ma Ki\u1ebfm ngoa\u0323i l\u00f4\u0323 ";
			break;
		case 203:
			mapName = "Ma Ki\u1ebfm Ch\u00e2n n\u00fai ";
			break;
		case 204:
			mapName = "Ma Qu\u1eadt ngoa\u0323i l\u00f4\u0323 ";
			break;
		case 205:
			mapName = "V\u00f4 Song th\u00e0nh (ch\u00e2n n\u00fai) ";
			break;
		case 206:
			mapName = "V\u00f4 Song Tha\u0300nh b\u00ean ngo\u00e0i";
			break;
		case 207:
			mapName = "\u0110\u00e0m Uy\u1ec3n thi\u1ec7n l\u00e2m ";
			break;
		case 208:
			mapName = "Ti\u1ec3u h\u1ea1nh l\u00e2m ngo\u00e0i r\u1eebng ";
			break;
		case 209:
			mapName = "H\u1ea1nh T\u1eed L\u00e2m ";
			break;
		case 210:
			mapName = "Th\u00e1i C\u1ef1c c\u1ed1c ";
			break;
		case 211:
			mapName = "L\u00fd ph\u1ee7 ngo\u00e0i c\u1eeda ";
			break;
		case 212:
			mapName = "Chu Ti\u00ean tr\u1ea5n b\u1eafc m\u00f4n ";
			break;
		case 301:
			mapName = "V\u00f4 Song Th\u00e0nh";
			break;
		case 302:
			mapName = "T\u1ecbch \u0110\u00e0 S\u01a1n Ttrang ";
			break;
		case 303:
			mapName = "Thanh H\u01b0 M\u00f4n ";
			break;
		case 304:
			mapName = "Chu Ti\u00ean Tr\u1ea5n ";
			break;
		case 305:
			mapName = "Ti\u00ean Gi\u1edbi Cha\u0301nh L\u00f4\u0323 ";
			break;
		case 306:
			mapName = "Ti\u00ean gi\u1edbi ch\u00fang ti\u00ean \u0111\u00ecnh ";
			break;
		case 307:
			mapName = "Tr\u1ea5n Y\u00eau Th\u00e1p ";
			break;
		case 308:
			mapName = "Ma Ki\u1ebfm tr\u01b0\u1edbc c\u1eeda vi\u1ec7n ";
			break;
		case 309:
			mapName = "Ma ki\u1ebfm ph\u00eda sau c\u1eeda vi\u1ec7n ";
			break;
		case 310:
			mapName = "L\u00fd ph\u1ee7 h\u1eadu vi\u1ec7n ";
			break;
		case 311:
			mapName = "L\u00fd ph\u1ee7 ti\u1ec1n vi\u1ec7n ";
			break;
		case 312:
			mapName = "H\u1ed9 Trang Ki\u1ebfm Song ";
			break;
		case 313:
			mapName = "Danh Ki\u1ebfm S\u01a1n trang - ti\u1ec1n vi\u1ec7n ";
			break;
		case 314:
			mapName = "Danh ki\u1ebfm s\u01a1n trang - h\u1eadu vi\u1ec7n ";
			break;
		case 315:
			mapName = "Ti\u00ean gi\u1edbi thi\u00ean \u0111\u1ea1o ";
			break;
		case 401:
			mapName = "Tr\u1ea5n Y\u00eau Th\u00e1p t\u1ea7ng m\u00f4\u0323t ";
			break;
		case 402:
			mapName = "Tr\u1ea5n Y\u00eau Th\u00e1p t\u1ea7ng hai ";
			break;
		case 403:
			mapName = "Tr\u1ea5n Y\u00eau Th\u00e1p t\u1ea7ng ba ";
			break;
		case 404:
			mapName = "Khu\u00ea pho\u0300ng L\u00fd ti\u1ec3u th\u01b0  t\u1ea7ng 1";
			break;
		case 405:
			mapName = "Khu\u00ea pho\u0300ng L\u00fd ti\u1ec3u th\u01b0  t\u1ea7ng 2";
			break;
		case 406:
			mapName = "L\u00fd H\u01b0\u01a1ng Ng\u01b0ng khu\u00ea ph\u00f2ng ";
			break;
		case 407:
			mapName = "Kim \u0111i\u1ebfm ";
			break;
		case 408:
			mapName = "Tuy\u1ebft Ng\u01b0ng khu\u00ea ph\u00f2ng ";
			break;
		case 409:
			mapName = "Danh ki\u1ebfm s\u01a1n trang ph\u00f2ng kh\u00e1ch ";
			break;
		case 410:
			mapName = "Ma Ki\u1ebfm \u0111\u1ea1i s\u1ea3nh ";
			break;
		case 411:
			mapName = "Vi \u0110\u00e0 Thi\u1ec7n Ph\u00f2ng ";
			break;
		case 412:
			mapName = "Ti\u00ean Gi\u1edbi \u00c2\u0309n Ti\u00ean C\u00e1c ";
			break;
		case 501:
			mapName = "Ti\u00ean Gi\u1edbi A\u0309o C\u1ea3nh 1 ";
			break;
		case 502:
			mapName = "Ti\u00ean Gi\u1edbi A\u0309o C\u1ea3nh 2";
			break;
		case 503:
			mapName = "\u0110\u00e0m Uy\u1ec3n v\u1ebd c\u1ea3nh";
			break;
		case 504:
			mapName = "H\u1ecda c\u1ea3nh ";
			break;
		case 505:
			mapName = "\u1ea2o c\u1ea3nh ";
			break;
		case 601:
			mapName = "C\u1ed5 m\u1ed9  th\u1ea5t ";
			break;
		case 602:
			mapName = "C\u1ed5 m\u1ed9 ki\u1ebfm song ";
			break;
		case 603:
			mapName = "C\u1ed5 m\u1ed9 \u0111\u1ea1o ";
			break;
		case 604:
			mapName = "C\u1ed5 m\u1ed9 c\u1eeda ";
			break;
		case 605:
			mapName = "ma qu\u1eadt b\u00ean ngo\u00e0i \u0111\u1ed9ng ";
			break;
		case 606:
			mapName = "Ma Qu\u1eadt Trung \u0110\u1ed9ng ";
			break;
		case 607:
			mapName = "\u0110\u1ed9ng Ma 1 ";
			break;
		case 608:
			mapName = "\u0110\u1ed9ng Ma 2 ";
			break;
		case 609:
			mapName = "Huy\u1ebft Tr\u00ec - b\u00ean ngo\u00e0i \u0111\u1ed9ng ";
			break;
		case 610:
			mapName = "Huy\u1ebft Tr\u00ec - b\u00ean trong \u0111\u1ed9ng ";
			break;
		case 611:
			mapName = "Huy\u1ebft Tr\u00ec \u0111\u1ecba ng\u1ee5c";
			break;
		}
		return mapName;
	}

	// Rank titles, one table per faction.
	static String[] getFactionRankTitles(int faction) {
		// The full three-by-eighteen table is rebuilt on every call. The row returned is therefore
		// a new array that the caller may modify without affecting later calls.
		String[][] rankTitles = {
				{ "Tr\u00fac C\u01a1 ", "Nh\u1eadt \u1ea2nh", "Th\u1edf th\u00e1nh thai ",
						"\u00edch c\u1ed1c ", "Kim \u0111an ", "Nguy\u00ean A\u0309nh ", "Xu\u1ea5t Khi\u1ebfu ",
						"Ph\u00e2n Th\u1ea7n ", "H\u1ee3p Th\u1ec3 ", "\u0110\u1ea1i Th\u1eeba ", "\u0110\u1ed9 Ki\u1ebfp ",
						"Tu Ti\u00ean K\u1ef3 ", "Ti\u00ean nh\u00e2n ", "Th\u01b0\u1ee3ng Ti\u00ean ", "Thi\u00ean ti\u00ean ",
						"Kim ti\u00ean ", "Ti\u00ean Qu\u00e2n ", "Ti\u00ean \u0110\u1ebf " },
				{ "Tr\u00fac C\u01a1 ", "Nh\u1eadt \u1ea2nh", "Th\u1edf th\u00e1nh thai ", "\u00edch c\u1ed1c ",
						"Kim \u0111an ", "Nguy\u00ean A\u0309nh ", "Xu\u1ea5t Khi\u1ebfu ", "Ph\u00e2n Th\u1ea7n ",
						"H\u1ee3p Th\u1ec3 ", "\u0110\u1ea1i Th\u1eeba ", "\u0110\u1ed9 Ki\u1ebfp ",
						"S\u1eeda Y\u00eau k\u1ef3 ", "Y\u00eau linh ", "Y\u00eau th\u00e1nh ", "Y\u00eau ti\u00ean ",
						"Huy\u1ec1n y\u00eau ", "Y\u00eau qu\u00e2n ", "Y\u00eau ho\u00e0ng " },
				{ "Tr\u00fac C\u01a1 ", "Nh\u1eadt \u1ea2nh", "Th\u1edf th\u00e1nh thai ", "\u00edch c\u1ed1c ",
						"Kim \u0111an ", "Nguy\u00ean A\u0309nh ", "Xu\u1ea5t Khi\u1ebfu ", "Ph\u00e2n Th\u1ea7n ",
						"H\u1ee3p Th\u1ec3 ", "\u0110\u1ea1i Th\u1eeba ", "\u0110\u1ed9 Ki\u1ebfp ", "S\u1eeda Ma K\u1ef3 ",
						" Nh\u00e2n ma  ", "Ma linh ", "Ma t\u00f4n ", "Ma So\u00e1i ", "Ma Qu\u00e2n ", "Ma Ho\u00e0ng " } };
		// faction picks one of the three tables, and any value outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException. Each table holds 18 titles, and the first 11 are
		// identical in all three.
		return rankTitles[faction];
	}

	/**
	 * Both branches return a newly built array, so the caller owns the result. For example, with
	 * finalRank false the length is 11; with finalRank true and faction 1 it is row 1, with 18
	 * titles.
	 */
	static String[] getRankTitles() {
		// Until SaveData.finalRank is set, only the 11 titles shared by all three faction tables are
		// returned, so callers must not assume the full 18-entry length before then.
		if (!SaveData.finalRank) {
			// This list matches the first 11 entries of every faction row, so a rank index from 0
			// to 10 gives the same title before and after finalRank is set. Only indices 11 to 17
			// need the faction.
			return new String[] { "Tr\u00fac C\u01a1 ", "Nh\u1eadt \u1ea2nh", "Th\u1edf th\u00e1nh thai ",
					"\u00edch c\u1ed1c ", "Kim \u0111an ", "Nguy\u00ean A\u0309nh ", "Xu\u1ea5t Khi\u1ebfu ",
					"Ph\u00e2n Th\u1ea7n ", "H\u1ee3p Th\u1ec3 ", "\u0110\u1ea1i Th\u1eeba ", "\u0110\u1ed9 Ki\u1ebfp " };
		}

		// SaveData.faction is used as the table index here, so it must be 0, 1 or 2 or
		// getFactionRankTitles throws.
		return getFactionRankTitles(SaveData.faction);
	}

	// Labels of the three-option box (GameMenu.showDialog), three a box type. Type 0 is the
	// faction, stored as SaveData.faction.
	static String[] dialogOptions = { "Tiên", "Yêu", "Ma" };

	// The two options of each two-choice box type (GameMenu.openTwoChoiceBox): 0 warp, 1 script, 2 battle.
	static String[] choiceTexts = { "Đến cổng phía đông", "Đến góc tây nam", "Mua vật phẩm", "Mua trang bị",
			"Khiêu chiến", "Để lần sau" };

	// The text the story scroller (gameState 16) rolls up.
	static String storyScroll = "Ngàn năm trước, chư tiên dựng Trấn Yêu Tháp để giam giữ yêu ma. "
			+ "Nay phong ấn đã yếu dần, yêu khí tràn ra khắp nơi. "
			+ "Lương Vũ Sinh cùng các bạn lên đường, quyết giữ yên ngọn tháp này.";

	// One dialog line of speaker entityNames[speaker].
	private static String say(int speaker, String text) {
		// The three parts are joined with no added spacing, so any space comes from the name's own
		// trailing space and from separators[0]. For example, say(0, t) yields entityNames[0],
		// then separators[0], then t. A speaker outside 0 to 87 throws
		// ArrayIndexOutOfBoundsException, and a null text is appended as the word "null".
		return entityNames[speaker] + separators[0] + text;
	}

	// The lines of event dialog id, each "Speaker： text" or plain narration; never empty.
	static String[] eventDialog(int id) {
		// Each listed id gets a new array on every call, built through say at that moment, so it
		// reflects entityNames as it is then. Id 4 and every unlisted id, such as 16 or 417, fall
		// to default and get the shared ellipsisText array instead of a copy. Case 15 is plain
		// narration with no speaker, so it contains no separator.
		switch (id) {
		case 1:
			return new String[] { say(66, "Đây là Trấn Yêu Tháp. Yêu ma bị giam ở các tầng dưới."),
					say(0, "Ta muốn xuống tháp xem thử."),
					say(66, "Cổng phía đông dẫn xuống tầng một. Hãy cẩn thận.") };
		case 2:
			return new String[] { say(37, "Ngươi cần mua gì?") };
		case 3:
			return new String[] { say(38, "Thư đã đưa chưa? Tiên giới thủ vệ đứng ở góc đông bắc.") };
		case 5:
			return new String[] { say(33, "Thư của hộ vệ sao? Ta nhận rồi."), say(33, "Ngươi về báo lại với hộ vệ đi.") };
		case 6:
			return new String[] { say(33, "Ta canh giữ sân tháp này.") };
		case 7:
			return new String[] { say(44, "Ta có thể tinh luyện trang bị cho ngươi.") };
		case 8:
			return new String[] { say(50, "Muốn nâng cấp tu chân thì cần có Kim đan.") };
		case 9:
			return new String[] { say(46, "Đây là bảng xếp hạng các anh hùng.") };
		case 10:
			return new String[] { say(29, "Ngươi có dám đấu với ta một trận không?") };
		case 11:
			return new String[] { say(43, "Ta có thể đưa ngươi đi nhanh trong sân.") };
		case 12:
			return new String[] { say(63, "Tiên, Yêu hay Ma, ngươi chọn con đường nào?") };
		case 13:
			return new String[] { say(13, "Nhấn phím 9 để gọi thú cưỡi, nhấn lại để xuống.") };
		case 14:
			return new String[] { say(23, "Kẻ nào dám xuống đây?") };
		case 15:
			return new String[] { "Xà Yêu bỏ chạy vào bóng tối." };
		case 418:
			return new String[] { say(53, "Ta còn nhớ những chuyện đã qua. Ngươi hãy xem.") };
		default:
			return ellipsisText;
		}
	}

	// Side quests by id: [0] title, [1] the offer, [2] the quest text, [3] the hand-in, [4] after it.
	static {
		// Static initializers run in source order. This block comes after entityNames and
		// separators are set, so say can read them here; moving it above either field would make
		// say throw NullPointerException and class initialization fail. The table holds one quest,
		// at index 0. Its parts are separate arrays: part 0 has one title, part 1 two lines, part
		// 2 one line, part 3 two lines and part 4 one line. questDialogs[1] does not exist.
		questDialogs = new String[][][] {
				{ { "Đưa thư" },
						{ say(38, "Ngươi đưa giúp ta lá thư này cho Tiên giới thủ vệ được không?"),
								say(0, "Được, để ta đi.") },
						{ "Đưa thư của Tiên giới hộ vệ cho Tiên giới thủ vệ ở góc đông bắc sân tháp." },
						{ say(38, "Thư đến nơi rồi sao? Đa tạ ngươi."), say(38, "Đây là phần thưởng của ngươi.") },
						{ say(38, "Lần trước đa tạ ngươi nhiều.") } } };
	}
}
