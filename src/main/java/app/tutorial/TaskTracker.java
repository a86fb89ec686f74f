/*
 * Tracks numbered tasks read from text resource 8, one line per task as title|description|target.
 * startStage selects a 1-based stage, clears completed and records the stage in Stats.
 * progress[stage - 1] then grows through addProgress or updateProgress. checkComplete compares it,
 * or Dialog.slotCount, to a fixed threshold and sets completed to 1. progress must be allocated
 * before these methods index it.
 */
package app.tutorial;

import engine.core.service.Stats;
import engine.core.system.TextList;

public final class TaskTracker {
	/**
	 * 1-based; 0 means no stage, and stage - 1 indexes the per-task arrays.
	 */
	public static int stage;
	public static int completed;
	public static String[] titles;
	public static String[] descriptions;
	public static int[] targets;
	public static int[] progress;
	private static int taskCount;
	public static TextList recordStore;
	static {
		stage = 0;
		completed = 0;
		taskCount = 9;
	}
	public static void updateProgress() {
		int index1;
		// Only index 4 is recounted here; other indexes are left as they are.
		if ((index1 = TaskTracker.stage - 1) >= 0 && index1 <= TaskTracker.progress.length - 1) {
			switch (index1) {
			case 4: {
				// this stage counts the collected tools and keys
				TaskTracker.progress[index1] = 0;
				if (GameState.tools[1] == 1) {
					int[] increaseProgress = TaskTracker.progress;
					int n = index1;
					++increaseProgress[n];
				}
				if (GameState.tools[2] == 1) {
					int[] increaseProgress2 = TaskTracker.progress;
					int n2 = index1;
					++increaseProgress2[n2];
				}
				if (GameState.keys[0] == 1) {
					int[] increaseProgress3 = TaskTracker.progress;
					int n3 = index1;
					++increaseProgress3[n3];
				}
				if (GameState.keys[1] == 1) {
					int[] increaseProgress4 = TaskTracker.progress;
					int n4 = index1;
					++increaseProgress4[n4];
				}
				if (TaskTracker.progress[index1] >= 4) {
					TaskTracker.completed = 1;
					break;
				}
				break;
			}
			}
		}
	}
	public static void addProgress(final int n) {
		// No bounds check: n must be a valid index into progress.
		final int[] progress = TaskTracker.progress;
		final int n2 = n;
		++progress[n2];
	}
	public static void checkComplete() {
		// Once completed, later calls return at once until startStage clears it.
		if (TaskTracker.completed == 1) {
			return;
		}
		int n;
		if ((n = TaskTracker.stage - 1) >= 0 && n <= TaskTracker.progress.length - 1) {
			switch (n) {
			case 0: {
				if (TaskTracker.progress[n] >= 2) {
					TaskTracker.completed = 1;
					return;
				}
				break;
			}
			case 1: {
				// Indexes 1 and 8 test Dialog.slotCount against 3 and 9 instead of progress.
				if (Dialog.slotCount >= 3) {
					TaskTracker.completed = 1;
					return;
				}
				break;
			}
			case 2: {
				if (TaskTracker.progress[n] >= 20) {
					TaskTracker.completed = 1;
					return;
				}
				break;
			}
			case 3: {
				if (TaskTracker.progress[n] >= 5) {
					TaskTracker.completed = 1;
					return;
				}
				break;
			}
			case 4: {
				if (TaskTracker.progress[n] >= 4) {
					TaskTracker.completed = 1;
					return;
				}
				break;
			}
			case 5: {
				if (TaskTracker.progress[n] >= 3) {
					TaskTracker.completed = 1;
					return;
				}
				break;
			}
			case 6: {
				if (TaskTracker.progress[n] >= 1) {
					TaskTracker.completed = 1;
					return;
				}
				break;
			}
			case 7: {
				if (TaskTracker.progress[n] >= 1) {
					TaskTracker.completed = 1;
					break;
				}
				break;
			}
			case 8: {
				if (Dialog.slotCount >= 9) {
					TaskTracker.completed = 1;
					return;
				}
				break;
			}
			// Reached only when progress has at least ten entries.
			case 9: {
				if (TaskTracker.progress[n] >= 1) {
					TaskTracker.completed = 1;
					return;
				}
				break;
			}
			}
		}
	}
	public static void loadTasks() {
		if (TaskTracker.recordStore == null) {
			TaskTracker.recordStore = new TextList();
		}
		try {
			// The text from resource 8 replaces the store's text (add sets it), so each call
			// reads the lines afresh.
			TaskTracker.recordStore.add(GameMidlet.resourceBundle.getString(8));
		}
		catch (Exception ex2) {
			final Exception ex;
			(ex = ex2).printStackTrace();
		}
		// Arrays are sized by the line count; a failed read leaves whatever the store already
		// held.
		TaskTracker.titles = new String[TaskTracker.taskCount = TaskTracker.recordStore.size()];
		TaskTracker.descriptions = new String[TaskTracker.taskCount];
		TaskTracker.targets = new int[TaskTracker.taskCount];
		final TextList list = new TextList();
		for (int i = 0; i < TaskTracker.taskCount; ++i) {
			// each line is split at '|' into title, description and target
			list.add(TaskTracker.recordStore.get(i));
			list.setSeparator(10000, "|");
			TaskTracker.titles[i] = list.get(0);
			TaskTracker.descriptions[i] = list.get(1);
			// A target that is not a number throws NumberFormatException out of loadTasks.
			TaskTracker.targets[i] = Integer.parseInt(list.get(2));
		}
	}
	public static void startStage(final int stage) {
		TaskTracker.stage = stage;
		TaskTracker.completed = 0;
		// Stats key 21 gets the stage and key 22 is reset to 0.
		Stats.set(21, -1, stage);
		Stats.set(22, -1, 0);
		updateProgress();
	}
	public static void failTask() {
		if (TaskTracker.stage > 0) {
			// Only for stage 1 or more; for example, a stage 2 task with target 50 adds 50 to
			// GameState.score.
			System.out.println(" overTask " + TaskTracker.targets[TaskTracker.stage - 1]);
			GameState.setScore(GameState.score + TaskTracker.targets[TaskTracker.stage - 1]);
		}
	}
}
