/*
 * Drives the in-game menu screens and a modal message box from static state. A stack of numeric
 * states decides which screen tick() updates, and paintAll draws every stacked screen from the
 * bottom up. pushState also resets each screen's fields when that screen is entered. tick() and
 * update() read keys through KeyInput each frame. Several screens open a message with show() and
 * then wait until result becomes positive, which update() sets when the box closes. The shared
 * list model menuState, the byte cursors and the paged quest cursor hold the selection between
 * frames, while paintStatus draws the HUD bars and minimap apart from the menu stack.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox {
    /**
     * Shared list model for the current screen. pushState and the tick branches reopen it with a
     * list id and read index(), current(), offset() and visible(), so the open screen and its
     * painter see the same selection.
     */
    private static State menuState = State.instance;
    /**
     * Last tab index that handleInput acted on. Only a difference from menuData[0] triggers a tab
     * switch, and pushState(3) puts both back to 0.
     */
    private static byte lastState = 0;

    /**
     * Six tab labels: attributes, items, equipment, special, skills and tasks. Their count sets
     * the wrap range of menuData, and tab k maps to state 3 + k in handleInput.
     */
    private static String[] tabNames = {
            "属性", "物品", "装备", "特殊", "技能", "任务"
    };

    /**
     * Tab cursor in the three-byte layout that pollDirection reads: [0] is the selected index, [1]
     * the entry count and [2] the mode. Mode 0 steps with keys 4 and 8.
     */
    private static byte[] menuData = new byte[3];
    static {
        initCursor(menuData, tabNames.length, 0);
    }

    /**
     * Set by show() and cleared by update() once a result is chosen.
     */
    public static boolean visible;
    /**
     * Current box size. It grows toward maxWidth and maxHeight in update(), and paint() draws only
     * the frame until both are reached.
     */
    private static int dialogWidth;
    private static int dialogHeight;
    /**
     * Outcome of the last message box: 0 while open or right after show(), 1 for the key 4096
     * confirm, 2 for cancel, and 3 for the key 128 or 16384 confirm. Closing does not clear it, so
     * screens poll it after their show() until it becomes positive.
     */
    private static int result;
    private static int maxWidth;
    private static int maxHeight;
    private static String title;
    private static String okText;
    private static String cancelText;
    /**
     * Vertical text scroll in pixels, 0 or negative. update() moves it one line, font height + 2,
     * at a time.
     */
    private static int scrollOffset;
    /**
     * Height of the wrapped title from the last paint(). update() compares it with the text area,
     * dialogHeight - 22, to decide whether scrolling is possible.
     */
    private static int textHeight;
    /**
     * Types 0, 1, 3 and 4 pick the size in show(). Type 3 also moves the text down 25 pixels and
     * ignores the key 128/16384 confirm, and type 4 draws its text without the colored style.
     */
    private static int dialogType = 0;

    /**
     * State of the centered panel animation run by startAnim and stepAnim: the current size, the
     * target size, and the top-left corner that keeps the panel centered on the 240x320 screen.
     */
    public static int offsetX;
    public static int offsetY;
    public static int curWidth;
    public static int curHeight;
    public static int targetWidth;
    public static int targetHeight;

    /**
     * Screen stack: stateStack[0..stackTop] holds the open screens, currentState mirrors the top
     * entry and prevState the one below it, or -1. stackTop is -1 when the stack is empty, and at
     * most 15 states fit.
     */
    private static int prevState;
    static int currentState;
    private static int[] stateStack = new int[15];
    private static int stackTop = -1;

    private static Player player;

    /**
     * Scratch rectangle {x, y, w, h} shared by the painters; each use assigns it before reading
     * it.
     */
    private static short[] panelRect;

    /**
     * Counter cycled from 0 to 6, one step per tick().
     */
    private static int shakeX;
    /**
     * Formatted stat strings for the attribute screen. loadStats fills them and refreshStats
     * overwrites some; entries 7 to 9 hold current/max pairs.
     */
    private static String[] statTexts = new String[13];

    /**
     * Receives the frame that Figure.load writes for the portrait in paintDetail; frameOut[0] is
     * then passed to draw.
     */
    private static short[] frameOut = new short[2];
    /**
     * True while the attribute screen shows the equipment chooser instead of its slot list.
     */
    private static boolean choosingEquip = false;
    /**
     * Set when equip() returns false. It blocks other input on the attribute and equipment screens
     * until key 8192 is pressed.
     */
    private static boolean lowLevelMsg = false;

    /**
     * Stat change preview for the highlighted equipment; paintDetail reads entries 2, 4, 5, 6 and
     * 9.
     */
    private static short[] statDelta = new short[12];
    private static boolean cannotUseMsg = false;

    private static String noUseText = "不能使用";

    /**
     * Two-option popup for items and equipment. A selIndex of 0 uses or equips the item, and 1
     * opens the sell count picker.
     */
    private static boolean actionMenu;

    private static int selIndex;

    private static boolean sellPicker;

    /**
     * Quantity in the sell picker, kept between 1 and the item's maxCount().
     */
    private static int count = 1;

    private static boolean unequipPrompt = false;
    private static String confirmText = "已装备物品，是否卸载？";

    /**
     * Cursor over the four skill rows. It uses mode 1, so keys 1 and 2 move it.
     */
    private static byte[] skillCursor = new byte[3];

    private static int slotIndex = -1;

    /**
     * Points added per confirm on the skill screen. Each tick where KeyInput.wasPressed(20480) is
     * true raises it by one, and any other tick resets it to 2.
     */
    private static int skillPoints = 1;

    /**
     * Open messages of the skill screen. While any of them is set, tick waits for result > 0 and
     * then clears all four.
     */
    private static boolean noPointsMsg;
    private static boolean maxedMsg;
    private static boolean levelUpMsg;
    private static boolean notLearnedMsg;

    /**
     * Cursor that pushState(23) sets up.
     */
    private static byte[] buf2 = new byte[3];

    /**
     * One row per quest: [0] is the name with a status suffix and [1] the description.
     */
    private static String[][] questRows;

    /**
     * Paged cursor for the quest list: [0] screen row, [1] page, [2] page count, [3] rows per page
     * (5), [4] rows on the last page, [7] font height and [8] scroll shift within the page.
     * getCursorIndex and getCursorAbs turn these into list positions.
     */
    private static byte[] gridBuf = new byte[9];

    private static boolean questDetail;
    private static int questIndex = 0;

    /**
     * Settings cursor, set up in mode 1 over menuLabels.
     */
    private static byte[] menuBuf = new byte[3];

    /**
     * Settings rows: sound, show minimap, and return to the main menu. Rows 0 and 1 get an on or
     * off suffix when painted.
     */
    private static String[] menuLabels = {
            "声音", "显示小地图", "返回主菜单"
    };
    static {
        initCursor(menuBuf, menuLabels.length, 1);
    }

    /**
     * Only setMode and getMode touch this value.
     */
    private static byte modeByte;
    /**
     * Shop mode. With 0 the shop opens list 9 and adds bought items; with 1 it opens list 10 and
     * removes items. setSubMode must set it before pushState(12).
     */
    private static byte subModeByte = 0;

    private static boolean shopPicker = false;

    /**
     * Shop message for too little gold; it takes all input until key 8192 is pressed.
     */
    private static boolean noGoldMsg = false;
    private static String msgText = "金币不足";

    /**
     * Buy amount, kept between 1 and 999.
     */
    private static int amount = 1;

    /**
     * Load screen messages; each waits until its box has a result.
     */
    private static boolean noSaveMsg;

    private static boolean loadErrorMsg;

    /**
     * Set while the return-to-main-menu question is open on the settings screen.
     */
    private static boolean quitPrompt;

    /**
     * HUD overlay, minimap face strip and skill bar fill, each loaded once by loadImages.
     */
    private static Image bgImage;
    private static Image faceImage;
    private static Image expImage;

    /**
     * One frame of faceImage, a tenth of its width, and half of that frame; the halves center the
     * face on the minimap marker.
     */
    private static int faceW;
    private static int faceH;
    private static int faceHalfW;
    private static int faceHalfH;

    /**
     * Minimap window: the map cell under the position, and the top-left cell drawn, which stays 0
     * until the cell reaches 10.
     */
    private static int mapCellX = 0;
    private static int mapCellY = 0;
    private static int mapOffX = 0;
    private static int mapOffY = 0;

    /**
     * Save screen messages. tick checks them in the order saved, blocked, overwrite, error before
     * it reads the slot keys.
     */
    private static boolean overwritePrompt;
    private static boolean saveErrorMsg;
    private static boolean saveBlockedMsg;
    private static boolean savedMsg;

    /**
     * Selected save slot, 0 or 1. The record numbers passed to Game are archiveSlot + 1.
     */
    private static int archiveSlot;

    /**
     * Slot labels from Game.archiveNames(), refreshed on entering the load and save screens and
     * after a save.
     */
    private static String[] archiveNames;

    public static boolean ready = false;

    static {
        short[] screenRect = {0, 0, 240, 320};
        byte[] keyPair = {0, 0};
        short[] scrollUpRect = new short[]{
                191, 133, 9, 9
        };
        short[] scrollDownRect = new short[]{
                191, 195, 9, 9
        };
        short[] leftKeyRect = new short[]{
                11, 293, 35, 26
        };
        short[] rightKeyRect = new short[]{
                193, 293, 35, 26
        };
        String[] itemTabs = new String[]{
                "道 具", "任务物品"
        };
        String[] quickActions = new String[]{
                "使用", "快捷", "丢弃"
        };
        String[] stackActions = new String[]{
                "使用", "合并", "登录", "详细", "丢弃"
        };
        String[] useActions = new String[]{
                "使用", "详细", "丢弃"
        };
        String[] mergeActions = new String[]{
                "使用", "合并", "详细", "丢弃"
        };
        String[] infoActions = new String[]{
                "详细", "丢弃"
        };
    }

    /**
     * Total entry count of a paged cursor: the full pages times the rows per page, plus the rows
     * on the last page. With 12 quests, [2] = 3, [3] = 5 and [4] = 2 give 2 * 5 + 2 = 12. With no
     * pages the count is 0.
     */
    private static int getCursorIndex(byte[] cur) {
        if (cur[2] == 0) {
            return 0;
        }
        return (cur[2] - 1) * cur[3] + cur[4];
    }

    /**
     * Rows on the current page [1]: [4] on the last page and [3] on any other, or 0 when there are
     * no pages. For 12 quests, page 2 has 2 rows and pages 0 and 1 have 5.
     */
    private static byte getCursorRow(byte[] cur) {
        if (cur[2] == 0) {
            return 0;
        }
        if (cur[1] == cur[2] - 1) {
            return cur[4];
        }
        return cur[3];
    }

    /**
     * List index of the highlighted entry: the page start [1] * [3], plus the shift [8], plus the
     * row [0]. Page 1, shift 2 and row 4 give 5 + 2 + 4 = 11.
     */
    private static byte getCursorAbs(byte[] cur) {
        return (byte) (cur[1] * cur[3] + cur[8] + cur[0]);
    }

    /**
     * List index of the first row drawn: the same sum without the row [0].
     */
    private static byte getCursorRowOffset(byte[] cur) {
        return (byte) (cur[1] * cur[3] + cur[8]);
    }

    /**
     * Resets a three-byte cursor to index 0 and stores the entry count and the mode that
     * pollDirection uses.
     */
    private static void initCursor(byte[] arr, int count, int mode) {
        arr[0] = 0;
        arr[1] = (byte) count;
        arr[2] = (byte) mode;
    }

    /**
     * Reads one frame of keys for a simple cursor. The mode in pos[2] picks the pair of keys that
     * moves pos[0] with wraparound: mode 0 uses 4 and 8, mode 1 uses 1 and 2. Either way the code
     * names the key seen: 1 gives -4, 2 gives -5, 4 gives -7, 8 gives -6, and none gives -3.
     */
    private static int pollDirection(byte[] pos) {
        int code = -3;

        if ((pos[2] == 0 && KeyInput.isHeld(4)) ||
                (pos[2] == 1 && KeyInput.isHeld(1))) {
            // Stepping back from 0 wraps to the last entry; with 6 entries, 0 becomes 5.
            pos[0] = --pos[0] < 0 ? (byte)(pos[1] - 1) : pos[0];
            if (pos[2] == 0) {
                code = -7;
            }
            if (pos[2] == 1) {
                code = -4;
            }
        }

        if ((pos[2] == 0 && KeyInput.isHeld(8)) ||
                (pos[2] == 1 && KeyInput.isHeld(2))) {
            // Stepping past the last entry wraps to 0.
            pos[0] = ++pos[0] > pos[1] - 1 ? (byte)0 : pos[0];
            if (pos[2] == 0) {
                code = -6;
            }
            if (pos[2] == 1) {
                code = -5;
            }
        }

        // The off-axis keys only report a code and leave pos[0] as it is. A later match replaces
        // an earlier code.
        if ((pos[2] == 0 && KeyInput.isHeld(1)) ||
                (pos[2] == 1 && KeyInput.isHeld(4))) {
            if (pos[2] == 0) {
                code = -4;
            }
            if (pos[2] == 1) {
                code = -7;
            }
        }

        if ((pos[2] == 0 && KeyInput.isHeld(2)) ||
                (pos[2] == 1 && KeyInput.isHeld(8))) {
            if (pos[2] == 0) {
                code = -5;
            }
            if (pos[2] == 1) {
                code = -6;
            }
        }

        // Confirm (20480) gives -1 and cancel (8192 or 32768) gives -2. Both are checked after the
        // directions, so they override any direction code, and cancel counts only when confirm is
        // not held.
        if (KeyInput.isHeld(20480)) {
            code = -1;
        }
        else if (KeyInput.isHeld(8192) || KeyInput.isHeld(32768)) {
            code = -2;
        }

        return code;
    }

    /**
     * Runs the tab bar that the menu screens share. It moves menuData with keys 4 and 8, and when
     * the tab index changes it replaces the top state with 3 + index. Cancel pops the top state
     * and sets scene 4. It returns true when it changed the screen, so the caller skips its own
     * input for that frame.
     */
    private static boolean handleInput() {
        int dir = pollDirection(menuData);
        byte newState;

        // Comparing with lastState makes the switch fire once per change. Popping before pushing
        // puts the new tab in the old tab's place on the stack, and pushState resets the new
        // screen.
        if ((newState = menuData[0]) != lastState) {
            lastState = newState;
            switch (newState) {
                case 0:
                    popState();
                    pushState(3);
                    break;
                case 1:
                    popState();
                    pushState(4);
                    break;
                case 2:
                    popState();
                    pushState(5);
                    break;
                case 3:
                    popState();
                    pushState(6);
                    break;
                case 4:
                    popState();
                    pushState(7);
                    break;
                case 5:
                    popState();
                    pushState(8);
                    break;
                default:
                    break;
            }
            KeyInput.clear();
            return true;
        }

        // -2 is the cancel code from pollDirection.
        if (dir == -2) {
            popState();
            Game.setScene((byte) 4);
            KeyInput.clear();
            return true;
        }

        return false;
    }

    /**
     * Opens the message box. It stores the texts, resets the size, scroll and result, and picks
     * the final size from the type; update() then grows the box and reports the choice in result.
     */
    public static void show(String title, String confirm, String cancel, int type) {
        DialogBox.title = title;
        DialogBox.okText = confirm;
        DialogBox.cancelText = cancel;
        // A null label is not drawn, and update() ignores its key.
        if (confirm == "") {
            DialogBox.okText = null;
        }
        if (cancel == "") {
            DialogBox.cancelText = null;
        }
        DialogBox.dialogWidth = 0;
        DialogBox.dialogHeight = 0;
        // result restarts at 0, so a screen waiting for result > 0 waits for this box and not an
        // earlier one.
        DialogBox.result = 0;
        DialogBox.visible = true;
        scrollOffset = 0;
        DialogBox.dialogType = type;

        // Type 0 is 210 wide and four text lines tall; with a font height of 12 that is (12 + 2) *
        // 4 + 3 = 59 pixels. Any other type not listed keeps the size left by the previous show().
        switch (type) {
            case 0:
                DialogBox.maxWidth = 210;
                DialogBox.maxHeight = ((Fonts.fontHeight + 2) << 2) + 3;
                break;
            case 1:
            case 4:
                DialogBox.maxWidth = 210;
                DialogBox.maxHeight = 145;
                break;
            case 3:
                DialogBox.maxWidth = 238;
                DialogBox.maxHeight = 318;
                break;
            default:
                break;
        }

        short[] okRegion = new short[]{
                (short)((240 - DialogBox.maxWidth) >> 1),
                (short)(((320 + DialogBox.maxHeight) >> 1) - Fonts.fontHeight),
                (short)(Fonts.cellSize << 2),
                320
        };

        short[] cancelRegion = new short[]{
                (short)(((240 + DialogBox.maxWidth) >> 1) - (Fonts.cellSize << 2)),
                (short)(((320 + DialogBox.maxHeight) >> 1) - Fonts.fontHeight),
                (short)(Fonts.cellSize << 2),
                320
        };
    }

    /**
     * Draws the box centered on the 240x320 screen as a fill inset by 3 pixels under three nested
     * one-pixel outlines.
     */
    public static void paint(Graphics g) {
        int x = (240 - dialogWidth) / 2;
        int y = (320 - dialogHeight) / 2;
        Draw.fillRect(g, x + 3, y + 3, dialogWidth - 4, dialogHeight - 4, 0x70EDF2);
        drawBox(g, x, y, dialogWidth, dialogHeight, 0x232524);
        drawBox(g, x + 1, y + 1, dialogWidth - 2, dialogHeight - 2, 0x90E8B8);
        drawBox(g, x + 2, y + 2, dialogWidth - 4, dialogHeight - 4, 0x147693);

        // While the box is still growing, only the frame is drawn.
        if (dialogWidth < maxWidth || dialogHeight < maxHeight) {
            return;
        }

        g.setColor(0xE6E604);
        if (title != null) {
            int yOff = 0;
            // Type 3 text starts 25 pixels lower and loses those 25 pixels of height.
            if (dialogType == 3) {
                yOff += 25;
            }
            if (dialogType == 4) {
                // drawWrapped returns the text height, which update() keeps as its scroll bound.
                // The text area is the box minus 8 pixels in width and minus 22, plus the type 3
                // offset, in height.
                textHeight = Draw.drawWrapped(g, title, scrollOffset, x + 3, y + yOff + 5,
                        dialogWidth - 8, dialogHeight - 22 - yOff, 20);
            } else {
                textHeight = Draw.drawWrapped(g, title, scrollOffset, x + 3, y + yOff + 5,
                        dialogWidth - 8, dialogHeight - 22 - yOff, 17, 0x6A3900, 0xffffff);
            }
        }

        // okText sits at the bottom left and cancelText at the bottom right, each 4 pixels in from
        // its side.
        if (okText != null) {
            Draw.drawString(g, okText, x + 4, y + dialogHeight - 2, 36, 0xffffff, 0);
        }
        if (cancelText != null) {
            Draw.drawString(g, cancelText, x + dialogWidth - 4, y + dialogHeight - 2, 40, 0xffffff, 0);
        }
    }

    /**
     * Advances the box one frame: growth comes first, then at most one key action per frame, in a
     * fixed priority.
     */
    public static void update() {
        if (dialogWidth < maxWidth || dialogHeight < maxHeight) {
            // Grows 50 pixels per call in each direction, clamped. A width of 210 takes five calls
            // (50, 100, 150, 200, 210), while a height of 59 is full after two.
            dialogWidth += 50;
            if (dialogWidth > maxWidth) {
                dialogWidth = maxWidth;
            }
            dialogHeight += 50;
            if (dialogHeight > maxHeight) {
                dialogHeight = maxHeight;
            }
        } else if (KeyInput.isHeld(4096) && okText != null) {
            result = 1;
            visible = false;
        } else if (KeyInput.isHeld(8192) && cancelText != null) {
            result = 2;
            visible = false;
        } else if ((KeyInput.isHeld(128) || KeyInput.isHeld(16384)) && okText != null) {
            // Type 3 boxes ignore this confirm and stay open.
            if (dialogType == 3) {
                return;
            }
            result = 3;
            visible = false;
        }
        else if (KeyInput.isHeld(1)) {
            if (textHeight >= dialogHeight - 22) {
                scrollOffset += Fonts.fontHeight + 2;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                    return;
                }
            }
            return;
        }
        else {
            // Key 2 scrolls down one line while text stays hidden below. With an area of 123
            // pixels, text 200 high and an offset of -70, 70 + 123 < 200, so with a 12-pixel font
            // the offset moves to -84.
            if (KeyInput.isHeld(2) && textHeight >= dialogHeight - 22) {
                if (Math.abs(scrollOffset) + (dialogHeight - 22) < textHeight) {
                    scrollOffset -= Fonts.fontHeight + 2;
                    return;
                }
            }
            return;
        }
        // Reached after a growth step or a result; both scroll branches return before it.
        KeyInput.clear();
    }

    /**
     * Starts the centered panel animation at size 0, with targetWidth 192 and targetHeight from
     * the height argument.
     */
    public static void startAnim(int width, int height) {
        targetWidth = 192;
        targetHeight = height;
        offsetX = 0;
        offsetY = 0;
        curWidth = 0;
        curHeight = 0;
    }

    /**
     * Grows the panel 60 pixels per call in each direction, clamps it to the target and recenters
     * it, returning false once both targets are reached. With a height of 100, the height goes 60,
     * 100 while the width goes 60, 120, 180, 192, so four calls return true.
     */
    public static boolean stepAnim() {
        if (curWidth >= targetWidth && curHeight >= targetHeight) {
            return false;
        }

        curWidth += 60;
        curHeight += 60;
        if (curWidth > targetWidth) {
            curWidth = targetWidth;
        }
        if (curHeight > targetHeight) {
            curHeight = targetHeight;
        }
        offsetX = (240 - curWidth) / 2;
        offsetY = (320 - curHeight) / 2;
        return true;
    }

    /**
     * Requires an exact match of both sizes, which the clamping in stepAnim reaches.
     */
    public static boolean isAnimDone() {
        if (curWidth == targetWidth && curHeight == targetHeight) {
            return true;
        }
        return false;
    }

    public static void setPlayer(Player pl) {
        player = pl;
    }

    /**
     * Copies player stats into the attribute screen texts; entries 7, 8 and 9 are current/max
     * pairs such as "30/60". It runs when the screen opens and after equipping, so the strings
     * follow the equipped items.
     */
    private static void loadStats() {
        statTexts[0] = String.valueOf(player.stats[8]);
        statTexts[1] = String.valueOf(player.stats[9]);
        statTexts[2] = String.valueOf(player.stats[40]);
        statTexts[3] = String.valueOf(player.stats[2]);
        statTexts[4] = String.valueOf(player.stats[36]);
        statTexts[5] = String.valueOf(player.stats[11]);
        statTexts[6] = String.valueOf(player.stats[0]);
        statTexts[7] = new StringBuffer().append(String.valueOf(player.stats[10]))
                .append("/").append(String.valueOf(player.stats[26])).toString();
        statTexts[8] = new StringBuffer().append(String.valueOf(player.stats[4]))
                .append("/").append(String.valueOf(player.stats[5])).toString();
        statTexts[9] = new StringBuffer().append(String.valueOf(player.stats[6]))
                .append("/").append(String.valueOf(player.stats[7])).toString();
        statTexts[12] = String.valueOf(player.stats[17]);
    }


    /**
     * Runs one frame of input for the screen in currentState. Most screens first handle an open
     * message or popup, then the tab bar through handleInput, then their own list, so a message
     * blocks tab switching until it is dismissed.
     */
    public static void tick() {
        int state = currentState;
        int t;

        ++shakeX;
        if (shakeX > 6) {
            shakeX = 0;
        }

        switch (state) {
            case 3:
                // The low level message takes all input until key 8192 dismisses it.
                if (lowLevelMsg) {
                    if (KeyInput.isHeld(8192)) {
                        lowLevelMsg = false;
                    }
                    break;
                }

                if (!choosingEquip) {
                    if (!handleInput()) {
                        menuState.update();
                        if (KeyInput.isHeld(20480)) {
                            int action = 2;
                            // Slot rows 0 to 3 map to the equipment stats 28, 29, 32 and 33 and to
                            // chooser lists 1, 2, 4 and 3; refreshStats first shows the stats
                            // without the item in that slot. Any other row opens list 2 without
                            // that step.
                            switch (menuState.index()) {
                                case 0: {
                                    refreshStats((short) 28);
                                    action = 1;
                                    break;
                                }
                                case 1: {
                                    refreshStats((short) 29);
                                    action = 2;
                                    break;
                                }
                                case 2: {
                                    refreshStats((short) 32);
                                    action = 4;
                                    break;
                                }
                                case 3: {
                                    refreshStats((short) 33);
                                    action = 3;
                                    break;
                                }
                                default:
                                    break;
                            }
                            menuState.open(action, true);
                            choosingEquip = true;
                        }
                    }
                } else {
                    // In the chooser, the preview delta follows the highlighted item, and the null
                    // row clears it.
                    menuState.update();
                    if (menuState.current() != null) {
                        statDelta = Player.bonusOf(menuState.current());
                    } else {
                        clearFlags();
                    }
                    if (KeyInput.isHeld(20480)) {
                        clearFlags();
                        if (menuState.current() != null) {
                            boolean equipped;
                            // When equip returns false, the chooser stays open behind the low
                            // level message. On success the stats reload and the slot list 0 comes
                            // back.
                            if (equipped = Game.player.equip(menuState.current())) {
                                loadStats();
                                menuState.open(0, false);
                                choosingEquip = false;
                            } else {
                                lowLevelMsg = true;
                            }
                        } else {
                            // Confirming the null row works like cancel.
                            loadStats();
                            menuState.open(0, false);
                            clearFlags();
                            choosingEquip = false;
                        }
                    }
                    if (KeyInput.isHeld(8192)) {
                        loadStats();
                        menuState.open(0, false);
                        clearFlags();
                        choosingEquip = false;
                    }
                }
                break;

            // Items tab: a message, then the sell picker, then the action popup, then the list.
            // Only the first active one gets input.
            case 4:
                if (cannotUseMsg) {
                    if (KeyInput.isHeld(8192)) {
                        cannotUseMsg = false;
                    }
                    break;
                }

                if (sellPicker) {
                    // The count runs from 1 to the item's maxCount().
                    if (KeyInput.isHeld(4)) {
                        if (count > 1) {
                            count--;
                        } else {
                            count = 1;
                        }
                    } else if (KeyInput.isHeld(8)) {
                        if (count < menuState.current().maxCount()) {
                            count++;
                        } else {
                            count = menuState.current().maxCount();
                        }
                    } else if (KeyInput.isHeld(20480)) {
                        // A sale pays half the price, rounded down on the total: 3 of a 30-gold
                        // item give 45, and 1 of a 5-gold item gives 2.
                        player.give(menuState.current(), count);
                        player.addGold(count * menuState.current().price() / 2);
                        sellPicker = false;
                        menuState.reset();
                    } else if (KeyInput.isHeld(8192)) {
                        sellPicker = false;
                    }
                } else if (actionMenu) {
                    if (KeyInput.isHeld(1) || KeyInput.isHeld(2)) {
                        // Keys 1 and 2 both toggle between the two options.
                        selIndex = selIndex == 0 ? 1 : 0;
                    }
                    if (KeyInput.isHeld(20480)) {
                        switch (selIndex) {
                            case 0: {
                                actionMenu = false;
                                Game.player.use(menuState.current());
                                menuState.reset();
                                break;
                            }
                            case 1: {
                                actionMenu = false;
                                sellPicker = true;
                                count = 1;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    if (KeyInput.isHeld(8192)) {
                        actionMenu = false;
                    }
                } else if (!handleInput()) {
                    menuState.update();
                    Item item = menuState.current();
                    if (KeyInput.isHeld(20480) && menuState.size() > 0) {
                        // Items of type 1 cannot be used, so confirm shows a message instead of
                        // the popup.
                        if (item.type() == 1) {
                            cannotUseMsg = true;
                        } else {
                            actionMenu = true;
                            selIndex = 0;
                        }
                    }
                }
                break;

            // Equipment tab: the same layering as the items tab, with an unequip prompt for
            // equipped items and equip in place of use.
            case 5:
                if (unequipPrompt) {
                    if (KeyInput.isHeld(20480)) {
                        Game.player.unequip(menuState.current());
                        unequipPrompt = false;
                    }
                    if (KeyInput.isHeld(8192)) {
                        unequipPrompt = false;
                    }
                } else if (lowLevelMsg) {
                    if (KeyInput.isHeld(8192)) {
                        lowLevelMsg = false;
                    }
                } else if (sellPicker) {
                    if (KeyInput.isHeld(4)) {
                        if (count > 1) {
                            count--;
                        } else {
                            count = 1;
                        }
                    } else if (KeyInput.isHeld(8)) {
                        if (count < menuState.current().maxCount()) {
                            count++;
                        } else {
                            count = menuState.current().maxCount();
                        }
                    } else if (KeyInput.isHeld(20480)) {
                        // The sale goes through player.take and pays the same half price as the
                        // items tab.
                        player.take(menuState.current(), count);
                        player.addGold(count * menuState.current().price() / 2);
                        sellPicker = false;
                        menuState.reset();
                    } else if (KeyInput.isHeld(8192)) {
                        sellPicker = false;
                    }
                } else if (actionMenu) {
                    if (KeyInput.isHeld(1) || KeyInput.isHeld(2)) {
                        selIndex = selIndex == 0 ? 1 : 0;
                    }
                    if (KeyInput.isHeld(20480)) {
                        switch (selIndex) {
                            case 0: {
                                actionMenu = false;
                                // A failed equip shows the low level message; the list is reset
                                // either way.
                                if (!Game.player.equip(menuState.current())) {
                                    lowLevelMsg = true;
                                }
                                menuState.reset();
                                break;
                            }
                            case 1: {
                                actionMenu = false;
                                sellPicker = true;
                                count = 1;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    if (KeyInput.isHeld(8192)) {
                        actionMenu = false;
                    }
                } else if (!handleInput()) {
                    menuState.update();
                    Item item = menuState.current();
                    if (KeyInput.isHeld(20480) && menuState.size() > 0) {
                        // Equipped entries ask to unequip instead of opening the popup.
                        if (Game.player.isEquipped(item)) {
                            unequipPrompt = true;
                        } else {
                            actionMenu = true;
                            selIndex = 0;
                        }
                    }
                }
                break;

            // Special tab only moves its list; here handleInput runs after the list update.
            case 6:
                menuState.update();
                if (handleInput()) {
                    break;
                }
                break;

            // Skill tab. While a message is open it waits for update() to set a result, then
            // clears all four flags.
            case 7:
                if (noPointsMsg || maxedMsg || levelUpMsg || notLearnedMsg) {
                    if (result > 0) {
                        noPointsMsg = false;
                        maxedMsg = false;
                        levelUpMsg = false;
                        notLearnedMsg = false;
                    }
                } else if (!handleInput()) {
                    if (KeyInput.wasPressed(20480)) {
                        skillPoints++;
                    } else {
                        skillPoints = 2;
                    }

                    int dir = pollDirection(skillCursor);
                    slotIndex = skillCursor[0];
                    // Either a confirm from pollDirection or wasPressed spends points on the slot
                    // under skillCursor.
                    if (dir == -1 || KeyInput.wasPressed(20480)) {
                        switch (slotIndex) {
                            case 0:
                            case 1:
                            case 2:
                            case 3: {
                                if (!Skills.learned(slotIndex)) {
                                    notLearnedMsg = true;
                                    show("技能还未学习", "确定", "", 0);
                                    break;
                                }

                                if (Skills.maxed(slotIndex)) {
                                    maxedMsg = true;
                                    show("已经到达技能上限", "确定", "", 0);
                                    break;
                                }

                                // Spends skillPoints from freePoints() and writes what is left to
                                // stats[27]. With 3 free and 2 needed, stats[27] becomes 1 and 2
                                // points are added. With 1 free, stats[27] becomes 0, skillPoints
                                // drops to 1 and the no-points message opens.
                                int needed = skillPoints;
                                int remaining = player.freePoints();
                                int toUse;
                                if ((remaining - needed) >= 0) {
                                    player.stats[27] = remaining - needed;
                                    toUse = needed;
                                } else {
                                    player.stats[27] = 0;
                                    toUse = remaining;
                                }
                                if (skillPoints != toUse) {
                                    skillPoints = toUse;
                                    noPointsMsg = true;
                                    show("没有足够的技能点", "确定", "", 0);
                                }

                                // Skill progress lives in stats[54] to stats[57]. On reaching the
                                // cap from skillCap(slot, 11), current - max goes to player.spend
                                // and the skill levels up. If two messages open in one frame, the
                                // text of the later show() is shown and both flags stay set.
                                player.stats[54 + slotIndex] += skillPoints;
                                int current = player.stats[54 + slotIndex];
                                int max = Skills.skillCap(slotIndex, 11);
                                if (current >= max) {
                                    player.spend(current - max);
                                    Skills.levelUp((byte) slotIndex);
                                    levelUpMsg = true;
                                    show("技能提升一级", "确定", "", 0);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                break;

            // Quest tab. The detail view takes all input until key 8192; otherwise keys 2 and 1
            // move the paged cursor and confirm opens the detail of getCursorAbs.
            case 8:
                if (questDetail) {
                    if (KeyInput.isHeld(8192)) {
                        questDetail = false;
                    }
                    break;
                }

                if (!handleInput()) {
                    if (KeyInput.isHeld(2)) {
                        if (gridBuf[2] > 0) {
                            // Down on the last screen row raises the shift [8] until it passes
                            // rows - 2, then moves to the next page. Any step past the last quest
                            // wraps to the start. With 12 quests, row 4 and shift 0 on page 0,
                            // down sets the shift to 1, so quests 1 to 5 show and quest 5 is
                            // highlighted.
                            if (gridBuf[0] > getCursorRow(gridBuf) - 2) {
                                if (gridBuf[8] > getCursorRow(gridBuf) - 2) {
                                    gridBuf[8] = 0;
                                    byte[] grid = gridBuf;
                                    grid[1]++;
                                    if (getCursorAbs(gridBuf) >= getCursorIndex(gridBuf)) {
                                        gridBuf[0] = 0;
                                        gridBuf[8] = 0;
                                        gridBuf[1] = 0;
                                    }
                                } else if (gridBuf[2] != 1 && getCursorAbs(gridBuf) < getCursorIndex(gridBuf) - 1) {
                                    gridBuf[8]++;
                                } else {
                                    gridBuf[0] = 0;
                                    gridBuf[8] = 0;
                                    gridBuf[1] = 0;
                                }
                            } else if (getCursorAbs(gridBuf) >= getCursorIndex(gridBuf) - 1) {
                                gridBuf[0] = 0;
                                gridBuf[8] = 0;
                                gridBuf[1] = 0;
                            } else {
                                gridBuf[0]++;
                            }
                            t = -5;
                        } else {
                            t = -3;
                        }
                    } else if (KeyInput.isHeld(1)) {
                        if (gridBuf[2] > 0) {
                            // Up at the top row with no shift goes to the previous page with the
                            // shift at rows - 1; above page 0 it wraps to the last quest. With 12
                            // quests the wrap sets page 1, row 4 and shift 2, so getCursorAbs
                            // gives 5 + 2 + 4 = 11.
                            if (gridBuf[0] <= 0) {
                                if (gridBuf[8] <= 0) {
                                    byte[] grid = gridBuf;
                                    grid[1]--;
                                    if (gridBuf[1] < 0) {
                                        if (gridBuf[2] == 1) {
                                            gridBuf[1] = (byte)(gridBuf[2] - 1);
                                            gridBuf[0] = (byte)(getCursorRow(gridBuf) - 1);
                                            gridBuf[8] = 0;
                                        } else {
                                            gridBuf[1] = (byte)(gridBuf[2] - 2);
                                            gridBuf[0] = (byte)(getCursorRow(gridBuf) - 1);
                                            gridBuf[8] = gridBuf[4];
                                        }
                                    } else {
                                        gridBuf[8] = (byte)(getCursorRow(gridBuf) - 1);
                                    }
                                } else {
                                    gridBuf[8]--;
                                }
                            } else {
                                gridBuf[0]--;
                            }
                            t = -4;
                        } else {
                            t = -3;
                        }
                    } else if (KeyInput.isHeld(20480)) {
                        t = -1;
                    } else if (KeyInput.isHeld(8192) || KeyInput.isHeld(32768)) {
                        t = -2;
                    } else {
                        t = -3;
                    }
                    // Confirm opens the detail only when there is at least one quest.
                    if (t == -1 && getCursorIndex(gridBuf) > 0) {
                        questIndex = getCursorAbs(gridBuf);
                        questDetail = true;
                    }
                }
                break;

            case 9:
                // An open quit prompt waits for result: 1 or 3 pops the state and sets scene 2,
                // while 2 closes the prompt.
                if (quitPrompt) {
                    if (result == 1 || result == 3) {
                        popState();
                        Game.setScene((byte) 2);
                        quitPrompt = false;
                    } else if (result == 2) {
                        quitPrompt = false;
                    }
                } else {
                    // Cancel replaces the settings screen with state 14, and pushState(14) clears
                    // quitPrompt.
                    if (KeyInput.isHeld(8192) || KeyInput.isHeld(32768)) {
                        popState();
                        pushState(14);
                        KeyInput.clear();
                    }

                    pollDirection(menuBuf);
                    t = menuBuf[0];
                    // Row 0 turns sound off with key 8 and on with key 4. Turning it off also
                    // switches to Game.noTrack when musicTrack is not -1.
                    if (t == 0) {
                        if (KeyInput.isHeld(8)) {
                            Game.soundOn = false;
                            if (Game.musicTrack != -1) {
                                Draw.setTrack(Game.noTrack);
                            }
                            KeyInput.clear();
                        }
                        if (KeyInput.isHeld(4)) {
                            boolean wasOn = Game.soundOn;
                            Game.soundOn = true;
                            // The music plays again only on the change from off to on, and only
                            // when a track was playing.
                            if (!wasOn && Game.musicTrack >= 0) {
                                Game.playMusic(Game.musicTrack, Game.musicLoops);
                            }
                            KeyInput.clear();
                        }
                    } else if (t == 1) {
                        // Row 1: key 4 shows the minimap and key 8 hides it, and paintStatus
                        // slides it in or out to match.
                        if (KeyInput.isHeld(4)) {
                            Game.miniMapShown = true;
                        } else if (KeyInput.isHeld(8)) {
                            Game.miniMapShown = false;
                        }
                    } else if (t == 2) {
                        if (KeyInput.isHeld(20480)) {
                            // Asks whether to return to the main menu and warns that unsaved
                            // progress is lost.
                            show("是否返回主菜单？&(未保存的游戏将丢失)", "确定", "取消", 0);
                            quitPrompt = true;
                        }
                    }
                }
                break;

            // Shop: the gold message, then the amount picker, then the list.
            case 12:
                if (noGoldMsg) {
                    if (KeyInput.isHeld(8192)) {
                        noGoldMsg = false;
                    }
                    break;
                }

                if (shopPicker) {
                    if (KeyInput.isHeld(4)) {
                        if (amount > 1) {
                            amount--;
                        } else {
                            amount = 1;
                        }
                    } else if (KeyInput.isHeld(8)) {
                        // The buy amount runs from 1 to 999.
                        if (amount < 999) {
                            amount++;
                        } else {
                            amount = 999;
                        }
                    } else if (KeyInput.isHeld(20480)) {
                        shopPicker = false;
                        // Cost is amount times price, checked against the gold in stats[11]; 4 of
                        // a 25-gold item cost 100. The picker closes before the check, so a
                        // shortfall returns to the list with the message.
                        int cost = amount * menuState.current().price();
                        if (player.stats[11] < cost) {
                            noGoldMsg = true;
                        } else {
                            // Sub-mode 0 adds one item per unit and sub-mode 1 removes one per
                            // unit; gold drops by the cost in both.
                            switch (subModeByte) {
                                case 0: {
                                    for (int i = 0; i < amount; i++) {
                                        player.addItem(menuState.current());
                                    }
                                    break;
                                }
                                case 1: {
                                    for (int i = 0; i < amount; i++) {
                                        player.removeItem(menuState.current());
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            player.addGold(-cost);
                        }
                    } else if (KeyInput.isHeld(8192)) {
                        shopPicker = false;
                    }
                } else {
                    menuState.update();
                    if (KeyInput.isHeld(20480) && menuState.size() > 0) {
                        shopPicker = true;
                    }
                    if (KeyInput.isHeld(8192)) {
                        // Leaving the shop goes to Game.returnScene.
                        popState();
                        Game.setScene(Game.returnScene);
                        KeyInput.clear();
                    }
                }
                break;

            // Load screen: the two messages wait for their box to close. Then confirm loads the
            // selected slot, cancel goes to scene 2, and keys 2 and 1 pick slots 1 and 0.
            case 13:
                if (noSaveMsg) {
                    if (result > 0) {
                        noSaveMsg = false;
                    }
                    break;
                }

                if (loadErrorMsg) {
                    if (result > 0) {
                        loadErrorMsg = false;
                    }
                    break;
                }

                if (KeyInput.isHeld(20480)) {
                    if (Game.slotUsed[archiveSlot]) {
                        // The record number is archiveSlot + 1. A successful load pops this state
                        // and enters the game.
                        if (!Game.loadRecord("szsg_Name", archiveSlot + 1)) {
                            loadErrorMsg = true;
                            show("存档读取错误！", "确认", null, 0);
                        } else {
                            popState();
                            Game.enterGame();
                        }
                    } else {
                        noSaveMsg = true;
                        show("没有有效的存档！", "确认", null, 0);
                    }
                    KeyInput.clear();
                } else {
                    if (KeyInput.isHeld(8192)) {
                        popState();
                        Game.setScene((byte) 2);
                        KeyInput.clear();
                        break;
                    }
                    if (KeyInput.isHeld(2)) {
                        archiveSlot = 1;
                        KeyInput.clear();
                        Draw.scrollY = 0;
                        Draw.scrollX = 0;
                        break;
                    }
                    if (KeyInput.isHeld(1)) {
                        Draw.scrollY = 0;
                        Draw.scrollX = 0;
                        archiveSlot = 0;
                        KeyInput.clear();
                    }
                }
                break;

            // Save screen. Its messages are handled one at a time, in this order, before the slot
            // keys are read.
            case 111:
                if (savedMsg) {
                    if (result > 0) {
                        savedMsg = false;
                    }
                } else if (saveBlockedMsg) {
                    if (result > 0) {
                        saveBlockedMsg = false;
                    }
                } else if (overwritePrompt) {
                    // result 1 or 3 confirms the overwrite, and either outcome refreshes the slot
                    // names through selectSlot.
                    if (result == 1 || result == 3) {
                        if (Game.saveRecord("szsg_Name", archiveSlot + 1)) {
                            overwritePrompt = false;
                            savedMsg = true;
                            show("保存成功！", "确定", null, 0);
                            selectSlot(archiveSlot + 1);
                        } else {
                            overwritePrompt = false;
                            saveErrorMsg = true;
                            show("保存时出现错误！", "确认", null, 0);
                            selectSlot(archiveSlot + 1);
                        }
                    } else if (result == 2) {
                        overwritePrompt = false;
                    }
                } else if (saveErrorMsg) {
                    if (result > 0) {
                        saveErrorMsg = false;
                    }
                } else {
                    if (KeyInput.isHeld(2)) {
                        Draw.scrollY = 0;
                        Draw.scrollX = 0;
                        archiveSlot = 1;
                        KeyInput.clear();
                    }
                    if (KeyInput.isHeld(1)) {
                        Draw.scrollY = 0;
                        Draw.scrollX = 0;
                        archiveSlot = 0;
                        KeyInput.clear();
                    }

                    if (KeyInput.isHeld(20480)) {
                        // A nonzero Game.flags[60] blocks saving with a message. Otherwise a used
                        // slot asks whether to overwrite, and an empty slot is written at once.
                        if (Game.flags[60] == 0) {
                            if (Game.slotUsed[archiveSlot]) {
                                overwritePrompt = true;
                                show("是否覆盖存档？", "覆盖", "取消", 0);
                            } else if (Game.saveRecord("szsg_Name", archiveSlot + 1)) {
                                selectSlot(archiveSlot + 1);
                                savedMsg = true;
                                String msg = "保存成功！";
                                show("保存成功！", "确定", null, 0);
                            } else {
                                saveErrorMsg = true;
                                show("保存时出现错误！", "确认", null, 0);
                            }
                        } else {
                            saveBlockedMsg = true;
                            show("当前无法保存记录！", "确认", null, 0);
                        }
                        KeyInput.clear();
                        break;
                    }

                    // Cancel pops the save screen and sets scene 8.
                    if (KeyInput.isHeld(8192) || KeyInput.isHeld(32768)) {
                        popState();
                        Game.setScene((byte) 8);
                    }
                }
                break;

            case 23:
                break;

            // States without a branch, such as 14, return without reading input.
            default:
                return;
        }
    }

    /**
     * Draws every state on the stack from the bottom up, so a screen pushed on top paints over the
     * ones under it. The items and equipment tabs are drawn inline and the rest through their
     * paint methods.
     */
    public static void paintAll(Graphics g) {
        Game.drawBackground(g, 0);

        for (int i = 0; i <= stackTop; i++) {
            int s = stateStack[i];
            Graphics gg = g;

            switch (s) {
                case 3:
                    paintDetail(gg);
                    break;

                case 4: {
                    Graphics g2 = gg;
                    // Names start at row 2 and their attrs[2] value at row 7. The highlighted row
                    // uses the pink style, and the info of current() goes in row 12.
                    Painter.drawPanel(g2, 1, 1);
                    if (menuState.size() > 0) {
                        for (int j = 0; j < menuState.visible(); j++) {
                            if (j == menuState.index()) {
                                Painter.drawRow(g2, menuState.at(menuState.offset() + j).name(),
                                        1, j + 2, 0xEA008F, -1, 1);
                                Painter.drawText(g2, 1, j + 7, -1, -1,
                                        String.valueOf(menuState.at(menuState.offset() + j).attrs[2]));
                                Painter.drawText(g2, 1, j + 7, -1, -1,
                                        String.valueOf(menuState.at(menuState.offset() + j).attrs[2]));
                            } else {
                                Painter.drawRow(g2, menuState.at(menuState.offset() + j).name(),
                                        1, j + 2, 0x481B00, -1, 0);
                                Painter.drawText(g2, 1, j + 7, -1, -1,
                                        String.valueOf(menuState.at(menuState.offset() + j).attrs[2]));
                            }
                        }
                        Painter.drawRow(g2, menuState.current().info(), 1, 12, 0x6A3900, 0xffffff, 0);
                    }

                    if (actionMenu) {
                        // The popup draws panels 0 to 5 of group 14, leaving out panel 3 while
                        // selIndex is 0 and panel 2 while it is 1.
                        for (int j = 0; j <= 5; j++) {
                            if ((selIndex == 0 && j == 3) || (selIndex == 1 && j == 2)) continue;
                            Painter.drawPanel(g2, 14, j);
                        }
                    }

                    if (sellPicker) {
                        // Picker panels 0 to 5, then the count in slot 6 and the payout in slot 7.
                        for (int j = 0; j <= 6; j++) {
                            if (j == 6) {
                                Painter.drawText(g2, 15, 6, -1, -1, String.valueOf(count));
                            } else {
                                Painter.drawPanel(g2, 15, j);
                            }
                        }
                        panelRect = Painter.rect((short) 15, (short) 7);
                        // Shows what the sale pays, count * price / 2: 45 for 3 of a 30-gold item.
                        Painter.drawText(g2,
                                String.valueOf(count * menuState.current().price() / 2),
                                panelRect, 1);
                    }

                    if (cannotUseMsg) {
                        Draw.drawDialog(g2, noUseText, null, "返回", 0, 0xffffff);
                    }
                    break;
                }

                case 5: {
                    Graphics g2 = gg;
                    Painter.drawPanel(g2, 2, 1);
                    if (menuState.size() > 0) {
                        for (int j = 0; j < menuState.visible(); j++) {
                            // Equipped items get a suffix marking them as equipped.
                            String name = menuState.at(menuState.offset() + j).name();
                            if (Game.player.isEquipped(menuState.at(menuState.offset() + j))) {
                                name = new StringBuffer().append(name).append("（已装备）").toString();
                            }
                            if (j == menuState.index()) {
                                Painter.drawRow(g2, name, 2, j + 2, 0xEA008F, -1, 1);
                                Painter.drawText(g2, 2, j + 7, -1, -1,
                                        String.valueOf(menuState.at(menuState.offset() + j).attrs[2]));
                            } else {
                                Painter.drawRow(g2, name, 2, j + 2, 0x481B00, -1, 0);
                                Painter.drawText(g2, 2, j + 7, -1, -1,
                                        String.valueOf(menuState.at(menuState.offset() + j).attrs[2]));
                            }
                        }
                        Painter.drawRow(g2, menuState.current().info(), 2, 12, 0x6A3900, 0xffffff, 0);
                    }

                    // Messages draw over the list; the unequip prompt offers yes and no.
                    if (unequipPrompt) {
                        Draw.drawDialog(g2, confirmText, "是", "否", 0, 0xffffff);
                    }
                    if (lowLevelMsg) {
                        Draw.drawDialog(g2, "等级不够,无法装备", null, "返回", 0, 0xffffff);
                    }

                    if (actionMenu) {
                        for (int j = 0; j <= 5; j++) {
                            if ((selIndex == 0 && j == 3) || (selIndex == 1 && j == 2)) continue;
                            Painter.drawPanel(g2, 14, j);
                        }
                    }

                    if (sellPicker) {
                        for (int j = 0; j <= 6; j++) {
                            if (j == 6) {
                                Painter.drawText(g2, 15, 6, -1, -1, String.valueOf(count));
                            } else {
                                Painter.drawPanel(g2, 15, j);
                            }
                        }
                        panelRect = Painter.rect((short) 15, (short) 7);
                        Painter.drawText(g2,
                                String.valueOf(count * menuState.current().price() / 2),
                                panelRect, 1);
                    }
                    break;
                }

                case 6:
                    paintSpecial(gg);
                    break;

                case 7:
                    paintSkills(gg);
                    break;

                case 8:
                    paintTasks(gg);
                    break;

                case 9:
                    paintSettings(gg);
                    break;

                case 12:
                    paintShop(gg);
                    break;

                case 13:
                    paintLoad(gg);
                    break;

                case 111:
                    paintSave(gg);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Makes a state current and runs its setup. The switch below runs for a new state and for one
     * reached by unwinding, so the screen is reset either way. With [9, 3, 4], pushState(3) leaves
     * [9, 3] with prevState 9, while pushState(5) gives [9, 3, 4, 5].
     */
    public static void pushState(int state) {
        // Re-entering a state that is already on the stack unwinds back to it.
        int found = 0;
        for (int i = 0; i <= stackTop; i++) {
            if (stateStack[i] == state) {
                found = 1;
                stackTop = i;
                currentState = stateStack[stackTop];
                if (stackTop > 0) {
                    prevState = stateStack[stackTop - 1];
                } else {
                    prevState = -1;
                }
                break;
            }
        }
        if (found == 0) {
            // A new state goes on top, and the old current state becomes prevState.
            prevState = currentState;
            currentState = state;
            stackTop++;
            stateStack[stackTop] = currentState;
        }

        switch (currentState) {
            case 9:
                menuBuf[0] = 0;
                break;

            case 14:
                quitPrompt = false;
                break;

            // Attribute tab: clears the preview and the chooser, puts the tab cursor and lastState
            // back to 0, reloads the stats and opens list 0.
            case 3:
                clearFlags();
                choosingEquip = false;
                lowLevelMsg = false;
                byte b = 0;
                menuData[0] = b;
                lastState = b;
                player = Game.player;
                loadStats();
                menuState.open(0, true);
                break;

            // The save screen starts on slot 0 with no messages and refreshes both slot names.
            case 111:
                archiveSlot = 0;
                overwritePrompt = false;
                saveErrorMsg = false;
                saveBlockedMsg = false;
                savedMsg = false;
                selectSlot(1);
                selectSlot(2);
                break;

            case 8: {
                // Game.questNames holds two strings per quest id: the name at 2 * id and the
                // description at 2 * id + 1. Status 99 appends "not submitted", 100 appends
                // "completed", and any other status "not completed".
                int[] ids = Game.questIds();
                questRows = new String[ids.length][2];

                for (int i = 0; i < ids.length; i++) {
                    questRows[i][0] = Game.questNames[ids[i] << 1];
                    if (Game.questState[ids[i]] == 99) {
                        StringBuffer sb = new StringBuffer();
                        String[] row = questRows[i];
                        row[0] = sb.append(row[0]).append("(未提交)").toString();
                    } else if (Game.questState[ids[i]] == 100) {
                        StringBuffer sb = new StringBuffer();
                        String[] row = questRows[i];
                        row[0] = sb.append(row[0]).append("(已完成)").toString();
                    } else {
                        StringBuffer sb = new StringBuffer();
                        String[] row = questRows[i];
                        row[0] = sb.append(row[0]).append("(未完成)").toString();
                    }
                    questRows[i][1] = Game.questNames[(ids[i] << 1) + 1];
                }

                // Pages hold 5 rows: 12 quests give 3 pages with 2 on the last, 10 give 2 pages
                // with 5 on the last, and 0 give no pages.
                byte[] grid = gridBuf;
                int count = questRows.length;
                int gridRows = Fonts.fontHeight;
                grid[0] = 0;
                grid[1] = 0;
                grid[7] = (byte) gridRows;
                byte pages = (byte) (count / 5);
                if (count % 5 != 0) {
                    pages++;
                }
                grid[2] = pages;
                grid[3] = 5;
                byte lastRowCount = (byte) (count % 5);
                if (count != 0 && count % 5 == 0) {
                    lastRowCount = grid[3];
                }
                grid[4] = lastRowCount;
                grid[5] = -1;
                grid[6] = 2;
                grid[8] = 0;
                questDetail = false;
                break;
            }

            case 7:
                player = Game.player;
                // Four skill rows, moved with keys 1 and 2.
                initCursor(skillCursor, 4, 1);
                break;

            case 4:
                // The items and equipment tabs close their popups and open lists 5 and 6.
                actionMenu = false;
                sellPicker = false;
                menuState.open(5, true);
                break;

            case 5:
                unequipPrompt = false;
                lowLevelMsg = false;
                actionMenu = false;
                sellPicker = false;
                menuState.open(6, true);
                break;

            case 6:
                menuState.open(8, true);
                break;

            case 0:
                break;

            case 1:
                Draw.setTrack(Game.noTrack);
                break;

            case 12:
                // The shop list depends on the sub-mode set beforehand.
                switch (subModeByte) {
                    case 0:
                        menuState.open(9, true);
                        return;
                    case 1:
                        menuState.open(10, true);
                        break;
                    default:
                        break;
                }
                break;

            case 13:
                // The load screen reads the archive and its slot names before its first paint.
                noSaveMsg = false;
                loadErrorMsg = false;
                archiveSlot = 0;
                Game.loadArchive();
                archiveNames = Game.archiveNames();
                break;

            case 2:
                break;

            case 23:
                initCursor(buf2, 4, 1);
                break;

            default:
                break;
        }
    }

    /**
     * Removes the top state; currentState and prevState follow the new top. An empty stack leaves
     * currentState at -1 and keeps stackTop at -1, so extra pops have no further effect.
     */
    public static void popState() {
        stackTop--;
        if (stackTop >= 0) {
            currentState = stateStack[stackTop];
            if (stackTop > 0) {
                prevState = stateStack[stackTop - 1];
            } else {
                prevState = -1;
            }
        } else {
            currentState = -1;
            if (stackTop < -1) {
                stackTop = -1;
            }
        }
    }

    /**
     * Fills an {x, y, w, h} array through fillBox.
     */
    private static void fillBoxArr(Graphics g, short[] r, int color) {
        fillBox(g, r[0], r[1], r[2], r[3], color);
    }

    /**
     * Fills w + 1 by h + 1 pixels, the same area that drawRect outlines for w and h, then restores
     * the previous color.
     */
    public static final void fillBox(Graphics g, int x, int y, int w, int h, int color) {
        int oldColor = g.getColor();
        g.setColor(color);
        g.fillRect(x, y, w + 1, h + 1);
        g.setColor(oldColor);
    }

    /**
     * Outlines with the given color and puts the previous color back, so callers keep their own.
     */
    public static final void drawBox(Graphics g, int x, int y, int w, int h, int color) {
        int oldColor = g.getColor();
        g.setColor(color);
        g.drawRect(x, y, w, h);
        g.setColor(oldColor);
    }

    /**
     * Zeros statDelta, which removes the plus and minus suffixes in paintDetail.
     */
    private static void clearFlags() {
        for (int i = 0; i < statDelta.length; i++) {
            statDelta[i] = 0;
        }
    }

    /**
     * Shows the attribute texts as they would be without the item equipped in stats[slotIdx]; -1
     * marks an empty slot and leaves the texts unchanged. The item is looked up by its id as a
     * string in itemMap, and its stats are subtracted: stats[8] of 50 with arr[5] of 12 shows 38.
     */
    private static void refreshStats(short slotIdx) {
        if (Game.player.stats[slotIdx] == -1) {
            return;
        }
        Item item = (Item) Game.player.itemMap.get(String.valueOf(Game.player.stats[slotIdx]));
        short[] arr = item.stats();
        statTexts[0] = String.valueOf(player.stats[8] - arr[5]);
        statTexts[1] = String.valueOf(player.stats[9] - arr[6]);
        statTexts[2] = String.valueOf(player.stats[40] - arr[10]);
        statTexts[3] = String.valueOf(player.stats[2] - arr[0]);
        statTexts[4] = String.valueOf(player.stats[36] - arr[9]);
        statTexts[8] = new StringBuffer().append(String.valueOf(player.stats[4]))
                .append("/").append(String.valueOf(player.stats[5] - arr[2])).toString();
        statTexts[9] = new StringBuffer().append(String.valueOf(player.stats[6]))
                .append("/").append(String.valueOf(player.stats[7] - arr[4])).toString();
    }

    /**
     * Draws the attribute tab: the portrait from player.look[6] in panel 15, stat rows 2 to 8 with
     * preview deltas, gold in panel 16, and either the chooser in group 18 or the slot rows from
     * row 9.
     */
    private static final void paintDetail(Graphics g) {
        Painter.drawPanel(g, 0, 1);
        short[] p = Painter.rect((short) 0, (short) 15);
        short[] palette = player.palette;
        Figure fig = Game.figures[player.look[6]];
        fig.load((short) 2, frameOut);
        // The figure is centered horizontally in panel 15, 8 pixels above its bottom edge.
        fig.draw(g, 2, frameOut[0],
                p[0] + (p[2] >> 1), p[1] + p[3] - 8,
                false, palette);

        for (int i = 2; i <= 8; i++) {
            panelRect = Painter.rect(0, i);
            String text = null;
            int row = -1;
            switch (i) {
                case 2:
                    text = statTexts[6];
                    break;
                case 3:
                    text = statTexts[8];
                    row = 2;
                    break;
                case 4:
                    text = statTexts[9];
                    row = 4;
                    break;
                case 5:
                    text = statTexts[0];
                    row = 5;
                    break;
                case 6:
                    text = statTexts[1];
                    row = 6;
                    break;
                case 7:
                    text = statTexts[4];
                    row = 9;
                    break;
                case 8:
                    text = statTexts[7];
                    break;
                default:
                    break;
            }

            // Rows that have a delta index get the change appended: "38" with +5 becomes "38+5",
            // and with -3 becomes "38-3", because a negative number carries its own sign.
            if (row != -1) {
                if (statDelta[row] > 0) {
                    text = new StringBuffer().append(text).append("+").append(statDelta[row]).toString();
                } else if (statDelta[row] < 0) {
                    text = new StringBuffer().append(text).append(statDelta[row]).toString();
                }
            }

            Painter.drawText(g, text, panelRect, 1);
        }

        panelRect = Painter.rect((short) 0, (short) 16);
        Painter.drawText(g, statTexts[5], panelRect, 1);
        if (choosingEquip) {
            Painter.drawPanel(g, 18, 1);

            Item selected = null;
            for (int i = 0; i < menuState.visible(); i++) {
                String name;
                selected = menuState.at(i + menuState.offset());
                if (selected != null) {
                    name = selected.name();
                    // Only the first row of the first page is marked as equipped.
                    if (i == 0 && menuState.offset() == 0) {
                        name = new StringBuffer().append(name).append("(已装备)").toString();
                    }
                } else {
                    // A null entry is drawn as a back row; confirming it in tick() leaves the
                    // chooser.
                    name = "返回";
                }
                if (i == menuState.index()) {
                    Painter.drawRow(g, name, 18, i + 2, 0xEA008F, -1, 1);
                } else {
                    Painter.drawRow(g, name, 18, i + 2, 0x481B00, -1, 0);
                }
            }
            if (menuState.current() != null) {
                Painter.drawRow(g, menuState.current().info(), 18, 6, 0x6A3900, 0xffffff, 0);
            }
        }
        if (lowLevelMsg) {
            Draw.drawDialog(g, "等级不够,无法装备", null, "返回", 0, 0xffffff);
        } else if (!choosingEquip) {
            for (int i = 0; i < menuState.visible(); i++) {
                // Empty slots show as not equipped.
                String name = "未装备";
                Item selected = menuState.at(i + menuState.offset());
                if (selected != null) {
                    name = selected.name();
                }
                if (i == menuState.index()) {
                    Painter.drawRow(g, name, 0, i + 9, 0xEA008F, -1, 1);
                } else {
                    Painter.drawRow(g, name, 0, i + 9, 0x481B00, -1, 0);
                }
            }
        }
    }

    /**
     * Lists the special items. Null entries show as question marks, and the info of current() goes
     * in row 12.
     */
    private static void paintSpecial(Graphics g) {
        Painter.drawPanel(g, 3, 1);
        if (menuState.size() <= 0) {
            return;
        }
        for (int i = 0; i < menuState.visible(); i++) {
            String name;
            Item selected = menuState.at(menuState.offset() + i);
            if (selected == null) {
                name = "？？？？？";
            } else {
                name = selected.name();
            }
            if (i == menuState.index()) {
                Painter.drawRow(g, name, 3, i + 2, 0xEA008F, -1, 1);
            } else {
                Painter.drawRow(g, name, 3, i + 2, 0x481B00, -1, 0);
            }
        }
        Item selected = menuState.current();
        if (selected != null) {
            Painter.drawRow(g, menuState.current().info(), 3, 12, 0x6A3900, 0xffffff, 0);
        }
    }

    /**
     * Draws the skill tab: names in rows 10 to 13 with the cursor row highlighted, free points
     * from stats[27], and four progress bars.
     */
    private static void paintSkills(Graphics g) {
        Game.drawBackground(g, 0xE9AF21);
        Painter.drawPanel(g, 4, 1);

        for (int i = 10; i <= 13; i++) {
            if (skillCursor[0] == i - 10) {
                Painter.drawPanel(g, 4, 2 + skillCursor[0]);
                Painter.drawRow(g, Skills.skillName(i - 10), 4, i, 0xEA008F, -1, 1);
            } else {
                Painter.drawRow(g, Skills.skillName(i - 10), 4, i, 0x481B00, -1, 0);
            }
        }

        panelRect = Painter.rect((short) 4, (short) 14);
        Painter.drawText(g, String.valueOf(player.stats[27]), panelRect, 1);

        new StringBuffer().append(1).append("/").append(1).toString();

        for (int i = 0; i < 4; i++) {
            int current = player.stats[i + 54];
            int max = Skills.skillCap(i, 11);
            // When skillCap(i, 11) is 0, the bar uses skillCap(i, 3, 11) and treats the skill as
            // at that cap.
            if (max == 0) {
                max = Skills.skillCap(i, 3, 11);
                current = max;
            }
            Painter.drawPanel(g, 4, i + 6);
            panelRect = Painter.rect(4, i + 6);
            // The bar shows (current + 1) * width / max of the exp image; current 4, max 10 and a
            // 60-pixel panel give 30.
            int filledWidth = ((current + 1) * panelRect[2]) / max;
            Game.drawImage(g, expImage,
                    0, 0, filledWidth, expImage.getHeight(),
                    panelRect[0], panelRect[1], 20, 0);
        }
    }

    /**
     * Shows either the open quest's description or the rows of the current page, starting at
     * getCursorRowOffset. With 12 quests on page 0 and shift 1, it draws quests 1 to 5.
     */
    private static final void paintTasks(Graphics g) {
        Painter.drawPanel(g, 5, 1);
        if (questDetail) {
            Painter.drawPanel(g, 5, 7);
            Painter.drawRow(g, questRows[questIndex][1], 5, 8, 0x6A3900, 0xffffff, 0);
            return;
        }

        for (int i = 0; i < getCursorRow(gridBuf); i++) {
            if (getCursorRowOffset(gridBuf) + i == getCursorAbs(gridBuf)) {
                Painter.drawRow(g, questRows[getCursorRowOffset(gridBuf) + i][0], 5, i + 2, 0xEA008F, -1, 1);
            } else {
                Painter.drawRow(g, questRows[getCursorRowOffset(gridBuf) + i][0], 5, i + 2, 0x481B00, -1, 0);
            }
        }
    }

    /**
     * menuLabels with menuBuf[0] highlighted; the first two rows show whether sound and the
     * minimap are on.
     */
    private static void paintSettings(Graphics g) {
        // Dark backing for the three rows, which sit at y 100, 140 and 180.
        g.setColor(0x090908);
        g.fillRect(34, 88, 172, 144);
        for (int i = 0; i < menuLabels.length; i++) {
            panelRect = new short[]{44, (short) (100 + i * 40), 152, 28};
            String text = menuLabels[i];
            if (i < 2) {
                boolean on = i == 0 ? Game.soundOn : Game.miniMapShown;
                text = new StringBuffer().append(text).append(on ? "：开" : "：关").toString();
            }
            if (i == menuBuf[0]) {
                fillBoxArr(g, panelRect, 0x147693);
                drawFrame(g, panelRect);
                Draw.drawString(g, text, 0, panelRect, 17, 0xff0000, 0xffffff);
            } else {
                Draw.drawString(g, text, 0, panelRect, 17, 0xffffff, 0);
            }
        }
    }

    public static void setMode(byte mode) {
        modeByte = mode;
    }

    public static byte getMode() {
        return modeByte;
    }

    /**
     * Must be called before pushState(12), since the shop list is chosen there.
     */
    public static void setSubMode(byte subMode) {
        subModeByte = subMode;
    }

    /**
     * Shop list with the price column at row 7, item info in row 12 and gold from stats[11] in
     * panel 14. The picker shows the amount in slot 6.
     */
    private static void paintShop(Graphics g) {
        Painter.drawPanel(g, 6, 1);
        if (menuState.size() > 0) {
            for (int i = 0; i < menuState.visible(); i++) {
                if (i == menuState.index()) {
                    Painter.drawRow(g, menuState.at(menuState.offset() + i).name(),
                            6, i + 2, 0xEA008F, -1, 1);
                    Painter.drawText(g, 6, i + 7, -1, -1,
                            String.valueOf(menuState.at(menuState.offset() + i).price()));
                } else {
                    Painter.drawRow(g, menuState.at(menuState.offset() + i).name(),
                            6, i + 2, 0x481B00, -1, 0);
                    Painter.drawText(g, 6, i + 7, -1, -1,
                            String.valueOf(menuState.at(menuState.offset() + i).price()));
                }
            }
            Painter.drawRow(g, menuState.current().info(), 6, 12, 0x6A3900, 0xffffff, 0);
        }

        panelRect = Painter.rect((short) 6, (short) 14);
        Painter.drawText(g, String.valueOf(player.stats[11]), panelRect, 1);
        if (shopPicker) {
            for (int i = 0; i <= 6; i++) {
                if (i == 6) {
                    Painter.drawText(g, 15, 6, -1, -1, String.valueOf(amount));
                } else {
                    Painter.drawPanel(g, 15, i);
                }
            }
        }
        if (noGoldMsg) {
            Draw.drawDialog(g, msgText, null, "返回", 0, 0xffffff);
        }
    }

    private static void paintLoad(Graphics g) {
        Graphics g2 = g;
        // The load screen draws over the current scene, or over black when the scene is 13.
        if (Game.scene != 13) {
            Game.drawScene(g2);
        } else {
            g2.setColor(0);
            g2.setClip(0, 0, 240, 320);
            g2.fillRect(0, 0, 240, 320);
        }
        g2.setColor(0x090908);
        g2.fillRect(34, 58, 172, 204);
        Painter.drawPanel(g, 12, 1);
        Painter.drawPanel(g, 12, 6);
        Painter.drawPanel(g, 12, 7);

        panelRect = Painter.rect((short) 12, (short) 2);
        fillBoxArr(g, panelRect, 0x353821);
        drawFrame(g, panelRect);

        Draw.drawString(g, "读取记录",
                panelRect[0] + ((panelRect[2] - g.getFont().stringWidth("读取记录")) >> 1),
                panelRect[1] + (panelRect[3] - Fonts.fontHeight) / 2,
                20, 0xffffff, 0);

        // Two slot boxes at panels 3 and 4, with names in panels 5 and 6. The selected slot gets a
        // filled box and its name in red.
        for (int i = 0; i <= 1; i++) {
            panelRect = Painter.rect((short) 12, (short) (i + 3));
            if (i == archiveSlot) {
                fillBoxArr(g, panelRect, 0x147693);
            }
            drawFrame(g, panelRect);

            panelRect = Painter.rect((short) 12, (short) (i + 5));
            g.setColor(16777215);
            if (i == archiveSlot) {
                g.setColor(0xff0000);
                Draw.drawString(g, archiveNames[i],
                        new short[]{(short) (panelRect[0] - 3), (short) (panelRect[1] - 3), panelRect[2], panelRect[3]},
                        17, 0xff0000, 0xffffff);
            } else {
                Draw.drawWrapped(g, archiveNames[i], 0, panelRect[0] - 3, panelRect[1] - 3, panelRect[2], panelRect[3],
                        17, 0x6A3900, 0xffffff);
            }
        }
    }

    /**
     * Loads the three HUD images once, and later calls only recompute the face sizes. It must run
     * before paintStatus and paintSkills draw them.
     */
    public static void loadImages() {
        if (bgImage == null) {
            bgImage = Draw.loadImage("hpbg");
        }
        if (faceImage == null) {
            faceImage = Draw.loadImage("xiaotouxiang");
        }
        // faceImage is a strip of 10 frames side by side; the clip in paintStatus shows the first
        // one.
        faceW = faceImage.getWidth() / 10;
        faceH = faceImage.getHeight();
        faceHalfW = faceW >> 1;
        faceHalfH = faceH >> 1;
        if (expImage == null) {
            expImage = Draw.loadImage("exp");
        }
    }

    /**
     * Draws the HUD: three bars clipped to their width, the overlay image, stats[0] in panel 8,
     * the sliding minimap with its marker and face, and then the player.
     */
    public static void paintStatus(Graphics g) {
        Painter.drawPanel(g, 16, 0);
        // Bar width is current * 54 / max in whole pixels; 30 of 60 gives 30 * 540 / 60 / 10 = 27.
        // The third bar spans 80 pixels instead.
        int hpWidth = Game.player.stats[4] * 54 * 10 / Game.player.stats[5] / 10;
        g.setColor(0xff00);
        g.setClip(38, 42, hpWidth, 6);
        g.fillRect(38, 42, hpWidth, 6);
        hpWidth = Game.player.stats[6] * 54 * 10 / Game.player.stats[7] / 10;
        g.setColor(0xff);
        g.setClip(38, 48, hpWidth, 6);
        g.fillRect(38, 48, hpWidth, 6);
        hpWidth = Game.player.stats[10] * 80 * 10 / Game.player.stats[26] / 10;
        g.setColor(0xffff00);
        g.setClip(10, 55, hpWidth, 6);
        g.fillRect(10, 55, hpWidth, 6);
        g.setClip(0, 0, 240, 320);
        g.drawImage(bgImage, 0, 0, 20);

        panelRect = Painter.rect((short) 16, (short) 8);
        Painter.drawText(g, String.valueOf(Game.player.stats[0]), panelRect, 1);
        panelRect = Painter.rect((short) 16, (short) 9);

        // The minimap slides 10 pixels per frame. It moves out to the panel width plus 20 while
        // miniMapShown is false, and back to 0 while it is true.
        if (!Game.miniMapShown) {
            if (Game.panX < panelRect[2] + 20) {
                Game.panX += 10;
                Game.panY -= 10;
            }
            g.translate(Game.panX, Game.panY);
        } else {
            if (Game.panX > 0) {
                Game.panX -= 10;
                Game.panY += 10;
            }
            g.translate(Game.panX, Game.panY);
        }

        short[] r = panelRect;
        g.setColor(0xFFDD86);
        g.drawRect(r[0], r[1], r[2], r[3]);
        g.setClip(r[0], r[1], r[2], r[3]);
        g.fillRect(r[0], r[1], r[2], r[3]);

        // Map cells below 10 keep the window at 0. Past that, the window follows so the position
        // stays 10 cells from its top-left; cell 25 gives an offset of 15.
        mapCellX = Position.mapX() / MiniMap.cellW();
        mapCellY = Position.mapY() / MiniMap.cellH();
        mapOffX = 0;
        mapOffY = 0;
        if (mapCellX >= 10) {
            mapOffX = mapCellX - 10;
        }
        if (mapCellY >= 10) {
            mapOffY = mapCellY - 10;
        }

        // Draws a 40 by 40 cell window. The marker places cells two pixels apart, so cell 25 with
        // offset 15 sits 20 pixels in.
        MiniMap.draw(g, r[0], r[1], mapOffX, mapOffY, mapOffX + 40, mapOffY + 40);

        Actor player = Game.player;
        int playerTileX = 0;
        int playerTileY = 0;
        if (player != null) {
            playerTileX = player.tileX() / MiniMap.cellW();
            playerTileY = player.tileY() / MiniMap.cellH();
        }

        int mx = r[0] + ((playerTileX - mapOffX) << 1);
        int my = r[1] + ((playerTileY - mapOffY) << 1);
        g.setColor(0xFFFF33);
        g.fillRect(mx, my, 2, 2);
        // Narrows the clip to one face frame centered on the marker.
        g.clipRect(mx - faceHalfW, my - faceHalfH, faceW, faceH);
        g.drawImage(faceImage, mx - faceHalfW, my - faceHalfH, 20);

        g.setFont(Fonts.font);
        g.setClip(0, 0, 240, 320);
        Painter.drawPanel(g, 16, 7);
        // Undoes the minimap slide, so the player and the last panel draw at the normal origin.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, 240, 320);
        Game.player.draw(g);
        g.setClip(0, 0, 240, 320);
        Painter.drawPanel(g, 16, 2);
    }

    /**
     * Draws two group 11 panels, 0 and 2 by default. Four codes swap in left panel 7 or 4, or
     * right panel 9 or 11.
     */
    public static final void paintPrompt(Graphics g, int code) {
        int left = 0;
        int right = 2;

        if (code == 131584) {
            left = 7;
        } else if (code == 131585) {
            left = 4;
        } else if (code == 131587) {
            right = 9;
        } else if (code == 131586) {
            right = 11;
        }

        Painter.drawPanel(g, 11, left);
        Painter.drawPanel(g, 11, right);
    }

    /**
     * Selects an archive by record number and refreshes archiveNames from Game.
     */
    private static void selectSlot(int slot) {
        Game.selectArchive(slot);
        archiveNames = Game.archiveNames();
    }

    /**
     * Draws the save screen: the title panel, two slot boxes with a four-layer border, a frame on
     * the selected slot, and names in panels 5 and 6 with the selected one in red.
     */
    private static void paintSave(Graphics g) {
        Game.drawBackground(g, 0);
        Painter.drawPanel(g, 12, 1);
        Painter.drawPanel(g, 12, 7);
        Painter.drawPanel(g, 12, 8);

        panelRect = Painter.rect((short) 12, (short) 2);
        fillBoxArr(g, panelRect, 0x147693);
        drawFrame(g, panelRect);

        Draw.drawString(g, "存档",
                panelRect[0] + ((panelRect[2] - g.getFont().stringWidth("存档")) >> 1),
                panelRect[1] + (panelRect[3] - Fonts.fontHeight) / 2,
                20, 0xffffff, 0);

        for (int i = 3; i <= 4; i++) {
            panelRect = Painter.rect(12, i);
            fillBoxArr(g, panelRect, 0x101F10);
            short[] r = panelRect;
            g.setColor(0x3D190A);
            g.drawRect(r[0], r[1], r[2], r[3]);
            g.setColor(0x2D0F03);
            g.drawRect(r[0] + 1, r[1] + 1, r[2] - 2, r[3] - 2);
            g.setColor(0x100400);
            g.drawRect(r[0] + 2, r[1] + 2, r[2] - 4, r[3] - 4);
            g.setColor(0x100400);
            g.drawRect(r[0] + 3, r[1] + 3, r[2] - 6, r[3] - 6);

            if (archiveSlot == i - 3) {
                drawFrame(g, panelRect);
            }

            panelRect = Painter.rect(12, i + 2);
            g.setColor(16777215);
            if (archiveSlot == i - 3) {
                Draw.drawString(g, archiveNames[i - 3], panelRect, 17, 0xffffff, 0xff0000);
            } else {
                Draw.drawString(g, archiveNames[i - 3], 0, panelRect, 17, 0x6A3900, 0xffffff);
            }
        }
    }

    private static void drawFrame(Graphics g, short[] rect) {
        g.setColor(0x90E8B8);
        g.drawRect(rect[0], rect[1], rect[2], rect[3]);
        g.setColor(0x147693);
        g.drawRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2);
    }
}
