import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's animations: a sheet with one row of frames per animation, each frame shown for
 * frameTicks frames and drawn centred above its foot point.
 */
public class Sprite {
    private static final int frameTicks = 2;
    private final Image sheet;
    public final int frameWidth;
    public final int frameHeight;
    /** The frame of an attack on which it hits. */
    public final int hitFrame;

    public Sprite(String name, int frameWidth, int frameHeight, int hitFrame) {
        sheet = Util.loadImage(name);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.hitFrame = hitFrame;
    }

    public int frameCount(int animation) {
        return sheet == null ? 1 : sheet.getWidth() / frameWidth;
    }

    public void draw(Graphics g, int animation, int frame, int x, int y, boolean mirrored) {
        if (sheet == null) {
            return;
        }
        int row = animation % (sheet.getHeight() / frameHeight);
        g.drawRegion(sheet, frame % frameCount(animation) * frameWidth, row * frameHeight, frameWidth, frameHeight,
                mirrored ? 2 : 0, x, y, 33);
    }

    /** state is {frame, tick}; returns true when the animation has played through and starts again. */
    public boolean advanceFrame(int animation, short[] state) {
        if (++state[1] < frameTicks) {
            return false;
        }
        state[1] = 0;
        if (++state[0] < frameCount(animation)) {
            return false;
        }
        state[0] = 0;
        return true;
    }
}
