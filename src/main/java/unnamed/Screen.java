package unnamed;

import javax.microedition.lcdui.Font;

/** The game's font and its height. */
public interface Screen {
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    short fontHeight = (short) font.getHeight();
}
