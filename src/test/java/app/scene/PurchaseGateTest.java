/*
 * Checks that entering a level above 0 and buying gold both depend on the billing object held in
 * GameScreen.gameRender. The stock GameRender leaves levelIndex at 0 and the score unchanged,
 * while a subclass that reports every item enabled and calls the callback as active on show opens
 * level 1 and adds gold. setUp loads the store and starts a new game with levelIndex 0 before each
 * test, so both tests begin from the same state.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import app.core.GameCanvas;
import app.core.TestDevice;
import app.tutorial.SaveManager;
import ui.GameRender;

/** Levels above 0 and bought gold go through the billing SDK, which answers unpaid. */
public class PurchaseGateTest
{
    private GameScreen screen;
    private GameController game;

    @Before
    public void setUp()
    {
        TestDevice.init();
        GameCanvas.graphics = Image.createImage(640, 360).getGraphics();
        screen = new GameScreen(null);
        game = new GameController(screen);
        SaveManager.loadFromStore();
        SaveManager.newGame();
        GameController.levelIndex = 0;
    }

    @Test
    public void unpaidKeepsLevelsLockedAndGoldUnchanged()
    {
        GameScreen.gameRender = new GameRender(screen);
        game.enterLevel(1);
        assertEquals(0, GameController.levelIndex);
        int score = GameController.score;
        GameScreen.gameRender.show(1);
        assertEquals(score, GameController.score);
    }

    @Test
    public void paidOpensLevelsAndAddsGold()
    {
        // Test-only billing that answers paid.
        GameScreen.gameRender = new GameRender(screen) {
            public boolean isEnabled(int item) { return true; }
            public void show(int item) { callback.setActive(true, item); }
        };
        game.enterLevel(1);
        assertEquals(1, GameController.levelIndex);
        int score = GameController.score;
        GameScreen.gameRender.show(1);
        // Item 1 adds exactly 1000 to the score once the callback reports it active.
        assertEquals(score + 1000, GameController.score);
    }
}
