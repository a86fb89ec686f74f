package app.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.GameCanvas;

/** Draws image regions and translucent fills on the screen graphics. */
public final class ImageDrawer {
	private static int[] row;
	private static Image rowImage;
	private static int rowArgb;

	private ImageDrawer() {
	}

	/** Allocates the fill buffer: one screen row. */
	public static void init() {
		row = new int[GameCanvas.WIDTH];
	}

	/** Draws source rect (sx, sy, w, h) of img at (dx, dy); null images and empty rects draw nothing. */
	public static void drawRegion(Image img, int dx, int dy, int sx, int sy, int w, int h, int anchor) {
		drawRegion(img, dx, dy, sx, sy, w, h, anchor, 0);
	}

	/** As drawRegion, with a Sprite.TRANS_* transform. The source rect is clamped to the image. */
	public static void drawRegion(Image img, int dx, int dy, int sx, int sy, int w, int h, int anchor, int transform) {
		if (img == null) {
			return;
		}
		if (sx < 0) {
			w += sx;
			sx = 0;
		}
		if (sy < 0) {
			h += sy;
			sy = 0;
		}
		w = Math.min(w, img.getWidth() - sx);
		h = Math.min(h, img.getHeight() - sy);
		if (w <= 0 || h <= 0) {
			return;
		}
		GameCanvas.graphics.drawRegion(img, sx, sy, w, h, transform, dx, dy, anchor);
	}

	public static void drawImageRegion(Image img, int dx, int dy, int sx, int sy, int w, int h, int anchor) {
		drawRegion(img, dx, dy, sx, sy, w, h, anchor);
	}

	public static void drawImage(Image img, int dx, int dy, int sx, int sy, int w, int h, int anchor) {
		drawRegion(img, dx, dy, sx, sy, w, h, anchor);
	}

	/** Fills a rectangle with rgb at alphaPct percent opacity (0..100). */
	public static void fillAlpha(int x, int y, int w, int h, int rgb, int alphaPct) {
		if (w <= 0 || h <= 0 || alphaPct <= 0) {
			return;
		}
		int argb = (Math.min(alphaPct, 100) * 255 / 100) << 24 | (rgb & 0xFFFFFF);
		if (rowImage == null || rowArgb != argb || rowImage.getWidth() < w) {
			if (row == null || row.length < w) {
				row = new int[Math.max(w, GameCanvas.WIDTH)];
			}
			for (int i = 0; i < row.length; i++) {
				row[i] = argb;
			}
			// An image with alpha blends when drawn; drawRGB does not blend on every device.
			rowImage = Image.createRGBImage(row, row.length, 1, true);
			rowArgb = argb;
		}
		Graphics g = GameCanvas.graphics;
		for (int j = 0; j < h; j++) {
			g.drawRegion(rowImage, 0, 0, w, 1, 0, x, y + j, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void fillRect(int x, int y, int w, int h, int rgb, int alphaPct) {
		fillAlpha(x, y, w, h, rgb, alphaPct);
	}

	public static void fillTranslucent(int x, int y, int w, int h, int rgb, int alphaPct) {
		fillAlpha(x, y, w, h, rgb, alphaPct);
	}

	public static void fadeScreen(int x, int y, int w, int h, int rgb, int alphaPct) {
		fillAlpha(x, y, w, h, rgb, alphaPct);
	}
}
