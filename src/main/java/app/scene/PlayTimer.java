package app.scene;

/**
 * Play time of the running game. GameController starts it and adds each timed stretch to elapsed;
 * SaveManager takes the counted time at every save and adds it to the saved total.
 */
public final class PlayTimer {
	public static boolean running;
	/** Start of the running stretch, in milliseconds. */
	public static long startTime;
	/** Milliseconds counted and not yet taken by elapsed(). */
	public static long elapsed;

	/** Stops the timer and forgets the counted time, when a game starts or is loaded. */
	public static void reset() {
		running = false;
		elapsed = 0;
	}

	/** Takes the milliseconds counted so far, the running stretch included, and counts on from 0. */
	public static long elapsed() {
		long ms = elapsed;
		if (running) {
			long now = System.currentTimeMillis();
			ms += now - startTime;
			startTime = now;
		}
		elapsed = 0;
		return ms;
	}
}
