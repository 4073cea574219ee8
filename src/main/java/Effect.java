import javax.microedition.lcdui.Graphics;

/**
 * An animation played once over an actor, as a skill's caster or hit effect.
 */
public class Effect {
    public BaseActor owner;
    public int posX;
    public int posY;
    private final short sprite;
    private final short animation;
    private short[] state = new short[2];
    private boolean finished;

    public Effect(BaseActor owner, short sprite, short animation, int x, int y) {
        this.owner = owner;
        this.sprite = sprite;
        this.animation = animation;
        posX = x;
        posY = y;
    }

    private Sprite getSprite() {
        return sprite >= 0 && sprite < GameCanvas.animations.length ? GameCanvas.animations[sprite] : null;
    }

    public void advance() {
        Sprite s = getSprite();
        if (s == null || s.advanceFrame(animation, state)) {
            finished = true;
        }
    }

    public boolean isPlaying() {
        return !finished;
    }

    /** True on the one frame the animation reaches its hit frame. */
    public boolean reachedHitFrame() {
        Sprite s = getSprite();
        return s != null && state[0] == s.hitFrame && state[1] == 0;
    }

    public boolean isFinished() {
        return finished;
    }

    /** The animation id; ids 10 to 15 also play a screen effect. */
    public int getCode() {
        return animation;
    }

    public int getMode() {
        return 0;
    }

    public void draw(Graphics g, int x, int y) {
        Sprite s = getSprite();
        if (!finished && s != null) {
            s.draw(g, animation, state[0], x, y, false);
        }
    }
}
