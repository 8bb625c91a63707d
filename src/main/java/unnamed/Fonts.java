package unnamed;

/** The font constants under GameMenu's and BattleScene's name. */
public interface Fonts extends Screen {
    /** Horizontal room kept free beside wrapped text: x is (6 + margin) / 2, width 176 - margin. */
    int margin = 16;
}
