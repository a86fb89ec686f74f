/*
 * Checks MessageBox against latched keys: a confirm answered with -6 or -7, and an info box that
 * closes on its own after its frame count. Before each test, any result, open box and keys are
 * cleared.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MessageBoxTest {
	@BeforeClass
	public static void device() {
		TestDevice.init();
		// Painting needs GameCanvas.graphics, so a 640 x 360 offscreen image stands in for the
		// screen.
		GameCanvas.graphics = Image.createImage(640, 360).getGraphics();
	}

	@Before
	public void clean() {
		MessageBox.clearResult();
		MessageBox.close();
		GameCanvas.resetKeys();
	}

	/** One frame: the key pressed since the last one is latched, then the box paints. */
	private static void frame(int key) {
		if (key != GameCanvas.NONE) {
			GameCanvas.press(key);
			GameCanvas.release(key);
		}
		GameCanvas.latchKeys();
		MessageBox.paint(GameCanvas.graphics);
	}

	@Test
	public void confirmAnsweredYesWithTheLeftSoftKey() {
		// -6 is latched before the box opens, so the test can show that it does not count as the
		// answer.
		GameCanvas.press(-6);
		GameCanvas.latchKeys();
		MessageBox.showConfirm("确认退出游戏？", "是", "否");
		MessageBox.paint(GameCanvas.graphics);
		assertFalse("the key that opened the box does not answer it", MessageBox.isConfirmed());
		MessageBox.close();
		assertTrue("close() keeps an unanswered confirm", MessageBox.isOpen());
		frame(-6);
		assertTrue(MessageBox.isConfirmed());
		assertTrue(MessageBox.isOpen());
		// Clearing the answered result is what finally closes the box.
		MessageBox.clearResult();
		assertFalse(MessageBox.isOpen());
	}

	@Test
	public void confirmAnsweredNoWithTheRightSoftKey() {
		MessageBox.showConfirm("是否重新开始？", "是", "否");
		frame(GameCanvas.NONE);
		frame(-7);
		assertTrue(MessageBox.isCancelled());
		assertFalse(MessageBox.isConfirmed());
	}

	@Test
	public void infoBoxClosesAfterItsFramesWithoutAnAnswer() {
		// A 2-frame info box stays open after the first painted frame and is closed after the
		// second.
		MessageBox.showInfo("金币不足！", 2);
		frame(GameCanvas.NONE);
		assertTrue(MessageBox.isOpen());
		frame(GameCanvas.NONE);
		assertFalse(MessageBox.isOpen());
		assertFalse(MessageBox.isConfirmed() || MessageBox.isCancelled());
	}
}
