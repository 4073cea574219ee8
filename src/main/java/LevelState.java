/**
 * An enemy. Its row gives the form ([14]) and level ([16]); its stats follow the form's growth
 * curves, and it carries the gold it drops.
 */
public class LevelState extends BaseActor {

    public void initBattle() {
        stats = new short[36];
        initAttributes(8 | 16);
        updateStats(attrs[16], true);
    }

    public byte[][] getTileLayout() {
        return null;
    }

    /** Sets the stats for the level, full HP and MP, and the gold it carries. */
    public void updateStats(int level, boolean reset) {
        short[][] curves = GameData.growthCurves[attrs[14]];
        for (int stat = 0; stat < curves.length; stat++) {
            short[] c = curves[stat];
            stats[stat] = (short) ((c[0] * level * level * level + c[1] * level * level + c[2] * level + c[3]) / 100);
        }
        stats[16] = (short) level;
        stats[1] = stats[2];
        stats[3] = stats[4];
        addMoney(GameData.dropTable[attrs[14]][0] * level - getMoney());
    }

    public void updateAnim() {
        byte phase = attrs[3] == 9 ? skillPhase : 0;
        short[] row = BattleUnit.animFrames[attrs[3]];
        setFrame(row[((phase << 2) + attrs[15]) % row.length]);
    }

    /** Once fallen, it is out of the battle and no longer drawn. */
    public void onDefeat() {
        if (isDead()) {
            clearFlag(8 | 16);
            setFlag(256);
            setAlive(false);
        }
    }

    /**
     * The enemy's action {kind, id, target type, caster animation, hit animation, facing}: a
     * fifth of the time defence, a third of the time one of its skills it has MP for, else an
     * attack on a player.
     */
    public int[] chooseAction() {
        if (Util.chance(20)) {
            return BattleScene.defendAction;
        }
        short[] skills = GameData.actionTable[attrs[14]];
        if (skills.length > 0 && Util.chance(33)) {
            int id = skills[Util.random(skills.length)];
            short[] info = GameData.skillInfo[id];
            if (stats[3] >= info[9]) {
                return new int[]{1, id, info[3], info[4], info[5], 0};
            }
        }
        return BattleScene.attackAction;
    }
}
