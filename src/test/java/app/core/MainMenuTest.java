/*
 * Every test starts from curState 3, which startUp reaches by stepping one shared canvas on a 640
 * x 360 display and tapping -6 whenever state 5 or 1 waits.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import app.scene.GameScreen;

/** The main menu's jobs, frame by frame on the canvas: help, settings and the exit confirm. */
public class MainMenuTest {
	/**
	 * The canvas and game state are static and shared, so each test must end back in state 3 for
	 * the others.
	 */
	private static GameCanvas canvas;

	@BeforeClass
	public static void startUp() {
		TestDevice.init();
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		display.setDisplayRectangle(new Rectangle(0, 0, 640, 360));
		display.setDisplayPaintable(new Rectangle(0, 0, 640, 360));
		canvas = new GameCanvas();
		frames(1);
		// Allows at most 400 frames; if state 3 is not reached by then, the assert below fails.
		for (int i = 0; i < 400 && GameScreen.curState != 3; i++) {
			if (GameScreen.curState == 5 || GameScreen.curState == 1) {
				tap(-6);
			}
			frames(1);
		}
		assertEquals(3, GameScreen.curState);
	}

	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.step();
		}
	}

	/** A key or touch code pressed and released between two frames, then two frames run. */
	private static void tap(int code) {
		GameCanvas.press(code);
		GameCanvas.release(code);
		frames(2);
	}

	@Test
	public void spinnerOpensHelpAndBackReturnsToTheMenu() {
		tap(-6);
		frames(5);
		// Touch code 1001 leads from the menu to state 4, and -7 then returns to 3.
		tap(1001);
		frames(2);
		assertEquals(4, GameScreen.curState);
		tap(-7);
		frames(2);
		assertEquals(3, GameScreen.curState);
	}

	@Test
	public void settingsStepTheVolumeAndStopAtTheTop() {
		tap(-6);
		frames(5);
		tap(1003);
		frames(2);
		assertEquals(14, GameScreen.curState);
		int before = SoundManager.getSoundVolume();
		tap(-3);
		// One -3 tap lowers the volume by 20, not below 0; seven -4 taps then reach 100 and stay
		// there.
		assertEquals(Math.max(0, before - 20), SoundManager.getSoundVolume());
		for (int i = 0; i < 7; i++) {
			tap(-4);
		}
		assertEquals(100, SoundManager.getSoundVolume());
		// -6 leaves the settings state 14 for the menu.
		tap(-6);
		frames(2);
		assertEquals(3, GameScreen.curState);
	}

	@Test
	public void exitConfirmAnsweredNoStaysInTheMenu() {
		// Touch code 1020 opens the exit confirm; answering with -7 closes it and keeps state 3.
		tap(1020);
		frames(1);
		assertTrue(MessageBox.isOpen());
		tap(-7);
		frames(2);
		assertFalse(MessageBox.isOpen());
		assertEquals(3, GameScreen.curState);
	}
}
