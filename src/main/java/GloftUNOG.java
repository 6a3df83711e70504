/*
 * Runs the MIDlet lifecycle. startApp builds and initialises the single Animations game only on
 * the first start, and resumes it on every start. pauseApp pauses it, and destroyApp saves the
 * round and settings and then releases MathUtil once a game exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// ======================================================
// MIDlet Entry Point
// ======================================================
public final class GloftUNOG extends MIDlet {
    static Animations game = null;
    public static GloftUNOG instance;  

    public GloftUNOG() {
        instance = this;
    }

    public final void startApp() {
        if (game == null) {
            game = new Animations(this, Display.getDisplay(this));
            game.init();
        }
        game.resume();
    }

    public final void pauseApp() {
        game.pause();
    }

    public final void destroyApp(boolean unconditional) {
        if (game != null) {
            Animations.saveState(0, Animations.round, Animations.settings);
            MathUtil.release();
        }
    }
}
