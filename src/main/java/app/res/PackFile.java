package app.res;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.GameCanvas;
import app.scene.AnimatedSprite;
import app.scene.GameScreen;

/**
 * A resource pack: the classpath folder /name/, whose file i is data entry i and whose file
 * i.png is image frame i. One frame is selected at a time; a missing frame selects a null image.
 */
public class PackFile {
	/** Palette value of a greyed frame. */
	public static final byte GREY = 100;

	private final String name;
	private final Hashtable frames = new Hashtable();
	/** The selected frame's image, or null. */
	public Image image;
	public Image data;
	public int frame = -1;

	protected PackFile(String name) {
		this.name = name;
	}

	/** Opens pack name; the flag is accepted and not needed, as files are read when asked for. */
	public static PackFile open(String name, int flag) {
		return new PackFile(name);
	}

	public static PackFile load(String name, int flag) {
		return open(name, flag);
	}

	// ---- data entries ----

	/** Bytes of entry i; empty when it is missing. */
	public byte[] readBytes(int i) {
		byte[] bytes = readFile("/" + name + "/" + i);
		return bytes == null ? new byte[0] : bytes;
	}

	/** Entry i as UTF-8 text. */
	public String loadEntry(int i) {
		try {
			return new String(readBytes(i), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** A stream over the bytes of entry i, ending where the entry ends. */
	public DataInputStream openEntry(int i) {
		return new DataInputStream(new ByteArrayInputStream(readBytes(i)));
	}

	public DataInputStream openStream(int i) {
		return openEntry(i);
	}

	private static byte[] readFile(String path) {
		InputStream in = PackFile.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			RectEntry.log("read " + path + ": " + e, (byte) 3);
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}

	// ---- image frames ----

	/** Frame i as it is, palette pal (0..3: GameScreen.rectTable, 100: grey) and alpha percent. */
	private Image frameImage(int i, int pal, int alpha) {
		String key = i + "," + pal + "," + alpha;
		Object cached = frames.get(key);
		if (cached != null) {
			return cached instanceof Image ? (Image) cached : null;
		}
		Image img = null;
		if (alpha < 100 && alpha >= 0) {
			img = translucent(frameImage(i, pal, 100), alpha);
		} else {
			byte[] png = readFile("/" + name + "/" + i + ".png");
			if (png != null) {
				try {
					// Palette variants need a PNG with a PLTE chunk; any other PNG is drawn as it is.
					if (pal == GREY) {
						img = AnimatedSprite.toGrayImage((byte[]) png.clone());
					} else if (pal >= 0 && pal < GameScreen.rectTable.length) {
						RectEntry e = GameScreen.rectTable[pal];
						img = AnimatedSprite.paletteImage((byte[]) png.clone(), e.fromRgb, e.toRgb);
					}
				} catch (RuntimeException ex) {
					img = null;
				}
				if (img == null) {
					try {
						img = Image.createImage(png, 0, png.length);
					} catch (Exception ex) {
						RectEntry.log("frame " + name + "/" + i + ": " + ex, (byte) 3);
					}
				}
			}
		}
		frames.put(key, img == null ? (Object) Boolean.FALSE : img);
		return img;
	}

	private static Image translucent(Image src, int alpha) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int[] argb = new int[w * h];
		src.getRGB(argb, 0, w, 0, 0, w, h);
		for (int k = 0; k < argb.length; k++) {
			int a = (argb[k] >>> 24) * alpha / 100;
			argb[k] = a << 24 | (argb[k] & 0xFFFFFF);
		}
		return Image.createRGBImage(argb, w, h, true);
	}

	private void choose(int i, int pal, int alpha) {
		frame = i;
		image = frameImage(i, pal, alpha);
		data = image;
	}

	/** Selects frame i; image becomes its image, or null when it is missing. */
	public void setFrame(int i) {
		choose(i, -1, 100);
	}

	public void select(int i) {
		setFrame(i);
	}

	public Image getImage(int i) {
		setFrame(i);
		return image;
	}

	/** Selects frame i in palette pal: -1 as it is, 0..3 recoloured by GameScreen.rectTable, 100 grey. */
	public void selectWithAlpha(int i, byte pal) {
		choose(i, pal, 100);
	}

	public void setFrameAlpha(int i, byte pal) {
		selectWithAlpha(i, pal);
	}

	public void setShade(int i, byte pal) {
		selectWithAlpha(i, pal);
	}

	/** As selectWithAlpha(i, pal), then made alphaPct percent opaque. */
	public void selectWithAlpha(int i, byte pal, int alphaPct) {
		choose(i, pal, alphaPct);
	}

	public void setFrameStyle(int i, byte pal, int alphaPct) {
		selectWithAlpha(i, pal, alphaPct);
	}

	/** Draws the selected frame; nothing when it has no image. */
	public void draw(int x, int y, int anchor) {
		if (image != null) {
			GameCanvas.graphics.drawImage(image, x, y, anchor);
		}
	}

	public void drawAt(int x, int y, int anchor) {
		draw(x, y, anchor);
	}

	public void drawFrame(int x, int y, int anchor) {
		draw(x, y, anchor);
	}

	/** Draws the selected frame with a Sprite.TRANS_* transform. */
	public void draw(int x, int y, int anchor, int transform) {
		if (image != null) {
			GameCanvas.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
		}
	}

	public void drawAt(int x, int y, int anchor, int transform) {
		draw(x, y, anchor, transform);
	}

	public void drawTransformed(int x, int y, int anchor, int transform) {
		draw(x, y, anchor, transform);
	}

	public void drawFrameTransformed(int x, int y, int anchor, int transform) {
		draw(x, y, anchor, transform);
	}

	public void drawFrame(int x, int y, int anchor, int transform) {
		draw(x, y, anchor, transform);
	}

	/** Width of frame i without selecting it; 0 when it is missing. */
	public int frameWidth(int i) {
		Image img = frameImage(i, -1, 100);
		return img == null ? 0 : img.getWidth();
	}

	public int getFrameWidth(int i) {
		return frameWidth(i);
	}

	public int frameSize(int i) {
		return frameWidth(i);
	}

	/** Height of frame i without selecting it; 0 when it is missing. */
	public int getFrameHeight(int i) {
		Image img = frameImage(i, -1, 100);
		return img == null ? 0 : img.getHeight();
	}

	public int frameHeight(int i) {
		return getFrameHeight(i);
	}

	/** Drops the decoded images; they are decoded again when selected. */
	public void release() {
		frames.clear();
		image = null;
		data = null;
	}

	public void release(boolean all) {
		release();
	}
}
