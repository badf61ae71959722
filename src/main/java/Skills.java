/**
 * The four skills. Level 0 is not learned; TOP is the highest level.
 */
public final class Skills {
    private static final int TOP = 4;
    private static final String[] NAMES = {"剑术", "火球", "治疗", "轻功"};
    /**
     * Field 11 of each skill's row per level: the points needed for the next level, 0 at the top.
     * It is the only field of the rows that the game reads.
     */
    private static final short[][] POINTS = {
            {10, 20, 30, 40, 0},
            {15, 25, 35, 45, 0},
            {20, 30, 40, 50, 0},
            {10, 15, 20, 25, 0}
    };

    /**
     * The level of each skill; saved with the game.
     */
    public static byte[] levels = new byte[4];

    public static boolean learned(int i) {
        return levels[i] > 0;
    }

    public static boolean maxed(int i) {
        return levels[i] >= TOP;
    }

    /**
     * Raises the skill one level and starts its points again at 0.
     */
    public static void levelUp(byte i) {
        // Does not check TOP; callers test maxed first.
        levels[i]++;
        // Points in skill i live at stats[54 + i].
        Game.player.stats[54 + i] = 0;
    }

    public static String skillName(int i) {
        return NAMES[i];
    }

    public static int skillCap(int i, int field) {
        return skillCap(i, levels[i], field);
    }

    public static int skillCap(int i, int level, int field) {
        // level must be 0..TOP. Example: skill 0 at level 1 needs 20; any field but 11 gives 0.
        return field == 11 ? POINTS[i][level] : 0;
    }
}
