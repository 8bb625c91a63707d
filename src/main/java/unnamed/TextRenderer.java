package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing: outlined and shadowed strings, wrapping, the typed text box, paged text and the
 * scroller. One text is typed at a time; a new text restarts the typing.
 */
public class TextRenderer {
    private static final int W = 176;
    private static final int H = 208;
    private static String boxText;
    private static String[] boxLines;
    private static int boxWidth;
    private static int typed;
    private static int linesPerPage = 1;
    private static int page;
    private static int hold;
    private static String[] pageLines;
    private static String pagesText;
    private static String[] scrollLines;
    private static int scrollY;

    /** x == -1 centres the string on the screen width; outline is the outline colour. */
    public static void drawOutlinedString(Graphics g, String s, int x, int y, int rgb, int outline, int anchor) {
        if (s == null) {
            return;
        }
        if (x == -1) {
            x = W - Screen.font.stringWidth(s) >> 1;
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.setFont(Screen.font);
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(rgb);
        g.drawString(s, x, y, anchor);
    }

    /** The speaker's name on the name plate, with a black shadow. */
    public static void drawShadowString(Graphics g, String s, int rgb, int x, int y, int anchor) {
        drawTextShadow(g, s, x, y, rgb, 0, anchor);
    }

    public static void drawTextShadow(Graphics g, String s, int x, int y, int rgb, int shadow, int anchor) {
        if (s == null) {
            return;
        }
        g.setFont(Screen.font);
        g.setColor(shadow);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(rgb);
        g.drawString(s, x, y, anchor);
    }

    public static void drawString(Graphics g, String s, int rgb, int x, int y, int anchor) {
        if (s != null) {
            g.setFont(Screen.font);
            g.setColor(rgb);
            g.drawString(s, x, y, anchor);
        }
    }

    /** The soft-key labels in the bottom corners; null draws none. */
    public static void drawSoftKeys(Graphics g, String left, String right) {
        int y = H - Screen.fontHeight - 2;
        if (left != null) {
            drawOutlinedString(g, left, 3, y, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            drawOutlinedString(g, right, W - 3 - Screen.font.stringWidth(right), y, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Splits at line breaks and every maxChars characters. */
    public static String[] wrap(String s, int maxChars) {
        Vector out = new Vector();
        if (maxChars < 1) {
            maxChars = 1;
        }
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == '\n' || i - start == maxChars) {
                out.addElement(s.substring(start, i));
                start = i < s.length() && s.charAt(i) == '\n' ? i + 1 : i;
            }
        }
        return toArray(out);
    }

    /** Splits at line breaks and wherever the next word would pass width pixels. */
    public static String[] wrap(String s, Font font, int width) {
        if (s == null) {
            return null;
        }
        Vector out = new Vector();
        int start = 0;
        while (start <= s.length()) {
            int end = start;
            int lastSpace = -1;
            while (end < s.length() && s.charAt(end) != '\n'
                    && font.substringWidth(s, start, end - start + 1) <= width) {
                if (s.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < s.length() && s.charAt(end) != '\n') {
                if (lastSpace > start) {
                    end = lastSpace + 1;
                } else if (end == start) {
                    end++;
                }
                out.addElement(s.substring(start, end));
                start = end;
            } else {
                out.addElement(s.substring(start, end));
                start = end + 1;
            }
        }
        return toArray(out);
    }

    private static String[] toArray(Vector v) {
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    /**
     * Types text into the box a few characters a frame, one page of whole lines at a time; a
     * finished page turns by itself after a short hold. outline draws the text outlined in
     * outlineRgb.
     */
    public static void drawTextBox(Graphics g, String text, int rgb, int x, int y, int w, int h,
            boolean outline, int outlineRgb) {
        if (text == null) {
            return;
        }
        if (!text.equals(boxText) || w != boxWidth) {
            boxText = text;
            boxWidth = w;
            boxLines = wrap(text, Screen.font, w);
            typed = 0;
            page = 0;
            hold = 0;
        }
        int lineHeight = Screen.fontHeight + 2;
        linesPerPage = Math.max(1, h / lineHeight);
        int first = page * linesPerPage;
        int charsLeft = typed;
        for (int i = first; i < boxLines.length && i < first + linesPerPage; i++) {
            String line = boxLines[i];
            if (charsLeft < line.length()) {
                line = line.substring(0, Math.max(0, charsLeft));
            }
            charsLeft -= boxLines[i].length();
            int ly = y + (i - first) * lineHeight;
            if (outline) {
                drawOutlinedString(g, line, x, ly, rgb, outlineRgb, Graphics.TOP | Graphics.LEFT);
            } else {
                drawString(g, line, rgb, x, ly, Graphics.TOP | Graphics.LEFT);
            }
            if (charsLeft < 0) {
                break;
            }
        }
        if (typed < pageLength()) {
            typed += 2;
        } else if (hasMore() && ++hold > 15) {
            nextPage();
        }
    }

    private static int pageLength() {
        int n = 0;
        int first = page * linesPerPage;
        for (int i = first; boxLines != null && i < boxLines.length && i < first + linesPerPage; i++) {
            n += boxLines[i].length();
        }
        return n;
    }

    /** The typed text has fully shown, its last page included. */
    public static boolean isTextComplete() {
        return boxLines != null && typed >= pageLength() && !hasMore();
    }

    /** The page shown has been typed and another follows. */
    public static boolean hasMore() {
        return boxLines != null && typed >= pageLength() && (page + 1) * linesPerPage < boxLines.length;
    }

    /** Every wrapped line of text at once, below each other. */
    public static void drawParagraph(Graphics g, String text, int rgb, int x, int y, int width) {
        String[] lines = wrap(text, Screen.font, width);
        for (int i = 0; i < lines.length; i++) {
            drawString(g, lines[i], rgb, x, y + i * (Screen.fontHeight + 1), Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Forgets the text being typed, so the next one starts from its beginning. */
    public static void reset(boolean keepPage) {
        boxText = null;
        boxLines = null;
        typed = 0;
        hold = 0;
        if (!keepPage) {
            page = 0;
        }
    }

    public static void nextPage() {
        page++;
        typed = 0;
        hold = 0;
    }

    public static void previousPage() {
        if (page > 0) {
            page--;
        }
    }

    public static void resetPage() {
        page = 0;
    }

    /**
     * A long text ("\n" between paragraphs) in screen pages over a plain background; nextPage
     * and previousPage turn them.
     */
    public static void drawPages(Graphics g, String text) {
        GraphicsUtil.clear(g, 866139);
        if (!text.equals(pagesText)) {
            pagesText = text;
            pageLines = wrap(text, Screen.font, W - Fonts.margin);
        }
        int lineHeight = Screen.fontHeight + 2;
        int perPage = (H - 40) / lineHeight;
        int pages = (pageLines.length + perPage - 1) / perPage;
        if (page >= pages) {
            page = pages - 1;
        }
        for (int i = 0; i < perPage && page * perPage + i < pageLines.length; i++) {
            drawOutlinedString(g, pageLines[page * perPage + i], Fonts.margin >> 1, 10 + i * lineHeight, 0xffffff, 0,
                    Graphics.TOP | Graphics.LEFT);
        }
        drawOutlinedString(g, (page + 1) + "/" + pages, -1, H - Screen.fontHeight - 2, 0xffffff, 0, 0);
    }

    /** Sets the text that the scroller (gameState 16) rolls up the screen. */
    public static void startScroller(String text) {
        scrollLines = wrap(text, Screen.font, W - Fonts.margin);
        scrollY = H;
    }

    /** Rolls the text up one pixel a frame on black; true once it has left the screen. */
    public static boolean drawScroller(Graphics g) {
        if (scrollLines == null) {
            return true;
        }
        GraphicsUtil.clear(g, 0);
        int lineHeight = Screen.fontHeight + 2;
        for (int i = 0; i < scrollLines.length; i++) {
            drawOutlinedString(g, scrollLines[i], -1, scrollY + i * lineHeight, 0xffffff, 0, 0);
        }
        return --scrollY + scrollLines.length * lineHeight < 0;
    }

    /** Ends the scroller at once. */
    public static void skip() {
        if (scrollLines != null) {
            scrollY = -scrollLines.length * (Screen.fontHeight + 2);
        }
    }
}
