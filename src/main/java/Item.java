/**
 * One row of the item table. The bag holds one Item per id, with its count in attrs[2].
 */
public final class Item {
    /**
     * NAMES, INFOS and DATA are parallel by id.
     */
    private static final String[] NAMES = {
            "草药", "灵芝", "金疮药", "大还丹", "铁矿石", "兽皮", "铁剑", "青锋剑", "木剑", "布衣",
            "皮帽", "玉佩", "令牌", "藏宝图"
    };
    private static final String[] INFOS = {
            "恢复50点生命", "恢复30点法力", "恢复120点生命", "恢复300点生命和100点法力",
            "可以卖给铁匠", "可以卖给商人", "普通的铁剑，攻击+5", "锋利的宝剑，攻击+15，需要5级",
            "练习用的木剑，攻击+2", "粗布衣服，生命上限+20，防御+4", "皮制的帽子，防御+2",
            "温润的玉佩，法力上限+20，敏捷+3", "出入城门的令牌", "标着宝藏位置的地图"
    };
    /**
     * Type (1 = cannot be used, 2 = special), equipment kind (1 weapon, 2 armour, 3 hat, 4 charm;
     * 0 none), level needed, price, then the 12 stats: [0] item bonus, [2] HP, [4] MP, [5]
     * attack, [6] defence, [9] agility, [10] bonus. A usable item restores [2] HP and [4] MP.
     */
    private static final short[][] DATA = {
            {0, 0, 1, 20, 0, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 1, 40, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 1, 60, 0, 0, 120, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 1, 200, 0, 0, 300, 0, 100, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 1, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 1, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1, 1, 100, 1, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0},
            {0, 1, 5, 400, 3, 0, 0, 0, 0, 15, 0, 0, 0, 0, 2, 0},
            {0, 1, 1, 30, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0},
            {0, 2, 1, 80, 0, 0, 20, 0, 0, 0, 4, 0, 0, 0, 0, 0},
            {0, 3, 1, 50, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0},
            {0, 4, 1, 120, 0, 0, 0, 0, 20, 0, 0, 0, 0, 3, 0, 0},
            {2, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {2, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };
    public static final int COUNT = DATA.length;

    private final short[] row;
    /**
     * [0] the id, [2] the count in the bag.
     */
    public short[] attrs = new short[3];

    public Item(int id) {
        // Valid ids are 0 to COUNT - 1; any other throws ArrayIndexOutOfBoundsException.
        row = DATA[id];
        // attrs[2], the count, starts at 0.
        attrs[0] = (short) id;
    }

    public String name() {
        return NAMES[attrs[0]];
    }

    public String info() {
        return INFOS[attrs[0]];
    }

    public int type() {
        return row[0];
    }

    public int kind() {
        return row[1];
    }

    public int level() {
        return row[2];
    }

    public int price() {
        return row[3];
    }

    /**
     * How many the bag holds.
     */
    public int maxCount() {
        return attrs[2];
    }

    public short[] stats() {
        // A new copy each call, so changing it leaves the table alone.
        short[] s = new short[12];
        // Row entries 4 to 15 are the 12 stats: for id 6, stats()[5], taken from row[9], is 5
        // attack.
        System.arraycopy(row, 4, s, 0, 12);
        return s;
    }
}
