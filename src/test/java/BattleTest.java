/*
 * Plays battles against scene 200 with key presses and checks the flow of a battle: the start and
 * walk-in, the command menu, attacks with target choice, skills and their MP, a scene of four
 * enemies, recovery from a stun, and the item, shop, defence and escape commands. Each test starts
 * from the map, makes the heroes too strong to lose, and ends the battle so the next test can
 * start from the map again. Phone.screen() tells the menus apart: 120 is the command menu, 121
 * skills, 122 items and 113 the shop.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class BattleTest {

    @Before
    public void onTheMap() {
        Phone.start();
        if (GameCanvas.gameState != 4 && GameCanvas.gameState != 8) {
            Phone.newGame();
        }
    }

    private static int[] timers() {
        // timers is private, so it is read through Phone.get.
        return (int[]) Phone.get(BattleScene.class, "timers");
    }

    @Test(timeout = 120000)
    public void battleStartsUnitsWalkInGaugesFillAndMenuOpens() {
        Battle.meet(200);
        // State 3 is the battle itself, with the two heroes on the player side.
        assertEquals(3, GameCanvas.gameState);
        assertEquals(0, BattleScene.currentScene.stats[31]);
        assertEquals(2, BattleScene.playerUnits.length);
        Battle.waitState(1);
        // In state 1 the units walk in, which shows as pose 5; state 2 fills the gauges.
        assertEquals(5, BattleScene.playerUnits[0].attrs[3]);
        Battle.waitState(2);
        assertTrue(Battle.heroTurn());
        // lastIndex is the hero whose turn it is, and that hero is highlighted.
        BaseActor hero = BattleScene.playerUnits[BattleScene.lastIndex];
        assertTrue(hero.highlighted);
        assertEquals(120, Phone.screen());
        Battle.toughenHeroes();
        Battle.win();
        assertEquals(4, GameCanvas.gameState);
    }

    @Test(timeout = 120000)
    public void attackTargetsStrikesAndBackReturnsToMenu() {
        Battle.meet(200);
        Battle.toughenHeroes();
        assertTrue(Battle.heroTurn());
        Battle.command(0);
        // Attack opens target mode 1, and RIGHT_SOFT goes back to mode 0 on the command menu.
        assertEquals(1, BattleScene.menuMode);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, BattleScene.menuMode);
        assertEquals(120, Phone.screen());
        Battle.command(0);
        BaseActor target = (BaseActor) BattleScene.targetList.elementAt(0);
        // DOWN moves the highlight only when there is a second target; UP returns it to the first.
        if (BattleScene.targetList.size() > 1) {
            Phone.press(Phone.DOWN);
            assertTrue(((BaseActor) BattleScene.targetList.elementAt(1)).highlighted);
            Phone.press(Phone.UP);
        }
        assertTrue(target.highlighted);
        target.stats[10] = 0;
        // No dodge and 999 HP make sure the blow lands and cannot end the battle before the check.
        target.stats[2] = target.stats[1] = 999;
        Phone.press(Phone.FIRE);
        Battle.waitState(2);
        assertTrue(target.stats[1] < 999);
        Battle.win();
    }

    @Test(timeout = 120000)
    public void skillsCostMpHitOneOrAllAndAreRefusedWithoutMp() {
        Battle.meet(200);
        Battle.toughenHeroes();
        assertTrue(Battle.heroTurn());
        BaseActor hero = BattleScene.playerUnits[BattleScene.lastIndex];
        hero.stats[3] = 0;
        Battle.command(3);
        assertEquals(121, Phone.screen());
        assertTrue(GameMenu.skillEntries.length >= 2);
        Phone.press(Phone.FIRE);
        // With no MP the skill is refused: the skill screen stays and battleCommand stays null.
        assertEquals(121, Phone.screen());
        assertNull(GameMenu.battleCommand);
        hero.stats[3] = hero.stats[4] = 100;
        // the second skill of each hero hits a whole side: all enemies, or all allies for the heroine
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        int type = GameMenu.battleCommand[2];
        // battleCommand[2] is the target type; type 3 takes every enemy, any other every ally.
        assertEquals(BattleScene.targetList.size(), type == 3 ? BattleScene.enemyUnits.length : BattleScene.playerUnits.length);
        for (int i = 0; i < BattleScene.targetList.size(); i++) {
            assertTrue(((BaseActor) BattleScene.targetList.elementAt(i)).highlighted);
        }
        // skillInfo entry 9 is the skill's MP cost, taken from the 100 MP set above.
        int cost = GameData.skillInfo[GameMenu.battleCommand[1]][9];
        Phone.press(Phone.FIRE);
        Battle.waitState(2);
        assertEquals(100 - cost, hero.stats[3]);
        Battle.win();
    }

    @Test(timeout = 120000)
    public void aSceneOfFourEnemiesPlacesThemAll() {
        BaseActor scene = GameCanvas.getActor(200);
        // scene is a shared actor, so its stats are copied here and put back in finally.
        short[] stats = scene.stats.clone();
        scene.stats[32] = 1;
        scene.stats[37] = 0;
        scene.stats[38] = 2;
        scene.stats[39] = 1;
        scene.stats[40] = 3;
        try {
            Battle.meet(200);
            assertEquals(4, BattleScene.enemyUnits.length);
            Battle.toughenHeroes();
            Battle.win();
            assertEquals(4, GameCanvas.gameState);
        } finally {
            scene.stats = stats;
        }
    }

    @Test(timeout = 120000)
    public void stunnedEnemiesComeBackIntoActionAndTheBattleEnds() {
        Battle.meet(200);
        Battle.toughenHeroes();
        Battle.waitState(2);
        // empty gauges: no unit takes a turn before the stun sets in
        for (int i = 0; i < BattleScene.allUnits.length; i++) {
            BattleScene.allUnits[i].stats[20] = 0;
        }
        for (int i = 0; i < BattleScene.enemyUnits.length; i++) {
            // Status 1 puts flag 512 on each enemy within three frames, and it clears within 300
            // frames while allEnd stays false.
            BattleScene.enemyUnits[i].addStatus(1);
        }
        BaseActor enemy = BattleScene.enemyUnits[0];
        Phone.frames(3);
        assertTrue(enemy.isFlagSet(512));
        for (int i = 0; i < 300 && enemy.isFlagSet(512); i++) {
            Phone.frames(1);
        }
        assertFalse(enemy.isFlagSet(512));
        assertFalse(BattleScene.allEnd);
        Battle.win();
        assertEquals(4, GameCanvas.gameState);
    }

    @Test(timeout = 120000)
    public void medicineShopDefenceAndEscape() {
        Battle.meet(200);
        Battle.toughenHeroes();
        assertTrue(Battle.heroTurn());
        // medicine on an ally
        BaseActor hero = BattleScene.playerUnits[BattleScene.lastIndex];
        hero.stats[1] = 10;
        Item potion = BattleUnit.findItem("10000");
        int count = potion.getCount();
        Battle.command(1);
        assertEquals(122, Phone.screen());
        int entry = 0;
        // Finds the item entry whose label begins with the item code "10000 ".
        while (!GameMenu.battleItemEntries[entry][0].startsWith("10000 ")) {
            entry++;
        }
        while (GameMenu.selectedIndex(GameMenu.battleItemCursor) != entry) {
            // Treats the list as two columns: RIGHT when the column differs, else DOWN; from 0 to
            // entry 3 that is RIGHT, then DOWN.
            Phone.press(GameMenu.selectedIndex(GameMenu.battleItemCursor) % 2 != entry % 2 ? Phone.RIGHT : Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        while (!hero.highlighted) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Battle.waitState(2);
        // The potion raised HP from 10 to 60 and used one item.
        assertEquals(60, hero.stats[1]);
        assertEquals(count - 1, potion.getCount());
        // the shop buys and returns to the command menu
        assertTrue(Battle.heroTurn());
        // Adds money so one purchase is affordable; FIRE, DOWN, FIRE buys, then FIRE and two
        // RIGHT_SOFT presses lead back to the command menu.
        GameCanvas.party[0].addMoney(1000);
        int money = GameCanvas.party[0].getMoney();
        Battle.command(2);
        assertEquals(113, Phone.screen());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.party[0].getMoney() < money);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(120, Phone.screen());
        // defence: the pose and half the speed more for a while
        hero = BattleScene.playerUnits[BattleScene.lastIndex];
        int speed = hero.stats[0];
        // Raw key code 16 defends: pose 11 and speed raised by half, so 20 becomes 30.
        Phone.press(16);
        assertEquals(11, hero.attrs[3]);
        assertEquals(speed + speed / 2, hero.stats[0]);
        // escape, in mode 0: it fails with its message or the battle ends
        while (Battle.heroTurn()) {
            Phone.press(Phone.CLEAR);
            if (BattleScene.state == 2) {
                // A failed escape goes back to state 2 with timers[2] running for its message.
                assertTrue(timers()[2] > 0);
            }
        }
        assertEquals(103, ((Integer) Phone.get(BattleScene.class, "outcome")).intValue());
        Battle.end();
        assertEquals(4, GameCanvas.gameState);
    }
}
