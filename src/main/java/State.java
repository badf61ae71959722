import java.util.Vector;

/**
 * The list and cursor that the pages share. Kinds: 0 the four equipment slots in page 3's order
 * (null = empty), 1..4 the candidates for that equipment kind (first what its slot holds, null =
 * back), 5 the bag's items that are neither equipment nor special, 6 the bag's equipment, 8 every
 * special item (null where not owned), 9 the shop's goods, 10 the bag's items for the shop's
 * sub-mode 1 (as kind 5).
 */
public final class State {
    public static final State instance = new State();

    private static final int[] SLOT_ORDER = {28, 29, 32, 33};
    private static final short[] GOODS = {0, 1, 2, 3, 6, 9, 10};

    private final Vector list = new Vector();
    private int kind;
    private int rows;
    private int first;
    private int row;

    public void open(int kind, boolean resetCursor) {
        this.kind = kind;
        // Kinds 0..4 show 4 rows on a page, the rest show 5.
        rows = kind <= 4 ? 4 : 5;
        // With false the cursor stays where it was, and reset pulls it back in range.
        if (resetCursor) {
            first = 0;
            row = 0;
        }
        reset();
    }

    /**
     * Reads the same list again after a change; the cursor stays in range.
     */
    public void reset() {
        Player p = Game.player;
        list.removeAllElements();
        if (kind == 0) {
            for (int i = 0; i < SLOT_ORDER.length; i++) {
                // Looks up the id each slot holds; the class comment gives null as an empty slot.
                list.addElement(p.itemMap.get(String.valueOf(p.stats[SLOT_ORDER[i]])));
            }
        } else if (kind == 9) {
            for (int i = 0; i < GOODS.length; i++) {
                list.addElement(new Item(GOODS[i]));
            }
        } else {
            Object held = null;
            if (kind <= 4) {
                // The held item comes first; when the slot is empty this null row is the back
                // entry.
                held = p.itemMap.get(String.valueOf(p.stats[Player.SLOTS[kind]]));
                list.addElement(held);
            }
            for (int id = 0; id < Item.COUNT; id++) {
                Item it = (Item) p.itemMap.get(String.valueOf(id));
                // Built from the id alone for its kind and type; it is null when the bag lacks the
                // id.
                Item row = new Item(id);
                boolean add;
                switch (kind) {
                    case 8:
                        // Adds the bag's entry even when it is null, so every special item keeps
                        // its row.
                        add = row.type() == 2;
                        break;
                    case 6:
                        add = it != null && row.kind() != 0;
                        break;
                    case 5:
                    case 10:
                        add = it != null && row.kind() == 0 && row.type() != 2;
                        break;
                    default:
                        // it != held keeps the held item from showing twice.
                        add = it != null && row.kind() == kind && it != held;
                        break;
                }
                if (add) {
                    list.addElement(it);
                }
            }
        }
        // Example: an empty list gives min(-1) then max 0, so the cursor sits at 0 and current()
        // is null.
        place(Math.max(0, Math.min(first + row, list.size() - 1)));
    }

    /**
     * Keys 1 and 2 move the cursor; the page scrolls to keep it in view.
     */
    public void update() {
        int at = first + row;
        // No wrap: the cursor stops at the first and last rows.
        if (KeyInput.isHeld(1) && at > 0) {
            place(at - 1);
        } else if (KeyInput.isHeld(2) && at < list.size() - 1) {
            place(at + 1);
        }
    }

    private void place(int at) {
        // Example: 5 rows, first 0, moving to 5 gives first 1 and row 4.
        if (at < first) {
            first = at;
        } else if (at >= first + rows) {
            first = at - rows + 1;
        }
        row = at - first;
    }

    public int size() {
        return list.size();
    }

    /**
     * Rows on this page.
     */
    public int visible() {
        // Fewer than rows when the list ends on this page.
        return Math.min(rows, list.size() - first);
    }

    /**
     * Index of the first row drawn.
     */
    public int offset() {
        return first;
    }

    /**
     * The highlighted row on the page.
     */
    public int index() {
        return row;
    }

    public Item at(int i) {
        return i < list.size() ? (Item) list.elementAt(i) : null;
    }

    public Item current() {
        return at(first + row);
    }
}
