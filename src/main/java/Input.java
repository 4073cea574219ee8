/**
 * Key state. Bits: 1 up, 2 down, 4 left, 8 right, 16 << n the number key n, 16384 '*', 32768 '#',
 * 65536 left soft key, 131072 right soft key, 262144 fire, 524288 clear.
 */
public class Input {
    private static int held;
    private static int pressed;
    private static int arrived;

    public static synchronized void keyDown(int bit) {
        held |= bit;
        arrived |= bit;
    }

    public static synchronized void keyUp(int bit) {
        held &= ~bit;
    }

    /** Called once a frame: the keys that went down since the last frame become the pressed ones. */
    public static synchronized void nextFrame() {
        pressed = arrived;
        arrived = 0;
    }

    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    /** Down now, or pressed and let go within this frame. */
    public static boolean isHeld(int mask) {
        return ((held | pressed) & mask) != 0;
    }

    public static boolean anyPressed() {
        return pressed != 0;
    }

    public static boolean anyHeld() {
        return held != 0;
    }

    public static void clear() {
        pressed = 0;
    }
}
