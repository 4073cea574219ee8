/*
 * Checks play on the map after a single new game that every test shares, so the leader's position
 * and the mode carry over from one test to the next. It covers the party setup, walking, following
 * and walls, the special mode toggled with POUND, a score track's timings in frames, and a hidden
 * entity that blocks the way.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MapTest {

    @BeforeClass
    public static void newGame() {
        Phone.newGame();
    }

    private static BattleUnit heroine() {
        // partyIds[1] is the actor id of the second party member.
        return (BattleUnit) GameCanvas.getActor(GameCanvas.partyIds[1]);
    }

    @Test
    public void newGameShowsHeroAndHeroine() {
        assertEquals(4, GameCanvas.gameState);
        assertEquals(2, GameCanvas.partySize);
        assertSame(GameCanvas.party[0], GameCanvas.leader);
        // Flag 16 is set on both; the hidden entity lacks it, and the heroine loses it in special
        // mode.
        assertTrue(GameCanvas.leader.isFlagSet(16) && GameCanvas.leader.isFlagSet(8192));
        assertTrue(heroine().isFlagSet(16) && heroine().isFlagSet(16384));
        assertSame(GameCanvas.leader, heroine().leader);
        assertEquals(1, heroine().stats[32]);
    }

    @Test
    public void walkFollowAndWalls() {
        BattleUnit hero = GameCanvas.leader;
        int x = hero.attrs[8];
        Phone.press(Phone.RIGHT);
        // One RIGHT press moves the leader 5 pixels.
        assertEquals(x + 5, hero.attrs[8]);
        Phone.hold(Phone.RIGHT, 10);
        Phone.frames(2);
        // the heroine stands on the oldest point of the leader's route, a few steps behind
        assertEquals(hero.positionHistory[0], heroine().attrs[8]);
        assertTrue(heroine().attrs[8] < hero.attrs[8]);
        int hx = heroine().attrs[8];
        Phone.frames(5);
        // Once the leader stops, the follower stops as well.
        assertEquals(hx, heroine().attrs[8]);
        Phone.hold(Phone.UP, 40);
        int y = hero.attrs[9];
        // Forty UP presses bring the leader against a wall with y between 16 and 20, and five more
        // do not move it.
        assertTrue(y >= 16 && y < 21);
        Phone.hold(Phone.UP, 5);
        assertEquals(y, hero.attrs[9]);
    }

    @Test
    public void specialModeCrossesWallsAndLeavesOnOpenTiles() {
        BattleUnit hero = GameCanvas.leader;
        Player before = GameCanvas.music;
        hero.setPosition(120, 40);
        Phone.press(Phone.POUND);
        // POUND at an open point switches to pose 13, hides the heroine and changes the music.
        assertEquals(13, hero.attrs[3]);
        assertFalse(heroine().isFlagSet(16));
        assertNotSame(before, GameCanvas.music);
        Phone.hold(Phone.UP, 3);
        // In special mode the leader stands on a blocked tile, and POUND there keeps the mode.
        assertTrue(TileMap.isBlocked(hero.attrs[8], hero.attrs[9]));
        Phone.press(Phone.POUND);
        assertEquals(13, hero.attrs[3]);
        Phone.hold(Phone.DOWN, 8);
        // Steps in special mode are 10 pixels long, against 5 in normal walking.
        assertEquals(10, lastStep(hero));
        Phone.press(Phone.POUND);
        assertEquals(0, hero.attrs[3]);
        assertTrue(heroine().isFlagSet(16));
        Phone.hold(Phone.DOWN, 4);
        assertEquals(5, lastStep(hero));
        GameCanvas.specialModeEnabled = false;
        // With the mode disabled, POUND changes nothing but sets promptTime.
        Phone.press(Phone.POUND);
        GameCanvas.specialModeEnabled = true;
        assertEquals(0, hero.attrs[3]);
        assertTrue(((Integer) Phone.get(GameCanvas.class, "promptTime")).intValue() > 0);
    }

    /** The length of the leader's last recorded step down. */
    private static int lastStep(BattleUnit hero) {
        // Subtracts two history entries three apart, which these assertions treat as the y of the
        // last two recorded points.
        return hero.positionHistory[hero.historyCount - 2] - hero.positionHistory[hero.historyCount - 5];
    }

    @Test
    public void scoreTrackHoldsItsTimingsInFrames() {
        BaseActor track = GameCanvas.getActor(300);
        assertEquals(2400, track.stats[36]);
        assertEquals(1200, track.stats[45]);
        assertEquals(5, track.stats[30]);
    }

    @Test
    public void hiddenSpriteEntityBlocksTheWay() {
        BaseActor entity = GameCanvas.getActor(400);
        assertFalse(entity.isFlagSet(16));
        // Starts a tile to the left; six RIGHT presses still leave the leader short of the
        // entity's tile.
        GameCanvas.leader.setPosition(entity.attrs[8] - 16, entity.attrs[9]);
        Phone.hold(Phone.RIGHT, 6);
        assertTrue(GameCanvas.leader.attrs[8] < entity.attrs[8] / TileMap.tileSize * TileMap.tileSize);
    }
}
