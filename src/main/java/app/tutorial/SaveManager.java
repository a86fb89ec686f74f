package app.tutorial;

import engine.core.system.Screen;
import engine.core.world.view.Camera;

public final class SaveManager {
	public static int[] stageFlags;
	private static int saveVersion;
	public static int[] stageCounts;
	public static int[] extraCounts;
	public static int lifeCount;
	public static int bestScore;
	public static int coins;
	public static int energy;
	public static int hintCount;
	public static int percentDone;
	public static int playTime;
	public static int savedStage;
	public static boolean active;
	static {
		SaveManager.savedStage = 0;
		SaveManager.active = false;
	}
	public static void setFlag(final int n) {
		if (n == 5) {
			final int find;
			// Each flag kind uses its own camera item list; a negative find result means no match
			// and nothing is set.
			if ((find = Dialog.find(Camera.stageItem, GameState.inventory)) >= 0) {
				SaveManager.stageFlags[find] = 1;
			}
		}
		else if (n == 2) {
			final int find2;
			if ((find2 = Dialog.find(Camera.extraItem, GameState.inventory)) >= 0) {
				SaveManager.extraCounts[find2] = 1;
			}
		}
		else if (n == 3) {
			final int find3;
			if ((find3 = Dialog.find(Camera.countItem, GameState.inventory)) >= 0) {
				SaveManager.stageCounts[find3] = 1;
			}
		}
	}
	public static void startSession() {
		SaveManager.active = true;
		Screen.write(1, 577, 0);
		Screen.flush();
	}
	public static void loadFromStore() {
		// Arrays are allocated before the version check so they exist even when no save is
		// present.
		TutorialHints.seenStages = new int[15];
		TaskTracker.progress = new int[10];
		SaveManager.stageFlags = new int[9];
		SaveManager.stageCounts = new int[6];
		SaveManager.extraCounts = new int[6];
		Screen.open();
		SaveManager.saveVersion = Screen.read(17, 0);
		SaveManager.active = Screen.read(577, 0) == 1;
		// Version 0 means no save has been written; the remaining fields keep their defaults.
		if (SaveManager.saveVersion == 0) {
			return;
		}
		SaveManager.bestScore = Screen.read(33, 0);
		SaveManager.coins = Screen.read(49, 0);
		SaveManager.energy = Screen.read(114, 0);
		SaveManager.hintCount = Screen.read(337, 0);
		// The stored value is scaled against 8, so 4 gives 50.
		SaveManager.percentDone = Screen.read(321, 0) * 100 / 8;
		final int read = Screen.read(516, 0);
		// '&' binds after '+', so the whole sum is used as a mask
		SaveManager.playTime = read & 15 + (read & 0xF) * 60 + (read & 0xF) * 3600;
		SaveManager.lifeCount = Screen.read(164, 0);
	}
	public static boolean hasSave() {
		return SaveManager.saveVersion == 1;
	}
	public static void newGame() {
		TutorialHints.seenStages = new int[15];
		TaskTracker.progress = new int[10];
		SaveManager.stageFlags = new int[9];
		SaveManager.stageCounts = new int[6];
		SaveManager.extraCounts = new int[6];
		SaveManager.savedStage = 0;
		GameState.reset();
		Clock.reset();
	}
	public static void resumeGame(final int n) {
		// The argument is ignored; loadAll always reads slot 0.
		loadAll(0);
		Clock.reset();
	}
	public static void clearSave() {
		GameState.reset();
		SaveManager.savedStage = 0;
		// Writes the reset state before the version and active flags are cleared, so the store
		// ends up holding defaults.
		saveAll(0);
		SaveManager.saveVersion = 0;
		Screen.write(0, 17, 0);
		SaveManager.active = false;
		Screen.write(0, 577, 0);
		Screen.flush();
	}
	public static void loadAll(final int x) {
		Screen.open();
		GameState.coins = Screen.read(49, 0);
		GameState.energy = Screen.read(114, 0);
		GameState.level = Screen.read(82, 0);
		GameState.setScore(Screen.read(164, 0));
		GameState.experience = Screen.read(145, 0);
		GameState.speed = Screen.read(369, 0);
		GameState.power = Screen.read(353, 0);
		GameState.hintCount = Screen.read(337, 0);
		for (int i = 0; i < 8; ++i) {
			GameState.equipment[i] = Screen.read(385, i + 0);
		}
		for (int i = 0; i < 3; ++i) {
			GameState.keys[i] = Screen.read(273, i + 0);
			GameState.tools[i] = Screen.read(225, i + 0);
		}
		for (int i = 0; i < 15; ++i) {
			TutorialHints.seenStages[i] = Screen.read(1409, i);
		}
		// Slots are rebuilt from scratch; a stored 0 leaves that slot null and uncounted.
		Dialog.slots = new Slot[9];
		Dialog.slotCount = 0;
		for (int i = 0; i < 9; ++i) {
			final int read;
			if ((read = Screen.read(594, i)) > 0) {
				Dialog.slots[i] = new Slot();
				// Low nibble is the level and the next nibble the stars, matching the packing in
				// saveAll.
				Dialog.slots[i].setLevel(read & 0xF);
				Dialog.slots[i].setStars(read >> 4 & 0xF);
				++Dialog.slotCount;
			}
		}
		TaskTracker.progress = new int[10];
		for (int j = 0; j < 10; ++j) {
			TaskTracker.progress[j] = Screen.read(881, j);
		}
		TaskTracker.stage = Screen.read(1041, 0);
		TutorialHints.introShown = Screen.read(1665, 0);
		for (int k = 0; k < 9; ++k) {
			SaveManager.stageFlags[k] = Screen.read(1057, k);
		}
		for (int i = 0; i < 6; ++i) {
			SaveManager.stageCounts[i] = Screen.read(1201, i);
		}
		for (int i = 0; i < 6; ++i) {
			SaveManager.extraCounts[i] = Screen.read(1297, i);
		}
		// Runs after the progress array and inventory are loaded, because it recounts progress
		// from them.
		TaskTracker.updateProgress();
		GameState.playSeconds = SaveManager.playTime;
		// savedStage is read from field 33, the same field saveAll writes it to.
		SaveManager.savedStage = Screen.read(33, 0);
	}
	public static void saveAll(final int x) {
		SaveManager.saveVersion = 1;
		Screen.write(1, 17, 0);
		Screen.write(SaveManager.savedStage, 33, 0);
		Screen.write(GameState.coins, 49, 0);
		Screen.write(GameState.energy, 114, 0);
		Screen.write(GameState.level, 82, 0);
		Screen.write(GameState.score, 164, 0);
		Screen.write(GameState.experience, 145, 0);
		Screen.write(GameState.speed, 369, 0);
		Screen.write(GameState.power, 353, 0);
		Screen.write(GameState.hintCount, 337, 0);
		for (int i = 0; i < 8; ++i) {
			Screen.write(GameState.equipment[i], 385, i + 0);
		}
		for (int i = 0; i < 3; ++i) {
			Screen.write(GameState.keys[i], 273, i + 0);
			Screen.write(GameState.tools[i], 225, i + 0);
		}
		// Only 10 of the 15 seen-stage entries are written, while loadAll reads all 15.
		for (int i = 0; i < 10; ++i) {
			Screen.write(TutorialHints.seenStages[i], 1409, i);
		}
		Screen.write(TutorialHints.bonusFlag, 1649, 0);
		GameState.playSeconds = (int) (GameState.playSeconds + Clock.elapsed() / 1000L);
		// packed as seconds | minutes << 4 | hours << 8
		final int n = GameState.playSeconds % 60 | (GameState.playSeconds / 60 % 60 << 4 | GameState.playSeconds / 3600 << 8);
		Screen.write(n, 516, 0);
		for (int i = 0; i < 9; ++i) {
			if (Dialog.slots[i] == null) {
				Screen.write(0, 594, i);
			}
			else {
				Screen.write(Dialog.slots[i].level() | Dialog.slots[i].stars() << 4, 594, i);
			}
		}
		for (int i = 0; i < 10; ++i) {
			Screen.write(TaskTracker.progress[i], 881, i);
		}
		Screen.write(TaskTracker.stage, 1041, 0);
		Screen.write(TutorialHints.introShown, 1665, 0);
		for (int k = 0; k < 9; ++k) {
			Screen.write(SaveManager.stageFlags[k], 1057, k);
		}
		for (int i = 0; i < 6; ++i) {
			Screen.write(SaveManager.stageCounts[i], 1201, i);
		}
		for (int i = 0; i < 6; ++i) {
			Screen.write(SaveManager.extraCounts[i], 1297, i);
		}
		Screen.flush();
	}
	public static void saveTaskProgress(final GameState gameState) {
		// Task progress is written on its own only in mode 3.
		if (GameState.mode == 3) {
			Screen.write(TaskTracker.stage, 1041, 0);
			for (int i = 0; i < 10; ++i) {
				Screen.write(TaskTracker.progress[i], 881, i);
			}
			Screen.flush();
		}
	}
	public static void saveCore() {
		Screen.write(GameState.coins, 49, 0);
		Screen.write(GameState.energy, 114, 0);
		Screen.write(GameState.level, 82, 0);
		Screen.write(GameState.score, 164, 0);
		Screen.write(GameState.experience, 145, 0);
		Screen.write(GameState.speed, 369, 0);
		Screen.write(GameState.power, 353, 0);
		Screen.write(GameState.hintCount, 337, 0);
		for (int i = 0; i < 8; ++i) {
			Screen.write(GameState.equipment[i], 385, i + 0);
		}
		for (int i = 0; i < 3; ++i) {
			Screen.write(GameState.keys[i], 273, i + 0);
			Screen.write(GameState.tools[i], 225, i + 0);
		}
		Screen.flush();
	}
	public static void saveCounter() {
		// Counts above 3 are not persisted.
		if (TutorialHints.introShown > 3) {
			return;
		}
		Screen.write(TutorialHints.introShown, 1665, 0);
		Screen.flush();
	}
}
