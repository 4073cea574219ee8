/*
 * Holds the level grid of tile codes and the view offset, answers whether a pixel point can be
 * walked on, and paints the visible tiles as flat colour squares. isBlocked checks the tile code
 * first and then the cells that each actor in GameCanvas.actors covers. setView and render share
 * viewX and viewY, so a clamped render moves the view that other code reads. Points off the map
 * read as wall code 1.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The level's tile map, 16-pixel tiles: 0 floor, 1 wall, 2 the shop spot, 3 the tailor's spot.
 */
public class TileMap {
    public static final int tileSize = 16;
    /**
     * render indexes this by tile code, so codes in tiles must stay within 0 to 3.
     */
    private static final int[] tileColors = {0x7a9a4a, 0x5a4a3a, 0xc08040, 0x8060c0};
    /**
     * Indexed as [row][column]; the width is taken from row 0, so every row is read as having that
     * length.
     */
    public static byte[][] tiles = GameData.levelMap;
    public static int viewX;
    public static int viewY;

    public static boolean isInside(int x, int y) {
        return x >= 0 && y >= 0 && y < tiles.length * tileSize && x < tiles[0].length * tileSize;
    }

    public static int tileAt(int x, int y) {
        // isInside runs first, so a negative x never truncates toward column 0.
        return isInside(x, y) ? tiles[y / tileSize][x / tileSize] : 1;
    }

    /** A wall, the edge, or a tile that an actor's layout covers. */
    public static boolean isBlocked(int x, int y) {
        if (tileAt(x, y) == 1) {
            return true;
        }
        int col = x / tileSize;
        int row = y / tileSize;
        for (int i = 0; i < GameCanvas.actors.size(); i++) {
            BaseActor actor = (BaseActor) GameCanvas.actors.elementAt(i);
            byte[][] layout = actor.getTileLayout();
            // Actors with no layout, or no first layout row, block nothing.
            if (layout == null || layout[0] == null) {
                continue;
            }
            // layout[0] holds column and row offset pairs from the actor's own tile; a trailing
            // odd byte is skipped.
            for (int j = 0; j + 1 < layout[0].length; j += 2) {
                // An actor at pixel (40, 72) sits on tile (2, 4), so a pair (1, 0) blocks tile (3,
                // 4).
                if (actor.attrs[8] / tileSize + layout[0][j] == col && actor.attrs[9] / tileSize + layout[0][j + 1] == row) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Places the view's top left corner, kept inside the map when clamp is set. */
    public static void setView(int x, int y, boolean clamp) {
        if (clamp) {
            // A map 30 tiles wide (480 px) limits x to 0..240; a map narrower than 240 px gives a
            // negative limit, which max turns into 0.
            x = Math.max(0, Math.min(x, tiles[0].length * tileSize - 240));
            y = Math.max(0, Math.min(y, tiles.length * tileSize - 320));
        }
        viewX = x;
        viewY = y;
    }

    public static void render(Graphics g, int x, int y, boolean clamp) {
        if (clamp) {
            // Without clamp the given offset is drawn as is and viewX and viewY stay unchanged.
            setView(x, y, true);
            x = viewX;
            y = viewY;
        }
        // Starts at the first row touching the view and stops past its 320-pixel height: with y =
        // 40 the rows run from 2 up to 22.
        for (int row = Math.max(0, y / tileSize); row < tiles.length && row * tileSize < y + 320; row++) {
            for (int col = Math.max(0, x / tileSize); col < tiles[0].length && col * tileSize < x + 240; col++) {
                g.setColor(tileColors[tiles[row][col]]);
                g.fillRect(col * tileSize - x, row * tileSize - y, tileSize, tileSize);
            }
        }
    }
}
