/*
 * Lays out every page from one table: each run in RUNS places count pieces of one panel from a
 * first piece number, stepping by (step x, step y) per piece, with one drawing style. rect finds a
 * piece's run by a linear search and computes its box, drawPanel draws that box by style plus the
 * labels LABEL_AT places there, and drawRow and drawText put text inside pieces through Draw's
 * clipped string routines. A piece outside every run of its panel has no run, so callers must ask
 * only for pieces the table covers.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The UI layout: panels of numbered pieces, in their plainest form (boxes, frames and labels in
 * place of the missing UI art).
 */
public final class Painter {
    /**
     * Runs of pieces: panel, first piece, count, x, y, w, h, step x, step y, style. Styles: 0 a
     * place for text (its label is a caption on its left), 1 a filled box, 2 a frame, 3 a
     * highlight. Labels of boxes and frames sit at their top centre.
     */
    private static final short[][] RUNS = {
            {0, 1, 1, 0, 0, 240, 320, 0, 0, 1},
            {0, 2, 7, 140, 24, 92, 18, 0, 20, 0},
            {0, 9, 4, 60, 196, 172, 18, 0, 22, 0},
            {0, 15, 1, 8, 24, 76, 104, 0, 0, 2},
            {0, 16, 1, 140, 164, 92, 18, 0, 0, 0},
            {1, 1, 1, 0, 0, 240, 320, 0, 0, 1},
            {1, 2, 5, 8, 24, 176, 18, 0, 22, 0},
            {1, 7, 5, 188, 24, 44, 18, 0, 22, 0},
            {1, 12, 1, 8, 140, 224, 172, 0, 0, 2},
            {2, 1, 1, 0, 0, 240, 320, 0, 0, 1},
            {2, 2, 5, 8, 24, 176, 18, 0, 22, 0},
            {2, 7, 5, 188, 24, 44, 18, 0, 22, 0},
            {2, 12, 1, 8, 140, 224, 172, 0, 0, 2},
            {3, 1, 1, 0, 0, 240, 320, 0, 0, 1},
            {3, 2, 5, 8, 24, 224, 18, 0, 22, 0},
            {3, 12, 1, 8, 140, 224, 172, 0, 0, 2},
            {4, 1, 1, 0, 0, 240, 320, 0, 0, 1},
            {4, 2, 4, 4, 24, 232, 48, 0, 52, 3},
            {4, 6, 4, 12, 54, 120, 10, 0, 52, 2},
            {4, 10, 4, 12, 30, 120, 18, 0, 52, 0},
            {4, 14, 1, 156, 240, 76, 18, 0, 0, 0},
            {5, 1, 1, 0, 0, 240, 320, 0, 0, 1},
            {5, 2, 5, 8, 24, 224, 18, 0, 22, 0},
            {5, 7, 1, 8, 24, 224, 288, 0, 0, 1},
            {5, 8, 1, 16, 44, 208, 260, 0, 0, 0},
            {6, 1, 1, 0, 0, 240, 320, 0, 0, 1},
            {6, 2, 5, 8, 24, 172, 18, 0, 22, 0},
            {6, 7, 5, 184, 24, 48, 18, 0, 22, 0},
            {6, 12, 1, 8, 140, 224, 140, 0, 0, 2},
            {6, 14, 1, 140, 290, 92, 18, 0, 0, 0},
            {11, 0, 1, 2, 300, 52, 18, 0, 0, 1},
            {11, 2, 1, 186, 300, 52, 18, 0, 0, 1},
            {11, 4, 1, 2, 300, 52, 18, 0, 0, 1},
            {11, 7, 1, 2, 300, 52, 18, 0, 0, 1},
            {11, 9, 1, 186, 300, 52, 18, 0, 0, 1},
            {11, 11, 1, 186, 300, 52, 18, 0, 0, 1},
            {12, 1, 1, 34, 58, 172, 204, 0, 0, 2},
            {12, 2, 1, 44, 66, 152, 24, 0, 0, 0},
            {12, 3, 2, 44, 100, 152, 56, 0, 64, 0},
            {12, 5, 2, 50, 106, 140, 44, 0, 64, 0},
            {12, 7, 1, 146, 232, 52, 18, 0, 0, 1},
            {12, 8, 1, 42, 232, 52, 18, 0, 0, 1},
            {14, 0, 1, 70, 120, 100, 70, 0, 0, 1},
            {14, 1, 1, 74, 124, 92, 62, 0, 0, 2},
            {14, 2, 2, 80, 130, 80, 20, 0, 28, 3},
            {14, 4, 2, 80, 130, 80, 20, 0, 28, 2},
            {15, 0, 1, 50, 116, 140, 88, 0, 0, 1},
            {15, 1, 1, 54, 134, 132, 66, 0, 0, 2},
            {15, 2, 2, 60, 142, 20, 20, 100, 0, 2},
            {15, 4, 2, 84, 142, 72, 20, 0, 30, 2},
            {15, 6, 2, 84, 142, 72, 20, 0, 30, 0},
            {16, 0, 1, 0, 34, 96, 30, 0, 0, 1},
            {16, 2, 1, 0, 34, 96, 30, 0, 0, 2},
            {16, 7, 1, 166, 2, 68, 68, 0, 0, 2},
            {16, 8, 1, 2, 36, 34, 14, 0, 0, 0},
            {16, 9, 1, 168, 4, 64, 64, 0, 0, 0},
            {18, 1, 1, 8, 186, 224, 130, 0, 0, 1},
            {18, 2, 4, 14, 206, 212, 18, 0, 20, 0},
            {18, 6, 1, 14, 288, 212, 26, 0, 0, 0}
    };

    /**
     * Where each label goes: panel * 100 + piece.
     */
    private static final short[] LABEL_AT = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 16, 101, 201, 301, 401, 414, 501, 507, 601, 614,
            1100, 1102, 1104, 1107, 1109, 1111, 1207, 1208, 1404, 1405, 1500, 1502, 1503, 1801
    };
    /**
     * Parallel to LABEL_AT: LABELS[i] is drawn at the piece LABEL_AT[i] encodes, so both arrays
     * must keep the same length (36) and order.
     */
    private static final String[] LABELS = {
            "属性", "等级", "生命", "法力", "攻击", "防御", "敏捷", "经验", "武器", "防具", "饰品", "头饰",
            "金币", "物品", "装备", "特殊", "技能", "技能点", "任务", "任务说明", "商店", "金币",
            "菜单", "系统", "确定", "对话", "返回", "取消", "返回", "保存", "使用", "出售", "数量", "<",
            ">", "选择装备"
    };

    /**
     * Returns the first run of the panel whose range, first to first + count - 1, holds the piece,
     * or null when none does; panel 0 piece 5 falls in the run starting at piece 2 with 7 pieces.
     */
    private static short[] run(int panel, int piece) {
        for (int i = 0; i < RUNS.length; i++) {
            short[] r = RUNS[i];
            if (r[0] == panel && piece >= r[1] && piece < r[1] + r[2]) {
                return r;
            }
        }
        return null;
    }

    /**
     * {x, y, w, h} of the piece.
     */
    public static short[] rect(int panel, int piece) {
        short[] r = run(panel, piece);
        // k is the piece's place in its run: panel 0 piece 5 is k 3 of the run at (140, 24)
        // stepping 20 down, giving {140, 84, 92, 18}, a new array each call.
        int k = piece - r[1];
        return new short[]{(short) (r[3] + k * r[7]), (short) (r[4] + k * r[8]), r[5], r[6]};
    }

    /**
     * Draws the piece and its label; piece 1, a page's background, also draws the page's
     * captions.
     */
    public static void drawPanel(Graphics g, int panel, int piece) {
        short[] p = rect(panel, piece);
        // Style 0, a text place, draws no box; its caption comes from the labels.
        switch (run(panel, piece)[9]) {
            case 1:
                DialogBox.fillBox(g, p[0], p[1], p[2], p[3], 0xE9AF21);
                DialogBox.drawBox(g, p[0], p[1], p[2], p[3], 0x6A3900);
                break;
            case 2:
                DialogBox.drawBox(g, p[0], p[1], p[2], p[3], 0x6A3900);
                break;
            case 3:
                DialogBox.fillBox(g, p[0], p[1], p[2], p[3], 0xFFF2B0);
                break;
            default:
                break;
        }
        // A label is drawn when it targets this piece, and for piece 1 also every label of the
        // panel whose piece has style 0; so panel 0 piece 1 draws its own label (entry 1) and the
        // captions of pieces 2 to 12 and 16.
        for (int i = 0; i < LABEL_AT.length; i++) {
            int at = LABEL_AT[i];
            if (at == panel * 100 + piece
                    || (piece == 1 && at / 100 == panel && run(panel, at % 100)[9] == 0)) {
                drawLabel(g, LABELS[i], at / 100, at % 100);
            }
        }
    }

    private static void drawLabel(Graphics g, String label, int panel, int piece) {
        short[] p = rect(panel, piece);
        // Captions sit right-aligned 4 pixels left of the piece and centred in its height: an
        // 18-high piece at y 24 with a 16-high font gives y 25.
        if (run(panel, piece)[9] == 0) {
            Draw.drawString(g, label, p[0] - 4, p[1] + (p[3] - Fonts.fontHeight) / 2,
                    Graphics.RIGHT | Graphics.TOP, 0x481B00, -1);
        } else {
            // Other labels sit centred, 2 pixels below the piece's top.
            Draw.drawString(g, label, p[0] + p[2] / 2, p[1] + 2, Graphics.HCENTER | Graphics.TOP, 0x481B00, -1);
        }
    }

    /**
     * A list row; selected 1 highlights it. Long text wraps inside the piece.
     */
    public static void drawRow(Graphics g, String text, int panel, int piece, int color, int outline, int selected) {
        short[] p = rect(panel, piece);
        // Only the value 1 highlights; any other value draws the row plain.
        if (selected == 1) {
            DialogBox.fillBox(g, p[0], p[1], p[2], p[3], 0xFFF2B0);
        }
        // Inset 2 pixels at left, right and top, and clipped to the piece by drawWrapped; anchor
        // 20 is LEFT | TOP.
        Draw.drawWrapped(g, text, 0, p[0] + 2, p[1] + 2, p[2] - 4, p[3] - 2, 20, color, outline);
    }

    /**
     * Text centred in the piece; -1 takes the default colours.
     */
    public static void drawText(Graphics g, int panel, int piece, int color, int outline, String text) {
        // Anchor 17 is HCENTER | TOP; scroll 0 keeps text wider than the piece at its left edge,
        // clipped.
        Draw.drawString(g, text, 0, rect(panel, piece), 17, color == -1 ? 0x481B00 : color, outline);
    }

    /**
     * align: Graphics.HCENTER (1) or LEFT (4).
     */
    public static void drawText(Graphics g, String text, short[] rect, int align) {
        // Scroll is fixed at 0, so long text is clipped rather than scrolled.
        Draw.drawString(g, text, 0, rect, align | Graphics.TOP, 0x481B00, -1);
    }
}
