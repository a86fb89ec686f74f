package app.game.world.actor;

import app.map.MapView;
import app.scene.Rect;
import app.stage.view.MapScene;

/**
 * A map figure that moves by itself: an enemy (walks its ledge, turns at walls and edges; kind 2
 * also shoots), a moving platform (kinds 25 and 39, started when the player lands on it), the
 * chaser of the flying maps (kind 8), a script actor (no map), or an enemy bullet.
 */
public class Button extends Actor {

    /** Enemy bullets. */
    public static Button[] bullets = new Button[8];

    /** Top surface of a platform (kinds 25, 39). */
    public Rect platformBounds;
    public int attackPower = 1;
    private final int kind;
    private final int spawnX;
    private final int spawnY;
    private final boolean onMap;
    private int health;
    private int hitTimer;
    private int deathTimer;
    private int timer;
    private boolean mustKill;
    private boolean bullet;
    private boolean expired;
    private int distance;

    /** A map figure; x, y is where its feet stand. */
    public Button(int kind, int x, int y, MapView view) {
        super(30 + kind % 10, x, y, 12, 30);
        this.kind = kind;
        spawnX = x;
        spawnY = y;
        onMap = true;
        speed = kind == 8 ? 6 : 2;
        health = isArmored() ? 10 : 3;
        if (isPlatform()) {
            platformBounds = new Rect(x - 30, y, 60, 10);
            hitHeight = 0;
            sprite = 39;
            syncBounds();
        }
    }

    /** A script actor. */
    public Button(int kind, int x, int y) {
        super(30 + kind % 10, x, y, 12, 30);
        this.kind = kind;
        spawnX = x;
        spawnY = y;
        onMap = false;
        health = 1;
    }

    private boolean isPlatform() {
        return kind == 25 || kind == 39;
    }

    public int getKind() {
        return kind;
    }

    /** A must-kill enemy keeps the map's exit shut while it lives. */
    public void setMustKill(boolean mustKill) {
        this.mustKill = mustKill;
    }

    public boolean isBusy() {
        return mustKill && health > 0;
    }

    public boolean isArmored() {
        return kind >= 20 && !isPlatform();
    }

    public boolean isActive() {
        return health > 0 || deathTimer > 0;
    }

    public boolean isHidden() {
        return !isActive();
    }

    public boolean isAlive() {
        return health > 0;
    }

    public boolean canBeHit() {
        return health > 0 && hitTimer == 0 && !isPlatform();
    }

    public int getHealth() {
        return health;
    }

    public void damage(int amount, int multiplier) {
        if (!canBeHit()) {
            return;
        }
        health -= amount * multiplier;
        hitTimer = 8;
        if (health <= 0) {
            deathTimer = 12;
        }
    }

    /** Back to the start (when the player respawns); the defeated stay defeated. */
    public void reset() {
        if (health > 0) {
            setPosition(spawnX, spawnY);
            setState(0);
            timer = 0;
        }
    }

    protected boolean loops() {
        return onMap || state == 0;
    }

    public void update(MapScene logic, Player player) {
        if (bullet) {
            x += dx;
            distance += Math.abs(dx);
            syncBounds();
            int tile = logic.tileIdAt(this, 0, -hitHeight / 2);
            if (distance > Player.getShotRange(kind) || tile == 4 || tile == 41 || tile == 42 || tile == 97 || tile == 98) {
                expired = true;
            }
            if (!expired && Rect.intersects(bounds, player.bounds)) {
                player.hurt(attackPower, facing);
                expired = true;
            }
            return;
        }
        if (hitTimer > 0) {
            hitTimer--;
        }
        if (health <= 0) {
            if (deathTimer > 0) {
                deathTimer--;
            }
            return;
        }
        timer++;
        if (isPlatform()) {
            // Once started it goes to and fro, 90 px each way.
            if (state == 1) {
                x += facing == 2 ? speed : -speed;
                if (Math.abs(x - spawnX) >= 90) {
                    facing = facing == 2 ? 1 : 2;
                }
                platformBounds.moveTo(x - 30, y);
                syncBounds();
            }
            return;
        }
        if (kind == 8) {
            x += speed;
            syncBounds();
            return;
        }
        int ahead = facing == 2 ? hitHalfWidth + speed : -hitHalfWidth - speed;
        int wall = logic.tileIdAt(this, ahead, -10);
        if (logic.tileIdAt(this, ahead, 0) == -1 || wall == 4 || wall == 41 || wall == 42 || wall == 97 || wall == 98) {
            facing = facing == 2 ? 1 : 2;
        } else {
            x += facing == 2 ? speed : -speed;
            syncBounds();
        }
        if (kind == 2 && timer % 60 == 0 && Math.abs(player.getX() - x) < 320) {
            shoot(player.getX() < x ? 1 : 2);
        }
    }

    private void shoot(int direction) {
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i] == null) {
                Button b = new Button(kind, x, y - 10, null);
                b.bullet = true;
                b.sprite = 62;
                b.hitHalfWidth = 5;
                b.hitHeight = 10;
                b.facing = direction;
                b.dx = direction == 2 ? 6 : -6;
                b.syncBounds();
                bullets[i] = b;
                return;
            }
        }
    }

    /** A bullet that has hit something. */
    public boolean isExpired() {
        return expired;
    }

    /** How far a bullet has flown. */
    public int getDistance() {
        return distance;
    }

    public void draw(int ox, int oy, boolean animate) {
        if (isActive() && hitTimer / 2 % 2 == 0) {
            super.draw(ox, oy, animate);
        }
    }
}
