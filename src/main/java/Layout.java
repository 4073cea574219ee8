import javax.microedition.lcdui.Graphics;

/**
 * UI layouts for the 240x320 screen. Each element is a rect {x, y, w, h} with colours {fill,
 * border, text} (-1 or no colours for none) and an optional label; drawing an element fills it,
 * frames it and centres its label. Layouts: 0 options, 1 shops, 3 question box, 4 tab bar, 5 status, 6 equipment, 7 items,
 * 8 skills, 9 quests, 10 equipment choices, 11 target popup, 12 battle bars and commands,
 * 13 battle status, 14 battle grids, 15 quantity dialog, 17 and 18 actor cards, 19 message box,
 * 20 battle results, 23 closing, 24 stats animation, 25 help and about.
 */
public class Layout {
    private static final short[] none = {0, 0, 0, 0};
    /** Per layout, per element: [0] the frame of its animation. */
    public static int[][][] animState = new int[1][26][1];
    public static final short[][][] elements = new short[26][][];
    public static final int[][][] colors = new int[26][][];
    public static final String[][] labels = new String[26][];

    static {
        elements[17] = new short[][]{none, {3, 3, 34, 34}, none, none, none, none, none, none, none, {5, 5, 30, 30},
                {6, 6, 28, 28}, {16, 36, 8, 8}};
        colors[17] = new int[][]{null, {-1, 0xc0a060, -1}};
        elements[18] = new short[][]{none, none, {40, 5, 30, 30}, none, none, none, none, none, none, none, none,
                {41, 6, 28, 28}};
        colors[18] = new int[][]{null, null, {0xf6e4b7, 0xaf9a8d, -1}};
        elements[19] = new short[][]{none, {20, 125, 200, 70}, {28, 131, 184, 58}};
        colors[19] = new int[][]{null, {0xf0e0b0, 0x804020, -1}};
        elements[25] = new short[][]{{0, 0, 240, 320}, {8, 8, 224, 24}, {12, 40, 216, 256}, {18, 46, 204, 244}};
        colors[25] = new int[][]{{0x203040, -1, -1}, {0x405070, 0xc0a060, 0xffffff}, {0xf0e0b0, 0x804020, -1}};
        labels[25] = new String[]{null, "\u8bf4\u660e"};
    }

    private static int color(int layout, int element, int which) {
        int[][] c = colors[layout];
        return c == null || element >= c.length || c[element] == null ? -1 : c[element][which];
    }

    public static short[] getRect(short layout, short element) {
        return elements[layout][element];
    }

    public static short[][] getRects(short layout) {
        return elements[layout];
    }

    public static void draw(Graphics g, int layout, int element) {
        drawFrame(g, layout, element, -1, -1, -1, null, 0, 0);
    }

    /** Draws an element moved by dx, dy; colours and label other than -1 and null replace its own. */
    public static void drawFrame(Graphics g, int layout, int element, int fill, int border, int textColor, String label,
            int dy, int dx) {
        if (elements[layout] == null || element >= elements[layout].length) {
            return;
        }
        short[] e = elements[layout][element];
        int x = e[0] + dx;
        int y = e[1] + dy;
        fill = fill != -1 ? fill : color(layout, element, 0);
        border = border != -1 ? border : color(layout, element, 1);
        textColor = textColor != -1 ? textColor : color(layout, element, 2);
        if (label == null && labels[layout] != null && element < labels[layout].length) {
            label = labels[layout][element];
        }
        if (fill != -1) {
            g.setColor(fill);
            g.fillRect(x, y, e[2], e[3]);
        }
        if (border != -1) {
            g.setColor(border);
            g.drawRect(x, y, e[2] - 1, e[3] - 1);
        }
        if (label != null) {
            g.setFont(TextStyle.font);
            g.setColor(textColor != -1 ? textColor : 0xffffff);
            g.drawString(label, x + e[2] / 2, y + e[3] / 2 + TextStyle.baselineOffset, 65);
        }
    }

    /** Style 1: a bonus, green at the left; style 2: a value, white at the right. */
    public static void drawValue(Graphics g, String text, short[] rect, int style) {
        g.setFont(TextStyle.font);
        int y = rect[1] + rect[3] / 2 + TextStyle.baselineOffset;
        if (style == 1) {
            g.setColor(0x40ff40);
            g.drawString(text, rect[0] + 2, y, 64 | 4);
        } else {
            g.setColor(0xffffff);
            g.drawString(text, rect[0] + rect[2] - 2, y, 64 | 8);
        }
    }

    /** Draws an element moved along its bar by dx. */
    public static void drawBar(Graphics g, int layout, int element, int dy, int dx) {
        drawFrame(g, layout, element, -1, -1, -1, null, dy, dx);
    }

    /** The element opening from its middle over six frames. */
    public static void drawAnimation(Graphics g, int layout, int element, int dy) {
        int frame = Math.min(6, ++animState[0][layout][0]);
        drawScaled(g, layout, element, dy, frame, 6);
    }

    /** The element closing to its middle over five frames. */
    public static void drawTransition(Graphics g, int layout, int element, int dy) {
        int frame = Math.min(5, ++animState[0][layout][0]);
        drawScaled(g, layout, element, dy, 5 - frame, 5);
    }

    private static void drawScaled(Graphics g, int layout, int element, int dy, int part, int whole) {
        short[] e = elements[layout][element];
        int h = e[3] * part / whole;
        g.setColor(color(layout, element, 0));
        g.fillRect(e[0], e[1] + dy + (e[3] - h) / 2, e[2], h);
        if (color(layout, element, 1) != -1) {
            g.setColor(color(layout, element, 1));
            g.drawRect(e[0], e[1] + dy + (e[3] - h) / 2, e[2] - 1, h);
        }
    }
}
