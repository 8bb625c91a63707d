package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers for the 176x208 screen. Region draws clip to the destination rectangle and
 * leave a full-screen clip behind, so no source rectangle can fall outside its image.
 */
public class GraphicsUtil {
    static final int W = 176;
    static final int H = 208;
    private static final int FADE_STEPS = 8;
    private static int fade;
    private static boolean fadingIn;
    private static int[] rgbLine;

    /** Once per paint, before any drawing. */
    public static void begin(Graphics g) {
        g.setClip(0, 0, W, H);
        g.setFont(Screen.font);
    }

    public static void clear(Graphics g, int rgb) {
        g.setClip(0, 0, W, H);
        g.setColor(rgb);
        g.fillRect(0, 0, W, H);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int rgb) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    /** The alpha sits in the top byte of argb. */
    public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (rgbLine == null || rgbLine.length < w) {
            rgbLine = new int[Math.max(w, W)];
        }
        for (int i = 0; i < w; i++) {
            rgbLine[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            g.drawRGB(rgbLine, 0, w, x, y + j, w, 1, true);
        }
    }

    /**
     * Nested frames: colours[0] is the outer 1-px ring, each further colour is inset by one
     * pixel, and the last colour fills what is left.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int[] colours) {
        g.setClip(0, 0, W, H);
        int last = colours.length - 1;
        for (int i = 0; i < last && w > 0 && h > 0; i++) {
            g.setColor(colours[i]);
            g.drawRect(x, y, w - 1, h - 1);
            x++;
            y++;
            w -= 2;
            h -= 2;
        }
        if (w > 0 && h > 0) {
            g.setColor(colours[last]);
            g.fillRect(x, y, w, h);
        }
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int rgb) {
        g.setColor(rgb);
        g.drawLine(x1, y1, x2, y2);
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        if (img != null) {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawImageAnchored(Graphics g, Image img, int x, int y, int anchor) {
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }

    /** Draws the w x h cell at sx, sy of img at dx, dy: destination, size, source. */
    public static void drawRegion(Graphics g, Image img, int dx, int dy, int w, int h, int sx, int sy) {
        if (img != null) {
            g.setClip(dx, dy, w, h);
            g.drawImage(img, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, W, H);
        }
    }

    /** As drawRegion, with the image mirrored left to right. */
    public static void drawRegionMirrored(Graphics g, Image img, int dx, int dy, int w, int h, int sx, int sy) {
        if (img != null) {
            g.setClip(dx, dy, w, h);
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR,
                    dx - (img.getWidth() - sx - w), dy - sy, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, W, H);
        }
    }

    /** The whole image under the caller's clip; code 1 mirrors it left to right. */
    public static void drawTransformed(Graphics g, Image img, int x, int y, int code) {
        if (img != null) {
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                    code == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws value with the digit cells of img (digit d at d * w). Align 0 starts at x, 1 ends
     * at x, 2 centres on x.
     */
    public static void drawNumber(Graphics g, Image img, int value, int x, int y, int w, int h, int align) {
        String digits = String.valueOf(value);
        int width = digits.length() * w;
        if (align == 1) {
            x -= width;
        } else if (align == 2) {
            x -= width >> 1;
        }
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            if (d >= 0 && d <= 9) {
                drawRegion(g, img, x + i * w, y, w, h, d * w, 0);
            }
        }
    }

    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, W, H);
    }

    public static void startFadeOut() {
        fade = 0;
        fadingIn = false;
    }

    public static void startFadeIn() {
        fade = 0;
        fadingIn = true;
    }

    /** Darkens (fade-out) or lightens (fade-in) the frame one step; false once finished. */
    public static boolean drawFade(Graphics g) {
        if (fade >= FADE_STEPS) {
            return false;
        }
        fade++;
        int alpha = fadingIn ? 255 - fade * 255 / FADE_STEPS : fade * 255 / FADE_STEPS;
        fillAlphaRect(g, 0, 0, W, H, alpha << 24);
        return true;
    }
}
