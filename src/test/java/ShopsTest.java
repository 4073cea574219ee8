import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShopsTest {

    @BeforeClass
    public static void newGame() {
        Phone.newGame();
    }

    @Before
    public void rich() {
        BattleUnit hero = GameCanvas.party[0];
        hero.addMoney(5000 - hero.getMoney());
    }

    /** Steps up onto the map tile (x, y) from the tile below it. */
    private static void stepOnto(int tileX, int tileY) {
        GameCanvas.leader.setPosition(tileX * TileMap.tileSize + 8, tileY * TileMap.tileSize + 24);
        Phone.frames(2);
        Phone.hold(Phone.UP, 5);
    }

    private static void closeOptions() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(8);
        assertEquals(4, GameCanvas.gameState);
    }

    @Test
    public void optionsMoveSwitchMusicAndLeave() {
        Phone.option(6);
        assertEquals(108, Phone.screen());
        Phone.press(Phone.UP);
        assertEquals(5, GameMenu.optionsCursor[0]);
        Phone.press(Phone.DOWN);
        assertFalse(GameCanvas.soundOn);
        assertFalse(GameCanvas.music.getState() == Player.STARTED);
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.soundOn);
        assertEquals(Player.STARTED, GameCanvas.music.getState());
        closeOptions();
    }

    @Test
    public void armouryBuysAndWearsOrRefusesWithoutMoney() {
        Phone.option(3);
        assertEquals(111, Phone.screen());
        BattleUnit hero = GameCanvas.party[0];
        int pieces = BattleUnit.equipmentTable.size();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(4900, hero.getMoney());
        assertEquals(pieces + 1, BattleUnit.equipmentTable.size());
        assertTrue(GameMenu.askEquip);
        Phone.press(Phone.FIRE);
        assertEquals(GameMenu.selectedItem.getId(), hero.equipped[0]);
        Phone.frames(14);
        assertEquals(108, Phone.screen());
        Phone.option(3);
        hero.addMoney(-hero.getMoney());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(29, GameCanvas.screen);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameCanvas.screen);
        assertEquals(111, Phone.screen());
        // with no member of its role in the party, the flute is bought but not worn
        hero.addMoney(1000);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        GameCanvas.partySize = 1;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        GameCanvas.partySize = 2;
        assertTrue(GameMenu.heroineAbsent);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        closeOptions();
    }

    @Test
    public void apothecaryQuantityDialogBuysAndReturns() {
        Phone.option(4);
        assertEquals(112, Phone.screen());
        Phone.press(Phone.FIRE);
        assertTrue(GameMenu.choosingQuantity);
        Phone.press(Phone.UP);
        assertEquals(0, GameMenu.quantity);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        int quantity = GameMenu.quantity;
        assertTrue(quantity >= 2);
        Item potion = BattleUnit.findItem("10000");
        int count = potion == null ? 0 : potion.getCount();
        Phone.press(Phone.FIRE);
        assertEquals(5000 - 30 * quantity, GameCanvas.party[0].getMoney());
        assertEquals(count + quantity, BattleUnit.findItem("10000").getCount());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(108, Phone.screen());
        closeOptions();
    }

    @Test
    public void storeAtTheShopSpotAndMoneyShort() {
        stepOnto(4, 4);
        assertEquals(107, Phone.screen());
        assertEquals(1, GameCanvas.storeType);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.party[0].getMoney() < 5000);
        GameCanvas.party[0].addMoney(-GameCanvas.party[0].getMoney());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(28, GameCanvas.screen);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(107, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, GameCanvas.gameState);
    }

    @Test
    public void wardrobeSellsItsStock() {
        stepOnto(21, 4);
        assertEquals(115, Phone.screen());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Item pill = BattleUnit.findItem("10001");
        int count = pill == null ? 0 : pill.getCount();
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.party[0].getMoney() < 5000);
        assertTrue(BattleUnit.findItem("10001").getCount() > count);
        Phone.frames(14);
        GameCanvas.party[0].addMoney(-GameCanvas.party[0].getMoney());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(38, GameCanvas.screen);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(115, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(8);
        assertEquals(4, GameCanvas.gameState);
    }

    @Test
    public void theApothecaryOpensOnItsOwnEntriesAfterTheStore() {
        // the store's cursor is left on the fourth of its five entries
        stepOnto(4, 4);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.RIGHT_SOFT);
        // a medicine with none left opens the apothecary's three entries from the items tab
        BattleUnit.addItem(Item.create(1, 0));
        Item potion = BattleUnit.findItem("10000");
        Phone.openTab(4);
        Phone.press(Phone.FIRE);
        while (GameMenu.selectedIndex(GameMenu.itemCursor) != GameMenu.itemKeys.indexOf("10000")) {
            Phone.press(Phone.DOWN);
        }
        int count = potion.getCount();
        potion.addCount(-count);
        Phone.press(Phone.FIRE);
        potion.addCount(count);
        assertEquals(112, Phone.screen());
        assertTrue(GameMenu.selectedIndex(GameMenu.shopCursor) < GameMenu.shopEntries.length);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(103, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(8);
        assertEquals(4, GameCanvas.gameState);
    }
}
