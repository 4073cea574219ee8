/**
 * Data tables: forms (heroes 0 and 1, enemies 2 and 3), skills, items, shops and the level.
 */
public class GameData {
    public static final String[] slotNames = {"\u6b66\u5668", "\u8eab\u4f53", "\u8db3\u90e8", "\u5934\u90e8", "\u9970\u54c1"};
    public static final String[] statusNames = {"\u4e2d\u6bd2", "\u660f\u8ff7"};

    // Forms
    public static final String[][] unitNames = {{"\u6797\u98ce"}, {"\u82cf\u5a49"}, {"\u5c71\u8d3c"}, {"\u72d0\u5996"}};
    /** [0] role, [1] start level, [2] level limit, then six skill id / level pairs (-1 none), of which the first four fill the skill slots. */
    public static final short[][] unitSetup = {
        {0, 1, 40, 0, 1, 2, 1, 1, 0, 3, 0, -1, 0, -1, 0},
        {1, 1, 40, 4, 1, 5, 1, 6, 0, -1, 0, -1, 0, -1, 0},
        {2, 1, 40, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0},
        {2, 1, 40, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0},
    };
    /** Per form and stat 0 to 11, cubic coefficients in hundredths (see BattleUnit.calcStat). */
    public static final short[][][] growthCurves = {
        {{0, 0, 20, 2000}, {0, 0, 0, 0}, {0, 50, 1500, 8000}, {0, 0, 0, 0}, {0, 20, 500, 3000},
            {0, 10, 300, 1500}, {0, 5, 200, 800}, {0, 10, 250, 1200}, {0, 5, 150, 800},
            {0, 0, 20, 500}, {0, 0, 20, 500}, {10, 100, 2000, 3000}},
        {{0, 0, 30, 2200}, {0, 0, 0, 0}, {0, 40, 1200, 7000}, {0, 0, 0, 0}, {0, 30, 700, 4000},
            {0, 8, 250, 1200}, {0, 4, 150, 600}, {0, 15, 350, 1600}, {0, 8, 200, 1000},
            {0, 0, 30, 500}, {0, 0, 30, 800}, {10, 100, 2000, 3000}},
        {{0, 0, 20, 1500}, {0, 0, 0, 0}, {0, 40, 1000, 4000}, {0, 0, 0, 0}, {0, 0, 200, 2000},
            {0, 8, 250, 1000}, {0, 4, 150, 500}, {0, 5, 150, 800}, {0, 4, 100, 500},
            {0, 0, 10, 300}, {0, 0, 10, 300}, {0, 0, 300, 1000}},
        {{0, 0, 25, 1800}, {0, 0, 0, 0}, {0, 50, 1200, 6000}, {0, 0, 0, 0}, {0, 10, 400, 3000},
            {0, 10, 300, 1200}, {0, 5, 200, 700}, {0, 10, 300, 1200}, {0, 5, 150, 700},
            {0, 0, 15, 500}, {0, 0, 15, 500}, {0, 0, 500, 2000}},
    };
    public static final short[][] startEquipment = {{0, 3, 6, -1, -1}, {2, 5, -1, 8, -1}, {}, {}};
    /** Consumable template / count pairs. */
    public static final short[][] startItems = {{0, 3, 1, 2, 3, 1}, {2, 1}, {}, {}};
    /** Skills an enemy form may use; a hero's first entry is its default action. */
    public static final short[][] actionTable = {{0}, {0}, {8}, {9, 8}};

    // Skills
    /** Power per skill level, by skill type. */
    public static final short[][] skillLevelTable = {{10, 15, 20, 25, 30}, {20, 30, 40, 50, 60}};
    /** [0] icon, [1] type, [3] target type, [4] caster animation, [5] hit animation, [7] effect kind, [9] MP cost. */
    public static final short[][] skillInfo = {
        {4, 0, 0, 2, 1, 10, 0, 0, 0, 5},
        {5, 1, 0, 0, 2, 3, 0, 0, 0, 8},
        {4, 0, 0, 3, 1, 10, 0, 0, 0, 15},
        {6, 1, 0, 4, 2, 3, 0, 2, 0, 6},
        {7, 0, 0, 2, 2, 11, 0, 0, 0, 6},
        {5, 1, 0, 1, 2, 3, 0, 0, 0, 12},
        {7, 0, 0, 2, 1, 4, 0, 0, 0, 4},
        {0, 0, 0, 2, 1, 4, 0, 0, 0, 0},
        {4, 0, 0, 2, 1, 10, 0, 0, 0, 4},
        {7, 0, 0, 3, 2, 11, 0, 0, 0, 8},
    };
    /** Indexed like BaseActor.stats: [1] HP (power, heal, or a percentage when negative), [3] magic, [5..10] buffs. */
    public static final short[][] skillValues = {
        {0, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0},
        {0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0},
        {0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0},
    };
    /** Status id / mode pairs; mode 1 adds the status, others remove it. */
    public static final short[][] skillStatus = {{}, {0, 0}, {}, {}, {1, 1}, {}, {0, 1}, {}, {}, {0, 1}};
    public static final String[] skillNames = {"\u5251\u6c14", "\u56de\u6625", "\u4e07\u5251\u8bc0", "\u62a4\u4f53", "\u51b0\u5fc3\u8bc0", "\u6e05\u5fc3\u5492", "\u6bd2\u9488", "", "\u731b\u51fb", "\u72d0\u706b"};
    public static final String[] skillTexts = {
        "\u4ee5\u5251\u6c14\u4f24\u654c\u4e00\u4eba\u3002", "\u4e3a\u4e00\u540d\u540c\u4f34\u6062\u590d\u751f\u547d\u5e76\u89e3\u6bd2\u3002", "\u5251\u96e8\u843d\u4e0b\uff0c\u4f24\u5bb3\u654c\u65b9\u5168\u4f53\u3002", "\u62a4\u4f4f\u5df1\u8eab\uff0c\u4e00\u6bb5\u65f6\u95f4\u5185\u9632\u5fa1\u63d0\u5347\u3002",
        "\u5bd2\u6c14\u4f24\u654c\u4e00\u4eba\uff0c\u53ef\u80fd\u4f7f\u5176\u660f\u8ff7\u3002", "\u4e3a\u5168\u4f53\u540c\u4f34\u6062\u590d\u751f\u547d\u3002", "\u6697\u5668\u4f24\u654c\u4e00\u4eba\uff0c\u53ef\u80fd\u4f7f\u5176\u4e2d\u6bd2\u3002", "", "\u5168\u529b\u4e00\u51fb\u3002", "\u72d0\u706b\u707c\u70e7\u5bf9\u65b9\u5168\u4f53\u3002"};

    // Equipment (item type 0)
    /** [0] icon, [1] price, [2] required level, [3] slot, [4] role (-1 any). */
    public static final short[][] equipInfo = {
        {8, 100, 1, 0, 0}, {8, 400, 5, 0, 0}, {9, 100, 1, 0, 1},
        {10, 80, 1, 1, -1}, {10, 300, 3, 1, 0}, {10, 250, 1, 1, 1},
        {11, 50, 1, 2, -1}, {11, 300, 4, 2, -1},
        {12, 60, 1, 3, -1}, {12, 200, 1, 3, 1},
        {13, 150, 1, 4, -1}, {13, 500, 6, 4, -1},
    };
    /** Bonuses indexed like BaseActor.stats. */
    public static final short[][] equipStats = {
        {0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 12, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 4, 0, 3, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 6, 0, 2, 0, 0},
        {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6},
        {0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0},
        {0, 0, 0, 0, 0, 0, 2, 0, 0, 2, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 3},
    };
    public static final String[] equipNames = {"\u94c1\u5251", "\u94a2\u5251", "\u7389\u7b1b", "\u5e03\u8863", "\u76ae\u7532", "\u4e1d\u88d9", "\u8349\u978b", "\u5feb\u9774", "\u5934\u5dfe", "\u53d1\u7c2a", "\u62a4\u8eab\u7b26", "\u7389\u4f69"};
    public static final String[] equipTexts = {
        "\u5bfb\u5e38\u94c1\u5251\uff0c\u7537\u4e3b\u89d2\u53ef\u7528\u3002", "\u7cbe\u94a2\u6253\u9020\uff0c\u950b\u5229\u65e0\u6bd4\uff0c\u7537\u4e3b\u89d2\u4e94\u7ea7\u53ef\u7528\u3002", "\u7389\u5236\u957f\u7b1b\uff0c\u5973\u4e3b\u89d2\u53ef\u7528\u3002",
        "\u7c97\u5e03\u8863\u88f3\u3002", "\u575a\u97e7\u76ae\u7532\uff0c\u7537\u4e3b\u89d2\u4e09\u7ea7\u53ef\u7528\u3002", "\u8f7b\u67d4\u4e1d\u88d9\uff0c\u5973\u4e3b\u89d2\u53ef\u7528\u3002",
        "\u8349\u7f16\u7684\u978b\u3002", "\u8f7b\u4fbf\u5feb\u9774\uff0c\u56db\u7ea7\u53ef\u7528\u3002", "\u5305\u5934\u7684\u5e03\u5dfe\u3002", "\u7cbe\u5de7\u53d1\u7c2a\uff0c\u5973\u4e3b\u89d2\u53ef\u7528\u3002",
        "\u5e99\u91cc\u6c42\u6765\u7684\u62a4\u8eab\u7b26\u3002", "\u6e29\u6da6\u7389\u4f69\uff0c\u516d\u7ea7\u53ef\u7528\u3002"};

    // Consumables (item type 1)
    /** [0] icon, [1] price, [2] target type, [3] slot (0 anywhere, 1 key item, 2 battle only), [4] caster and [5] hit animation, [6] effect kind. */
    public static final short[][] itemInfo = {
        {0, 30, 0, 0, 2, 3, 0}, {1, 40, 0, 0, 2, 3, 0}, {2, 150, 5, 2, 2, 3, 0}, {3, 0, 0, 1, -1, -1, 0},
    };
    public static final short[][] itemStats = {
        {0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
        {0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    };
    /** Status id / mode pairs, as skillStatus. */
    public static final short[][] itemBuffs = {{0, 0}, {}, {}, {}};
    public static final String[] itemNames = {"\u91d1\u75ae\u836f", "\u56de\u6c14\u4e39", "\u8fd8\u9b42\u4e39", "\u57ce\u95e8\u4ee4\u724c"};
    public static final String[] itemTexts = {
        "\u5916\u4f24\u826f\u836f\uff0c\u6062\u590d\u751f\u547d\u4e94\u5341\u5e76\u89e3\u6bd2\u3002", "\u6062\u590d\u5185\u529b\u4e09\u5341\u3002", "\u6218\u6597\u4e2d\u4f7f\u5012\u4e0b\u7684\u540c\u4f34\u590d\u6d3b\u3002", "\u51fa\u5165\u57ce\u95e8\u7684\u4ee4\u724c\uff0c\u4e0d\u80fd\u4f7f\u7528\u3002"};

    /** Shop stock as item type / template pairs: 0 armoury, 1 store, 3 apothecary. */
    public static final short[][] shopStock = {
        {0, 0, 0, 1, 0, 2, 0, 4, 0, 5, 0, 7, 0, 9, 0, 11},
        {1, 0, 1, 1, 0, 3, 0, 6, 0, 8},
        {},
        {1, 0, 1, 1, 1, 2},
    };
    /** Per enemy form: [0] gold per level, [7] drop chance, [8] equipment and [9] item dropped (-1 none). */
    public static final short[][] dropTable = {{}, {}, {4, 0, 0, 0, 0, 0, 0, 50, 3, 0}, {8, 0, 0, 0, 0, 0, 0, 60, -1, 1}};

    // The level: 30 x 20 tiles (see TileMap).
    public static final byte[][] levelMap = {
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 1, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 1, 1, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
    };
    /**
     * One row per actor, as its attrs: [0] class (0 BattleUnit, 2 BattleScene, 3 ScoreTrack,
     * 4 SpriteEntity), [1] id, [6] sprite (-1 none), [8], [9] position, [14] form, [15] direction, then per
     * class: a hero's [16] battle sprite; a scene's [16..27] (see BattleScene.initBattle) and [28]
     * its result index; a score track's [15..34] (see ScoreTrack.initBattle).
     */
    public static final short[][] levelActors = {
        {0, 0, 0, 0, 0, 0, 0, 0, 120, 168, 0, 0, 0, 0, 0, 3, 0, 0},
        {0, 1, 0, 0, 0, 0, 0, 0, 120, 152, 0, 0, 0, 0, 1, 3, 0, 0},
        {2, 200, 0, 0, 0, 0, -1, 0, 216, 264, 0, 0, 0, 0, 0, 0, -2, 0, 0, 0, 2, 1, 3, -1, 0, -1, 0, 1, -1},
        {2, 201, 0, 0, 0, 0, -1, 0, 408, 72, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 6, 0, 5, -1, 0, -1, 0, 1, 0},
        {3, 300, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 5, 3, 1, 9, 2, 2, 7, 1, 4, 6, 3, 8, 2, 1, 10, 4, 2, 6, 3, 5},
        {4, 400, 0, 0, 0, 0, -1, 0, 312, 184, 0, 0, 0, 0, 0, 0},
    };
    /** Places the flight of the options goes to, and where the party lands. */
    public static final String[] flightPlaces = {"\u57ce\u95e8", "\u7687\u57ce\u6b66\u5e93", "\u88c1\u7f1d\u94fa", "\u57ce\u5317"};
    public static final short[][] flightSpots = {{120, 168}, {72, 104}, {344, 104}, {408, 120}};
    /** Enemy rows (class 1 LevelState): [14] form, [16] level. */
    public static final short[][] enemyRows = {
        {1, 100, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 2, 0, 1},
        {1, 101, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 3, 0, 3},
    };

    public static boolean isSkillValid(int id) {
        return id >= 0 && id < skillInfo.length && skillNames[id].length() > 0;
    }

    public static int getSkillType(int id) {
        return skillInfo[id][1];
    }
}
