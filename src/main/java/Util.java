import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Images, sound, random numbers and text helpers.
 */
public class Util {
    public static int scrollOffset;
    private static final Random rnd = new Random();

    /** Loads "/name.png"; null when there is no such image. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    /** 0 to n - 1. */
    public static int random(int n) {
        return n <= 0 ? 0 : (rnd.nextInt() & 0x7fffffff) % n;
    }

    public static boolean chance(int percent) {
        return random(100) < percent;
    }

    /** Fills with an ARGB colour, blended by its alpha: a translucent row image drawn down the area. */
    public static void fillTranslucent(Graphics g, int x, int y, int w, int h, int argb) {
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        Image line = Image.createRGBImage(row, w, 1, true);
        for (int j = 0; j < h; j++) {
            g.drawImage(line, x, y + j, 20);
        }
    }

    public static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /** One line at x, y that scrolls sideways through scrollOffset when wider than width. */
    public static void drawWrappedText(Graphics g, String text, int x, int y, int width, int height) {
        int textWidth = g.getFont().stringWidth(text);
        int dx = 0;
        if (textWidth > width) {
            dx = -(scrollOffset++ % textWidth);
        }
        g.setClip(x, y, width, height);
        g.drawString(text, x + dx, y, 20);
        g.setClip(0, 0, 240, 320);
    }

    /** A MIDI player for "/name.mid"; null when it can't be made. */
    public static Player createSound(String name) {
        try {
            InputStream in = Util.class.getResourceAsStream("/" + name + ".mid");
            Player player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(-1);
            return player;
        } catch (Exception e) {
            return null;
        }
    }

    public static void playSound(Player player) {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
        }
    }

    public static void stopSound(Player player) {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }
}
