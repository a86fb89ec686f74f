/*
 * Checks that a 50-percent red fill over a screen cleared to blue mixes the two colours inside the
 * filled rectangle and leaves the pixel just past its right edge untouched.
 */
package app.gfx;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.core.GameCanvas;
import app.core.TestDevice;

public class ImageDrawerTest {
	@Test
	public void translucentFillBlendsWithWhatIsBelow() {
		TestDevice.init();
		Image screen = Image.createImage(640, 360);
		GameCanvas.graphics = screen.getGraphics();
		GameCanvas.clearScreen(0x0000FF);
		ImageDrawer.fillAlpha(10, 10, 20, 5, 0xFF0000, 50);
		int[] px = new int[2];
		// Reads x 29 and 30 on row 14: the fill at 10,10 sized 20x5 covers x 10 to 29, so the
		// first pixel is blended (about half of 0xFF in both red and blue, within 2) and the
		// second is still pure blue.
		screen.getRGB(px, 0, 2, 29, 14, 2, 1);
		assertEquals(0x7F, px[0] >> 16 & 0xFF, 2);
		assertEquals(0x80, px[0] & 0xFF, 2);
		assertEquals(0x0000FF, px[1] & 0xFFFFFF);
	}
}
