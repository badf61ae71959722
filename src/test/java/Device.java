import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: MicroEmulator's J2SE device in-process, with record stores in memory, and a game
 * driven frame by frame as its loop drives it.
 */
final class Device {
    /**
     * One Game for the whole JVM; MicroEmulator's device is set up only once, and later tests
     * reuse it.
     */
    private static Game game;
    /**
     * Taken when the class loads, before any test replaces the names; newGame puts them back.
     */
    private static final String[] QUEST_NAMES = Game.questNames;

    /**
     * A new game, started from the title as a user starts it.
     */
    static void newGame() {
        start();
        // 4096 is the left soft key; it answers each title pop-up until none is shown.
        while (DialogBox.visible) {
            frame(4096);
        }
        Game.questNames = QUEST_NAMES;
        // Scene 2 is the title that settings return to; FIRE starts the game from there.
        Game.setScene((byte) 2);
        frame(16384);
    }

    /**
     * A new game with its tab pages opened from the world by the left soft key.
     */
    static void openTabs() {
        newGame();
        // The left soft key opens the tab pages from the world.
        frame(4096);
    }

    /**
     * How many of item id the bag holds.
     */
    static int count(int id) {
        Item item = (Item) Game.player.itemMap.get(String.valueOf(id));
        return item == null ? 0 : item.attrs[2];
    }

    /**
     * A started game on its title, with a fresh Game each time the JVM starts.
     */
    static Game start() {
        if (game == null) {
            EmulatorContext context = new EmulatorContext() {
                private final J2SEDeviceDisplay display = new J2SEDeviceDisplay(this);
                private final J2SEFontManager fonts = new J2SEFontManager();
                private final J2SEInputMethod input = new J2SEInputMethod();

                public DisplayComponent getDisplayComponent() {
                    // Nothing is drawn to a window; paint() draws into an Image instead.
                    return null;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return display;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    // Game resources load from the test classpath.
                    return Device.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            J2SEDevice device = new J2SEDevice();
            device.init(context);
            DeviceFactory.setDevice(device);
            // Record stores live in memory; SaveLoadTest swaps this manager and deletes stores
            // between tests.
            new Common(context).setRecordStoreManager(new MemoryRecordStoreManager());
            game = new Game();
        }
        return game;
    }

    /**
     * One frame with the given key masks pressed (and released) before it.
     */
    static void frame(int keys) {
        // Press and release both come before the frame, and the tests expect that frame to see the
        // key.
        KeyInput.press(keys);
        KeyInput.release(keys);
        game.frame();
    }

    static void frames(int keys, int n) {
        for (int i = 0; i < n; i++) {
            frame(keys);
        }
    }

    /**
     * A private static field of DialogBox, for what the pages keep to themselves.
     */
    static Object get(String name) {
        try {
            Field f = DialogBox.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            // A renamed or missing field fails the test instead of reading null.
            throw new AssertionError(e);
        }
    }

    static Image paint() {
        // The screen is 240 by 320, the same size as Position's view.
        Image img = Image.createImage(240, 320);
        Graphics g = img.getGraphics();
        game.paint(g);
        return img;
    }

    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so pixels compare with 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }
}
