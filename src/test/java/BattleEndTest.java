/*
 * Plays battles against scenes 200 and 201 through key presses and checks how they end: the result
 * pages, level-up, the return to the map, a chapter advance at the level cap, a boss win recorded
 * in quest progress, and defeat leading to the title. The last test calls chooseAction on an enemy
 * directly, without a battle. Setup starts the phone and begins a new game unless the game is
 * already in state 4 or 8, the two states these tests end on after a win.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class BattleEndTest {

    @Before
    public void onTheMap() {
        Phone.start();
        if (GameCanvas.gameState != 4 && GameCanvas.gameState != 8) {
            Phone.newGame();
        }
    }

    @Test(timeout = 120000)
    public void victoryPagesLootMoneyExpAndLevelThenTheMap() {
        BattleUnit hero = GameCanvas.party[0];
        Battle.meet(200);
        BaseActor scene = GameCanvas.getActor(200);
        Battle.toughenHeroes();
        // Experience in stats[31] is put one short of stats[11], so this win's experience carries
        // the hero over exactly one level.
        hero.stats[31] = (short) (hero.stats[11] - 1);
        int level = hero.stats[16];
        int money = hero.getMoney();
        Battle.weakenEnemies();
        while (Battle.heroTurn()) {
            Battle.weakenEnemies();
            Battle.command(0);
            Phone.press(Phone.FIRE);
        }
        // resultPages is read through Phone.get once the battle reaches state 7.
        Battle.waitState(7);
        Phone.frames(2);
        java.util.Vector pages = (java.util.Vector) Phone.get(BattleScene.class, "resultPages");
        // Page 0 lists the loot with the money gained, and page 1 the new level.
        assertEquals(2, pages.size());
        String loot = (String) pages.elementAt(0);
        // The money gained is measured after the battle, so the page must show exactly the amount
        // the hero received.
        assertTrue(loot.indexOf("\u91d1\u94b1 " + (hero.getMoney() - money)) >= 0);
        assertTrue(((String) pages.elementAt(1)).indexOf("\u5347\u81f3" + (level + 1) + "\u7ea7") >= 0);
        assertEquals(level + 1, hero.stats[16]);
        Phone.press(Phone.FIRE);
        // One FIRE turns from page 0 to page 1.
        assertEquals(1, ((Integer) Phone.get(BattleScene.class, "resultPage")).intValue());
        Phone.press(Phone.FIRE);
        Battle.end();
        assertEquals(4, GameCanvas.gameState);
        // back where the battle was met
        assertEquals(scene.attrs[8] / TileMap.tileSize, hero.attrs[8] / TileMap.tileSize);
        assertEquals(scene.attrs[9] / TileMap.tileSize, hero.attrs[9] / TileMap.tileSize);
    }

    @Test(timeout = 120000)
    public void reachingTheLevelCapFiresEvent36() {
        BattleUnit hero = GameCanvas.party[0];
        int chapter = GameCanvas.chapter;
        // One level below the chapter's cap, so the win reaches the cap and the chapter number
        // goes up by one.
        hero.stats[16] = (short) (GameCanvas.levelCaps[chapter] - 1);
        Battle.meet(200);
        Battle.toughenHeroes();
        Battle.win();
        assertEquals(chapter + 1, GameCanvas.chapter);
    }

    @Test(timeout = 120000)
    public void bossVictoryIsRecordedAndMovesTheQuestOn() {
        // Relies on the fresh game's quest step of 1; scene 201 reports 1 in stats[31] where scene
        // 200 reports 0.
        assertEquals(1, GameCanvas.questProgress[0]);
        Battle.meet(201);
        assertEquals(1, BattleScene.currentScene.stats[31]);
        assertEquals(0, BattleScene.selectedIndex);
        Battle.toughenHeroes();
        Battle.win();
        // After this win the game stands in state 8 rather than 4, with the result stored and the
        // quest step jumped to 99.
        assertEquals(8, GameCanvas.gameState);
        assertEquals(1, GameCanvas.battleResults[0]);
        assertEquals(99, GameCanvas.questProgress[0]);
        // Meeting scene 201 again starts no battle: the state stays 8.
        Battle.meet(201);
        assertEquals(8, GameCanvas.gameState);
    }

    @Test(timeout = 120000)
    public void enemiesActAndDefeatEndsTheGame() {
        Battle.meet(200);
        for (int i = 0; i < GameCanvas.partySize; i++) {
            // Heroes get speed 0, 1 HP and no dodge, and no key is pressed, so only the enemies
            // act and they down the party within 600 frames.
            GameCanvas.party[i].stats[0] = 0;
            GameCanvas.party[i].stats[1] = 1;
            GameCanvas.party[i].stats[10] = 0;
        }
        for (int i = 0; i < 600 && GameCanvas.gameState == 3; i++) {
            Phone.frames(1);
        }
        assertEquals(5, GameCanvas.gameState);
        // Defeat gives state 5 with screen -1, and FIRE leads to state 0 on screen 0; newGame puts
        // the map back for later tests.
        assertEquals(-1, Phone.screen());
        Phone.press(Phone.FIRE);
        assertEquals(0, GameCanvas.gameState);
        assertEquals(0, Phone.screen());
        Phone.newGame();
    }

    @Test
    public void enemiesChooseAttackSkillsOrDefence() {
        LevelState fox = (LevelState) GameCanvas.createActor(GameCanvas.enemyTemplates[1], false);
        boolean attack = false, skill = false, defend = false;
        // One call returns one choice, so 300 calls are drawn to see attack, defence and a skill
        // each at least once.
        for (int i = 0; i < 300; i++) {
            int[] action = fox.chooseAction();
            attack |= action == BattleScene.attackAction;
            defend |= action == BattleScene.defendAction;
            // A skill action carries the skill id 8 or 9 in slot 1 and that skill's skillInfo
            // entry 3 in slot 2.
            if (action[0] == 1) {
                skill = true;
                assertTrue(action[1] == 8 || action[1] == 9);
                assertEquals(GameData.skillInfo[action[1]][3], action[2]);
            }
        }
        assertTrue(attack && skill && defend);
        // With stats[3] (MP) at 0 no skill may be chosen.
        fox.stats[3] = 0;
        for (int i = 0; i < 100; i++) {
            assertTrue(fox.chooseAction()[0] != 1);
        }
    }
}
