package app.engine.input;

/**
 * Stand-in for the outside community SDK's key hook: GameScreen hands it the device's key events
 * while the game holds no key, so the SDK's own screens can be driven by keys. The stand-in SDK has
 * no screens of its own (GameRender hands them back to the main menu), so no event is taken.
 */
public final class KeyHandler {
	public static void handleKey(int keyCode, int pressed) {
	}
}
