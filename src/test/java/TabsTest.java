import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TabsTest {

    @BeforeClass
    public static void newGame() {
        Phone.newGame();
    }

    private static String message() {
        return (String) Phone.get(GameMenu.class, "messageText");
    }

    @Test
    public void tabBarMovesEntersLeavesAndCloses() {
        Phone.openTab(0);
        assertEquals(6, GameCanvas.gameState);
        assertEquals(102, Phone.screen());
        Phone.press(Phone.RIGHT);
        assertEquals(104, Phone.screen());
        Phone.press(Phone.DOWN);
        assertEquals(103, Phone.screen());
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.screen());
        Phone.press(Phone.UP);
        assertEquals(105, Phone.screen());
        Phone.press(Phone.FIRE);
        assertFalse(GameMenu.tabFocused);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameMenu.tabFocused);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(8);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(-1, Phone.screen());
    }

    @Test
    public void statusFollowsTheChosenMember() {
        Phone.openTab(0);
        Phone.press(Phone.FIRE);
        assertSame(GameCanvas.party[0], Phone.get(GameMenu.class, "hero"));
        Phone.press(Phone.RIGHT);
        assertSame(GameCanvas.party[1], Phone.get(GameMenu.class, "hero"));
        Phone.press(Phone.RIGHT);
        assertSame(GameCanvas.party[0], Phone.get(GameMenu.class, "hero"));
    }

    @Test
    public void itemsAreGivenSoldOrRefused() {
        Phone.openTab(4);
        BattleUnit heroine = GameCanvas.party[1];
        heroine.stats[1] = 10;
        Phone.press(Phone.FIRE);
        int potionRow = GameMenu.itemKeys.indexOf("10000");
        for (int i = 0; i < potionRow; i++) {
            Phone.press(Phone.DOWN);
        }
        Item item = BattleUnit.findItem("10000");
        int count = item.getCount();
        Phone.press(Phone.FIRE);
        assertTrue(GameMenu.choosingTarget);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(60, heroine.stats[1]);
        assertEquals(count - 1, item.getCount());
        int money = GameCanvas.party[0].getMoney();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(money + 15, GameCanvas.party[0].getMoney());
        assertEquals(count - 2, item.getCount());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertNull(BattleUnit.findItem("10000"));
        assertFalse(GameMenu.itemKeys.contains("10000"));
        int keyItemRow = GameMenu.itemKeys.indexOf("10003");
        while (GameMenu.selectedIndex(GameMenu.itemCursor) != keyItemRow) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertTrue(GameMenu.messageVisible);
        assertFalse(GameMenu.choosingTarget);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void equipmentListWearsOrSells() {
        Phone.openTab(4);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.KEY6);
        assertEquals(114, Phone.screen());
        // the heroine's flute does not fit the hero
        String flute = null;
        for (int i = 0; i < GameMenu.itemKeys.size(); i++) {
            if (BattleUnit.findItem((String) GameMenu.itemKeys.elementAt(i)).getName().equals(GameData.equipNames[2])) {
                flute = (String) GameMenu.itemKeys.elementAt(i);
            }
        }
        while (!GameMenu.itemKeys.elementAt(GameMenu.selectedIndex(GameMenu.itemCursor)).equals(flute)) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("\u89d2\u8272\u4e0d\u5339\u914d", message());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("\u6b64\u88c5\u5907\u5df2\u7ecf\u7a7f\u4e0a\u4e86\uff01", message());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("\u4e0d\u53ef\u5356\uff0c\u5df2\u7ecf\u88ab\u4f7f\u7528\u4e86\uff01", message());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        // taken off on the equipment tab, the flute can be sold
        Phone.openTab(1);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(-1, GameCanvas.party[1].equipped[0]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.openTab(4);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.KEY6);
        while (!GameMenu.itemKeys.elementAt(GameMenu.selectedIndex(GameMenu.itemCursor)).equals(flute)) {
            Phone.press(Phone.DOWN);
        }
        int money = GameCanvas.party[0].getMoney();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(money + 50, GameCanvas.party[0].getMoney());
        assertNull(BattleUnit.findItem(flute));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void equipmentTabTakesOffAndWears() {
        Phone.openTab(1);
        BattleUnit hero = GameCanvas.party[0];
        int attack = hero.stats[5];
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(GameMenu.equipChoices[0][0].size() > 0);
        // looking over the choices and going back leaves the sword's bonus whole
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(-1, hero.equipped[0]);
        assertEquals(attack - 5, hero.stats[5]);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(hero.equipped[0] != -1);
        assertEquals(attack, hero.stats[5]);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void skillsAndHelp() {
        Phone.openTab(2);
        assertEquals(105, Phone.screen());
        assertEquals(2, GameMenu.skillKeys[0].size());
        assertEquals(2, GameMenu.skillKeys[1].size());
        // opening the tab again raises no skill past its highest level
        Phone.press(Phone.LEFT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.RIGHT);
        for (int i = 0; i < GameCanvas.partySize; i++) {
            for (int j = 0; j < GameCanvas.party[i].skillSlots.length; j++) {
                Item skill = GameCanvas.party[i].skillSlots[j];
                assertTrue(skill == null || skill.getCount() <= skill.getMaxCount());
            }
        }
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.screen());
        int scroll = ((Integer) Phone.get(GameMenu.class, "helpScroll")).intValue();
        Phone.frames(3);
        assertTrue(((Integer) Phone.get(GameMenu.class, "helpScroll")).intValue() < scroll);
        // help stops the map's music; closing the tabs plays it again
        assertFalse(GameCanvas.music.getState() == Player.STARTED);
        if (!GameMenu.tabFocused) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(8);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(Player.STARTED, GameCanvas.music.getState());
    }

    @Test
    public void questsListTheRegisteredQuest() {
        Phone.openTab(3);
        assertEquals(106, Phone.screen());
        assertEquals(1, GameMenu.questEntries.length);
        assertTrue(GameMenu.questEntries[0][0].endsWith(GameCanvas.questTexts[0]));
        assertEquals(" (\u672a\u5b8c\u6210) ", GameMenu.questEntries[0][2]);
        // with no quest the tab draws its empty list
        BattleUnit.questIds.removeAllElements();
        Phone.press(Phone.LEFT);
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameMenu.questEntries.length);
        GameMenu.paint(Image.createImage(240, 320).getGraphics());
        BattleUnit.addQuest(0);
    }
}
