package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the map's two tile layers. StageData.loadMap hands over the grid (cols, rows, ground,
 * upper); load takes the two tile sheets of the map's region, 16 px tiles in rows.
 */
public final class MapRenderer {
    public static final int TILE = 16;
    /** While set (the screen flashes), the map is not drawn. */
    public static boolean flashMode;
    public static int cols;
    public static int rows;
    /** Tile numbers, row by row: ground in the first sheet, upper in the second; -1 empty. */
    public static byte[] ground = new byte[0];
    public static byte[] upper = new byte[0];
    private static Image groundSheet;
    private static Image upperSheet;

    /** Once at start-up: no map yet. */
    public static void init() {
        cols = 0;
        rows = 0;
        ground = new byte[0];
        upper = new byte[0];
    }

    /** Loads the two sheets. GameScreen passes image null and cache true; neither is used. */
    public static void load(String groundSheetPath, String upperSheetPath, Image image, boolean cache) {
        groundSheet = ImageLoader.load(groundSheetPath);
        upperSheet = ImageLoader.load(upperSheetPath);
    }

    /** Draws the view whose top-left is map pixel viewX, viewY; outside the map is black. */
    public static void draw(int viewX, int viewY, Graphics g) {
        g.setClip(0, 0, GraphicsUtil.W, GraphicsUtil.H);
        if (flashMode) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GraphicsUtil.W, GraphicsUtil.H);
        int tx0 = Math.max(0, viewX / TILE);
        int ty0 = Math.max(0, viewY / TILE);
        int tx1 = Math.min(cols - 1, (viewX + 175) / TILE);
        int ty1 = Math.min(rows - 1, (viewY + 207) / TILE);
        for (int ty = ty0; ty <= ty1; ty++) {
            for (int tx = tx0; tx <= tx1; tx++) {
                int i = ty * cols + tx;
                drawTile(g, groundSheet, ground[i], tx * TILE - viewX, ty * TILE - viewY);
                drawTile(g, upperSheet, upper[i], tx * TILE - viewX, ty * TILE - viewY);
            }
        }
    }

    private static void drawTile(Graphics g, Image sheet, byte tile, int x, int y) {
        if (tile < 0 || sheet == null) {
            return;
        }
        int perRow = sheet.getWidth() / TILE;
        int sx = tile % perRow * TILE;
        int sy = tile / perRow * TILE;
        if (sy + TILE <= sheet.getHeight()) {
            g.drawRegion(sheet, sx, sy, TILE, TILE, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Drops the sheets before another map or the title loads. */
    public static void release() {
        groundSheet = null;
        upperSheet = null;
    }
}
