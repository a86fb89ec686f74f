/*
 * Tests GameCanvas on the test device: flushed record values read back after a reopen, and a touch
 * area turns a tap into its key code for one latched frame, while a held touch stays in keyHeld.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameCanvasTest {
	@BeforeClass
	public static void device() {
		TestDevice.init();
	}

	@Test
	public void recordValuesSurviveFlushAndReopen() {
		GameCanvas.open();
		GameCanvas.write(1, 17, 0);
		GameCanvas.write(300, 82, 0);
		GameCanvas.write(-5, 164, 0);
		GameCanvas.write(7, 385, 3);
		GameCanvas.write(9, 385, 4);
		GameCanvas.flush();
		// This write comes after the flush, so the reopen below reads back the flushed 300.
		GameCanvas.write(0, 82, 0);
		GameCanvas.open();
		assertEquals(1, GameCanvas.read(17, 0));
		assertEquals(300, GameCanvas.read(82, 0));
		assertEquals(-5, GameCanvas.read(164, 0));
		assertEquals(7, GameCanvas.read(385, 3));
		assertEquals(9, GameCanvas.read(385, 4));
		// Index 2 under 385 was never written and reads 0.
		assertEquals(0, GameCanvas.read(385, 2));
	}

	@Test
	public void tapOnATouchAreaIsThatKeyForOneFrame() {
		GameCanvas canvas = new GameCanvas();
		GameCanvas.addTouchArea(53, 0, 0, 640, 360);
		// This area lies inside the full-screen area 53; a tap at 600,320 falls in both and gives
		// -7.
		GameCanvas.addTouchArea(-7, 590, 310, 50, 50);
		GameCanvas.publishTouchAreas();
		canvas.pointerPressed(600, 320);
		canvas.pointerReleased(600, 320);
		GameCanvas.latchKeys();
		assertEquals(-7, GameCanvas.keyCode);
		assertEquals(-7, GameCanvas.keyPressed);
		assertEquals(-7, GameCanvas.keyHeld);
		GameCanvas.latchKeys();
		assertEquals(GameCanvas.NONE, GameCanvas.keyCode);
		assertEquals(GameCanvas.NONE, GameCanvas.keyHeld);
		canvas.pointerPressed(100, 100);
		// Two latches with the pointer still down: keyCode is empty by the second, but keyHeld
		// keeps 53.
		GameCanvas.latchKeys();
		GameCanvas.latchKeys();
		assertEquals(GameCanvas.NONE, GameCanvas.keyCode);
		assertEquals("a touch held down stays held", 53, GameCanvas.keyHeld);
		canvas.pointerReleased(100, 100);
	}
}
