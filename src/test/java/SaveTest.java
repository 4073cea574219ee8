import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In name order: the first continues with no save, the second saves and continues. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    private static void chooseOnTitle(int entry) {
        while (GameMenu.mainMenuCursor[0] != entry) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        Phone.frames(3);
    }

    @Test
    public void a_continueWithoutSaveStartsANewGame() {
        Phone.start();
        assertFalse(GameCanvas.hasRecord("RMS_GAME_HH", 1));
        chooseOnTitle(1);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(300, GameCanvas.party[0].getMoney());
    }

    @Test
    public void b_quitSavesAndContinueRestores() {
        BattleUnit hero = GameCanvas.party[0];
        hero.addMoney(477);
        hero.setPosition(200, 120);
        hero.stats[16] = 7;
        hero.stats[31] = 33;
        hero.unequip(hero.equipped[2]);
        Item potions = BattleUnit.findItem("10000");
        potions.addCount(4);
        int count = potions.getCount();
        GameCanvas.questProgress[0] = 99;
        Phone.frames(2);
        Phone.press(Phone.RIGHT_SOFT);
        while (GameMenu.optionsCursor[0] != 7) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.frames(3);
        assertEquals(0, GameCanvas.gameState);
        assertEquals(0, Phone.screen());
        chooseOnTitle(1);
        assertEquals(4, GameCanvas.gameState);
        BattleUnit loaded = GameCanvas.party[0];
        assertNotSame(hero, loaded);
        assertEquals(777, loaded.getMoney());
        assertEquals(200, loaded.attrs[8]);
        assertEquals(120, loaded.attrs[9]);
        assertEquals(7, loaded.stats[16]);
        assertEquals(33, loaded.stats[31]);
        assertEquals(hero.stats[6], loaded.stats[6]);
        assertEquals(-1, loaded.equipped[2]);
        assertEquals(hero.equipped[0], loaded.equipped[0]);
        assertEquals(count, BattleUnit.findItem("10000").getCount());
        assertEquals(hero.skillSlots[0].getCount(), loaded.skillSlots[0].getCount());
        assertEquals(99, GameCanvas.questProgress[0]);
        // the money record now starts new games with the money saved
        assertEquals(777, GameCanvas.savedMoney);
    }
}
