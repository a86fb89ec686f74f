package app.core;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import app.scene.GameScreen;
import app.scene.STA;

/**
 * The full-screen canvas: runs the front end once per frame, draws it into a 640x360 buffer,
 * turns keys and taps on registered touch areas into key codes, and keeps the one save record.
 */
public class GameCanvas extends Canvas implements Runnable {
	/** Key code meaning "no key". */
	public static final int NONE = 268435455;
	public static final int WIDTH = 640;
	public static final int HEIGHT = 360;
	private static final int FRAME_MS = 60;
	private static final String STORE_NAME = "save";
	private static final int RECORD_SIZE = 128;

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int fontHeight = font.getHeight();
	/** The buffer's Graphics, the same object the front end paints with. */
	public static Graphics graphics;

	/** Key pressed since the last frame, for one frame only; keyPressed and lastKey follow it. */
	public static int keyCode = NONE;
	public static int keyPressed = NONE;
	public static int lastKey = NONE;
	/** Key or touch code held down (keyChar follows it). */
	public static int keyHeld = NONE;
	public static int keyChar = NONE;
	/** Bit GameScreen.keyToIndex(code) of every key held down. */
	public static int keyBits;
	public static boolean inputEnabled = true;

	private static int pendingPress = NONE;
	private static int downCode = NONE;
	private static int touchCode = NONE;
	private static Vector buildingAreas = new Vector();
	private static Vector touchAreas = new Vector();
	private static final Random rnd = new Random();
	private static byte[] record;
	private static boolean running;

	private final Image buffer;
	private final GameScreen screen;

	public GameCanvas() {
		setFullScreenMode(true);
		buffer = Image.createImage(WIDTH, HEIGHT);
		graphics = buffer.getGraphics();
		screen = new GameScreen(this);
	}

	public void run() {
		running = true;
		while (running) {
			long start = System.currentTimeMillis();
			step();
			long left = FRAME_MS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(left > 10 ? left : 10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One frame: latch input, apply the queued state, paint, publish touch areas and show. */
	void step() {
		latchKeys();
		graphics.setClip(0, 0, WIDTH, HEIGHT);
		screen.applyPendingState();
		screen.paint(graphics);
		publishTouchAreas();
		repaint();
		serviceRepaints();
	}

	protected void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void showNotify() {
		GameScreen.resetInput();
	}

	public void hideNotify() {
		GameScreen.pauseAudio();
	}

	// ---- keys and touch ----

	/** Makes the areas registered while painting the ones that taps hit, and starts a new list. */
	static synchronized void publishTouchAreas() {
		Vector done = buildingAreas;
		buildingAreas = touchAreas;
		touchAreas = done;
		buildingAreas.removeAllElements();
	}

	/** Starts a frame: the key pressed since the last frame becomes keyCode for this frame. */
	static synchronized void latchKeys() {
		setKeyCode(pendingPress);
		pendingPress = NONE;
		// A tap pressed and released between two frames is held for the frame that latched it.
		keyHeld = keyCode != NONE ? keyCode : downCode;
		keyChar = keyHeld;
	}

	private static void setKeyCode(int code) {
		keyCode = code;
		keyPressed = code;
		lastKey = code;
	}

	static synchronized void press(int code) {
		pendingPress = code;
		downCode = code;
		int bit = GameScreen.keyToIndex(code);
		if (bit >= 0) {
			keyBits |= 1 << bit;
		}
	}

	static synchronized void release(int code) {
		if (downCode == code) {
			downCode = NONE;
		}
		int bit = GameScreen.keyToIndex(code);
		if (bit >= 0) {
			keyBits &= ~(1 << bit);
		}
	}

	protected void keyPressed(int code) {
		press(code);
		GameScreen.handleKey(code, 1);
	}

	protected void keyReleased(int code) {
		release(code);
		GameScreen.handleKey(code, 0);
	}

	protected void pointerPressed(int x, int y) {
		touchCode = touchAt(x, y);
		if (touchCode != NONE) {
			press(touchCode);
		}
	}

	protected void pointerDragged(int x, int y) {
		int code = touchAt(x, y);
		if (code != touchCode) {
			release(touchCode);
			touchCode = code;
			if (code != NONE) {
				press(code);
			}
		}
	}

	protected void pointerReleased(int x, int y) {
		release(touchCode);
		touchCode = NONE;
	}

	/** Code of the last registered touch area holding the point, or NONE. */
	private static synchronized int touchAt(int x, int y) {
		for (int i = touchAreas.size() - 1; i >= 0; i--) {
			int[] a = (int[]) touchAreas.elementAt(i);
			if (x >= a[1] && x < a[1] + a[3] && y >= a[2] && y < a[2] + a[4]) {
				return a[0];
			}
		}
		return NONE;
	}

	/** Registers a touch area for the frame being painted; later areas win where they overlap. */
	public static synchronized void addTouchArea(int code, int x, int y, int w, int h) {
		buildingAreas.addElement(new int[] { code, x, y, w, h });
	}

	public static void addTouchZone(int code, int x, int y, int w, int h) {
		addTouchArea(code, x, y, w, h);
	}

	/** Every touch area is held while touched, so no code needs enabling. */
	public static void enableKey(int code) {
	}

	/** Forgets the key of this frame, the held key and a press not yet latched; keyBits stays. */
	public static synchronized void resetKeys() {
		setKeyCode(NONE);
		keyHeld = NONE;
		keyChar = NONE;
		pendingPress = NONE;
		downCode = NONE;
	}

	public static void clearKeys() {
		resetKeys();
	}

	public static void resetInput() {
		resetKeys();
	}

	public static void setInputEnabled(boolean enabled) {
		inputEnabled = enabled;
	}

	// ---- drawing ----

	/** Resets the clip and fills the whole screen with rgb. */
	public static void clearScreen(int rgb) {
		graphics.setClip(0, 0, WIDTH, HEIGHT);
		graphics.setColor(rgb);
		graphics.fillRect(0, 0, WIDTH, HEIGHT);
	}

	public static void clear(int rgb) {
		clearScreen(rgb);
	}

	public static void clearLayer(int rgb) {
		clearScreen(rgb);
	}

	public static void drawBackdrop(int rgb) {
		clearScreen(rgb);
	}

	public static void drawAnchorImage(Image image, int x, int y, int anchor, int transform) {
		if (image != null) {
			graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
		}
	}

	/** Takes the font entry of the raw pack; the system font is kept, so any entry is accepted. */
	public static void loadFont(byte[] data) {
		graphics.setFont(font);
	}

	// ---- numbers ----

	public static int wrapNext(int value, int count, boolean wrap) {
		return value + 1 < count ? value + 1 : (wrap ? 0 : count - 1);
	}

	public static int prevIndex(int value, int count, boolean wrap) {
		return value - 1 >= 0 ? value - 1 : (wrap ? count - 1 : 0);
	}

	public static int nextIndex(int value, int count, boolean wrap) {
		return wrapNext(value, count, wrap);
	}

	public static int cycleIndex(int value, int count, boolean wrap) {
		return wrapNext(value, count, wrap);
	}

	public static int wrapPrev(int value, int count, boolean wrap) {
		return prevIndex(value, count, wrap);
	}

	public static int cycleIndexBack(int value, int count, boolean wrap) {
		return prevIndex(value, count, wrap);
	}

	public static boolean inRange(int value, int low, int high) {
		return value >= low && value <= high;
	}

	public static boolean isInRange(int value, int low, int high) {
		return inRange(value, low, high);
	}

	/** Random number from low to high, both included. */
	public static int random(int low, int high) {
		return low + randomBelow(high - low + 1);
	}

	/** Random number from 0 to n - 1. */
	public static int randomBelow(int n) {
		return n > 0 ? (rnd.nextInt() >>> 1) % n : 0;
	}

	/** Random angle in degrees from -before to after. */
	public static int randomAngle(int before, int after) {
		return random(-before, after);
	}

	// ---- application ----

	public static void quit() {
		running = false;
		STA.instance.notifyDestroyed();
	}

	/** Loads the save record once, before the first read. */
	public static void prepare() {
		if (record == null) {
			open();
		}
	}

	// ---- record store: one record; id = byte offset << 4 | byte width (1, 2 or 4) ----

	/** Loads the save record into memory; all zeros when there is none. */
	public static void open() {
		record = new byte[RECORD_SIZE];
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() > 0) {
				byte[] data = rs.getRecord(1);
				if (data != null) {
					System.arraycopy(data, 0, record, 0, Math.min(data.length, RECORD_SIZE));
				}
			}
		} catch (Exception e) {
			System.out.println("open record: " + e);
		} finally {
			close(rs);
		}
	}

	/** Element idx of the value id: 1 and 2 bytes unsigned, 4 bytes signed, big-endian. */
	public static int read(int id, int idx) {
		prepare();
		int width = id & 15;
		int off = (id >> 4) + idx * width;
		int value = 0;
		for (int i = 0; i < width; i++) {
			value = value << 8 | (record[off + i] & 0xFF);
		}
		return value;
	}

	public static void write(int value, int id, int idx) {
		prepare();
		int width = id & 15;
		int off = (id >> 4) + idx * width;
		for (int i = width - 1; i >= 0; i--) {
			record[off + i] = (byte) value;
			value >>= 8;
		}
	}

	/** Stores the record in the record store. */
	public static void flush() {
		prepare();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, record, 0, record.length);
			} else {
				rs.addRecord(record, 0, record.length);
			}
		} catch (Exception e) {
			System.out.println("flush record: " + e);
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				System.out.println("close record: " + e);
			}
		}
	}
}
