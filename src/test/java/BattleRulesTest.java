/*
 * Exercises the battle rules directly, without playing a battle: applyAction's damage, critical
 * blows, dodge, protection and skill effects, the private decideOutcome called through reflection,
 * levelUp against the chapter cap and a unit's own limit, and how unitSetup fills skill slots.
 * Setup makes fresh enemy actors for each test with attack 30, stats[9] 0, defence 10, stats[10] 0
 * and 100 of 100 HP, so every expected number can be worked out exactly.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

public class BattleRulesTest {
    private BaseActor attacker;
    private BaseActor defender;

    @Before
    public void twoEnemies() {
        Phone.start();
        attacker = GameCanvas.createActor(GameCanvas.enemyTemplates[0], false);
        defender = GameCanvas.createActor(GameCanvas.enemyTemplates[1], false);
        attacker.stats[5] = 30;
        attacker.stats[9] = 0;
        defender.stats[6] = 10;
        defender.stats[10] = 0;
        defender.stats[1] = defender.stats[2] = 100;
    }

    @Test
    public void attackDamageCritDodgeAndProtection() {
        // A plain blow does attack minus half the defence: 30 - 10 / 2 = 25, so 100 falls to 75
        // and the defender takes action 10.
        assertTrue(BattleScene.applyAction(attacker, defender, BattleScene.attackAction));
        assertEquals(75, defender.stats[1]);
        assertEquals(10, defender.getAction());
        attacker.stats[9] = 100;
        // With stats[9] at 100 the blow is critical, doubling the attack: 60 - 5 = 55, so 75 falls
        // to 20.
        BattleScene.applyAction(attacker, defender, BattleScene.attackAction);
        assertEquals(20, defender.stats[1]);
        attacker.stats[9] = 0;
        defender.stats[10] = 100;
        // stats[10] at 100 makes the defender dodge: applyAction returns false and no HP is lost.
        assertFalse(BattleScene.applyAction(attacker, defender, BattleScene.attackAction));
        assertEquals(20, defender.stats[1]);
        defender.stats[10] = 0;
        defender.setFlag(2048);
        // Flag 2048 also turns the blow away with no damage.
        assertFalse(BattleScene.applyAction(attacker, defender, BattleScene.attackAction));
        assertEquals(20, defender.stats[1]);
        defender.clearFlag(2048);
        // a blow past the remaining HP downs it
        BattleScene.applyAction(attacker, defender, BattleScene.attackAction);
        // The blow of 25 against 20 HP leaves 0, not a negative value, and the unit takes action
        // 12.
        assertEquals(0, defender.stats[1]);
        assertTrue(defender.isDead());
        assertEquals(12, defender.getAction());
    }

    @Test
    public void skillsAddTheirPowerOrHeal() {
        // skill 0: attack plus 12 against defence
        BattleScene.applyAction(attacker, defender, new int[]{1, 0, 2, -1, -1, 1});
        // 30 + 12 = 42 attack, minus 10 / 2 defence, is 37 damage, leaving 63.
        assertEquals(100 - (42 - 5), defender.stats[1]);
        // skill 1 heals 40 and cures poison
        defender.addStatus(0);
        BattleScene.applyAction(attacker, defender, new int[]{1, 1, 0, -1, -1, 1});
        // 63 + 40 = 103 is held at the maximum of 100 in stats[2].
        assertEquals(100, defender.stats[1]);
        // false because skill 1 has already removed status 0.
        assertFalse(defender.removeStatus(0));
    }

    @Test
    public void outcomeCountsDownedAndOutOfActionUnits() throws Exception {
        Method decide = BattleScene.class.getDeclaredMethod("decideOutcome");
        decide.setAccessible(true);
        BattleScene.playerUnits = new BaseActor[]{attacker};
        BattleScene.enemyUnits = new BaseActor[]{defender};
        // With both sides standing the battle goes on.
        assertEquals(Boolean.FALSE, decide.invoke(null));
        defender.setFlag(512);
        assertEquals(Boolean.FALSE, decide.invoke(null));
        // Flag 512 keeps a unit out of action without downing it: the battle goes on, yet allEnd
        // is set.
        assertTrue(BattleScene.allEnd);
        defender.setFlag(256);
        assertEquals(Boolean.TRUE, decide.invoke(null));
        // With the enemy side downed by flag 256, outcome is 102.
        assertEquals(102, ((Integer) Phone.get(BattleScene.class, "outcome")).intValue());
        attacker.setFlag(256);
        assertEquals(Boolean.TRUE, decide.invoke(null));
        // With both sides downed the result is 101, so a downed party wins out over a downed enemy
        // side.
        assertEquals(101, ((Integer) Phone.get(BattleScene.class, "outcome")).intValue());
        // allEnd is static, so it is reset for tests that run later.
        BattleScene.allEnd = false;
    }

    @Test
    public void experienceLevelsUpUntilOneBelowTheCap() {
        BattleUnit hero = (BattleUnit) GameCanvas.createActor(GameData.levelActors[0], false);
        int chapter = GameCanvas.chapter;
        GameCanvas.chapter = 0;
        int needed = hero.stats[11];
        hero.stats[31] = (short) (needed + 1);
        // stats[11] is the experience needed; one point over it reaches level 2, keeping 1 point
        // and raising the need.
        assertEquals(2, hero.levelUp());
        assertEquals(1, hero.stats[31]);
        assertTrue(hero.stats[11] > needed);
        hero.stats[31] = 30000;
        // 30000 points stop at one below chapter 0's cap, and a further call returns -1.
        assertEquals(GameCanvas.levelCaps[0] - 1, hero.levelUp());
        assertEquals(GameCanvas.levelCaps[0] - 1, hero.stats[16]);
        assertEquals(-1, hero.levelUp());
        GameCanvas.chapter = chapter;
        // at its own level limit a unit spends no points and gains nothing
        hero = (BattleUnit) GameCanvas.createActor(GameData.levelActors[0], false);
        // stats[34] set to the current level makes that level the unit's own limit.
        hero.stats[34] = hero.stats[16];
        int attack = hero.stats[5];
        hero.stats[31] = 30000;
        assertEquals(-1, hero.levelUp());
        assertEquals(attack, hero.stats[5]);
        assertEquals(30000, hero.stats[31]);
    }

    @Test
    public void skillPairsPastTheFourSlotsAreLeftOut() {
        // Edits the shared unitSetup table in place, so finally restores it for every other test.
        short[] setup = GameData.unitSetup[0];
        setup[11] = 4;
        setup[12] = 1;
        try {
            BattleUnit hero = (BattleUnit) GameCanvas.createActor(GameData.levelActors[0], false);
            assertEquals(GameData.skillNames[0], hero.skillSlots[0].getName());
        } finally {
            setup[11] = -1;
            setup[12] = 0;
        }
    }
}
