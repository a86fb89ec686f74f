/*
 * Checks a full save and continue round trip. The test writes values into several classes' static
 * fields, saves them to slot 0, and wipes them with newGame. It then resumes slot 0 and asserts
 * that each value came back. Because all of this state is static and shared, the steps must run in
 * this order.
 */
package app.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.core.TestDevice;
import app.scene.BattleScene;
import app.scene.GameController;
import app.scene.MissionState;
import app.scene.PlayTimer;
import app.scene.StageHints;
import app.scene.Stone;

/** A save written to the record store and read back by Continue. */
public class SaveManagerTest
{
    @Test
    public void saveThenContinueRestoresTheGame()
    {
        // Sets up the device and loads the store, then starts a fresh game, before any value is
        // written.
        TestDevice.init();
        SaveManager.loadFromStore();
        SaveManager.newGame();
        GameController.maxHealth = 9;
        GameController.health = 7;
        GameController.maxEnergy = 30;
        GameController.energy = 11;
        GameController.coins = 17;
        GameController.setScore(12345);
        GameController.beetleExp = 42;
        GameController.difficulty = 5;
        // Each array gets a nonzero value at a single index, so a value read back at the wrong
        // index would fail its assert.
        GameController.flags[3] = 2;
        GameController.itemFlags[1] = 1;
        GameController.skillFlags[2] = 1;
        StageHints.stageSeen[4] = 1;
        StageHints.stageSeen[14] = 1;
        StageHints.introCount = 2;
        StageHints.hasSkill = 1;
        MissionState.counters[6] = 3;
        MissionState.currentLevel = 2;
        SaveManager.stageFlags[8] = 1;
        SaveManager.stageCounts[1] = 1;
        SaveManager.extraCounts[5] = 1;
        SaveManager.savedStage = 4;
        // Stone of kind 0 turned 0: must come back, not be taken for an empty slot.
        BattleScene.stoneSlots[0] = new Stone();
        BattleScene.stoneSlots[0].setKind(0);
        BattleScene.stoneSlots[0].setColor(0);
        BattleScene.stoneSlots[2] = new Stone();
        BattleScene.stoneSlots[2].setKind(6);
        BattleScene.stoneSlots[2].setColor(3);
        // The count is 2 for the two filled slots, 0 and 2; slot 1 stays empty.
        BattleScene.stoneCount = 2;
        PlayTimer.elapsed = 3725000L; // 1 h 2 min 5 s
        SaveManager.saveAll(0);

        SaveManager.newGame();
        // These two fields are cleared by hand after newGame, so the asserts for them can pass
        // only if resumeGame restored them.
        StageHints.introCount = 0;
        StageHints.hasSkill = 0;
        SaveManager.resumeGame(0);

        assertTrue(SaveManager.hasSave());
        // Saved as 3725000 ms and read back as whole seconds: 3600 + 120 + 5 = 3725.
        assertEquals(3725, SaveManager.playTime);
        assertEquals(9, GameController.maxHealth);
        assertEquals(7, GameController.health);
        assertEquals(30, GameController.maxEnergy);
        assertEquals(11, GameController.energy);
        assertEquals(17, GameController.coins);
        assertEquals(12345, GameController.score);
        assertEquals(42, GameController.beetleExp);
        assertEquals(5, GameController.difficulty);
        assertEquals(2, GameController.flags[3]);
        assertEquals(1, GameController.itemFlags[1]);
        assertEquals(1, GameController.skillFlags[2]);
        assertEquals(1, StageHints.stageSeen[4]);
        assertEquals(1, StageHints.stageSeen[14]);
        assertEquals(2, StageHints.introCount);
        assertEquals(1, StageHints.hasSkill);
        assertEquals(3, MissionState.counters[6]);
        assertEquals(2, MissionState.currentLevel);
        assertEquals(1, SaveManager.stageFlags[8]);
        assertEquals(1, SaveManager.stageCounts[1]);
        assertEquals(1, SaveManager.extraCounts[5]);
        assertEquals(4, SaveManager.savedStage);
        assertEquals(2, BattleScene.stoneCount);
        assertEquals(0, BattleScene.stoneSlots[0].getKind());
        assertEquals(6, BattleScene.stoneSlots[2].getKind());
        assertEquals(3, BattleScene.stoneSlots[2].getColor());
        // Slot 1 was never filled, so it must still be null after the resume.
        assertNull(BattleScene.stoneSlots[1]);
    }
}
