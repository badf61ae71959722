/*
 * Works the shop page (12) with key frames from the world: mask 16 opens the buy list and mask 32
 * opens sub-mode 1, which takes items out of the bag for gold. Each test checks the bag through
 * Device.count and the gold in stats[11] against the 500 a new game starts with. The pick helper
 * sets the amount in the picker before FIRE confirms it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The shop (page 12), opened in the world by the keys that stand in for a merchant.
 */
public class ShopTest {
    private static final int DOWN = 2;
    private static final int LEFT = 4;
    private static final int RIGHT = 8;
    private static final int FIRE = 16384;
    private static final int BACK = 8192;

    @Before
    public void start() {
        Device.newGame();
    }

    /**
     * Opens the picker on the highlighted entry and sets it to n.
     */
    private static void pick(int n) {
        Device.frame(FIRE);
        // Five LEFT presses bring the amount down to its floor; the counts the tests check show
        // the floor is 1, so n - 1 RIGHT presses leave n.
        Device.frames(LEFT, 5);
        Device.frames(RIGHT, n - 1);
    }

    @Test
    public void buyingAddsTheItemsAndTakesTheGold() {
        Device.frame(16);
        // DOWN moves to the second row of the goods, which is item 1; buying 3 at 40 each leaves
        // 500 - 120 = 380 gold and raises the bag from 3 to 6.
        Device.frame(DOWN);
        pick(3);
        Device.frame(FIRE);
        assertEquals(6, Device.count(1));
        assertEquals(500 - 3 * 40, Game.player.stats[11]);
    }

    @Test
    public void tooLittleGoldChangesNothing() {
        Device.frame(16);
        Device.frames(DOWN, 3);
        pick(3);
        Device.frame(FIRE);
        assertEquals(500, Game.player.stats[11]);
        assertEquals(1, Device.count(3));
        // The screen centre takes the refusal's colour while its message is up; BACK clears it and
        // leaves the shop page open.
        assertTrue(Device.pixel(Device.paint(), 120, 160) == 0x70EDF2);
        Device.frame(BACK);
        assertFalse(Device.pixel(Device.paint(), 120, 160) == 0x70EDF2);
        assertEquals(12, DialogBox.currentState);
    }

    @Test
    public void subModeOneTakesTheItemsOutAndBackReturnsToTheWorld() {
        Device.frame(32);
        pick(2);
        Device.frame(FIRE);
        assertEquals(3, Device.count(0));
        assertEquals(500 - 2 * 20, Game.player.stats[11]);
        Device.frame(BACK);
        assertEquals(-1, DialogBox.currentState);
        assertEquals(4, Game.scene);
    }

    @Test
    public void anEmptyListOpensNoPicker() {
        for (int id = 0; id < 6; id++) {
            // Removing ids 0 to 5 empties the sub-mode 1 list, so FIRE has no row to open a picker
            // on and no gold moves.
            Game.player.itemMap.remove(String.valueOf(id));
        }
        Device.frame(32);
        assertEquals(0, State.instance.size());
        Device.frame(FIRE);
        Device.frame(FIRE);
        assertFalse(((Boolean) Device.get("shopPicker")).booleanValue());
        assertEquals(500, Game.player.stats[11]);
    }
}
