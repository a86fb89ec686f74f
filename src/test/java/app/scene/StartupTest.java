package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import app.core.GameCanvas;
import app.core.SoundManager;
import app.core.TestDevice;

/** Start-up as the device runs it: STA.startApp(), then the canvas thread's frames up to the main menu; pause and resume. */
public class StartupTest
{
    @Test
    public void startAppReachesMainMenu() throws Exception
    {
        TestDevice.init();
        // The device of the README's start command: a 640x360 screen.
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, 640, 360));
        display.setDisplayPaintable(new Rectangle(0, 0, 640, 360));
        STA midlet = new STA();
        // As the emulator's launcher does: the running MIDlet's class loads the resources.
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        Field field = STA.class.getDeclaredField("gameCanvas");
        field.setAccessible(true);
        GameCanvas canvas = (GameCanvas) field.get(null);
        Method press = GameCanvas.class.getDeclaredMethod("keyPressed", int.class);
        Method release = GameCanvas.class.getDeclaredMethod("keyReleased", int.class);
        press.setAccessible(true);
        release.setAccessible(true);
        boolean prompted = false;
        long end = System.currentTimeMillis() + 30000;
        while (!(prompted && GameScreen.curState == 3) && System.currentTimeMillis() < end)
        {
            // The sound prompt (5) and the title (1) wait for a key: -6 turns sound on.
            if (GameScreen.curState == 5 || GameScreen.curState == 1)
            {
                prompted = true;
                press.invoke(canvas, new Object[] { Integer.valueOf(-6) });
                Thread.sleep(100);
                release.invoke(canvas, new Object[] { Integer.valueOf(-6) });
            }
            Thread.sleep(100);
        }
        assertEquals(3, GameScreen.curState);
        // Pausing the MIDlet pauses the menu music; starting it again resumes it on the same canvas.
        assertTrue(SoundManager.isPlaying());
        midlet.pauseApp();
        assertFalse(SoundManager.isPlaying());
        midlet.startApp();
        assertTrue(SoundManager.isPlaying());
        assertSame(canvas, field.get(null));
        // Ends the canvas loop, as the menu's exit does, so no frame runs during other tests.
        GameCanvas.quit();
        // The exit hands the emulator to its launcher; a MIDlet is made current again so later tests load images by name.
        MIDletBridge.setCurrentMIDlet(new STA());
        // Came through the title, with sound switched on at the prompt and the stage names loaded.
        assertEquals(1, GameScreen.prevState);
        assertEquals(20, SoundManager.getSoundVolume());
        assertEquals(12, GameScreen.store.size());
    }
}
