import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text, boxes, images and the music player. Colours come in pairs: text, then outline (-1 none).
 */
public final class Draw {
    /**
     * Scroll state of the one text that drawString(g, s, rect, ...) scrolls: scrollY counts its
     * frames, scrollX is how far it has moved. Setting both to 0 starts it again.
     */
    public static int scrollX;
    public static int scrollY;

    static javax.microedition.media.Player music;

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static void drawString(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
        g.setFont(Fonts.font);
        if (outline != -1) {
            g.setColor(outline);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Text in rect {x, y, w, h}; text wider than the rect scrolls across it and starts again.
     */
    public static void drawString(Graphics g, String s, short[] rect, int anchor, int color, int outline) {
        int over = Fonts.font.stringWidth(s) - rect[2];
        if (over > 0) {
            // The counters are shared, so two over-wide texts drawn this way in one frame would
            // each advance them.
            scrollY++;
            // Worked example with over 30: frames 1 to 10 hold at 0, then the text moves one pixel
            // per frame until 30 at frame 40 and holds there until frame 61 resets the count.
            scrollX = scrollY < 10 ? 0 : Math.min(scrollY - 10, over);
            if (scrollY > over + 30) {
                scrollY = 0;
            }
        }
        drawString(g, s, -scrollX, rect, anchor, color, outline);
    }

    /**
     * Text in rect, vertically centred and clipped; text wider than the rect starts at its left
     * edge moved by scroll.
     */
    public static void drawString(Graphics g, String s, int scroll, short[] rect, int anchor, int color, int outline) {
        // Saved because clipRect only narrows the clip; it is put back at the end.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(rect[0], rect[1], rect[2], rect[3]);
        // With rect height 18 and fontHeight 14, the text starts 2 pixels down.
        int y = rect[1] + (rect[3] - Fonts.fontHeight) / 2;
        if (Fonts.font.stringWidth(s) > rect[2]) {
            // Over-wide text ignores anchor and starts at the left edge plus scroll, which is 0 or
            // negative.
            drawString(g, s, rect[0] + scroll, y, Graphics.LEFT | Graphics.TOP, color, outline);
        } else if ((anchor & Graphics.HCENTER) != 0) {
            drawString(g, s, rect[0] + rect[2] / 2, y, Graphics.HCENTER | Graphics.TOP, color, outline);
        } else {
            drawString(g, s, rect[0], y, Graphics.LEFT | Graphics.TOP, color, outline);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * In the current colour.
     */
    public static int drawWrapped(Graphics g, String s, int scroll, int x, int y, int w, int h, int anchor) {
        return drawWrapped(g, s, scroll, x, y, w, h, anchor, g.getColor(), -1);
    }

    /**
     * Wraps s to width w ('&' breaks a line), moved up by scroll (0 or less) and clipped to the
     * box. Returns the height of the whole text.
     */
    public static int drawWrapped(Graphics g, String s, int scroll, int x, int y, int w, int h,
                                  int anchor, int color, int outline) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        int lineH = Fonts.fontHeight + 2;
        int lx = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : x;
        int n = s.length();
        int lines = 0;
        int start = 0;
        while (start < n) {
            int end = start;
            // end == start lets the first character through even when it is wider than w, so every
            // line takes at least one character and the loop ends.
            while (end < n && s.charAt(end) != '&'
                    && (end == start || Fonts.font.substringWidth(s, start, end - start + 1) <= w)) {
                end++;
            }
            drawString(g, s.substring(start, end), lx, y + scroll + lines * lineH, anchor, color, outline);
            lines++;
            // A '&' is skipped, not drawn; two in a row give an empty line, and an empty s draws
            // nothing and returns 0.
            start = end < n && s.charAt(end) == '&' ? end + 1 : end;
        }
        g.setClip(cx, cy, cw, ch);
        // Counts every line, including those clipped below the box, so callers can bound the
        // scroll.
        return lines * lineH;
    }

    /**
     * A fixed message box the size of DialogBox's type 0 box, with the labels in the bottom
     * corners. Type 0 is the only one the pages use.
     */
    public static void drawDialog(Graphics g, String text, String ok, String cancel, int type, int color) {
        int w = 210;
        // Room for four lines: with fontHeight 14, h = 16 * 4 + 3 = 67.
        int h = ((Fonts.fontHeight + 2) << 2) + 3;
        int x = (240 - w) / 2;
        int y = (320 - h) / 2;
        fillRect(g, x + 3, y + 3, w - 4, h - 4, 0x70EDF2);
        DialogBox.drawBox(g, x, y, w, h, 0x232524);
        DialogBox.drawBox(g, x + 1, y + 1, w - 2, h - 2, 0x90E8B8);
        DialogBox.drawBox(g, x + 2, y + 2, w - 4, h - 4, 0x147693);
        drawWrapped(g, text, 0, x + 3, y + 5, w - 8, h - 22, 17, color, 0x6A3900);
        if (ok != null) {
            // 36 is LEFT | BOTTOM and 40 RIGHT | BOTTOM, so the labels sit on the box's bottom
            // edge.
            drawString(g, ok, x + 4, y + h - 2, 36, 0xffffff, 0);
        }
        if (cancel != null) {
            drawString(g, cancel, x + w - 4, y + h - 2, 40, 0xffffff, 0);
        }
    }

    /**
     * Null when the resource is missing or cannot be read as an image.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(Draw.class.getResourceAsStream(
                    new StringBuffer().append("/").append(name).append(".png").toString()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks the music track; Game.noTrack (-1, no track) stops it.
     */
    public static void setTrack(int i) {
        // Only a negative index acts here: it closes the player and drops it.
        if (i < 0 && music != null) {
            music.close();
            music = null;
        }
    }
}
