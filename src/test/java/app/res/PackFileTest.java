/*
 * Exercises PackFile against the test pack described below: reading an entry as text, as a stream
 * limited to that entry and as a byte array; selecting frames, including a missing one; and
 * recolouring palette frames. The class set-up runs once, before any test, giving the device and a
 * 640x360 drawing target that frame loading and drawing use.
 */
package app.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.core.GameCanvas;
import app.core.TestDevice;

/**
 * Pack "enginetest": entry 0 is a text row, frame 0 a 3x2 palette PNG, frame 1 is missing, frame 2
 * a 1x1 PNG without a palette.
 */
public class PackFileTest {
	@BeforeClass
	public static void device() {
		TestDevice.init();
		GameCanvas.graphics = Image.createImage(640, 360).getGraphics();
	}

	@Test
	public void entryIsReadAsTextAndAsABoundedStream() throws Exception {
		PackFile pack = PackFile.open("enginetest", 0);
		assertEquals("名字|说明|100\n第二行\n", pack.loadEntry(0));
		DataInputStream in = pack.openEntry(0);
		byte[] all = new byte[64];
		// One read into a 64-byte buffer must return exactly the entry's byte length, and the next
		// read must report end of stream, so the stream stops at the entry's end.
		int n = in.read(all);
		assertEquals(pack.readBytes(0).length, n);
		assertEquals(-1, in.read());
		// An entry that is not in the pack reads as an empty array rather than failing.
		assertEquals(0, pack.readBytes(5).length);
	}

	@Test
	public void frameIsLoadedAndAMissingFrameSelectsNull() {
		PackFile pack = PackFile.open("enginetest", -1);
		pack.setFrame(0);
		assertNotNull(pack.image);
		assertEquals(3, pack.frameWidth(0));
		assertEquals(2, pack.getFrameHeight(0));
		// Selecting the missing frame 1 sets the image to null and its width to 0, and drawing
		// afterwards must not throw.
		pack.setFrame(1);
		assertNull(pack.image);
		assertEquals(0, pack.frameWidth(1));
		pack.draw(10, 10, 20);
	}

	@Test
	public void paletteFrameSwapsColoursByRectTable() {
		PackFile pack = PackFile.open("enginetest", -1);
		pack.selectWithAlpha(0, (byte) 0);
		int[] px = new int[2];
		pack.image.getRGB(px, 0, 2, 0, 0, 2, 1);
		// Palette index 0 makes the rect table swap the frame's colours, so these pixels differ
		// from the plain frame checked at the end.
		assertEquals(4194424, px[0] & 0xFFFFFF);
		assertEquals(1900854, px[1] & 0xFFFFFF);
		pack.selectWithAlpha(0, (byte) 100);
		pack.image.getRGB(px, 0, 2, 0, 0, 2, 1);
		// With 100 as the alpha argument the first pixel's low byte becomes (0x2A + 0x3C) / 3,
		// that is 102 / 3 = 34.
		assertEquals((0x2A + 0x3C) / 3, px[0] & 0xFF);
		pack.setFrame(0);
		pack.image.getRGB(px, 0, 2, 0, 0, 2, 1);
		// setFrame restores the unswapped PNG, whose first pixel is 0x002A3C, so the colours above
		// came only from the palette swap.
		assertEquals(0x2A3C, px[0] & 0xFFFFFF);
	}

	@Test
	public void frameWithoutPaletteIsDrawnAsItIsInAnyPalette() {
		PackFile pack = PackFile.open("enginetest", -1);
		// Frame 2 has no palette, so both selectWithAlpha overloads, with and without the extra
		// argument, must still yield an image.
		pack.selectWithAlpha(2, (byte) 1);
		assertNotNull(pack.image);
		pack.selectWithAlpha(2, (byte) 100, 50);
		assertNotNull(pack.image);
	}
}
