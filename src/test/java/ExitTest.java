/*
 * Selects the title entry reached with five RIGHT presses and holds FIRE until the game loop
 * stops, then checks for state 50 and running set false.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.start();
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.RIGHT);
        }
        // keyDown keeps the key held while the loop runs, for up to 100 polls of 20 ms.
        Input.keyDown(Phone.FIRE);
        for (int i = 0; i < 100 && GameCanvas.running; i++) {
            Thread.sleep(20);
        }
        Input.keyUp(Phone.FIRE);
        assertEquals(50, GameCanvas.gameState);
        assertFalse(GameCanvas.running);
    }
}
