/**
 * The view over the field in map pixels, following the player and kept inside the field.
 */
public final class Position {
    public static int mapX() {
        // Centres a 240 by 320 view on the player; near an edge it stops at 0 or FIELD less the
        // view.
        return clamp(Game.player.tileX() - 120, Game.FIELD - 240);
    }

    public static int mapY() {
        return clamp(Game.player.tileY() - 160, Game.FIELD - 320);
    }

    private static int clamp(int v, int max) {
        return v < 0 ? 0 : v > max ? max : v;
    }
}
