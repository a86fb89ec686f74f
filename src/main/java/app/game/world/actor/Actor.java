package app.game.world.actor;

import engine.core.anim.sprite.Animation;

/**
 * A figure of the map (player, enemy, item) and the registry of the figures' animations, which
 * come from the image pack "actor".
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

    public Actor() {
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
}
