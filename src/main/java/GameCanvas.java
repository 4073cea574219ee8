/*
 * Runs the game as one canvas whose thread polls input, updates, then repaints about every 50 ms,
 * with each key turned into a bit mask for Input. Static state drives everything: gameState picks
 * which part updates and paints (GameMenu, BattleScene, the map or the game list), while a
 * non-zero screen takes all updating for the canvas's own screens of dice, pairs, flight and paid
 * offers. The map part builds the party from level rows, moves the actors, keeps the view on the
 * leader and opens shops or starts battles when the leader steps onto a new tile. Screen effects
 * are frame counters that count down only as they are painted, and saves go to record stores, the
 * game record being written and read back in one fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas: main loop, game states, the world and its screens. Game states: 0 title and
 * its screens, 1 more games, 2 saving, 3 battle, 4 and 8 map play, 5 game over, 6 menus over the
 * map, 50 exit.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * Milliseconds per frame; timers given in milliseconds are divided by it, so 500 ms of shake
     * lasts 10 frames.
     */
    public static final int frameDuration = 50;
    /**
     * Volatile because destroyApp clears it from the MIDlet's thread while run polls it on the
     * game thread.
     */
    public static volatile boolean running = true;
    public static byte gameState;
    public static byte returnState;
    public static int frame;
    /** GameCanvas's own screen drawn over the game, 0 for none. */
    public static byte screen;
    /**
     * Picks the labels drawSoftKeys shows; -1 shows none, and unknown values fall to the default
     * pair.
     */
    public static int softKeyMode = -1;

    // World
    public static Vector actors = new Vector();
    public static BattleUnit[] party = new BattleUnit[0];
    public static int partySize;
    public static short[] partyIds = new short[3];
    public static BattleUnit leader;
    public static BattleUnit activeHero;
    public static short[][] enemyTemplates = GameData.enemyRows;
    public static Sprite[] animations;
    public static short effectAnimId = 2;
    /**
     * Random per-frame shake offset written by paintOverlay, set back to 0 once no shake is
     * running.
     */
    public static short[] cameraOffset = new short[2];
    public static boolean hudVisible = true;
    /**
     * Size of the map's clip, which paintMap centres inside the 240 by 320 canvas.
     */
    public static int viewWidth = 240;
    public static int viewHeight = 320;
    public static int sceneType;
    public static boolean specialModeEnabled = true;
    public static int chapter;
    public static final short[] levelCaps = {10, 20, 30, 99};
    /**
     * One result per battle index; enterTile skips a battle whose entry holds 1, and leaveBattle
     * reads entry 0.
     */
    public static short[] battleResults = new short[4];
    public static int returnX;
    public static int returnY;
    public static boolean confirmPressed;
    public static int gameMode;
    public static int[][] savedLeaderSkills;
    public static int[][] savedCompanionSkills;
    public static int storeType;
    /**
     * The leader's last tile; enterTile runs only when it changes, so standing still never enters
     * a shop or battle twice.
     */
    private static int lastTileX = -1;
    private static int lastTileY = -1;

    // Quests: name and text of quest i at 2i and 2i + 1.
    public static final String[] questTexts = {"\u6e05\u9664\u72d0\u5996", "\u57ce\u5317\u6709\u72d0\u5996\u4f5c\u4e71\uff0c\u524d\u5f80\u57ce\u5317\u5c06\u5176\u51fb\u8d25\u3002"};
    /**
     * questProgress[0] is set to 1 by startGame and moved to 99 by leaveBattle once battle result
     * 0 is 1.
     */
    public static int[] questProgress = new int[1];
    public static byte[] questStates = new byte[1];

    // Sound
    public static final String[] musicFiles = {"bgm0", "bgm1", "bgm2", "bgm3", "bgm4"};
    public static Player music;
    public static int bgmIndex = 1;
    public static boolean soundOn = true;

    // Platform and purchases
    public static boolean blockEmulator;
    public static boolean activated;
    public static boolean autoBattle;
    public static int startMode;
    /**
     * Record id in the game store; record store ids start at 1.
     */
    public static int saveSlot = 1;
    /** The money a new game starts with, kept in DS_RMS_SAVEMONEY. */
    public static int savedMoney = 300;

    // Screen effects
    private static int fadeDir;
    /**
     * Effect timers in frames, each decremented only while paintUnderlay or paintOverlay draws it,
     * so they stop while nothing paints them.
     */
    private static int fadeStep;
    private static int fadeFrames;
    private static int shakeTime;
    private static int shakeSize;
    private static int flashTime;
    private static int blinkTime;
    private static int dimTime;
    private static int glowTime;
    private static int tintTime;
    private static String promptText;
    /** The result shown over GameCanvas's own screen until a key. */
    private static String screenMessage;
    private static int diceChoice;
    private static int[] dice = new int[3];
    private static int[] cards = new int[6];
    private static boolean[] cardUp = new boolean[6];
    /**
     * Indexes of the first and second cards of an unfinished pair, -1 when the slot is empty.
     */
    private static int[] turned = {-1, -1};
    private static int cardCursor;
    private static int pairsFound;
    private static int flightCursor;
    private static int promptTime;
    /**
     * Icon sheets loaded by drawIcon on first use and kept for later calls.
     */
    private static Image[] iconSheets = new Image[3];

    public GameCanvas() {
        setFullScreenMode(true);
        // Sprite sheets indexed by an actor's attrs[6] and by effect sprite ids; effects check the
        // index against this length.
        animations = new Sprite[]{new Sprite("actor0", 24, 32, 2), new Sprite("actor1", 24, 32, 2),
                new Sprite("effect", 32, 32, 2)};
        // Menu entries are taken from Platform.links before the title screen opens so it shows
        // them at once.
        GameMenu.mainMenuItems[2] = Platform.links[2];
        GameMenu.mainMenuItems[6] = Platform.links[6];
        GameMenu.optionsItems[8][0] = Platform.links[6];
        GameMenu.openScreen(0);
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            try {
                // Input.nextFrame runs first so update sees this frame's key state.
                Input.nextFrame();
                update();
                repaint();
                serviceRepaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sleeps what is left of the 50 ms frame; a frame that ran over still sleeps 1 ms.
            // Example: a 35 ms frame sleeps 15 ms.
            long rest = frameDuration - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void keyPressed(int keyCode) {
        Input.keyDown(keyBit(keyCode));
    }

    protected void keyReleased(int keyCode) {
        Input.keyUp(keyBit(keyCode));
    }

    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Digit keys map to 16 shifted by the digit: KEY_NUM0 gives 16, KEY_NUM5 gives 512,
            // KEY_NUM9 gives 8192.
            return 16 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case KEY_STAR:
                return 16384;
            case KEY_POUND:
                return 32768;
            // Raw codes -6, -7 and -8 are matched before getGameAction, so those keys never also
            // read as a direction or fire.
            case -6:
                return 65536;
            case -7:
                return 131072;
            case -8:
                return 524288;
            default:
                break;
        }
        // getGameAction throws IllegalArgumentException for a code it does not know; such a key
        // then gives 0, no bit at all.
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    return 1;
                case DOWN:
                    return 2;
                case LEFT:
                    return 4;
                case RIGHT:
                    return 8;
                case FIRE:
                    return 262144;
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    public static void setGameState(byte state) {
        // Leaving battle for any other state releases the battle scene and restarts the map track
        // held in bgmIndex.
        if (gameState == 3 && state != 3) {
            BattleScene.release();
            playMusic(bgmIndex);
        }
        // Back to map play: the HUD is shown, the view is full size and a created but stopped
        // track is started when sound is on.
        if (state == 4 || state == 8) {
            hudVisible = true;
            setViewport(240, 320);
            if (soundOn && music != null && music.getState() != Player.STARTED) {
                Util.playSound(music);
            }
        }
        gameState = state;
    }

    private static void update() {
        frame++;
        if (promptTime > 0) {
            promptTime--;
        }
        // While the canvas's own screen is open, the game state is not updated at all.
        if (screen != 0) {
            updateScreen();
            return;
        }
        switch (gameState) {
            case 0:
            case 6:
                GameMenu.update();
                break;
            case 1:
                GameListScreen.advance();
                break;
            case 2:
                // State 2 lasts one frame: it writes the game into saveSlot, then opens the title
                // screen.
                saveRecord("RMS_GAME_HH", saveSlot);
                GameMenu.openScreen(0);
                gameState = 0;
                break;
            case 3:
                BattleScene.updateState();
                break;
            case 4:
            case 8:
                updateMap();
                break;
            case 5:
                // 103 shows only the left label under the game-over notice.
                softKeyMode = 103;
                if (Input.anyPressed()) {
                    Input.clear();
                    GameMenu.openScreen(0);
                    gameState = 0;
                }
                break;
            case 50:
                running = false;
                CMIDlet.instance.exit();
                break;
            default:
                break;
        }
    }

    protected void paint(Graphics g) {
        // The full clip is set first because paintMap narrows it for the map view.
        g.setClip(0, 0, 240, 320);
        g.setFont(TextStyle.font);
        switch (gameState) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                GameMenu.paint(g);
                break;
            case 1:
                GameListScreen.paint(g);
                break;
            case 3:
                BattleScene.paintState(g);
                break;
            case 4:
            case 8:
                paintMap(g);
                break;
            case 5:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                GameMenu.drawNotice(g, "\u80dc\u8d25\u4e43\u5175\u5bb6\u5e38\u4e8b\uff0c\u6e38\u620f\u7ed3\u675f");
                break;
            case 6:
                paintMap(g);
                GameMenu.paint(g);
                break;
            default:
                break;
        }
        // Clip and font are set again after the state's painting, which can change them, before
        // the overlays and labels.
        g.setClip(0, 0, 240, 320);
        g.setFont(TextStyle.font);
        if (screen != 0) {
            paintScreen(g);
        }
        if (promptTime > 0) {
            Util.drawOutlinedString(g, promptText, 120, 240, 17, 0xffff00, 0);
        }
        // The game list, state 1, is drawn without soft key labels.
        if (gameState != 1) {
            drawSoftKeys(g);
        }
    }

    private static void drawSoftKeys(Graphics g) {
        String left = null;
        String right = null;
        switch (softKeyMode) {
            case 0:
                left = "\u83dc\u5355";
                right = "\u9009\u9879";
                break;
            case 21:
            case 24:
            case 25:
            case 106:
                right = "\u8fd4\u56de";
                break;
            case 100:
                left = "\u8d2d\u4e70";
                right = "\u8fd4\u56de";
                break;
            case 101:
            case 104:
                left = "\u786e\u5b9a";
                right = "\u53d6\u6d88";
                break;
            case 103:
                left = "\u786e\u5b9a";
                break;
            case -1:
                break;
            default:
                left = "\u786e\u5b9a";
                right = "\u8fd4\u56de";
                break;
        }
        if (left != null) {
            // Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, pinning the labels to the lower
            // corners.
            Util.drawOutlinedString(g, left, 2, 318, 36, 0xffffff, 0);
        }
        if (right != null) {
            Util.drawOutlinedString(g, right, 238, 318, 40, 0xffffff, 0);
        }
    }

    // ---- The map ----

    /** A new game: the level's actors, the party, the first quest and the saved money. */
    public static void startGame(int mode) {
        // gameMode is set before buildLevel so the units it builds can read it.
        gameMode = mode;
        buildLevel();
        BattleUnit.addQuest(0);
        questProgress[0] = 1;
        // The leader starts with the money record's value, 0 when there is no record.
        leader.addMoney(readMoney());
        enterMap();
    }

    private static void buildLevel() {
        // Clears the last game's actors, equipment and item tables, quests and counters before
        // building the new one.
        actors.removeAllElements();
        BattleUnit.equipmentTable.clear();
        BattleUnit.itemTable.clear();
        BattleUnit.questIds.removeAllElements();
        BattleUnit.nextKey = 0;
        chapter = 0;
        questProgress = new int[questProgress.length];
        questStates = new byte[questStates.length];
        battleResults = new short[battleResults.length];
        Vector heroes = new Vector();
        // Each level row becomes an actor; those that are BattleUnits form the party in row order,
        // and the first is the leader.
        for (int i = 0; i < GameData.levelActors.length; i++) {
            BaseActor actor = createActor(GameData.levelActors[i], true);
            if (actor instanceof BattleUnit) {
                heroes.addElement(actor);
            }
        }
        partySize = heroes.size();
        party = new BattleUnit[partySize];
        heroes.copyInto(party);
        leader = party[0];
        for (int i = 0; i < partySize; i++) {
            partyIds[i] = party[i].attrs[1];
            // Flags 8 and 16 put each member in the party and drawn; the leader gets 8192 to read
            // the keys, the others 16384 and a link to the leader to follow.
            party[i].setFlag(8 | 16);
            if (i == 0) {
                party[i].setFlag(8192);
            } else {
                party[i].setFlag(16384);
                party[i].leader = leader;
            }
        }
        activeHero = leader;
        GameMenu.bindHero(leader);
    }

    private static void enterMap() {
        // Seeds the last tile with the starting tile so the first updateMap does not treat it as
        // entered.
        lastTileX = leader.attrs[8] / TileMap.tileSize;
        lastTileY = leader.attrs[9] / TileMap.tileSize;
        sceneType = 0;
        bgmIndex = 1;
        playMusic(bgmIndex);
        setGameState((byte) 4);
    }

    /** Makes the actor of a level row by its class ([0]) and runs its initBattle. */
    public static BaseActor createActor(short[] row, boolean inLevel) {
        BaseActor actor;
        switch (row[0]) {
            case 0:
                actor = new BattleUnit();
                break;
            case 1:
                actor = new LevelState();
                break;
            case 2:
                actor = new BattleScene();
                break;
            case 3:
                actor = new ScoreTrack();
                break;
            default:
                actor = new SpriteEntity();
                break;
        }
        // attrs gets at least 36 slots so class slots such as [28] exist even for short rows; a
        // longer row is kept whole.
        actor.attrs = new short[Math.max(row.length, 36)];
        System.arraycopy(row, 0, actor.attrs, 0, row.length);
        // initBattle runs after the copy so it sees the row's values.
        actor.initBattle();
        if (inLevel) {
            actors.addElement(actor);
        }
        return actor;
    }

    public static BaseActor getActor(int id) {
        // Linear search by the id in attrs[1]; the first match wins and null means none.
        for (int i = 0; i < actors.size(); i++) {
            BaseActor actor = (BaseActor) actors.elementAt(i);
            if (actor.attrs[1] == id) {
                return actor;
            }
        }
        return null;
    }

    private static void updateMap() {
        softKeyMode = 0;
        // Code -6 opens menu screen 102 over the map in state 6; code -7 opens the options through
        // showScreen.
        if (Input.isPressed(65536)) {
            Input.clear();
            GameMenu.openScreen(102);
            setGameState((byte) 6);
            return;
        }
        if (Input.isPressed(131072)) {
            Input.clear();
            showScreen((byte) 25);
            return;
        }
        // Each actor advances its animation and effects, then runs its action, in vector order.
        for (int i = 0; i < actors.size(); i++) {
            BaseActor actor = (BaseActor) actors.elementAt(i);
            actor.updateLogic();
            actor.act();
        }
        // Keeps the leader at the centre of the 240 by 320 view: a leader at (300, 400) gives a
        // view from (180, 240).
        TileMap.setView(leader.attrs[8] - 120, leader.attrs[9] - 160, true);
        int tileX = leader.attrs[8] / TileMap.tileSize;
        int tileY = leader.attrs[9] / TileMap.tileSize;
        // Only a change of tile, not any step, can open a shop or start a battle.
        if (tileX != lastTileX || tileY != lastTileY) {
            lastTileX = tileX;
            lastTileY = tileY;
            enterTile(tileX, tileY);
        }
    }

    /** Stepping onto a tile: the shop and tailor's spots, and the battles met there. */
    private static void enterTile(int tileX, int tileY) {
        // Tile kind 2 opens shop screen 107 with storeType 1, kind 3 opens screen 115; either
        // returns before battles are looked for.
        switch (TileMap.tileAt(leader.attrs[8], leader.attrs[9])) {
            case 2:
                storeType = 1;
                GameMenu.openScreen(107);
                setGameState((byte) 6);
                return;
            case 3:
                GameMenu.openScreen(115);
                setGameState((byte) 6);
                return;
            default:
                break;
        }
        for (int i = 0; i < actors.size(); i++) {
            BaseActor actor = (BaseActor) actors.elementAt(i);
            // A BattleScene actor on this tile starts its battle unless attrs[28] indexes a
            // battleResults entry holding 1; a negative index fights again each time the tile is
            // entered.
            if (actor instanceof BattleScene && actor.attrs[8] / TileMap.tileSize == tileX
                    && actor.attrs[9] / TileMap.tileSize == tileY
                    && (actor.attrs[28] < 0 || battleResults[actor.attrs[28]] != 1)) {
                startBattle((BattleScene) actor);
                return;
            }
        }
    }

    private static void startBattle(BattleScene scene) {
        scene.activate();
        // The view origin is kept in returnX and returnY for after the battle.
        returnX = TileMap.viewX;
        returnY = TileMap.viewY;
        BattleScene.startBattle();
        // Only a scene with a result index passes it to setSelected.
        if (scene.attrs[28] >= 0) {
            BattleScene.setSelected(scene.attrs[28]);
        }
        // stats[31] of 1 picks track 3, any other value track 2.
        playMusic(scene.stats[31] == 1 ? 3 : 2);
        softKeyMode = -1;
        setGameState((byte) 3);
    }

    /** A boss battle's result moves its quest on. */
    public static void leaveBattle() {
        if (battleResults[0] == 1 && questProgress[0] == 1) {
            questProgress[0] = 99;
        }
    }

    /** Leaves the more games list for the title. */
    public static void closeMoreGames() {
        setGameState((byte) 0);
    }

    /** Leaving the leader's special mode, the party gathers on the leader again. */
    public static void exitSpecialMode() {
        leader.historyCount = 0;
    }

    public static void setViewport(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    private static void paintMap(Graphics g) {
        fillBackground(g, 0);
        // The clip is centred: a viewWidth of 200 starts at x 20.
        g.setClip((240 - viewWidth) / 2, (320 - viewHeight) / 2, viewWidth, viewHeight);
        TileMap.render(g, TileMap.viewX, TileMap.viewY, true);
        for (int i = 0; i < actors.size(); i++) {
            BaseActor actor = (BaseActor) actors.elementAt(i);
            if (actor.isFlagSet(16)) {
                // Only actors with flag 16 are drawn, at their world position less the view
                // origin.
                actor.drawSprite(g, actor.attrs[8] - TileMap.viewX, actor.attrs[9] - TileMap.viewY);
            }
        }
        g.setClip(0, 0, 240, 320);
        if (hudVisible) {
            for (int i = 0; i < partySize; i++) {
                // Card style 17 for the leader and 18 for the other members, one card per member
                // index.
                GameMenu.drawActorCard(g, (short) (i == 0 ? 17 : 18), party[i], i, false);
            }
        }
    }

    public static void playMusic(int track) {
        // The old player is stopped first; the new one is created even with sound off, so
        // setGameState can start it later.
        Util.stopSound(music);
        music = Util.createSound(musicFiles[track]);
        if (soundOn) {
            Util.playSound(music);
        }
    }

    // ---- Messages, screens and effects ----

    public static void showPrompt(byte id) {
        switch (id) {
            case 36:
                promptText = "\u7b49\u7ea7\u5df2\u8fbe\u672c\u7ae0\u4e0a\u9650\uff0c\u8fdb\u5165\u4e0b\u4e00\u7ae0";
                break;
            case 60:
                promptText = "\u6b64\u5904\u4e0d\u80fd\u75be\u884c";
                break;
            default:
                return;
        }
        // 30 frames, 1.5 s at 50 ms; any other id returns before this, leaving the prompt as it
        // was.
        promptTime = 30;
    }

    /** 36: the lead hero reached the chapter's level cap; 52: a battle of mode 0 or 1 is lost. */
    public static void triggerEvent(byte event) {
        switch (event) {
            case 36:
                showPrompt(event);
                // The chapter advances right after its prompt is shown.
                chapter++;
                break;
            case 52:
                // The state turns to game over before GameMenu.onDefeat runs.
                setGameState((byte) 5);
                GameMenu.onDefeat();
                break;
            default:
                break;
        }
    }

    /** 23, 24 and 25 open the armoury, the apothecary and the options; 26 closes GameCanvas's own screen. */
    public static void showScreen(byte id) {
        // Ids 23 to 25 open a GameMenu screen and move map play to menu state 6; any other id but
        // 26 becomes the canvas's own screen.
        switch (id) {
            case 23:
                GameMenu.openScreen(111);
                break;
            case 24:
                GameMenu.openScreen(112);
                break;
            case 25:
                GameMenu.openScreen(108);
                break;
            case 26:
                screen = 0;
                return;
            default:
                // The pairs screen is dealt a fresh set of cards as it opens.
                if (id == 58) {
                    dealCards();
                }
                screen = id;
                // Input is cleared so the key that opened the screen is not read by it.
                Input.clear();
                return;
        }
        if (gameState == 4 || gameState == 8) {
            setGameState((byte) 6);
        }
    }

    private static void updateScreen() {
        // While a result shows, any key dismisses it; dice and pairs stay open for another round,
        // and the other screens close.
        if (screenMessage != null) {
            if (Input.anyPressed()) {
                Input.clear();
                screenMessage = null;
                if (screen != 57 && screen != 58) {
                    closeScreen();
                }
            }
            return;
        }
        switch (screen) {
            case 57:
                updateDice();
                break;
            case 58:
                updatePairs();
                break;
            case 60:
                updateFlight();
                break;
            case 28:
            case 29:
            case 32:
            case 38:
            case 66:
            case 67:
                // 327680 is 65536 | 262144, the bits of code -6 and FIRE; 655360 is 131072 |
                // 524288, codes -7 and -8.
                if (Input.isPressed(327680)) {
                    // SmsBilling.pay gets offerName() and 4 for screens 66 and 67, 2 for the
                    // others; the result text follows what it returns.
                    boolean paid = SmsBilling.pay(offerName(), screen == 67 || screen == 66 ? 4 : 2);
                    if (paid) {
                        if (screen == 66) {
                            autoBattle = true;
                        } else if (screen == 67) {
                            activated = true;
                        } else {
                            // The other paid screens credit 2000 money to party[0].
                            party[0].addMoney(2000);
                        }
                    }
                    screenMessage = paid ? "\u8d2d\u4e70\u6210\u529f" : "\u8d2d\u4e70\u5931\u8d25";
                } else if (Input.isPressed(655360)) {
                    closeScreen();
                }
                break;
            default:
                break;
        }
        // Clearing here keeps this frame's keys from reaching the next frame's screen or state.
        Input.clear();
    }

    /** What a paid screen offers, and its price. */
    private static String offerName() {
        // Screens 28, 29 and 38 share the default offer text.
        switch (screen) {
            case 66:
                return "\u5f00\u901a\u5927\u62db\uff1a4\u5143\uff0c\u6218\u6597\u4e2d\u5927\u62db\u51fb\u5012\u654c\u65b9\u5168\u4f53";
            case 67:
                return "\u6fc0\u6d3b\u6b63\u5f0f\u7248\uff1a4\u5143";
            case 32:
                return "\u901a\u5b9d\u94b1\u5e84\uff1a2\u5143\u8d2d\u4e702000\u91d1\u94b1";
            default:
                return "\u91d1\u94b1\u4e0d\u8db3\uff01\u901a\u5b9d\u94b1\u5e84\uff1a2\u5143\u8d2d\u4e702000\u91d1\u94b1";
        }
    }

    /** Leaves GameCanvas's own screen for the one it was opened from. */
    private static void closeScreen() {
        byte from = screen;
        // screen is zeroed first so the screen opened next is not hidden under the canvas's own
        // one.
        screen = 0;
        // 28, 29 and 38 go back to a shop, 67 to title screen 0, and the rest just close.
        if (from == 28 || from == 29 || from == 38) {
            returnToShop(from);
        } else if (from == 67) {
            GameMenu.openScreen(0);
        }
    }

    /** After the money ran short: back to the shop the player came from, as its flags tell. */
    private static void returnToShop(int from) {
        // The first set flag wins and is cleared; equipPurchaseFailed opens no screen.
        if (GameMenu.equipPurchaseFailed) {
            GameMenu.equipPurchaseFailed = false;
        } else if (GameMenu.notEnoughMoney) {
            GameMenu.notEnoughMoney = false;
            GameMenu.openScreen(107);
        } else if (GameMenu.battleNoMoney) {
            GameMenu.battleNoMoney = false;
            GameMenu.openScreen(113);
        } else {
            // With no flag set the origin decides: 29 gives 111, 38 gives 115 and 28 gives 112.
            GameMenu.openScreen(from == 29 ? 111 : from == 38 ? 115 : 112);
        }
    }

    /** The dice game: left and right choose big or small, confirm stakes 100 on three dice; 11 to 18 is big. */
    private static void updateDice() {
        // 5 | 10 covers the four direction bits 1, 2, 4 and 8, so any arrow swaps between big (0)
        // and small (1).
        if (Input.isPressed(5 | 10)) {
            diceChoice = 1 - diceChoice;
        } else if (Input.isPressed(327680)) {
            // Below 100 money the round does not start; only the message shows.
            if (party[0].getMoney() < 100) {
                screenMessage = "\u91d1\u94b1\u4e0d\u8db3\uff01";
                return;
            }
            int sum = 0;
            for (int i = 0; i < 3; i++) {
                dice[i] = Util.random(6) + 1;
                sum += dice[i];
            }
            // Totals of 11 and up count as big. Example: dice 4, 5 and 3 make 12, big; with
            // diceChoice 0 the player wins 100.
            boolean won = (sum >= 11 ? 0 : 1) == diceChoice;
            party[0].addMoney(won ? 100 : -100);
            screenMessage = (sum >= 11 ? "\u5927" : "\u5c0f") + (won ? "\uff0c\u8d62100" : "\uff0c\u8f93100");
        } else if (Input.isPressed(655360)) {
            closeScreen();
        }
    }

    /** The pairs game: six cards in two rows; two turned cards stay up when they match; all three pairs pay 300. */
    private static void updatePairs() {
        // While a wrong pair is up, the next key turns both down and nothing else happens that
        // frame.
        if (turned[1] >= 0) {
            // a wrong pair stays up until the next key
            if (Input.anyPressed()) {
                cardUp[turned[0]] = cardUp[turned[1]] = false;
                turned[0] = turned[1] = -1;
            }
            return;
        }
        if (Input.isPressed(4 | 8)) {
            // Right adds 1, left adds 5, one back mod 6, wrapping across rows: right from 2 goes
            // to 3, left from 0 to 5.
            cardCursor = (cardCursor + (Input.isPressed(8) ? 1 : 5)) % 6;
        } else if (Input.isPressed(1 | 2)) {
            // Up and down add 3, changing row in the same column: 1 and 4 swap.
            cardCursor = (cardCursor + 3) % 6;
        } else if (Input.isPressed(327680) && !cardUp[cardCursor]) {
            cardUp[cardCursor] = true;
            if (turned[0] < 0) {
                turned[0] = cardCursor;
            } else if (cards[turned[0]] == cards[cardCursor]) {
                // A match leaves both cards up and frees turned[0]; the third match pays 300 and
                // deals again so another round can follow the message.
                turned[0] = -1;
                if (++pairsFound == 3) {
                    party[0].addMoney(300);
                    screenMessage = "\u5168\u90e8\u914d\u5bf9\uff0c\u8d62300";
                    dealCards();
                }
            } else {
                // A mismatch is kept in turned[1] until the next key.
                turned[1] = cardCursor;
            }
        } else if (Input.isPressed(655360)) {
            closeScreen();
        }
    }

    private static void dealCards() {
        for (int i = 0; i < 6; i++) {
            // Three pairs 0, 0, 1, 1, 2, 2, then shuffled by swapping each position from the end
            // with one picked by Util.random(i + 1).
            cards[i] = i / 2;
            cardUp[i] = false;
        }
        for (int i = 5; i > 0; i--) {
            int j = Util.random(i + 1);
            int card = cards[i];
            cards[i] = cards[j];
            cards[j] = card;
        }
        // Both turned slots and the pair count restart for the new deal.
        turned[0] = turned[1] = -1;
        pairsFound = 0;
    }

    /** The flight: up and down choose a place of the level; confirm takes the party there and back to the map. */
    private static void updateFlight() {
        if (Input.isPressed(1 | 2)) {
            // Down adds 1 and up adds length - 1, one back with wrap: with 4 places, up from 0
            // goes to 3.
            flightCursor = (flightCursor + (Input.isPressed(2) ? 1 : GameData.flightPlaces.length - 1)) % GameData.flightPlaces.length;
        } else if (Input.isPressed(327680)) {
            // Confirm moves the leader to the chosen spot, clears the follow history and syncs the
            // last tile so landing opens no shop or battle.
            leader.setPosition(GameData.flightSpots[flightCursor][0], GameData.flightSpots[flightCursor][1]);
            leader.historyCount = 0;
            lastTileX = leader.attrs[8] / TileMap.tileSize;
            lastTileY = leader.attrs[9] / TileMap.tileSize;
            // Closes the canvas's screen, pops the menu screen it came from and returns to map
            // play.
            closeScreen();
            GameMenu.popScreen();
            setGameState((byte) 4);
        } else if (Input.isPressed(655360)) {
            closeScreen();
        }
    }

    private static void paintScreen(Graphics g) {
        switch (screen) {
            case 57:
                // The choice is shown bracketed, followed by the last three dice.
                GameMenu.drawNotice(g, "\u62bc100\uff1a" + (diceChoice == 0 ? "\u3010\u5927\u3011 \u5c0f" : "\u5927 \u3010\u5c0f\u3011")
                        + "  " + dice[0] + " " + dice[1] + " " + dice[2]);
                break;
            case 58:
                for (int i = 0; i < 6; i++) {
                    // Cards sit in three columns and two rows: card 4 is column 1, row 1, at (100,
                    // 164).
                    int x = 48 + i % 3 * 52;
                    int y = 100 + i / 3 * 64;
                    g.setColor(cardUp[i] ? 0xf0e0b0 : 0x804020);
                    g.fillRect(x, y, 40, 56);
                    g.setColor(i == cardCursor ? 0xffff00 : 0xffffff);
                    g.drawRect(x, y, 39, 55);
                    if (cardUp[i]) {
                        g.setColor(0);
                        // A face-up card shows the character at its value's index in the
                        // three-character string.
                        g.drawString("\u6885\u5170\u7af9".substring(cards[i], cards[i] + 1), x + 20, y + 20, 17);
                    }
                }
                break;
            case 60:
                for (int i = 0; i < GameData.flightPlaces.length; i++) {
                    g.setColor(0x203040);
                    g.fillRect(60, 90 + i * 30, 120, 24);
                    g.setColor(i == flightCursor ? 0xffff00 : 0xc0a060);
                    g.drawRect(60, 90 + i * 30, 119, 23);
                    g.drawString(GameData.flightPlaces[i], 120, 94 + i * 30, 17);
                }
                break;
            default:
                // Paid offers show their text as a notice.
                GameMenu.drawNotice(g, offerName());
                break;
        }
        if (screenMessage != null) {
            Util.drawOutlinedString(g, screenMessage, 120, 240, 17, 0xffff00, 0);
        }
    }

    /** dir -1 fades in from black, 1 fades out to black, over the given frames. */
    public static void startFade(int dir, int frames) {
        // fadeStep restarts at 0; paintOverlay advances it one step per paint.
        fadeDir = dir;
        fadeFrames = frames;
        fadeStep = 0;
    }

    public static boolean isFadeInDone() {
        // True only once a fade in the matching direction has run all its frames.
        return fadeDir == -1 && fadeStep >= fadeFrames;
    }

    public static boolean isFadeOutDone() {
        return fadeDir == 1 && fadeStep >= fadeFrames;
    }

    public static void shake(int size, int ms) {
        shakeSize = size;
        // Frames round down: 120 ms gives 2 frames, under 50 ms gives none.
        shakeTime = ms / frameDuration;
    }

    public static void flash(int frames) {
        flashTime = frames;
    }

    public static void blink(int ms) {
        blinkTime = ms / frameDuration;
    }

    public static void dim(int ms) {
        dimTime = ms / frameDuration;
    }

    public static void glow(int ms) {
        glowTime = ms / frameDuration;
    }

    public static void tint(int ms) {
        tintTime = ms / frameDuration;
    }

    public static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /** Under the actors: the dimming of the scene. */
    public static void paintUnderlay(Graphics g) {
        // Drawn under the actors so they stay above the darkening.
        if (dimTime > 0) {
            dimTime--;
            Util.fillTranslucent(g, 0, 0, 240, 320, 0x60000000);
        }
    }

    /** Over the scene: the shake, flashes, blinks, glow, tint and the fade, each counted down as it is drawn. */
    public static void paintOverlay(Graphics g) {
        if (shakeTime > 0) {
            shakeTime--;
            // Offset Util.random(2 * size + 1) - size on each axis, set back to 0 once the shake
            // runs out so the view settles.
            cameraOffset[0] = (short) (Util.random(shakeSize * 2 + 1) - shakeSize);
            cameraOffset[1] = (short) (Util.random(shakeSize * 2 + 1) - shakeSize);
        } else {
            cameraOffset[0] = 0;
            cameraOffset[1] = 0;
        }
        if (flashTime > 0) {
            flashTime--;
            Util.fillTranslucent(g, 0, 0, 240, 320, 0x80ffffff);
        }
        // Pre-decrement with % 4 < 2 gives two frames on, two off: from 8, the frames at 7 and 6
        // draw nothing, at 5 and 4 they draw.
        if (blinkTime > 0 && --blinkTime % 4 < 2) {
            Util.fillTranslucent(g, 0, 0, 240, 320, 0x40ff0000);
        }
        if (glowTime > 0) {
            glowTime--;
            Util.fillTranslucent(g, 0, 0, 240, 320, 0x40ffff80);
        }
        if (tintTime > 0) {
            tintTime--;
            Util.fillTranslucent(g, 0, 0, 240, 320, 0x404080ff);
        }
        if (fadeDir != 0 && fadeFrames > 0) {
            if (fadeStep < fadeFrames) {
                fadeStep++;
            }
            // Darkness grows with the step on fade-out and shrinks on fade-in; alpha 255 * dark /
            // frames goes in the top byte: frames 10, dark 5 gives 127, 0x7f000000.
            int dark = fadeDir == 1 ? fadeStep : fadeFrames - fadeStep;
            if (dark > 0) {
                Util.fillTranslucent(g, 0, 0, 240, 320, (255 * dark / fadeFrames) << 24);
            }
        }
    }

    /** Sheet 1 holds portraits, sheet 2 item and skill icons: 16-pixel icons in a row, drawn centred. */
    public static void drawIcon(Graphics g, byte sheet, int icon, int x, int y) {
        // A negative icon draws nothing.
        if (icon < 0) {
            return;
        }
        if (iconSheets[sheet] == null) {
            iconSheets[sheet] = Util.loadImage("icons" + sheet);
        }
        Image image = iconSheets[sheet];
        if (image != null) {
            // Icons are squares as tall as the sheet, the column wrapping by its width: height 16,
            // width 160, icon 12 gives x 32; anchor 3 is HCENTER | VCENTER, centring on (x, y).
            int size = image.getHeight();
            g.drawRegion(image, icon * size % image.getWidth(), 0, size, size, 0, x, y, 3);
        }
    }

    // ---- Records ----

    public static boolean isEmulator() {
        // True when the microedition.platform property contains a fixed substring,
        // case-insensitively; false when the property is null.
        String platform = System.getProperty("microedition.platform");
        return platform != null && platform.toLowerCase().indexOf("microemu") >= 0;
    }

    public static boolean hasRecord(String name, int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            // Found when the store holds at least slot records; a missing store throws and gives
            // false.
            boolean found = store.getNumRecords() >= slot;
            store.closeRecordStore();
            return found;
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes the money record (DS_RMS_SAVEMONEY) or the game (RMS_GAME_HH) into the record slot. */
    public static void saveRecord(String name, int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The money record holds one int; any other name gets the whole game.
            if (name.equals("DS_RMS_SAVEMONEY")) {
                out.writeInt(savedMoney);
            } else {
                writeGame(out);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            // setRecord needs an existing id and ids start at 1, so empty records are added until
            // the slot exists.
            while (store.getNumRecords() < slot) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(slot, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] readRecord(String name, int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(slot);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            // Any failure, a missing store or record included, gives null.
            return null;
        }
    }

    private static int readMoney() {
        byte[] data = readRecord("DS_RMS_SAVEMONEY", 1);
        try {
            // No record gives 0, as does a record that cannot be read as an int.
            return data == null ? 0 : new DataInputStream(new ByteArrayInputStream(data)).readInt();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The game: each member's skills, then the chapter, quests, battle results, money, place,
     * the equipment and consumables, and each member's stats and worn pieces.
     */
    private static void writeGame(DataOutputStream out) throws Exception {
        // The record has no tags, so this field order must match loadGame read for read.
        for (int i = 0; i < partySize; i++) {
            for (int j = 0; j < party[i].skillSlots.length; j++) {
                for (int k = 0; k < 6; k++) {
                    out.writeInt(party[i].skillSlots[j] == null ? 0 : party[i].skillSlots[j].values[k]);
                }
            }
        }
        out.writeInt(chapter);
        for (int i = 0; i < questProgress.length; i++) {
            out.writeInt(questProgress[i]);
            out.writeByte(questStates[i]);
        }
        for (int i = 0; i < battleResults.length; i++) {
            out.writeShort(battleResults[i]);
        }
        out.writeInt(BattleUnit.questIds.size());
        for (int i = 0; i < BattleUnit.questIds.size(); i++) {
            out.writeUTF((String) BattleUnit.questIds.elementAt(i));
        }
        // Money, position and direction are stored only for the leader.
        out.writeInt(leader.getMoney());
        out.writeShort(leader.attrs[8]);
        out.writeShort(leader.attrs[9]);
        out.writeShort(leader.attrs[15]);
        out.writeShort(BattleUnit.nextKey);
        writeItems(out, BattleUnit.equipmentTable);
        writeItems(out, BattleUnit.itemTable);
        for (int i = 0; i < partySize; i++) {
            for (int j = 0; j < party[i].stats.length; j++) {
                out.writeShort(party[i].stats[j]);
            }
            for (int j = 0; j < 5; j++) {
                out.writeInt(party[i].equipped[j]);
            }
        }
    }

    private static void writeItems(DataOutputStream out, Hashtable table) throws Exception {
        // The count comes first so readItems knows how many entries follow, each a key and six
        // ints.
        out.writeInt(table.size());
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            out.writeUTF(key);
            for (int k = 0; k < 6; k++) {
                out.writeInt(((Item) table.get(key)).values[k]);
            }
        }
    }

    private static void readItems(DataInputStream in, Hashtable table) throws Exception {
        // Cleared first so the table holds only the saved entries.
        table.clear();
        for (int i = in.readInt(); i > 0; i--) {
            String key = in.readUTF();
            Item item = new Item();
            for (int k = 0; k < 6; k++) {
                item.values[k] = in.readInt();
            }
            table.put(key, item);
        }
    }

    /** Continues the saved game: the level is built again in game mode 1, which restores the skills. */
    public static void loadGame(int slot) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord("RMS_GAME_HH", slot)));
            // Skills are read into these before buildLevel so the units built in mode 1 can take
            // them.
            savedLeaderSkills = new int[4][6];
            savedCompanionSkills = new int[4][6];
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 4; j++) {
                    for (int k = 0; k < 6; k++) {
                        (i == 0 ? savedLeaderSkills : savedCompanionSkills)[j][k] = in.readInt();
                    }
                }
            }
            // buildLevel runs before the rest because it resets the chapter, quests, results and
            // tables the following reads fill.
            gameMode = 1;
            buildLevel();
            chapter = in.readInt();
            for (int i = 0; i < questProgress.length; i++) {
                questProgress[i] = in.readInt();
                questStates[i] = in.readByte();
            }
            for (int i = 0; i < battleResults.length; i++) {
                battleResults[i] = in.readShort();
            }
            for (int i = in.readInt(); i > 0; i--) {
                BattleUnit.questIds.addElement(in.readUTF());
            }
            // addMoney adds the saved amount to what the freshly built leader holds.
            leader.addMoney(in.readInt());
            leader.setPosition(in.readShort(), in.readShort());
            leader.setDirection(in.readShort());
            BattleUnit.nextKey = in.readShort();
            readItems(in, BattleUnit.equipmentTable);
            readItems(in, BattleUnit.itemTable);
            for (int i = 0; i < partySize; i++) {
                for (int j = 0; j < party[i].stats.length; j++) {
                    party[i].stats[j] = in.readShort();
                }
                for (int j = 0; j < 5; j++) {
                    party[i].equipped[j] = in.readInt();
                }
            }
            enterMap();
        } catch (Exception e) {
            // Any exception is printed, and the game keeps whatever buildLevel and the reads so
            // far have set.
            e.printStackTrace();
        }
    }
}
