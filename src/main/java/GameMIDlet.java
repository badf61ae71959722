import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the Game canvas full-screen, from the title, with its frame loop.
 */
public final class GameMIDlet extends MIDlet {
    private Game game;

    protected void startApp() {
        // startApp runs again after a pause; the check keeps one canvas and one frame thread.
        if (game == null) {
            game = new Game();
            Display.getDisplay(this).setCurrent(game);
            new Thread(game).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
