/*
 * Starts the game: the first startApp creates the canvas and starts its loop thread, and later
 * calls only show it again; exit stops the loop and ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas and runs its loop.
 */
public class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    private GameCanvas canvas;

    public CMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            // The canvas is its own Runnable, so its run loop goes on this thread apart from the
            // MIDlet's.
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
