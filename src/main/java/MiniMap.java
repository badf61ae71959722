import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the engine's minimap: the plain field, one cell per 16x16 map pixels.
 */
public final class MiniMap {
    public static int cellW() {
        return 16;
    }

    public static int cellH() {
        return 16;
    }

    /**
     * Cells x0..x1 across and y0..y1 down, two pixels each: the field in green, outside it dark.
     */
    public static void draw(Graphics g, int x, int y, int x0, int y0, int x1, int y1) {
        // 640 / 16 - 1 = 39, the last field cell.
        int last = Game.FIELD / 16 - 1;
        g.setColor(0x304020);
        g.fillRect(x, y, (x1 - x0 + 1) << 1, (y1 - y0 + 1) << 1);
        int a0 = Math.max(x0, 0);
        int b0 = Math.max(y0, 0);
        g.setColor(0x78B050);
        // Green is clamped to cells 0 to 39: x0 -3 and x1 5 put it at x + 6, 12 pixels wide.
        g.fillRect(x + ((a0 - x0) << 1), y + ((b0 - y0) << 1),
                (Math.min(x1, last) - a0 + 1) << 1, (Math.min(y1, last) - b0 + 1) << 1);
    }
}
