import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In name order: the last one leaves the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

    @Test
    public void a_titleShowsCoverEntriesAndMusic() {
        Phone.start();
        assertEquals(0, Phone.screen());
        assertNotNull(GameMenu.coverImage);
        assertEquals(Player.STARTED, GameCanvas.music.getState());
        String[] seen = new String[7];
        for (int i = 0; i < 7; i++) {
            seen[i] = GameMenu.mainMenuItems[GameMenu.mainMenuCursor[0]];
            Phone.press(Phone.RIGHT);
        }
        assertArrayEquals(new String[]{"\u6e38\u620f\u5f00\u59cb", "\u7ee7\u7eed\u6e38\u620f", Platform.links[2],
                "\u6e38\u620f\u5173\u4e8e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u9000\u51fa", Platform.links[6]}, seen);
        assertEquals(0, GameMenu.mainMenuCursor[0]);
        Phone.press(Phone.LEFT);
        assertEquals(6, GameMenu.mainMenuCursor[0]);
        Phone.press(Phone.RIGHT);
    }

    @Test
    public void b_aboutAndHelpReturnToTitle() {
        Phone.start();
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.screen());
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.screen());
        int scroll = ((Integer) Phone.get(GameMenu.class, "helpScroll")).intValue();
        Phone.frames(5);
        assertTrue(((Integer) Phone.get(GameMenu.class, "helpScroll")).intValue() < scroll);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void c_emulatorDoesNotStopNewGameAndMoneyRecordIsWritten() {
        Phone.start();
        assertTrue(GameCanvas.isEmulator());
        assertTrue(GameCanvas.hasRecord("DS_RMS_SAVEMONEY", 1));
        Phone.newGame();
        assertEquals(4, GameCanvas.gameState);
    }
}
