import static org.junit.Assert.*;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In name order: the first runs on the title, the others from the map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServicesTest {

    @After
    public void unpaid() {
        SmsBilling.answerForTests(false);
    }

    private static String message() {
        return (String) Phone.get(GameCanvas.class, "screenMessage");
    }

    private static void setMoney(int money) {
        GameCanvas.party[0].addMoney(money - GameCanvas.party[0].getMoney());
    }

    @Test(timeout = 60000)
    public void a_activationIsAskedBeforeANewGameWhenThePlatformWantsIt() {
        Phone.start();
        Platform.flags[5] = true;
        Phone.press(Phone.FIRE);
        assertEquals(67, GameCanvas.screen);
        assertEquals(0, GameCanvas.gameState);
        Phone.press(Phone.FIRE);
        assertEquals("\u8d2d\u4e70\u5931\u8d25", message());
        assertFalse(GameCanvas.activated);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameCanvas.screen);
        assertEquals(0, Phone.screen());
        Phone.press(Phone.FIRE);
        SmsBilling.answerForTests(true);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.activated);
        Phone.press(Phone.FIRE);
        Phone.frames(2);
        assertEquals(4, GameCanvas.gameState);
        Platform.flags[5] = false;
    }

    @Test(timeout = 60000)
    public void b_diceWinOrLoseTheStakeByTheirSum() {
        Phone.option(0);
        assertEquals(57, GameCanvas.screen);
        for (int round = 0; round < 4; round++) {
            setMoney(500);
            int choice = ((Integer) Phone.get(GameCanvas.class, "diceChoice")).intValue();
            Phone.press(Phone.FIRE);
            int[] dice = (int[]) Phone.get(GameCanvas.class, "dice");
            boolean big = dice[0] + dice[1] + dice[2] >= 11;
            assertEquals(big == (choice == 0) ? 600 : 400, GameCanvas.party[0].getMoney());
            Phone.press(Phone.FIRE);
            Phone.press(Phone.RIGHT);
        }
        setMoney(50);
        Phone.press(Phone.FIRE);
        assertEquals(50, GameCanvas.party[0].getMoney());
        assertEquals("\u91d1\u94b1\u4e0d\u8db3\uff01", message());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameCanvas.screen);
        assertEquals(108, Phone.screen());
    }

    @Test(timeout = 60000)
    public void c_pairsStayUpAndAllPairsPay() {
        Phone.option(1);
        assertEquals(58, GameCanvas.screen);
        setMoney(0);
        int[] cards = (int[]) Phone.get(GameCanvas.class, "cards");
        boolean[] up = (boolean[]) Phone.get(GameCanvas.class, "cardUp");
        int other = cards[1] != cards[0] ? 1 : 2;
        Phone.press(Phone.FIRE);
        for (int i = 0; i < other; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        assertTrue(up[0] && up[other]);
        Phone.press(Phone.FIRE);
        assertFalse(up[0] || up[other]);
        for (int value = 0; value < 3; value++) {
            for (int i = 0; i < 6; i++) {
                if (cards[i] == value) {
                    while (((Integer) Phone.get(GameCanvas.class, "cardCursor")).intValue() != i) {
                        Phone.press(Phone.RIGHT);
                    }
                    Phone.press(Phone.FIRE);
                }
            }
        }
        assertEquals(300, GameCanvas.party[0].getMoney());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(108, Phone.screen());
    }

    @Test(timeout = 60000)
    public void d_flightMovesThePartyToThePlace() {
        Phone.option(2);
        assertEquals(60, GameCanvas.screen);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(-1, Phone.screen());
        assertEquals(GameData.flightSpots[3][0], GameCanvas.leader.attrs[8]);
        assertEquals(GameData.flightSpots[3][1], GameCanvas.leader.attrs[9]);
    }

    @Test(timeout = 60000)
    public void e_bankAndShortMoneyRefuseUnpaidAndGrantPaid() {
        Phone.option(5);
        assertEquals(32, GameCanvas.screen);
        setMoney(10);
        Phone.press(Phone.FIRE);
        assertEquals("\u8d2d\u4e70\u5931\u8d25", message());
        assertEquals(10, GameCanvas.party[0].getMoney());
        Phone.press(Phone.FIRE);
        assertEquals(0, GameCanvas.screen);
        Phone.option(5);
        SmsBilling.answerForTests(true);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(2010, GameCanvas.party[0].getMoney());
        // the apothecary with too little money offers the bank
        SmsBilling.answerForTests(false);
        Phone.option(4);
        setMoney(0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(28, GameCanvas.screen);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameCanvas.party[0].getMoney());
        Phone.press(Phone.FIRE);
        assertEquals(112, Phone.screen());
        assertTrue(GameMenu.choosingQuantity);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(108, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(8);
    }

    @Test(timeout = 120000)
    public void f_specialAttackIsSoldInBattle() {
        Battle.meet(200);
        Battle.toughenHeroes();
        assertTrue(Battle.heroTurn());
        Battle.command(4);
        assertEquals(66, GameCanvas.screen);
        Phone.press(Phone.FIRE);
        assertEquals("\u8d2d\u4e70\u5931\u8d25", message());
        Phone.press(Phone.FIRE);
        assertFalse(GameCanvas.autoBattle);
        assertEquals(120, Phone.screen());
        Battle.command(4);
        SmsBilling.answerForTests(true);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.autoBattle);
        Battle.end();
        assertEquals(4, GameCanvas.gameState);
    }
}
