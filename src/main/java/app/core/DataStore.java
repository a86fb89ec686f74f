package app.core;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text laid out into rows: split by a delimiter ('\n' unless told otherwise) and wrapped at a
 * pixel width with the screen font. Also holds the static text drawing helpers.
 */
public class DataStore {
	private static final int NO_WRAP = 0;

	private String text = "";
	private String[] rows = new String[0];
	private int width = NO_WRAP;
	private int height;
	private int top;
	private int color;
	private int align;

	/** Replaces the text and lays it out by '\n'. */
	public void load(String s) {
		text = s == null ? "" : s;
		rows = wrap(text, null, width, false);
	}

	public void add(String s) {
		load(s);
	}

	public void setText(String s) {
		load(s);
	}

	/** Replaces the text with UTF-8 bytes. */
	public void setData(byte[] data) {
		load(decode(data));
	}

	/** Replaces the text with the rest of the stream. */
	public void load(DataInputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[512];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			System.out.println("DataStore.load: " + e);
		}
		setData(out.toByteArray());
	}

	/** Lays the text out again with delim as the row break, wrapped at w. */
	public void split(int w, String delim) {
		width = w;
		rows = wrap(text, delim, w, false);
	}

	public void tokenize(int w, String delim) {
		split(w, delim);
	}

	public void setDelimiter(int w, String delim) {
		split(w, delim);
	}

	/** Lays the text out again by '\n', wrapped at w. */
	public void wrap(int w) {
		width = w;
		rows = wrap(text, null, w, false);
	}

	/** Sets the box size and wraps the text at its width. */
	public void setSize(int w, int h) {
		height = h;
		wrap(w);
	}

	/** Row i, or "" outside the rows. */
	public String get(int i) {
		return i >= 0 && i < rows.length ? rows[i] : "";
	}

	public String getField(int i) {
		return get(i);
	}

	public String getLine(int i) {
		return get(i);
	}

	public int size() {
		return rows.length;
	}

	public int lineCount() {
		return size();
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getPixelHeight() {
		return height;
	}

	public int getPixelWidth() {
		return width;
	}

	public void setColor(int rgb) {
		color = rgb;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	/** Draws the rows from the top row down, gap pixels apart. */
	public void drawAt(int x, int y, boolean outlined, int gap) {
		Graphics g = GameCanvas.graphics;
		g.setColor(color);
		for (int i = top; i < rows.length; i++) {
			g.drawString(rows[i], x, y + (i - top) * (GameCanvas.fontHeight + gap), Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Draws the rows from the top row that fit the box height. */
	public void drawPage(int x, int y, int anchor, boolean outlined, int gap) {
		Graphics g = GameCanvas.graphics;
		g.setColor(color);
		int step = GameCanvas.fontHeight + gap;
		int visible = height > 0 ? height / step : rows.length;
		for (int i = top; i < rows.length && i < top + visible; i++) {
			g.drawString(rows[i], x, y + (i - top) * step, anchor);
		}
	}

	/** Lays the text out in a w x h box, with pageBreak and lineBreak both starting a new row. */
	public void layOut(int w, int h, String pageBreak, String lineBreak, boolean a, boolean b) {
		height = h;
		width = w;
		Vector all = new Vector();
		String[] pages = wrap(text, pageBreak, NO_WRAP, false);
		for (int p = 0; p < pages.length; p++) {
			String[] lines = wrap(pages[p], lineBreak, w, false);
			for (int i = 0; i < lines.length; i++) {
				all.addElement(lines[i]);
			}
		}
		rows = new String[all.size()];
		all.copyInto(rows);
	}

	/** Draws the rows of the laid-out page from the top row. */
	public void drawText(int x, int y, int anchor, boolean outlined, boolean b, int gap, String unused) {
		drawPage(x, y, anchor, outlined, gap);
	}

	// ---- static text helpers ----

	static String decode(byte[] data) {
		if (data == null) {
			return "";
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return new String(data);
		}
	}

	/**
	 * Splits s into rows at delim (null: '\n', with '\r' dropped and no trailing empty row), then
	 * wraps each row at width pixels (0, or 1000 and more: no wrapping, as for fields).
	 */
	public static String[] wrap(String s, String delim, int width, boolean unused) {
		Vector out = new Vector();
		if (s != null && s.length() > 0) {
			String d = delim == null ? "\n" : delim;
			int start = 0;
			while (start <= s.length()) {
				int end = s.indexOf(d, start);
				if (end < 0) {
					end = s.length();
				}
				String row = s.substring(start, end);
				if (delim == null && row.endsWith("\r")) {
					row = row.substring(0, row.length() - 1);
				}
				if (end < s.length() || row.length() > 0) {
					wrapRow(row, width, out);
				}
				start = end + d.length();
			}
		}
		String[] result = new String[out.size()];
		out.copyInto(result);
		return result;
	}

	private static void wrapRow(String row, int width, Vector out) {
		if (width <= 0 || width >= 1000) {
			out.addElement(row);
			return;
		}
		int start = 0;
		int w = 0;
		for (int i = 0; i < row.length(); i++) {
			int cw = GameCanvas.font.charWidth(row.charAt(i));
			if (w + cw > width && i > start) {
				out.addElement(row.substring(start, i));
				start = i;
				w = 0;
			}
			w += cw;
		}
		out.addElement(row.substring(start));
	}

	/** Text with a one-pixel outline in edgeRgb. */
	public static void drawOutlined(String s, int textRgb, int edgeRgb, int x, int y, int anchor) {
		Graphics g = GameCanvas.graphics;
		g.setColor(edgeRgb);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(textRgb);
		g.drawString(s, x, y, anchor);
	}

	public static void drawText(String s, int textRgb, int edgeRgb, int x, int y, int anchor) {
		drawOutlined(s, textRgb, edgeRgb, x, y, anchor);
	}

	public static void drawTitle(String s, int textRgb, int edgeRgb, int x, int y, int anchor) {
		drawOutlined(s, textRgb, edgeRgb, x, y, anchor);
	}

	/** Text with a shadow in edgeRgb one pixel down and right. */
	public static void drawShadowed(String s, int textRgb, int edgeRgb, int x, int y, int anchor) {
		Graphics g = GameCanvas.graphics;
		g.setColor(edgeRgb);
		g.drawString(s, x + 1, y + 1, anchor);
		g.setColor(textRgb);
		g.drawString(s, x, y, anchor);
	}

	public static void drawHint(String s, int textRgb, int edgeRgb, int x, int y, int anchor) {
		drawShadowed(s, textRgb, edgeRgb, x, y, anchor);
	}

	/** Plain text in the current colour. */
	public static void drawText(String s, int x, int y, int anchor) {
		GameCanvas.graphics.drawString(s, x, y, anchor);
	}

	public static void drawText(String s, int x, int y, int anchor, boolean unused) {
		drawText(s, x, y, anchor);
	}

	/** Row height: the font height, plus a gap of 4 pixels when spaced. */
	public static int lineHeight(boolean spaced) {
		return GameCanvas.fontHeight + (spaced ? 4 : 0);
	}

	public static int textWidth(String s) {
		return GameCanvas.font.stringWidth(s);
	}

	public static int measure(String s, boolean unused) {
		return textWidth(s);
	}

	/** Vertical scroll bar: a track of height h and a thumb for rows top .. top+visible of total. */
	public static void drawScrollBar(int x, int y, int w, int h, int top, int visible, int total, int rgb) {
		Graphics g = GameCanvas.graphics;
		g.setColor(rgb);
		g.drawRect(x, y, w - 1, h - 1);
		if (total > visible && total > 0) {
			int thumb = Math.max(4, h * visible / total);
			int pos = (h - thumb) * Math.min(top, total - visible) / (total - visible);
			g.fillRect(x, y + pos, w, thumb);
		} else {
			g.fillRect(x, y, w, h);
		}
	}
}
