package app.res;

/**
 * A colour replacement table for palette frames: fromRgb[k] becomes toRgb[k]. Also the log line
 * writer.
 */
public class RectEntry {
	public final int[] fromRgb;
	public final int[] toRgb;

	public RectEntry(int[] fromRgb, int[] toRgb) {
		this.fromRgb = fromRgb;
		this.toRgb = toRgb;
	}

	/** Writes a log line; level 1 is information, 3 an error. */
	public static void log(String msg, byte level) {
		System.out.println("[" + level + "] " + msg);
	}
}
