/*
 * Works the skill page (7) and the quest log (8) from the tab pages; four RIGHT presses from the
 * first tab reach the skills and five reach the quests. Skill tests watch stats[27], the free
 * points, and stats[54], the points in skill 0, which starts at level 1 against a cap of 20 and
 * whose each FIRE moves 2 points. Quest tests read the log's private questIndex, questDetail and
 * questRows through Device.get after replacing Game.questState and Game.questNames, which newGame
 * restores for the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * 技能 (page 7) and 任务 (page 8).
 */
public class SkillsQuestsTest {
    private static final int UP = 1;
    private static final int DOWN = 2;
    private static final int RIGHT = 8;
    private static final int FIRE = 16384;
    private static final int BACK = 8192;

    private int[] stats;

    @Before
    public void openTabs() {
        Device.openTabs();
        stats = Game.player.stats;
    }

    /**
     * Lets the pop-up grow, then answers it with 5, which the skill page does not read.
     */
    private static void closePopup() {
        Device.frames(0, 5);
        Device.frame(128);
    }

    @Test
    public void skillPageSpendsFreePointsAndRefusesWithTooFew() {
        Device.frames(RIGHT, 4);
        Device.frame(FIRE);
        // A new game has 30 free points; one FIRE spends 2, so 28 remain and skill 0 holds 2.
        assertEquals(28, stats[27]);
        assertEquals(2, stats[54]);
        stats[27] = 1;
        // With only 1 free point, that point still goes into the skill (3) and the pop-up reports
        // too few points.
        Device.frame(FIRE);
        assertEquals(0, stats[27]);
        assertEquals(3, stats[54]);
        assertEquals("没有足够的技能点", Device.get("title"));
    }

    @Test
    public void skillPageRaisesTheLevelAtTheCapAndGivesTheOvershootBack() {
        Device.frames(RIGHT, 4);
        // 19 + 2 = 21 passes the cap of 20 by 1: the level goes to 2, the skill's points restart
        // at 0, and the 1 point over goes back, giving 28 + 1.
        stats[54] = 19;
        Device.frame(FIRE);
        assertEquals(2, Skills.levels[0]);
        assertEquals(0, stats[54]);
        assertEquals(28 + 1, stats[27]);
        assertEquals("技能提升一级", Device.get("title"));
    }

    @Test
    public void skillPageRefusesSkillsNotLearnedOrAtTheTop() {
        Device.frames(RIGHT, 4);
        // Skill 2 is not learned and skill 3, one row further down, is at the top level; neither
        // takes any points, so all 30 stay free.
        Device.frames(DOWN, 2);
        Device.frame(FIRE);
        assertEquals("技能还未学习", Device.get("title"));
        closePopup();
        assertFalse(DialogBox.visible);
        Device.frame(DOWN);
        Device.frame(FIRE);
        assertEquals("已经到达技能上限", Device.get("title"));
        assertEquals(30, stats[27]);
    }

    @Test
    public void skillBarIsFullAtTheTopLevel() {
        Device.frames(RIGHT, 4);
        Image img = Device.paint();
        // On the top-level row the bar's colour runs right up to its end, which lies between x 17
        // and 18 on row 160.
        assertEquals(0x30A0FF, Device.pixel(img, 131, 212));
        assertEquals(0x30A0FF, Device.pixel(img, 17, 160));
        assertNotEquals(0x30A0FF, Device.pixel(img, 18, 160));
    }

    /**
     * The quest the cursor opens after n presses of key from the top of a freshly opened log, or
     * -1 when nothing opens.
     */
    private static int open(int key, int n) {
        // pushState(8) reopens the log with the cursor at the top; after the count is read, BACK
        // closes the detail so the next call starts clean.
        DialogBox.pushState(8);
        Device.frames(key, n);
        Device.frame(FIRE);
        boolean shown = ((Boolean) Device.get("questDetail")).booleanValue();
        int sel = ((Integer) Device.get("questIndex")).intValue();
        Device.frame(BACK);
        return shown ? sel : -1;
    }

    private static void quests(int n) {
        // Every quest gets state 1, and the names array holds two strings per quest: its title,
        // then its description.
        Game.questState = new byte[n];
        Game.questNames = new String[n * 2];
        for (int i = 0; i < n; i++) {
            Game.questState[i] = 1;
            Game.questNames[i * 2] = "任务" + i;
            Game.questNames[i * 2 + 1] = "说明" + i;
        }
    }

    @Test
    public void questPageOpensTheHighlightedQuest() {
        Device.frames(RIGHT, 5);
        Device.frame(DOWN);
        Device.frame(FIRE);
        assertEquals(1, ((Integer) Device.get("questIndex")).intValue());
        assertTrue(((Boolean) Device.get("questDetail")).booleanValue());
        Device.frame(BACK);
        assertFalse(((Boolean) Device.get("questDetail")).booleanValue());
    }

    @Test
    public void questLogPagesAndWrapsBothWays() {
        Device.frames(RIGHT, 5);
        quests(0);
        // With no quests, neither direction opens anything, and painting the empty log must not
        // throw.
        assertEquals(-1, open(DOWN, 1));
        assertEquals(-1, open(UP, 1));
        Device.paint();

        quests(3);
        // With 3 quests, DOWN 3 wraps from the last row to 0 and UP 1 wraps from 0 to 2.
        assertEquals(2, open(DOWN, 2));
        assertEquals(0, open(DOWN, 3));
        assertEquals(2, open(UP, 1));

        quests(12);
        // With 12 quests the log scrolls past its first page: DOWN 12 wraps back to 0, and UP 7
        // from the top gives 12 - 7 = 5.
        assertEquals(7, open(DOWN, 7));
        assertEquals(11, open(DOWN, 11));
        assertEquals(0, open(DOWN, 12));
        assertEquals(11, open(UP, 1));
        assertEquals(5, open(UP, 7));
        assertEquals(0, open(UP, 12));
    }

    @Test
    public void questLogMarksEachState() {
        // The states are set before the page opens, and the rows read afterwards show 99, 100 and
        // 1 with three different marks.
        Game.questState = new byte[]{99, 100, 1};
        Device.frames(RIGHT, 5);
        String[][] rows = (String[][]) Device.get("questRows");
        assertEquals("寻找草药(未提交)", rows[0][0]);
        assertEquals("山贼来袭(已完成)", rows[1][0]);
        assertEquals("失落的宝剑(未完成)", rows[2][0]);
    }
}
