/*
 * Drives the save page (111) and the load page (13) through the system menu with key frames
 * against an in-memory record store, then checks the restored game state and the pop-up title that
 * DialogBox keeps privately. Each test starts a new game and first deletes the "szsg_Name" store,
 * so a save made by an earlier test in the same JVM cannot leak into it. The helpers menu and
 * answer hold the waits the pages need: the menu must grow for four idle frames before it takes
 * keys, and a pop-up for five.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * 存档 (page 111) and 读取记录 (page 13).
 */
public class SaveLoadTest {
    private static final int DOWN = 2;
    private static final int FIRE = 16384;
    private static final int BACK = 8192;

    @Before
    public void start() throws Exception {
        Device.newGame();
        // deleteRecordStore throws when the store does not exist yet, which is the normal case
        // here, so the exception is swallowed.
        try {
            RecordStore.deleteRecordStore("szsg_Name");
        } catch (Exception e) {
            // No store yet.
        }
    }

    /**
     * From the world: the system menu, then its entry at index.
     */
    private static void menu(int index) {
        // BACK opens the system menu and four empty frames let it finish growing; as the tests use
        // it, index 0 reaches the save page and index 1 the load page.
        Device.frame(BACK);
        Device.frames(0, 4);
        Device.frames(DOWN, index);
        Device.frame(FIRE);
    }

    private static void answer(int key) {
        // Five idle frames let the pop-up reach full size; a key pressed earlier is not read as an
        // answer.
        Device.frames(0, 5);
        Device.frame(key);
    }

    @Test
    public void loadingRestoresWhatChangedAfterTheSave() {
        Player saved = Game.player;
        // posX is 100 in the save, so reading 100 after the load proves the position came from the
        // record and not from the live player.
        saved.posX = 100;
        menu(0);
        Device.frame(FIRE);
        assertEquals("保存成功！", Device.get("title"));
        assertTrue(Game.slotUsed[0]);
        answer(FIRE);

        // Each change after the save is checked back after the load: gold returns to 500, item 6
        // is back in the weapon slot (stats[28]) with its attack counted again, the skill level
        // returns to 1, quest 2 to 1, and posX to 100.
        saved.stats[11] = 999;
        saved.unequip((Item) saved.itemMap.get("6"));
        Skills.levels[0] = 3;
        Game.questState[2] = 100;
        saved.posX = 500;

        Device.frame(BACK);
        menu(1);
        Device.frame(FIRE);
        assertEquals(4, Game.scene);
        assertEquals(-1, DialogBox.currentState);
        int[] stats = Game.player.stats;
        assertEquals(500, stats[11]);
        assertEquals(6, stats[28]);
        assertEquals(15, stats[8]);
        assertEquals(1, Skills.levels[0]);
        assertEquals(1, Game.questState[2]);
        assertEquals(100, Game.player.posX);
        assertEquals(5, ((Item) Game.player.itemMap.get("0")).attrs[2]);
        // DialogBox's own player reference must be the loaded Player; otherwise the pages would go
        // on editing the object that was replaced.
        assertSame(Game.player, Device.get("player"));
    }

    @Test
    public void aUsedSlotAsksBeforeItIsOverwritten() {
        menu(0);
        Device.frame(FIRE);
        answer(FIRE);
        Game.player.stats[11] = 777;
        // FIRE on the now used slot asks before overwriting. BACK declines, so the slot's line
        // still shows 500 gold; a second FIRE and an accepting answer write 777.
        Device.frame(FIRE);
        assertEquals("是否覆盖存档？", Device.get("title"));
        answer(BACK);
        assertEquals("等级 1  金币 500", Game.archiveNames()[0]);
        Device.frame(FIRE);
        answer(FIRE);
        assertEquals("等级 1  金币 777", Game.archiveNames()[0]);
    }

    /**
     * Overwriting slot 1 while the record store cannot be opened.
     */
    @Test
    public void aFailedOverwriteShowsTheErrorOnce() {
        menu(0);
        Device.frame(FIRE);
        answer(FIRE);
        Common common = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager working = common.getRecordStoreManager();
        // A manager whose openRecordStore always throws makes the confirmed overwrite fail.
        common.setRecordStoreManager(new MemoryRecordStoreManager() {
            public RecordStore openRecordStore(String name, boolean create)
                    throws RecordStoreNotFoundException {
                throw new RecordStoreNotFoundException(name);
            }
        });
        try {
            Device.frame(FIRE);
            answer(FIRE);
            assertEquals("保存时出现错误！", Device.get("title"));
            // After the error pop-up is answered, no second pop-up follows and the save page stays
            // open.
            answer(FIRE);
            assertFalse(DialogBox.visible);
            assertEquals(111, DialogBox.currentState);
        } finally {
            // Device sets up the emulator only once per JVM, so the working manager has to be put
            // back for the tests that follow.
            common.setRecordStoreManager(working);
        }
    }

    @Test
    public void storyFlagSixtyBlocksSaving() {
        Game.flags[60] = 1;
        menu(0);
        Device.frame(FIRE);
        assertEquals("当前无法保存记录！", Device.get("title"));
        // Calling selectArchive directly with flag 60 set still leaves slot 0 unused.
        Game.selectArchive(1);
        assertFalse(Game.slotUsed[0]);
    }

    @Test
    public void anEmptyOrUnreadableSlotDoesNotLoad() throws Exception {
        Player player = Game.player;
        Game.setScene((byte) 13);
        Device.frame(FIRE);
        assertEquals("没有有效的存档！", Device.get("title"));
        answer(FIRE);

        RecordStore rs = RecordStore.openRecordStore("szsg_Name", true);
        // Three bytes are too short to read as a save; the page must report the error, stay on 13
        // and keep the same Player.
        rs.addRecord(new byte[]{1, 2, 3}, 0, 3);
        rs.closeRecordStore();
        DialogBox.pushState(13);
        Device.frame(FIRE);
        assertEquals("存档读取错误！", Device.get("title"));
        assertEquals(13, DialogBox.currentState);
        assertSame(player, Game.player);
    }
}
