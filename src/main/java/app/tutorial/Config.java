/*
 * Static flags set at class load: enabled and active start true, and difficulty starts at 2.
 */
package app.tutorial;

public final class Config {
	public static final boolean enabled;
	public static boolean active;
	private static int difficulty;
	static {
		Runtime.getRuntime().totalMemory();
		enabled = true;
		Config.active = true;
		Config.difficulty = 2;
	}
}
