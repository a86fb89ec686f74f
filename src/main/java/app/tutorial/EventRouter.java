/*
 * Picks the looping track for the sound manager from game state. initMenu registers items 13 to 19
 * after a reset. onStateChanged returns early during script music and in state 13, and plays a
 * fixed loop for states 11, 12, 15 and 16. In state 1 it chooses a loop by level, and in any other
 * state it stops the loop.
 */
package app.tutorial;

import app.core.SoundManager;

import app.scene.GameController;
import app.scene.SceneManager;

public final class EventRouter {
	private static int[] menuItems;
	public static void initMenu() {
		EventRouter.menuItems = new int[7];
		for (int i = 0; i < EventRouter.menuItems.length; ++i) {
			// Index 0 gives 13 and index 6 gives 19.
			EventRouter.menuItems[i] = 13 + i;
		}
		SoundManager.reset();
		SoundManager.setItems(EventRouter.menuItems);
	}
	public static void onStateChanged(final GameController gameState) {
		// Events are dropped while a script's music is still playing.
		if (SceneManager.scriptMusic && SoundManager.isPlaying()) {
			return;
		}
		if (gameState.state == 13) {
			return;
		}
		if (gameState.state == 11) {
			SoundManager.playLoop(10);
			return;
		}
		if (gameState.state == 16) {
			SoundManager.playLoop(7);
			return;
		}
		if (gameState.state == 15) {
			SoundManager.playLoop(12);
			return;
		}
		if (gameState.state == 12) {
			SoundManager.playLoop(4);
			return;
		}
		if (gameState.state == 1) {
			if (gameState.gameLogic.mapWidth.isReady()) {
				SoundManager.playLoop(0);
				return;
			}
			// Level indexes outside 0 to 10 match no case and leave the current loop playing.
			switch (GameController.levelIndex) {
			case 0: {
				SoundManager.playLoop(11);
				break;
			}
			case 1:
			case 3:
			case 6: {
				SoundManager.playLoop(1);
				break;
			}
			case 2:
			case 7: {
				SoundManager.playLoop(2);
				break;
			}
			case 9:
			case 10: {
				SoundManager.playLoop(8);
				break;
			}
			case 4:
			case 5:
			case 8: {
				SoundManager.playLoop(3);
				break;
			}
			}
		}
		else {
			SoundManager.stopLoop();
		}
	}
}
