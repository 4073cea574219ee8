/*
 * Runs a turn-based battle as a static state machine that the game loop drives by calling
 * updateState and then paintState each frame. activate stores the scene in currentScene, and
 * startBattle then loads images, builds the player and enemy arrays through loadUnits and
 * createEnemies, and enters state 0. changeState runs the exit hook of the old state and the entry
 * hook of the new one. Each unit fills stats[20] by stats[0] per frame; at 500 a player opens the
 * command menu (state 5) or an enemy picks an action (state 3). The action resolves in state 6 or
 * 4 through applyAction or applyItem, and decideOutcome leads to the results (7) and the exit fade
 * (8).
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 战斗场景 - 回合制战斗管理

    public class BattleScene extends BaseActor {

// 双方站位坐标: [阵营][人数-1][x,y...]
public static final short[][][] slotPositions = {
        {{185, 165},{185, 165, 185, 205},{185, 128, 175, 165, 185, 222}},
        {{62, 165},{62, 155, 62, 190},{35, 128, 62, 175, 33, 212},{35, 128, 62, 158, 35, 188, 62, 218}},
}; 
 
	// 所有单位和场上单位列表
	public static BaseActor[] allUnits, enemyUnits, playerUnits;
	// 战斗结果标识
	private static int outcome;        
	// 战斗计时器数组
	private static int[] timers = new int[10];
	// 前一个状态 && 当前状态 && 即将进入的状态
	public static byte preState, state, pendingState;
	// 当前场景 
	public static BattleScene currentScene;
	// 选择场景索引
	public static int selectedIndex;
	
	// 战斗背景和界面
	public static Image bgImg, cursorImg, numImg;
	
	// 加载单位时得到的资源索引
	private static int[] unitSpriteIds;
	// 当前行动单位索引 && 目标光标位置 && 目标在队伍中的索引
	private static int unitIdx, attackIdx, attackTarget;
	// 攻击目标
	private static BaseActor target;
	// 候选目标列表
	public static Vector targetList = new Vector();
	// 候选目标在队伍中的索引
	private static Vector targetSlots = new Vector();
	// 最近行动的我方单位索引
	public static int lastIndex;
	// 普通攻击
	public static final int[] attackAction = {0, -1, 2, -1, -1, 0};
	// 特殊攻击
	public static final int[] specialAttackAction = {0, -1, 2, -1, -1, 5};
	// 防御
	public static final int[] defendAction = {3, -1, -1, -1, -1, 0};
	// 逃跑
	public static final int[] escapeAction = {4, -1, -1, -1, -1, 0};
	// 施放者效果 && 命中效果
	private static Effect casterEffect, hitEffect;
	// 行动目标类型
	public static int targetType;
	// 当前行动数据
	private static int[] currentAction;
	// 一方已无可行动单位
	public static boolean allEnd;
	
	// 错误文本
	public static String errorText = "";
	// 已就位的单位列表
	private static Vector readyUnits;
	
	// 菜单模式: 0 指令, 1 选择目标
	public static int menuMode;
	// 结算文本滚动位置
	private static int resultScrollY;
	// 当前页索引
	private static int resultPage;
	// 页面文本列表
	private static Vector resultPages = new Vector(), lootLines = new Vector(), expLines = new Vector(), extraLines = new Vector();
	// 结算相关标志
	public static boolean levelUpEvent, doubleExp, bonusGold;
	
	// 弹道数据表 && 弹道跟随对象
	private static int[][] bullets;
	/**
	 * Runs parallel to bullets, so slot i of both belongs to the same projectile. When
	 * bullets[i][14] is not -1 and an owner is stored here, updateBullets moves the projectile to
	 * the owner's position plus the offsets held in bullets[i][28] and bullets[i][29].
	 */
	private static BaseActor[] bulletOwners;
	
	// 临时矩形
	private static short[] tempRect = new short[4];
	// 动画帧状态缓存
	private static short[] animFrameState = new short[2];
	// 单位区域数组
	public static short[][] unitHitRects = null;
	
	 /**
	  * Copies scene data attrs[16..27] into stats[30..41]. stats[30] selects the background (-1
	  * tile map, -2 random image), stats[31] the battle mode, stats[32] the spawn mode,
	  * stats[33..40] the enemy pairs, and stats[41] whether enemies are built from templates.
	  */
	 public void initBattle() {
	        // A fresh 42-entry array replaces any earlier stats, so index 41 fits and nothing from
	        // a previous initBattle call survives; indices below 30 stay zero.
	        this.stats = new short[42];
	        this.stats[30] = this.attrs[16];
	        this.stats[31] = this.attrs[17];
	        this.stats[32] = this.attrs[18];
	        this.stats[33] = this.attrs[19];
	        this.stats[34] = this.attrs[20];
	        this.stats[35] = this.attrs[21];
	        this.stats[36] = this.attrs[22];
	        this.stats[37] = this.attrs[23];
	        this.stats[38] = this.attrs[24];
	        this.stats[39] = this.attrs[25];
	        this.stats[40] = this.attrs[26];
	        this.stats[41] = this.attrs[27];
	    }
	 
	 /**
	  * The scene actor has no animation of its own, so this override does nothing.
	  */
	 public void updateAnim() {}
	
	 /**
	  * No tile layout is supplied for the scene actor; the battle background is drawn by
	  * paintBackground instead.
	  */
	 public byte[][] getTileLayout() {
	        return null;
	    }
	
	 /**
	  * Level and reset are ignored; the scene's values come only from initBattle copying attrs
	  * into stats.
	  */
	 public void updateStats(int level, boolean reset) {
	    }
	
	 /**
	  * Returns 0 and changes nothing; battle progress is driven by the static updateState, not by
	  * the scene acting.
	  */
	 public byte act() {
	        return 0;
	    }
	
	 /**
	  * Draws nothing; everything on the battle screen is drawn through paintState.
	  */
	 public void drawSprite(Graphics g, int scrollX, int scrollY) {}
	 
	    /**
	     * currentScene must be set this way before startBattle, which returns at once when it is
	     * null. createEnemies, loadUnits, the paint code and the exit logic all read the scene's
	     * stats[30..41] through it.
	     */
	    public void activate() {
	        setCurrent(this);
	    }

	/**
	 * Builds the enemy list from up to four (id, level) pairs in stats[33..40], skipping pairs
	 * whose id is -1, and returns null when every id is -1. Ids and levels travel through the two
	 * Vectors as Strings and are parsed back when used.
	 */
	private Vector createEnemies() {
        Vector enemyIds = new Vector();
        Vector enemyLevels = new Vector();
        for(int i = 33; i <= 39; i += 2) {
            if(stats[i] != -1) {   //遇敌ID不为-1时出现敌人
                enemyIds.addElement(String.valueOf(this.stats[i]));  //存储遇敌ID
                enemyLevels.addElement(String.valueOf(this.stats[i + 1])); //存储遇敌等级
            }
        }
        int count = enemyIds.size();
        if(count == 0) {
            return null; //没有敌人返回 null
        }
        if(this.stats[32] == 0) { // 生成方式为0时随机数量
            // Random spawn mode picks how many of the candidates appear, from one up to all of
            // them. For example, with three valid pairs and Util.random returning 1, count becomes
            // 2.
            count = Util.random(count) + 1;
        }
        Vector enemies = new Vector();  //生成的敌人列表
        // Each pass removes the chosen pair from both Vectors, so a slot is never used twice. The
        // same enemy id placed in two slots can still appear twice.
        while(count-- > 0) {
            int idx = 0;
            if(stats[32] == 0) { //判断生成方式(0随机); 
                idx = Util.random(enemyIds.size());
            }
            // In fixed spawn mode idx stays 0, so the pairs are taken in slot order. With (5,3)
            // and (7,4) both valid, enemy 5 at level 3 comes first.
            int enemyId = Integer.parseInt((String)enemyIds.elementAt(idx));
            int level = Integer.parseInt((String)enemyLevels.elementAt(idx));
            enemyIds.removeElementAt(idx);
            enemyLevels.removeElementAt(idx);
            BaseActor enemy;
            // With stats[41] equal to 1 a new actor is built from the enemy template; otherwise
            // the actor is looked up directly by id through GameCanvas.getActor.
            if(stats[41] == 1) {
                enemy = GameCanvas.createActor(GameCanvas.enemyTemplates[enemyId], false);
            }
            else {
                enemy = GameCanvas.getActor(enemyId);
            }
            // A null actor is dropped without replacement, so the returned list can be shorter
            // than the count chosen above.
            if(enemy != null) {
                enemies.addElement(enemy);
                enemy.setDirection((short)0);
                enemy.setAction((short)5);
                enemy.updateStats(level, false);
                //重置行动槽
                enemy.stats[20] = 0;
                enemy.resetStatus();
                // Sets stats[1] and stats[3] to stats[2] and stats[4], the same refill
                // refreshPlayers does for the party, after updateStats has applied the level and
                // the gauge in stats[20] has been zeroed.
                enemy.stats[1] = enemy.stats[2];
                enemy.stats[3] = enemy.stats[4];
                // In battle mode 3 every enemy gets flag 2048. applyAction then returns false for
                // plain attacks and for damaging skills against it without dealing damage.
                switch(BattleScene.currentScene.stats[31]) {
                case 3:
                    enemy.setFlag(2048);
                    break;
                }
            }
        }
        return enemies;
    }
	
    /**
     * Flag 256 marks a downed unit. Flag 512 also removes a unit from acting but still counts it
     * as alive. Players are checked first, so if both sides are wiped the result is 101 (defeat).
     * allEnd is recomputed on every call: set while one side has no unit in action.
     */
    private static boolean decideOutcome() {
        // Fighting counts exclude units with flag 512 or 256. Alive counts exclude only flag 256.
        int playerFighting = 0;
        int enemyFighting = 0;
        int playerAlive = 0;
        int enemyAlive = 0;
        for(int i = 0; i < playerUnits.length; i++) {
            BaseActor actor = playerUnits[i];
            if(!actor.isFlagSet(512) && !actor.isFlagSet(256)) {
                playerFighting++;
            }
            if(!actor.isFlagSet(256)) {
                playerAlive++;
            }
        }
        for(int i = 0; i < enemyUnits.length; i++) {
            BaseActor actor = enemyUnits[i];
            if(!actor.isFlagSet(512) && !actor.isFlagSet(256)) {
                enemyFighting++;
            }
            if(!actor.isFlagSet(256)) {
                enemyAlive++;
            }
        }
        // Example: one player who has only flag 512 and one living enemy give playerFighting 0 and
        // enemyFighting 1. allEnd becomes true while outcome stays 100, so the battle goes on but
        // updateGauges stops filling every gauge.
        allEnd = playerFighting == 0 || enemyFighting == 0;
        if(playerAlive == 0) { //我方全灭,战斗失败
            outcome = 101;
        }
        else if(enemyAlive == 0) {  //敌方全灭,战斗胜利
            outcome = 102;
        }
        else {
            outcome = 100; //双方都有存活,继续战斗
        }
        // Returns true for 101 and 102 alike; callers tell them apart by reading outcome.
        return outcome != 100;
    }
    
    /**
     * The action array is laid out as [0] kind (0 attack, 1 skill), [1] skill index, [2] target
     * type, [3] caster animation, [4] hit animation and [5] facing. Returns false when the hit is
     * blocked or dodged, so callers skip the hit effect. Kinds other than 0 and 1 change nothing
     * and return true.
     */
    public static boolean applyAction(BaseActor attacker, BaseActor defender, int[] action) {
        int actionType = action[0];
        int value = action[1];
        switch(actionType) {
        case 0://Attack!
            // Flag 2048 blocks the hit before the dodge roll, so a protected unit neither dodges
            // nor takes damage.
            if(defender.isFlagSet(2048)) {
                return false;
            }
            // stats[10] is the dodge chance rolled through Util.chance; a dodge shows a popup and
            // returns false, so no hit effect is built.
            if(Util.chance(defender.stats[10])) {
                defender.showPopup(0, "闪避");    //显示 闪避
                return false;
            }
            // A critical roll on stats[9] doubles stats[5] before defense applies. With stats[5]
            // 40 a critical passes 80 to takeDamage against stats[6].
            short criChance = attacker.stats[9];
            int baseDmg = attacker.stats[5];
            short defense = defender.stats[6];
            boolean isCrit = false;
            if(Util.chance(criChance)) {
                baseDmg *= 2;
                isCrit = true;
            }
            // The popup shows the negated return value of takeDamage, and a return of 0 shows no
            // popup at all.
            int dmg = defender.takeDamage(baseDmg, defense);
            if(dmg != 0) {
                if(isCrit) {
                    defender.showPopup(0, new StringBuffer().append("暴击").append(-dmg).toString()); //显示 暴击 与伤害值
                } else {
                    defender.showPopup(-dmg, null);
                }
            }
            // Action 12 is set for a unit that died from this hit and action 10 for one that
            // survived; the skill damage path and applyItem make the same choice.
            if(defender.isDead()) {
                defender.setAction((short)12);
            } else {
                defender.setAction((short)10);
            }
            break;
        // applyEffect with skillInfo[7] runs first, then the status list, and only then the
        // subtype switch. The status changes have therefore already happened even when the
        // immunity check below returns false.
        case 1://Skill!
            short[] skillInfo = GameData.skillInfo[value];
            short[] skillValues = GameData.skillValues[value];
            int subType = action[2];
            defender.applyEffect(skillInfo[7], skillValues);
            short[] status = GameData.skillStatus[value];
            // Statuses come in (id, mode) pairs. Mode 1 adds the status on a 30% roll and
            // otherwise tries to remove it; any other mode always tries removal, with no roll.
            // Example: (3,1) adds status 3 about 30% of the time.
            for(int i = 0; i < status.length; i += 2) {
                if(status[i + 1] != 1 || !Util.chance(30)) {
                    if(defender.removeStatus(status[i])) {
                        defender.showPopup(0, new StringBuffer().append("减").append(GameData.statusNames[status[i]]).toString()); //显示 减 状态
                    }
                } else if(defender.addStatus(status[i])) {
                    defender.showPopup(0, new StringBuffer().append(GameData.statusNames[status[i]]).toString());
                }
            }
            // action[2] serves both as the target type and as the skill subtype: 0, 1 and 4 apply
            // stat values, 2 and 3 deal damage, and 5 and 6 revive.
            switch(subType) {
            default:
                break;
            case 0:
            case 1:
            case 4:
                defender.applyStats(skillValues, true, false);
                break;
            case 2://Attack
            case 3:
                // Unlike the plain attack, a damaging skill makes no dodge roll; only flag 2048
                // stops it.
                if(defender.isFlagSet(2048)) {
                    return false;
                }
                int hpDmg = 0;
                int attackPower = 0;
                short defRate = 0;
                boolean isCritSkill = false;
                // 负值表示按最大生命值的百分比扣血
                if(skillValues[1] < 0) {
                    // Example: stats[2] 300 with skillValues[1] -10 gives -30, so changeHp(-30)
                    // runs and dmg becomes 30. With stats[2] 5 the result is -50/100, which Java
                    // truncates to 0.
                    hpDmg = defender.stats[2] * skillValues[1] / 100;
                    // Forcing -1 here makes a percentage skill always remove at least one point,
                    // even when truncation gives 0.
                    if(hpDmg == 0) {
                        hpDmg = -1;
                    }
                    defender.changeHp(hpDmg);
                    dmg = -hpDmg;
                } else {
                    // A positive skillValues[1] adds to stats[5] against stats[6]; otherwise a
                    // positive skillValues[3] adds to stats[7] against stats[8]. If neither is
                    // positive, takeDamage receives 0 and 0.
                    if(skillValues[1] > 0) {
                        attackPower = attacker.stats[5] + skillValues[1];
                        defRate = defender.stats[6];
                    } else if(skillValues[3] > 0) {
                        attackPower = attacker.stats[7] + skillValues[3];
                        defRate = defender.stats[8];
                    }
                    // The critical doubles after the skill bonus is added: stats[5] 40 plus 10
                    // gives 50, and 100 on a critical.
                    if(Util.chance(attacker.stats[9])) { //判断此人的暴击值
                        attackPower *= 2;
                        isCritSkill = true;
                    }
                    dmg = defender.takeDamage(attackPower, defRate);  // 以技能加成后的攻击力对目标造成伤害
                }
                if(dmg != 0) {
                    if(isCritSkill) {
                        defender.showPopup(0, new StringBuffer().append("暴击").append(-dmg).toString());
                    } else {
                        defender.showPopup(-dmg, null);
                    }
                }
                if(defender.isDead()) {
                    defender.setAction((short)12);
                } else {
                    defender.setAction((short)10);
                }
                break;
            case 5:
            case 6://Revive
                // Statuses are reset before the skill values apply, so the revived unit starts
                // clean and then gets the skill's stat changes.
                defender.resetStatus();
                defender.applyStats(skillValues, true, false);
                defender.showPopup(0, "复活");
                break;
            }
            break;
        }
        return true;
    }
    
    public static boolean applyItem(BaseActor defender, int[] action, int count) {
        // The item id is action[1]. The unit's action is set to 12 or 10 whether or not useItem
        // reports success, and only the return value tells the caller whether to build the hit
        // effect.
        boolean used = BattleUnit.useItem(defender, action[1], count);
        if(defender.isDead()) {
            defender.setAction((short)12);
        } else {
            defender.setAction((short)10);
        }
        return used;
    }
    
    private static Effect buildSkillEffect(BaseActor attacker, int[] action, BaseActor target) {
        // When GameCanvas.effectAnimId is -1 no effect is built for either the caster or the
        // target.
        short effectSprite = GameCanvas.effectAnimId;
        if(effectSprite == -1) {
            return null;
        }
        BaseActor effectActor;
        int animId;
        // With a null target the effect plays on the attacker using action[3]; with a target it
        // plays on that target using action[4]. An animation id of -1 means no effect.
        if(target == null) {
            effectActor = attacker;
            animId = action[3];
        } else {
            effectActor = target;
            animId = action[4];
        }
        // The effect is placed at the actor's position attrs[8] and attrs[9], with attrs[4] as the
        // last argument.
        if(animId != -1) {
            return effectActor.createEffect(effectSprite, (short)animId, effectActor.attrs[8], effectActor.attrs[9], 0, 0, false, (byte)1, effectActor.attrs[4]);
        }
        return null;
    }
    /**
     * timers[0] counts frames within a state, so it is zeroed on every transition; updateState
     * raises it to 1 on the first frame of the new state.
     */
    private static final void changeState(byte targetState) {
        timers[0] = 0;
        // Exit hooks are chosen by the state being left. Leaving state 6 runs resetTargets, which
        // clears currentAction and the target list.
        preState = state;
        switch(preState) {
        default:
        	break;
            case 0:
                exitIntro();
                break;
            case 1:
                emptyState();
                break;
            case 2:
                idleWait();
                break;
            case 3:
                waitAttack();
                break;
            case 4:
                idleResult();
                break;
            case 5:
                idleSkill();
                break;
            case 6:
                resetTargets();
                break;
            case 7:
                idleEnd();
                break;
            case 8:
                idleFinish();
                break;
        }
        // Entry hooks run before state changes, so during an entry hook the field state still
        // holds the state being left.
        pendingState = targetState;
        switch(pendingState) {
        default:
        	break;
            case 0:
                startIntroFade();
                break;
            case 1:
                prepareMove();
                break;
            case 2:
                idleAttack();
                break;
            case 3:
                beginAttack();
                break;
            case 4:
                applyAttack();
                break;
            case 5:
                openCommandMenu();
                break;
            case 6:
                applySkill();
                break;
            case 7:
                buildResults();
                break;
            case 8:
                nextScene();
                break;
        }
        // Callers that call changeState twice in a row, such as updateAttack going to 2 and then
        // to 8, run both exit and entry pairs, and timers[0] is zeroed each time.
        state = pendingState;
    }
    /**
     * Only activate calls this, so currentScene always points at the scene whose activate ran most
     * recently.
     */
    private static final void setCurrent(BattleScene scene) {
        currentScene = scene;
    }    
    /**
     * startBattle resets this to -1, so it has to be set afterwards. With -1, updateExit records no
     * result in battleResults.
     */
    public static final void setSelected(int idx) {
        selectedIndex = idx;
    }
    /**
     * Loads only party members with flag 8, saving their state first so updateExit can restore it
     * after the battle. Returns the distinct sprite keys: attrs[16] for players and attrs[6] for
     * enemies. Example: two players with attrs[16] 4 and one enemy with attrs[6] 7 give {4, 7}.
     */
    private static int[] loadUnits() {
        Vector spriteKeys = new Vector();
        int idx = 0;
        Vector members = new Vector();
        for(int i = 0; i < GameCanvas.partySize; i++) {
            BattleUnit member = (BattleUnit)GameCanvas.getActor(GameCanvas.partyIds[i]);  // 加载队伍成员
            // Party members without flag 8 are left out of the battle and are not placed on the
            // field.
            if(member != null && member.isFlagSet(8)) {
                members.addElement(member);
                // saveState must come before any battle changes to the unit, because updateExit
                // calls restoreState on every player.
                member.saveState();     // 保存战斗前的单位状态
                member.setDirection((short)0);
                member.setAction((short)5);
                member.stats[20] = 0;
                // The player's attrs[6] is overwritten with its stats[30] for the duration of the
                // battle.
                member.attrs[6] = member.stats[30];
                // Battle mode 2 protects players with flag 2048. updateExit clears it again.
                switch(BattleScene.currentScene.stats[31]) {
                case 2:
                    member.setFlag(2048);
                    break;
                }
            }
        }
        // 生成我方单位数组
        playerUnits = null;
        // The position row is chosen by members.size(), so the player row must exist for that
        // count; slotPositions has rows for one to three players.
        playerUnits = new BaseActor[members.size()];
        int playerCoord = 0;
        for(int i = 0; i < members.size(); i++) {
            BaseActor unit = (BaseActor)members.elementAt(i);
            // Java evaluates arguments left to right, so each unit takes the next x then y. With
            // two players the row is {185,165,185,205}, giving (185,165) and (185,205). The players'
            // side supports one to three units, the enemies' one to four.
            unit.setPosition(slotPositions[0][members.size() - 1][playerCoord++], slotPositions[0][members.size() - 1][playerCoord++]);
            playerUnits[idx++] = unit;
        }
        for(int i = 0; i < playerUnits.length; i++) {
            // Keys are compared as Strings in a Vector, so each sprite id is listed only once
            // however many units share it.
            String key = String.valueOf(playerUnits[i].attrs[16]);
            if(!spriteKeys.contains(key)) {
                spriteKeys.addElement(key);
            }
        }
        // idx is reset so enemyUnits is filled from index 0.
        idx = 0;
        // 生成敌方单位
        Vector enemies = BattleScene.currentScene.createEnemies();
        enemyUnits = null;
        enemyUnits = new BaseActor[enemies.size()];
        int enemyCoord = 0;
        for(int i = 0; i < enemies.size(); i++) {
            BaseActor unit = (BaseActor)enemies.elementAt(i);
            // Same pairing as the players. With three enemies the row {35,128,62,175,33,212}
            // places them at (35,128), (62,175) and (33,212).
            unit.setPosition(slotPositions[1][enemies.size() - 1][enemyCoord++], slotPositions[1][enemies.size() - 1][enemyCoord++]);
            enemyUnits[idx++] = unit;
        }
        for(int i = 0; i < enemyUnits.length; i++) {
            // Enemies are keyed by attrs[6], while players were keyed by attrs[16].
            String key = String.valueOf(enemyUnits[i].attrs[6]);
            if(!spriteKeys.contains(key)) {
                spriteKeys.addElement(key);
            }
        }
        int next = 0;
        // allUnits holds the players first and then the enemies; paintUnits indexes unitHitRects
        // in this same order.
        allUnits = new BaseActor[playerUnits.length + enemyUnits.length];
        for(int i = 0; i < playerUnits.length; i++) {
            allUnits[next++] = playerUnits[i];
        }
        for(int i = 0; i < enemyUnits.length; i++) {
            allUnits[next++] = enemyUnits[i];
        }  
        // 返回去重后的单位资源索引
        int[] result = new int[spriteKeys.size()];
        // Each String key is parsed back to an int, keeping the order in which keys were first
        // seen.
        for(int i = 0; i < spriteKeys.size(); i++) {
            result[i] = Integer.parseInt((String)spriteKeys.elementAt(i));
        }
        return result;
    }
    /**
     * Only units with flag 8 advance. States 4, 5, 6 and 7 call this so animations keep playing
     * while no gauge fills.
     */
    private static void updateUnits() {
        for(int i = 0; i < allUnits.length; i++) {
            BaseActor unit = allUnits[i];
            if(unit.isFlagSet(8)) {
                unit.updateLogic();
                unit.act();
            }
        }
    }
    /**
     * Layers are drawn back to front: background, underlay, units, bullets, then overlay on top.
     */
    private static void paintScene(Graphics g, int mode) {
        short offX = GameCanvas.cameraOffset[0];
        short offY = GameCanvas.cameraOffset[1];
        // The background takes the camera offset, and paintIntro, paintResults and paintBlank pass
        // 0, 0, so the background there ignores the camera.
        paintBackground(g, offX, offY);
        GameCanvas.paintUnderlay(g);
        paintUnits(g, offX, offY);
        paintBullets(g);
        GameCanvas.paintOverlay(g);
    }
    private static void paintBackground(Graphics g, int offX, int offY) {
        // The whole area is filled with a solid colour first, so nothing from the previous frame
        // shows through.
        GameCanvas.fillBackground(g, 6895363);
        if(BattleScene.currentScene.stats[30] == -1) { // -1 表示以地图作为背景
            // The map is shifted by 120 and 160, half of the 240 by 320 area that paintResults
            // covers, so the scene's own position lands in the middle of the view.
            int baseX = offX + (BattleScene.currentScene.attrs[8] - 120);
            int baseY = offY + (BattleScene.currentScene.attrs[9] - 160);
            TileMap.setView(baseX, baseY, false);
            TileMap.render(g, baseX, baseY, false);
        } else { // 使用背景图
            // The background image is drawn 36 pixels below the offset, with anchor 20, which is
            // Graphics.TOP | Graphics.LEFT.
            g.drawImage(bgImg, offX, offY + 36, 20);
        }
    }
    /**
     * Draws the units that have flag 16 at their position plus the camera offset. It also records
     * a hit rectangle for every unit, whether drawn or not.
     */
    private static void paintUnits(Graphics g, int offX, int offY) {
        // The rectangle array is built only when null, and only release sets it back to null. The
        // sizes and positions from the first paint therefore stay until release runs.
        if(BattleScene.unitHitRects == null) {
            BattleScene.unitHitRects = new short[allUnits.length][];
        }
        int i = 0;
        for( ; i < allUnits.length; i++) {
            if(allUnits[i].isFlagSet(16)) {
                allUnits[i].drawSprite(g, allUnits[i].attrs[8] + offX,
                allUnits[i].attrs[9] + offY);
            }
            // The rectangle is 40 by 45 and sits centred horizontally above the unit's position. x
            // includes the camera offset from the first paint, and y uses no offset.
            if(BattleScene.unitHitRects[i] == null) {
                BattleScene.unitHitRects[i] = new short[] {
                        (short)(allUnits[i].attrs[8] + offX - 20),
                        (short)(allUnits[i].attrs[9] - 45),
                        40, 45
                };
            }
        }
    }
    /**
     * Makes the cursor bob on a small counter and draws it in one of two ways depending on
     * isActive.
     */
    public static void paintCursor(Graphics g, int offX, int offY, boolean isActive) {
        if(cursorImg == null) {
            return;
        }
        // timers[4] sets the direction of the bob in timers[3]. Starting from 0 and 0 the counter
        // goes -1, -2, -3, then turns and climbs to 3, then turns back, so it swings between -3
        // and 3.
        timers[3] += timers[4] > 0 ? 1 : -1;
        if(timers[3] > 2) {
            timers[4]--;
        } else if(timers[3] < -2) {
            timers[4]++;
        }
        int posY = offY + timers[3];
        // The active cursor goes through GameListScreen.drawSprite at the given point; the
        // inactive one is drawn 5 pixels left and 72 pixels up.
        if(isActive) {
            GameListScreen.drawSprite(g, cursorImg, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), offX, posY, 0, 20);
        } else {
            g.drawImage(cursorImg, offX - 5, posY - 72, 0);
        }
    }
    /**
     * Returns without doing anything when no scene was activated.
     */
    public static void startBattle() {
        if(currentScene == null) {
            return;
        }
        allEnd = false;
        // Resetting this to -1 means that any setSelected call has to come after startBattle to be
        // recorded.
        selectedIndex = -1;
        for(int i = 0; i < timers.length; i++) {
            timers[i] = 0;
        }
        initBullets();
        cursorImg = Util.loadImage("cursor"); // 读取战斗界面指针图像
        numImg = Util.loadImage("number"); // 读取战斗界面数字图像
        // Only a non-map background loads an image; -1 keeps bgImg as it is and paintBackground
        // draws the tile map.
        if(BattleScene.currentScene.stats[30] != -1) {
            int bgIdx = BattleScene.currentScene.stats[30];
            // -2 picks one of six background images at random, from Util.random(6).
            if(bgIdx == -2) {
                bgIdx = Util.random(6);
            }
            bgImg = Util.loadImage(new StringBuffer().append("BFBack_").append(bgIdx).toString()); //读取战斗界面背景图像
        }
        new Thread(){
            public void run(){
            }
        }.start();
        // Units load after the images, and createEnemies reads the stats of the scene that
        // activate stored.
        unitSpriteIds = loadUnits(); // 加载双方单位
        GameMenu.openScreen(120);
        // The state from the previous battle is still in state, so its exit hook runs before the
        // fade-in begins.
        changeState((byte)0);
    }
    /**
     * Drops every battle reference so the next startBattle builds fresh arrays and hit rectangles.
     * Exceptions are caught and printed.
     */
    public static void release() {
        unitHitRects = null;
        try {
            allUnits = null;
            enemyUnits = null;
            playerUnits = null;
            currentScene = null;
            bgImg = null;
            cursorImg = null;
            numImg = null;
            target = null;
            // The two target Vectors are emptied rather than replaced, because they are final-like
            // shared instances created with the class.
            targetList.removeAllElements();
            targetSlots.removeAllElements();
            casterEffect = null;
            hitEffect = null;
            currentAction = null;
            // With bullets null, initBullets in the next startBattle allocates 500 fresh slots.
            clearBullets(); //清除弹道
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * Runs one frame of the current state. An exception is caught and copied into errorText, so
     * the next frame runs again.
     */
    public static void updateState() {
        try {
            // Because this increment comes before dispatch, the first frame after a changeState
            // sees timers[0] equal to 1; updateSkill uses that to apply items exactly once.
            timers[0]++;
            switch(state) {
            case 0:
                waitForFadeIn();
                break;
            case 1:
                updateMoveSelect();
                break;
            case 2:
                updateGauges();
                break;
            case 3:
                decideAttack();
                break;
            case 4:
                updateAttack();
                break;
            case 5:
                updateMenu();
                break;
            case 6:
                updateSkill();
                break;
            case 7:
                updateResults();
                break;
            case 8:
                updateExit();
                break;
            default:
            	break;
            }
        }
        catch(Exception exception) {
            errorText = exception.toString();
            exception.printStackTrace();
        }
        // Bullets and effects advance only in states 2 through 7, not during the fades, and any
        // error in them is ignored.
        if(state == 2 || state == 3 || state == 4 || state == 5 || state == 6 || state == 7) {
            try {
                updateBullets();
                playAllEffects();
            }
            catch(Exception exception1) {
            }
        }
    }
	                             
	 /**
	  * Paints the current state through the same numbering that updateState uses.
	  */
	 public static void paintState(Graphics g) {
	        switch(state) {
	        case 0:
	            paintIntro(g);
	            break;
	        case 1:
	            paintMoveSelect(g);
	            break;
	        case 2:
	            paintGauges(g);
	            break;
	        case 3:
	            paintEmpty(g);
	            break;
	        case 4:
	            paintEnemyAction(g);
	            break;
	        case 5:
	            paintMenu(g);
	            break;
	        case 6:
	            paintSkill(g);
	            break;
	        case 7:
	            paintResults(g);
	            break;
	        case 8:
	            paintBlank(g);
	            break;
	        default:
	        	break;   
	        }
	        // A failed escape sets timers[2] to 20, so the notice shows for 20 paints of state 2,
	        // counting down once per paint.
	        if(state == 2 && timers[2] > 0) {
	            timers[2]--;
	            GameMenu.drawNotice(g, "逃跑失败");
	        }
	    }
	    
	    /**
	     * Starts the fade-in used by state 0; waitForFadeIn polls it every frame.
	     */
	    private static void startIntroFade() {
	        GameCanvas.startFade(-1, 10);
	    }
	    private static void exitIntro() { }
	    /**
	     * Moves to state 1 as soon as the fade reports it is done.
	     */
	    private static void waitForFadeIn() {
	        if(GameCanvas.isFadeInDone()) {
	            changeState((byte)1);
	        }
	    }
	    /**
	     * Draws the background with no camera offset and no units during the fade-in.
	     */
	    private static void paintIntro(Graphics g) {
	        paintBackground(g, 0, 0);
	        GameCanvas.paintOverlay(g);
	    }
	    /**
	     * Creates readyUnits on first use and empties it, then sets every unit to action 5 so that
	     * updateMoveSelect can wait for them all to finish.
	     */
	    private static void prepareMove() {
	        if(readyUnits == null) {
	            readyUnits = new Vector();
	        }
	        // Emptying the list matters because it is reused from any earlier battle.
	        readyUnits.removeAllElements();
	        for(int i = 0; i < allUnits.length; i++) {
	            allUnits[i].setAction((short)5);
	        }
	    }
	    private static void emptyState() { }
	    /**
	     * Collects each unit whose action has finished, once only, and moves to the gauge state
	     * when all units have been collected.
	     */
	    private static void updateMoveSelect() {
	        for(int i = 0; i < allUnits.length; i++) {
	            BaseActor unit = allUnits[i];
	            if(unit.isFlagSet(8)) {
	                unit.updateLogic();
	                unit.act();
	                // The contains check keeps a unit from being counted twice, so size() counts
	                // distinct units.
	                if(unit.isActionDone() && !readyUnits.contains(unit)) {
	                    readyUnits.addElement(unit);
	                }
	            }
	        }
	        // Only units with flag 8 are ever added, so this compares against every unit in
	        // allUnits.
	        if(readyUnits.size() == allUnits.length) {
	            changeState((byte)2);
	        }
	    }
	    private static void paintMoveSelect(Graphics g) {
	        paintScene(g, 0);
	        GameMenu.drawBattleScreen(g);
	    }
	    /**
	     * Clears every player's statuses and sets stats[1] and stats[3] to stats[2] and stats[4],
	     * the same refill that createEnemies gives to enemies.
	     */
	    public static void refreshPlayers() {
	        for(int i = 0; i < playerUnits.length; i++) {
	            BaseActor unit = playerUnits[i];
	            unit.resetStatus();
	            unit.stats[1] = unit.stats[2];
	            unit.stats[3] = unit.stats[4];
	        }
	    }
	    /**
	     * Returns true only for a defeat in battle mode 0 or 1, after firing event 52. Example: a
	     * defeat in mode 2 returns false, so updateGauges moves to the results state and shows the
	     * defeat notice.
	     */
	    private static boolean checkDefeat() {
	        if(!(BattleScene.currentScene.stats[31] == 0 || BattleScene.currentScene.stats[31] == 1) || outcome != 101) {
	            return false;
	        }
	        GameCanvas.triggerEvent((byte)52);
	        return true;
	    }
	    private static void idleAttack() { }
	    private static void idleWait() { }
	    /**
	     * Fills gauges for players first and then enemies, and hands out at most one turn per
	     * call. The first unit to reach 500 takes it, so players win ties with enemies and lower
	     * indexes win ties within a side.
	     */
	    private static void updateGauges() {
	        // While the scene reports it is busy, nothing moves and no gauge fills.
	        if(currentScene.isBusy(true)) {
	            return;
	        }
	        // timers[1] is set to 5 after each action, so gauges pause for five frames before
	        // filling again.
	        if(timers[1] > 0) {
	            timers[1]--;
	        }
	        for(int i = 0; i < playerUnits.length; i++) {
	            BaseActor actor = playerUnits[i];
	            if(!actor.isFlagSet(8)) {
	                continue;
	            }
	            actor.updateLogic();
	            actor.act();
	            if(actor.isFlagSet(256)) {
	                continue;
	            }
	            if(timers[1] == 0 && !allEnd && !actor.isFlagSet(512)) {
	                // Example: with stats[0] 25 the gauge goes from 0 to 500 in 20 frames. Any
	                // amount over 500 is discarded by the reset to 0.
	                actor.stats[20] += actor.stats[0];
	                if(actor.stats[20] >= 500) {
	                    actor.stats[20] = 0;
	                    unitIdx = i;
	                    lastIndex = i;
	                    // lastIndex records the player who acted most recently; it is set only for
	                    // players, not for enemies.
	                    actor.setAction((short)6);
	                    changeState((byte)5);
	                    return;
	                }
	            }
	            // Effects and statuses tick only for units that did not take a turn this frame and
	            // are not downed; a unit out of action ticks too, so its stun wears off.
	            actor.tickEffects();
	            actor.tickStatus();
	        }
	        // The outcome is checked between the two sides, so a player turn that ends the battle
	        // stops enemies from taking a further turn.
	        if(decideOutcome()) {
	            if(!checkDefeat()) {
	                changeState((byte)7);
	            }
	            return;
	        }
	        // Enemies get the same gauge logic as players but move to state 3, where their action
	        // is chosen.
	        for(int i = 0; i < enemyUnits.length; i++) {
	            BaseActor unit = enemyUnits[i];
	            if(!unit.isFlagSet(8)) {
	                continue;
	            }
	            unit.updateLogic();
	            unit.act();
	            if(unit.isFlagSet(256)) {
	                continue;
	            }
	            if(timers[1] == 0 && !allEnd && !unit.isFlagSet(512)) {
	                unit.stats[20] += unit.stats[0];
	                if(unit.stats[20] >= 500) {
	                    unit.stats[20] = 0;
	                    unitIdx = i;
	                    unit.setAction((short)6);
	                    changeState((byte)3);
	                    return;
	                }
	            }
	            unit.tickEffects();
	            unit.tickStatus();
	        }
	        // When this leads to a result, the special attack block below still runs, because
	        // there is no return here.
	        if(decideOutcome()) {
	            if(!checkDefeat()) {
	                changeState((byte)7);
	            }
	        }
	        // 特殊攻击时敌方全部标记为倒下
	        if(GameMenu.battleCommand == specialAttackAction
	        && BattleScene.currentScene.stats[31] != 3) {
	            // The comparison is by array identity, so only the specialAttackAction array
	            // itself matches; a copy with the same contents would not.
	            int i = 0;
	            for( ; i < enemyUnits.length; i++) {
	                enemyUnits[i].setFlag(256);
	            }
	        }
	    }
	    private static void paintGauges(Graphics g) {
	        paintScene(g, 0);
	        GameMenu.drawBattleScreen(g);
	    }
	    /**
	     * Entry hook of state 3: it clears the previous target type and action so decideAttack can
	     * choose new ones on the next frame.
	     */
	    private static void beginAttack() {
	        targetType = -1;
	        currentAction = null;
	        enemyUnits[unitIdx].setAction((short)6);
	    }
	    private static void waitAttack() { }
	    /**
	     * Lets the acting enemy choose an action and builds its targets. Target types count from
	     * the actor's own side: 0 and 1 are allies, 2 and 3 opponents, 4 itself, and 5 and 6
	     * downed allies.
	     */
	    private static void decideAttack() {
	        BaseActor actor = enemyUnits[unitIdx];
	        // The acting enemy must be a LevelState for the cast; a null result sends the battle
	        // back to the gauges.
	        currentAction = ((LevelState)actor).chooseAction();
	        if(currentAction != null) {
	            switch(currentAction[0]) {
	            default:
	            	break;
	                case 0:
	                case 1:
	                    // action[2] decides both which side is searched and whether one target or
	                    // the whole list is hit.
	                    targetType = currentAction[2];
	                    targetList.removeAllElements();
	                    targetSlots.removeAllElements();
	                    switch(targetType) {
	                    default:
	                    	break;
	                        case 0:
	                        case 1:
	                            // For an enemy actor, its allies are the other enemies, and only
	                            // units with flag 8 that have neither 512 nor 256 qualify.
	                            for(int i = 0; i < enemyUnits.length; i++) {
	                                BaseActor unit = enemyUnits[i];
	                                if(!unit.isFlagSet(512) && !unit.isFlagSet(256) && unit.isFlagSet(8)) {
	                                    targetList.addElement(unit);
	                                    targetSlots.addElement(String.valueOf(i));
	                                }
	                            }
	                            break;
	                        case 2:
	                        case 3:
	                            // Opponents of an enemy actor are the players, filtered the same
	                            // way.
	                            for(int i = 0; i < playerUnits.length; i++) {
	                                BaseActor unit = playerUnits[i];
	                                if(!unit.isFlagSet(512) && !unit.isFlagSet(256) && unit.isFlagSet(8)) {
	                                    targetList.addElement(unit);
	                                    targetSlots.addElement(String.valueOf(i));
	                                }
	                            }
	                            break;
	                        case 4: // self
	                            targetList.addElement(actor);
	                            targetSlots.addElement(String.valueOf(unitIdx));
	                            break;
	                        case 5:
	                        case 6://Revive
	                            // Revive types look for downed allies first, meaning those with
	                            // flag 512 or 256.
	                            for(int i = 0; i < enemyUnits.length; i++) {
	                                BaseActor unit = enemyUnits[i];
	                                if(unit.isFlagSet(512) || unit.isFlagSet(256)) {
	                                    targetList.addElement(unit);
	                                    targetSlots.addElement(String.valueOf(i));
	                                }
	                            }
	                            // Example: when no enemy is downed, the list falls back to living
	                            // enemies, so the skill still has targets.
	                            if(targetList.size() == 0) { // 无倒下单位时改选存活单位
	                                for(int i = 0; i < enemyUnits.length; i++) {
	                                    BaseActor unit = enemyUnits[i];
	                                    if(!unit.isFlagSet(512) && !unit.isFlagSet(256) && unit.isFlagSet(8)) {
	                                        targetList.addElement(unit);
	                                        targetSlots.addElement(String.valueOf(i));
	                                    }
	                                }
	                            }
	                            break;
	                    }
	                    // Group types 1, 3 and 6 leave target null and use the whole list; single
	                    // types pick one entry at random.
	                    attackIdx = 0;
	                    attackTarget = -1;
	                    target = null;
	                    switch(targetType) {
	                    default:
	                    	break;
	                        case 0:
	                        case 2:
	                        case 4:
	                        case 5:
	                            // targetSlots keeps the side index of each candidate as a String,
	                            // so attackTarget can be matched against the position in the array
	                            // when painting.
	                            attackIdx = Util.random(targetList.size());
	                            attackTarget = Integer.parseInt((String)targetSlots.elementAt(attackIdx));
	                            target = (BaseActor)targetList.elementAt(attackIdx);
	                            break;
	                        case 1:
	                        case 3:
	                        case 6:
	                            break;
	                    }
	                    changeState((byte)4);
	                    break;
	                // Kind 2 stays in state 3, so chooseAction is called again on the next frame.
	                case 2:
	                    break;
	                case 3:
	                    // A defending enemy succeeds only 20% of the time; both results return to
	                    // the gauges.
	                    if(Util.chance(20)) {
	                        actor.setAction((short)11);
	                        actor.showPopup(0, "防御");
	                    } else {
	                        actor.showPopup(0, "防御失败");
	                    }
	                    changeState((byte)2);
	                    break;
	            }
	        } else {
	            changeState((byte)2);
	        }
	    }
	    private static void paintEmpty(Graphics g) { }
	    /**
	     * Entry hook of state 4: it starts the caster effect and the swing animation for the
	     * chosen enemy.
	     */
	    private static void applyAttack() {
	        casterEffect = null;
	        hitEffect = null;
	        BaseActor actor = enemyUnits[unitIdx];
	        casterEffect = buildSkillEffect(actor, currentAction, null);
	        switch(currentAction[0]) {
	        case 0:
	            // A plain attack faces action[5]; a skill faces action[5] plus 1.
	            actor.facing = (byte)currentAction[5];
	            actor.setAction((short)9);
	            break;
	        case 1:
	            actor.facing = (byte)(currentAction[5] + 1);
	            actor.setAction((short)9);
	            break;
	        }
	    }
	    private static void idleResult() { }
	    /**
	     * Applies the action on the frame when either the caster effect or the actor's animation
	     * reaches its hit frame. The state ends when the hit effect finishes or the actor's action
	     * is done.
	     */
	    private static void updateAttack() {
	        updateUnits();
	        BaseActor actor = enemyUnits[unitIdx];
	        boolean attackHit = false;
	        boolean effectHit = false;
	        // Either signal alone is enough, so an action with no caster effect still hits through
	        // the actor's animation.
	        if(casterEffect != null && casterEffect.isPlaying() && casterEffect.reachedHitFrame()) {
	            effectHit = true;
	        }
	        if(actor.isAnimating() && actor.isAtHitFrame()) {
	            attackHit = true;
	        }
	        // Single-target types hit target; group types hit every entry of targetList.
	        if(effectHit || attackHit) {
	            switch(targetType) {
	            default:
	            	break;
	                case 0:
	                case 2:
	                case 4:
	                case 5:
	                    if(applyAction(actor, target, currentAction)) {
	                        hitEffect = buildSkillEffect(actor, currentAction, target);
	                    }
	                    break;
	                case 1:
	                case 3:
	                case 6:
	                    // For a group, hitEffect is overwritten on each success, so only the
	                    // effect of the last target that was hit is watched for completion.
	                    int i = 0;
	                    while(i < targetList.size()) {
	                        BaseActor unit = (BaseActor)targetList.elementAt(i);
	                        if(applyAction(actor, unit, currentAction)) {
	                            hitEffect = buildSkillEffect(actor, currentAction, unit);
	                        }
	                        ++i;
	                    }
	                    break;
	            }
	        }
	        //命中效果结束或单位行动完成
	        if(hitEffect != null && hitEffect.isFinished() || actor.isActionDone()) {
	            // Mana is paid when the action ends, not when it starts.
	            payMpCost(actor, currentAction);
	            // The five-frame pause starts here, before the return to the gauge state.
	            timers[1] = 5;
	            changeState((byte)2);
	            // GameMenu.battleCommand still holds the last player choice, so after a special attack the
	            // battle jumps straight to the exit fade. The state 2 transition just above still
	            // runs first.
	            if(GameMenu.battleCommand == specialAttackAction) {
	                changeState((byte)8);
	            }
	        }
	    }
	    /**
	     * Only skills cost mana, taken from column 9 of the skill's info row. Example: a skill
	     * whose skillInfo row has 12 in column 9 calls changeMp(-12).
	     */
	    private static void payMpCost(BaseActor actor, int[] action) {
	        if(action[0] == 1) {
	            actor.changeMp(-GameData.skillInfo[action[1]][9]);
	        }
	    }
	    /**
	     * Draws the enemy's action. The acting enemy is drawn 20 pixels to the right during a
	     * skill and drawn over its target during a plain attack.
	     */
	    private static void paintEnemyAction(Graphics g) {
	        paintBackground(g, GameCanvas.cameraOffset[0], GameCanvas.cameraOffset[1]);
	        GameCanvas.paintUnderlay(g);
	        for(int i=0; i < enemyUnits.length; i++) {
	            BaseActor unit = enemyUnits[i];
	            if(unit.isFlagSet(16)) {
	            	// 行动者只在使用技能时偏移绘制
	                if(unitIdx == i) {
	                    // The acting enemy is drawn here only for skills; for a plain attack it is
	                    // drawn beside the players below.
	                    if(currentAction[0] == 1) {
	                        unit.drawSprite(g, unit.attrs[8] + 20, unit.attrs[9]);
	                    }
	                } else {
	                    unit.drawSprite(g, unit.attrs[8], unit.attrs[9]);
	                }
	            }
	        }
	        for(int i=0; i < playerUnits.length; i++) {
	            BaseActor unit = playerUnits[i];
	            if(unit.isFlagSet(16)) { 
	                unit.drawSprite(g, unit.attrs[8], unit.attrs[9]);
	                // With a plain attack and a target type other than 2 or 3, the acting enemy is
	                // not drawn anywhere this frame.
	                if(currentAction[0] == 0) {
	                    switch(targetType) {
	                    default:
	                    	break;
	                        case 2:
	                            // The attacker is drawn at the chosen player's position, after
	                            // that player, so it appears in front of its target.
	                            if(attackTarget == i) {
	                                enemyUnits[unitIdx]
	                                .drawSprite(g, unit.attrs[8], unit.attrs[9]);
	                            }
	                            break;
	                        case 3:
	                            // For a group attack the attacker is drawn once at each player
	                            // that could be targeted.
	                            if(!unit.isFlagSet(512) && !unit.isFlagSet(256) && unit.isFlagSet(8)) {
	                                enemyUnits[unitIdx]
	                                .drawSprite(g, unit.attrs[8], unit.attrs[9]);
	                            }
	                            break;
	                    }
	                }
	            }
	        }
	        paintBullets(g);
	        GameCanvas.paintOverlay(g);
	        GameMenu.drawBattleScreen(g);
	    }
	    /**
	     * Mode 0 returns to the command menu and clears all targeting. Mode 1 highlights either
	     * the first candidate or the whole group. menuMode is set last on every path.
	     */
	    private static void setMenu(int mode) {
	        switch(mode) {
	        default:
	        	break;
	            case 0: //返回指令菜单
	                clearTargetHighlight();
	                // clearTargetHighlight above still needs the old targetType, which is why
	                // targetType is reset only afterwards.
	                playerUnits[unitIdx].highlighted = true;
	                attackTarget = -1;
	                target = null;
	                currentAction = null;
	                targetType = -1;
	                break;
	            case 1:
	                playerUnits[unitIdx].highlighted = false; //取消行动者高亮
	                attackIdx = 0;
	                switch(targetType) {
	                default:
	                	break;
	                    case 0:
	                    case 2:
	                    case 4:
	                    case 5:
	                        // Single selection starts at the first candidate in the list.
	                        attackTarget = Integer.parseInt((String)targetSlots.elementAt(attackIdx)); 
	                        target = (BaseActor)targetList.elementAt(attackIdx);
	                        target.highlighted = true; //高亮当前目标
	                        menuMode = mode;
	                        return;
	                    case 1:
	                    case 3:
	                    case 6:
	                    	// Group types highlight every candidate, because the confirm key
	                    	// applies the action to all of them.
	                    	for(int i = 0; i < targetList.size(); i++) {
	                            ((BaseActor)targetList.elementAt(i)).highlighted = true;
	                        }
	                        menuMode = mode;
	                        return;
	                }
	        }
	        menuMode = mode;
	        return;
	    }
	    /**
	     * Undoes the highlights according to targetType, so it has to run before targetType
	     * changes.
	     */
	    private static void clearTargetHighlight() { //清除目标高亮
	        switch(targetType) {
	        default:
	        	break;
	            case 0:
	            case 2:
	            case 4:
	            case 5:
	                if(target != null) {
	                    target.highlighted = false;
	                }
	                break;
	            case 1:
	            case 3:
	            case 6:
	            	for(int i = 0; i < targetList.size(); i++) {
	            		((BaseActor)targetList.elementAt(i)).highlighted = false;
	                }
	                break;
	        }
	    }
	    /**
	     * Entry hook of state 5: it highlights the acting player and opens the command menu for
	     * that hero.
	     */
	    private static void openCommandMenu() {
	        setMenu(0);
	        GameMenu.setHero((BattleUnit)playerUnits[unitIdx]);
	        GameMenu.openScreen(120);
	    }
	    private static void idleSkill() { }
	    /**
	     * Mode 0 waits for a command from GameMenu and turns it into a target list or an immediate
	     * defend or escape. Mode 1 moves the target cursor and confirms or cancels it.
	     */
	    public static void updateMenu() {
	        updateUnits();
	        switch(menuMode) {
	        default:
	        	break;
	            case 0:
	                GameMenu.update();
	                // Until GameMenu sets battleCommand, the menu keeps updating and nothing else
	                // happens.
	                if(GameMenu.battleCommand == null) {
	                    break;
	                }
	                // The same array is kept as currentAction, so the identity checks against
	                // specialAttackAction elsewhere also match through battleCommand.
	                currentAction = GameMenu.battleCommand;  //记录已选择的行动
	                switch(currentAction[0]) {
	                default:
	                	break;
	                    case 0:
	                    case 1:
	                    case 2:
	                        // Seen from the player's side, 0 and 1 target allies, 2 and 3 enemies,
	                        // 4 the actor, and 5 and 6 downed allies, with a fallback to living
	                        // allies.
	                        targetType = currentAction[2];
	                        targetList.removeAllElements();
	                        targetSlots.removeAllElements();
	                        switch(targetType) {
	                        default:
	                        	break;
	                            case 0:
	                            case 1:
	                                for(int i = 0; i < playerUnits.length; i++) {
	                                    BaseActor unit = playerUnits[i];
	                                    if(!unit.isFlagSet(512) && !unit.isFlagSet(256) && unit.isFlagSet(8)) {
	                                        targetList.addElement(unit);
	                                        targetSlots.addElement(String.valueOf(i));
	                                    }
	                                }
	                                break;
	                            case 2:
	                            case 3:
	                                for(int i = 0; i < enemyUnits.length; i++) {
	                                    BaseActor unit = enemyUnits[i];
	                                    if(!unit.isFlagSet(512) && !unit.isFlagSet(256) && unit.isFlagSet(8)) {
	                                        targetList.addElement(unit);
	                                        targetSlots.addElement(String.valueOf(i));
	                                    }
	                                }
	                                break;
	                            // Self targeting uses the acting player's own slot index.
	                            case 4: // self
	                                targetList.addElement(playerUnits[unitIdx]);
	                                targetSlots.addElement(String.valueOf(unitIdx));
	                                break;
	                            case 5:
	                            case 6:
	                                for(int i = 0; i < playerUnits.length; i++) {
	                                    BaseActor unit = playerUnits[i];
	                                    if(unit.isFlagSet(512) || unit.isFlagSet(256)) {
	                                        targetList.addElement(unit);
	                                        targetSlots.addElement(String.valueOf(i));
	                                    }
	                                }
	                                // When no player is downed, a revive skill falls back to
	                                // living players so that targeting can proceed.
	                                if(targetList.size() == 0) {
	                                    for(int i = 0; i < playerUnits.length; i++) {
	                                        BaseActor unit = playerUnits[i];
	                                        if(!unit.isFlagSet(512) && !unit.isFlagSet(256) && unit.isFlagSet(8)) {
	                                            targetList.addElement(unit);
	                                            targetSlots.addElement(String.valueOf(i));
	                                        }
	                                    }
	                                }
	                                break;
	                        }
	                        // Item kind 2 builds targets the same way as attacks and skills before
	                        // moving to target selection.
	                        setMenu(1);
	                        break;
	                    case 3:
	                        BaseActor actor = playerUnits[unitIdx];
	                        actor.resetBuff((short)0, (short)0);
	                        // Defending gives a buff whose third argument is half of stats[0] in
	                        // integer arithmetic; stats[0] of 30 gives 15. resetBuff first clears
	                        // the earlier one, so defending twice does not stack.
	                        actor.addBuff((short)0, (short)0, (short)(actor.stats[0] * 50 / 100), (short)100, false);
	                        actor.setAction((short)11);
	                        actor.highlighted = false;
	                        changeState((byte)2);
	                        break;
	                    case 4:
	                        // Escape is never allowed in modes 1, 2 and 3; in mode 0 it succeeds
	                        // half of the time.
	                        if(BattleScene.currentScene.stats[31] != 2
	                        && BattleScene.currentScene.stats[31] != 3
	                        && BattleScene.currentScene.stats[31] != 1
	                        && Util.chance(50)) {  //50%几率逃跑成功
	                            outcome = 103;
	                            changeState((byte)7);
	                        } else {  //逃跑失败
	                            // A failed escape arms the 20-paint notice in paintState and
	                            // returns to the gauges, so the turn is spent.
	                            timers[2] = 20;
	                            changeState((byte)2);
	                        }
	                        playerUnits[unitIdx].highlighted = false;
	                        break;
	                }
	                break;
	            case 1:
	                switch(targetType) {
	                default:
	                	break;
	                    case 0:
	                    case 2:
	                    case 4:
	                    case 5:
	                        // Example: with three candidates and the cursor on index 2, key 2
	                        // wraps to 0 and key 1 from 0 wraps to 2.
	                        if(Input.isPressed(2)) {
	                            ((BaseActor)targetList.elementAt(attackIdx)).highlighted = false;
	                            attackIdx++;
	                            // targetSlots and targetList are filled together, so their sizes
	                            // match and either one can bound the index.
	                            if(attackIdx >= targetSlots.size()) {
	                                attackIdx = 0;
	                            }
	                            attackTarget = Integer.parseInt((String)targetSlots.elementAt(attackIdx));
	                            target = (BaseActor)targetList.elementAt(attackIdx);
	                            target.highlighted = true;
	                            break;
	                        }
	                        // Key 1 is checked only when key 2 was not pressed this frame, because
	                        // the break above skips it.
	                        if(Input.isPressed(1)) {
	                            ((BaseActor)targetList.elementAt(attackIdx)).highlighted = false;
	                            attackIdx--;
	                            if(attackIdx < 0) {
	                                attackIdx = targetSlots.size() - 1;
	                            }
	                            attackTarget = Integer.parseInt((String)targetSlots.elementAt(attackIdx));
	                            target = (BaseActor)targetList.elementAt(attackIdx);
	                            target.highlighted = true;
	                        }
	                        break;
	                    // Group highlights are set again every frame so that they stay on while
	                    // the player decides.
	                    case 1:
	                    case 3:
	                    case 6:
	                    	for(int i = 0; i < targetList.size(); i++) {
	                    		((BaseActor)targetList.elementAt(i)).highlighted = true;
	                        }
	                        break;
	                }
	                // A confirm from GameCanvas is consumed here. There is no break, so the key
	                // checks below still run in the same frame.
	                if(GameCanvas.confirmPressed) { // 确认目标
	                    clearTargetHighlight();
	                    changeState((byte)6);
	                    GameCanvas.confirmPressed = false;
	                }
	                // Either confirm path clears the highlights before entering state 6, while
	                // targetType still says which units to clear.
	                if(Input.isPressed(327680)) { // 确认键
	                    clearTargetHighlight();
	                    changeState((byte)6);
	                    break;
	                }
	                // Cancelling returns to the command menu and tells GameMenu to go back one
	                // screen.
	                if(Input.isPressed(131072)) {
	                    setMenu(0); //取消,返回指令菜单
	                    GameMenu.backToPrevious();
	                }
	        }
	    }
	    /**
	     * Mode 0 shows the command menu; mode 1 switches the soft keys to layout 11 and shows the
	     * battle screen for target selection.
	     */
	    private static void paintMenu(Graphics g) {
	        paintScene(g, 0);
	        if(menuMode == 0) {
	            GameMenu.paint(g);
	        } else if(menuMode == 1) {
	            GameCanvas.softKeyMode = 11;
	            GameMenu.drawBattleScreen(g);
	        }
	    }
	    /**
	     * Entry hook of state 6, the player's version of applyAttack.
	     */
	    private static void applySkill() {
	        casterEffect = null;
	        hitEffect = null;
	        BaseActor actor = playerUnits[unitIdx];
	        casterEffect = buildSkillEffect(actor, currentAction, null);
	        switch(currentAction[0]) {
	        case 0:
	            actor.facing = (byte)currentAction[5];
	            actor.setAction((short)9);
	            break;
	        case 1:
	            // As for enemies, a skill faces one step past action[5].
	            actor.facing = (byte)(currentAction[5] + 1);
	            actor.setAction((short)9);
	            break;
	        }
	    }
	    /**
	     * Exit hook of state 6: it drops the action and candidates so that a stale target is not
	     * reused.
	     */
	    private static void resetTargets() {
	        currentAction = null;
	        attackIdx = 0;
	        target = null;
	        targetList.removeAllElements();
	    }
	    /**
	     * Resolves the player's chosen action. Attacks and skills wait for a hit frame as
	     * updateAttack does; items apply at once on the first frame of the state.
	     */
	    private static void updateSkill() {
	        updateUnits();
	        BaseActor actor = playerUnits[unitIdx];
	        boolean attackHit = false;
	        boolean effectHit = false;
	        switch(currentAction[0]) {
	        default:
	        	break;
	            case 0:
	            case 1:
	                if(casterEffect != null && casterEffect.isPlaying() && casterEffect.reachedHitFrame()) {
	                    effectHit = true;
	                }
	                if(actor.isAnimating() && actor.isAtHitFrame()) {
	                    attackHit = true;
	                }
	                if(effectHit || attackHit) {
	                    switch(targetType) {
	                    default:
	                    	break;
	                        case 0:
	                        case 2:
	                        case 4:
	                        case 5:
	                            if(applyAction(actor, target, currentAction)) {
	                                hitEffect = buildSkillEffect(actor, currentAction, target);
	                            }
	                            break;
	                        case 1:
	                        case 3:
	                        case 6:
	                            for(int i = 0; i < targetList.size(); i++) {
	                                BaseActor unit = (BaseActor)targetList.elementAt(i);
	                                if(applyAction(actor, unit, currentAction)) {
	                                    hitEffect = buildSkillEffect(actor, currentAction, unit);
	                                }
	                            }
	                            break;
	                    }
	                }
	                break;
	            case 2:
	                // timers[0] equals 1 only on the first update after changeState zeroed it, so
	                // an item is used exactly once.
	                if(timers[0] == 1) {
	                    switch(targetType) {
	                    default:
	                    	break;
	                        case 0:
	                        case 2:
	                        case 4:
	                        case 5:
	                            if(applyItem(target, currentAction, 1)) {
	                                hitEffect = buildSkillEffect(actor, currentAction, target);
	                            }
	                            break;
	                        case 1:
	                        case 3:
	                        case 6:
	                            for(int i = 0; i < targetList.size(); i++) {
	                                BaseActor unit = (BaseActor)targetList.elementAt(i);
	                                // Every target gets the item, but only the last one is passed
	                                // a count of 1 and the others 0. Example: three targets are
	                                // passed 0, 0 and 1.
	                                if(applyItem(unit, currentAction, i == targetList.size() - 1 ? 1 : 0)) {
	                                    hitEffect = buildSkillEffect(actor, currentAction, unit);
	                                }
	                            }
	                            break;
	                    }
	                }
	                break;
	        }
	        // Items have no hit frame, so they end through hitEffect finishing or the actor's
	        // action being done; payMpCost charges nothing for kind 2.
	        if(hitEffect != null && hitEffect.isFinished() || actor.isActionDone()) {
	            payMpCost(actor, currentAction);
	            timers[1] = 5;
	            changeState((byte)2);
	        }
	    }
	    /**
	     * Draws the player's action, mirroring paintEnemyAction. During a special attack outside
	     * mode 3, playerUnits[0] is drawn at the fixed point (120, 160).
	     */
	    private static void paintSkill(Graphics g) {
	        paintBackground(g, GameCanvas.cameraOffset[0], GameCanvas.cameraOffset[1]);
	        GameCanvas.paintUnderlay(g);
	        for(int i=0; i < playerUnits.length; i++) {
	            BaseActor unit = playerUnits[i];
	            if(unit.isFlagSet(16)) {
	                if(unitIdx == i) {
	                    if(currentAction[0] == 1) {
	                        unit.drawSprite(g, unit.attrs[8] + 20, unit.attrs[9]);
	                    }
	                } 
	            	else if(GameMenu.battleCommand == specialAttackAction
	            		             && BattleScene.currentScene.stats[31] != 3) {
	                    // For each other drawable player during the special attack, attrs[7] of
	                    // the first player is set to 9 and that unit is drawn at (120, 160) in
	                    // place of the player.
	                    playerUnits[0].attrs[7] = 9;
	                    playerUnits[0].drawSprite(g, 120, 160);
	                } else {
	                    unit.drawSprite(g, unit.attrs[8], unit.attrs[9]);
	                }
	            }
	        }
	        for(int i=0; i < enemyUnits.length; i++) {
	            BaseActor unit = enemyUnits[i];
	            if(unit.isFlagSet(16)) {
	                unit.drawSprite(g, unit.attrs[8], unit.attrs[9]);
	                // For a plain attack the acting player is drawn on top of its target enemy, or
	                // at every eligible enemy for a group attack.
	                if(currentAction[0] == 0) {
	                    switch(targetType) {
	                    case 2:
	                        if(attackTarget == i) {
	                            // The special attack draws the first player at the fixed point
	                            // instead of at the targeted enemy.
	                            if(GameMenu.battleCommand == specialAttackAction
	                            && BattleScene.currentScene.stats[31] != 3) {
	                                playerUnits[0].drawSprite(g, 120, 160);
	                            } else {
	                                playerUnits[unitIdx].drawSprite(g, unit.attrs[8], unit.attrs[9]);
	                            }
	                        }
	                        break;
	                    case 3:
	                        if(!unit.isFlagSet(512) && !unit.isFlagSet(256) && unit.isFlagSet(8)) {
	                            playerUnits[unitIdx].drawSprite(g, unit.attrs[8], unit.attrs[9]);
	                        }
	                        break;
	                    }
	                }
	            }
	        }
	        paintBullets(g);
	        GameCanvas.paintOverlay(g);
	        GameMenu.drawBattleScreen(g);
	    }
	    /**
	     * Entry hook of state 7. Only a victory builds the result pages of loot, experience and
	     * extra lines; every outcome clears pending input so a held key does not skip the results.
	     */
	    private static void buildResults() {
	        try {
	            int i;
	            // Pages, lines and counters are rebuilt from scratch, so nothing carries over from
	            // the previous battle.
	            if(outcome == 102) {
	                resultPages.removeAllElements();
	                lootLines.removeAllElements();
	                expLines.removeAllElements();
	                extraLines.removeAllElements();
	                Vector lootNames = new Vector();
	                Vector lootCounts = new Vector();
	                int gold = 0;
	                int exp = 0;
	                for(i = 0; i < enemyUnits.length; i++) {
	                    BaseActor actor = enemyUnits[i];
	                    //未达到等级上限时才累计经验
	                    if(GameCanvas.party[0].stats[16] + 1 < GameCanvas.levelCaps[GameCanvas.chapter]) {
	                        // Example: with party[0].stats[16] at 9 and a chapter cap of 10, 10 <
	                        // 10 is false, so no experience is counted.
	                        exp += actor.stats[11];
	                    }
	                    // One roll per enemy gates its gold and both drops. Column 8 is an equipment
	                    // piece and column 9 an item, with -1 for none. A repeated item increases
	                    // the count on its existing line.
	                    if(Util.chance(GameData.dropTable[actor.attrs[14]][7])) {
	                        gold += actor.getMoney();
	                        // Equipment always gets its own line with count 1, even when the same
	                        // name was already listed.
	                        int dropId = GameData.dropTable[actor.attrs[14]][8];
	                        Item item;
	                        if(dropId != -1) {
	                            item = Item.create(0, dropId);
	                            BattleUnit.addEquipment(item);
	                            lootNames.addElement(item.getName());
	                            lootCounts.addElement(String.valueOf(1));                          
	                        }
	                        dropId = GameData.dropTable[actor.attrs[14]][9];
	                        if(dropId != -1) {
	                            item = Item.create(1, dropId);
	                            BattleUnit.addItem(item);
	                            if(!lootNames.contains(item.getName())) {
	                                lootNames.addElement(item.getName());
	                                lootCounts.addElement(String.valueOf(1));
	                            } else {
	                                // Example: two enemies dropping the same item give one line
	                                // ending in "X2"; counts are stored as Strings and replaced at
	                                // the same index.
	                                int index = lootNames.indexOf(item.getName());
	                                int count = Integer.parseInt((String)lootCounts.elementAt(index)) + 1;
	                                lootCounts.removeElementAt(index);
	                                lootCounts.insertElementAt(String.valueOf(count), index);
	                            }
	                        }
	                    }
	                }
	                // Each loot line pairs a name with its count, such as name X1.
	                for(i = 0; i < lootNames.size(); i++) {
	                    lootLines.addElement(new StringBuffer()
	                    .append(lootNames.elementAt(i)).append(" X").append(lootCounts.elementAt(i))
	                    .toString()); //战利品文本
	                }
	                // The bonus multiplies the total once, after all drops: 30 gold becomes 120.
	                if(BattleScene.bonusGold) {  //金钱加成时翻4倍
	                    gold *= 4;
	                }
	                GameCanvas.party[0].addMoney(gold); //加钱    
	                lootLines.addElement(new StringBuffer().append("金钱 ").append(gold).toString());
	                // Every player, downed or not, gets the same experience, stored in stats[31];
	                // levelUp returns -1 when there is no new level.
	                for(i = 0; i < playerUnits.length; i++) {
	                    BattleUnit unit = (BattleUnit)playerUnits[i];
	                    if(BattleScene.doubleExp) { //双倍经验
	                        unit.stats[31] += exp * 2;
	                    } else {
	                        unit.stats[31] += exp;
	                    }
	                    // 获得经验文本
	                    if(BattleScene.doubleExp) {
	                        expLines.addElement(new StringBuffer().append("[")
	                        .append(unit.getName()).append("]得经验").append(exp * 2).toString()); 
	                    } else {
	                        expLines.addElement(new StringBuffer().append("[")
	                        .append(unit.getName()).append("]得经验").append(exp).toString());
	                    }
	                    // levelUp runs after the experience is added, so one victory can be
	                    // reported with both an experience line and a level line.
	                    int newLevel = unit.levelUp(); 
	                    if(newLevel != -1) {
	                        expLines.addElement(new StringBuffer().append("[")
	                        .append(unit.getName()).append("]升至").append(newLevel).append("级").toString());
	                    }
	                }
	                resultPage = 0;
	                // The gold line is always added on victory, so lootLines is never empty here
	                // and a victory always yields at least one page.
	                if(lootLines.size() > 0) {
	                    String page = "";
	                    for(int j = 0; j < lootLines.size(); j++) {
	                        page = new StringBuffer()
	                        .append(page).append((String)lootLines.elementAt(j)).append("&").toString();
	                    }
	                    resultPages.addElement(page);
	                }
	                if(expLines.size() > 0) {
	                    String page = "";
	                    for(int j = 0; j < expLines.size(); j++) {
	                        page = new StringBuffer()
	                        .append(page).append((String)expLines.elementAt(j)).append("&").toString();
	                    }
	                    resultPages.addElement(page);
	                }
	                if(extraLines.size() > 0) {
	                    String page = "";
	                    for(int j = 0; j < extraLines.size(); j++) {
	                        page = new StringBuffer()
	                        .append(page).append((String)extraLines.elementAt(j)).append("&").toString();
	                    }
	                    resultPages.addElement(page);
	                }
	            }
	            // Input is cleared for defeat and escape as well.
	            Input.clear();
	        }
	        catch(Exception exception) { }
	    }
	    private static void idleEnd() { }
	    /**
	     * On victory each key press turns a page, and the last page leads to the exit fade. Other
	     * outcomes leave after a short wait. Errors are ignored.
	     */
	    private static void updateResults() {
	        try {
	            updateUnits();
	            // Outside the last chapter, once party[0] has reached the chapter cap, any key
	            // press fires event 36 and sets levelUpEvent.
	            if(GameCanvas.chapter < GameCanvas.levelCaps.length - 1 && GameCanvas.party[0].stats[16] + 1 >= GameCanvas.levelCaps[GameCanvas.chapter] && Input.anyPressed()) {
	                levelUpEvent = true;
	                GameCanvas.triggerEvent((byte)36);
	            }
	     
	            // Only a victory has pages, so defeat (modes 2 and 3 only) and escape go to the
	            // timed branch.
	            if(   
	            		outcome == 102
	            		&& resultPages.size() > 0) {
	                // The scroll offset is reset so each new page starts from the top.
	                if(Input.anyPressed()) {
	                    Input.clear();
	                    resultPage++;
	                    resultScrollY = 0;
	                    if(resultPage >= resultPages.size()) {
	                        changeState((byte)8);
	                    }
	                }
	            } else {
	                // timers[0] also rises in updateState, so it grows by two per frame. The check
	                // sees 1, 3, 5 and so on and passes at 21, on the eleventh frame.
	                if(timers[0]++ > 20) {
	                    changeState((byte)8);
	                }
	            }
	        } catch(Exception exception) { }
	    }
	    /**
	     * Dims the battle screen and shows the defeat notice, the current victory page or the
	     * escape notice.
	     */
	    private static void paintResults(Graphics g) {
	        try {
	        	paintBackground(g, 0, 0);
	            GameMenu.drawBattleScreen(g);
	            // 半透明遮罩
	            Util.fillTranslucent(g, 0, 0, 240, 320, 0x80000000);
	            switch(outcome) {
	            default:
	            	break;
	                case 101:
	                    GameMenu.drawNotice(g, "战斗失败");
	                    break;
	                case 102:
	                    if(resultPages.size() > 0 && resultPage < resultPages.size()) {
	                        String s = (String)resultPages.elementAt(resultPage);
	                        short rect[] = Layout.getRect((short)20, (short)2);
	                        Layout.drawFrame(g, 20, 1, -1, -1, -1, null, 0, 0);
	                        g.setColor(0);
	                        // The text is drawn shifted by resultScrollY, and the returned height
	                        // decides whether it has to scroll.
	                        int textHeight = GameMenu.drawWrapped(g, s, resultScrollY, rect[0], rect[1], rect[2], rect[3], 17);
	                        // Text taller than the box scrolls up three pixels per paint.
	                        if(textHeight > rect[3]) {
	                            resultScrollY -= 3;
	                        }
	                        // Example: with a box 100 high and text 150 high, the offset falls by
	                        // 3 each paint until it passes -150, then jumps to 100 and the text
	                        // scrolls in again from below.
	                        if(-resultScrollY > textHeight) {
	                            resultScrollY = rect[3];
	                        }
	                    }
	                    break;
	                case 103:
	                    GameMenu.drawNotice(g, "逃跑成功");
	            	    break;
	            }
	        } catch(Exception exception) { }
	    }
	    /**
	     * Entry hook of state 8: it starts the fade-out that updateExit waits for.
	     */
	    private static void nextScene() {
	        GameCanvas.startFade(1, 10);
	    }
	    private static void idleFinish() {  }
	    /**
	     * Once the fade-out is done, restores the players, records the result, deals with the
	     * enemies and then hands control back by battle mode. It runs every frame of state 8 until
	     * then.
	     */
	    private static void updateExit() {
	        if(GameCanvas.isFadeOutDone()) {
	            // restoreState brings back what loadUnits saved before the battle, and statuses
	            // are cleared afterwards.
	            for(int i = 0; i < playerUnits.length; i++) {
	                BattleUnit unit = (BattleUnit)playerUnits[i];
	                unit.activate();
	                unit.restoreState();
	                unit.resetStatus();
	                unit.updateAnim();
	                switch(BattleScene.currentScene.stats[31]) {
	                case 2:
	                    unit.clearFlag(2048);
	                    break;
	                }
	            }
	            // The map view goes back to the point GameCanvas stored for returning from battle.
	            TileMap.setView(GameCanvas.returnX, GameCanvas.returnY, true);
	            // Only an index set by setSelected after startBattle is recorded: 1 for a victory
	            // and -1 for defeat or escape.
	            if(selectedIndex != -1) {
	                GameCanvas.battleResults[selectedIndex] = (short)(outcome == 102 ? 1 : -1);
	            }
	            // After a defeat or escape the enemies lose flags 8 and 16, which stops them from
	            // updating and being drawn.
	            switch(outcome) {
	            case 101: // Defeat
	            case 103: // Escaped
	                for(int i = 0; i < enemyUnits.length; i++) {
	                    LevelState actor = (LevelState)enemyUnits[i];
	                    actor.clearFlag(8);
	                    actor.clearFlag(16);
	                }
	                break;
	            case 102:
	                // 战斗胜利,复活倒下的我方单位
	                for(int i = 0; i < playerUnits.length; i++) {
	                    // On a victory, players downed with flag 256 are revived; units that only
	                    // have flag 512 are not.
	                    BattleUnit unit2 = (BattleUnit)playerUnits[i];
	                    if(unit2.isFlagSet(256)) {
	                        unit2.revive();
	                    }		
	                }
	                break;
	            }
	            // Mode 0 returns to game state 4. Modes 1, 2 and 3 call leaveBattle first, and
	            // mode 1 goes to state 5 with onDefeat on a defeat.
	            switch(BattleScene.currentScene.stats[31]) {
	            default:    	
	            	break;
	            case 0:
	                GameCanvas.setGameState((byte)4);
	                break;
	            case 1:
	                GameCanvas.leaveBattle();
	                if(outcome == 101) {
	                    GameCanvas.setGameState((byte)5);
	                    GameMenu.onDefeat();
	                } else {
	                    GameCanvas.setGameState((byte)8);
	                }
	                break;
	            case 2:
	                GameCanvas.leaveBattle();
	                GameCanvas.setGameState((byte)8);
	                break;
	            // Mode 3 revives every player whatever the outcome, before leaving.
	            case 3:
	                for(int i = 0; i < playerUnits.length; i++) {
	                    BattleUnit unit2 = (BattleUnit)playerUnits[i];
	                    unit2.revive();
	                }
	                GameCanvas.leaveBattle();
	                GameCanvas.setGameState((byte)8);
	                break;
	            }
	        }
	    }
	    private static void paintBlank(Graphics g) {
	        paintBackground(g, 0, 0);
	        GameCanvas.paintOverlay(g);
	    }
	    /**
	     * Feeds screen effects from the caster effect, the hit effect and each animating unit's
	     * current action into playEffect. It runs every frame of states 2 to 7.
	     */
	    private static void playAllEffects() {
	        if(casterEffect != null && casterEffect.isPlaying()) {
	            playEffect(casterEffect.owner, casterEffect.getCode(), casterEffect.posX, casterEffect.posY, casterEffect.getMode() != 0);
	        }
	        if(hitEffect != null && hitEffect.isPlaying()) {
	            playEffect(hitEffect.owner, hitEffect.getCode(), hitEffect.posX, hitEffect.posY, hitEffect.getMode() != 0);
	        }
	        // Units pass their current action index, so actions 10 to 15 on an animating unit
	        // trigger the matching screen effect for as long as it animates.
	        if(allUnits != null) {
	            for(int i = 0; i < allUnits.length; i++) {
	                BaseActor unit = allUnits[i];
	                if(unit.isFlagSet(8) && unit.isAnimating()) {
	                    playEffect(unit, unit.getAction(), 
	                    unit.attrs[8], unit.attrs[9], unit.getEffectFlag() != 0);
	                }
	            }
	        }
	    }
	    /**
	     * Only codes 10 to 15 do anything; other codes, and the position and flag arguments, have
	     * no effect here.
	     */
	    private static void playEffect(BaseActor actor, int effectIdx, int x, int y, boolean isActive) {
	        switch(effectIdx) {
	        default:
	        	break;
	            case 10:
	                GameCanvas.shake(3, 600);
	                break;
	            case 11:
	                GameCanvas.flash(5);
	                break;
	            case 12:
	                GameCanvas.blink(3000);
	                break;
	            case 13:
	                GameCanvas.dim(3000);
	                break;
	            case 14:
	                GameCanvas.glow(3000);
	                break;
	            case 15:
	                GameCanvas.tint(3000);
	                break;
	        }
	    }
	    /**
	     * The 500 slots are allocated only when bullets is null, so they are reused across battles
	     * unless release cleared them.
	     */
	    private static void initBullets() {
	        // bulletOwners is allocated together with bullets, so the two arrays always have the
	        // same length.
	        if(bullets == null) {
	            bullets = new int[500][];
	            bulletOwners = new BaseActor[500];
	        }
	    }
	    /**
	     * Both arrays go null together; updateBullets and paintBullets return early while bullets
	     * is null.
	     */
	    private static void clearBullets() {
	        bullets = null;
	        bulletOwners = null;
	    }
	    /**
	     * The first pass advances each projectile's animation and frees finished slots; the second
	     * moves the rest and counts their timers in [12] down.
	     */
	    private static void updateBullets() {
	        if(bullets == null) {
	            return;
	        }
	        // Animation frame state lives in slots [19] and [20] of each bullet.
	        for(int i = 0; i < bullets.length; i++) {
                if(bullets[i] == null)
                	continue;
                // An animation index of -1 skips animation, but the slot can still be freed or
                // moved below.
                int animIdx = bullets[i][1];
                if(animIdx != -1) {
                    Sprite sprite = GameCanvas.animations[animIdx];
                    if(sprite != null) {
                        updateBulletAnim(sprite, (short)bullets[i][2], bullets[i]);
                    }
                }
                      
                // A slot is freed when [21] is 1 and the frame state is back at 0,0, when [12]
                // equals 1, or when flag 16 in [11] is clear and the frame state is at 0,0.
                if(bullets[i][21] == 1 && bullets[i][19] == 0 && bullets[i][20] == 0) {
                    bullets[i] = null;
                } else if(bullets[i][12] == 1) {
                    bullets[i] = null;
                } else if(!hasFlag(bullets[i], (short)16) && bullets[i][19] == 0 && bullets[i][20] == 0) {
                    bullets[i] = null;
                }
            }
	        
            for(int i = 0; i < bullets.length; i++) {
                if(bullets[i] == null) {
                	continue;
                }
                // 跟随目标时按目标位置重新计算坐标
                if(bullets[i][14] != -1 && bulletOwners[i] != null) {
                    // A following projectile is placed at its owner's position plus the offsets in
                    // [28] and [29] before any motion is added.
                    bullets[i][9] = bulletOwners[i].attrs[8] + bullets[i][28];
                    bullets[i][10] = bulletOwners[i].attrs[9] + bullets[i][29];
                }
                // Motion type 0 adds [7],[8] to [17],[18] and then those to [9],[10]. Example:
                // [17] 2 and [7] 1 move x by 3 and then by 4. Delayed slots ([12] below 0) and
                // slots with [21] equal to 1 do not move.
                if(!(bullets[i][12] < 0) && bullets[i][21] != 1) {
                    switch(bullets[i][0])
                    {
                	default:
                		break;
                    case 0:
                    	bullets[i][17] += bullets[i][7];
                        bullets[i][18] += bullets[i][8];
                        bullets[i][9] += bullets[i][17];
                        bullets[i][10] += bullets[i][18];
                        break;
                    }
                }
                // A negative [12] counts up to 0 and a value above 1 counts down to 1. Example: -3
                // stays hidden for three frames, and 4 goes 3, 2, 1, after which the first pass
                // frees the slot on the next update.
                if(bullets[i][12] < 0) {
                	bullets[i][12]++;
                }
                if(bullets[i][12] > 1) {
                	bullets[i][12]--;
                }
            }
            
	    }
	    /**
	     * Draws each live projectile with animation [2] and frame [19] at position [9],[10].
	     */
	    public static void paintBullets(Graphics g) {
	        if(bullets == null) {
	            return;
	        }
	        for(int i = 0; i < bullets.length; i++) {
	            if(bullets[i] != null) {
	                // The same negative [12] that keeps a projectile still also keeps it from
	                // being drawn.
	                if(bullets[i][12] < 0) {
	                	continue;
	                }  // 延时未结束的弹道暂不绘制
	                int animIdx = bullets[i][1];
	                // Slots whose animation index falls outside this range are skipped without a
	                // message.
	                if(animIdx < 0 || animIdx > GameCanvas.animations.length)
	                	continue;
	                Sprite sprite = GameCanvas.animations[animIdx];
	                if(sprite == null) {
	                    System.out.println(">>drawBullet(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation");
	                } else {
	                    // A missing sprite prints a console message in the branch above instead of
	                    // drawing.
	                    sprite.draw(g, bullets[i][2], bullets[i][19], bullets[i][9], bullets[i][10], false);
	                }
	            }
	        }
	    }
	    /**
	     * Copies the bullet's frame state into the shared two-entry buffer, lets the sprite
	     * advance it, and writes the result back.
	     */
	    private static final short[] updateBulletAnim(Sprite anim, short animation, int[] bullet) {
	        animFrameState[0] = (short)bullet[19];
	        animFrameState[1] = (short)bullet[20];
	        // The returned array is the shared buffer, which the next call overwrites, so its
	        // contents should be read at once.
	        anim.advanceFrame(animation, animFrameState);
	        bullet[19] = animFrameState[0];
	        bullet[20] = animFrameState[1];
	        return animFrameState;
	    }
	    /**
	     * Tests the bit mask in slot [11]. Example: [11] of 48 with flag 16 gives true, because 48
	     * contains 16.
	     */
	    public static boolean hasFlag(int[] bullet, short flag) {
	        return (bullet[11] & (flag)) != 0;
	    }
	      
}
