package app.game.world.actor;

import app.scene.Rect;
import engine.core.anim.sprite.Animation;

/**
 * A figure of the map (player, enemy, item): x is its centre, y its feet. Also the registry of the
 * figures' animations, which come from the image pack "actor".
 */
public class Actor {

    /** Animations of the "actor" pack. */
    public static final Animation.Factory animFactory = new Animation.Factory("actor");
    /** Battle animations: [0] the drum success. */
    public static final int[] spriteIds = {80};
    public static final int[] spriteTypes = {1};
    /** The three role figures of the role page. */
    public static Animation rollingHead;
    public static Animation rollingBody;
    public static Animation rollingTail;
    private static Animation clearAnimation;
    private static Animation marker;

    /** Hit box, kept on x, y: hitHalfWidth each side of x, hitHeight above y. */
    public final Rect bounds = new Rect(0, 0, 0, 0);
    public int width;
    public int height;
    public int hitHalfWidth;
    public int hitHeight;
    /** Walking speed in pixels a frame. */
    public int speed;
    protected int x;
    protected int y;
    protected int dx;
    protected int dy;
    protected int state;
    protected int facing = 2;
    protected int moveDirection;
    protected boolean grounded;
    /** First frame of this figure's sequence in the "actor" pack. */
    protected int sprite = -1;
    private Animation animation;
    private int animationId = -1;

    public Actor() {
    }

    protected Actor(int sprite, int x, int y, int halfWidth, int height) {
        this.sprite = sprite;
        this.hitHalfWidth = halfWidth;
        this.width = halfWidth * 2;
        this.hitHeight = height;
        this.height = height;
        setPosition(x, y);
    }

    /** Opens the figures' pack at start-up. */
    public void load() {
        loadParts();
    }

    /** Builds the role figures once. */
    public static void loadParts() {
        if (rollingHead == null) {
            rollingHead = animFactory.create(90, 0);
            rollingBody = animFactory.create(92, 0);
            rollingTail = animFactory.create(94, 0);
        }
    }

    /** Drops the decoded frames (between maps). */
    public static void clearCache() {
        animFactory.release();
        clearAnimation = null;
        marker = null;
    }

    /** Drops everything (leaving the main menu). */
    public static void unload() {
        clearCache();
        rollingHead = rollingBody = rollingTail = null;
    }

    /** Draws the level-clear animation at tick {@code frame}; true once it has played (phase 0). */
    public static boolean drawClearAnimation(int phase, int frame) {
        if (clearAnimation == null) {
            clearAnimation = animFactory.create(96, 1);
        }
        clearAnimation.frame = phase == 0 ? frame : clearAnimation.getDuration() - 1;
        clearAnimation.draw(320, 180, 3, 0, -1);
        return frame >= clearAnimation.getDuration();
    }

    /** The world map's mark on the newest stage. */
    public static void drawMarker(int x, int y) {
        if (marker == null) {
            marker = animFactory.create(98, 0);
        }
        marker.draw(x, y, 33, 0, -1);
        marker.advance();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
        syncBounds();
    }

    public void setY(int y) {
        this.y = y;
        syncBounds();
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        syncBounds();
    }

    protected void syncBounds() {
        bounds.x = x - hitHalfWidth;
        bounds.y = y - hitHeight;
        bounds.w = hitHalfWidth * 2;
        bounds.h = hitHeight;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return state;
    }

    public boolean isState(int s) {
        return state == s;
    }

    /** Entering 0 (stand) or 7 (climb) stops the figure; entering 6 (air) leaves the ground. */
    public void setState(int s) {
        if (s == 0 || s == 7) {
            dx = 0;
            dy = 0;
        }
        if (s == 6) {
            grounded = false;
        }
        state = s;
    }

    /** 1 left, 2 right. */
    public int getFacing() {
        return facing;
    }

    public boolean isFacing(int f) {
        return facing == f;
    }

    public void setFacing(int f) {
        facing = f;
    }

    public int getDx() {
        return dx;
    }

    public void setDx(int dx) {
        this.dx = dx;
    }

    public int getDy() {
        return dy;
    }

    public void setDy(int dy) {
        this.dy = dy;
    }

    public boolean isGrounded() {
        return grounded;
    }

    public void setGrounded(boolean grounded) {
        this.grounded = grounded;
    }

    /** Last direction given to the map's move: 0 none, 1 left, 2 right, 3 up, 4 down. */
    public int getMoveDirection() {
        return moveDirection;
    }

    public void setMoveDirection(int d) {
        moveDirection = d;
    }

    public boolean isMoving(int d) {
        return moveDirection == d;
    }

    public int getSpeed() {
        return speed;
    }

    /** Moves by the velocity. */
    public void update() {
        x += dx;
        y += dy;
        syncBounds();
    }

    /** The figure's current animation (its sequence in the "actor" pack). */
    public Animation getAnimation() {
        int id = getSprite() * 2 + (loops() ? 0 : 1);
        if (animation == null || animationId != id) {
            animation = animFactory.create(id / 2, id % 2);
            animationId = id;
        }
        return animation;
    }

    /** Map figures loop their sequence. */
    protected boolean loops() {
        return true;
    }

    protected int getSprite() {
        return sprite;
    }

    /** Draws at the map position less the scroll ox, oy; animate advances the animation. */
    public void draw(int ox, int oy, boolean animate) {
        Animation a = getAnimation();
        a.draw(x - ox, y - oy, 33, facing == 1 ? 2 : 0, -1);
        if (animate) {
            a.advance();
        }
    }
}
