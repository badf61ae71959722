/*
 * Drives the game's tab pages as a user would, passing key bit masks to Device.frame after
 * openTabs has run before each test. Each test then checks the player's stats array, Device's
 * named fields and item counts, and the page held in State.instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * 属性, 物品, 装备 and 特殊, from the world's left soft key, with keys as a user gives them.
 */
public class TabPagesTest {
    /**
     * Key codes are single bit masks, so one frame can carry a single press.
     */
    private static final int DOWN = 2;
    private static final int LEFT = 4;
    private static final int RIGHT = 8;
    private static final int FIRE = 16384;
    private static final int BACK = 8192;

    private int[] stats;

    @Before
    public void openTabs() {
        Device.openTabs();
        stats = Game.player.stats;
    }

    private static boolean messageShown() {
        // A message counts as shown only when the pixel at (120,160) of a fresh paint is exactly
        // this colour.
        return Device.pixel(Device.paint(), 120, 160) == 0x70EDF2;
    }

    @Test
    public void attributesPageSwapsEquipmentWithTheLevelCheck() {
        Device.frame(FIRE);
        Device.frame(DOWN);
        // The stat change is previewed before the choice is confirmed.
        assertEquals(10, ((short[]) Device.get("statDelta"))[5]);
        Device.frame(FIRE);
        assertEquals(6, stats[28]);
        assertTrue(messageShown());
        Device.frame(BACK);
        Device.frame(DOWN);
        Device.frame(FIRE);
        assertEquals(8, stats[28]);
        // 15, less 5 from the item removed, plus 2 from the new one, gives 12, which matches the
        // text checked next.
        assertEquals(15 - 5 + 2, stats[8]);
        assertEquals("12", ((String[]) Device.get("statTexts"))[0]);
    }

    @Test
    public void itemsPageUsesAnItemUpToTheMax() {
        Device.frame(RIGHT);
        Device.frame(FIRE);
        Device.frame(FIRE);
        assertEquals(100, stats[4]);
        assertEquals(4, Device.count(0));
    }

    @Test
    public void itemsPageSellsWithinThePickersBounds() {
        Device.frame(RIGHT);
        Device.frame(FIRE);
        Device.frame(DOWN);
        Device.frame(FIRE);
        Device.frame(LEFT);
        // LEFT from the smallest count leaves it at 1, the lower bound.
        assertEquals(1, ((Integer) Device.get("count")).intValue());
        // Nine more presses stop at the upper bound, which must be 5 since all five items are
        // sold.
        Device.frames(RIGHT, 9);
        Device.frame(FIRE);
        // 500 plus half of five items at 20 each gives 550.
        assertEquals(500 + 5 * 20 / 2, stats[11]);
        assertEquals(0, Device.count(0));
        assertEquals(5, State.instance.size());
    }

    @Test
    public void itemsPageScrollsAndRefusesAnItemThatCannotBeUsed() {
        Device.frame(RIGHT);
        Device.frames(DOWN, 5);
        assertEquals(1, State.instance.offset());
        assertEquals("兽皮", State.instance.current().name());
        Device.frame(FIRE);
        assertTrue(messageShown());
        Device.frame(FIRE);
        assertFalse(((Boolean) Device.get("actionMenu")).booleanValue());
        Device.frame(BACK);
        assertFalse(messageShown());
        assertEquals(2, Device.count(5));
    }

    @Test
    public void equipmentPageUnequipsEquipsAndChecksTheLevel() {
        Device.frames(RIGHT, 2);
        Device.frame(FIRE);
        Device.frame(FIRE);
        // Unequipping leaves -1 in this slot and takes stats[8] from 15 to 10.
        assertEquals(-1, stats[28]);
        assertEquals(10, stats[8]);
        Device.frame(FIRE);
        Device.frame(FIRE);
        assertEquals(6, stats[28]);
        assertEquals(15, stats[8]);
        Device.frame(DOWN);
        Device.frame(FIRE);
        Device.frame(FIRE);
        assertEquals(6, stats[28]);
        assertTrue(messageShown());
    }

    @Test
    public void specialPageListsEverySpecialItem() {
        Device.frames(RIGHT, 3);
        assertEquals(2, State.instance.size());
        assertEquals("令牌", State.instance.at(0).name());
        // The page holds two entries, but the second is empty.
        assertNull(State.instance.at(1));
        Device.frame(DOWN);
        assertEquals(1, State.instance.index());
        Device.frame(BACK);
        assertEquals(-1, DialogBox.currentState);
    }
}
