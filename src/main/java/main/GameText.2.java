package main;

// Static string tables holding the game's text.
public final class GameText {
    /**
     * Entries are looked up by position, not by name, and some names repeat (three slots hold the
     * same text at indices 68 to 70), so each duplicate is a separate slot. Adding or removing an
     * entry shifts every later index.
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
     * These tables have no initializer, so they stay null until code elsewhere in the package
     * assigns them. Reading one before then gives null and fails on indexing.
     */
    static String[] categoryTexts;
    static String[] descriptionTexts;
    static String[] hintTexts;
    static String[] labelTexts;
    static String[] messageTexts;
    static String[] promptTexts;
    /**
     * Three levels of arrays, so every level must be filled before indexing into it.
     */
    static String[][][] questDialogs;
    /**
     * The final keyword only fixes the array reference. The ten slots, indices 0 to 9, can still
     * be overwritten.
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
     * Six entries, indices 0 to 5. Lines mix combining and precomposed Vietnamese marks, so
     * character counts don't match the visible letter counts.
     */
    static String[] chapterIntroTexts = new String[] {
            "M\u01b0\u1eddi n\u0103m tr\u01b0\u1edbc , Ma T\u1ed9c \u0111\u1ee9ng \u0111\u1ea7u la\u0300m loa\u0323n Tam gi\u01a1\u0301i. Ma Qu\u00e2n vi\u0300 tu luy\u1ec7n qua\u0301 s\u01b0\u0301c d\u00e2\u0303n t\u01a1\u0301i T\u1ea9u h\u1ecfa nh\u1eadp ma , ma t\u00ednh \u0111\u1ea1i ph\u00e1t , \u0111\u1ea1i khai s\u00e1t gi\u1edbi , sinh linh \u0111\u1ed3 th\u00e1n... ",
            "L\u00e3nh \u0111\u1ea1o Tu Ch\u00e2n Gi\u1edbi quy\u1ebft t\u00e2m ng\u0103n c\u1ea3n h\u1ea1o ki\u1ebfp n\u00e0y , y \u0111\u00e3 li\u00ean hi\u1ec7p v\u1edbi ng\u01b0\u1eddi \u0111\u1ee9ng \u0111\u1ea7u Y\u00eau T\u1ed9c - Y\u00eau Qu\u00e2n \u0111\u00e1nh d\u1eb9p Ma t\u1ed9c . Tr\u1ea3i qua m\u01b0\u1eddi n\u0103m huy\u1ebft chi\u1ebfn cu\u1ed1i c\u00f9ng c\u0169ng \u0111em Ma Qu\u00e2n phong \u1ea5n v\u00e0o Huy\u1ebft Tr\u00ec t\u0103m t\u00f4\u0301i. ",
            "Ng\u01b0\u01a1\u0300i ta no\u0301i r \u1eb1ng sau khi \u0111\u00e1nh b\u1ea1i Ma T\u1ed9c, nh\u00e2\u0323n th\u00e2\u0301y Y\u00eau T\u00f4\u0323c co\u0301 th\u00ea\u0309 la\u0300 ke\u0309 ti\u00ea\u0301p theo g\u00e2y ha\u0323i cho nh\u00e2n gian n\u00ean Ti\u00ean Qu\u00e2n tr\u01a1\u0309 m\u0103\u0323t v\u01a1\u0301i Y\u00eau Qu\u00e2n, b\u0103\u0301t Y\u00eau Qu\u00e2n nh\u00f4\u0301t \u01a1\u0309 Tr\u00e2\u0301n Y\u00eau Tha\u0301p... ",
            "Ti\u00ean Qu\u00e2n v\u00ec h\u00e0ng ma b\u1eaft y\u00eau tu vi t\u0103ng nhi\u1ec1u, \u0111\u01b0\u1ee3c Ti\u00ean Gi\u1edbi r\u1ea5t k\u00ednh tr\u1ecdng...", "T\u1eeb \u0111\u00f3 v\u1ec1 sau, thi\u00ean h\u1ea1  y\u00ea b\u00ecnhn m\u1ea5y ch\u1ee5c n\u0103m . ", "V\u1eady m\u00e0 .... " };
    /**
     * Single-entry table, so index 0 is the only valid index.
     */
    static String[] romanceTexts = new String[] {
            "Thi\u1ebfu n\u1eef \u0111i qua tr\u01b0\u1edbc m\u1eb7t V\u0169 Sinh, c\u01a1 th\u1ec3 n\u00e0ng to\u00e1t l\u00ean m\u1ed9t m\u00f9i h\u01b0\u01a1ng Ng\u1ecdc Lan. L\u01b0\u01a1ng V\u0169 Sinh kh\u00f4ng t\u1ef1 ch\u1ee7 \u0111\u01b0\u1ee3c quay l\u1ea1i nh\u00ecn,  thi\u1ebfu n\u1eef  kia c\u0169ng  xoay ng\u01b0\u1eddi l\u1ea1i, b\u1ed1n m\u1eaft nh\u00ecn nhau , thi\u1ebfu n\u1eef  th\u1eb9n th\u00f9ng c\u01b0\u1eddi m\u1ed9t ti\u1ebfng, thi\u00ean m\u1ecb y\u00eau ki\u1ec1u , nghi\u00eang n\u01b0\u1edbc nghi\u00eang th\u00e0nh . " };
    /**
     * Single-entry table, so index 0 is the only valid index.
     */
    static String[] battleSceneTexts = new String[] {
            "Thi\u1ebfu n\u1eef \u00f4m m\u1ed9t c\u00e2y c\u1ef1 b\u00fat , l\u01a1 l\u1eedng tr\u00ean kh\u00f4ng trung, y ph\u1ee5c ph\u1ea5t ph\u01a1, g\u01b0\u01a1ng m\u1eb7t thanh t\u00fa r\u1ea1ng ng\u1eddi t\u1ef1a ti\u00ean gi\u00e1ng tr\u1ea7n . " };
    /**
     * Single-entry table, so index 0 is the only valid index.
     */
    static String[] betrayalTexts = new String[] {
            "L\u01b0\u01a1ng Vu\u0303 Sinh ca\u0309m gia\u0301c mi\u0300nh v\u01b0\u0300a \u0111a\u0323p tru\u0301ng th\u01b0\u0301 gi\u0300, bi\u1ebft \u0111a\u0303 \u0111a\u0323p tru\u0301ng c\u01a1 quan.  T\u00ecnh th\u1ebf c\u1ea5p b\u00e1ch , cha\u0300ng li\u00ea\u0300n \u00f4m l\u1ea5y Ti\u00eau Tuy\u1ebft Ng\u01b0ng phi th\u00e2n sang m\u00f4\u0323t b\u00ean, Ti\u00eau Tuy\u1ebft Ng\u01b0ng b\u1eaft \u0111\u1ea7u c\u1ea3 kinh . " };
    /**
     * Single-entry table, so index 0 is the only valid index.
     */
    static String[] dialogueTexts = new String[] {
            "Ta v\u01a1\u0301i c\u00f4ng t\u01b0\u0309 ti\u0300nh c\u01a1\u0300 g\u0103\u0323p m\u0103\u0323t , \u0103\u0301t cu\u0303ng do thi\u00ean \u00fd.  H\u00f4m \u0111\u00f3 t\u1eeb bi\u1ec7t, ta \u0111a\u0303 t\u01b0\u01a1ng t\u01b0 c\u00f4ng t\u01b0\u0309, trong m\u01a1 ta cu\u0303ng th\u00e2\u0301y c\u00f4ng t\u01b0\u0309. Ta nguy\u1ec7n \u0111em \u0111\u01a1\u0300i mi\u0300nh ph\u00f3 th\u00e1c c\u00f9ng c\u00f4ng t\u01b0\u0309, kh\u00f4ng bi\u1ebft c\u00f4ng t\u1eed c\u00f3 nguy\u1ec7n \u00fd hay kh\u00f4ng? N\u00ea\u0301u c\u00f4ng t\u01b0\u0309 ch\u00e2\u0301p thu\u00e2\u0323n thi\u0300 ha\u0303y v\u00ec ta \u0111i Danh Ki\u1ebfm S\u01a1n Trang c\u1ea7u h\u00f4n ? H\u00f4m nay v\u1ea1n s\u01b0\u0323 b\u1ea5t \u0111\u1eafc d\u0129 , t\u1ef1 m\u00ecnh no\u0301i ra, mong r\u1eb1ng c\u00f4ng t\u1eed \u0111\u01b0\u0300ng khinh ba\u0323c Tuy\u1ebft Ng\u01b0ng na\u0300y. " };
    /**
     * Two U+2026 ellipsis characters plus a trailing space, giving 3 chars in total.
     */
    static String[] ellipsisText = new String[] { "\u2026\u2026 " };
}
