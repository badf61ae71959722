/*
 * Fixes one medium system font for all text, with its line height and a wide character's width for
 * layout.
 */
import javax.microedition.lcdui.Font;

public final class Fonts {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int fontHeight = font.getHeight();
    /**
     * Width of one Chinese character.
     */
    public static final int cellSize = font.charWidth('国');
}
