import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class WorldTest {
    @Before
    public void newGame() {
        Device.newGame();
    }

    /**
     * Width of the green HP bar on row 44.
     */
    private static int hpBar(Image img) {
        int w = 0;
        // The bar begins at x = 38 and ends at the first pixel that is not pure green.
        while (Device.pixel(img, 38 + w, 44) == 0x00ff00) {
            w++;
        }
        return w;
    }

    @Test
    public void newGameShowsTheWorldWithTheStatusBarFromThePlayersStats() {
        assertEquals(4, Game.scene);
        assertEquals(43, hpBar(Device.paint()));
        Game.player.stats[4] = 50;
        // The bar is redrawn from stats[4] on every paint.
        assertEquals(27, hpBar(Device.paint()));
    }

    /**
     * Top-left pixel of the player's marker (the first frame of the face strip) in the minimap.
     */
    private static int[] marker() {
        Image img = Device.paint();
        // The search covers only the 64 by 64 minimap area.
        for (int y = 4; y < 68; y++) {
            for (int x = 168; x < 232; x++) {
                if (Device.pixel(img, x, y) == 0xff3030) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

    /**
     * Near the field's corner the view stops, so the marker moves over the minimap (in mid-field
     * the minimap scrolls under it instead). 32 pixels are two cells, four minimap pixels; the
     * marker moves along the player's own axis.
     */
    @Test
    public void movingThePlayerMovesItsMarkerOnTheMinimap() {
        // Position 40,40 is near the corner, where the view stops scrolling.
        Game.player.posX = 40;
        Game.player.posY = 40;
        int[] before = marker();
        // Key 8 is RIGHT; eight frames move the player 32 pixels, which is 4 minimap pixels.
        Device.frames(8, 8);
        int[] after = marker();
        assertTrue(before != null && after != null);
        assertEquals(before[0] + 4, after[0]);
        assertEquals(before[1], after[1]);
    }
}
