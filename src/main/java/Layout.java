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
    /** [0][layout][0]: the frame of the layout's opening or closing animation. */
    public static int[][][] animState = new int[1][26][1];
    public static final short[][][] elements = new short[26][][];
    public static final int[][][] colors = new int[26][][];
    public static final String[][] labels = new String[26][];

    private static final int[] panel = {0x203040, 0xc0a060, 0xffffff};
    private static final int[] text = {-1, -1, 0xffffff};
    private static final int[] paper = {0xf0e0b0, 0x804020, 0};
    private static final int[] box = {-1, 0x808080, -1};
    private static final int[] bar = {0x101010, 0x808080, -1};
    private static final int[] tab = {0x304050, 0x808080, 0xc0c0c0};
    private static final int[] tabOn = {0xc0a060, 0xffffff, 0};

    static {
        // Options: the title 2, rows 11..19 a row height (23) apart with the highlight 20 over
        // them, money 21 and 22, and where the sound's state is written (25).
        elements[0] = new short[26][];
        colors[0] = new int[26][];
        labels[0] = new String[26];
        for (int i = 0; i < 26; i++) {
            elements[0][i] = i >= 11 && i <= 19 ? new short[]{34, (short) (64 + (i - 11) * 23), 172, 23} : none;
        }
        elements[0][1] = new short[]{24, 36, 192, 268};
        colors[0][1] = panel;
        elements[0][2] = new short[]{24, 40, 192, 20};
        colors[0][2] = text;
        labels[0][2] = "\u9009\u9879";
        elements[0][20] = new short[]{32, 64, 176, 23};
        colors[0][20] = new int[]{-1, 0xffff00, -1};
        elements[0][21] = new short[]{34, 276, 40, 20};
        colors[0][21] = text;
        labels[0][21] = "\u91d1\u94b1";
        elements[0][22] = new short[]{80, 278, 120, 20};
        elements[0][25] = new short[]{150, 207, 40, 20};
        // Shops: icons 7..11 and names 12..16 a row (26) apart with the highlight 20 over them,
        // the description 21 on paper 17, money 3 and 19.
        elements[1] = new short[24][];
        colors[1] = new int[24][];
        labels[1] = new String[24];
        for (int i = 0; i < 24; i++) {
            elements[1][i] = none;
        }
        for (int r = 0; r < 5; r++) {
            short y = (short) (34 + r * 26);
            elements[1][7 + r] = new short[]{10, y, 24, 26};
            colors[1][7 + r] = box;
            elements[1][12 + r] = new short[]{36, y, 194, 26};
        }
        elements[1][1] = new short[]{4, 4, 232, 296};
        colors[1][1] = panel;
        elements[1][2] = new short[]{4, 8, 232, 20};
        colors[1][2] = text;
        labels[1][2] = "\u5546\u5e97";
        elements[1][3] = new short[]{12, 276, 40, 20};
        colors[1][3] = text;
        labels[1][3] = "\u91d1\u94b1";
        elements[1][17] = new short[]{8, 170, 224, 100};
        colors[1][17] = paper;
        elements[1][19] = new short[]{60, 278, 120, 20};
        elements[1][20] = new short[]{8, 34, 224, 26};
        colors[1][20] = new int[]{-1, 0xffff00, -1};
        elements[1][21] = new short[]{14, 176, 212, 88};
        // Question box: the box 1 and its text 2.
        elements[3] = new short[][]{none, {20, 100, 200, 110}, {28, 106, 184, 98}};
        colors[3] = new int[][]{null, {0x304060, 0xffffff, -1}};
        // Quantity dialog: rows 2..6 (title, quantity, total, owned, money), the quantity 7 and
        // the up and down marks 10 and 11.
        elements[15] = new short[][]{none, {30, 90, 180, 140}, {38, 98, 164, 20}, {38, 122, 164, 20},
                {38, 146, 164, 20}, {38, 170, 164, 20}, {38, 194, 164, 20}, {44, 124, 60, 16}, none, none,
                {120, 124, 16, 16}, {140, 124, 16, 16}};
        colors[15] = new int[][]{null, {0x304060, 0xffffff, -1}, null, null, null, null, null, null, null, null,
                {0x304060, -1, 0xffffff}, {0x304060, -1, 0xffffff}};
        labels[15] = new String[]{null, null, null, null, null, null, null, null, null, null, "\u25b2", "\u25bc"};
        // Battle: the gauge panel 22 with its track 21 and the markers of the lead hero (15) and
        // the others (16); the commands' panel 2, commands 3..7 and selected 8..12 (attack, medicine,
        // shop, skill, and the special attack in the middle); the acting member's HP and MP bars 17, 18 and values 19, 20.
        String[] commands = {"\u653b", "\u836f", "\u5546", "\u6280", "\u5927\u62db"};
        short[][] commandRects = {{154, 240, 36, 20}, {196, 240, 36, 20}, {154, 280, 36, 20}, {196, 280, 36, 20},
                {168, 260, 50, 20}};
        elements[12] = new short[23][];
        colors[12] = new int[23][];
        labels[12] = new String[23];
        for (int i = 0; i < 5; i++) {
            elements[12][3 + i] = elements[12][8 + i] = commandRects[i];
            colors[12][3 + i] = tab;
            colors[12][8 + i] = tabOn;
            labels[12][3 + i] = labels[12][8 + i] = commands[i];
        }
        elements[12][0] = elements[12][1] = elements[12][13] = elements[12][14] = none;
        elements[12][2] = new short[]{150, 237, 86, 66};
        colors[12][2] = new int[]{0x102030, 0xc0a060, -1};
        elements[12][15] = elements[12][16] = new short[]{10, 8, 8, 18};
        colors[12][15] = new int[]{0x20c020, 0, -1};
        colors[12][16] = new int[]{0xd02020, 0, -1};
        elements[12][17] = new short[]{68, 243, 76, 8};
        elements[12][18] = new short[]{68, 267, 76, 8};
        elements[12][19] = new short[]{36, 252, 108, 12};
        elements[12][20] = new short[]{36, 276, 108, 12};
        elements[12][21] = new short[]{14, 14, 212, 6};
        colors[12][21] = new int[]{-1, 0x604020, -1};
        elements[12][22] = new short[]{4, 4, 232, 26};
        colors[12][22] = new int[]{0xd6d2a6, 0xbdb28d, -1};
        // Battle status: the lower left panel 1, labels 2 and 3, the members' boxes 4, 5 and 6 with
        // their highlights 4, 9 and 8, and the hint line 7 above the panel.
        elements[13] = new short[][]{none, {0, 234, 148, 70}, {36, 240, 30, 12}, {36, 264, 30, 12}, {6, 242, 24, 24},
                {6, 270, 24, 24}, none, {4, 216, 232, 16}, none, {6, 270, 24, 24}};
        colors[13] = new int[][]{null, panel, text, text, {0xf6e4b7, 0xaf9a8d, -1}, {0xf6e4b7, 0xaf9a8d, -1}, null,
                null, null, {0xf6e4b7, 0xffff00, -1}};
        labels[13] = new String[]{null, null, "\u751f\u547d", "\u5185\u529b"};
        // Battle grids of skills and items in the lower panel: icons 2..5, names 6..9.
        elements[14] = new short[10][];
        for (int i = 0; i < 4; i++) {
            short x = (short) (4 + i % 2 * 72);
            short y = (short) (242 + i / 2 * 28);
            elements[14][2 + i] = new short[]{x, y, 20, 20};
            elements[14][6 + i] = new short[]{(short) (x + 22), y, 48, 20};
        }
        elements[14][0] = elements[14][1] = none;
        // Battle results: the frame 1 and its text 2.
        elements[20] = new short[][]{none, {20, 80, 200, 140}, {28, 88, 184, 124}};
        colors[20] = new int[][]{null, paper};
        // Tab bar: tabs 2..7 and their highlights 14..19 (0 status, 1 equipment, 2 skills, 3 quests,
        // 4 items, 5 help), the plates of members 0, 2 and 1 (1, 20, 21) and their arrows (22, 23).
        String[] tabs = {"\u5c5e\u6027", "\u88c5\u5907", "\u6280\u80fd", "\u4efb\u52a1", "\u7269\u54c1", "\u5e2e\u52a9"};
        elements[4] = new short[24][];
        colors[4] = new int[24][];
        labels[4] = new String[24];
        for (int i = 0; i < 6; i++) {
            elements[4][2 + i] = elements[4][14 + i] = new short[]{(short) (4 + i % 3 * 78), (short) (2 + i / 3 * 22), 76, 20};
            colors[4][2 + i] = tab;
            colors[4][14 + i] = tabOn;
            labels[4][2 + i] = labels[4][14 + i] = tabs[i];
        }
        for (int i = 8; i < 14; i++) {
            elements[4][i] = none;
        }
        elements[4][0] = none;
        elements[4][1] = elements[4][20] = elements[4][21] = new short[]{70, 47, 100, 20};
        colors[4][1] = colors[4][20] = colors[4][21] = panel;
        labels[4][1] = GameData.unitNames[0][0];
        labels[4][21] = GameData.unitNames[1][0];
        labels[4][20] = "";
        elements[4][22] = new short[]{56, 51, 8, 12};
        elements[4][23] = new short[]{176, 51, 8, 12};
        // Status: labels 2..6 and 18..22, values 7..17, HP and MP bars 25 and 26.
        elements[5] = new short[][]{none, {4, 70, 232, 232}, {12, 76, 40, 20}, {126, 76, 40, 20}, {12, 100, 40, 20},
                {12, 124, 40, 20}, {12, 150, 40, 20}, {56, 76, 50, 20}, {162, 76, 68, 20}, {56, 150, 50, 20},
                {170, 150, 56, 20}, {56, 174, 50, 20}, {170, 174, 56, 20}, {56, 198, 50, 20}, none, {170, 198, 56, 20},
                {150, 100, 80, 20}, {150, 124, 80, 20}, {126, 150, 40, 20}, {12, 174, 40, 20}, {126, 174, 40, 20},
                {12, 198, 40, 20}, {126, 198, 40, 20}, none, none, {56, 104, 90, 12}, {56, 128, 90, 12}, none, none};
        colors[5] = new int[][]{null, panel, text, text, text, text, text, null, null, null, null, null, null, null,
                null, null, null, null, text, text, text, text, text, null, null, bar, bar};
        labels[5] = new String[]{null, null, "\u7b49\u7ea7", "\u7ecf\u9a8c", "\u751f\u547d", "\u5185\u529b", "\u653b\u51fb",
                null, null, null, null, null, null, null, null, null, null, null, "\u9632\u5fa1", "\u901f\u5ea6", "\u95ea\u907f",
                "\u66b4\u51fb", "\u91d1\u94b1"};
        // Equipment: worn names 2..6, money 7 and 9, slot labels 10..14, icons 15..19, stat labels
        // 27..30, values 31..34 (dodge, attack, crit, defence) and bonuses 35..38 in the same order.
        elements[6] = new short[39][];
        colors[6] = new int[39][];
        labels[6] = new String[39];
        for (int r = 0; r < 5; r++) {
            short y = (short) (76 + r * 24);
            elements[6][2 + r] = new short[]{80, y, 150, 22};
            elements[6][10 + r] = new short[]{8, y, 50, 22};
            elements[6][15 + r] = new short[]{58, (short) (y + 2), 18, 18};
            colors[6][15 + r] = box;
        }
        elements[6][0] = new short[]{4, 70, 232, 232};
        colors[6][0] = panel;
        elements[6][1] = elements[6][8] = none;
        for (int i = 20; i < 27; i++) {
            elements[6][i] = none;
        }
        elements[6][7] = new short[]{12, 274, 40, 20};
        labels[6][7] = "\u91d1\u94b1";
        colors[6][7] = text;
        elements[6][9] = new short[]{56, 274, 80, 20};
        String[] stats = {"\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb", "\u95ea\u907f"};
        for (int i = 0; i < 4; i++) {
            short x = (short) (8 + i / 2 * 116);
            short y = (short) (204 + i % 2 * 24);
            elements[6][27 + i] = new short[]{x, y, 40, 20};
            colors[6][27 + i] = text;
            labels[6][27 + i] = stats[i];
            // values and bonuses: attack 32 / 36, defence 34 / 38, crit 33 / 37, dodge 31 / 35
            int value = new int[]{32, 34, 33, 31}[i];
            elements[6][value] = new short[]{(short) (x + 40), y, 40, 20};
            elements[6][value + 4] = new short[]{(short) (x + 82), y, 32, 20};
        }
        // Items: money 6 and 7, icons 8..10, names 11..13, counts 14..16, the description 17 on
        // paper 18, the empty list text 5 and the focus frames of the two lists 20 and 21.
        elements[7] = new short[22][];
        colors[7] = new int[22][];
        labels[7] = new String[22];
        for (int r = 0; r < 3; r++) {
            short y = (short) (98 + r * 28);
            elements[7][8 + r] = new short[]{12, (short) (y + 4), 20, 20};
            colors[7][8 + r] = box;
            elements[7][11 + r] = new short[]{38, y, 140, 28};
            elements[7][14 + r] = new short[]{180, y, 48, 28};
        }
        elements[7][0] = new short[]{4, 70, 232, 232};
        colors[7][0] = panel;
        elements[7][1] = new short[]{8, 74, 224, 20};
        colors[7][1] = text;
        labels[7][1] = "4/6\u952e\u5207\u6362 \u7269\u54c1/\u88c5\u5907";
        elements[7][2] = elements[7][3] = elements[7][4] = elements[7][19] = none;
        elements[7][5] = new short[]{12, 98, 216, 84};
        elements[7][6] = new short[]{12, 274, 40, 20};
        colors[7][6] = text;
        labels[7][6] = "\u91d1\u94b1";
        elements[7][7] = new short[]{56, 274, 80, 20};
        elements[7][17] = new short[]{14, 190, 212, 78};
        elements[7][18] = new short[]{8, 186, 224, 86};
        colors[7][18] = paper;
        elements[7][20] = elements[7][21] = new short[]{8, 96, 224, 86};
        // Skills: icons 6..9, money 10 and 12, names 13..16, the highlight 17 moved down a row
        // at a time, the description 18 on paper 19.
        elements[8] = new short[][]{none, {4, 70, 232, 232}, none, none, none, none, {12, 79, 20, 20},
                {12, 105, 20, 20}, {12, 131, 20, 20}, {12, 157, 20, 20}, {12, 274, 40, 20}, none, {56, 274, 80, 20},
                {38, 76, 190, 26}, {38, 102, 190, 26}, {38, 128, 190, 26}, {38, 154, 190, 26}, {36, 76, 194, 26},
                {14, 190, 212, 78}, {8, 186, 224, 86}, none};
        colors[8] = new int[][]{null, panel, null, null, null, null, box, box, box, box, text, null, null, null, null,
                null, null, {-1, 0xffff00, -1}, null, paper};
        labels[8] = new String[]{null, null, null, null, null, null, null, null, null, null, "\u91d1\u94b1"};
        // Quests: money 6 and 7, the text 8 on paper 9, rows 11..13.
        elements[9] = new short[][]{{4, 70, 232, 232}, none, none, none, none, none, {12, 274, 40, 20},
                {56, 274, 80, 20}, {14, 190, 212, 78}, {8, 186, 224, 86}, none, {12, 78, 216, 26}, {12, 104, 216, 26},
                {12, 130, 216, 26}};
        colors[9] = new int[][]{panel, null, null, null, null, null, text, null, null, paper};
        labels[9] = new String[]{null, null, null, null, null, null, "\u91d1\u94b1"};
        // Equipment choices over the slot rows: rows 2..6, money 9.
        elements[10] = new short[][]{{60, 72, 174, 126}, none, {66, 76, 162, 22}, {66, 100, 162, 22},
                {66, 124, 162, 22}, {66, 148, 162, 22}, {66, 172, 162, 22}, none, none, {56, 274, 80, 20}};
        colors[10] = new int[][]{{0x304060, 0xffffff, -1}};
        // Target popup: the frame 1 and rows 2..5.
        elements[11] = new short[][]{none, {40, 108, 160, 100}, {46, 114, 148, 22}, {46, 136, 148, 22},
                {46, 158, 148, 22}, {46, 180, 148, 22}};
        colors[11] = new int[][]{null, {0x304060, 0xffffff, -1}};
        elements[17] = new short[][]{none, {3, 3, 34, 34}, none, none, none, none, none, none, none, {5, 5, 30, 30},
                {6, 6, 28, 28}, {16, 36, 8, 8}};
        colors[17] = new int[][]{null, {-1, 0xc0a060, -1}};
        elements[18] = new short[][]{none, none, {40, 5, 30, 30}, none, none, none, none, none, none, none, none,
                {41, 6, 28, 28}};
        colors[18] = new int[][]{null, null, {0xf6e4b7, 0xaf9a8d, -1}};
        elements[19] = new short[][]{none, {20, 125, 200, 70}, {28, 131, 184, 58}};
        colors[19] = new int[][]{null, {0xf0e0b0, 0x804020, -1}};
        // Closing of the tabs and opening of the status: the content panel.
        elements[23] = elements[24] = new short[][]{none, {4, 70, 232, 232}};
        colors[23] = colors[24] = new int[][]{null, panel};
        elements[25] = new short[][]{{0, 0, 240, 320}, {8, 8, 224, 24}, {12, 70, 216, 232}, {18, 76, 204, 220}};
        colors[25] = new int[][]{{0x203040, -1, -1}, {0x405070, 0xc0a060, 0xffffff}, paper};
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
