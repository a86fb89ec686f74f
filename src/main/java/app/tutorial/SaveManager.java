/*
 * Persists game progress through GameCanvas, where read(key, index) and write(value, key, index)
 * address slots by key. saveAll writes every field and sets version key 17 to 1, and loadAll reads
 * the same keys back into GameController, BattleScene, MissionState, StageHints and the per-map
 * arrays. loadFromStore allocates those arrays and reads a summary, stopping early when the
 * version is 0. saveCore, saveTaskProgress and saveCounter rewrite subsets, and clearSave stores
 * reset state and zeroes the version.
 */
package app.tutorial;

import app.scene.BattleScene;
import app.scene.Stone;
import app.core.GameCanvas;
import app.map.MapView;
import app.scene.GameController;
import app.scene.MissionState;
import app.scene.PlayTimer;
import app.scene.StageHints;

public final class SaveManager {
	/**
	 * stageFlags, stageCounts and extraCounts are indexed by the current map's position in groupA,
	 * groupB and groupC, and setFlag sets entries to 1. They are allocated only by loadFromStore
	 * and newGame, which must run before setFlag, loadAll or saveAll.
	 */
	public static int[] stageFlags;
	/**
	 * 1 after saveAll and 0 after clearSave; hasSave tests it.
	 */
	private static int saveVersion;
	public static int[] stageCounts;
	public static int[] extraCounts;
	public static int gold;
	public static int lastStage;
	public static int maxHealth;
	public static int health;
	public static int beetleLevel;
	public static int percentDone;
	public static int playTime;
	public static int savedStage;
	public static boolean script01Shown;
	static {
		SaveManager.savedStage = 0;
		SaveManager.script01Shown = false;
	}
	public static void setFlag(final int n) {
		// Codes other than 5, 2 and 3 do nothing, as does a map absent from the chosen group.
		if (n == 5) {
			final int find;
			if ((find = BattleScene.indexOf(MapView.groupA, GameController.mapId)) >= 0) {
				SaveManager.stageFlags[find] = 1;
			}
		}
		else if (n == 2) {
			final int find2;
			if ((find2 = BattleScene.indexOf(MapView.groupC, GameController.mapId)) >= 0) {
				SaveManager.extraCounts[find2] = 1;
			}
		}
		else if (n == 3) {
			final int find3;
			if ((find3 = BattleScene.indexOf(MapView.groupB, GameController.mapId)) >= 0) {
				SaveManager.stageCounts[find3] = 1;
			}
		}
	}
	public static void markScript01Shown() {
		SaveManager.script01Shown = true;
		// loadFromStore reads key 577 back even when no save exists.
		GameCanvas.write(1, 577, 0);
		GameCanvas.flush();
	}
	public static void loadFromStore() {
		StageHints.stageSeen = new int[15];
		MissionState.counters = new int[10];
		SaveManager.stageFlags = new int[9];
		SaveManager.stageCounts = new int[6];
		SaveManager.extraCounts = new int[6];
		GameCanvas.open();
		SaveManager.saveVersion = GameCanvas.read(17, 0);
		SaveManager.script01Shown = GameCanvas.read(577, 0) == 1;
		// The arrays are reset before this check, so an empty save still leaves them zeroed and
		// ready.
		if (SaveManager.saveVersion == 0) {
			return;
		}
		SaveManager.lastStage = GameCanvas.read(33, 0);
		SaveManager.maxHealth = GameCanvas.read(49, 0);
		SaveManager.health = GameCanvas.read(114, 0);
		SaveManager.beetleLevel = GameCanvas.read(337, 0);
		// Key 321 counts out of 8: a stored 4 gives 4 * 100 / 8 = 50.
		SaveManager.percentDone = GameCanvas.read(321, 0) * 100 / 8;
		final int read = GameCanvas.read(516, 0);
		// Unpacks seconds, minutes and hours as saveAll packs them.
		SaveManager.playTime = (read & 63) + (read >> 6 & 63) * 60 + (read >> 12) * 3600;
		SaveManager.gold = GameCanvas.read(164, 0);
	}
	public static boolean hasSave() {
		return SaveManager.saveVersion == 1;
	}
	public static void newGame() {
		// Resets memory only; nothing is written to the store.
		StageHints.stageSeen = new int[15];
		MissionState.counters = new int[10];
		SaveManager.stageFlags = new int[9];
		SaveManager.stageCounts = new int[6];
		SaveManager.extraCounts = new int[6];
		SaveManager.savedStage = 0;
		SaveManager.playTime = 0;
		GameController.resetGame();
		PlayTimer.reset();
	}
	public static void resumeGame(final int n) {
		// loadFromStore must run first: it allocates the arrays that loadAll fills and, for an
		// existing save, restores playTime.
		loadFromStore();
		loadAll(0);
		// Restarting the timer makes the next saveAll add only the time played since resuming.
		PlayTimer.reset();
	}
	public static void clearSave() {
		GameController.resetGame();
		SaveManager.savedStage = 0;
		// Writes the reset state before the version and script01Shown flags are cleared, so the store
		// ends up holding defaults.
		saveAll(0);
		SaveManager.saveVersion = 0;
		GameCanvas.write(0, 17, 0);
		SaveManager.script01Shown = false;
		GameCanvas.write(0, 577, 0);
		GameCanvas.flush();
	}
	public static void loadAll(final int x) {
		GameCanvas.open();
		GameController.maxHealth = GameCanvas.read(49, 0);
		GameController.health = GameCanvas.read(114, 0);
		GameController.maxEnergy = GameCanvas.read(82, 0);
		GameController.setScore(GameCanvas.read(164, 0));
		GameController.beetleExp = GameCanvas.read(145, 0);
		GameController.coins = GameCanvas.read(369, 0);
		GameController.energy = GameCanvas.read(353, 0);
		GameController.difficulty = GameCanvas.read(337, 0);
		for (int i = 0; i < 8; ++i) {
			GameController.flags[i] = GameCanvas.read(385, i + 0);
		}
		for (int i = 0; i < 3; ++i) {
			GameController.itemFlags[i] = GameCanvas.read(273, i + 0);
			GameController.skillFlags[i] = GameCanvas.read(225, i + 0);
		}
		for (int i = 0; i < 15; ++i) {
			StageHints.stageSeen[i] = GameCanvas.read(1409, i);
		}
		BattleScene.stoneSlots = new Stone[9];
		BattleScene.stoneCount = 0;
		for (int i = 0; i < 9; ++i) {
			final int read;
			// Slots that read 0 stay null; any stored stone has bit 8 set, so it reads above 0.
			if ((read = GameCanvas.read(594, i)) > 0) {
				BattleScene.stoneSlots[i] = new Stone();
				BattleScene.stoneSlots[i].setKind(read & 0xF);
				BattleScene.stoneSlots[i].setColor(read >> 4 & 0xF);
				++BattleScene.stoneCount;
			}
		}
		MissionState.counters = new int[10];
		for (int j = 0; j < 10; ++j) {
			MissionState.counters[j] = GameCanvas.read(881, j);
		}
		MissionState.currentLevel = GameCanvas.read(1041, 0);
		StageHints.introCount = GameCanvas.read(1665, 0);
		StageHints.hasSkill = GameCanvas.read(1649, 0);
		for (int k = 0; k < 9; ++k) {
			SaveManager.stageFlags[k] = GameCanvas.read(1057, k);
		}
		for (int i = 0; i < 6; ++i) {
			SaveManager.stageCounts[i] = GameCanvas.read(1201, i);
		}
		for (int i = 0; i < 6; ++i) {
			SaveManager.extraCounts[i] = GameCanvas.read(1297, i);
		}
		MissionState.updateCounters();
		// savedStage comes from key 33, the value that loadFromStore shows as lastStage.
		SaveManager.savedStage = GameCanvas.read(33, 0);
	}
	public static void saveAll(final int x) {
		// Marks the store as holding a save before the rest is written.
		SaveManager.saveVersion = 1;
		GameCanvas.write(1, 17, 0);
		GameCanvas.write(SaveManager.savedStage, 33, 0);
		GameCanvas.write(GameController.maxHealth, 49, 0);
		GameCanvas.write(GameController.health, 114, 0);
		GameCanvas.write(GameController.maxEnergy, 82, 0);
		GameCanvas.write(GameController.score, 164, 0);
		GameCanvas.write(GameController.beetleExp, 145, 0);
		GameCanvas.write(GameController.coins, 369, 0);
		GameCanvas.write(GameController.energy, 353, 0);
		GameCanvas.write(GameController.difficulty, 337, 0);
		for (int i = 0; i < 8; ++i) {
			GameCanvas.write(GameController.flags[i], 385, i + 0);
		}
		for (int i = 0; i < 3; ++i) {
			GameCanvas.write(GameController.itemFlags[i], 273, i + 0);
			GameCanvas.write(GameController.skillFlags[i], 225, i + 0);
		}
		for (int i = 0; i < 15; ++i) {
			GameCanvas.write(StageHints.stageSeen[i], 1409, i);
		}
		GameCanvas.write(StageHints.hasSkill, 1649, 0);
		// Elapsed milliseconds add as whole seconds; 3725 s packs to 5 | 2 << 6 | 1 << 12.
		SaveManager.playTime = (int) (SaveManager.playTime + PlayTimer.elapsed() / 1000L);
		// packed as seconds | minutes << 6 | hours << 12
		final int n = SaveManager.playTime % 60 | (SaveManager.playTime / 60 % 60 << 6 | SaveManager.playTime / 3600 << 12);
		GameCanvas.write(n, 516, 0);
		for (int i = 0; i < 9; ++i) {
			if (BattleScene.stoneSlots[i] == null) {
				GameCanvas.write(0, 594, i);
			}
			else {
				// Kind goes in bits 0-3 and colour in bits 4-7, plus 256 so that a kind 0, colour
				// 0 stone still differs from an empty 0.
				GameCanvas.write(BattleScene.stoneSlots[i].getKind() | BattleScene.stoneSlots[i].getColor() << 4 | 256, 594, i);
			}
		}
		for (int i = 0; i < 10; ++i) {
			GameCanvas.write(MissionState.counters[i], 881, i);
		}
		GameCanvas.write(MissionState.currentLevel, 1041, 0);
		GameCanvas.write(StageHints.introCount, 1665, 0);
		for (int k = 0; k < 9; ++k) {
			GameCanvas.write(SaveManager.stageFlags[k], 1057, k);
		}
		for (int i = 0; i < 6; ++i) {
			GameCanvas.write(SaveManager.stageCounts[i], 1201, i);
		}
		for (int i = 0; i < 6; ++i) {
			GameCanvas.write(SaveManager.extraCounts[i], 1297, i);
		}
		GameCanvas.flush();
	}
	public static void saveTaskProgress(final GameController gameState) {
		// Task progress is written on its own only in level 3.
		if (GameController.levelIndex == 3) {
			GameCanvas.write(MissionState.currentLevel, 1041, 0);
			for (int i = 0; i < 10; ++i) {
				GameCanvas.write(MissionState.counters[i], 881, i);
			}
			GameCanvas.flush();
		}
	}
	public static void saveCore() {
		// Writes player stats only; key 17 and saveVersion are untouched, so hasSave does not
		// change.
		GameCanvas.write(GameController.maxHealth, 49, 0);
		GameCanvas.write(GameController.health, 114, 0);
		GameCanvas.write(GameController.maxEnergy, 82, 0);
		GameCanvas.write(GameController.score, 164, 0);
		GameCanvas.write(GameController.beetleExp, 145, 0);
		GameCanvas.write(GameController.coins, 369, 0);
		GameCanvas.write(GameController.energy, 353, 0);
		GameCanvas.write(GameController.difficulty, 337, 0);
		for (int i = 0; i < 8; ++i) {
			GameCanvas.write(GameController.flags[i], 385, i + 0);
		}
		for (int i = 0; i < 3; ++i) {
			GameCanvas.write(GameController.itemFlags[i], 273, i + 0);
			GameCanvas.write(GameController.skillFlags[i], 225, i + 0);
		}
		GameCanvas.flush();
	}
	public static void saveCounter() {
		// Values above 3 are not written here, so the store keeps its last value of 3 or less
		// unless saveAll writes a larger one.
		if (StageHints.introCount > 3) {
			return;
		}
		GameCanvas.write(StageHints.introCount, 1665, 0);
		GameCanvas.flush();
	}
}
