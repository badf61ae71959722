/**
 * Key state as masks: 1 up, 2 down, 4 left, 8 right, 16384 fire, 4096 left soft, 8192 right soft,
 * 128 num 5, 32768 clear, 16 num 1 and 32 num 3 (the world's merchant keys). The canvas feeds it;
 * each frame sees the presses since the last one.
 */
public final class KeyInput {
    private static int queued;
    private static int pressed;
    private static int down;

    static synchronized void press(int mask) {
        // queued keeps a press even if the key is released before the next frame, so a short tap
        // is not lost.
        queued |= mask;
        down |= mask;
    }

    static synchronized void release(int mask) {
        down &= ~mask;
    }

    /**
     * Called at the start of each frame: the presses of the last frame are forgotten.
     */
    static synchronized void nextFrame() {
        // Presses arriving during a frame wait in queued for the next.
        pressed = queued;
        queued = 0;
    }

    /**
     * A key in mask was pressed since the last frame and not cleared.
     */
    public static boolean isHeld(int mask) {
        return (pressed & mask) != 0;
    }

    /**
     * A key in mask is down now.
     */
    public static boolean wasPressed(int mask) {
        return (down & mask) != 0;
    }

    public static void clear() {
        // Only this frame's presses go; down is unchanged.
        pressed = 0;
    }
}
