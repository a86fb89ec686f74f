/*
 * Runs level 0's Lua scripts through SceneManager and checks how they interact with dialogs,
 * confirm boxes and mission tasks. Each test loads a script by index, starts a named function with
 * runScript, then drives it with frame, which sets the key, resumes an idle script, updates and
 * draws the scene and paints the message box in that order. tearDown stops the script host, clears
 * any message box result and closes the box, so no script or box carries over to the next test.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.core.GameCanvas;
import app.core.MessageBox;
import app.core.TestDevice;
import app.res.PackFile;
import core.engine.script.ScriptEvents;
import core.engine.script.ScriptHost;
import se.krka.kahlua.vm.LuaState;

/** Level 0's scripts, run frame by frame as GameController runs them in play. */
public class SceneManagerTest
{
    private GameController game;
    private SceneManager scenes;

    @Before
    public void setUp()
    {
        TestDevice.init();
        GameCanvas.graphics = Image.createImage(640, 360).getGraphics();
        game = new GameController(null);
        game.state = 1;
        scenes = new SceneManager(game);
    }

    @After
    public void tearDown()
    {
        ScriptHost.stop();
        MessageBox.clearResult();
        MessageBox.close();
    }

    /** One frame of play: the script step, then the drawing that reads the key. */
    private void frame(int key)
    {
        GameCanvas.keyCode = GameCanvas.lastKey = key;
        // The key is set before resuming, updating and drawing, so the scene sees the same key
        // throughout the frame.
        SceneManager.resumeIfIdle(game);
        scenes.updateFrame();
        scenes.drawScene();
        MessageBox.paint(GameCanvas.graphics);
    }

    /** Pages through the open dialog with key 5 until it closes, then lets the script go on. */
    private void closeDialog()
    {
        // Eight keyless frames come before paging starts; after the dialog closes, one more
        // keyless frame lets the resumed script go on.
        for (int i = 0; i < 8; i++)
            frame(GameCanvas.NONE);
        while (SceneManager.isDialogActive())
            frame(53);
        frame(GameCanvas.NONE);
    }

    @Test
    public void scriptWaitsForItsDialogToClose()
    {
        assertTrue(scenes.loadScript(0));
        SceneManager.runScript("scene_00()");
        frame(GameCanvas.NONE);
        assertTrue(SceneManager.isDialogActive());
        // Twenty idle frames leave portrait 0 showing and the Lua state still waiting, so the
        // script does not advance by itself; only closing the dialog moves it on to portrait 1.
        for (int i = 0; i < 20; i++)
            frame(GameCanvas.NONE);
        assertEquals(0, SceneManager.getPortraitId());
        assertTrue(LuaState.getbWait());
        closeDialog();
        assertTrue(SceneManager.isDialogActive());
        assertEquals(1, SceneManager.getPortraitId());
    }

    @Test
    public void confirmResumesTheScriptWithTheAnswer() throws Exception
    {
        assertTrue(scenes.loadScript(1));
        SceneManager.runScript("area_3()");
        frame(GameCanvas.NONE);
        assertTrue(MessageBox.isOpen());
        assertTrue(ScriptHost.isRunning());
        // -6 answers the confirm box; on the next frame the script records 1 for event 1,
        // finishes, and sets the controller's private nextState to 9, which is read by reflection.
        frame(-6);
        frame(GameCanvas.NONE);
        assertEquals(1, ScriptEvents.get(1));
        assertFalse(ScriptHost.isRunning());
        Field next = GameController.class.getDeclaredField("nextState");
        next.setAccessible(true);
        assertEquals(9, next.getInt(game));
    }

    @Test
    public void taskCompletesAtItsCountAndPaysOnce()
    {
        // Tasks are loaded from the raw pack and the counters zeroed before level 0 starts, so
        // task 0 begins from a count of 0.
        GameScreen.rawResources = PackFile.open("raw", 0);
        MissionState.loadTasks();
        MissionState.counters = new int[10];
        MissionState.startLevel(0);
        assertTrue(scenes.loadScript(1));
        SceneManager.runScript("area_1()");
        closeDialog();
        assertEquals(1, MissionState.currentLevel);
        // Task 0 needs two increments: after the first, checkTaskComplete leaves taskDone at 0;
        // after the second, it sets it to 1.
        MissionState.incrementCounter(0);
        MissionState.checkTaskComplete();
        assertEquals(0, MissionState.taskDone);
        MissionState.incrementCounter(0);
        MissionState.checkTaskComplete();
        assertEquals(1, MissionState.taskDone);

        int score = GameController.score;
        SceneManager.runScript("area_1()");
        // With the task done, running area_1 pays taskValues[0] at once, before any frame; the
        // keyed frames and the dialog then move to level 2, and a third run ends the script
        // without paying again.
        assertEquals(score + MissionState.taskValues[0], GameController.score);
        frame(GameCanvas.NONE);
        frame(53);
        frame(GameCanvas.NONE);
        closeDialog();
        assertEquals(2, MissionState.currentLevel);
        SceneManager.runScript("area_1()");
        closeDialog();
        assertFalse(ScriptHost.isRunning());
        assertEquals(score + MissionState.taskValues[0], GameController.score);
    }
}
