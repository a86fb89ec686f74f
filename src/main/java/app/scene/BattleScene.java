/*
 * Runs the beetle duel and draws the panel pages shown outside it: the save summary, stone tablet,
 * quest, beetle, skill and item or shop pages. A duel is set up by startBattle or startDemoBattle
 * and then driven by calling updateBattle each frame. That call both paints and advances a turn
 * loop of key prompts, attack choice, cheer animation and attack exchange, kept in phase, subPhase
 * and turnTimer. Game-wide values live in static fields of GameController, SaveManager,
 * MissionState and StageHints, which these methods read and change directly. List menus call back
 * into drawListItem to paint each cell, and several pages draw and read GameCanvas.keyCode in the
 * same call. Touch input works by registering screen rectangles that send key codes, with 1000 or
 * 2000 plus an index standing for a tap on a numbered cell.
 */
package app.scene;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engine.core.anim.sprite.Animation;
import app.game.world.actor.Actor;
import engine.core.game.battle.BattleControl;
import engine.core.game.battle.BattleUnit;
import app.map.MapPage;
import app.tutorial.LoadingScreen;
import app.tutorial.SaveManager;
import app.gfx.ImageDrawer;
import app.res.PackFile;
import core.engine.script.ScriptHost;
import app.core.DataStore;
import app.core.GameCanvas;
import app.core.MessageBox;
import app.core.SoundManager;
import engine.core.ui.ListListener;
import engine.core.ui.ListMenu;
import engine.core.util.Wave;

/**
 * 甲虫对战界面，以及暂停、石板、任务、角色、技能、道具等面板的绘制与按键处理
 */
public final class BattleScene implements ListListener
{
    private GameController owner;
    private ListMenu itemList;
    private ListMenu menuList;
    private ListMenu[] menuLists;
    private int listCursor = 0;
    /**
     * The two fighters. startBattle and startDemoBattle set both, and createPreviewBeetle replaces
     * only playerBeetle for the beetle page; updateBattle needs both set before it runs.
     */
    BattleUnit playerBeetle;
    BattleUnit enemyBeetle;
    /**
     * Shared duel outcome flag: startBattle, startDemoBattle and a yes in the exit box set it to
     * 0, and a win sets it to 1.
     */
    public static int battleState = 0;
    /**
     * Scripted move waiting to be played in a cutscene: -1 for none, 1 for a player move and 2 for
     * an enemy move; pendingParam is the action number handed to setAction.
     */
    private int pendingAction = -1;
    private int pendingParam;
    /**
     * Becomes true once the queued move has been passed to the acting beetle, so the move is sent
     * only once and the script resumes only after it.
     */
    private boolean actionSent = false;
    /**
     * Lines waiting to be shown one at a time in message boxes; created on the first postMessage.
     */
    private static Vector messageQueue;
    private MapPage effectSprite;
    /**
     * Frames since the current phase began. setPhase and resetRhythm zero it, and it drives both
     * the banner slide and each phase's time limit.
     */
    private int turnTimer = 0;
    /**
     * Duel phase: 0 key prompts, 1 attack choice, 2 cheer animation, 3 attack exchange, 4 duel
     * over.
     */
    private int phase = 0;
    /**
     * Digits the player must press this round, all different; promptStates runs in parallel with
     * one state per digit.
     */
    private int[] promptDigits;
    private int[] promptStates;
    private Animation battleAnimation;
    private boolean playerCheered;
    private boolean enemyCheered;
    private boolean playerAttacks;
    private boolean enemyAttacks;
    /**
     * Step within phase 3: steps 0 to 2 play the player's attack, steps 3, 7, 4 and 5 the enemy's,
     * and step 6 ends the exchange.
     */
    private int subPhase = 0;
    /**
     * The index is the digit and the value its key code, 48 to 57, which are the character codes
     * of '0' to '9'.
     */
    private int[] keyCodes = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };
    /**
     * Row-to-band map for the style 7 list rows; slotFrameIndex is the same array.
     */
    private static int[] slotIconIndex;
    private static int[] slotFrameIndex;
    private static int[] itemNameIndex;
    private static String[] menuLabels;
    private static int[] itemTypes;
    private String[] statusLabels = { "生命", "魔法", "攻击", "防御", "闪避" };
    public boolean editing = false;
    /**
     * Nine stone slots laid out as a three by three grid; null means empty, and addStone fills the
     * first empty one.
     */
    public static Stone[] stoneSlots;
    /**
     * Number of stones handed out so far; addStone stops once it reaches 9.
     */
    public static int stoneCount;
    /**
     * Maps a stone's colour, 0 to 2 as addStone picks it, to the last argument passed to
     * PackFile.draw.
     */
    private static final int[] stoneColorIndex;
    /**
     * Stone kinds already given, kept as decimal strings so Vector.contains can match a freshly
     * built string by equals. addStone rebuilds it when its size no longer matches stoneCount.
     */
    private Vector usedStoneKeys;
    /**
     * cursor is the grid slot under the selection box; heldSlot is the slot of the picked-up
     * stone, or -1 when none, which swapStones ignores.
     */
    public int cursor = 0;
    public int heldSlot = -1;
    private DataStore storyText;
    private String[] menuTitles = { "\u4efb\u52a1", "\u89d2\u8272", "\u8bbe\u7f6e", "\u77f3\u677f", "\u5e2e\u52a9",
            "\u5173\u4e8e", "\u7532\u866b", "\u5546\u5e97", "\u9053\u5177", "\u5b58\u6863" };
    /**
     * tabIndex picks one of three tabs on the skill page and rowIndex one of three icons in it;
     * tabs 0 and 1 read text entry tabIndex * 3 + rowIndex.
     */
    private int tabIndex;
    private int rowIndex;
    /**
     * True while left and right move between tabs; false once down has moved focus to the icon
     * row.
     */
    private boolean isTopEntry = true;
    private DataStore dialogText;
    private String[] skillHelpLines;
    /**
     * Wrap width of displayLines, also used as the clip width when they are drawn.
     */
    private int maxWidth;
    /**
     * Item prices by item index, filled one at a time by loadItemText as each item's text is read.
     */
    private int[] prices;
    /**
     * Lines for the scrolling text box; on the item page the first line is the name and the last
     * one the price.
     */
    private String[] displayLines;
    /**
     * scrollOffset is the vertical pixel shift of the text; lineCount counts frames since the text
     * was loaded, so scrolling starts only after 20 frames.
     */
    private int scrollOffset = 0;
    private int lineCount = 0;
    /**
     * Item grid cell, 0 to 7 in two rows of four; drawItemPage clamps it after every key.
     */
    private int selectedIndex = 0;
    /**
     * Icon frame for each of the eight item cells, indexed by row * 4 + column.
     */
    private int[] itemIcons = { 12, 8, 11, 6, 9, 10, 2, 0 };
    private DataStore itemData;
    private int panelX;

    public BattleScene( GameController owner )
    {
        this.owner = owner;
    }

    /**
     * Keeps the x of the main-menu list while it slides in.
     */
    public final void setPanelX(int x)
    {
        panelX = x;
    }

    
    /**
     * Draws the save summary over a tinted backdrop: stage title, life hearts, stamina bar, beetle
     * level, collection and completion percentages, play time and gold, all read from SaveManager.
     * With no save only a notice is drawn inside the panel.
     */
    public final void drawSaveInfo(Graphics g, int idx) {
        String title = GameScreen.store.get(SaveManager.lastStage);
        int lives = SaveManager.maxHealth;
        int health = SaveManager.health;
        int beetleLevel = SaveManager.beetleLevel;
        int itemRate = SaveManager.percentDone;
        // Completion is the stage index over 11 in whole percent, rounded down: stage 5 gives 500
        // / 11 = 45.
        int progress = SaveManager.lastStage * 100 / 11;
        int playTime = SaveManager.playTime;
        int gold = SaveManager.gold;

        PackFile packFile = ImageCache.getImage(6);
        packFile.select(1);
        packFile.draw(320, 180, 3);
        // Tints the whole 640 by 360 screen over the background frame drawn just before, so the
        // panel stands out.
        ImageDrawer.fillTranslucent(0, 0, 640, 360, 9305087, 57);

        drawPanelFrame(9, true, true, false);
        ImageCache.getImage(1);
        drawInsetBox(55, 55, 570, 270);

        // 没有存档时只显示提示
        if (!SaveManager.hasSave()) {
            DataStore.drawOutlined("无存档", 16512451, 5715467, 340, 180, 17);
            return;
        }
        DataStore.drawShadowed(title, 16512451, 5715467, 340, 65, 17);

        // 三只甲虫图标
        packFile = ImageCache.getImage(0);
        packFile.select(7);
        ImageDrawer.drawRegion(packFile.image, 86, 105, 0, 0, 40, 40, 3);
        packFile.select(5);
        ImageDrawer.drawRegion(packFile.image, 141, 105, 0, 0, 33, 39, 3);
        packFile.select(6);
        ImageDrawer.drawRegion(packFile.image, 196, 105, 0, 0, 31, 35, 3);

        DataStore.drawShadowed("生命:", 16512451, 5715467, 65, 145, 6);

        packFile = ImageCache.getImage(1);
        packFile.select(33);

        // 生命上限
        for (int i = 0; i < lives; i++) {
            // Each max-life heart is the 18 by 16 region at source x 18, placed 20 px apart: three
            // lives sit at x 100, 120 and 140.
            ImageDrawer.drawRegion(packFile.image, 100 + i * 20, 145, 18, 0, 18, 16, 6);
        }

        // 当前生命，每颗心分左右两半
        int xOffset = 0;
        // Each health point is half a heart: even points take the 9 px at source x 0, odd points
        // the 9 px at source x 9. The step alternates 9 and 11, so points 0 to 3 land at x 100,
        // 109, 120 and 129, on top of the hearts drawn above.
        for (int i = 0; i < health; i++) {
            if (i > 0) {
                xOffset += (i % 2 == 0) ? 11 : 9;
            }
            ImageDrawer.drawRegion(packFile.image, xOffset + 100, 145, (i % 2 == 0) ? 0 : 9, 0, 9, 16, 6);
        }

        DataStore.drawShadowed("体力:", 16512451, 5715467, 65, 169, 6);

        // 体力条
        packFile = ImageCache.getImage(0);
        packFile.select(24);
        packFile.draw(100, 169, 6);
        packFile.select(23);
        ImageDrawer.drawRegion(packFile.image, 102, 169, 0, 0, (packFile.frameWidth(23) << 3) / 8, 4, 6);

        DataStore.drawShadowed("甲虫级别:" + beetleLevel + "级", 16512451, 5715467, 65, 189, 6);
        DataStore.drawShadowed("道具收集率:" + itemRate + "%", 16512451, 5715467, 65, 209, 6);
        DataStore.drawShadowed("关卡总完成度:" + progress + "%", 16512451, 5715467, 65, 229, 6);
        DataStore.drawShadowed("游戏时间:" + playTime, 16512451, 5715467, 65, 249, 6);

        // 金币
        packFile = ImageCache.getImage(1);
        packFile.select(4);
        packFile.draw(320, 283, 36);
        DataStore.drawShadowed("x" + gold, 16512451, 5715467, 347, 283, 36);
    }
    
    /**
     * Handles the load-game screen. While a confirm box is open only its answer is read; otherwise
     * the select keys open the box, and only when a save exists.
     */
    public final void updateLoadMenu()
    {
        if( MessageBox.isOpen() )
        {
            if( MessageBox.isConfirmed() )
            {
                // On yes the screen state, the save resume and the next controller state are set
                // in that order before the box result is cleared and the box closed.
                GameController.gameScreen.changeState( 7 );
                SaveManager.resumeGame( 0 );
                owner.setNextState( 11 );
                MessageBox.clearResult();
                MessageBox.close();
            }
            if( MessageBox.isCancelled() )
            {
                MessageBox.clearResult();
                MessageBox.close();
            }
        }
        else
            switch( GameCanvas.keyCode )
            {
            case -6:
            case -5:
            case 53:
                if( SaveManager.hasSave() )
                    MessageBox.showConfirm( "\u786E\u8BA4\u52A0\u8F7D\u5B58\u6863\uFF1F", "\u662F", "\u5426" );
                break;

            case -4:
            case 54:
                break;

            case -3:
            case 52:
                break;
            }
    }

    /**
     * Sets up a real duel against enemyType. A stocked slot 0 item is spent first, then the player
     * beetle is built from the stored level, experience and lives, and the enemy is scaled to the
     * player's level. Type 4 gets its own player variant, its own positions and a different
     * background in updateBattle.
     */
    public final void startBattle(int enemyType)
    {
        GameCanvas.resetInput();
        // applyItem(0) sets lifeCount to 3 and takes one from flags[0], so it must run before
        // createPlayer reads lifeCount.
        if( GameController.flags[0] > 0 )
            applyItem( 0 );
        playerBeetle = enemyType != 4 ? BattleUnit.createPlayer( GameController.difficulty, GameController.beetleExp, GameController.lifeCount ) : BattleUnit.createPlayerVariant( GameController.difficulty, GameController.beetleExp, GameController.lifeCount );
        // The lives are handed to the beetle once; after this they are gone unless the item is
        // spent again.
        GameController.lifeCount = 0;
        enemyBeetle = BattleUnit.createEnemy( (byte)enemyType, playerBeetle.getLevel() );
        playerBeetle.setX( enemyType == 4 ? 55 : 75 );
        playerBeetle.setY( 145 );
        enemyBeetle.setX( enemyType == 4 ? 585 : 565 );
        enemyBeetle.setY( enemyType == 4 ? 135 : 145 );
        // Moves both beetles 200 px toward the centre: the usual 75 and 565 become 275 and 365,
        // and type 4's 55 and 585 become 255 and 385.
        playerBeetle.setX( playerBeetle.getX() + 320 - 120 );
        enemyBeetle.setX( enemyBeetle.getX() - 320 + 120 );
        // Starts the rhythm at phase 0 with a single prompt digit.
        resetRhythm();
        playerBeetle.setSide( 1 );
        enemyBeetle.setSide( 2 );
        battleAnimation = Actor.animFactory.create( Actor.spriteIds[0], Actor.spriteTypes[0] );
        // BattleControl state 4 makes updateBattle clear pendingCommand every frame; a win later
        // sets state 1 and a loss state 2.
        BattleControl.setState( 4 );
        battleState = 0;
    }

    /**
     * Builds a duel where both sides are enemy-type beetles at level 1 in the standard 275 and 365
     * positions. Unlike startBattle it leaves BattleControl's state and the stored lives
     * untouched.
     */
    public final void startDemoBattle(int playerType, int enemyType)
    {
        playerBeetle = BattleUnit.createEnemy( (byte)playerType, 1 );
        enemyBeetle = BattleUnit.createEnemy( (byte)enemyType, 1 );
        playerBeetle.setSide( 1 );
        enemyBeetle.setSide( 2 );
        playerBeetle.setX( 75 );
        playerBeetle.setY( 145 );
        enemyBeetle.setX( 565 );
        enemyBeetle.setY( 145 );
        playerBeetle.setX( playerBeetle.getX() + 320 - 120 );
        enemyBeetle.setX( enemyBeetle.getX() - 320 + 120 );
        resetRhythm();
        battleAnimation = Actor.animFactory.create( Actor.spriteIds[0], Actor.spriteTypes[0] );
        battleState = 0;
    }

    /**
     * Queues one scripted move for updateBattle's cutscene branch: action 1 makes the player
     * beetle play param, action 2 the enemy. Clearing actionSent lets the new move be sent even if
     * the previous one was.
     */
    public final void queueAction(int action, int param)
    {
        pendingAction = action;
        pendingParam = param;
        actionSent = false;
    }

    /**
     * Shows the oldest queued message, at most one per call, and only when no script is running
     * and no box is open, so messages wait for cutscenes and for each other.
     */
    public static void showNextMessage()
    {
        if( ScriptHost.isRunning() )
            return;
        if( MessageBox.isOpen() )
            return;
        if( messageQueue == null )
            return;
        if( messageQueue.size() > 0 )
        {
            MessageBox.showMessage( (String)messageQueue.elementAt( 0 ), -1 );
            messageQueue.removeElementAt( 0 );
        }
    }

    /**
     * Appends to the queue that showNextMessage drains front first.
     */
    public static void postMessage(String s)
    {
        if( messageQueue == null )
            messageQueue = new Vector();
        messageQueue.addElement( s );
    }

    /**
     * Draws the four direction arrows and registers their tap rectangles. In hint stage 0 the pad
     * blinks: (tick / 2) % 2 is 1 on two ticks out of four, and on those ticks frame 21 gets a
     * plain select instead of selectWithAlpha with -1 and 50.
     */
    public static void drawDirectionPad(int x, int y)
    {
        if( ScriptHost.isRunning() )
            return;
        PackFile packFile = ImageCache.getImage( 11 );
        if( StageHints.getStage() == 0 && ( GameScreen.tick / 2 ) % 2 == 1 )
            packFile.select( 21 );
        else
            packFile.selectWithAlpha( 21, (byte) -1, 50 );
        packFile.draw( 59, 280, 10 );
        packFile.draw( 101, 280, 6, 2 );
        packFile.draw( 80, 259, 33, 5 );
        packFile.draw( 80, 301, 17, 6 );
        // Taps send -3, -4, -1 and -2, the codes the pages here treat as left, right, up and down.
        GameCanvas.addTouchArea( -3, 7, 259, 52, 42 );
        GameCanvas.addTouchArea( -4, 101, 259, 52, 42 );
        GameCanvas.addTouchArea( -1, 59, 207, 42, 52 );
        GameCanvas.addTouchArea( -2, 59, 301, 42, 52 );
    }

    /**
     * Draws the action buttons at the lower right. Outside controller state 1 a single button
     * sending -5 is shown. In state 1 the main button sends 49 or 51 by the player's facing, or 88
     * when neither applies, and small skill or item buttons may follow.
     */
    public final void drawActionButtons(int x, int y)
    {
        if( ScriptHost.isRunning() )
            return;
        PackFile packFile = ImageCache.getImage( 11 );
        if( owner.state != 1 )
        {
            packFile.select( 6 );
            packFile.draw( 560, 300, 3 );
            GameCanvas.addTouchArea( -5, 514, 254, 92, 92 );
            return;
        }
        if( StageHints.getStage() == 6 && ( GameScreen.tick / 2 ) % 2 == 1 )
            packFile.select( 0 );
        else
            packFile.selectWithAlpha( 0, (byte) -1, 50 );
        packFile.draw( 560, 300, 3 );
        GameCanvas.enableKey( 49 );
        GameCanvas.enableKey( 51 );
        GameCanvas.addTouchArea( owner.player.isFacing( 1 ) ? 49 : ( owner.player.isFacing( 2 ) ? 51 : 88 ), 514, 254, 92, 92 );
        // Player type 29 gets no small buttons, and type 0 gets none while coins are at or below
        // zero.
        if( owner.player.getType() == 29 )
            return;
        if( owner.player.getType() == 0 && GameController.coins <= 0 )
            return;
        // px, py and kc give position and key code for each of the three small buttons; item
        // buttons send kc[i], while skill buttons send 53.
        int[] px = { 475, 495, 560 };
        int[] py = { 300, 235, 215 };
        int[] kc = { 53, 57, 55 };
        for( int i = 0; i < 3; i++ )
            if( owner.player.getType() == 0 )
            {
                if( GameController.skillFlags[i] != 1 )
                    continue;
                packFile.selectWithAlpha( 1, (byte) -1, 50 );
                packFile.draw( px[i], py[i], 3 );
                GameCanvas.addTouchArea( 53, px[i] - 20, py[i] - 20, 40, 40 );
                boolean cd = StageHints.getStage() == 1 && ( GameScreen.tick / 2 ) % 2 == 1;
                if( cd )
                    ImageCache.getImage( 2 ).select( GameController.skillIcons[i] );
                else
                    ImageCache.getImage( 2 ).selectWithAlpha( GameController.skillIcons[i], (byte) -1, 50 );
                ImageCache.getImage( 2 ).draw( px[i], py[i], 3 );
                return;
            }
            else if( GameController.itemFlags[i] == 1 )
            {
                GameCanvas.addTouchArea( kc[i], px[i] - 20, py[i] - 20, 40, 40 );
                boolean speed = StageHints.getStage() == 8 && ( GameScreen.tick / 2 ) % 2 == 1 && i == 1;
                boolean use = StageHints.getStage() == 8 && ( GameScreen.tick / 2 ) % 2 == 1 && i == 1;
                if( speed )
                    packFile.select( 1 );
                else if( use )
                    packFile.select( 1 );
                else
                    packFile.selectWithAlpha( 1, (byte) -1, 50 );
                packFile.draw( px[i], py[i], 3 );
                ImageCache.getImage( 2 ).select( GameController.itemIcons[i] );
                ImageCache.getImage( 2 ).draw( px[i], py[i], 3 );
            }

    }

    /**
     * Paints one duel frame and then advances it. Background, status boxes with hearts and rage
     * bars, faces, both beetles and the phase banner are drawn first. Logic then stops early for a
     * fade, a scripted cutscene, an open dialog, a dying beetle, an open message box or a
     * BattleControl that is not ready. Otherwise the current phase draws its overlay, reads input
     * and may move on through setPhase.
     */
    public final void updateBattle()
    {
        PackFile packFile = ImageCache.getImage( 6 );
        if( enemyBeetle.getType() == 4 )
        {
            // The type 4 layer is loaded once and kept in effectSprite for later frames.
            if( effectSprite == null )
                effectSprite = owner.gameLogic.loadLayer( 103 );
            GameCanvas.drawBackdrop( effectSprite.getBackgroundColor() );
            effectSprite.paint( 0, 0, 0, 0, effectSprite.getWidth(), effectSprite.getHeight() );
        }
        else
        {
            packFile.select( 1 );
            packFile.draw( 320, 180, 3 );
            packFile.select( 6 );
            packFile.draw( -28, -23, 20 );
            packFile.select( 7 );
            packFile.draw( 640, -60, 24, 5 );
            packFile = ImageCache.getImage( 8 );
            packFile.select( 2 );
            packFile.draw( 320, 190, 33 );
        }
        drawWoodFrame( 203, 180, 234, 175 );
        // More than five enemy hearts need a second row, so both boxes grow from 46 to 69 px and
        // the rage row moves down one more Wave.offset step.
        boolean hasExtra = enemyBeetle.getMaxHp() > 5;
        int barH = !hasExtra ? 46 : 69;
        drawInsetBox( 205, 187, 113, barH );
        drawInsetBox( 321, 187, 113, barH );
        DataStore.drawShadowed( "\u4F53\u529B", 9391884, 16777215, 215, 191, 20 );
        DataStore.drawShadowed( "\u9F13\u821E", 9391884, 16777215, 215, 191 + Wave.offset( true, 5 ) * ( !hasExtra ? 1 : 2 ), 20 );
        PackFile hp = ImageCache.getImage( 1 );
        hp.select( 3 );
        String hpLabel = "\u4F53\u529B";
        int baseX = DataStore.measure( hpLabel, true );
        // Hearts fill the first row up to five and then continue on a second row one Wave.offset
        // lower: heart 6 (i = 5) starts again at x offset 0. Each heart is 16 px wide (i << 4);
        // the frame at source x 16 is drawn first and the one at x 0 over it while i is below the
        // current hp.
        for( int i = 0; i < playerBeetle.getMaxHp(); i++ )
            if( i < 5 )
            {
                ImageDrawer.drawRegion( hp.image, baseX + 215 + ( i << 4 ), 191, 16, 0, 16, 15, 20 );
                if( i < playerBeetle.getHp() )
                    ImageDrawer.drawRegion( hp.image, baseX + 215 + ( i << 4 ), 191, 0, 0, 16, 15, 20 );
            }
            else
            {
                ImageDrawer.drawRegion( hp.image, baseX + 215 + ( ( i - 5 ) << 4 ), 191 + Wave.offset( true, 5 ), 16, 0, 16, 15, 20 );
                if( i < playerBeetle.getHp() )
                    ImageDrawer.drawRegion( hp.image, baseX + 215 + ( ( i - 5 ) << 4 ), 191 + Wave.offset( true, 5 ), 0, 0, 16, 15, 20 );
            }

        // Rage bars are 8 px per point: the strip selected with 100 shows the maximum and the
        // plain one the current value, so 3 of 5 gives 24 px over 40 px.
        hp.selectWithAlpha( 1, (byte)100 );
        ImageDrawer.drawRegion( hp.image, baseX + 215, 191 + Wave.offset( true, 5 ) * ( !hasExtra ? 1 : 2 ), 0, 0, 8 * playerBeetle.getMaxRage(), 16, 20 );
        hp.select( 1 );
        ImageDrawer.drawRegion( hp.image, baseX + 215, 191 + Wave.offset( true, 5 ) * ( !hasExtra ? 1 : 2 ), 0, 0, 8 * playerBeetle.getRage(), 16, 20 );
        DataStore.drawShadowed( "\u4F53\u529B", 9391884, 16777215, 330, 191, 20 );
        DataStore.drawShadowed( "\u9F13\u821E", 9391884, 16777215, 330, 191 + Wave.offset( true, 5 ) * ( !hasExtra ? 1 : 2 ), 20 );
        hp.select( 3 );
        for( int i = 0; i < enemyBeetle.getMaxHp(); i++ )
            if( i < 5 )
            {
                ImageDrawer.drawRegion( hp.image, baseX + 330 + ( i << 4 ), 191, 16, 0, 16, 15, 20 );
                if( i < enemyBeetle.getHp() )
                    ImageDrawer.drawRegion( hp.image, baseX + 330 + ( i << 4 ), 191, 0, 0, 16, 15, 20 );
            }
            else
            {
                ImageDrawer.drawRegion( hp.image, baseX + 330 + ( ( i - 5 ) << 4 ), 191 + Wave.offset( true, 5 ), 16, 0, 16, 15, 20 );
                if( i < enemyBeetle.getHp() )
                    ImageDrawer.drawRegion( hp.image, baseX + 330 + ( ( i - 5 ) << 4 ), 191 + Wave.offset( true, 5 ), 0, 0, 16, 15, 20 );
            }

        hp.selectWithAlpha( 1, (byte)100 );
        ImageDrawer.drawRegion( hp.image, baseX + 330, 191 + Wave.offset( true, 5 ) * ( !hasExtra ? 1 : 2 ), 0, 0, 8 * enemyBeetle.getMaxRage(), 16, 20 );
        hp.select( 1 );
        ImageDrawer.drawRegion( hp.image, baseX + 330, 191 + Wave.offset( true, 5 ) * ( !hasExtra ? 1 : 2 ), 0, 0, 8 * enemyBeetle.getRage(), 16, 20 );
        hp.select( 55 );
        hp.draw( 205, 350, 36 );
        hp.draw( 435, 350, 40 );
        packFile = ImageCache.getImage( 9 );
        // In a scripted scene the faces come from SceneManager's emote fields instead of the
        // beetles; in both cases an active dialog portrait replaces the face on the side where it
        // is shown.
        if( ScriptHost.isRunning() && SceneManager.pendingScene )
        {
            int myEmote = SceneManager.isDialogActive() && !SceneManager.isPortraitRight() ? SceneManager.getPortraitId() : SceneManager.playerEmote;
            int foeEmote = SceneManager.isDialogActive() && SceneManager.isPortraitRight() ? SceneManager.getPortraitId() : SceneManager.enemyEmote;
            packFile.select( myEmote );
            packFile.draw( 208, 345, 36 );
            packFile.select( foeEmote );
            packFile.draw( 425 + ( enemyBeetle.getType() != 4 ? 0 : 3 ), 345, 40, 2 );
        }
        else
        {
            int myEmote = SceneManager.isDialogActive() && !SceneManager.isPortraitRight() ? SceneManager.getPortraitId() : playerBeetle.getFace();
            int foeEmote = SceneManager.isDialogActive() && SceneManager.isPortraitRight() ? SceneManager.getPortraitId() : enemyBeetle.getFace();
            packFile.select( myEmote );
            packFile.draw( 208, 345, 36 );
            packFile.select( foeEmote );
            packFile.draw( 425 + ( enemyBeetle.getType() != 4 ? 0 : 3 ), 345, 40, 2 );
        }
        playerBeetle.paint( 0, 0, !MessageBox.isOpen() );
        enemyBeetle.paint( 0, 0, !MessageBox.isOpen() );

        // 阶段横幅：滑入、停留、滑出
        packFile = ImageCache.getImage( 8 );
        String caption = "";
        switch( phase )
        {
        case 0:
        {
            packFile.select( 9 );
            int bannerWidth;
            if( packFile.image == null )
            {
                caption = "\u9F13\u821E\u9636\u6BB5";
                bannerWidth = DataStore.textWidth( "\u9F13\u821E\u9636\u6BB5" ) + 5;
            }
            else
                bannerWidth = packFile.frameWidth( 9 ) + 5;
            // Banner slide over 25 frames: in for 5, held for 15, out for 5, then 0. With a 105 px
            // banner, turnTimer 2 gives 42, 5 to 19 give 105, 22 gives 105 - 42 = 63 and 25 on
            // gives 0.
            int slide = turnTimer < 5 ? bannerWidth * turnTimer / 5 : turnTimer < 20 ? bannerWidth : turnTimer < 25 ? bannerWidth - ( turnTimer - 20 ) * bannerWidth / 5 : 0;
            if( packFile.image != null )
                packFile.draw( slide, 5, 24 );
            else
                DataStore.drawOutlined( caption, 16759282, 7930113, slide, 0, 20 );
            break;
        }

        case 1:
        {
            packFile.select( 10 );
            int bannerWidth;
            if( packFile.image == null )
            {
                caption = "\u5FC5\u6740\u9636\u6BB5";
                bannerWidth = DataStore.textWidth( "\u5FC5\u6740\u9636\u6BB5" ) + 5;
            }
            else
                bannerWidth = packFile.frameWidth( 10 ) + 5;
            int slide = turnTimer < 5 ? bannerWidth * turnTimer / 5 : turnTimer < 20 ? bannerWidth : turnTimer < 25 ? bannerWidth - ( turnTimer - 20 ) * bannerWidth / 5 : 0;
            if( packFile.image != null )
                packFile.draw( slide, 5, 24 );
            else
                DataStore.drawOutlined( caption, 16759282, 7930113, slide, 0, 20 );
            break;
        }
        }
        // During a fade the frame is drawn but nothing moves.
        if( SceneManager.isFading() )
            return;
        // Cutscene branch: only queued moves run here and both beetles still update. The done
        // check comes before the send steps, so a move ends on the first frame after sending when
        // both beetles are back at action 0.
        if( ScriptHost.isRunning() && SceneManager.pendingScene )
        {
            if( pendingAction > 0 )
            {
                // Resuming the script and clearing pendingAction wait until the queued move was
                // sent and both beetles are idle.
                if( enemyBeetle.getAction() == 0 && playerBeetle.getAction() == 0 && actionSent )
                {
                    ScriptHost.resume();
                    pendingAction = -1;
                }
                else if( pendingAction == 1 )
                {
                    // A player move waits for the enemy to be idle; on the player's hit frame the
                    // enemy reacts with action 6 after player action 4 and action 5 after any
                    // other.
                    if( enemyBeetle.getAction() == 0 && !actionSent )
                    {
                        playerBeetle.setAction( pendingParam );
                        actionSent = true;
                    }
                    if( playerBeetle.isHitFrame() )
                        enemyBeetle.setAction( playerBeetle.getAction() == 4 ? 6 : 5 );
                }
                else if( pendingAction == 2 && playerBeetle.getAction() == 0 )
                {
                    // An enemy move waits for the player to be idle and makes the player play
                    // action 5 on the enemy's hit frame.
                    if( !actionSent )
                    {
                        enemyBeetle.setAction( pendingParam );
                        actionSent = true;
                    }
                    if( enemyBeetle.isHitFrame() )
                        playerBeetle.setAction( 5 );
                }
            }
            playerBeetle.update();
            enemyBeetle.update();
            return;
        }
        if( SceneManager.isDialogActive() )
            return;
        // While a beetle is dying it runs its death sequence each frame and no other duel logic
        // runs.
        if( playerBeetle.isDying() )
        {
            playerBeetle.runDeath( GameScreen.tick );
            return;
        }
        if( enemyBeetle.isDying() )
        {
            enemyBeetle.runDeath( GameScreen.tick );
            return;
        }
        // The duel pauses while any box is open. A yes resets battleState and resumes the script;
        // a no just closes the box.
        if( MessageBox.isOpen() )
        {
            if( MessageBox.isConfirmed() )
            {
                battleState = 0;
                ScriptHost.resume();
                MessageBox.clearResult();
                MessageBox.close();
            }
            if( MessageBox.isCancelled() )
            {
                MessageBox.clearResult();
                MessageBox.close();
            }
            return;
        }
        // While BattleControl is not ready a full-screen tap sends 53, so touching anywhere acts
        // as the select key.
        if( !BattleControl.isReady() )
        {
            GameCanvas.addTouchArea( 53, 0, 0, 640, 360 );
            return;
        }
        // Once BattleControl has left state 4, select in phase 4 resumes the script after the duel
        // has ended.
        if( BattleControl.state == 4 )
            BattleControl.pendingCommand = null;
        else if( phase == 4 && ( GameCanvas.keyCode == 53 || GameCanvas.keyCode == -5 ) )
            ScriptHost.resume();
        switch( phase )
        {
        case 0:
        {
            // Prompts are centred on the player beetle 44 px apart: three prompts with the beetle
            // at x 275 start at 275 - 44 = 231 and sit at 231, 275 and 319. They rise 3 px per
            // frame from 20 px above it.
            int startX = playerBeetle.getX() - 22 * ( promptDigits.length - 1 );
            if( !StageHints.blockInput )
            {
                for( int i = 0; i < keyCodes.length; i++ )
                    GameCanvas.enableKey( keyCodes[i] );

                for( int i = 0; i < promptDigits.length; i++ )
                    drawKeyPrompt( startX + i * 44, ( playerBeetle.getY() - 20 ) - turnTimer * 3, promptDigits[i], promptStates[i] / 2 );

            }
            break;
        }

        case 1:
            // The attack badge and the player's rage hearts show only while rage is at least 3 and
            // no attack is chosen; tapping the badge sends 48, the key read further down.
            if( playerBeetle.getRage() >= 3 && !playerAttacks )
            {
                int rage = playerBeetle.getRage();
                packFile = ImageCache.getImage( 8 );
                packFile.select( 4 + ( GameScreen.tick / 2 ) % 2 );
                packFile.draw( 223, 140, 3 );
                packFile.select( 1 );
                GameCanvas.addTouchArea( 48, 183, 100, 80, 80 );
                if( ( GameScreen.tick / 2 ) % 2 == 1 )
                {
                    packFile.select( 8 );
                    packFile.draw( 223, 140, 3 );
                }
                packFile.select( 0 );
                if( playerBeetle.getRage() >= 3 )
                    packFile.draw( playerBeetle.getX(), ( playerBeetle.getY() - 30 ) - GameScreen.getWobble(), 33 );
                packFile = ImageCache.getImage( 1 );
                packFile.select( 3 );
                for( int i = 0; i < rage; i++ )
                    ImageDrawer.drawRegion( packFile.image, 200 + ( i << 4 ), 163 + GameScreen.getWobble(), 0, 0, 16, 15, 20 );

            }
            // The enemy's badge shows whenever its rage is at least 3.
            if( enemyBeetle.getRage() >= 3 )
            {
                packFile = ImageCache.getImage( 8 );
                packFile.select( 0 );
                packFile.draw( enemyBeetle.getX(), ( enemyBeetle.getY() - 30 ) - GameScreen.getWobble(), 33 );
            }
            break;

        case 2:
            // The shared cheer animation plays over each side that cheered, and a +1 beside each
            // status box marks the rage point added at the end of phase 0.
            if( playerCheered )
            {
                if( !battleAnimation.isFinished() )
                    battleAnimation.draw( playerBeetle.getX(), playerBeetle.getY(), 20, 0, -1 );
                DataStore.drawShadowed( "\u9F13\u821E\u6210\u529F\uFF01", 16512451, 5715467, playerBeetle.getX(), playerBeetle.getY() + 8 + GameScreen.getWobble(), 17 );
                DataStore.drawShadowed( "+1", 16512451, 5715467, 310, 191 + GameScreen.getWobble() + 24 + Wave.offset( true, 5 ) * ( !hasExtra ? 0 : 1 ), 17 );
            }
            if( enemyCheered )
            {
                if( !battleAnimation.isFinished() )
                    battleAnimation.draw( enemyBeetle.getX(), enemyBeetle.getY(), 20, 2, -1 );
                DataStore.drawShadowed( "\u9F13\u821E\u6210\u529F\uFF01", 16512451, 5715467, enemyBeetle.getX(), enemyBeetle.getY() + 8 + GameScreen.getWobble(), 17 );
                DataStore.drawShadowed( "+1", 16512451, 5715467, 430, 191 + GameScreen.getWobble() + 24 + Wave.offset( true, 5 ) * ( !hasExtra ? 0 : 1 ), 17 );
            }
            // The animation advances once per frame however many sides draw it, so both sides stay
            // in step.
            if( !battleAnimation.isFinished() )
                battleAnimation.advance();
            break;
        }
        // During a tutorial hint the screen is dimmed, the prompts are drawn again above the dim,
        // and StageHints places its hint at the first prompt's position.
        if( StageHints.blockInput )
        {
            ImageDrawer.fillTranslucent( 0, 0, 640, 360, 0, 50 );
            int startX = playerBeetle.getX() - 22 * ( promptDigits.length - 1 );
            for( int i = 0; i < promptDigits.length; i++ )
                drawKeyPrompt( startX + i * 44, ( playerBeetle.getY() - 20 ) - turnTimer * 3, promptDigits[i], promptStates[i] / 2 );

            StageHints.updateHints( startX, ( playerBeetle.getY() - 20 ) - turnTimer * 3, owner );
        }
        // -7 asks to quit at any time before the duel has ended.
        if( GameCanvas.keyCode == -7 && phase != 4 )
        {
            MessageBox.showConfirm( "\u786E\u8BA4\u9000\u51FA\u7532\u866B\u5BF9\u6218\uFF1F", "\u662F", "\u5426" );
            return;
        }
        if( phase != 4 )
            LoadingScreen.drawRightSoftIcon();
        // The phase clock stops while a hint blocks input; the hint for stage 10 starts on frame
        // 10 of a prompt phase.
        if( !StageHints.blockInput )
        {
            turnTimer++;
            if( phase == 0 && turnTimer == 10 )
                StageHints.enterStage( 10, owner );
        }
        else if( phase == 0 )
        {
            // While a hint blocks input the prompts have no time limit; as soon as every prompt is
            // pressed the hint is closed and the clock runs again.
            playerCheered = true;
            for( int i = 0; i < promptStates.length; i++ )
                if( promptStates[i] == 0 )
                {
                    playerCheered = false;
                    break;
                }

            if( playerCheered )
            {
                StageHints.blockInput = false;
                StageHints.setStage( -1 );
            }
        }
        if( phase != 4 )
        {
            if( phase == 0 )
            {
                // pressed is the digit of the key as an index into keyCodes, or -1 when the key is
                // not a digit. promptDigits hold digits 1 to 9, so -1 never matches.
                int pressed = indexOf( keyCodes, GameCanvas.keyChar );
                for( int i = 0; i < promptDigits.length; i++ )
                {
                    // promptStates per prompt: 0 means not yet pressed. 2 is set on the right key
                    // and then counts up every frame. drawKeyPrompt gets promptStates / 2, so 2 and
                    // 3 show pressed frame 1, 4 and 5 show frame 2, and 6 or more hides the
                    // prompt.
                    if( promptStates[i] > 1 )
                        promptStates[i]++;
                    if( promptDigits[i] == pressed && promptStates[i] == 0 )
                        promptStates[i] = 2;
                }

            }
            else
            if( phase == 1 )
                if( GameCanvas.keyCode == 48 && playerBeetle.getRage() >= 3 && !playerAttacks )
                {
                    // The attack can be chosen once per attack phase; setPhase(1) clears the flag
                    // again.
                    playerAttacks = true;
                    playerBeetle.playEffect( 1 );
                }
            // Phase 3 moves at most one step per frame, waiting on hit frames and on beetles
            // returning to action 0. It is left out of the timer check below, so the exchange ends
            // only through step 6 or a defeat.
            if( phase == 3 )
                switch( subPhase )
                {
                case 0:
                    // With no player attack the enemy's turn starts at step 3.
                    if( playerAttacks )
                    {
                        playerBeetle.startAttack();
                        subPhase = 1;
                    }
                    else
                    {
                        subPhase = 3;
                    }
                    break;

                case 1:
                    // Damage lands on the player's hit frame, with reaction action 6 after player
                    // action 4 and 5 otherwise.
                    if( playerBeetle.isHitFrame() )
                    {
                        enemyBeetle.takeDamage( playerBeetle.getDamage() );
                        enemyBeetle.setAction( playerBeetle.getAction() == 4 ? 6 : 5 );
                        subPhase = 2;
                    }
                    break;

                case 2:
                    // Step 2 waits for the enemy's reaction to finish, then either hands over to
                    // the enemy turn or ends the duel as a win.
                    if( enemyBeetle.getAction() == 0 )
                        if( enemyBeetle.getHp() > 0 )
                        {
                            subPhase = 3;
                            enemyBeetle.playEffect( 2 );
                        }
                        else
                        {
                            playerBeetle.playEffect( 3 );
                            enemyBeetle.setDefeated( true );
                            // The win path sets phase 4, gives BattleControl state 1, counts the
                            // win in mission counter 0 and, against type 1, counter 5, pays the
                            // rewards and returns before the beetles update.
                            setPhase( 4 );
                            BattleControl.setState( 1 );
                            MissionState.incrementCounter( 0 );
                            if( enemyBeetle.getType() == 1 )
                                MissionState.incrementCounter( 5 );
                            battleState = 1;
                            // Experience is paid only below level 8. From level 8 on only the
                            // gold is paid, with its message, and neither when levelIndex is
                            // 11.
                            if( GameController.difficulty < 8 )
                            {
                                // Level-up example: with 90 experience and a reward of 15 the
                                // total is 105, so difficulty rises by one and experience restarts
                                // at 0, dropping the 5 over 100.
                                GameController.beetleExp += enemyBeetle.getExpReward();
                                GameController.setScore( GameController.score + enemyBeetle.getGoldReward() );
                                postMessage( "\u51B3\u6597\u80DC\u5229\uFF01\u83B7\u5F97\u91D1\u5E01+" + enemyBeetle.getGoldReward() + "\uFF0C\u7532\u866B\u7ECF\u9A8C+" + enemyBeetle.getExpReward() + "\uFF01" );
                                if( GameController.beetleExp >= 100 )
                                {
                                    GameController.difficulty++;
                                    GameController.beetleExp = 0;
                                    postMessage( "\u54C7\uFF01\u7532\u866B\u5347\u81F3" + GameController.difficulty + "\u7EA7\u4E86\uFF01" );
                                }
                            }
                            else
                            if( GameController.levelIndex != 11 )
                            {
                                postMessage( "\u51B3\u6597\u80DC\u5229\uFF01\u83B7\u5F97\u91D1\u5E01+" + enemyBeetle.getGoldReward() );
                                GameController.setScore( GameController.score + enemyBeetle.getGoldReward() );
                            }
                            return;
                        }
                    break;

                case 3:
                    if( enemyAttacks )
                    {
                        // The enemy plays effect 1 now and starts its attack one frame later in
                        // step 7.
                        enemyBeetle.playEffect( 1 );
                        subPhase = 7;
                    }
                    else
                    {
                        subPhase = 6;
                    }
                    break;

                case 4:
                    // On the enemy's hit frame the player takes the enemy's damage and plays
                    // reaction action 5.
                    if( enemyBeetle.isHitFrame() )
                    {
                        playerBeetle.takeDamage( enemyBeetle.getDamage() );
                        playerBeetle.setAction( 5 );
                        subPhase = 5;
                    }
                    break;

                case 5:
                    // Step 5 mirrors step 2: a surviving player ends the exchange through step 6;
                    // at zero hp the duel ends as a loss with BattleControl state 2.
                    if( playerBeetle.getAction() == 0 )
                        if( playerBeetle.getHp() > 0 )
                        {
                            subPhase = 6;
                            playerBeetle.playEffect( 2 );
                        }
                        else
                        {
                            enemyBeetle.playEffect( 3 );
                            playerBeetle.setDefeated( true );
                            setPhase( 4 );
                            BattleControl.setState( 2 );
                            return;
                        }
                    break;

                case 6:
                    // setPhase(0) draws a new prompt set sized by the player's rage.
                    setPhase( 0 );
                    break;

                case 7:
                    enemyBeetle.startAttack();
                    subPhase = 4;
                    break;
                }
            // Phases 0 and 1 end once turnTimer passes 35 and phase 2 once it passes the cheer
            // animation's duration; phase 0 is judged when turnTimer reaches 36.
            int timer = phase == 2 ? battleAnimation.getDuration() : 35;
            if( turnTimer > timer && phase != 3 )
            {
                switch( phase )
                {
                case 0:
                    // The player cheered only if every prompt was pressed; otherwise rage falls by
                    // one. Example: two prompts with one pressed leave playerCheered false and
                    // rage 4 drops to 3.
                    playerCheered = true;
                    for( int i = 0; i < promptStates.length; i++ )
                        if( promptStates[i] == 0 )
                        {
                            playerCheered = false;
                            break;
                        }

                    playerBeetle.setRage( playerCheered ? playerBeetle.getRage() + 1 : playerBeetle.getRage() - 1 );
                    if( playerCheered )
                        SoundManager.playEffect( 19 );
                    else
                        SoundManager.playEffect( 18 );
                    // Enemy rage moves by one either way like the player's, decided by a roll
                    // against getDrumChance().
                    enemyCheered = GameCanvas.random( 0, 99 ) < enemyBeetle.getDrumChance();
                    enemyBeetle.setRage( enemyCheered ? enemyBeetle.getRage() + 1 : enemyBeetle.getRage() - 1 );
                    // If either side cheered, phase 2 plays the animation first; if neither did,
                    // play goes straight to the attack choice.
                    setPhase( !playerCheered && !enemyCheered ? 1 : 2 );
                    if( playerCheered )
                        playerBeetle.playEffect( 0 );
                    if( enemyCheered )
                        enemyBeetle.playEffect( 0 );
                    break;

                case 1:
                    // Once its rage reaches 3 the enemy attacks when random(0, 99) is below 80,
                    // and from rage 5 on it always attacks; if neither side attacks a new prompt
                    // round starts.
                    enemyAttacks = enemyBeetle.getRage() >= 3 && GameCanvas.random( 0, 99 ) < 80;
                    if( enemyBeetle.getRage() >= 5 )
                        enemyAttacks = true;
                    setPhase( playerAttacks || enemyAttacks ? 3 : 0 );
                    break;

                case 2:
                    // Phase 2 also lasts more than 15 frames; it leads to the attack choice when
                    // either beetle has 3 or more rage, and back to prompts otherwise.
                    if( turnTimer > 15 )
                        setPhase( enemyBeetle.getRage() < 3 && playerBeetle.getRage() < 3 ? 0 : 1 );
                    break;
                }
            }
            // This block is skipped in phase 4, so neither beetle updates here after the duel
            // ends.
            playerBeetle.update();
            enemyBeetle.update();
        }
    }

    /**
     * pressState is promptStates / 2. Values above 2 draw nothing and add no touch area, so a
     * finished prompt cannot be tapped.
     */
    private void drawKeyPrompt(int posX, int posY, int iconIndex, int pressState)
    {
        PackFile packFile = ImageCache.getImage( 8 );
        if( pressState > 2 )
            return;
        // pressState 0 shows frame 3, 1 shows frame 6 and 2 shows frame 7.
        packFile.select( pressState != 0 ? ( pressState != 1 ? 7 : 6 ) : 3 );
        packFile.draw( posX, posY, 3 );
        // Each digit is one tenth of the strip: with a 200 px strip digit 7 is read from x 140, 20
        // px wide.
        packFile.select( 1 );
        // Frame 1 is a strip of the digits 0 to 9; without it the digit is drawn as text.
        if( packFile.image != null )
            ImageDrawer.drawRegion( packFile.image, posX, posY, iconIndex * packFile.frameWidth( 1 ) / 10, 0, packFile.frameWidth( 1 ) / 10, packFile.image.getHeight(), 3 );
        else
            DataStore.drawOutlined( "" + iconIndex, 16759282, 7930113, posX, posY - DataStore.lineHeight( true ) / 2, 17 );
        // The tap area is 38 px square around the prompt and sends the digit's own key code, 48
        // plus the digit.
        GameCanvas.addTouchArea( keyCodes[iconIndex], posX - 19, posY - 19, 38, 38 );
    }

    /**
     * Starts the rhythm at phase 0 with a single prompt digit, as at the start of every duel.
     */
    private void resetRhythm()
    {
        turnTimer = 0;
        phase = 0;
        promptDigits = new int[1];
        promptStates = new int[promptDigits.length];
        for( int i = 0; i < promptDigits.length; i++ )
        {
            int idx;
            // Draws again while the digit is already taken, so the digits of one round are all
            // different.
            for( idx = GameCanvas.random( 1, 9 ); contains( promptDigits, idx ); idx = GameCanvas.random( 1, 9 ) );
            promptDigits[i] = idx;
        }

    }

    /**
     * Linear search: true on the first match, false for an empty array.
     */
    private static boolean contains(int values[], int value)
    {
        for( int i = 0; i < values.length; i++ )
            if( values[i] == value )
                return true;

        return false;
    }

    /**
     * Returns the first matching index, or -1 when the value is absent, which callers use for a
     * key that is not a digit.
     */
    public static int indexOf(int values[], int value)
    {
        for( int i = 0; i < values.length; i++ )
            if( values[i] == value )
                return i;

        return -1;
    }

    /**
     * Enters phase p and restarts the phase clock; the per-phase set-up below prepares the state
     * that the next updateBattle frame reads.
     */
    private void setPhase(int p)
    {
        turnTimer = 0;
        phase = p;
        switch( phase )
        {
        case 0:
            // 鼓舞值越高，需要按的键越多
            int count = 1;
            // Rage up to 3 gives one prompt, 4 to 5 two, 6 to 7 three and 8 or more four.
            if( playerBeetle.getRage() > 3 )
                if( playerBeetle.getRage() < 6 )
                    count = 2;
                else
                if( playerBeetle.getRage() < 8 )
                    count = 3;
                else
                    count = 4;
            promptDigits = new int[count];
            promptStates = new int[count];
            for( int i = 0; i < promptDigits.length; i++ )
            {
                int idx;
                for( idx = GameCanvas.random( 1, 9 ); contains( promptDigits, idx ); idx = GameCanvas.random( 1, 9 ) );
                promptDigits[i] = idx;
            }

            break;

        case 1:
            enemyAttacks = false;
            playerAttacks = false;
            break;

        case 2:
            // Rewinds the shared cheer animation so phase 2 plays it from the start.
            battleAnimation.frame = 0;
            break;

        case 3:
            subPhase = 0;
            break;

        case 4:
            // Both beetles are forced to action 0, so any attack or reaction pose stops when the
            // duel ends.
            playerBeetle.setAction( 0 );
            enemyBeetle.setAction( 0 );
            break;
        }
    }

    /**
     * Rebuilds the pause list with one row per entry of itemTypes, disposing any previous list
     * first. It is also stored as the only element of menuLists so forwardKey, paintMenus and
     * disposeMenus reach it.
     */
    public final void createPauseMenu()
    {
        if( menuList != null )
        {
            menuList.dispose();
            menuList = null;
        }
        menuList = new ListMenu( 3, itemTypes.length, 1, this );
        menuList.setBounds( 200, 40, 240, 280 );
        menuList.setStyle( 7 );
        menuLists = new ListMenu[1];
        menuLists[0] = menuList;
    }

    /**
     * Disposes every list in menuLists and drops the array; a second call finds null and returns.
     */
    public final void disposeMenus()
    {
        if( menuLists == null )
        {
            return;
        }
        else
        {
            for( int i = 0; i < menuLists.length; i++ )
            {
                if( menuLists[i] != null )
                {
                    menuLists[i].dispose();
                    menuLists[i] = null;
                }
            }

            menuLists = null;
        }
    }

    private void drawStatusPreview(int x, int y)
    {
        ( (ListMenu)null ).setHighlightColor( 65280 );
        GameCanvas.graphics.setColor( 0xffffff );
        for( int k = 0; k < statusLabels.length; k++ )
            GameCanvas.graphics.drawString( statusLabels[k] + ":" + GameCanvas.random( 0, 100 ), x + 5, y + 5 + k * 24, 20 );

    }

    /**
     * ListListener callback that paints one cell of a ListMenu; style picks the look, and row and
     * column the cell. Styles 2, 3, 7 and 8 read state from this object: the item grid, the pause
     * list, the framed label list and the stage list.
     */
    public final void drawListItem(int x, int y, int width, int height, int row, int column, boolean selected, int style, int listTag)
    {
        switch( style )
        {
        case 0:
            ( (ListMenu)null ).setHighlightColor( 65535 );
            GameCanvas.graphics.setColor( 0xffffff );
            GameCanvas.graphics.drawString( "\u89d2\u8272" + ( (ListMenu)null ).getSelected(), x + width / 2, y + height / 2, 33 );
            GameCanvas.graphics.drawString( "<<<<", x + width / 2 - 40, y + height / 2, 40 );
            GameCanvas.graphics.drawString( ">>>>", x + width / 2 + 40, y + height / 2, 36 );
            GameCanvas.addTouchArea( 52, x + width / 2 - 40 - 30, y + height / 2 - 30, 30, 30 );
            GameCanvas.addTouchArea( 54, x + width / 2 + 40, y + height / 2 - 30, 30, 30 );
            return;

        case 1:
            drawStatusPreview( x, y );
            return;

        case 2:
        {
            PackFile packFile = ImageCache.getImage( 1 );
            // Four cells per row, so row 1, column 2 is slot 6; its tap sends 1006, which
            // drawItemPage reads.
            int slot = ( row << 2 ) + column;
            GameCanvas.addTouchArea( 1000 + slot, x, y, width, height );
            if( selectedIndex == slot )
            {
                packFile.select( 9 );
                packFile.draw( x + width / 2, y + height / 2, 3 );
                if( ( GameScreen.tick / 2 ) % 2 == 0 )
                {
                    packFile.select( 10 );
                    packFile.draw( x + width / 2 - 3, y + height / 2 - 4, 3 );
                }
                packFile.select( 12 + ( GameScreen.tick / 2 ) % 2 );
                packFile.draw( x + width / 2 - 3, y + height / 2 - 4, 3 );
                // In controller state 5 the icon is selected with -1 when the slot has stock and
                // with 100 when it has none.
                if( owner.state == 5 )
                    ImageCache.getImage( 2 ).selectWithAlpha( itemIcons[slot], GameController.flags[slot] > 0 ? (byte) -1 : (byte)100, 100 );
                else
                    ImageCache.getImage( 2 ).select( itemIcons[slot] );
                ImageCache.getImage( 2 ).draw( x + width / 2 - 3, y + height / 2 - 4, 3 );
                // In the shop, state 9, the selected cell shows a buy hint and no counts;
                // otherwise slot 0 shows flags[0], slot 1 the coins, and slot 4 a use hint while
                // stocked.
                if( owner.state == 9 )
                {
                    DataStore.drawShadowed( "\u70B9\u51FB\u8D2D\u4E70", 16512451, 5715467, x, y + height - 6, 20 );
                    return;
                }
                if( slot == 0 )
                    DataStore.drawShadowed( "" + GameController.flags[0], 16771584, 5715467, x + 30, y + 30, 20 );
                if( slot == 1 )
                    DataStore.drawShadowed( "" + GameController.coins, 16771584, 5715467, x + 30, y + 30, 20 );
                if( slot == 4 && GameController.flags[4] > 0 )
                {
                    DataStore.drawShadowed( "\u70B9\u51FB\u4F7F\u7528", 16512451, 5715467, x, y + height - 6, 20 );
                    return;
                }
            }
            else
            {
                packFile.select( 11 );
                packFile.draw( x + width / 2, y + height / 2, 3 );
                if( owner.state == 5 )
                    ImageCache.getImage( 2 ).selectWithAlpha( itemIcons[slot], GameController.flags[slot] > 0 ? (byte) -1 : (byte)100, 100 );
                else
                    ImageCache.getImage( 2 ).select( itemIcons[slot] );
                ImageCache.getImage( 2 ).draw( x + width / 2, y + height / 2, 3 );
                if( owner.state == 5 )
                {
                    if( slot == 0 )
                        DataStore.drawShadowed( "" + GameController.flags[0], 16771584, 5715467, x + 30, y + 30 + 2, 20 );
                    if( slot == 1 )
                    {
                        DataStore.drawShadowed( "" + GameController.coins, 16771584, 5715467, x + 30, y + 30 + 2, 20 );
                        return;
                    }
                }
            }
            break;
        }

        case 3:
        {
            PackFile packFile = ImageCache.getImage( 1 );
            // The row equal to the scroll top is the first visible one, so the frame, soft keys
            // and scroll arrows for the whole list are drawn once, from that row.
            if( menuList.getScrollTop() == row )
            {
                drawWoodFrame( 205, 5, 230, 350 );
                packFile.select( 50 );
                LoadingScreen.drawRightSoftIcon();
                LoadingScreen.drawLeftSoftIcon();
                packFile.select( 37 );
                // With row equal to the scroll top the arrow positions reduce to the list's edges:
                // the up arrow at y - 5 and the down arrow at y + visibleRows * height + 5.
                if( menuList.canScrollUp() )
                    packFile.draw( x + width / 2, ( y - ( row - menuList.getScrollTop() ) * height - 5 ) + GameScreen.WOBBLE_OFFSETS[( GameScreen.tick / 2 ) % GameScreen.WOBBLE_OFFSETS.length], 33, 6 );
                if( menuList.canScrollDown() )
                    packFile.draw( x + width / 2, ( y + ( ( menuList.getVisibleRows() - row ) + menuList.getScrollTop() ) * height + 5 ) - GameScreen.WOBBLE_OFFSETS[( GameScreen.tick / 2 ) % GameScreen.WOBBLE_OFFSETS.length], 17, 5 );
            }
            if( selected )
            {
                packFile.select( 22 );
                if( packFile.image == null )
                {
                    GameCanvas.graphics.setColor( 8337684 );
                    GameCanvas.graphics.fillRect( x + 5, y, width - 10, height );
                }
                else
                {
                    packFile.draw( x + width / 2, ( y + height / 2 ) - 2, 3 );
                }
            }
            else
            {
                packFile.select( 23 );
                packFile.draw( x + width / 2, y + height / 2, 3 );
            }
            // A row whose type is 1 shows frame 52 instead of a label.
            if( itemTypes[row] == 1 )
            {
                packFile.select( 52 );
                packFile.draw( x + width / 2, y + height / 2, 3 );
            }
            else
            {
                packFile.select( 51 );
                if( packFile.image == null )
                {
                    if( selected )
                        DataStore.drawOutlined( menuLabels[itemNameIndex[row]], 16768512, 5899272, x + width / 2, y + height / 2 + 12, 33 );
                    else
                        DataStore.drawOutlined( menuLabels[itemNameIndex[row]], 16512451, 5715467, x + width / 2, y + height / 2 + 12, 33 );
                }
                else
                {
                    // Labels come from a strip with one band per type: selected rows use 32 px
                    // bands and others 20 px, so type 6 is read from y 192 or y 120. Without the
                    // image the text menuLabels[itemNameIndex[row]] is drawn instead.
                    if( selected )
                        ImageDrawer.drawRegion( packFile.image, x + width / 2, y + height / 2, 0, itemTypes[row] << 5, 84, 32, 3 );
                    else
                    {
                        packFile.select( 50 );
                        ImageDrawer.drawRegion( packFile.image, x + width / 2, y + height / 2, 0, itemTypes[row] * 20, 79, 20, 3 );
                    }
                }
            }
            // Tapping a row sends 1000 + row, which updatePauseMenu reads.
            GameCanvas.addTouchArea( row + 1000, x, y, width, height );
            return;
        }

        case 4:
            if( selected )
            {
                GameCanvas.graphics.setColor( 0xff0000 );
                GameCanvas.graphics.fillRect( x, y, width, height );
            }
            GameCanvas.graphics.setColor( 0xffffff );
            GameCanvas.graphics.drawString( "\u7269\u54C1\u7C7B\u578B" + column, x + width / 2, y, 17 );
            break;

        case 7:
        {
            PackFile packFile = ImageCache.getImage( 6 );
            packFile.select( 16 );
            if( selected )
            {
                packFile.draw( x + width / 2, y + height / 2 + 2, 3 );
                packFile.select( ( GameScreen.tick / 2 ) % 2 != 1 ? 15 : 14 );
                packFile.draw( ( x + width / 2 ) - 80, y + height / 2, 3 );
                packFile.draw( x + width / 2 + 80, y + height / 2, 3 );
            }
            packFile.select( selected ? 13 : 12 );
            // The label band is chosen by slotFrameIndex[row]: row 1 maps to 3, read at y 63 with
            // 21 px bands when selected or y 57 with 19 px bands otherwise.
            if( selected )
                ImageDrawer.drawRegion( packFile.image, x + width / 2, y + height / 2, 0, 21 * slotFrameIndex[row], 121, 21, 3 );
            else
                ImageDrawer.drawRegion( packFile.image, x + width / 2, y + height / 2, 0, 19 * slotFrameIndex[row], 99, 19, 3 );
            // As in style 3, list-wide decoration is drawn once, from the first visible row.
            if( menuList.getScrollTop() == row )
            {
                packFile.select( 11 );
                if( menuList.canScrollUp() )
                    packFile.draw( x + width / 2, ( y - ( row - menuList.getScrollTop() ) * height - 5 ) + GameScreen.WOBBLE_OFFSETS[( GameScreen.tick / 2 ) % GameScreen.WOBBLE_OFFSETS.length], 33, 3 );
                if( menuList.canScrollDown() )
                    packFile.draw( x + width / 2, ( y + ( ( menuList.getVisibleRows() - row ) + menuList.getScrollTop() ) * height + 5 ) - GameScreen.WOBBLE_OFFSETS[( GameScreen.tick / 2 ) % GameScreen.WOBBLE_OFFSETS.length], 17, 0 );
                LoadingScreen.drawLeftSoftIcon();
            }
            return;
        }

        case 8:
        {
            PackFile packFile = ImageCache.getImage( 1 );
            // As in style 3, the first visible row draws the list-wide parts, here also repainting
            // the background and the title bar.
            if( menuList.getScrollTop() == row )
            {
                GameScreen.drawBackground();
                drawWoodFrame( 205, 5, 230, 350 );
                packFile.select( 40 );
                packFile.draw( 320, 40, 10 );
                packFile.draw( 320, 40, 6, 2 );
                DataStore.drawOutlined( "\u9009\u5173", 16512451, 5715467, 320, 52, 33 );
                packFile.select( 50 );
                LoadingScreen.drawRightSoftIcon();
                LoadingScreen.drawLeftSoftIcon();
                packFile.select( 37 );
                if( menuList.canScrollUp() )
                    packFile.draw( x + width / 2, ( y - ( row - menuList.getScrollTop() ) * height - 5 ) + GameScreen.WOBBLE_OFFSETS[( GameScreen.tick / 2 ) % GameScreen.WOBBLE_OFFSETS.length], 33, 6 );
                if( menuList.canScrollDown() )
                    packFile.draw( x + width / 2, ( y + ( ( menuList.getVisibleRows() - row ) + menuList.getScrollTop() ) * height + 5 ) - GameScreen.WOBBLE_OFFSETS[( GameScreen.tick / 2 ) % GameScreen.WOBBLE_OFFSETS.length], 17, 5 );
            }
            if( selected )
            {
                packFile.select( 22 );
                if( packFile.image == null )
                {
                    GameCanvas.graphics.setColor( 8337684 );
                    GameCanvas.graphics.fillRect( x + 5, y, width - 10, height );
                }
                else
                {
                    packFile.draw( x + width / 2, ( y + height / 2 ) - 2, 3 );
                }
            }
            else
            {
                packFile.select( 23 );
                packFile.draw( x + width / 2, y + height / 2, 3 );
            }
            // 未解锁的关卡变暗
            PackFile stagePack = ImageCache.getImage( 5 );
            // Stages up to SaveManager.savedStage get a plain select, later ones selectWithAlpha
            // with 100.
            if( row <= SaveManager.savedStage )
                stagePack.select( 3 );
            else
                stagePack.selectWithAlpha( 3, (byte)100 );
            // Stage names are 22 px bands, so row 2 is read from y 44.
            ImageDrawer.drawRegion( stagePack.image, x + width / 2, y + height / 2, 0, row * 22, 105, 22, 3 );
            return;
        }
        }
    }

    /**
     * Handles the pause list while the controller is in state 2. The select keys, or a second tap
     * on the selected row, take that row's entry from itemTypes, and the entry decides the action.
     */
    public final void updatePauseMenu()
    {
        switch( owner.state )
        {
        case 2:
        {
            if( MessageBox.isOpen() )
            {
                // Any answer closes the box; only a yes changes the screen to 3.
                if( MessageBox.isConfirmed() )
                    GameController.gameScreen.changeState( 3 );
                MessageBox.close();
                return;
            }
            int line = -1;
            switch( GameCanvas.keyCode )
            {
            case -7:
                SoundManager.playEffect( 14 );
                owner.setNextState( 1 );
                break;

            case -6:
            case -5:
            case 53:
                SoundManager.playEffect( 14 );
                // The action comes from itemTypes by row, not from the row number itself.
                line = itemTypes[menuList.getSelected()];
                break;

            case -2:
            case 56:
                SoundManager.playEffect( 13 );
                menuList.select( GameCanvas.nextIndex( menuList.getSelected(), menuList.getCount(), true ) );
                break;

            case -1:
            case 50:
                SoundManager.playEffect( 13 );
                menuList.select( GameCanvas.prevIndex( menuList.getSelected(), menuList.getCount(), true ) );
                break;

            default:
                // A tap on another row only moves the selection; tapping the already selected row
                // activates it.
                if( GameCanvas.inRange( GameCanvas.keyCode, 1000, 1000 + menuList.getVisibleRows() ) )
                    if( GameCanvas.keyCode - 1000 == menuList.getSelected() )
                    {
                        line = itemTypes[menuList.getSelected()];
                    }
                    else
                    {
                        menuList.select( GameCanvas.keyCode - 1000 );
                    }
                break;
            }
            // itemTypes holds 4, 6, 7 and 8, so the entries request controller state 1, change the
            // screen to 14 or 4, or ask to quit.
            switch( line )
            {
            case 0:
                return;

            case 1:
                return;

            case 4:
                owner.setNextState( 1 );
                return;

            case 6:
                GameController.gameScreen.changeState( 14 );
                return;

            case 7:
                GameController.gameScreen.changeState( 4 );
                return;

            case 8:
                MessageBox.showConfirm( "\u786E\u8BA4\u9000\u51FA\uFF1F", "\u662F", "\u5426" );
                return;

            default:
                return;
            }
        }

        default:
            break;
        }
    }

    /**
     * Leaves edit mode, drops any held stone and clears the new-stone flag.
     */
    public final void closeStonePanel()
    {
        editing = false;
        cursor = 0;
        heldSlot = -1;
        StageHints.newStone = false;
    }

    /**
     * Swaps two slots, so moving a stone into an empty slot leaves its old slot null. A negative
     * first index, such as heldSlot with nothing held, is ignored.
     */
    public static void swapStones(int first, int second)
    {
        if( first < 0 )
            return;
        Stone tmp = stoneSlots[first];
        stoneSlots[first] = stoneSlots[second];
        stoneSlots[second] = tmp;
    }

    /**
     * Gives out one new stone of a kind not yet handed out, up to nine in all, and puts it in the
     * first empty slot.
     */
    public final void addStone()
    {
        System.out.println( "\u77F3\u677F\u6570\u76EE\uFF1A" + stoneCount );
        if( stoneCount >= 9 )
            return;
        StageHints.newStone = true;
        // usedStoneKeys is rebuilt when it is missing or its size differs from stoneCount: from
        // scratch when there are no stones yet, otherwise from the kinds found in the slots.
        if( usedStoneKeys == null || usedStoneKeys.size() != stoneCount )
            if( stoneSlots == null || stoneCount == 0 )
            {
                usedStoneKeys = new Vector();
                stoneSlots = new Stone[9];
            }
            else
            {
                usedStoneKeys = new Vector();
                for( int i = 0; i < 9; i++ )
                    if( stoneSlots[i] != null )
                        usedStoneKeys.addElement( stoneSlots[i].getKind() + "" );

            }
        // 从尚未出现过的石板种类中随机取一种
        int random = GameCanvas.random( 0, 8 - stoneCount );
        // random is a position among the kinds not yet used. Example: with stones of kind 0 and 5
        // and stoneCount 2, the unused kinds are 1, 2, 3, 4, 6, 7 and 8, and random 3 picks kind
        // 4.
        int index = -1;
        Stone stone = new Stone();
        for( int i = 0; i < 9; i++ )
            if( stone.getKind() == -1 && !usedStoneKeys.contains( i + "" ) )
            {
                index++;
                if( index != random )
                    continue;
                stone.setKind( i );
                stone.setColor( GameCanvas.randomBelow( 3 ) );
                // The kind is recorded at once so a later call cannot give it out again.
                usedStoneKeys.addElement( i + "" );
                break;
            }

        // The stone goes into the first null slot in slot order.
        for( int i = 0; i < 9; i++ )
            if( stoneSlots[i] == null )
            {
                stoneSlots[i] = stone;
                break;
            }

        stoneCount++;
    }

    /**
     * Draws the stone tablet: a three by three grid of stones tinted by colour, with a dimmed
     * overlay, tap areas and a blinking cursor box while editing, and a confirm button otherwise.
     */
    public final void drawStonePanel(Graphics g)
    {
        drawPanelFrame( 3, false, false, true );
        if( editing )
            ImageDrawer.fillTranslucent( 0, 0, 640, 360, 0, 50 );
        PackFile packFile = ImageCache.getImage( 3 );
        packFile.select( 9 );
        packFile.draw( 320, 85, 17 );
        // Slot i sits at x 225 + (i % 3) * 60 and y 94 + (i / 3) * 60, so slot 5 is at 345, 154.
        for( int i = 0; i < 9; i++ )
            if( stoneSlots[i] != null )
            {
                packFile.select( stoneSlots[i].getKind() );
                if( i == heldSlot && editing )
                {
                    // The held stone is drawn 1 px up and left with frame 10 over it, so it stands
                    // apart from the rest.
                    packFile.draw( 225 + ( i % 3 ) * 60 - 1, 94 + ( i / 3 ) * 60 - 1, 20, stoneColorIndex[stoneSlots[i].getColor()] );
                    packFile.select( 10 );
                    packFile.draw( 225 + ( i % 3 ) * 60 - 2, 94 + ( i / 3 ) * 60 - 3, 20 );
                }
                else
                {
                    packFile.draw( 225 + ( i % 3 ) * 60, 94 + ( i / 3 ) * 60, 20, stoneColorIndex[stoneSlots[i].getColor()] );
                }
            }

        if( editing )
            for( int i = 0; i < 9; i++ )
            {
                // Each 60 px cell sends 1000 + i when tapped.
                GameCanvas.addTouchArea( 1000 + i, 225 + ( i % 3 ) * 60 - 2, 94 + ( i / 3 ) * 60 - 2, 60, 60 );
                if( stoneSlots[i] != null )
                {
                    if( i == heldSlot )
                    {
                        // When the held stone is also under the cursor it shows two arrows whose
                        // taps send 51 and 49, the same codes as the page arrows.
                        if( i == cursor )
                        {
                            g.setColor( 0xff0000 );
                            // The box around the held stone blinks, drawn on even ticks only.
                            if( GameScreen.tick % 2 == 0 )
                                g.drawRect( 225 + ( i % 3 ) * 60 - 2, 94 + ( i / 3 ) * 60 - 2, 60, 60 );
                            packFile.select( 12 );
                            packFile.draw( 225 + ( i % 3 ) * 60 + 30 + 15, ( 94 + ( i / 3 ) * 60 - 1 - 8 ) + GameScreen.getWobble(), 20, 0 );
                            packFile.draw( 225 + ( i % 3 ) * 60 + 30 - 15, ( 94 + ( i / 3 ) * 60 - 1 - 8 ) + GameScreen.getWobble(), 24, 2 );
                            GameCanvas.addTouchArea( 51, ( 225 + ( i % 3 ) * 60 + 30 + 15 ) - 15, ( 94 + ( i / 3 ) * 60 - 1 - 8 ) - 10, 40, 50 );
                            GameCanvas.addTouchArea( 49, ( 225 + ( i % 3 ) * 60 + 30 - 15 ) - 40, ( 94 + ( i / 3 ) * 60 - 1 - 8 ) - 10, 40, 50 );
                        }
                    }
                    else if( ( GameScreen.tick % 2 == 0 ) && ( i == cursor ) )
                    {
                        g.setColor( 0xff0000 );
                        g.drawRect( 225 + ( i % 3 ) * 60, 94 + ( i / 3 ) * 60, 60, 60 );
                    }
                }
                else if( ( GameScreen.tick % 2 == 0 ) && ( i == cursor ) )
                {
                    g.setColor( 0xff0000 );
                    g.drawRect( 225 + ( i % 3 ) * 60, 94 + ( i / 3 ) * 60, 60, 60 );
                }
            }

        // Outside edit mode a 120 by 60 tap area at the bottom sends 53.
        if( !editing )
        {
            packFile.select( 11 );
            packFile.draw( 320, 358, 33 );
            GameCanvas.addTouchArea( 53, 260, 300, 120, 60 );
        }
        LoadingScreen.drawRightSoftIcon();
        LoadingScreen.drawLeftSoftIcon();
    }

    /**
     * Wraps s at 180 px into displayLines and restarts scrolling from the top with the 20-frame
     * pause.
     */
    private void setScrollText(String s, int lineWidth)
    {
        String astring[] = DataStore.wrap( s, null, 180, true );
        displayLines = new String[astring.length];
        for( int j = 0; j < astring.length; j++ )
            displayLines[j] = astring[j];

        scrollOffset = 0;
        lineCount = 0;
        maxWidth = 180;
    }

    /**
     * Loads the current quest's description; currentLevel counts from 1, and at 0 or below the
     * lines already there are kept.
     */
    public final void loadQuestText()
    {
        if( MissionState.currentLevel <= 0 )
            return;
        String astring[] = DataStore.wrap( MissionState.taskDescriptions[MissionState.currentLevel - 1], null, 160, true );
        displayLines = new String[astring.length];
        for( int i = 0; i < astring.length; i++ )
            displayLines[i] = astring[i];

        scrollOffset = 0;
        lineCount = 0;
        maxWidth = 160;
    }

    /**
     * Draws displayLines clipped to a maxWidth by height box. When the text is taller than the box
     * it waits 20 frames, then scrolls up 1 px per frame and comes back in from the bottom once
     * the last line has left the top.
     */
    private void drawScrollText(int x, int y, int height)
    {
        if( displayLines == null )
            return;
        int width = maxWidth;
        int lineHeight = DataStore.lineHeight( true );
        // Example: four 20 px lines in a 50 px box need scrolling; the offset reaches -81 after
        // the text has gone, then jumps to 50.
        boolean needScroll = height < displayLines.length * lineHeight;
        GameCanvas.graphics.setClip( x, y, width, height );
        for( int i = 0; i < displayLines.length; i++ )
            DataStore.drawShadowed( displayLines[i], 16512451, 5715467, x, y + lineHeight * i + scrollOffset, 20 );

        // The clip is reset to the full 640 by 360 screen so later drawing is not cut off.
        GameCanvas.graphics.setClip( 0, 0, 640, 360 );
        // 停留一段时间后再开始滚动
        lineCount++;
        if( needScroll && lineCount >= 20 )
        {
            scrollOffset--;
            if( scrollOffset < -displayLines.length * lineHeight )
                scrollOffset = height;
        }
    }

    /**
     * Draws the quest page: four title bars with a fixed first line, the quest name, its gold
     * reward and its done state, and the scrolling description below. With no current quest only
     * the frame and boxes show.
     */
    public final void drawQuestPanel(Graphics g)
    {
        drawPanelFrame( 0, false, true, true );
        PackFile packFile = ImageCache.getImage( 1 );
        packFile.select( 48 );
        packFile.draw( 230, 80, 20 );
        for( int i = 0; i < 4; i++ )
            drawTitleBar( 285, 80 + i * 28, 120 );

        drawInsetBox( 230, 200, 180, 100 );
        if( MissionState.currentLevel > 0 )
        {
            DataStore.drawShadowed( "\u6D1B\u514B\u6751\u957F", 16512451, 5715467, 345, 85, 17 );
            DataStore.drawShadowed( MissionState.taskNames[MissionState.currentLevel - 1], 16512451, 5715467, 345, 113, 17 );
            DataStore.drawShadowed( "\u91D1\u5E01+" + MissionState.taskValues[MissionState.currentLevel - 1], 16512451, 5715467, 345, 141, 17 );
            DataStore.drawShadowed( MissionState.taskDone == 0 ? "\u672A\u5B8C\u6210" : "\u5DF2\u5B8C\u6210", 16512451, 5715467, 345, 169, 17 );
            // Centres the 160 px text: 320 - 80 gives x 240.
            drawScrollText( 320 - maxWidth / 2, 220, 50 );
        }
    }

    /**
     * Builds a player beetle for the beetle page from the stored level, experience and lives, set
     * to action 0.
     */
    public final void createPreviewBeetle()
    {
        playerBeetle = BattleUnit.createPlayer( GameController.difficulty, GameController.beetleExp, GameController.lifeCount );
        playerBeetle.setAction( 0 );
    }

    /**
     * Draws the beetle page: the animated beetle, its level digit, five hearts, the rage bar and
     * four ability rows. Ability text is loaded once from resource entry 12.
     */
    public final void drawBeetleInfo()
    {
        int beetleIdx = playerBeetle.getLevel();
        int health = playerBeetle.getHp();
        int rage = playerBeetle.getRage();
        if( storyText == null )
        {
            storyText = new DataStore();
            try
            {
                storyText.load( GameScreen.rawResources.loadEntry( 12 ) );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        drawPanelFrame( 6, false, true, true );
        PackFile packFile = ImageCache.getImage( 1 );
        packFile.select( 2 );
        packFile.draw( 225, 80, 20 );
        playerBeetle.getAnimation().draw( 261, 116, 20, 0, -1 );
        playerBeetle.getAnimation().advance();
        packFile.select( 53 );
        packFile.draw( 299, 80, 20 );
        packFile.select( 0 );
        packFile.draw( 367, 75, 20 );
        packFile.select( 31 );
        // Level digits are 13 px apart in frame 31, with level 1 at x 0, so level 3 reads from x
        // 26.
        ImageDrawer.drawRegion( packFile.image, 378, 88, beetleIdx * 13 - 13, 0, 13, 18, 20 );
        packFile.select( 3 );
        for( int i = 0; i < 5; i++ )
        {
            ImageDrawer.drawRegion( packFile.image, 347 + ( i << 4 ), 120, 16, 0, 16, 15, 20 );
            if( ( i << 1 ) - health <= 1 )
                ImageDrawer.drawRegion( packFile.image, 347 + ( i << 4 ), 120, 0, 0, ( i << 1 ) % health == 1 ? 8 : 16, 15, 20 );
        }

        drawTitleBar( 347, 152, 78 );
        // The 64 px bar selected with 100 covers 8 points at 8 px each, and the plain bar over it
        // is current rage times 8.
        packFile.selectWithAlpha( 1, (byte)100 );
        ImageDrawer.drawRegion( packFile.image, 352, 155, 0, 0, 64, 16, 20 );
        packFile.select( 1 );
        ImageDrawer.drawRegion( packFile.image, 352, 155, 0, 0, rage * 8, 16, 20 );
        DataStore temp = new DataStore();
        // Each ability entry splits on '|' into name, locked text and unlocked text; the unlocked
        // text shows once the level reaches BattleUnit.levelThresholds[i].
        for( int i = 0; i < 4; i++ )
        {
            temp.load( storyText.get( i ) );
            temp.split( 1000, "|" );
            drawTitleBar( 220, 190 + i * 30, 200 );
            DataStore.drawShadowed( temp.get( 0 ), 16711680, 16767726, 229, 195 + i * 30, 20 );
            DataStore.drawShadowed( temp.get( beetleIdx >= BattleUnit.levelThresholds[i] ? 2 : 1 ), 16512451, 5715467, 289, 195 + i * 30, 20 );
        }

        // The extra soft key is offered only off screen 203 and while gameRender.isUnlocked(3) is
        // false; its tap sends -6.
        if( GameScreen.curState != 203 && !GameScreen.gameRender.isUnlocked( 3 ) )
        {
            if( owner.state == 6 )
            {
                packFile.select( 27 );
                packFile.draw( 0, 358, 36 );
            }
            GameCanvas.addTouchArea( -6, 0, 320, 60, 40 );
        }
    }

    /**
     * leftKey shows the left soft key, rightKey the right one, and pageArrows the bouncing page
     * arrows that send 49 and 51. Screen 203 gets no soft keys at all.
     */
    private void drawPanelFrame(int titleIndex, boolean leftKey, boolean rightKey, boolean pageArrows)
    {
        // The frame is 220 by 300 at x 210, centred on the 640 px screen.
        drawWoodFrame( 210, 30, 220, 300 );
        PackFile packFile = ImageCache.getImage( 1 );
        packFile.select( 40 );
        packFile.draw( 320, 55, 10 );
        packFile.draw( 320, 55, 6, 2 );
        if( pageArrows )
        {
            packFile.select( 41 );
            // The page arrows sway toward and away from each other by the same wobble offset, 48
            // px either side of the centre.
            packFile.draw( 320 - 48 + GameScreen.WOBBLE_OFFSETS[( GameScreen.tick / 2 ) % GameScreen.WOBBLE_OFFSETS.length], 55, 10 );
            packFile.draw( 320 + 48 - GameScreen.WOBBLE_OFFSETS[( GameScreen.tick / 2 ) % GameScreen.WOBBLE_OFFSETS.length], 55, 6, 2 );
            GameCanvas.addTouchArea( 49, 202, 35, 70, 40 );
            GameCanvas.addTouchArea( 51, 368, 35, 70, 40 );
        }
        // Titles are 31 px bands in frame 49 starting 4 px down, so title 3 reads from y 97;
        // without the image the menuTitles text is drawn.
        packFile.select( 49 );
        if( packFile.image == null )
            DataStore.drawOutlined( menuTitles[titleIndex], 16512451, 5715467, 320, 67, 33 );
        else
            ImageDrawer.drawRegion( packFile.image, 320, 56, 0, titleIndex * 31 + 4, 51, 27, 3 );
        // Screen 203 returns here, before any soft key icon.
        if( GameScreen.curState == 203 )
            return;
        packFile.select( 15 );
        if( rightKey )
            LoadingScreen.drawRightSoftIcon();
        if( leftKey )
            LoadingScreen.drawLeftSoftIcon();
    }

    /**
     * Resets the skill page to tab 0, row 0 with focus on the tabs, loads its text once from
     * resource entry 13, and shows the first row's text.
     */
    public final void initSkillPanel()
    {
        tabIndex = 0;
        rowIndex = 0;
        isTopEntry = true;
        if( dialogText == null )
        {
            dialogText = new DataStore();
            try
            {
                dialogText.load( GameScreen.rawResources.loadEntry( 13 ) );
                // Entry 6 is the help shown on tab 2, split on '|' and wrapped at 180 px.
                skillHelpLines = DataStore.wrap( dialogText.get( 6 ), "|", 180, true );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        // Tabs 0 and 1 use entries 0 to 5, three per tab: tab 1, row 2 reads entry 5.
        setScrollText( dialogText.get( tabIndex * 3 + rowIndex ), 180 );
    }

    /**
     * Draws the skill page and handles its keys in the same call: half-heart and rage counters,
     * the three parts as tabs, and on tabs 0 and 1 a row of skill or item icons with scrolling
     * text, on tab 2 the help lines.
     */
    public final void drawSkillPanel(Graphics graphics, int maxHealth, int health, int spare, int rage) {
        drawPanelFrame(1, false, true, true);

        drawTitleBar(220, 80, 130);
        drawTitleBar(220, 110, 130);

        PackFile packFile = ImageCache.getImage(1);
        packFile.select(33);

        int x = 0;

        // 生命上限
        for (int i = 0; i < maxHealth; i++) {
            if (i > 0) {
                x += (i % 2 == 0) ? 11 : 9;
            }
            // Half hearts as in drawSaveInfo: maximum halves use source x 18 and 27, current ones
            // 0 and 9, at offsets 0, 9, 20, 29 and so on.
            ImageDrawer.drawRegion(packFile.image, x + 226, 85, (i % 2 == 0) ? 18 : 27, 0, 9, 16, 20);
        }

        // 当前生命
        x = 0;
        for (int i = 0; i < health; i++) {
            if (i > 0) {
                x += (i % 2 == 0) ? 11 : 9;
            }
            ImageDrawer.drawRegion(packFile.image, x + 226, 85, (i % 2 == 0) ? 0 : 9, 0, 9, 16, 20);
        }

        for (int i = 0; i < rage; i++) {
            packFile.select(i < rage ? 46 : 45);
            packFile.draw(226 + i * 15, 117, 20);
        }

        ImageCache.getImage(2).select(14);
        ImageCache.getImage(2).draw(360, 81, 20);
        // Shown as maxHealth minus 6 over 6, so a maximum of 8 reads 2/6.
        DataStore.drawShadowed((maxHealth - 6) + "/6", 16512451, 5715467, 393, 84, 20);

        PackFile iconPack = ImageCache.getImage(2);
        iconPack.select(15);
        iconPack.draw(362, 111, 20);
        DataStore.drawShadowed(0 + "/6", 16512451, 5715467, 393, 114, 20);

        drawInsetBox(220, 140, 200, 50);

        if (tabIndex < 2) {
            drawInsetBox(220, 195, 200, 50);
            drawInsetBox(220, 250, 200, 50);
            drawScrollText(230, 252, 46);
        } else {
            drawInsetBox(220, 195, 200, 100);
        }

        Actor.loadParts();

        // 头部
        Actor.rollingHead.draw(260, 185, 20, 0, owner.gameLogic.roleUnlocked[0] == 1 ? -1 : 100);
        // Each part's animation advances once per call; its last draw argument is 100 until
        // roleUnlocked marks it 1, then -1.
        Actor.rollingHead.advance();

        // 身体
        Actor.rollingBody.draw(320, 185, 20, 0, owner.gameLogic.roleUnlocked[1] == 1 ? -1 : 100);
        Actor.rollingBody.advance();

        // 尾部
        Actor.rollingTail.draw(380, 185, 20, 0, owner.gameLogic.roleUnlocked[2] == 1 ? -1 : 100);
        Actor.rollingTail.advance();

        // Taps on the three parts send 1000 + i to switch tab.
        for (int i = 0; i < 3; i++) {
            GameCanvas.addTouchArea(1000 + i, 240 + i * 60, 145, 40, 40);
        }

        // 标签页上的选择箭头
        int fx = 260 + tabIndex * 60;

        // Bouncing arrows mark the tab only while focus is on the tab row.
        if (isTopEntry) {
            packFile.select(37);
            packFile.draw(fx + GameScreen.getWobble() - 20, 165, 10, 2);
            packFile.draw(fx - GameScreen.getWobble() + 20, 165, 6);
        }

        GameCanvas.graphics.setColor(9391884);
        // The marker square sits under the current part: tab 1 fills x 305 to 335.
        GameCanvas.graphics.fillRect(245 + tabIndex * 60, 185, 30, 30);

        if (tabIndex == 2) {
            for (int i = 0; i < skillHelpLines.length; i++) {
                DataStore.drawShadowed(skillHelpLines[i], 16512451, 5715467, 230, 250 - skillHelpLines.length * 10 + i * 20, 20);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                // The selected icon is pushed 3 px up and left only while focus is on the icons.
                boolean flag = !isTopEntry && rowIndex == i;
                int x1 = 210 + i * 60 + 50 + (flag ? -3 : 0);
                int y1 = 231 - 10 + (flag ? -3 : 0);
                packFile.select(flag ? 9 : 11);
                packFile.draw(210 + i * 60 + 50, 231 - 10, 3);

                if (tabIndex == 0) {
                    // Tab 0 shows the three skills and tab 1 the three items, selected with 100
                    // while their flag is 0.
                    ImageCache.getImage(2).selectWithAlpha(GameController.skillIcons[i], (byte)(GameController.skillFlags[i] == 0 ? 100 : -1));
                } else {
                    ImageCache.getImage(2).selectWithAlpha(GameController.itemIcons[i], (byte)(GameController.itemFlags[i] == 0 ? 100 : -1));
                }

                ImageCache.getImage(2).draw(x1, y1, 3);

                if (rowIndex == i) {
                    packFile.select(12 + (GameScreen.tick / 2) % 2);
                    packFile.draw(x1, y1, 3);
                }
            }

            for (int i = 0; i < 3; i++) {
                // Taps on the icons send 2000 + i to pick a row.
                GameCanvas.addTouchArea(2000 + i, 240 + i * 60, 195, 40, 40);
            }
        }

        // Set when the selected tab or row changed, so that the text below is reloaded.
        boolean selectionChanged = false;
        // Left and right move between tabs, or between rows with focus on the icons; down moves
        // focus to the icons at row 0; up returns to the tabs without reloading text.
        switch (GameCanvas.keyCode) {
            case -4:
            case 54:
                if (isTopEntry) {
                    tabIndex = GameCanvas.nextIndex(tabIndex, 3, false);
                    selectionChanged = true;
                } else {
                    rowIndex = GameCanvas.nextIndex(rowIndex, 3, false);
                    selectionChanged = true;
                }
                break;

            case -3:
            case 52:
                if (isTopEntry) {
                    tabIndex = GameCanvas.prevIndex(tabIndex, 3, false);
                    selectionChanged = true;
                } else {
                    rowIndex = GameCanvas.prevIndex(rowIndex, 3, false);
                    selectionChanged = true;
                }
                break;

            case -2:
            case 56:
                if (isTopEntry) {
                    isTopEntry = false;
                    rowIndex = 0;
                    selectionChanged = true;
                }
                break;

            case -1:
            case 50:
                isTopEntry = true;
                break;

            default:
                // Taps reload the text at once when they change the tab or row; tab 2 has no
                // scrolling text to reload.
                if (GameCanvas.inRange(GameCanvas.keyCode, 1000, 1000 + 10)) {
                    if (tabIndex != GameCanvas.keyCode - 1000) {
                        tabIndex = GameCanvas.keyCode - 1000;
                        if (tabIndex < 2) {
                            setScrollText(dialogText.get(tabIndex * 3 + rowIndex), 180);
                        }
                    }
                }
                if (GameCanvas.inRange(GameCanvas.keyCode, 2000, 2000 + 10)) {
                    if (rowIndex != GameCanvas.keyCode - 2000) {
                        rowIndex = GameCanvas.keyCode - 2000;
                        if (tabIndex < 2) {
                            setScrollText(dialogText.get(tabIndex * 3 + rowIndex), 180);
                        }
                    }
                }
                break;
        }
        // The text is reloaded only on a change, so scrolling otherwise carries on where it was.
        if (selectionChanged && tabIndex < 2) {
            setScrollText(dialogText.get(tabIndex * 3 + rowIndex), 180);
        }
    }
    
    /**
     * Reads the selected item's entry from resource 15, loaded once, and builds displayLines as
     * the name with a colon, the description wrapped at 175 px, then the price. It also records
     * the price for tryBuyItem and restarts scrolling.
     */
    private void loadItemText(int width)
    {
        maxWidth = 175;
        if( itemData == null )
        {
            itemData = new DataStore();
            try
            {
                itemData.load( GameScreen.rawResources.loadEntry( 15 ) );
            }
            catch( Exception exception )
            {
                exception.printStackTrace();
            }
            // prices has one slot per entry and is filled only for items whose text has been
            // loaded.
            prices = new int[itemData.size()];
        }
        // 条目格式：名称|说明|...|价格
        DataStore s = new DataStore();
        s.load( itemData.get( selectedIndex ) );
        s.split( 100000000, "|" );
        String astring[] = DataStore.wrap( s.get( 1 ), null, 175, true );
        displayLines = new String[astring.length + 2];
        displayLines[0] = s.get( 0 ) + ":";
        for( int j = 0; j < astring.length; j++ )
            displayLines[j + 1] = astring[j];

        displayLines[astring.length + 1] = s.get( 3 );
        // The price field must be a plain integer, or Integer.parseInt throws
        // NumberFormatException.
        prices[selectedIndex] = Integer.parseInt( s.get( 3 ) );
        scrollOffset = 0;
        lineCount = 0;
    }

    public final void initItemPanel()
    {
        selectedIndex = 0;
        loadItemText( 175 );
    }

    /**
     * Draws the item page in state 5 or the shop in state 9 and, on screen 7, handles its keys.
     * The 2 by 4 list is built on the first call; the text box shows the name, the description
     * and, in the shop, the price and the player's gold.
     */
    public final void drawItemPage(Graphics g)
    {
        if( owner.state == 9 )
            drawPanelFrame( 7, false, true, false );
        else
            drawPanelFrame( 8, true, true, true );
        if( itemList == null )
        {
            itemList = new ListMenu( 2, 2, 4, this );
            itemList.setBounds( 220, 75, 200, 120 );
            itemList.setStyle( 2 );
            itemList.select( 0 );
        }
        drawInsetBox( 225, 190, 190, 90 );
        itemList.paint();
        if( displayLines != null )
        {
            int width = maxWidth;
            int lineHeight = DataStore.lineHeight( true );
            // Only the body lines scroll, so the name and price lines are left out of the height
            // test: four 20 px body lines exceed the 60 px box.
            boolean needScroll = 60 < ( displayLines.length - 2 ) * lineHeight;
            // Outside the shop the name is cut at a "*5" found after its first character.
            int starPos = displayLines[0].indexOf( "*5" );
            DataStore.drawShadowed( owner.state != 9 && starPos > 0 ? displayLines[0].substring( 0, starPos ) : displayLines[0], 16771584, 5715467, 234, 210, 20 );
            // The clip starts one line down, so the body scrolls beneath the fixed name line.
            GameCanvas.graphics.setClip( 234, 210 + DataStore.lineHeight( true ), width, 60 - DataStore.lineHeight( true ) );
            for( int i = 1; i < displayLines.length - 1; i++ )
                DataStore.drawShadowed( displayLines[i], 16512451, 5715467, 234, 210 + DataStore.lineHeight( true ) * i + scrollOffset, 20 );

            GameCanvas.graphics.setClip( 0, 0, 640, 360 );
            if( owner.state == 9 )
            {
                ImageCache.getImage( 1 ).select( 4 );
                ImageCache.getImage( 1 ).draw( ( width + 234 ) - 21 - 50, 210 + lineHeight * 3, 20 );
                DataStore.drawShadowed( displayLines[displayLines.length - 1], 16512451, 10694145, ( width + 234 ) - 48, 210 + lineHeight * 3 + 3, 20 );
            }
            lineCount++;
            // Same timing as drawScrollText: 20 frames of rest, then 1 px per frame, wrapping back
            // to 60 once the body has gone past.
            if( needScroll && lineCount >= 20 )
            {
                scrollOffset--;
                if( scrollOffset < -( displayLines.length - 2 ) * DataStore.lineHeight( true ) )
                    scrollOffset = 60;
            }
        }
        if( owner.state == 9 )
        {
            ImageCache.getImage( 1 ).select( 4 );
            ImageCache.getImage( 1 ).draw( 320, 305, 20 );
            DataStore.drawShadowed( GameController.score + "", 16512451, 10694145, 345, 308, 20 );
        }
        // Key handling runs only on screen 7; elsewhere the page is drawn without input.
        if( GameScreen.curState != 7 )
            return;
        if( owner.state == 9 )
        {
            ImageCache.getImage( 1 ).select( 26 );
            ImageCache.getImage( 1 ).draw( 0, 358, 36 );
            GameCanvas.addTouchArea( -6, 0, 320, 60, 60 );
        }
        // A yes uses the item in state 5 or buys it in state 9. A purchase adds one to the stock,
        // adds 5 coins for slot 1, subtracts the price, saves and reports the name without its
        // colon.
        if( MessageBox.isOpen() )
        {
            if( MessageBox.isConfirmed() )
            {
                MessageBox.clearResult();
                MessageBox.close();
                if( owner.state == 5 )
                    applyItem( selectedIndex );
                if( owner.state == 9 )
                {
                    GameController.flags[selectedIndex]++;
                    if( selectedIndex == 1 )
                        GameController.coins += 5;
                    GameController.setScore( GameController.score - prices[selectedIndex] );
                    SaveManager.saveCore();
                    MessageBox.showMessage( "\u8D2D\u4E70\u6210\u529F,\u5DF2\u83B7\u5F97\u201C" + displayLines[0].substring( 0, displayLines[0].length() - 1 ) + "\u201D!", -1 );
                }
            }
            if( MessageBox.isCancelled() )
            {
                MessageBox.clearResult();
                MessageBox.close();
            }
            return;
        }
        // Left and right step by one, up and down by four when the result stays within 0 to 7, and
        // the index is clamped before the text is reloaded.
        boolean selectionChanged = false;
        switch( GameCanvas.keyCode )
        {
        case -7:
            owner.setNextState( 1 );
            break;

        // -6 in the shop starts a purchase request for product 1 rather than buying the selected
        // item.
        case -6:
            if( owner.state == 9 )
            {
                System.out.println( "\u8D2D\u4E70\u91D1\u5E01" );
                GameScreen.gameRender.requestPurchase( 1 );
            }
            break;

        case -5:
        case 53:
            if( owner.state == 5 )
            {
                tryUseItem( selectedIndex );
                break;
            }
            if( owner.state == 9 )
                tryBuyItem( selectedIndex );
            break;

        case -4:
        case 54:
            selectedIndex++;
            selectionChanged = true;
            break;

        case -3:
        case 52:
            selectedIndex--;
            selectionChanged = true;
            break;

        case -2:
        case 56:
            if( selectedIndex + 4 <= 7 )
            {
                selectedIndex += 4;
                selectionChanged = true;
            }
            break;

        case -1:
        case 50:
            if( selectedIndex - 4 >= 0 )
            {
                selectedIndex -= 4;
                selectionChanged = true;
            }
            break;

        default:
            // The first tap on a cell selects it; a tap on the already selected cell uses or buys
            // it.
            if( GameCanvas.inRange( GameCanvas.keyCode, 1000, 1000 + 50 ) )
                if( selectedIndex != GameCanvas.keyCode - 1000 )
                {
                    selectionChanged = true;
                    selectedIndex = GameCanvas.keyCode - 1000;
                }
                else
                if( owner.state == 5 )
                    tryUseItem( selectedIndex );
                else
                if( owner.state == 9 )
                    tryBuyItem( selectedIndex );
            break;
        }
        // Clamps to the eight cells, so stepping right from 7 stays on 7.
        if( selectedIndex > 8 - 1 )
            selectedIndex = 8 - 1;
        if( selectedIndex < 0 )
            selectedIndex = 0;
        if( selectionChanged )
            loadItemText( 175 );
    }

    /**
     * Refuses an item past slot 1 that is already in stock, or one the player cannot afford, with
     * a message; otherwise asks for confirmation, which drawItemPage turns into the purchase.
     */
    private void tryBuyItem(int i)
    {
        // Slots 0 and 1 can always be bought. Other slots are refused while their count is above
        // 0.
        if( i > 1 && GameController.flags[i] > 0 )
        {
            MessageBox.showMessage( "\u5df2\u62E5\u6709\u6B64\u7269\u54C1\uFF0C\u65E0\u9700\u8D2D\u4e70\uFF01", -1 );
            return;
        }
        // The price comes from prices, filled when this item's text was loaded.
        if( GameController.score < prices[i] )
        {
            MessageBox.showMessage( "\u91D1\u94B1\u4E0D\u8DB3\uFF01\u65E0\u6CD5\u8D2D\u4e70", -1 );
            return;
        }
        else
        {
            MessageBox.showConfirm( "\u786E\u8ba4\u8d2d\u4e70\uff1f", "\u662f", "\u5426" );
            return;
        }
    }

    /**
     * Only slot 4 asks for confirmation here, and only while stocked; the answer is acted on in
     * drawItemPage through applyItem.
     */
    private static void tryUseItem(int i)
    {
        if( GameController.flags[i] <= 0 )
            return;
        if( i == 4 )
            MessageBox.showConfirm( "\u786E\u8ba4\u4f7f\u7528\u201c\u77ac\u95f4\u8fd4\u56de\u5fbd\u7ae0\u201d\u8fd4\u56de\u9009\u5173\u5730\u56fe\uff1f\u5f53\u524d\u5173\u5361\u8fdb\u5ea6\u5c06\u4f1a\u4e22\u5931\uFF01", "\u662F", "\u5426" );
    }

    /**
     * Spends one item of slot 0 or 4. Slot 0 sets the lives carried into the next duel to 3; slot
     * 4 asks the controller for state 11. Other slots do nothing.
     */
    private void applyItem(int i)
    {
        switch( i )
        {
        case 0:
            GameController.lifeCount = 3;
            GameController.flags[0]--;
            break;

        case 4:
            GameController.flags[4]--;

            owner.setNextState( 11 );
            break;
        }
    }

    /**
     * Draws a bar width px wide: end caps at both ends and 29 px middle tiles between them.
     */
    private static void drawTitleBar(int x, int y, int width)
    {
        PackFile packFile = ImageCache.getImage( 1 );
        packFile.select( 18 );
        packFile.draw( x, y, 20 );
        packFile.draw( x + width, y, 24, 2 );
        // 中间段数，每段宽 29
        int segments = ( width - 13 * 2 ) / 29;
        // Example: width 120 gives (120 - 26) / 29 = 3, raised to 4 tiles at x + 13, 42, 71 and
        // 100, the last pulled back to x + 78 so it ends at the right cap. Width 50 gives 0,
        // raised to 1, and that single tile is centred.
        if( segments >= 0 )
            segments++;
        packFile.select( 17 );
        if( segments == 1 )
        {
            packFile.draw( x + width / 2, y, 17 );
            return;
        }
        for( int k1 = 0; k1 < segments; k1++ )
        {
            int l = x + k1 * 29 + 13;
            if( l > x + width - 13 - 29 )
                l = x + width - 13 - 29;
            packFile.draw( l, y, 20 );
        }

    }

    /**
     * Draws a box of the given size through MessageBox.drawPanel, using frame 16 of image 1.
     */
    public static void drawInsetBox(int x, int y, int width, int height)
    {
        PackFile packFile = ImageCache.getImage( 1 );
        packFile.select( 16 );
        MessageBox.drawPanel( GameCanvas.graphics, packFile.image, 9391884, 100, x, y, width, height );
    }

    /**
     * Draws a wooden frame at i, j of width k and height l, built from frame 5 of image 1.
     */
    public static void drawWoodFrame(int i, int j, int k, int l)
    {
        PackFile packFile = ImageCache.getImage( 1 );
        packFile.select( 5 );
        // i1 is half of frame 5's width and serves as the corner and edge tile size.
        int i1 = packFile.frameWidth( 5 ) / 2;
        GameCanvas.graphics.setColor( 16238981 );
        // The fill leaves i1 free at the top and bottom for the edge tiles.
        GameCanvas.graphics.fillRect( i, j + i1, k, l - ( i1 << 1 ) );
        for( int j1 = 0; j1 < k / i1; j1++ )
        {
            int k1 = i + j1 * i1 + i1;
            // The last edge tile is pulled back so it ends before the right corner: with i1 of 10
            // and k of 230 the last one starts at i + 210.
            if( k1 > i + k - ( i1 << 1 ) )
                k1 = i + k - ( i1 << 1 );
            ImageDrawer.drawRegion( packFile.image, k1, j, i1, 0, i1, i1, 20 );
            ImageDrawer.drawRegion( packFile.image, k1, ( j + l ) - i1, i1, 0, i1, i1, 0, 3 );
        }

        // Three one-pixel lines per side in different colours give the side edges depth between
        // the corners.
        GameCanvas.graphics.setColor( 7094319 );
        GameCanvas.graphics.drawLine( i, j + i1, i, ( j - i1 ) + l );
        GameCanvas.graphics.drawLine( i + k - 1, j + i1, i + k - 1, ( j - i1 ) + l );
        GameCanvas.graphics.setColor( 12615514 );
        GameCanvas.graphics.drawLine( i + 1, j + i1, i + 1, ( j - i1 ) + l );
        GameCanvas.graphics.drawLine( ( i + k ) - 2, j + i1, ( i + k - 2 ), ( j - i1 ) + l );
        GameCanvas.graphics.setColor( 13997928 );
        GameCanvas.graphics.drawLine( i + 2, j + i1, i + 2, ( j - i1 ) + l );
        GameCanvas.graphics.drawLine( ( i + k ) - 3, j + i1, ( i + k - 3 ), ( j - i1 ) + l );
        // The four corners come from the left half of frame 5, each drawn with its own transform
        // argument.
        ImageDrawer.drawRegion( packFile.image, i, j, 0, 0, i1, i1, 20 );
        ImageDrawer.drawRegion( packFile.image, ( i + k ) - i1, j, 0, 0, i1, i1, 0, 2 );
        ImageDrawer.drawRegion( packFile.image, ( i + k ) - i1, ( j + l ) - i1, 0, 0, i1, i1, 0, 3 );
        ImageDrawer.drawRegion( packFile.image, i, ( j + l ) - i1, 0, 0, i1, i1, 0, 1 );
        // Frames 6, 7 and 8 are overlays at the top-left, bottom-right and bottom-left corners.
        packFile.select( 6 );
        packFile.draw( i, j, 20 );
        packFile.select( 7 );
        packFile.draw( i + k, j + l, 40 );
        packFile.select( 8 );
        packFile.draw( i, j + l, 36 );
    }

    /**
     * Passes the key to every list still present in menuLists.
     */
    public final void forwardKey(int keyCode)
    {
        if( menuLists != null )
        {
            for( int i = 0; i < menuLists.length; i++ )
                if( menuLists[i] != null )
                    menuLists[i].handleKey( keyCode );

        }
    }

    
    /**
     * Paints every list still present in menuLists.
     */
    public final void paintMenus()
    {
        if( menuLists != null )
        {
            for( int i = 0; i < menuLists.length; i++ )
                if( menuLists[i] != null )
                    menuLists[i].paint();

        }
    }

    /**
     * Draws s at 330, 335 with an outline and a two-tone face: four copies 1 px off in each
     * direction form the outline, the face is drawn in textColor, and a redraw clipped to the band
     * from half a font height above y 335 down to 335 adds shadeColor.
     */
    public static void drawOutlinedCaption(String s, int x, int y, int anchor, int outlineColor, int textColor, int shadeColor)
    {
        GameCanvas.graphics.setColor( outlineColor );
        DataStore.drawText( s, 329, 335, 36, true );
        DataStore.drawText( s, 331, 335, 36, true );
        DataStore.drawText( s, 330, 334, 36, true );
        DataStore.drawText( s, 330, 336, 36, true );
        GameCanvas.graphics.setColor( textColor );
        DataStore.drawText( s, 330, 335, 36, true );
        // 上半部分用另一种颜色重绘
        GameCanvas.graphics.setClip( 0, 335 - GameCanvas.fontHeight / 2, 640, GameCanvas.fontHeight / 2 );
        GameCanvas.graphics.setColor( shadeColor );
        DataStore.drawText( s, 330, 335, 36, true );
        GameCanvas.graphics.setClip( 0, 0, 640, 360 );
    }

    /**
     * Same technique as drawOutlinedCaption, at 320, 295 and with the other drawText mode.
     */
    public static void drawOutlinedSubtitle(String s, int x, int y, int anchor, int outlineColor, int textColor, int shadeColor)
    {
        GameCanvas.graphics.setColor( outlineColor );
        DataStore.drawText( s, 319, 295, 17, false );
        DataStore.drawText( s, 321, 295, 17, false );
        DataStore.drawText( s, 320, 294, 17, false );
        DataStore.drawText( s, 320, 296, 17, false );
        GameCanvas.graphics.setColor( textColor );
        DataStore.drawText( s, 320, 295, 17, false );
        GameCanvas.graphics.setClip( 0, 295 - GameCanvas.fontHeight / 2, 640, GameCanvas.fontHeight / 2 );
        GameCanvas.graphics.setColor( shadeColor );
        DataStore.drawText( s, 320, 295, 17, false );
        GameCanvas.graphics.setClip( 0, 0, 640, 360 );
    }

    static 
    {
        slotIconIndex = new int[] {
            0, 3, 4, 7
        };
        // slotFrameIndex is the same array as slotIconIndex, not a copy, so a change to one shows
        // in the other; itemTypes and itemNameIndex are shared the same way.
        slotFrameIndex = slotIconIndex;
        itemNameIndex = new int[] {
            4, 6, 7, 8
        };
        menuLabels = new String[] {
            "\u539f\u5730\u590d\u6d3b", "\u6e38\u620f\u5927\u793c\u5305", "\u8d2d\u4e70\u91d1\u5e01",
            "\u4fdd\u5b58", "\u7ee7\u7eed\u6e38\u620f", "QQ\u793e\u533a", "\u8bbe\u7f6e", "\u5e2e\u52a9",
            "\u8fd4\u56de\u4e3b\u83dc\u5355"
        };
        itemTypes = itemNameIndex;
        // One entry per stone colour, passed to PackFile.draw when the stone is painted.
        stoneColorIndex = new int[] {
            0, 5, 3, 6
        };
    }
}
