/*
 * Drives the battle, stone slate and shop panels of GameController's map panel with simulated key
 * codes and checks rage, rewards, level-up, stone order and purchases. setUp resets the shared
 * static state the tests depend on (screen state 7, mission counters, stage hints, open message
 * boxes and the game itself) before building a fresh controller, so the tests do not depend on
 * each other's order. press writes one code into the key fields the panels read, and playUntil
 * repeats press plus updateBattle until a Condition holds or a frame limit runs out.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import app.core.GameCanvas;
import app.core.MessageBox;
import app.core.TestDevice;
import app.res.PackFile;

public class BattleSceneTest
{
    private GameController game;

    @Before
    public void setUp()
    {
        TestDevice.init();
        GameCanvas.graphics = Image.createImage( 640, 360 ).getGraphics();
        // Battle resources come from the "raw" pack, which is opened before the controller is
        // built.
        GameScreen.rawResources = PackFile.open( "raw", 0 );
        GameScreen.curState = 7;
        MissionState.counters = new int[10];
        // The drum tutorial has been shown before.
        StageHints.setStage( 10 );
        StageHints.setStage( -1 );
        StageHints.blockInput = false;
        // Closes message boxes until none is open, so no box left by an earlier test remains.
        while( MessageBox.isOpen() )
            MessageBox.close();
        GameController.resetGame();
        BattleScene.battleState = 0;
        game = new GameController( null );
    }

    private static void press(int code)
    {
        // Sets keyCode, keyPressed and keyChar to the same value, so whichever field a panel reads
        // sees the same key this frame.
        GameCanvas.keyCode = GameCanvas.keyPressed = GameCanvas.keyChar = code;
    }

    /** Plays battle frames pressing the digits 0 to 9 in turn, or no key, until the test holds. */
    private void playUntil(boolean keys, int maxFrames, Condition until)
    {
        for( int i = 0; i < maxFrames && !until.holds(); i++ )
        {
            // Codes 48 to 57 are the characters '0' to '9', and i % 10 cycles through them: frame
            // 12, for example, presses '2'.
            press( keys ? 48 + i % 10 : GameCanvas.NONE );
            game.mapPanel.updateBattle();
        }
    }

    private interface Condition
    {
        boolean holds();
    }

    @Test
    public void drumRoundWithEveryPromptHitRaisesRage()
    {
        game.mapPanel.startBattle( 0 );
        // Pressing each digit in turn covers whichever prompt the drum round shows; the loop stops
        // as soon as rage leaves 0, within 60 frames.
        playUntil( true, 60, new Condition() { public boolean holds() { return game.mapPanel.playerBeetle.getRage() != 0; } } );
        assertEquals( 1, game.mapPanel.playerBeetle.getRage() );
    }

    @Test
    public void missedDrumRoundKeepsRageAtZero()
    {
        game.mapPanel.startBattle( 0 );
        // The condition never holds, so all 37 frames run with no key pressed.
        playUntil( false, 37, new Condition() { public boolean holds() { return false; } } );
        assertEquals( 0, game.mapPanel.playerBeetle.getRage() );
    }

    @Test
    public void energyDrinkBonusCountsOnlyInTheBattleThatUsedIt()
    {
        GameController.difficulty = 2;
        GameController.flags[0] = 1;
        // With difficulty 2 and flag 0 set, the first battle uses up the flag and adds 3 to the
        // base max HP of 4; the second battle, with the flag back at 0, gives 4 again.
        game.mapPanel.startBattle( 0 );
        assertEquals( 0, GameController.flags[0] );
        assertEquals( 4 + 3, game.mapPanel.playerBeetle.getMaxHp() );
        game.mapPanel.startBattle( 0 );
        assertEquals( 4, game.mapPanel.playerBeetle.getMaxHp() );
    }

    @Test
    public void winPaysGoldAndExperienceAndLevelsUp()
    {
        GameController.difficulty = 1;
        GameController.beetleExp = 90;
        GameController.score = 0;
        game.mapPanel.startBattle( 0 );
        // Full rage and an enemy left with 1 HP let the digit loop finish the battle within 400
        // frames.
        game.mapPanel.playerBeetle.setRage( 5 );
        game.mapPanel.enemyBeetle.takeDamage( game.mapPanel.enemyBeetle.getMaxHp() - 1 );
        playUntil( true, 400, new Condition() { public boolean holds() { return BattleScene.battleState == 1; } } );
        assertEquals( 1, BattleScene.battleState );
        assertEquals( game.mapPanel.enemyBeetle.getGoldReward(), GameController.score );
        // Starting from 90 experience, the win raises difficulty from 1 to 2 and leaves experience
        // at 0.
        assertEquals( 2, GameController.difficulty );
        assertEquals( 0, GameController.beetleExp );
    }

    @Test
    public void slateStonesSwapAndRotate()
    {
        StageHints.showItemNotice( 5 );
        StageHints.showItemNotice( 5 );
        Stone first = BattleScene.stoneSlots[0];
        Stone second = BattleScene.stoneSlots[1];
        int rotation = first.getColor();
        game.state = 8;
        game.mapPanel.editing = true;
        // Keys '5', '3', -4 and '5' go to handleInput in state 8 with editing on; afterwards the
        // first two stones have traded slots and the first stone's colour has advanced by one,
        // wrapping at 4 so that 3 becomes 0.
        int[] keys = { 53, 51, -4, 53 };
        for( int i = 0; i < keys.length; i++ )
        {
            press( keys[i] );
            game.handleInput();
        }
        assertSame( second, BattleScene.stoneSlots[0] );
        assertSame( first, BattleScene.stoneSlots[1] );
        assertEquals( ( rotation + 1 ) % 4, first.getColor() );
    }

    @Test
    public void slatePickedUpAfterANewGameHasAKind()
    {
        // Nine pickups, then resetGame: the next pickup must leave exactly one stone, and it must
        // have a kind of 0 or more.
        for( int i = 0; i < 9; i++ )
            StageHints.showItemNotice( 5 );
        GameController.resetGame();
        StageHints.showItemNotice( 5 );
        assertEquals( 1, BattleScene.stoneCount );
        assertTrue( BattleScene.stoneSlots[0].getKind() >= 0 );
    }

    @Test
    public void shopRefusesPurchaseWithTooLittleGold()
    {
        game.state = 9;
        GameController.score = 50;
        game.mapPanel.initItemPanel();
        // Buy slot 0 (price 100), then press the key that would confirm a purchase box.
        int[] keys = { 53, GameCanvas.NONE, 53, GameCanvas.NONE };
        for( int i = 0; i < keys.length; i++ )
        {
            press( keys[i] );
            game.mapPanel.drawItemPage( GameCanvas.graphics );
            MessageBox.paint( GameCanvas.graphics );
        }
        // With 50 gold against a price of 100, the purchase is refused: flag 0 stays 0 and the
        // score stays 50.
        assertEquals( 0, GameController.flags[0] );
        assertEquals( 50, GameController.score );
    }

    @Test
    public void shopRefusesAnItemAlreadyOwned()
    {
        game.state = 9;
        GameController.score = 1000;
        GameController.flags[4] = 1;
        game.mapPanel.initItemPanel();
        // Slot 4 (the return badge), then buy and confirm.
        int[] keys = { 56, GameCanvas.NONE, 53, GameCanvas.NONE, -6, GameCanvas.NONE };
        for( int i = 0; i < keys.length; i++ )
        {
            press( keys[i] );
            game.mapPanel.drawItemPage( GameCanvas.graphics );
            MessageBox.paint( GameCanvas.graphics );
        }
        // Even with 1000 gold and -6 pressed, owning the item keeps flag 4 at 1 and the score at
        // 1000.
        assertEquals( 1, GameController.flags[4] );
        assertEquals( 1000, GameController.score );
    }
}
