import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless mode in this JVM and drives it through Input.
 */
public class Phone {
    public static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, KEY4 = 256, KEY6 = 1024, STAR = 16384,
            POUND = 32768, LEFT_SOFT = 65536, RIGHT_SOFT = 131072, FIRE = 262144, CLEAR = 524288;
    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240",
                    "320", "CMIDlet"});
        }
        frames(2);
    }

    /** Waits until the game loop has run n more frames. */
    public static void frames(int n) {
        int target = GameCanvas.frame + n;
        long deadline = System.currentTimeMillis() + 5000 + n * 200L;
        do {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the game loop stopped");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (GameCanvas.frame < target);
    }

    /** One press of a key: let go as soon as the game has taken it, so it acts for one frame. */
    public static void press(int key) {
        int frame = GameCanvas.frame;
        Input.keyDown(key);
        while (!Input.isPressed(key) && GameCanvas.frame < frame + 3) {
            frames(0);
        }
        Input.keyUp(key);
        frames(2);
    }

    public static void hold(int key, int n) {
        Input.keyDown(key);
        frames(n);
        Input.keyUp(key);
        frames(2);
    }

    /** The screen on top of GameMenu's stack. */
    public static int screen() {
        return ((Integer) get(GameMenu.class, "currentScreen")).intValue();
    }

    public static Object get(Class type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** From the title: chooses entry 0 (new game) and waits for the map. */
    public static void newGame() {
        start();
        while (GameMenu.mainMenuCursor[0] != 0) {
            press(RIGHT);
        }
        press(FIRE);
        frames(3);
    }

    /** Opens the options from the map, or stays in the open ones, and confirms the row. */
    public static void option(int row) {
        if (screen() != 108) {
            press(RIGHT_SOFT);
        }
        while (GameMenu.optionsCursor[0] != row) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Opens the tabs from the map and moves the tab bar to the tab. */
    public static void openTab(int tab) {
        if (GameCanvas.gameState != 6) {
            press(LEFT_SOFT);
        }
        if (!GameMenu.tabFocused) {
            press(RIGHT_SOFT);
        }
        while (GameMenu.tabCursor[0] != tab) {
            press(RIGHT);
        }
    }
}
