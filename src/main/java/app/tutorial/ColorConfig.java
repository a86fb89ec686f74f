/*
 * Class-load defaults: a two-entry palette and a sound flag that starts true.
 */
package app.tutorial;

public final class ColorConfig {
	public static final int[] palette;
	public static boolean soundEnabled;
	static {
		palette = new int[] { 16711680, 65280 };
		ColorConfig.soundEnabled = true;
	}
}
