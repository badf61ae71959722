/*
 * Holds a figure's map-pixel position, look bytes and three-colour palette, and draws it through
 * the Figure chosen by look[6], placed relative to the view origin from Position.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Something standing on the field. Positions are map pixels.
 */
public class Actor {
    public int posX;
    public int posY;
    /**
     * look[6] indexes Game.figures.
     */
    public byte[] look = new byte[7];
    public short[] palette = {0x0FCA, 0x036C, 0x0533};
    /**
     * Walk state handed to Figure.load each draw: [0] the frame drawn, [1] the calls since the
     * last step.
     */
    private short[] frame = new short[2];

    public int tileX() {
        return posX;
    }

    public int tileY() {
        return posY;
    }

    public void draw(Graphics g) {
        Figure fig = Game.figures[look[6]];
        fig.load(0, frame);
        fig.draw(g, 0, frame[0], posX - Position.mapX(), posY - Position.mapY(), false, palette);
    }
}
