/**
 * Starts the level's battles from the map and waits for their turns.
 */
public class Battle {

    /** Steps up onto the tile of the scene with the given actor id. */
    public static void meet(int sceneId) {
        BaseActor scene = GameCanvas.getActor(sceneId);
        GameCanvas.leader.setPosition(scene.attrs[8] / TileMap.tileSize * TileMap.tileSize + 8,
                scene.attrs[9] / TileMap.tileSize * TileMap.tileSize + 24);
        Phone.frames(2);
        Phone.hold(Phone.UP, 3);
    }

    /** Waits for a hero's command menu (BattleScene state 5), true when it came. */
    public static boolean heroTurn() {
        for (int i = 0; i < 400; i++) {
            if (BattleScene.state == 5 && BattleScene.menuMode == 0 && Phone.screen() == 120) {
                return true;
            }
            if (GameCanvas.gameState != 3 || BattleScene.state >= 7) {
                return false;
            }
            Phone.frames(1);
        }
        return false;
    }

    public static void waitState(int state) {
        for (int i = 0; i < 400 && BattleScene.state != state; i++) {
            Phone.frames(1);
        }
    }

    /** Waits until the game leaves the battle, confirming targets and result pages. */
    public static void end() {
        for (int i = 0; i < 600 && GameCanvas.gameState == 3; i++) {
            if (BattleScene.state == 7 || BattleScene.state == 5 && BattleScene.menuMode == 1) {
                Phone.press(Phone.FIRE);
            }
            Phone.frames(1);
        }
    }

    /** Attacks with weakened enemies on every hero turn until the battle is over. */
    public static void win() {
        weakenEnemies();
        while (heroTurn()) {
            weakenEnemies();
            command(0);
            Phone.press(Phone.FIRE);
        }
        end();
    }

    public static void weakenEnemies() {
        for (int i = 0; i < BattleScene.enemyUnits.length; i++) {
            BattleScene.enemyUnits[i].stats[1] = 1;
            BattleScene.enemyUnits[i].stats[10] = 0;
        }
    }

    public static void toughenHeroes() {
        for (int i = 0; i < GameCanvas.partySize; i++) {
            GameCanvas.party[i].stats[1] = GameCanvas.party[i].stats[2] = 9999;
            GameCanvas.party[i].stats[6] = 999;
        }
    }

    /** Chooses a battle command: 0 attack, 1 items, 2 shop, 3 skills, 4 the special attack. */
    public static void command(int index) {
        while (GameMenu.battleCursor[0] != index) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
    }
}
