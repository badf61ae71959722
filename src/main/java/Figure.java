import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the engine's sprite renderer: a plain figure in the palette's colours with a
 * four-frame walk.
 */
public final class Figure {
    /**
     * out[0] is the frame to draw; out[1] counts the frames shown, so the walk advances every
     * fourth call.
     */
    public void load(int action, short[] out) {
        // With out[1] starting at 0, every fourth call moves the frame on, and frames run 0, 1, 2,
        // 3, 0.
        if (++out[1] >= 4) {
            out[1] = 0;
            out[0] = (short) ((out[0] + 1) & 3);
        }
    }

    /**
     * Anchored at its feet (x, y). Palette entries are 0x0RGB: head, body, legs.
     */
    public void draw(Graphics g, int action, int frame, int x, int y, boolean flip, short[] palette) {
        int step = (frame & 1) << 1;
        g.setColor(rgb(palette[2]));
        g.fillRect(x - 5, y - 8 + step, 4, 8 - step);
        g.fillRect(x + 1, y - 6 - step, 4, 6 + step);
        g.setColor(rgb(palette[1]));
        g.fillRect(x - 6, y - 22, 12, 14);
        g.setColor(rgb(palette[0]));
        g.fillRect(x - 4, y - 30, 8, 8);
    }

    private static int rgb(short c) {
        // Each 4-bit channel times 17 fills 8 bits: 0xF gives 255, 0x8 gives 136.
        return ((c >> 8 & 15) * 17 << 16) | ((c >> 4 & 15) * 17 << 8) | (c & 15) * 17;
    }
}
