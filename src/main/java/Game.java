/*
 * Runs the canvas: a thread calls frame and then repaints about every 60 ms, frame reads that
 * frame's keys from KeyInput and acts on scene, and paint draws the same scene. Scene 2 is the
 * title menu, 4 the field, and 8 the system menu; other scenes, and the field while a page is
 * open, hand ticking and painting to DialogBox, whose page stack (currentState, pushState,
 * popState) decides the live page. setScene resets the menu cursor and empties or seeds that
 * stack. newGame fills the static player, skill levels, quest states and flags, and saveRecord and
 * loadRecord write and read them in one fixed byte order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The canvas and the frame loop. Scenes: 2 title, 4 world, 8 system menu, 13 load from the title.
 * The world stands in for the engine's map and scripts: a plain bounded field.
 */
public final class Game extends Canvas implements Runnable {
    /**
     * The field's side in map pixels.
     */
    static final int FIELD = 640;

    /**
     * menuSel indexes these arrays: on the title 0 starts a new game and any other choice loads;
     * in the system menu 3 returns to the field.
     */
    private static final String[] TITLE_MENU = {"开始游戏", "读取记录"};
    private static final String[] SYSTEM_MENU = {"存档", "读取记录", "系统设置", "返回游戏"};
    /**
     * The new game's bag: item id, count.
     */
    private static final short[] START_BAG = {
            0, 5, 1, 3, 2, 2, 3, 1, 4, 4, 5, 2, 6, 1, 7, 1, 8, 1, 9, 1, 10, 1, 11, 1, 12, 1
    };

    /**
     * Null until newGame or a successful loadRecord; the field and saveRecord read it.
     */
    public static Player player;
    public static byte scene;
    public static byte returnScene;
    public static boolean soundOn = true;
    public static boolean miniMapShown = true;
    public static int panX;
    public static int panY;
    /**
     * The music track last played and its loop count; noTrack is the index of no track.
     */
    public static int musicTrack = -1;
    public static int musicLoops;
    /**
     * Passed to Draw.setTrack before each new track, where a negative value closes and drops any
     * running player.
     */
    public static int noTrack = -1;
    /**
     * One entry per save slot, index n - 1 for record n; selectArchive fills it and names
     * together.
     */
    public static boolean[] slotUsed = new boolean[2];
    private static String[] names = new String[2];
    /**
     * Story flags; flags[60] other than 0 blocks saving. Nothing in this program sets them.
     */
    public static byte[] flags = new byte[64];
    /**
     * Name at id * 2, text at id * 2 + 1.
     */
    public static String[] questNames = {
            "寻找草药", "村口的李大娘病了，需要三株草药。",
            "山贼来袭", "打败山上的山贼，回村向村长复命。",
            "失落的宝剑", "铁匠的宝剑被人偷走了，帮他找回来。",
            "送信", "把这封信送到城里的客栈。",
            "藏宝图", "找到藏宝图上标记的地方。",
            "拜师学艺", "去山中寻找隐居的高人，拜他为师。"
    };
    /**
     * 0 unknown, 99 not handed in, 100 done, anything else in progress.
     */
    public static byte[] questState = new byte[6];
    /**
     * Actor.draw indexes this array with look[6], so with one Figure every look[6] must be 0.
     */
    public static Figure[] figures = {new Figure()};

    /**
     * Shared cursor of whichever menu is showing; setScene puts it back to 0 so each menu opens on
     * its first item.
     */
    private static int menuSel;

    /**
     * Loads DialogBox's images, then opens the title with an empty page stack.
     */
    public Game() {
        setFullScreenMode(true);
        DialogBox.loadImages();
        setScene((byte) 2);
    }

    public void run() {
        // Each pass ticks and then paints synchronously through serviceRepaints, so state changes
        // only between paints.
        while (true) {
            long start = System.currentTimeMillis();
            frame();
            repaint();
            serviceRepaints();
            // Pads the pass to about 60 ms: a 25 ms frame sleeps 35 ms, and a 70 ms frame gives
            // -10 and sleeps the minimum of 1 ms.
            long wait = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop and with it the game thread.
                return;
            }
        }
    }

    void frame() {
        // Must come first: it moves the presses queued by the key callbacks into the set that
        // isHeld reports for this whole frame.
        KeyInput.nextFrame();
        // An open DialogBox message updates alongside the scene, not in place of it.
        if (DialogBox.visible) {
            DialogBox.update();
        }
        switch (scene) {
            case 2:
                choose(TITLE_MENU.length);
                // 20480 is fire (16384) plus left soft (4096), so either key confirms the title
                // choice.
                if (KeyInput.isHeld(20480)) {
                    if (menuSel == 0) {
                        newGame();
                    } else {
                        setScene((byte) 13);
                    }
                }
                break;
            case 4:
                // A page on the stack takes the frame; the field moves only when the stack is
                // empty (-1).
                if (DialogBox.currentState != -1) {
                    DialogBox.tick();
                } else {
                    tickWorld();
                }
                break;
            case 8:
                // While page 14 is not on top, for example while a page pushed from the menu is
                // open, that page ticks instead.
                if (DialogBox.currentState != 14) {
                    DialogBox.tick();
                    break;
                }
                // The menu box opens through stepAnim, and keys reach the menu only after
                // isAnimDone reports it finished.
                DialogBox.stepAnim();
                if (!DialogBox.isAnimDone()) {
                    break;
                }
                choose(SYSTEM_MENU.length);
                // Right soft (8192), or confirming item 3, pops page 14 and returns to the field.
                if (KeyInput.isHeld(8192) || (KeyInput.isHeld(20480) && menuSel == 3)) {
                    DialogBox.popState();
                    setScene((byte) 4);
                } else if (KeyInput.isHeld(20480)) {
                    // Items 0, 1 and 2 push pages 111, 13 and 9 on top of page 14, which stays
                    // beneath them.
                    DialogBox.pushState(menuSel == 0 ? 111 : menuSel == 1 ? 13 : 9);
                }
                break;
            // Scenes other than 2, 4 and 8, such as the title's load scene 13, are driven only by
            // the page stack.
            default:
                DialogBox.tick();
                break;
        }
    }

    /**
     * Moves the cursor with wraparound; adding count - 1 instead of subtracting 1 keeps the
     * remainder non-negative: with count 4, up from 0 gives (0 + 3) % 4 = 3, and down from 3 gives
     * 0.
     */
    private static void choose(int count) {
        if (KeyInput.isHeld(1)) {
            menuSel = (menuSel + count - 1) % count;
        } else if (KeyInput.isHeld(2)) {
            menuSel = (menuSel + 1) % count;
        }
    }

    /**
     * Arrows move the player; left soft opens the tab pages, right soft the system menu. Keys 1
     * and 3 stand in for talking to a merchant: the shop in sub-mode 0 or 1.
     */
    private static void tickWorld() {
        // held gives 1 or 0 per arrow, so opposite arrows cancel and each axis moves 4 pixels a
        // frame; the clamp keeps the feet 8 pixels inside the field, so posX 10 with left held
        // becomes max(8, 6) = 8.
        player.posX = Math.max(8, Math.min(FIELD - 8, player.posX + 4 * (held(8) - held(4))));
        player.posY = Math.max(8, Math.min(FIELD - 8, player.posY + 4 * (held(2) - held(1))));
        // Only one action runs per frame, in this order: tab pages, system menu, then shop.
        if (KeyInput.isHeld(4096)) {
            DialogBox.pushState(3);
        } else if (KeyInput.isHeld(8192)) {
            setScene((byte) 8);
        } else if (KeyInput.isHeld(16 | 32)) {
            DialogBox.setSubMode((byte) (KeyInput.isHeld(16) ? 0 : 1));
            returnScene = 4;
            DialogBox.pushState(12);
        }
    }

    /**
     * 1 when the key was pressed since the last frame or is still down, so a held key keeps moving
     * the player and a tap released within a frame still moves once.
     */
    private static int held(int mask) {
        return KeyInput.isHeld(mask) || KeyInput.wasPressed(mask) ? 1 : 0;
    }

    public static void setScene(byte s) {
        scene = s;
        menuSel = 0;
        // Title and field pop pages until currentState is -1, so they start with none open; the
        // system menu pushes page 14 and starts its animation with 192 and 4 * 24 + 16 = 112; the
        // load scene pushes page 13.
        switch (s) {
            case 2:
            case 4:
                while (DialogBox.currentState != -1) {
                    DialogBox.popState();
                }
                break;
            case 8:
                DialogBox.pushState(14);
                DialogBox.startAnim(192, SYSTEM_MENU.length * 24 + 16);
                break;
            case 13:
                DialogBox.pushState(13);
                break;
            default:
                break;
        }
    }

    public void paint(Graphics g) {
        // Resets the clip on every paint because the drawing helpers narrow it.
        g.setClip(0, 0, 240, 320);
        if (scene == 2) {
            drawBackground(g, 0);
            drawMenu(g, TITLE_MENU, 140);
        } else if (scene == 4 && DialogBox.currentState == -1) {
            drawScene(g);
            DialogBox.paintStatus(g);
            DialogBox.paintPrompt(g, 0);
        } else if (scene == 8 && DialogBox.currentState == 14) {
            drawScene(g);
            DialogBox.paintStatus(g);
            // The box follows DialogBox's current animated position and size, and its items appear
            // only once the animation is done, when frame also starts reading keys.
            DialogBox.fillBox(g, DialogBox.offsetX, DialogBox.offsetY, DialogBox.curWidth, DialogBox.curHeight, 0x090908);
            DialogBox.drawBox(g, DialogBox.offsetX, DialogBox.offsetY, DialogBox.curWidth, DialogBox.curHeight, 0x90E8B8);
            if (DialogBox.isAnimDone()) {
                drawMenu(g, SYSTEM_MENU, DialogBox.offsetY + 8);
            }
        } else {
            DialogBox.paintAll(g);
        }
        // The message box paints last, above any scene.
        if (DialogBox.visible) {
            DialogBox.paint(g);
        }
    }

    private static void drawMenu(Graphics g, String[] items, int y) {
        for (int i = 0; i < items.length; i++) {
            // x 120 centres each item on the 240-pixel screen; the selected item is red.
            Draw.drawString(g, items[i], 120, y + i * 24, Graphics.HCENTER | Graphics.TOP,
                    i == menuSel ? 0xff0000 : 0xffffff, 0);
        }
    }

    /**
     * Key callbacks only record masks in KeyInput; frame reads them on the game thread.
     */
    protected void keyPressed(int keyCode) {
        KeyInput.press(mask(keyCode));
    }

    protected void keyReleased(int keyCode) {
        KeyInput.release(mask(keyCode));
    }

    private int mask(int keyCode) {
        // Raw codes are checked first, so -6, -7, -8 and keys 1, 3 and 5 get their own masks even
        // where the device also maps them to a game action; any other key takes its game action's
        // mask, or 0, which leaves KeyInput unchanged.
        switch (keyCode) {
            case -6:
                return 4096;
            case -7:
                return 8192;
            case -8:
                return 32768;
            case KEY_NUM1:
                return 16;
            case KEY_NUM3:
                return 32;
            case KEY_NUM5:
                return 128;
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16384;
            default:
                return 0;
        }
    }

    public static void drawBackground(Graphics g, int color) {
        // Resets the clip so the fill covers the whole 240 by 320 screen whatever clip a helper
        // left.
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * The field under the view, in checked cells; the player is drawn by DialogBox.paintStatus.
     */
    public static void drawScene(Graphics g) {
        drawBackground(g, 0x304020);
        // The field's cells share MiniMap's 16-pixel grid.
        int cell = MiniMap.cellW();
        int vx = Position.mapX();
        int vy = Position.mapY();
        // Starts at the cell holding the view's top-left and stops past the 240 by 320 screen;
        // checkering by (r + c) parity fixes the pattern to the map as the view scrolls. With vx
        // 100 the first column is 6, drawn at 96 - 100 = -4.
        for (int r = vy / cell; r * cell < vy + 320; r++) {
            for (int c = vx / cell; c * cell < vx + 240; c++) {
                g.setColor(((r + c) & 1) == 0 ? 0x78B050 : 0x6CA048);
                g.fillRect(c * cell - vx, r * cell - vy, cell, cell);
            }
        }
    }

    /**
     * drawRegion with the region clamped to the image.
     */
    public static void drawImage(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy,
                                 int anchor, int transform) {
        // Shrinks the region to what lies inside the image from (sx, sy): a 40-wide image with sx
        // 30 and w 16 gives w 10, and an empty or negative region draws nothing.
        w = Math.min(w, img.getWidth() - sx);
        h = Math.min(h, img.getHeight() - sy);
        if (w > 0 && h > 0) {
            g.drawRegion(img, sx, sy, w, h, transform, dx, dy, anchor);
        }
    }

    private static void newGame() {
        player = new Player();
        int[] s = player.stats;
        // selectArchive's summary reads stats[0] and, after skipping 40 bytes (stats 1 to 10),
        // stats[11], so a new game's slot shows 1 and 500.
        s[0] = 1;
        s[4] = 80;
        s[5] = 100;
        s[6] = 30;
        s[7] = 50;
        s[8] = 10;
        s[9] = 6;
        s[10] = 30;
        s[26] = 100;
        s[11] = 500;
        s[27] = 30;
        s[36] = 5;
        // START_BAG holds id and count pairs, and each unit goes through addItem on its own, so
        // the pair 0, 5 adds item 0 five times.
        for (int i = 0; i < START_BAG.length; i += 2) {
            for (int n = 0; n < START_BAG[i + 1]; n++) {
                player.addItem(new Item(START_BAG[i]));
            }
        }
        // itemMap is keyed by the id as a String, as loadRecord also builds it, so "6" finds the
        // item with id 6 from START_BAG.
        player.equip((Item) player.itemMap.get("6"));
        player.posX = FIELD / 2;
        player.posY = FIELD / 2;
        // These arrays are replaced, not cleared; loadRecord sizes its reads by their lengths (4
        // skill levels, 6 quest states, 64 flags), which must match what was saved.
        Skills.levels = new byte[]{1, 1, 0, 4};
        // Quest 0 starts done (100), quest 1 not handed in (99), and the rest in progress (1).
        questState = new byte[]{100, 99, 1, 1, 1, 1};
        flags = new byte[64];
        enterGame();
    }

    /**
     * Enters the game in Game.player: the world with an empty page stack, and its music.
     */
    public static void enterGame() {
        DialogBox.setPlayer(player);
        setScene((byte) 4);
        // Track 0 with loop count -1, which MMAPI's setLoopCount treats as looping without end.
        playMusic(0, -1);
    }

    /**
     * Plays track (the blank placeholder /music0.wav) with loops repeats, when sound is on.
     */
    public static void playMusic(int track, int loops) {
        // The track and loops are remembered even with sound off.
        musicTrack = track;
        musicLoops = loops;
        // Any running player is closed first, so only one exists at a time.
        Draw.setTrack(noTrack);
        if (!soundOn) {
            return;
        }
        try {
            // The resource name is /music followed by the track and .wav; track 0 gives
            // /music0.wav.
            Draw.music = Manager.createPlayer(Game.class.getResourceAsStream(
                    new StringBuffer().append("/music").append(track).append(".wav").toString()), "audio/x-wav");
            Draw.music.setLoopCount(loops);
            Draw.music.start();
        } catch (Exception e) {
            // A machine without audio plays on without music.
        }
    }

    /**
     * Two passes: count the non-zero states to size the array exactly, then fill it with their
     * indices in order; states {100, 99, 1, 0, 0, 1} give {0, 1, 2, 5}, each indexing questNames
     * at id * 2 and id * 2 + 1.
     */
    public static int[] questIds() {
        int n = 0;
        for (int i = 0; i < questState.length; i++) {
            if (questState[i] != 0) {
                n++;
            }
        }
        int[] ids = new int[n];
        n = 0;
        for (int i = 0; i < questState.length; i++) {
            if (questState[i] != 0) {
                ids[n++] = i;
            }
        }
        return ids;
    }

    /**
     * Writes the whole game into record n (1 or 2) of the store; both records are kept in
     * existence so either can be written first.
     */
    public static boolean saveRecord(String store, int n) {
        // Layout, read back by loadRecord in the same order: each stat as an int, posX and posY as
        // ints, the item count as a short, id and count as two shorts per item, then the raw bytes
        // of skill levels, quest states and flags.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < player.stats.length; i++) {
                out.writeInt(player.stats[i]);
            }
            out.writeInt(player.posX);
            out.writeInt(player.posY);
            out.writeShort(player.itemMap.size());
            for (Enumeration e = player.itemMap.elements(); e.hasMoreElements(); ) {
                Item item = (Item) e.nextElement();
                out.writeShort(item.attrs[0]);
                out.writeShort(item.attrs[2]);
            }
            out.write(Skills.levels);
            out.write(questState);
            out.write(flags);
            byte[] data = bytes.toByteArray();
            // The store is created if absent, and empty placeholders are added until records 1 and
            // 2 exist, since setRecord throws for an id not yet added.
            RecordStore rs = RecordStore.openRecordStore(store, true);
            while (rs.getNumRecords() < 2) {
                rs.addRecord(new byte[0], 0, 0);
            }
            rs.setRecord(n, data, 0, data.length);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads record n into the game; false, with the game unchanged, when it is missing, empty or
     * unreadable.
     */
    public static boolean loadRecord(String store, int n) {
        // Everything is read into a new Player and local arrays, and the statics are assigned only
        // after the last read, so a short or corrupt record throws before the game changes.
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            // An empty placeholder has no bytes to read, so a read throws and false is returned.
            byte[] data = rs.getRecord(n);
            rs.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            Player p = new Player();
            for (int i = 0; i < p.stats.length; i++) {
                p.stats[i] = in.readInt();
            }
            p.posX = in.readInt();
            p.posY = in.readInt();
            for (int k = in.readShort(); k > 0; k--) {
                // Each item is rebuilt from its id, given its saved count and keyed by its id as a
                // String.
                Item item = new Item(in.readShort());
                item.attrs[2] = in.readShort();
                p.itemMap.put(String.valueOf(item.attrs[0]), item);
            }
            byte[] levels = new byte[Skills.levels.length];
            byte[] quests = new byte[questState.length];
            byte[] story = new byte[flags.length];
            in.readFully(levels);
            in.readFully(quests);
            in.readFully(story);
            player = p;
            Skills.levels = levels;
            questState = quests;
            flags = story;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Refreshes both slots; record n fills index n - 1.
     */
    public static void loadArchive() {
        selectArchive(1);
        selectArchive(2);
    }

    /**
     * Reads slot n again: whether it holds a record, and its summary.
     */
    public static void selectArchive(int n) {
        byte[] data = null;
        try {
            RecordStore rs = RecordStore.openRecordStore("szsg_Name", false);
            data = rs.getRecord(n);
            rs.closeRecordStore();
        } catch (Exception e) {
            // No store or no such record: the slot is empty.
        }
        // A non-empty record starts with the damaged text and an empty one with the no-record
        // text; the summary replaces it only if both ints are read, so a null or short record
        // keeps it.
        slotUsed[n - 1] = data != null && data.length > 0;
        names[n - 1] = slotUsed[n - 1] ? "存档已损坏" : "没有记录";
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int level = in.readInt();
            // Skips stats 1 to 10, 40 bytes, to reach stats[11].
            in.skipBytes(40);
            names[n - 1] = new StringBuffer().append("等级 ").append(level)
                    .append("  金币 ").append(in.readInt()).toString();
        } catch (Exception e) {
            // Keeps the text above.
        }
    }

    /**
     * Returns the array itself, so later selectArchive calls change what the caller holds.
     */
    public static String[] archiveNames() {
        return names;
    }
}
