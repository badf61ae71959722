/*
 * Drives the system menu (scene 8, page 14), the settings page (9) and the pop-up box with key
 * frames and checks the scene, the current page and the private pop-up fields read through
 * Device.get. Every test starts from a new game in the world; openMenu asserts that four idle
 * frames are enough for the menu to finish growing. The pop-up tests call DialogBox.show directly
 * and check which key each button layout accepts and which result code it leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The system menu (scene 8, page 14), 系统设置 (page 9) and the pop-up box.
 */
public class SystemMenuTest {
    private static final int UP = 1;
    private static final int DOWN = 2;
    private static final int LEFT = 4;
    private static final int RIGHT = 8;
    private static final int FIRE = 16384;
    private static final int SOFT_LEFT = 4096;
    private static final int BACK = 8192;

    @Before
    public void start() {
        Device.newGame();
    }

    private static void openMenu() {
        Device.frame(BACK);
        Device.frames(0, 4);
        assertTrue(DialogBox.isAnimDone());
    }

    private static int get(String name) {
        return ((Integer) Device.get(name)).intValue();
    }

    @Test
    public void systemMenuGrowsThenOpensItsPages() {
        Device.frame(BACK);
        assertEquals(8, Game.scene);
        // FIRE on the menu's first frame enters page 14; each page then opened from it returns to
        // 14 on BACK, except the load page, whose BACK leaves for scene 2.
        Device.frame(FIRE);
        assertEquals(14, DialogBox.currentState);
        Device.frames(0, 4);
        Device.frame(FIRE);
        assertEquals(111, DialogBox.currentState);
        Device.frame(BACK);
        assertEquals(14, DialogBox.currentState);
        Device.frames(0, 4);
        Device.frames(DOWN, 2);
        Device.frame(FIRE);
        assertEquals(9, DialogBox.currentState);
        Device.frame(BACK);
        assertEquals(14, DialogBox.currentState);
        Device.frame(UP);
        Device.frame(FIRE);
        assertEquals(13, DialogBox.currentState);
        Device.frame(BACK);
        assertEquals(2, Game.scene);

        Device.newGame();
        openMenu();
        // UP from the menu's starting row picks the entry that resumes the world in scene 4 with
        // no page open; BACK on the open menu also stays in scene 4.
        Device.frame(UP);
        Device.frame(FIRE);
        assertEquals(4, Game.scene);
        assertEquals(-1, DialogBox.currentState);
        openMenu();
        Device.frame(BACK);
        assertEquals(4, Game.scene);
    }

    @Test
    public void settingsRowsSwitchSoundAndMinimapAndReturnToTheTitle() {
        openMenu();
        Device.frames(DOWN, 2);
        Device.frame(FIRE);
        // On the settings rows RIGHT turns an option off and LEFT turns it back on; the first row
        // is sound, the second the minimap.
        Device.frame(RIGHT);
        assertFalse(Game.soundOn);
        Device.frame(LEFT);
        assertTrue(Game.soundOn);
        assertEquals(0, Game.musicTrack);

        Device.frame(DOWN);
        Device.frame(RIGHT);
        assertFalse(Game.miniMapShown);
        Device.frame(LEFT);
        assertTrue(Game.miniMapShown);

        // The third row asks first: BACK declines and stays on page 9, while FIRE after the pop-up
        // has grown returns to the title scene 2 with no page.
        Device.frame(DOWN);
        Device.frame(FIRE);
        assertTrue(DialogBox.visible);
        Device.frames(0, 5);
        Device.frame(BACK);
        assertFalse(DialogBox.visible);
        assertEquals(9, DialogBox.currentState);
        Device.frame(FIRE);
        Device.frames(0, 5);
        Device.frame(FIRE);
        assertEquals(2, Game.scene);
        assertEquals(-1, DialogBox.currentState);
    }

    @Test
    public void theMinimapSlidesOutAndBack() {
        Game.miniMapShown = false;
        // The minimap's pan moves on paint and not on frame; twelve paints take it fully out to 90
        // and -90 and twelve more bring it back to 0.
        for (int i = 0; i < 12; i++) {
            Device.paint();
        }
        assertEquals(90, Game.panX);
        assertEquals(-90, Game.panY);
        Game.miniMapShown = true;
        for (int i = 0; i < 12; i++) {
            Device.paint();
        }
        assertEquals(0, Game.panX);
        assertEquals(0, Game.panY);
    }

    @Test
    public void popupGrowsBeforeItTakesKeysThenAnswers() {
        DialogBox.show("提示", "确定", "取消", 1);
        // While the box grows it ignores keys: after four SOFT_LEFT frames it is still shown at
        // width 200, and one more idle frame brings it to its full 210 by 145.
        Device.frames(SOFT_LEFT, 4);
        assertTrue(DialogBox.visible);
        assertEquals(200, get("dialogWidth"));
        Device.frame(0);
        assertEquals(210, get("dialogWidth"));
        assertEquals(145, get("dialogHeight"));
        Device.frame(SOFT_LEFT);
        assertEquals(1, get("result"));

        DialogBox.show("提示", "确定", "取消", 0);
        Device.frames(0, 5);
        // With layout 0, FIRE leaves result 3 and BACK result 2.
        Device.frame(FIRE);
        assertEquals(3, get("result"));
        DialogBox.show("提示", "确定", "取消", 0);
        Device.frames(0, 5);
        Device.frame(BACK);
        assertEquals(2, get("result"));

        // With layout 3 and no second button, FIRE, mask 128 and BACK do not close the box; only
        // SOFT_LEFT answers it, with 1.
        DialogBox.show("提示", "确定", null, 3);
        Device.frames(0, 7);
        Device.frame(FIRE);
        Device.frame(128);
        Device.frame(BACK);
        assertTrue(DialogBox.visible);
        Device.frame(SOFT_LEFT);
        assertEquals(1, get("result"));
    }

    @Test
    public void popupScrollsTextTallerThanTheBox() {
        // The ampersands split the text into ten lines, taller than the box, so it can scroll.
        DialogBox.show("一&二&三&四&五&六&七&八&九&十", "确定", null, 4);
        Device.frames(0, 5);
        Device.paint();
        // One DOWN moves the text up by one line of fontHeight + 2 pixels; the second UP leaves it
        // at 0, so it never scrolls above the top.
        Device.frame(DOWN);
        assertEquals(-(Fonts.fontHeight + 2), get("scrollOffset"));
        Device.frame(UP);
        Device.frame(UP);
        assertEquals(0, get("scrollOffset"));
    }
}
