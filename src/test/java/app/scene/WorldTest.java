package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.core.GameCanvas;
import app.core.MessageBox;
import app.core.SoundManager;
import app.core.TestDevice;
import app.game.world.actor.Button;
import app.map.MapPage;
import app.tutorial.SaveManager;
import core.engine.script.ScriptHost;

/** Level 0 played through GameController with key codes (maps 1 and 2 of src/main/resources). */
public class WorldTest
{
    private GameController game;

    @Before
    public void setUp()
    {
        TestDevice.init();
        GameCanvas.graphics = Image.createImage(640, 360).getGraphics();
        GameScreen screen = new GameScreen(null);
        screen.loadStep(0);
        screen.loadStep(10);
        game = new GameController(screen);
        screen.loader = new SceneManager(game);
        GameController.resetGame();
        // a new game: no save left in the record store by other tests
        SaveManager.clearSave();
        SaveManager.newGame();
        // the opening scene of map 1 counts as seen, so play starts at once
        SaveManager.script01Shown = true;
        game.enterLevel(0);
        for (int i = 0; i < 100 && game.state != 1; i++)
            frame(GameCanvas.NONE);
        assertEquals(1, game.state);
        assertEquals(1, GameController.mapId);
    }

    @After
    public void tearDown()
    {
        ScriptHost.stop();
        MessageBox.clearResult();
        MessageBox.close();
        SaveManager.script01Shown = false;
    }

    /** One frame as GameScreen runs it in play, with key pressed this frame (NONE for none). */
    private void frame(int key)
    {
        GameCanvas.keyCode = GameCanvas.keyPressed = GameCanvas.lastKey = key;
        GameCanvas.keyHeld = key;
        game.handleInput();
        game.update();
        game.render(GameCanvas.graphics);
    }

    /** Holds key down for n frames: pressed on the first, held on the rest. */
    private void hold(int key, int n)
    {
        for (int i = 0; i < n; i++)
        {
            GameCanvas.keyCode = GameCanvas.keyPressed = GameCanvas.lastKey = i == 0 ? key : GameCanvas.NONE;
            GameCanvas.keyHeld = key;
            game.handleInput();
            game.update();
            game.render(GameCanvas.graphics);
        }
    }

    private void place(int x, int y)
    {
        game.player.setPosition(x, y);
        game.player.setState(0);
    }

    /** A frame as GameScreen runs state 7: the game's frame, then the message box, which takes the key. */
    private void screenFrame(int key)
    {
        frame(key);
        MessageBox.paint(GameCanvas.graphics);
    }

    /** A key pressed for one frame, then a frame with none. */
    private void tap(int key)
    {
        screenFrame(key);
        screenFrame(GameCanvas.NONE);
    }

    /** Opens the world map and closes its notices with a key. */
    private void openWorldMap()
    {
        game.setNextState(11);
        for (int i = 0; i < 30; i++)
            screenFrame(MessageBox.isOpen() ? 48 : GameCanvas.NONE);
        assertEquals(11, game.state);
        assertFalse(MessageBox.isOpen());
    }

    @Test
    public void newGamePlacesPlayerOnStartFloor()
    {
        assertEquals(47, game.player.getX());
        assertEquals(320, game.player.getY());
        assertTrue(game.player.isState(0));
    }

    /** Test record mapdata/200: a 40x20 map of 20x10 cells, one tile in the cell at row 1, column 1. */
    @Test
    public void mapCellsWiderThanTallLieInTheirRowAndColumn()
    {
        MapPage page = new MapPage(190, 10, 110, null);
        page.load();
        Image image = Image.createImage(40, 20);
        GameCanvas.graphics = image.getGraphics();
        page.paint(0, 0, 0, 0, 40, 20);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 25, 15, 1, 1);
        assertEquals(0x966432, pixel[0] & 0xFFFFFF);
        image.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void fallLandsOnFloorTileOnly()
    {
        place(200, 200);
        game.player.setState(6);
        for (int i = 0; i < 30; i++)
            frame(GameCanvas.NONE);
        assertEquals(320, game.player.getY());
        assertTrue(game.player.isState(0));
        // columns 24-25 of row 16 hold no floor: the same fall goes on through
        place(500, 200);
        game.player.setState(6);
        for (int i = 0; i < 8; i++)
            frame(GameCanvas.NONE);
        assertTrue(game.player.getY() > 320);
    }

    @Test
    public void wallTileStopsWalkingRight()
    {
        place(680, 320);
        hold(-4, 20);
        // tile 41 fills column 36 (x 720-739) of row 15
        assertTrue(game.player.getX() + game.player.hitHalfWidth < 720);
        assertEquals(320, game.player.getY());
    }

    @Test
    public void climberClimbsWallOntoItsTop()
    {
        game.player.setType(29);
        place(690, 320);
        hold(-4, 10);
        assertTrue(game.player.isState(7));
        hold(-1, 1);
        assertTrue(game.player.isState(0));
        assertEquals(280, game.player.getY());
    }

    @Test
    public void jumpRisesSixtyPixelsAndLands()
    {
        place(200, 320);
        int top = 320;
        frame(-1);
        for (int i = 0; i < 20; i++)
        {
            top = Math.min(top, game.player.getY());
            frame(GameCanvas.NONE);
        }
        assertEquals(260, top);
        assertEquals(320, game.player.getY());
        assertTrue(game.player.isState(0));
    }

    @Test
    public void fallingOffTheMapRespawnsAtLastSafeSpot()
    {
        place(440, 320);
        GameController.health = 3;
        for (int i = 0; i < 20 && game.player.getY() == 320; i++)
            hold(-4, 1);
        for (int i = 0; i < 40 && game.player.getY() != 320; i++)
            frame(GameCanvas.NONE);
        // back on the floor where it last stood, just before the pit at x 480
        assertTrue(game.player.getX() > 440 && game.player.getX() < 480);
        assertEquals(320, game.player.getY());
        assertEquals(GameController.maxHealth, GameController.health);
    }

    @Test
    public void enemyContactHurtsPlayer()
    {
        Button enemy = game.gameLogic.mapWidth.enemies[0];
        place(enemy.getX(), 320);
        int before = GameController.health;
        frame(GameCanvas.NONE);
        assertEquals(before - enemy.attackPower, GameController.health);
        assertTrue(game.player.isState(5));
    }

    @Test
    public void deadPlayerFallsThroughFloorAndRespawns()
    {
        Button enemy = game.gameLogic.mapWidth.enemies[0];
        place(600, 320);
        frame(GameCanvas.NONE);
        game.player.setPosition(enemy.getX(), 319);
        game.player.setState(6);
        GameController.health = 1;
        frame(GameCanvas.NONE);
        assertEquals(0, GameController.health);
        int lowest = 0;
        for (int i = 0; i < 40 && GameController.health == 0; i++)
        {
            frame(GameCanvas.NONE);
            lowest = Math.max(lowest, game.player.getY());
        }
        assertTrue(lowest > 340);
        assertEquals(GameController.maxHealth, GameController.health);
        assertEquals(600, game.player.getX());
        assertEquals(320, game.player.getY());
    }

    @Test
    public void dumplingDefeatsEnemy()
    {
        Button enemy = game.gameLogic.mapWidth.enemies[0];
        GameController.coins = 1;
        place(enemy.getX() + 150, 320);
        game.player.setFacing(1);
        frame(53);
        for (int i = 0; i < 20; i++)
            frame(GameCanvas.NONE);
        assertEquals(0, GameController.coins);
        assertTrue(!enemy.isAlive());
    }

    @Test
    public void chestGivesItsItemFlag()
    {
        assertEquals(0, GameController.skillFlags[1]);
        place(1000, 320);
        frame(GameCanvas.NONE);
        frame(GameCanvas.NONE);
        assertEquals(13, game.state);
        for (int i = 0; i < 100 && game.state != 1; i++)
            frame(GameCanvas.NONE);
        assertEquals(1, game.state);
        assertEquals(1, GameController.skillFlags[1]);
    }

    /** Map 3 plays in form 2: the fire key jumps forward and landing on an enemy hurts it. */
    @Test
    public void stompDamagesEnemyOnMap3()
    {
        game.onLevelResult(3);
        frame(GameCanvas.NONE);
        for (int i = 0; i < 100 && game.state != 1; i++)
            frame(GameCanvas.NONE);
        assertEquals(2, game.player.getForm());
        Button enemy = game.gameLogic.mapWidth.enemies[0];
        int health = enemy.getHealth();
        place(enemy.getX() - 40, 320);
        game.player.setFacing(2);
        for (int i = 0; i < 12 && enemy.getHealth() == health; i++)
            frame(i == 0 ? 53 : GameCanvas.NONE);
        assertTrue(enemy.getHealth() < health);
    }

    @Test
    public void exitsLeadToNextMapThenClearLevelToWorldMap()
    {
        place(1200, 320);
        frame(GameCanvas.NONE);
        frame(GameCanvas.NONE);
        assertEquals(10, game.state);
        for (int i = 0; i < 100 && game.state != 1; i++)
            frame(GameCanvas.NONE);
        assertEquals(2, GameController.mapId);
        assertEquals(640, game.gameLogic.mapWidth.getWidth());
        place(560, 320);
        frame(GameCanvas.NONE);
        for (int i = 0; i < 100 && (GameController.mapId != 3 || game.state != 1); i++)
            frame(i % 2 == 0 ? 53 : GameCanvas.NONE);
        assertEquals(3, GameController.mapId);
        place(560, 320);
        frame(GameCanvas.NONE);
        for (int i = 0; i < 200 && game.state != 11; i++)
            frame(i % 2 == 0 ? 53 : GameCanvas.NONE);
        assertEquals(11, game.state);
        assertEquals(1, SaveManager.savedStage);
    }

    /** World map: 5 enters nothing once the cursor has left stage 0, and stage 0 once back; -7 asks for the main menu. */
    @Test
    public void worldMapCursorEntersReachedStageAndBackOpensMainMenu()
    {
        openWorldMap();
        hold(-4, 2);
        tap(53);
        assertEquals(11, game.state);
        hold(-3, 2);
        tap(53);
        assertEquals(10, game.state);
        for (int i = 0; i < 100 && game.state != 1; i++)
            frame(GameCanvas.NONE);
        assertEquals(1, GameController.mapId);
        openWorldMap();
        tap(-7);
        GameController.gameScreen.applyPendingState();
        assertEquals(3, GameScreen.curState);
    }

    /** Pause list: continue returns to play; the last row, back to the main menu, asks first and yes goes there. */
    @Test
    public void pauseListContinuesOrConfirmsBackToMainMenu()
    {
        tap(-6);
        assertEquals(2, game.state);
        tap(53);
        assertEquals(1, game.state);
        tap(-6);
        tap(-1);
        tap(53);
        assertTrue(MessageBox.isOpen());
        assertEquals(2, game.state);
        tap(-6);
        GameController.gameScreen.applyPendingState();
        assertEquals(3, GameScreen.curState);
    }

    /**
     * Tab menu: 3 and 1 flip the pages round, the slate page goes back to the menu, and the return badge used on the items
     * page leads to the world map.
     */
    @Test
    public void tabMenuPagesFlipAndReturnBadgeOpensWorldMap()
    {
        // the items page takes keys only while the game screen is in play (7)
        GameScreen.curState = 7;
        GameController.flags[4] = 2;
        tap(-7);
        tap(53);
        assertEquals(4, game.state);
        int[] pages = { 5, 6, 7, 8, 4 };
        for (int i = 0; i < pages.length; i++)
        {
            tap(51);
            assertEquals(pages[i], game.state);
        }
        tap(49);
        tap(-7);
        assertEquals(3, game.state);
        tap(-4);
        tap(53);
        assertEquals(5, game.state);
        // down a row to slot 4, the badge; use it and say yes
        tap(-2);
        tap(53);
        assertTrue(MessageBox.isOpen());
        tap(-6);
        screenFrame(GameCanvas.NONE);
        assertEquals(11, game.state);
        assertEquals(1, GameController.flags[4]);
    }

    /**
     * Hints: the boots' notice shows once, then their hint; map 1 entered again neither restarts its movement hint, seen on
     * the first entry, nor gives the boots again.
     */
    @Test
    public void itemNoticeShowsOnceAndSeenHintsStaySeen()
    {
        assertEquals(0, StageHints.getStage());
        place(1000, 320);
        int notices = 0;
        for (int i = 0; i < 100 && (notices == 0 || game.state != 1 || MessageBox.isOpen()); i++)
        {
            boolean open = MessageBox.isOpen();
            screenFrame(open ? 48 : GameCanvas.NONE);
            if (!open && MessageBox.isOpen())
                notices++;
        }
        assertEquals(1, notices);
        assertEquals(6, StageHints.getStage());
        game.onLevelResult(1);
        screenFrame(GameCanvas.NONE);
        for (int i = 0; i < 100 && game.state != 1; i++)
            screenFrame(GameCanvas.NONE);
        assertEquals(6, StageHints.getStage());
        place(1000, 320);
        screenFrame(GameCanvas.NONE);
        screenFrame(GameCanvas.NONE);
        assertFalse(MessageBox.isOpen());
        assertEquals(1, game.state);
    }

    /** Music per state: the pause list stops the level's music, the world map starts its own. */
    @Test
    public void musicFollowsTheGameState()
    {
        assertTrue(SoundManager.isPlaying());
        tap(-6);
        assertFalse(SoundManager.isPlaying());
        game.setNextState(11);
        frame(GameCanvas.NONE);
        assertTrue(SoundManager.isPlaying());
    }
}
