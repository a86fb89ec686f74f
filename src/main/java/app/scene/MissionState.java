/*
 * Tracks which mission level is running, its task table and whether the current task is done.
 * loadTasks fills the parallel name, description and score arrays from resource entry 8,
 * startLevel selects a level and clears taskDone, updateCounters and checkTaskComplete set
 * taskDone from per-level counters or BattleScene.stoneCount, and finishTask adds the level's
 * score. Levels are 1-based while counters and taskValues are indexed by level minus one, and
 * counters must be allocated before the counter methods run.
 */
package app.scene;

import app.core.DataStore;
import core.engine.script.ScriptEvents;

/**
 * 游戏一级关卡定义
 */

public final class MissionState
{
    /** 当前关卡 */
    public static int currentLevel = 0;

    /** 当前任务 */
    public static String[] taskNames;
    public static String[] taskDescriptions;
    public static DataStore taskStr;
    private static int taskNum = 9;

    /** 当前任务是否完成 */
    public static int taskDone = 0;
    /** 各关卡任务相关计数器 */
    public static int[] counters;
    /** 各关任务完成时的加分 */
    public static int[] taskValues;

     // 更新任务中道具和技能的计数
    public static void updateCounters()
    {
        int i = currentLevel - 1;
        // Level 0 means no mission; levels past the counters array are ignored.
        if (i < 0 || i > counters.length - 1) return;
        switch (i)
        {
            // Level 5 is recounted from scratch, one point each for skills 1 and 2 and items 0 and
            // 1, so all four flags must be set to reach 4.
            case 4:
                counters[i] = 0;
                if (GameController.skillFlags[1] == 1)
                    counters[i] ++;
                if (GameController.skillFlags[2] == 1)
                    counters[i] ++;
                if (GameController.itemFlags[0] == 1)
                    counters[i] ++;
                if (GameController.itemFlags[1] == 1)
                    counters[i] ++;
                if (counters[i] >= 4) taskDone = 1;
                break;
        }
    }

    // 更新任务计数器的值
    public static void incrementCounter(int i)
    {
        counters[i] ++;
    }

    // 检查任务是否完成
    public static void checkTaskComplete()
    {
        // Once set, taskDone stays at 1 until startLevel clears it.
        if (taskDone == 1) return;
        int i = currentLevel - 1;
        if (i < 0 || i > counters.length - 1) return;
        switch (i)
        {
            // Each level has its own threshold, e.g. level 3 needs its counter at 20, while levels
            // 2 and 9 instead need 3 and 9 stones from BattleScene.
            case 0:
                if (counters[i] >= 2) { taskDone = 1; return; }
                break;
            case 1:
                if (BattleScene.stoneCount >= 3) { taskDone = 1; return; }
                break;
            case 2:
                if (counters[i] >= 20) { taskDone = 1; return; }
                break;
            case 3:
                if (counters[i] >= 5) { taskDone = 1; return; }
                break;
            case 4:
                if (counters[i] >= 4) { taskDone = 1; return; }
                break;
            case 5:
                if (counters[i] >= 3) { taskDone = 1; return; }
                break;
            case 6:
                if (counters[i] >= 1) { taskDone = 1; return; }
                break;
            case 7:
                if (counters[i] >= 1) taskDone = 1;
                break;
            case 8:
                if (BattleScene.stoneCount >= 9) { taskDone = 1; return; }
                break;
            // Reached only when counters holds at least ten entries.
            case 9:
                if (counters[i] >= 1) { taskDone = 1; return; }
                break;
        }
    }

    /** 任务名称和描述读取 */
    public static void loadTasks()
    {
        // 如果任务数据集尚未初始化，则初始化它
        if (taskStr == null)
            taskStr = new DataStore();
        try
        { taskStr.load(GameScreen.rawResources.openEntry(8)); } // 加载数据集
        catch(Exception ignored)
        { ignored.printStackTrace(); }
        // If the load failed, the exception is only printed and the count comes from whatever
        // taskStr holds.
        taskNum = taskStr.size();
        taskNames = new String[taskNum]; // 任务名称
        taskDescriptions = new String[taskNum]; // 任务描述
        taskValues = new int[taskNum]; // 任务完成时的加分
        DataStore data = new DataStore();
        // 建立任务名称和描述列表
        for (int i = 0; i < taskNum; i++)
        {
            // Each record splits on | into name, description and score; a non-numeric score makes
            // parseInt throw NumberFormatException.
            data.load(taskStr.getField(i));
            data.setDelimiter(10000, "|");        
            taskNames[i] = data.getField(0);
            taskDescriptions[i] = data.getField(1);
            taskValues[i] = Integer.parseInt(data.getField(2));
        }
    }

    // 启动任务
    public static void startLevel(int level)
    {
        currentLevel = level;
        taskDone = 0;
        // The events fire before updateCounters, which lets level 5 count skills and items already
        // held at the start.
        ScriptEvents.trigger(21, -1, level);
        ScriptEvents.trigger(22, -1, 0);
        // 启动任务
        updateCounters();
    }

    // 完成任务加分
    public static void finishTask()
    {
        // Level n adds taskValues[n - 1].
        if (currentLevel > 0)
        {
            System.out.println(" overTask " + taskValues[currentLevel - 1]);
            GameController.setScore(GameController.score
                + taskValues[currentLevel - 1]);
        }
    }
}
