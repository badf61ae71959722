import java.util.Hashtable;

/**
 * stats: 0 level, 2 item bonus, 4/5 HP now/max, 6/7 MP now/max, 8 attack, 9 defence, 10/26
 * experience now/next level, 11 gold, 27 free skill points, 28/29/32/33 the ids of the equipped
 * weapon, armour, charm and hat (-1 empty), 36 agility, 40 bonus, 54..57 points in skills 0..3.
 */
public final class Player extends Actor {
    /**
     * The stats slot of each equipment kind.
     */
    static final int[] SLOTS = {-1, 28, 29, 33, 32};

    /**
     * Indexes are those listed in the class comment; 54 + i holds the points in skill i.
     */
    public int[] stats = new int[60];
    /**
     * The bag: String(id) to Item. Equipped items stay in it.
     */
    public Hashtable itemMap = new Hashtable();

    /**
     * Equipment slots start at -1 because the array's default 0 would read as item id 0 being
     * equipped.
     */
    public Player() {
        stats[28] = -1;
        stats[29] = -1;
        stats[32] = -1;
        stats[33] = -1;
    }

    /**
     * False when the item needs a higher level; else it takes the place of what its slot held.
     */
    public boolean equip(Item item) {
        // An item of exactly the player's level can be equipped.
        if (item.level() > stats[0]) {
            return false;
        }
        // Only kinds 1..4 are equipment: SLOTS[0] is -1, which is no index of stats.
        int slot = SLOTS[item.kind()];
        // The held item's stats come off first, so swapping never stacks two items' bonuses in one
        // slot.
        if (stats[slot] != -1) {
            apply(new Item(stats[slot]).stats(), -1);
        }
        stats[slot] = item.attrs[0];
        apply(item.stats(), 1);
        return true;
    }

    public void unequip(Item item) {
        if (isEquipped(item)) {
            apply(item.stats(), -1);
            stats[SLOTS[item.kind()]] = -1;
        }
    }

    public boolean isEquipped(Item item) {
        // The kind 0 test comes first so that SLOTS[0] = -1 is never used as an index.
        return item.kind() != 0 && stats[SLOTS[item.kind()]] == item.attrs[0];
    }

    /**
     * What equipping the item would change: its stats less those of the item its slot holds.
     */
    public static short[] bonusOf(Item item) {
        // Works on the array item.stats() returns. Example: attack 12 against a held 8 gives s[5]
        // = 4.
        short[] s = item.stats();
        // Reads Game.player, not any other Player.
        int held = Game.player.stats[SLOTS[item.kind()]];
        if (held != -1) {
            short[] old = new Item(held).stats();
            for (int i = 0; i < s.length; i++) {
                s[i] -= old[i];
            }
        }
        return s;
    }

    /**
     * sign is 1 to add an item's stats and -1 to remove them. Only max HP and MP move, so current
     * HP and MP are not clamped here.
     */
    private void apply(short[] s, int sign) {
        stats[2] += s[0] * sign;
        stats[5] += s[2] * sign;
        stats[7] += s[4] * sign;
        stats[8] += s[5] * sign;
        stats[9] += s[6] * sign;
        stats[36] += s[9] * sign;
        stats[40] += s[10] * sign;
    }

    /**
     * n of the item leave the bag.
     */
    public void give(Item item, int n) {
        // attrs[2] is the count; n larger than the count also takes the entry out of the bag.
        item.attrs[2] -= n;
        if (item.attrs[2] <= 0) {
            itemMap.remove(String.valueOf(item.attrs[0]));
        }
    }

    public void take(Item item, int n) {
        // Same effect as give: n leave the bag.
        give(item, n);
    }

    /**
     * Restores HP and MP up to their max; one leaves the bag.
     */
    public void use(Item item) {
        short[] s = item.stats();
        // s[2] and s[4] are the fields apply adds to max HP and MP. Example: HP 30/50 and s[2] =
        // 40 gives 50.
        stats[4] = Math.min(stats[4] + s[2], stats[5]);
        stats[6] = Math.min(stats[6] + s[4], stats[7]);
        give(item, 1);
    }

    public void addItem(Item item) {
        // The bag is keyed by the id as a string, so one entry per id holds the whole count.
        String key = String.valueOf(item.attrs[0]);
        Item own = (Item) itemMap.get(key);
        if (own == null) {
            // The bag keeps its own Item for the id, not the one passed in.
            own = new Item(item.attrs[0]);
            itemMap.put(key, own);
        }
        own.attrs[2]++;
    }

    public void removeItem(Item item) {
        give(item, 1);
    }

    public void addGold(int n) {
        stats[11] += n;
    }

    public int freePoints() {
        return stats[27];
    }

    /**
     * The n points that went past a skill's cap go back to the free points.
     */
    public void spend(int n) {
        stats[27] += n;
    }
}
