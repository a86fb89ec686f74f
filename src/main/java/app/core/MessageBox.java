package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.gfx.ImageDrawer;

/**
 * The modal message box: a yes/no confirm answered with the soft keys, or an info box that a key
 * or tap (or a frame count) closes. Drawn, and answered, by paint() at the end of every frame.
 */
public final class MessageBox {
	private static final int NO_RESULT = 0;
	private static final int YES = 1;
	private static final int NO = 2;
	private static final int BOX_W = 440;

	/** Set when a script opened the box; the script resumes once it has closed. */
	public static boolean busy;

	private static boolean visible;
	private static boolean confirm;
	private static boolean fresh;
	private static String[] rows = new String[0];
	private static String yesLabel;
	private static String noLabel;
	private static int frames;
	private static int result = NO_RESULT;
	private static SoftKeyListener listener;

	private MessageBox() {
	}

	private static void open(String msg, boolean asConfirm, int timeout) {
		rows = DataStore.wrap(msg, null, BOX_W - 40, false);
		visible = true;
		confirm = asConfirm;
		frames = timeout;
		result = NO_RESULT;
		// The key that opened the box is still this frame's key: it must not answer it.
		fresh = true;
	}

	/** Opens a yes/no box; yes and no label the left and right soft keys. */
	public static void showConfirm(String msg, String yes, String no) {
		yesLabel = yes;
		noLabel = no;
		open(msg, true, -1);
	}

	public static void show(String msg, String yes, String no) {
		showConfirm(msg, yes, no);
	}

	/** Opens an info box: frames -1 until a key or tap, else closed after that many frames. */
	public static void showInfo(String msg, int frames) {
		open(msg, false, frames);
	}

	public static void showMessage(String msg, int frames) {
		showInfo(msg, frames);
	}

	/** True while the box shows or an answer waits to be taken. */
	public static boolean isOpen() {
		return visible || result != NO_RESULT;
	}

	public static boolean isShowing() {
		return isOpen();
	}

	public static boolean isConfirmed() {
		return result == YES;
	}

	public static boolean isYes() {
		return isConfirmed();
	}

	public static boolean isCancelled() {
		return result == NO;
	}

	public static boolean isNo() {
		return isCancelled();
	}

	public static void clearResult() {
		result = NO_RESULT;
	}

	public static void reset() {
		clearResult();
	}

	public static void resetResult() {
		clearResult();
	}

	/** Closes an answered or info box; an unanswered confirm stays open. */
	public static void close() {
		if (visible && confirm) {
			return;
		}
		visible = false;
		result = NO_RESULT;
	}

	public static void closeDialog() {
		close();
	}

	public static void setListener(SoftKeyListener l) {
		listener = l;
	}

	/** The test dialogs take no input of their own. */
	public static void handleInput() {
	}

	public static int getDialogType() {
		return 0;
	}

	public static int getSelectedOption() {
		return 0;
	}

	public static int getCount() {
		return 0;
	}

	public static int getMultiSelect() {
		return 0;
	}

	/** Draws the box, registers its touch areas and takes this frame's key. */
	public static void paint(Graphics g) {
		if (!visible) {
			return;
		}
		int lineH = DataStore.lineHeight(true);
		int h = rows.length * lineH + 30;
		int x = (GameCanvas.WIDTH - BOX_W) / 2;
		int y = (GameCanvas.HEIGHT - h) / 2;
		g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
		ImageDrawer.fillAlpha(x, y, BOX_W, h, 0x000000, 75);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, BOX_W - 1, h - 1);
		for (int i = 0; i < rows.length; i++) {
			g.drawString(rows[i], GameCanvas.WIDTH / 2, y + 15 + i * lineH, Graphics.TOP | Graphics.HCENTER);
		}
		int code = fresh ? GameCanvas.NONE : GameCanvas.keyCode;
		fresh = false;
		if (confirm) {
			g.drawString(yesLabel, 5, GameCanvas.HEIGHT - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(noLabel, GameCanvas.WIDTH - 5, GameCanvas.HEIGHT - 2, Graphics.BOTTOM | Graphics.RIGHT);
			GameCanvas.addTouchArea(-6, 0, GameCanvas.HEIGHT - 50, 100, 50);
			GameCanvas.addTouchArea(-7, GameCanvas.WIDTH - 100, GameCanvas.HEIGHT - 50, 100, 50);
			if (code == -6 || code == -5 || code == 53) {
				answer(YES);
			} else if (code == -7) {
				answer(NO);
			}
		} else {
			GameCanvas.addTouchArea(53, 0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
			if (frames > 0) {
				if (--frames == 0) {
					visible = false;
				}
			} else if (code != GameCanvas.NONE) {
				visible = false;
				GameCanvas.resetKeys();
			}
		}
	}

	public static void drawFrame(Graphics g) {
		paint(g);
	}

	private static void answer(int value) {
		result = value;
		visible = false;
		GameCanvas.resetKeys();
	}

	/**
	 * A framed panel: rgb filled at alphaPct percent, with the corner image at the four corners
	 * (mirrored and turned to fit).
	 */
	public static void drawPanel(Graphics g, Image corner, int rgb, int alphaPct, int x, int y, int w, int h) {
		ImageDrawer.fillAlpha(x, y, w, h, rgb, alphaPct);
		if (corner == null) {
			return;
		}
		int cw = corner.getWidth();
		int ch = corner.getHeight();
		g.drawRegion(corner, 0, 0, cw, ch, 0, x, y, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(corner, 0, 0, cw, ch, 2, x + w, y, Graphics.TOP | Graphics.RIGHT);
		g.drawRegion(corner, 0, 0, cw, ch, 3, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawRegion(corner, 0, 0, cw, ch, 1, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
	}

	public static void drawFrame(Graphics g, Image corner, int rgb, int alphaPct, int x, int y, int w, int h) {
		drawPanel(g, corner, rgb, alphaPct, x, y, w, h);
	}
}
