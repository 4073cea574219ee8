import javax.microedition.lcdui.Graphics;

/**
 * Base of every actor. attrs is the actor's level row: [0] class, [1] id, [3] action, [6] sprite,
 * [7] animation, [8], [9] x, y, [14] form, [15] direction, further slots per class. stats holds the
 * battle values: [0] speed, [1] HP, [2] max HP, [3] MP, [4] max MP, [5] attack, [6] defence,
 * [7] magic attack, [8] magic defence, [9] crit, [10] dodge, [11] exp, [16] level, [20] gauge.
 * Flags: 8 in the party or battle, 16 drawn, 64 no special mode, 256 downed, 512 out of action,
 * 1024 commands paused, 2048 protected, 8192 reads the keys, 16384 follows its leader.
 */
public abstract class BaseActor {
    /** The tile under the actor: (dx, dy) pairs of tiles it covers. */
    public static final byte[] defaultLayout = {0, 0};
    private static final int entryFrames = 8;

    public short[] attrs;
    public short[] stats;
    public int flags;
    public short[] frameData = new short[2];
    public byte facing;
    public boolean highlighted;
    public byte skillPhase;
    public byte hurtPhase;
    public byte actResult;
    private short speed = 50;
    private short prevX;
    private short prevY;
    private boolean alive = true;
    private boolean animDone;
    private int entryStep;
    private int money;
    /** Statuses: remaining frames per status id, 0 when absent. */
    private short[] statusTime = new short[4];
    /** Buffs: {id, stat, value, frames left} rows, id -1 when free. */
    private short[][] buffs = new short[4][];
    private String[] popupText = new String[3];
    private int[] popupTime = new int[3];
    private Effect[] effects = new Effect[2];

    public abstract void initBattle();

    public abstract void updateAnim();

    public abstract byte[][] getTileLayout();

    public abstract void updateStats(int level, boolean reset);

    /** Resets the runtime state: the given flags, no status, no buff, the animation at its start. */
    public void initAttributes(int initialFlags) {
        flags = initialFlags;
        frameData[0] = 0;
        frameData[1] = 0;
        statusTime = new short[statusTime.length];
        buffs = new short[buffs.length][];
        alive = true;
    }

    public boolean isFlagSet(int flag) {
        return (flags & flag) != 0;
    }

    public void setFlag(int flag) {
        flags |= flag;
    }

    public void clearFlag(int flag) {
        flags &= ~flag;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            setFlag(16);
        } else {
            clearFlag(16);
        }
    }

    /** Puts the actor back in play. */
    public void activate() {
        setFlag(8);
    }

    public Sprite getSprite() {
        if (GameCanvas.animations == null || attrs[6] < 0 || attrs[6] >= GameCanvas.animations.length) {
            return null;
        }
        return GameCanvas.animations[attrs[6]];
    }

    public short getAction() {
        return attrs[3];
    }

    public void setAction(short action) {
        attrs[3] = action;
        animDone = false;
        if (action == 9) {
            skillPhase = facing;
        } else if (action == 10) {
            hurtPhase = 0;
        } else if (action == 5) {
            entryStep = entryFrames;
        }
        updateAnim();
    }

    /** 0 left, 1 right, 2 up, 3 down. */
    public void setDirection(short direction) {
        if (attrs[15] != direction) {
            attrs[15] = direction;
            updateAnim();
        }
    }

    public void setFrame(short animation) {
        attrs[7] = animation;
        frameData[0] = 0;
        frameData[1] = 0;
    }

    public void setSpeed(short value) {
        speed = value;
    }

    public void setPosition(int x, int y) {
        prevX = attrs[8];
        prevY = attrs[9];
        attrs[8] = (short) x;
        attrs[9] = (short) y;
    }

    /** One step of speed / 10 pixels in the direction, plus dx, dy, inside the map; refuses blocked tiles outside action 13. */
    public boolean move(int direction, int dx, int dy) {
        int step = speed / 10;
        int x = attrs[8] + dx + (direction == 0 ? -step : direction == 1 ? step : 0);
        int y = attrs[9] + dy + (direction == 2 ? -step : direction == 3 ? step : 0);
        if (!TileMap.isInside(x, y) || attrs[3] != 13 && TileMap.isBlocked(x, y)) {
            return false;
        }
        setPosition(x, y);
        return true;
    }

    /** Returns to where the last move started. */
    public void stepBack() {
        attrs[8] = prevX;
        attrs[9] = prevY;
    }

    public boolean isDead() {
        return stats[1] <= 0 || !alive;
    }

    public void setAlive(boolean value) {
        alive = value;
    }

    public void revive() {
        alive = true;
        clearFlag(256);
        clearFlag(512);
        setFlag(8);
        if (stats[1] <= 0) {
            stats[1] = 1;
        }
        setAction((short) 6);
    }

    /** The ready pose of a unit whose turn it is. */
    public boolean isAltPose() {
        return highlighted;
    }

    public boolean isBusy(boolean battle) {
        return false;
    }

    public int getMoney() {
        return money;
    }

    public void addMoney(int amount) {
        money += amount;
        if (money < 0) {
            money = 0;
        }
    }

    public void preUpdate() {
        actResult = 0;
    }

    /** Advances the animation and the effects by one frame. */
    public void updateLogic() {
        Sprite sprite = getSprite();
        if (sprite != null) {
            if (sprite.advanceFrame(attrs[7], frameData)) {
                animDone = true;
            }
        }
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                effects[i].advance();
                if (effects[i].isFinished()) {
                    effects[i] = null;
                }
            }
        }
    }

    /** Runs the action: the hooks of each action are called where the action needs them. */
    public byte act() {
        switch (attrs[3]) {
            case 0:
                onIdle();
                onTurnStart();
                if (attrs[3] == 1) {
                    executeCommand();
                }
                break;
            case 1:
                executeCommand();
                if (TileMap.isBlocked(attrs[8], attrs[9])) {
                    // a walker finding itself on a blocked tile steps back off it
                    moveBack();
                }
                break;
            case 5:
                if (entryStep > 0 && --entryStep == 0) {
                    onStart();
                }
                break;
            case 6:
                checkReturn();
                break;
            case 9:
                if (animDone) {
                    onFinish();
                    setAction((short) 6);
                }
                break;
            case 10:
                if (animDone) {
                    onRecover();
                    setAction((short) 6);
                    onFrameEnd();
                }
                break;
            case 11:
                if (animDone) {
                    setAction((short) 6);
                    onBlockEnd();
                }
                break;
            case 12:
                if (animDone) {
                    onIdleEnd();
                    onDefeat();
                }
                break;
            default:
                break;
        }
        return actResult;
    }

    public void onTurnStart() {
    }

    public void onIdle() {
    }

    public void executeCommand() {
    }

    public void checkReturn() {
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onRecover() {
    }

    public void onFrameEnd() {
    }

    public void onBlockEnd() {
    }

    public void onIdleEnd() {
    }

    public void onDefeat() {
    }

    public void moveBack() {
    }

    public boolean isActionDone() {
        switch (attrs[3]) {
            case 5:
                return entryStep == 0;
            case 9:
            case 10:
            case 11:
            case 12:
                return animDone;
            default:
                return true;
        }
    }

    /** An attack, hit, defence or fall that is still playing. */
    public boolean isAnimating() {
        return attrs[3] >= 9 && attrs[3] <= 12 && !animDone;
    }

    /** True on the one frame the attack reaches its hit frame. */
    public boolean isAtHitFrame() {
        Sprite sprite = getSprite();
        return attrs[3] == 9 && sprite != null && frameData[0] == sprite.hitFrame && frameData[1] == 0;
    }

    public int getEffectFlag() {
        return attrs[15] == 1 ? 1 : 0;
    }

    public Effect createEffect(short sprite, short animation, int x, int y, int dx, int dy, boolean follow,
            byte loops, int layer) {
        Effect effect = new Effect(this, sprite, animation, x + dx, y + dy);
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] == null || effects[i].isFinished()) {
                effects[i] = effect;
                break;
            }
        }
        return effect;
    }

    public void recalcStats() {
        if (stats[1] > stats[2]) {
            stats[1] = stats[2];
        }
        if (stats[3] > stats[4]) {
            stats[3] = stats[4];
        }
    }

    /** Returns the HP lost: attack less half the defence, at least 1. */
    public int takeDamage(int attack, int defence) {
        int damage = attack - defence / 2;
        if (damage < 1) {
            damage = 1;
        }
        if (damage > stats[1]) {
            damage = stats[1];
        }
        changeHp(-damage);
        return damage;
    }

    public void changeHp(int amount) {
        stats[1] = (short) Math.max(0, Math.min(stats[2], stats[1] + amount));
    }

    public void changeMp(int amount) {
        stats[3] = (short) Math.max(0, Math.min(stats[4], stats[3] + amount));
    }

    /** Adds a status for 100 frames; false when it is already on. */
    public boolean addStatus(int id) {
        if (statusTime[id] > 0) {
            return false;
        }
        statusTime[id] = 100;
        return true;
    }

    public boolean removeStatus(int id) {
        if (statusTime[id] == 0) {
            return false;
        }
        statusTime[id] = 0;
        clearFlag(512);
        return true;
    }

    public void resetStatus() {
        for (int i = 0; i < statusTime.length; i++) {
            removeStatus(i);
        }
    }

    /** Status 0 (poison) takes 1 HP every 10 frames; status 1 (stun) keeps the actor out of action. */
    public void tickStatus() {
        for (int i = 0; i < statusTime.length; i++) {
            if (statusTime[i] > 0) {
                statusTime[i]--;
                if (i == 0 && statusTime[i] % 10 == 0 && stats[1] > 1) {
                    changeHp(-1);
                }
                if (i == 1) {
                    if (statusTime[i] > 0) {
                        setFlag(512);
                    } else {
                        clearFlag(512);
                    }
                }
            }
        }
    }

    public void addBuff(short id, short stat, short value, short time, boolean replace) {
        for (int i = 0; i < buffs.length; i++) {
            if (buffs[i] == null) {
                buffs[i] = new short[]{id, stat, value, time};
                stats[stat] += value;
                return;
            }
        }
    }

    public void resetBuff(short id, short stat) {
        for (int i = 0; i < buffs.length; i++) {
            if (buffs[i] != null && buffs[i][0] == id && buffs[i][1] == stat) {
                stats[stat] -= buffs[i][2];
                buffs[i] = null;
            }
        }
    }

    public void tickEffects() {
        for (int i = 0; i < buffs.length; i++) {
            if (buffs[i] != null && --buffs[i][3] <= 0) {
                stats[buffs[i][1]] -= buffs[i][2];
                buffs[i] = null;
            }
        }
    }

    /** An effect kind above 0 lends attack to dodge (values 5 to 10) for kind times 50 frames. */
    public void applyEffect(short kind, short[] values) {
        if (kind <= 0) {
            return;
        }
        for (int i = 5; i <= 10 && i < values.length; i++) {
            if (values[i] != 0) {
                addBuff((short) (10 + i), (short) i, values[i], (short) (kind * 50), false);
            }
        }
    }

    /** Applies HP (values[1]) and MP (values[3]) when restore is set, and every stat when permanent is. */
    public void applyStats(short[] values, boolean restore, boolean permanent) {
        if (restore) {
            if (values[1] > 0) {
                changeHp(values[1]);
                showPopup(values[1], null);
            }
            if (values.length > 3 && values[3] > 0) {
                changeMp(values[3]);
                showPopup(0, "MP+" + values[3]);
            }
        }
        if (permanent) {
            for (int i = 0; i < values.length && i < stats.length; i++) {
                if (i != 1 && i != 3) {
                    stats[i] += values[i];
                }
            }
        }
    }

    /** A number (text null) or text rising over the actor for the next 20 times it is drawn. */
    public void showPopup(int value, String text) {
        for (int i = 0; i < popupTime.length; i++) {
            if (popupTime[i] == 0) {
                popupText[i] = text != null ? text : value > 0 ? "+" + value : String.valueOf(value);
                popupTime[i] = 20;
                return;
            }
        }
    }

    public void drawSprite(Graphics g, int x, int y) {
        if (attrs[3] == 5) {
            // walking into place from its own side of the battle
            x += (x > 120 ? 8 : -8) * entryStep;
        }
        Sprite sprite = getSprite();
        if (sprite != null) {
            sprite.draw(g, attrs[7], frameData[0], x, y, attrs[15] == 1);
        }
        int height = sprite != null ? sprite.frameHeight : 32;
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                effects[i].draw(g, x, y);
            }
        }
        if (highlighted) {
            BattleScene.paintCursor(g, x - 6, y - height - 12, true);
        }
        for (int i = 0; i < popupTime.length; i++) {
            if (popupTime[i] > 0) {
                Util.drawOutlinedString(g, popupText[i], x, y - height - 20 + popupTime[i]-- - i * 14, 17, 16776960, 0);
            }
        }
    }
}
