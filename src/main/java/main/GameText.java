package main;

// Holds the game's static tables of Vietnamese UI strings.
public final class GameText {
    /**
     * Unlike the other tables this field is not final, so the array reference itself can be
     * reassigned, not only its entries.
     */
    static String[] resultSuffixes = {"( không kích hoạt ","( nhưng nhận lấy ) ","( không hoàn thành ) ","( chơi được phó ) "
            ,"( hoàn thành ) "};
    /**
     * Full-width colon and semicolon carry a trailing space. "%", "+" and the book-title brackets
     * do not, so they join directly to the text around them.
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
     * This single declaration makes both arrays static final. functionMenuOptions inherits those
     * modifiers from the one statement.
     */
    static final String[] pauseMenuOptions = {"Tiếp tục trò chơi ","Âm thanh","Trò chơi trợ giúp ","Trở về menu chi\u0301nh "},
            functionMenuOptions = {"Đổi ngân lươ\u0323ng ","Đô\u0309i Kim đan ","Hợp thành nguyên liệu ","Nhật Thương SáoTtrang "
            ,"Hồn Thương Sáo Trang ","Thệ Thương sáo trang ","Lưu trư\u0303","Cài đặt hệ thống."};


    static final String[] mainMenuOptions = {"Bắt đầu trò chơi ","Tiếp tục trò chơi ","Nhiều hơn trò chơi ","Trò chơi thiết trí "
            ,"Trò chơi trợ giúp ","Về Trò chơi ","Thoát  ra trò chơi "};

}
