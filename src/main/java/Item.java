/**
 * An equipment piece (type 0), a consumable (type 1) or a skill (type 2), made from a template of
 * GameData. values: [0] type, [1] power, [2] count or level, [3] template, [4] skill type, [5] id.
 */
public class Item {
    /** Consumables are kept under their template plus this, apart from the equipment keys. */
    private static final int consumableIds = 10000;
    private static final String[] statLabels = {null, "\u751f\u547d", null, "\u5185\u529b", null, "\u653b\u51fb",
            "\u9632\u5fa1", "\u6cd5\u653b", "\u6cd5\u9632", "\u66b4\u51fb", "\u95ea\u907f"};
    public int[] values = new int[6];

    /** null for template -1. */
    public static Item create(int type, int template) {
        if (template < 0) {
            return null;
        }
        Item item = new Item();
        item.values[0] = type;
        item.values[3] = template;
        item.values[5] = type == 1 ? consumableIds + template : type == 2 ? template : -1;
        return item;
    }

    /** The stock of a shop of GameData.shopStock, each with no count. */
    public static Item[] getShopItems(int shop) {
        short[] stock = GameData.shopStock[shop];
        Item[] items = new Item[stock.length / 2];
        for (int i = 0; i < items.length; i++) {
            items[i] = create(stock[i * 2], stock[i * 2 + 1]);
        }
        return items;
    }

    /** Consumables of one template stack. */
    public static boolean canStack(Item a, Item b) {
        return a.getType() == 1 && b.getType() == 1 && a.getTemplateId() == b.getTemplateId();
    }

    public int getType() {
        return values[0];
    }

    public int getTemplateId() {
        return values[3];
    }

    public int getId() {
        return values[5];
    }

    public int assignId(int id) {
        values[5] = id;
        return id;
    }

    public int getCount() {
        return values[2];
    }

    public void addCount(int n) {
        values[2] += n;
    }

    /** A skill's highest level. */
    public int getMaxCount() {
        return GameData.skillLevelTable[values[4]].length;
    }

    public int getState() {
        return getCount() > 0 ? 1 : 0;
    }

    private short[] info() {
        switch (getType()) {
            case 0:
                return GameData.equipInfo[getTemplateId()];
            case 1:
                return GameData.itemInfo[getTemplateId()];
            default:
                return GameData.skillInfo[getTemplateId()];
        }
    }

    /** The template's info row: see GameData.equipInfo, itemInfo and skillInfo. */
    public short getAttribute(int i) {
        return info()[i];
    }

    /** Equipment: the socket 0 to 4; consumables: 0 anywhere, 1 key item, 2 battle only. */
    public short getSlot() {
        return getType() == 2 ? -1 : info()[3];
    }

    public short getIcon() {
        return info()[0];
    }

    public int getPrice() {
        return getType() == 2 ? 0 : info()[1];
    }

    public boolean fitsRole(int role) {
        return getType() != 0 || info()[4] == -1 || info()[4] == role;
    }

    /** A copy of the bonuses, effect values or skill values, indexed like BaseActor.stats. */
    public short[] getStats() {
        short[] row;
        switch (getType()) {
            case 0:
                row = GameData.equipStats[getTemplateId()];
                break;
            case 1:
                row = GameData.itemStats[getTemplateId()];
                break;
            default:
                row = GameData.skillValues[getTemplateId()];
        }
        short[] copy = new short[row.length];
        System.arraycopy(row, 0, copy, 0, row.length);
        return copy;
    }

    public short[] getBuffs() {
        return getType() == 1 ? GameData.itemBuffs[getTemplateId()] : new short[0];
    }

    public String getName() {
        switch (getType()) {
            case 0:
                return GameData.equipNames[getTemplateId()];
            case 1:
                return GameData.itemNames[getTemplateId()];
            default:
                return GameData.skillNames[getTemplateId()];
        }
    }

    public String getDescription() {
        switch (getType()) {
            case 0:
                return GameData.equipTexts[getTemplateId()];
            case 1:
                return GameData.itemTexts[getTemplateId()];
            default:
                return GameData.skillTexts[getTemplateId()];
        }
    }

    /** One short line: the values it gives, as "\u653b\u51fb+5". */
    public String getInfo() {
        if (getType() == 2) {
            return GameData.skillTexts[getTemplateId()];
        }
        StringBuffer buffer = new StringBuffer();
        short[] stats = getStats();
        for (int i = 0; i < statLabels.length && i < stats.length; i++) {
            if (statLabels[i] != null && stats[i] != 0) {
                buffer.append(statLabels[i]).append('+').append(stats[i]).append(' ');
            }
        }
        return buffer.toString();
    }
}
