package app.game.world.actor;

import app.map.MapView;
import app.scene.GameController;
import app.scene.Rect;
import app.stage.view.MapScene;
import engine.core.anim.sprite.Animation;

/**
 * The player. Type 0, 1 or 29 is the role (29 climbs walls), form 0 normal, 1 flying, 2 jumps at
 * enemies. Actions (states): 0 stand, 1 walk, 4 magic hand, 5 hurt, 6 air, 7 climb, 8 fishing.
 * The player's shots are kept in the static arrays.
 */
public class Player extends Actor {

    public static Rect[] shots = new Rect[4];
    public static boolean[] shotUsed = new boolean[4];
    /** 0 dumpling, 1 role 1's shot, 101 magic hand (opens chests). */
    public static int[] shotTypes = new int[4];
    public static boolean[] shotPowered = new boolean[4];
    private static int[] shotDx = new int[4];
    private static int[] shotDistance = new int[4];
    public static int attackCooldown;
    /** Plays over the last heart when the player is hurt. */
    public static Animation heartEffect;

    /** Stomp box under the feet (form 2). */
    public final Rect attackBounds = new Rect(0, 0, 0, 0);
    private int type;
    private int form;
    private int rideState;
    private int flash;
    private int actionTimer;
    private boolean airJumped;
    private boolean active;

    public Player() {
        super(0, 0, 0, 10, 36);
        speed = 6;
    }

    public int getType() {
        return type;
    }

    public int getCharacterId() {
        return type;
    }

    public int getMode() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getForm() {
        return form;
    }

    public void setForm(int form) {
        this.form = form;
    }

    public int getAction() {
        return state;
    }

    public boolean hasFlag(int s) {
        return isState(s);
    }

    /**
     * A second setState(6) in the air uses up the double jump; landing gives it back. Leaving the
     * ground also leaves a platform.
     */
    public void setState(int s) {
        if (s == 6) {
            airJumped = state == 6;
            rideState = 0;
        }
        if (s == 0) {
            airJumped = false;
        }
        super.setState(s);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void stop() {
        setState(0);
    }

    public void setFlash(int ticks) {
        flash = ticks;
    }

    public int getRideState() {
        return rideState;
    }

    public void setRideState(int s) {
        rideState = s;
    }

    public int getBottom() {
        return y;
    }

    public void setVelocityX(int v) {
        dx = v;
    }

    public int getVelocityY() {
        return dy;
    }

    public void setVelocityY(int v) {
        dy = v;
    }

    public boolean isLanded() {
        return grounded;
    }

    /** Point half a body ahead at head height (the climber's ledge test). */
    public int getProbeX() {
        return x + (facing == 2 ? hitHalfWidth : -hitHalfWidth);
    }

    public int getProbeY() {
        return y - hitHeight;
    }

    /** In the air, role 0 with the air boots jumps once more. */
    public boolean canJump() {
        return state == 6 && type == 0 && GameController.skillFlags[1] == 1 && !airJumped;
    }

    public boolean canAttack() {
        return active && type != 29 && actionTimer <= 0 && state != 5;
    }

    /**
     * 53 or -5: role 0 throws a dumpling (one coin), role 1 shoots; 57 the magic hand; 55 fishing.
     */
    public void attack(int key) {
        if (key == 57) {
            setState(4);
            actionTimer = 8;
            fire(101, false);
        } else if (key == 55) {
            setState(8);
            actionTimer = 20;
        } else if (type == 0) {
            GameController.coins--;
            fire(0, false);
        } else {
            fire(1, GameController.hasBoost());
        }
        attackCooldown = GameController.cooldownSteps[type == 0 ? 0 : (type == 1 ? 1 : 2)];
    }

    private void fire(int kind, boolean powered) {
        for (int i = 0; i < shots.length; i++) {
            if (shots[i] == null) {
                shots[i] = new Rect(x - 6, y - hitHeight / 2 - 6, 12, 12);
                shotUsed[i] = false;
                shotTypes[i] = kind;
                shotPowered[i] = powered;
                shotDx[i] = facing == 2 ? 10 : -10;
                shotDistance[i] = 0;
                return;
            }
        }
    }

    /** Loses health and is knocked away from the enemy, unless still blinking from a hit. */
    public void hurt(int power, int fromFacing) {
        if (flash > 0 || state == 5) {
            return;
        }
        GameController.health -= power;
        setState(5);
        grounded = false;
        dy = -12;
        dx = fromFacing == 2 ? 4 : -4;
        moveDirection = fromFacing;
        flash = 25;
        heartEffect = animFactory.create(72, 1);
    }

    public boolean isAnimationDone() {
        return actionTimer <= 0;
    }

    public void update() {
        if (flash > 0) {
            flash--;
        }
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (state == 4 || state == 8) {
            if (actionTimer > 0) {
                actionTimer--;
            } else {
                setState(0);
            }
        } else if (actionTimer > 0) {
            actionTimer--;
        }
        super.update();
    }

    public void postUpdate() {
        syncBounds();
        attackBounds.moveTo(x - hitHalfWidth, y - 10);
        attackBounds.w = hitHalfWidth * 2;
        attackBounds.h = 14;
    }

    protected int getSprite() {
        return type == 0 ? 0 : (type == 1 ? 10 : 20);
    }

    public void draw(int ox, int oy, boolean animate) {
        // While blinking after a hit, every other pair of frames is skipped.
        if (flash / 2 % 2 == 0) {
            super.draw(ox, oy, animate);
        }
    }

    /** The player, animated. */
    public void drawEffects(int ox, int oy) {
        draw(ox, oy, true);
    }

    /** Draws the live shots and the enemies' bullets. */
    public static void drawShots(int ox, int oy) {
        for (int i = 0; i < shots.length; i++) {
            if (shots[i] != null) {
                Animation a = animFactory.create(60, 0);
                a.draw(shots[i].x + 6 - ox, shots[i].y + 6 - oy, 3, 0, -1);
            }
        }
        for (int i = 0; i < Button.bullets.length; i++) {
            if (Button.bullets[i] != null && !Button.bullets[i].isExpired()) {
                Button.bullets[i].draw(ox, oy, true);
            }
        }
    }

    public static void clearShots() {
        for (int i = 0; i < shots.length; i++) {
            shots[i] = null;
        }
    }

    /** Marks shot i spent: kind 1 by an enemy, 2 by a chest. */
    public static void consumeShot(int i, int kind) {
        shotUsed[i] = true;
    }

    /** Moves the shots; spent ones and those past their range go. */
    public static void updateShots() {
        for (int i = 0; i < shots.length; i++) {
            if (shots[i] != null) {
                if (shotUsed[i] || shotDistance[i] > getShotRange(shotTypes[i])) {
                    shots[i] = null;
                } else {
                    shots[i].x += shotDx[i];
                    shotDistance[i] += Math.abs(shotDx[i]);
                }
            }
        }
    }

    /** Shots stop at walls and solid blocks. */
    public static void checkWorld(MapScene logic) {
        MapView view = logic.mapWidth;
        for (int i = 0; i < shots.length; i++) {
            if (shots[i] != null) {
                int tile = view.getTile(logic.rowOf(shots[i].y + 6), logic.columnOf(shots[i].x + 6));
                if (tile == 4 || tile == 41 || tile == 42 || tile == 97 || tile == 98) {
                    shots[i] = null;
                }
            }
        }
    }

    /** How far a shot of this kind flies, in pixels. */
    public static int getShotRange(int kind) {
        switch (kind) {
        case 0:
            return 200;
        case 1:
            return 80;
        case 101:
            return 120;
        default:
            return 320;
        }
    }
}
