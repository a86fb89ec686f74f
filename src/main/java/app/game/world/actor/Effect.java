package app.game.world.actor;

import app.scene.GameController;
import engine.core.anim.sprite.Animation;

/**
 * A chest holding an item (0 empty, 1 small cake, 2 big cake, 3 energy, 4 dumplings, 5 slate,
 * 6 air boots, 7 insect rod, 8 fishing rod, 9 magic hand; 102 and 103 are 2 and 3 kept locked
 * until the map is cleared) or, with item 14, the exit door. The statics hold the popup shown when
 * a chest opens and the script's effect animation.
 */
public class Effect extends Actor {

    /** Script effects (pack "effect"). */
    public static final Animation.Factory factory = new Animation.Factory("effect");
    /** The script's running effect and where it is drawn. */
    public static Animation current;
    public static int offsetX;
    public static int offsetY;
    /** The popup over an opened chest, at screen position popupX, popupY. */
    public static Animation itemPopup;
    public static int popupX;
    public static int popupY;

    private final int item;
    private boolean open;
    private boolean visible = true;
    private int openTimer;

    public Effect(int item, int x, int y) {
        super(item == 14 ? 50 : 40, x, y, 15, 30);
        this.item = item;
    }

    public int getItem() {
        return item;
    }

    public boolean isLocked() {
        return item >= 100;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isOpen() {
        return open;
    }

    /** Opens the chest and starts the popup at the given screen position. */
    public void open(int screenX, int screenY) {
        open = true;
        openTimer = 0;
        sprite = 42;
        popupX = screenX;
        popupY = screenY;
        itemPopup = animFactory.create(70, 1);
    }

    public void update() {
        if (open) {
            openTimer++;
        }
    }

    /** Ticks since the chest opened. */
    public int getOpenTimer() {
        return openTimer;
    }

    /** Takes the item: it goes away and its gain is applied. */
    public void collect() {
        visible = false;
        switch (item) {
        case 1:
            GameController.health += 2;
            break;
        case 2:
        case 102:
            GameController.maxHealth += 2;
            GameController.health = GameController.maxHealth;
            break;
        case 3:
        case 103:
            GameController.maxEnergy += 10;
            GameController.energy = GameController.maxEnergy;
            break;
        case 4:
            GameController.coins += 5;
            break;
        case 6:
            GameController.skillFlags[1] = 1;
            break;
        case 7:
            GameController.skillFlags[2] = 1;
            break;
        case 8:
            GameController.itemFlags[2] = 1;
            break;
        case 9:
            GameController.itemFlags[1] = 1;
            break;
        default:
            break;
        }
        GameController.clampStats();
    }

    public void draw(int ox, int oy, boolean animate) {
        if (visible) {
            super.draw(ox, oy, animate);
        }
    }

    /** Starts the popup n of the restart question (state 16) in the middle of the screen. */
    public static void prepare(int n) {
        popupX = 320;
        popupY = 150;
        itemPopup = animFactory.create(74 + n, 1);
    }

    public static boolean isPopupDone() {
        return itemPopup == null || itemPopup.isFinished();
    }
}
