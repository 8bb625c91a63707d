package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws the map's two tile layers. (Filled by the field issue.) */
public final class MapRenderer {
    public static boolean flashMode;

    public static void init() {
    }

    public static void load(String tiles1, String tiles2, Image image, boolean cache) {
    }

    public static void draw(int viewX, int viewY, Graphics g) {
    }

    public static void release() {
    }
}
