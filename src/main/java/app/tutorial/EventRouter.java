package app.tutorial;

import engine.core.service.Audio;
import engine.core.system.Flow;

public final class EventRouter {
	private static int[] menuItems;
	public static void initMenu() {
		EventRouter.menuItems = new int[7];
		for (int i = 0; i < EventRouter.menuItems.length; ++i) {
			// Menu ids run consecutively from 13 to 19.
			EventRouter.menuItems[i] = 13 + i;
		}
		Flow.reset();
		Flow.setItems(EventRouter.menuItems);
	}
	public static void handleEvent(final GameState gameState) {
		// Events are dropped while the game is paused and audio is still playing.
		if (GameFlags.paused && Audio.isPlaying()) {
			return;
		}
		if (gameState.type == 13) {
			return;
		}
		if (gameState.type == 11) {
			Flow.go(10);
			return;
		}
		if (gameState.type == 16) {
			Flow.go(7);
			return;
		}
		if (gameState.type == 15) {
			Flow.go(12);
			return;
		}
		if (gameState.type == 12) {
			Flow.go(4);
			return;
		}
		if (gameState.type == 1) {
			// A ready target goes to flow 0 before the mode is looked at; an unlisted mode leaves
			// the flow unchanged.
			if (gameState.source.target.isReady()) {
				Flow.go(0);
				return;
			}
			switch (GameState.mode) {
			case 0: {
				Flow.go(11);
				break;
			}
			case 1:
			case 3:
			case 6: {
				Flow.go(1);
				break;
			}
			case 2:
			case 7: {
				Flow.go(2);
				break;
			}
			case 9:
			case 10: {
				Flow.go(8);
				break;
			}
			case 4:
			case 5:
			case 8: {
				Flow.go(3);
				break;
			}
			}
		}
		else {
			// Any type not handled above steps back in the flow.
			Flow.back();
		}
	}
}
