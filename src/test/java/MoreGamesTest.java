/*
 * Drives the title's list of other games and its website screen, and relies on name order: the
 * first test starts the phone and the second goes on from the title the first leaves. A
 * MicroEmulator Message listener gathers the text of each request, so a test can see that a
 * download address was asked for. entry() presses RIGHT until the title cursor reaches the wanted
 * entry, then confirms it.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** In name order: the first two start on the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoreGamesTest {

    private static void entry(int entry) {
        while (GameMenu.mainMenuCursor[0] != entry) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
    }

    @Test(timeout = 60000)
    public void a_downloadListMovesWrapsRequestsAndCloses() throws Exception {
        Phone.start();
        final Vector requests = new Vector();
        // Each message text goes into requests, which is checked after the download press.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requests.addElement(text);
            }
        });
        entry(2);
        // Entry 2 opens state 1 as the game list, not the website, with three games and the first
        // icon loaded.
        assertEquals(1, GameCanvas.gameState);
        assertFalse(GameListScreen.isWebsiteMode);
        assertEquals(3, GameListScreen.count);
        assertNotNull(GameListScreen.icons[0]);
        // LEFT from game 0 wraps to game 2 and RIGHT from game 2 wraps to game 0, while DOWN and
        // UP move by one.
        Phone.press(Phone.LEFT);
        assertEquals(2, GameListScreen.index);
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameListScreen.index);
        Phone.press(Phone.DOWN);
        assertEquals(1, GameListScreen.index);
        Phone.press(Phone.UP);
        assertEquals(0, GameListScreen.index);
        // each line fits the wrap width in the list's font, and the lines give the description
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < GameListScreen.wrappedLines.length; i++) {
            assertTrue(GameListScreen.boldFont.stringWidth(GameListScreen.wrappedLines[i]) <= GameListScreen.screenWidth - 30);
            text.append(GameListScreen.wrappedLines[i]);
        }
        // The wrapped lines joined together equal the description with its '|' marks removed.
        assertEquals(GameListScreen.descriptions[0].replace("|", ""), text.toString());
        Phone.press(Phone.RIGHT);
        // LEFT_SOFT on game 1 requests downloadUrls[1].
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(3);
        assertTrue(requests.toString().indexOf(GameListScreen.downloadUrls[1]) >= 0);
        GameListScreen.storedState = 0;
        // With storedState at 0, persistState(false) sets it to 1.
        GameListScreen.persistState(false);
        assertEquals(1, GameListScreen.storedState);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameCanvas.gameState);
        assertEquals(0, Phone.screen());
    }

    @Test(timeout = 60000)
    public void b_websiteReturnsWhereItWasOpened() {
        // Entry 6 opens the same state 1 in website mode, and RIGHT_SOFT goes back to the title.
        entry(6);
        assertEquals(1, GameCanvas.gameState);
        assertTrue(GameListScreen.isWebsiteMode);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameCanvas.gameState);
        assertEquals(0, Phone.screen());
        // Opens from the options menu, reached by RIGHT_SOFT from entry 0, so going back returns
        // to state 6 on screen 108.
        entry(0);
        Phone.frames(3);
        Phone.press(Phone.RIGHT_SOFT);
        while (GameMenu.optionsCursor[0] != 8) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(1, GameCanvas.gameState);
        assertTrue(GameListScreen.isWebsiteMode);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(6, GameCanvas.gameState);
        assertEquals(108, Phone.screen());
    }
}
