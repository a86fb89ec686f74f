package ui;

import javax.microedition.lcdui.Graphics;

import app.core.DataStore;

/**
 * Stand-in for the outside community-panel and item-billing SDK (game centre, score lists, item
 * purchases), which is not available. It answers every purchase as unpaid: isEnabled/isUnlocked
 * answer false and show/requestPurchase report setActive(false, item) to the ViewCallback. Its own
 * screens (201 game centre, 202 score lists) are not available, so it hands them back to the main
 * menu (3). Text for info panels is laid out in textStore.
 */
public class GameRender {
	protected final ViewCallback callback;
	public DataStore textStore = new DataStore();
	private int mode;

	public GameRender(ViewCallback callback) {
		this.callback = callback;
	}

	/** Whether the item is bought. */
	public boolean isEnabled(int item) {
		return false;
	}

	public boolean isUnlocked(int item) {
		return isEnabled(item);
	}

	/** Offers the item for purchase; the answer comes back through setActive(paid, item). */
	public void show(int item) {
		callback.setActive(false, item);
	}

	public void requestPurchase(int item) {
		show(item);
	}

	/** Called at every screen change: the SDK's own screens hand back to the main menu. */
	public void update() {
		if (callback.getMode() == 201 || callback.getMode() == 202) {
			callback.setMode(3);
		}
	}

	/** Draws the SDK's overlays of the current frame: none without the SDK. */
	public void draw() {
	}

	/** Draws the SDK's entries of the main menu: none without the SDK. */
	public void render(Graphics g) {
	}

	/** Opens a score list. */
	public void setNextMode(int list) {
		callback.setMode(202);
	}

	/** Lays out an info panel's text at the given size. */
	public void layoutText(int width, int height, String text) {
		textStore.setSize(width, height);
		textStore.load(text);
	}

	/** Page of the info panel. */
	public void setMode(int mode) {
		this.mode = mode;
	}
}
