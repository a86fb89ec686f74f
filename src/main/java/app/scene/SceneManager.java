/*
 * Runs the scripted scenes: it loads per-index script text and script code into a string store and
 * ScriptHost, then carries out the numbered commands that scripts send to runCommand by changing
 * mostly static flags that the rest of the game reads. Each frame, updateFrame lets an idle player
 * start an area's script by key press and advances the script host and any frame-count wait.
 * drawScene draws the background picture, area markers, ending sequence, script-made actors,
 * effect, fade and dialog, and resumes the waiting script when a timed piece finishes. loadScene
 * must fill sceneData before areas are used or triggered, and resetState (through onScriptEnd)
 * restores every flag for the next script.
 */
package app.scene;

import java.io.DataInputStream;
import java.io.IOException;

import core.engine.script.FrameListener;
import core.engine.script.ScriptEvents;
import core.engine.script.ScriptFlags;
import core.engine.script.ScriptHost;
import app.game.world.actor.Button;
import app.game.world.actor.Effect;
import app.game.world.actor.Player;
import app.map.MapView;
import app.tutorial.EventRouter;
import app.tutorial.SaveManager;
import app.core.DataStore;
import app.core.GameCanvas;
import app.core.MessageBox;
import app.core.SoundManager;
import app.res.PackFile;
import core.engine.scene.SceneArea;
import core.engine.scene.SceneData;
import core.engine.scene.SceneEvent;
import app.gfx.ImageDrawer;
import se.krka.kahlua.vm.LuaState;

public final class SceneManager implements FrameListener
{
    /**
     * waitTimer -1 means no wait is pending; updateFrame counts it only while it is 0 or more,
     * which command 15 sets.
     */
    public SceneManager(GameController game)
    {
        this.waitTimer = -1;
        this.waitLimit = 0;
        sceneController = new ScriptHost(this);
        this.game = game;
    }

    public static void onExit(GameController game)
    {
		
	}

    /**
     * Clears all shared static scene state so that flags left by one script do not carry into the
     * next.
     */
    public final void onScriptEnd()
    {
        resetState();
    }

    /**
     * scriptRunning starts true, command 19 clears it and command 100 sets it again, so this is
     * true only while that flag is set and the host also reports a running script.
     */
    public static boolean isScriptRunning()
    {
        return scriptRunning && ScriptHost.isRunning();
    }

    public final void updateFrame()
    {
        if (game.state == SceneManager.SM_PLAYING)
        {
            Player player = game.player;
            if ((sceneData != null))
            {
                // Only an idle player (status 0) with no script or message box open can start an
                // area, and only the first area in array order that overlaps the player runs; its
                // function is named "area_" plus the area id, so id 4 runs "area_4()".
                if ((player != null) && (player.getStatus() == 0) && !ScriptHost.isRunning() && !MessageBox.isOpen())
                    if ((GameCanvas.lastKey == 53) || (GameCanvas.lastKey == -5))
                        for (int i = 0; i < sceneData.areaCount; i++)
                            if (Rect.intersects(sceneData.areas[i].bounds, player.bounds))
                            {
                                System.out.println(" key 5 run Script() = area_" + sceneData.areas[i].id + "()");
                                ScriptHost.execute("area_" + sceneData.areas[i].id + "()");
                                break;
                            }
            }
        }
        // While command 115's wait or a fade is in progress the script host is not updated and the
        // wait counter below stays frozen; resumeIfIdle and tickFade release these.
        if (pendingWait)
            return;
        if (fadeActive)
            return;
        sceneController.update();
        // The counter is raised before the test, so with waitLimit 3 the frames take it to 1, 2, 3
        // and the script resumes on the third; a limit of 0 or 1 resumes on the first frame, and
        // -1 then stops further counting.
        if (LuaState.getbWait() && (waitTimer >= 0))
        {
            waitTimer++;
            if (waitTimer >= waitLimit)
            {
                ScriptHost.resume();
                waitTimer = -1;
            }
        }
    }

    /**
     * Sets the static portrait and paging state read by drawScene; resetting dialogTimer to 0
     * restarts the slide-in animation and the frame delay before keys are taken.
     */
    public final void startDialog(int portraitId, boolean right, String text)
    {
        SceneManager.portraitRight = right;
        SceneManager.portraitId = portraitId;
        SceneManager.textOffset = 0;
        if (dialogText == null)
            dialogText = new DataStore();
        // The text replaces what the store held (add sets the text), and paging restarts at line 0.
        dialogText.add(text);
        if (game.state == 12)
            dialogText.wrap(120);
        else
        {
            // When a picture is shown (pictureId >= 0) the dialog is a 240-wide box with text
            // wrapped at 220, otherwise it spans 640 with wrapping at 610. In state 12 the wrap is
            // 120 and dialogWidth keeps its earlier value.
            dialogText.wrap(pictureId >= 0 ? 220 : 610);
            dialogWidth = pictureId >= 0 ? 240 : 640;
        }
        // While dialogActive is set, drawScene draws the box each frame until a key pages past the
        // last line or, in state 12, ten frames pass.
        SceneManager.dialogActive = true;
        dialogTimer = 0;
    }

    public static boolean isDialogActive()
    {
        return SceneManager.dialogActive;
    }

    /**
     * Layers are drawn in this order, so later ones cover earlier ones: background, area markers,
     * ending, actors, effect, fade and dialog.
     */
    public final void drawScene()
    {
        // The background is drawn only outside state 12 and only when the camera does not follow,
        // which command 85 sets with a nonzero argument.
        if ((game.state != 12) && !cameraFollow)
            if (pictureId < 0)
            {
                // pictureId -1 clears the layer, while the default -2 draws no background at all.
                if (pictureId == -1)
                    GameCanvas.clearLayer(0);
            }
            else
            {
                // Frame 19 of image 11 is repeated 14 times at 47-pixel steps along the top edge
                // before frame 20 is tiled on a 48-pixel grid of 14 by 8 cells.
                PackFile map = ImageCache.getImage(11);
                map.setFrame(19);
                for (int i1 = 0; i1 < 14; i1++)
                    map.drawAt(i1 * 47, 0, 20);
                map.setFrame(20);
                // tiles are drawn only where row and column share parity (checkerboard)
                for (int i1 = 0; i1 < 14; i1++)
                    for (int j1 = 0; j1 < 8; j1++)
                        if (((i1 % 2) != 0) || ((j1 % 2) != 1))
                            if (((i1 % 2) != 1) || ((j1 % 2) != 0))
                                map.drawAt(i1 * 48, j1 * 48, 20);
                // The picture chosen by command 78 is drawn from image 7 at the screen centre
                // (320, 180).
                PackFile plot = ImageCache.getImage(7);
                plot.setFrame(pictureId);
                plot.drawAt(320, 180, 3);
            }
        if (game.state == 1)
        {
            Player player = game.player;
            if ((sceneData != null) && (player != null))
            {
                PackFile interact = ImageCache.getImage(0);
                interact.setFrame(26);
                ImageCache.getImage(1);
                // drewInteract starts true whenever input is already taken, so no touch area is
                // added then; otherwise only the first overlapping area adds one, posting 53, the
                // same key updateFrame accepts, in an 82 by 59 box centred over the area and
                // ending at the marker's height.
                boolean drewInteract = MessageBox.isOpen() || dialogActive || ScriptHost.isRunning() || (game.state != 1);
                for (int i = 0; i < sceneData.areaCount; i++)
                {
                    PackFile plotIcon = ImageCache.getImage(1);
                    switch (sceneData.areas[i].flag)
                    {
                        // Areas with flag 0 show their marker only while the idle player overlaps
                        // them.
                        case 0:
                            if ((player.getStatus() == 0) && Rect.intersects(sceneData.areas[i].bounds, player.bounds))
                            {
                                interact.setFrame(26);
                                interact.drawAt((sceneData.areas[i].bounds.x + (sceneData.areas[i].bounds.w / 2)) - MapView.getScrollX(), (sceneData.areas[i].bounds.y - 35) - MapView.getScrollY(), 33);
                                if (!drewInteract)
                                {
                                    drewInteract = true;
                                    GameCanvas.addTouchArea(53, (sceneData.areas[i].bounds.x + (sceneData.areas[i].bounds.w / 2)) - 41 - MapView.getScrollX(), ((sceneData.areas[i].bounds.y - 35) - MapView.getScrollY()) - 59, 82, 59);
                                }
                                GameCanvas.graphics.setColor(16750080);
                                // The number of glyphs cycles 0 to 5 with the tick, spaced 8
                                // pixels apart; at tick 7, (7 / 2) % 6 gives 3.
                                for (int i2 = 0; i2 < ((GameScreen.tick / 2) % 6); i2++)
                                    GameCanvas.graphics.drawString("\u3002", ((sceneData.areas[i].bounds.x + (sceneData.areas[i].bounds.w / 2)) - 20 + (i2 << 3)) - MapView.getScrollX(), ((sceneData.areas[i].bounds.y - 35) - 30) - MapView.getScrollY(), 36);
                                plotIcon.setFrame(24);
                                // The source x switches between 0 and 19 every two ticks, so a 19
                                // by 16 cell alternates between two frames.
                                ImageDrawer.drawImage(plotIcon.image, (((sceneData.areas[i].bounds.x + 8) + (sceneData.areas[i].bounds.w / 2)) - MapView.getScrollX()), (((sceneData.areas[i].bounds.y - 35) - 27) - MapView.getScrollY()), ((GameScreen.tick / 2) % 2) * 19, 0, 19, 16, 20);
                                plotIcon.setFrame(30);
                            }
                            break;

                        // Areas with any other flag always draw their marker and task badge; the
                        // touch area and animated icon appear only when the idle player overlaps
                        // them.
                        default:
                            interact.setFrame(26);
                            interact.drawAt((sceneData.areas[i].bounds.x + (sceneData.areas[i].bounds.w / 2)) - MapView.getScrollX(), (sceneData.areas[i].bounds.y - 35) - MapView.getScrollY(), 33);
                            // The badge frame shows the task: 27 when none is taken, otherwise 28
                            // when it is done and 29 while it runs.
                            if (MissionState.currentLevel < 1)
                                interact.setFrame(27);
                            else
                                interact.setFrame(MissionState.taskDone == 1 ? 28 : 29);
                            interact.drawAt((sceneData.areas[i].bounds.x + (sceneData.areas[i].bounds.w / 2)) - MapView.getScrollX(), (((sceneData.areas[i].bounds.y - 35) - 20) + GameScreen.getWobble()) - MapView.getScrollY(), 33);
                            if (Rect.intersects(sceneData.areas[i].bounds, player.bounds))
                                if (player.getStatus() == 0)
                                {
                                    if (!drewInteract)
                                    {
                                        drewInteract = true;
                                        GameCanvas.addTouchArea(53, (sceneData.areas[i].bounds.x + (sceneData.areas[i].bounds.w / 2)) - 41 - MapView.getScrollX(), ((sceneData.areas[i].bounds.y - 35) - MapView.getScrollY()) - 59, 82, 59);
                                    }
                                    plotIcon.setFrame(24);
                                    ImageDrawer.drawImage(plotIcon.image, (((sceneData.areas[i].bounds.x + 8) + (sceneData.areas[i].bounds.w / 2)) - MapView.getScrollX()), (((sceneData.areas[i].bounds.y - 35) - 27) - MapView.getScrollY()), ((GameScreen.tick / 2) % 2) * 19, 0, 19, 16, 20);
                                    ImageCache.getImage(7);
                                }
                            break;
                    }
                }
            }
        }
        // The ending plays only while command 55's flag is set and a script is running;
        // endingTimer counts its frames.
        if (SceneManager.isEndingActive())
        {
            PackFile ending = ImageCache.getImage(6);
            ending.selectWithAlpha(4, (byte)-1, 60);
            if (ending.image != null)
                ending.drawAt(320, 130, 3, (GameScreen.tick / 2) % 2 == 1 ? 0 : 2);
            ending.setFrame(19);
            ending.drawAt(320, 130, 3);
            endingTimer++;
            // From frame 20 the title slides up over five frames as y = 380 - t * 70 / 5, so t = 0
            // gives 380, t = 2 gives 352 and t = 4 gives 324; after that it stays at 300 for the
            // drawn text or 310 for the image.
            if (endingTimer >= 20)
            {
                PackFile endingText = ImageCache.getImage(0);
                endingText.setFrame(25);
                if (endingText.image == null)
                    DataStore.drawText("\u5267\u7ec8", 16512451, 5715467, 320, endingTimer - 20 < 5 ? 380 - ((endingTimer - 20) * 70 / 5) : 300, 17);
                else
                    endingText.drawAt(320, endingTimer - 20 < 5 ? 380 - ((endingTimer - 20) * 70 / 5) : 310, 3);
                // After frame 25 a prompt blinks every other 2-frame step. Any lastKey other than
                // NONE leaves for state 3 and resumes the script.
                if (endingTimer > 25)
                {
                    if (((GameScreen.tick / 2) % 2) == 1)
                    {
                        GameCanvas.addTouchArea(53, 0, 0, 640, 360);
                        DataStore.drawText("\u70b9\u51fb\u5c4f\u5e55\u8fd4\u56de\u4e3b\u83dc\u5355", 16711680, 16777215, 320, 355, 33);
                    }
                    if (GameCanvas.lastKey != GameCanvas.NONE)
                    {
                        GameScreen.requestState(3, true);
                        ScriptHost.resume();
                    }
                }
            }
        }
        // Actors come from command 2; when the camera follows they are shifted by the scroll minus
        // the map view offset, otherwise by a fixed -200 on x.
        if (actors != null)
            for (int i = 0; i < actors.length; i++)
                if (actors[i] != null)
                {
                    if (cameraFollow)
                        actors[i].draw(MapView.getScrollX() - game.gameLogic.mapWidth.getViewX(), MapView.getScrollY() - game.gameLogic.mapWidth.getViewY(), true);
                    else
                        actors[i].draw(-200, 0, true);
                    // An actor in a non-zero state whose animation has finished returns to state
                    // 0, so one-shot animations end idle.
                    if (actors[i].getAnimation().isFinished() && (actors[i].getStatus() != 0))
                        actors[i].setState(0);
                }
        // The effect from command 71 plays only while the script waits; when it is done the script
        // resumes and the effect is cleared, so the script is held for the effect's whole length.
        if ((Effect.current != null) && LuaState.getbWait())
        {
            Effect.current.draw(Effect.offsetX + 320 - 120, Effect.offsetY, 20, 0, -1);
            if (Effect.current.isDone())
            {
                ScriptHost.resume();
                Effect.current = null;
            }
            else
                Effect.current.update();
        }
        // The level is 20 per fadeStep, so at step 2 a fade-in passes 60 and a fade-out passes 40;
        // fadeHeld from command 50 keeps drawing after fadeActive clears, with fadeStep left at 6,
        // which gives 120.
        if (fadeActive || fadeHeld)
            ImageDrawer.fadeScreen(0, 0, 640, 360, 0, fadeIn ? 100 - ((100 * fadeStep) / 5) : (100 * fadeStep) / 5);
        // In state 12 a small box replaces the normal dialog and closes by itself after ten frames
        // with no key; it resumes the script only when pendingScene, set by command 99, is true.
        if (game.state == 12)
        {
            if (dialogActive && LuaState.getbWait())
            {
                PackFile dialog = ImageCache.getImage(0);
                // Lines are 27 pixels each with a minimum of 44, so one line gives 44 and three
                // lines give 81.
                int boxHeight = dialogText.size() * 27;
                if (boxHeight < 44)
                    boxHeight = 44;
                dialog.setFrame(1);
                MessageBox.drawFrame(GameCanvas.graphics, dialog.image, 16777215, 100, 260, 260, 120, boxHeight);
                dialog.setFrame(0);
                if (!portraitRight)
                    dialog.drawAt(260 + 2, (260 + ((boxHeight << 1) / 3)) + 2, 40);
                else
                    dialog.drawAt((640 - 260) - 2, (260 + ((boxHeight << 1) / 3)) + 2, 36, 2);
                GameCanvas.graphics.setColor(7218185);
                for (int i = 0; i < dialogText.size(); i++)
                    DataStore.drawText(dialogText.get(i), 260 + 3, 260 + 3 + (i * 24), 20);
                dialogTimer++;
                if (dialogTimer >= 10)
                {
                    if (pendingScene)
                        ScriptHost.resume();
                    SceneManager.dialogActive = false;
                }
            }
        }
        else if (SceneManager.dialogActive)
        {
            // the box slides up during the first three frames
            int boxY = dialogTimer < 3 ? (360 - (dialogTimer * 23)) : 290;
            // Placing the frame at 320 minus half its width centres it, so the 640-wide box fills
            // the screen and the 240-wide one sits in the middle.
            BattleScene.drawWoodFrame(320 - (dialogWidth / 2), boxY, dialogWidth, 128);
            // The left 590 pixels post 53 to page or close; the 50-pixel corner at the bottom
            // right posts -7, which this method does not handle.
            GameCanvas.addTouchArea(53, 0, 0, 590, 360);
            GameCanvas.addTouchArea(-7, 590, 310, 50, 50);
            PackFile portraits = ImageCache.getImage(9);
            int pid = SceneManager.portraitId;
            int pw = 320 - (dialogWidth / 2) + 10;
            if (pid >= 0)
            {
                portraits.setFrame(pid);
                // pw2 is the portrait's right edge; during frames 0 to 2 the left portrait's x is
                // pw2 * (t - 3) / 3, starting at -pw2 at t = 0 and reaching pw from t = 3, and the
                // right one is mirrored from 640.
                int pw2 = pw + portraits.getFrameWidth(pid);
                // The clip keeps the sliding portrait inside the box's horizontal span and is
                // restored to the full screen right after.
                GameCanvas.graphics.setClip(320 - (dialogWidth / 2), 0, dialogWidth, 360);
                if (!portraitRight)
                    portraits.drawAt(dialogTimer < 3 ? (pw2 * (dialogTimer - 3)) / 3 : pw, 290, 36);
                else
                    portraits.drawAt(dialogTimer < 3 ? (640 - ((pw2 * (dialogTimer - 3)) / 3)) : (640 - pw), 290, 40, 2);
                GameCanvas.graphics.setClip(0, 0, 640, 360);
                // Frame 27 is drawn next to the portrait's inner edge once the slide-in has ended.
                portraits.setFrame(27);
                if (dialogTimer >= 3)
                    if (portraitRight)
                        portraits.drawAt(640 - pw2, boxY + 5, 40, 0);
                    else
                        portraits.drawAt(pw2, boxY + 5, 36, 2);
            }
            GameCanvas.graphics.setColor(7283977);
            // Each page shows two lines starting at textOffset.
            for (int i = 0; i < 2; i++)
                if ((i + SceneManager.textOffset) < dialogText.size())
                    DataStore.drawText(dialogText.get(SceneManager.textOffset + i), 320 - (dialogWidth / 2) + 5, boxY + 20 + (i * 24), 20);
            dialogTimer++;
            // Keys count only from frame 8 on; with five lines the pages start at 0, 2 and 4, and
            // at 4 the test 4 + 2 >= 5 closes the box, resumes the script and clears the keys.
            if (dialogTimer >= 8)
                switch (GameCanvas.lastKey)
                {
                    case -5:
                    case 53:
                        if ((SceneManager.textOffset + 2) >= dialogText.size())
                        {
                            ScriptHost.resume();
                            SceneManager.dialogActive = false;
                            GameCanvas.resetKeys();
                        }
                        else
                            SceneManager.textOffset += 2;
                        break;
                }
        }
    }

    /**
     * The pack is opened once and a single SceneData is reused, so each call overwrites the
     * previous scene's fields; a read error is printed and can leave the data partly filled.
     */
    public static void loadScene(int index)
    {
        if (sceneFile == null)
            sceneFile = PackFile.open("scene", 0);
        if (sceneData == null)
            sceneData = new SceneData();
        try
        {
            SceneData data = sceneData;
            DataInputStream is = sceneFile.openEntry(index);
            try
            {
                is.readShort();
                is.readShort();
                data.count = is.readByte();
                data.ids = new short[data.count];
                data.paths = new short[data.count][];
                // Each path record is a length byte followed by that many shorts, the first being
                // the id; a length of 4 gives an id and a 3-entry path.
                for (int i = 0; i < data.count; i++)
                {
                    byte len = is.readByte();
                    data.paths[i] = new short[len - 1];
                    for (int j = 0; j < len; j++)
                        if (j == 0)
                            data.ids[i] = is.readShort();
                        else
                            data.paths[i][j - 1] = is.readShort();
                }
                is.readByte();
                data.eventCount = is.readByte();
                data.events = new SceneEvent[data.eventCount];
                // Only each event's type is kept; the type only decides how many bytes of the body
                // are read past and discarded.
                for (int i = 0; i < data.eventCount; i++)
                {
                    data.events[i] = new SceneEvent();
                    is.readByte();
                    data.events[i].type = is.readByte();
                    switch(data.events[i].type)
                    {
                        case 0:
                            is.readShort();
                            is.readByte();
                            is.readByte();
                            break;

                        case 1:
                            is.readShort();
                            is.readByte();
                            is.readShort();
                            is.readShort();
                            break;

                        case 2:
                            is.readShort();
                            break;

                        case 3:
                            is.readShort();
                            break;

                        default:
                            break;
                    }
                }
                data.areaCount = is.readByte();
                data.areas = new SceneArea[data.areaCount];
                for (int i = 0; i < data.areaCount; i++)
                {
                    data.areas[i] = new SceneArea();
                    data.areas[i].id = is.readByte();
                    data.areas[i].y1 = is.readByte();
                    data.areas[i].y2 = is.readByte();
                    data.areas[i].x1 = is.readByte();
                    data.areas[i].x2 = is.readByte();
                    data.areas[i].flag = is.readByte();
                    // area bounds are stored in 20-pixel tiles
                    data.areas[i].bounds = new Rect(data.areas[i].x1 * 20, data.areas[i].y1 * 20, (data.areas[i].x2 - data.areas[i].x1 + 1) * 20, (data.areas[i].y2 - data.areas[i].y1 + 1) * 20);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only the first area whose flag is 2, and only once: afterwards it returns false until
     * the public areaTriggered flag is cleared. Every area checked is printed.
     */
    public static boolean findTriggeredArea()
    {
        if (SceneManager.areaTriggered)
            return false;
        if (sceneData == null)
            return false;
        for (int i = 0; i < sceneData.areaCount; i++)
        {
            System.out.println("run  " + sceneData.areas[i].flag + "  " + "area_" + sceneData.areas[i].id + "()");
            if (sceneData.areas[i].flag == 2)
            {
                ScriptHost.execute("area_" + sceneData.areas[i].id + "()");
                SceneManager.areaTriggered = true;
                return true;
            }
        }
        return false;
    }

    public static boolean isCameraFollow()
    {
        return cameraFollow;
    }

    public static boolean isFading()
    {
        return fadeActive || fadeHeld;
    }

    /**
     * Arguments are read as ScriptHost.readArg(ScriptHost.argIndex[n]) with n from 1; when
     * ScriptFlags.enabled is false every command is ignored, and so are codes with no case.
     */
    public final void runCommand(int code)
    {
        System.out.println(" RunCommand=" + code);
        if (!ScriptFlags.enabled)
            return;
        switch (code)
        {
            case 0:
                MissionState.startLevel(ScriptHost.readArg(ScriptHost.argIndex[1]));
                SaveManager.saveTaskProgress(game);
                break;

            case 2:
            {
                int type = ScriptHost.readArg(ScriptHost.argIndex[1]);
                int state = ScriptHost.readArg(ScriptHost.argIndex[2]);
                int x = ScriptHost.readArg(ScriptHost.argIndex[3]);
                int y = ScriptHost.readArg(ScriptHost.argIndex[4]);
                int faceLeft = ScriptHost.readArg(ScriptHost.argIndex[5]);
                int slot = ScriptHost.readArg(ScriptHost.argIndex[6]);
                // The actor array is created with 10 slots on first use; a slot above 9 is
                // ignored, and the script's type is reduced by 2, so type 5 makes a Button of type
                // 3.
                if (actors == null)
                    actors = new Button[10];
                if (slot <= (actors.length - 1))
                {
                    actors[slot] = new Button(type - 2, x, y);
                    actors[slot].setState(state);
                    // A faceLeft value of 0 faces the actor right (2), any other value left (1).
                    actors[slot].setFacing(faceLeft == 0 ? 2 : 1);
                }
                break;
            }
            case 9:
                break;

            case 11:
            {
                // The option text holds two labels split at its first '|', so "Yes|No" gives "Yes"
                // and "No"; MessageBox.busy is set after the dialog is shown.
                String option = sceneHelper.get(ScriptHost.readArg(ScriptHost.argIndex[3]));
                int sep = option.indexOf("|");
                MessageBox.showConfirm(sceneHelper.get(ScriptHost.readArg(ScriptHost.argIndex[2])), option.substring(0, sep), option.substring(sep + 1));
                MessageBox.busy = true;
                break;
            }
            case 12:
            {
                int index = ScriptHost.readArg(ScriptHost.argIndex[1]);
                if ((actors != null) && GameCanvas.inRange(index, 0, actors.length - 1))
                    actors[index] = null;
                break;
            }
            case 15:
                waitTimer = 0;
                waitLimit = ScriptHost.readArg(ScriptHost.argIndex[1]);
                break;

            case 18:
                game.setNextState(game.getPreviousState());
                break;

            case 19:
                scriptRunning = false;
                break;

            case 29:
                // Copies the level, task, difficulty and battle state into script event slots so
                // the script can test them.
                ScriptEvents.set(21, -1, MissionState.currentLevel);
                ScriptEvents.set(22, -1, MissionState.taskDone);
                ScriptEvents.set(3, -1, GameController.difficulty);
                ScriptEvents.set(0, -1, BattleScene.battleState);
                System.out.println(" GUI.battleResult=" + BattleScene.battleState);
                break;

            // Codes 36 and 37 turn off action and movement, and 88 and 89 turn them back on; these
            // flags matter only while a script runs.
            case 36:
                SceneManager.actionEnabled = false;
                break;

            case 37:
                SceneManager.moveEnabled = false;
                break;

            case 44:
                MessageBox.showInfo(sceneHelper.get(ScriptHost.readArg(ScriptHost.argIndex[1])), ScriptHost.readArg(ScriptHost.argIndex[2]));
                MessageBox.busy = true;
                break;

            case 49:
                // Code 49 fades in and drops any held fade; code 50 fades out and keeps the dark
                // screen drawn after it ends.
                startFade(true);
                fadeHeld = false;
                break;

            case 50:
                startFade(false);
                fadeHeld = true;
                break;

            case 53:
                SceneManager.showDialogBox = true;
                break;

            case 54:
                game.setNextState(9);
                break;

            case 55:
                SceneManager.endingActive = true;
                endingTimer = 0;
                break;

            case 56:
                MissionState.finishTask();
                break;

            case 59:
                // scriptMusic is set while a script plays or pauses music (59, 102), and code 61
                // clears it and passes the state change to EventRouter.
                SoundManager.playLoop(ScriptHost.readArg(ScriptHost.argIndex[1]));
                SceneManager.scriptMusic = true;
                break;

            case 61:
                SceneManager.scriptMusic = false;
                EventRouter.onStateChanged(game);
                break;

            case 66:
                SaveManager.markScript01Shown();
                break;

            case 67:
            {
                int portraitSlot = ScriptHost.readArg(ScriptHost.argIndex[1]);
                int textIndex = ScriptHost.readArg(ScriptHost.argIndex[3]);
                // A second argument equal to 1 puts the portrait on the right; the text is looked
                // up in sceneHelper, so loadScript must have run.
                startDialog(portraitSlot, ScriptHost.readArg(ScriptHost.argIndex[2]) == 1, sceneHelper.get(textIndex));
                break;
            }
            case 71:
                int effectId = ScriptHost.readArg(ScriptHost.argIndex[1]);
                int offsetX = ScriptHost.readArg(ScriptHost.argIndex[2]);
                int offsetY = ScriptHost.readArg(ScriptHost.argIndex[3]);
                Effect.current = Effect.factory.create(effectId, 777);
                Effect.current.start();
                Effect.offsetX = offsetX;
                Effect.offsetY = offsetY;
                break;

            case 72:
                // pendingScene is cleared before the level starts, so a later state-12 dialog will
                // not resume the script.
                SceneManager.pendingScene = false;
                game.startLevel(ScriptHost.readArg(ScriptHost.argIndex[1]));
                break;

            case 73:
                GameController.mapPanel.queueAction(ScriptHost.readArg(ScriptHost.argIndex[1]), ScriptHost.readArg(ScriptHost.argIndex[2]));
                break;

            case 78:
                pictureId = ScriptHost.readArg(ScriptHost.argIndex[1]);
                break;

            case 79:
                // The map scrolls by the difference, so the arguments are absolute targets: a
                // target x of 300 with the scroll at 100 scrolls by 200.
                game.gameLogic.mapWidth.scroll(ScriptHost.readArg(ScriptHost.argIndex[1]) - MapView.getScrollX(), ScriptHost.readArg(ScriptHost.argIndex[2]) - MapView.getScrollY());
                break;

            case 81:
                game.setNextState(11);
                break;

            case 82:
                MissionState.incrementCounter(9);
                game.onLevelResult(100);
                break;

            case 83:
            {
                int actorTarget = ScriptHost.readArg(ScriptHost.argIndex[1]);
                int state = ScriptHost.readArg(ScriptHost.argIndex[2]);
                if ((actors != null) && (actorTarget <= (actors.length - 1)) && (actors[actorTarget] != null))
                {
                    actors[actorTarget].setState(state);
                    // Setting an actor back to state 0 also resumes the script; other states leave
                    // it waiting.
                    if (state == 0)
                        ScriptHost.resume();
                }
                break;
            }
            case 84:
                System.out.println(" " + ScriptHost.readArg(ScriptHost.argIndex[1]) + " " + ScriptHost.readArg(ScriptHost.argIndex[2]) + "  " + ScriptHost.readArg(ScriptHost.argIndex[3]) + "  " + ScriptHost.readArg(ScriptHost.argIndex[4]));
                break;

            case 85:
                // An argument of 0 makes the camera follow, and any other value stops it, which
                // also turns on the background picture.
                SceneManager.cameraFollow = ScriptHost.readArg(ScriptHost.argIndex[1]) == 0;
                break;

            case 88:
                SceneManager.actionEnabled = true;
                break;

            case 89:
                SceneManager.moveEnabled = true;
                break;

            case 99:
                // Script emotes are 1-based, so emote 1 is stored as 0.
                SceneManager.playerEmote = ScriptHost.readArg(ScriptHost.argIndex[1]) - 1;
                SceneManager.enemyEmote = ScriptHost.readArg(ScriptHost.argIndex[2]) - 1;
                int playerType = ScriptHost.readArg(ScriptHost.argIndex[3]);
                int enemyType = ScriptHost.readArg(ScriptHost.argIndex[4]);
                GameController.mapPanel.startDemoBattle(playerType, enemyType);
                // Starts a demo battle in state 12; pendingScene lets that state's auto-closing
                // dialog resume the script.
                game.setNextState(12);
                SceneManager.pendingScene = true;
                break;

            case 100:
                scriptRunning = true;
                break;

            case 101:
                StageHints.setStage(ScriptHost.readArg(ScriptHost.argIndex[1]));
                // Stage 3 also marks the first three roles as unlocked.
                if (ScriptHost.readArg(ScriptHost.argIndex[1]) == 3)
                    for (int i = 0; i < 3; i++)
                        game.gameLogic.roleUnlocked[i] = 1;
                break;

            case 102:
                SoundManager.pauseAll();
                SceneManager.scriptMusic = true;
                break;

            case 115:
                pendingWait = true;
                break;

            case 116:
                // Below 100 score a message is shown and nothing changes; otherwise health is
                // refilled and 100 is taken from the score.
                if (GameController.score < 100)
                    MessageBox.showInfo("\u91d1\u5e01\u4e0d\u8db3\uff01", -1);
                else
                {
                	GameController.health = GameController.maxHealth;
                    GameController.setScore(GameController.score - 100);
                }
                break;

            default:
                break;
        }
    }

    public static int getPortraitId()
    {
        return portraitId;
    }

    public static boolean isPortraitRight()
    {
        return portraitRight;
    }

    /**
     * Pads one-digit values with a leading zero: 7 gives "07", while 12 stays "12".
     */
    public static String formatTwoDigits(int n)
    {
        if (n < 10)
            return "0" + n;
        else
            return "" + n;
    }

    /**
     * Both packs are opened on first call and kept; indices 21 and up are rejected before anything
     * is read. The text goes to sceneHelper, which commands 11, 44 and 67 use, and the code goes
     * to ScriptHost; any failure is printed and gives false.
     */
    public final boolean loadScript(int index)
    {
        if (scriptData == null)
        {
            scriptTxt = PackFile.open("scripttxt", 0);
            scriptData = PackFile.open("scriptdata", 0);
        }
        if (sceneHelper == null)
            sceneHelper = new DataStore();
        if (index >= 21)
            return false;
        try
        {
            DataInputStream is = scriptTxt.openEntry(index);
            sceneHelper.load(is);
            ScriptHost.load(scriptData.openEntry(index));
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static void runScript(String script)
    {
        ScriptHost.execute(script);
    }

    /**
     * Outside scripts movement is always allowed; during a script it follows commands 37 and 89.
     */
    public static boolean isMoveEnabled()
    {
        return !ScriptHost.isRunning() ? true : moveEnabled;
    }

    public static boolean isActionEnabled()
    {
        return !ScriptHost.isRunning() ? true : actionEnabled;
    }

    public static boolean isEndingActive()
    {
        return ScriptHost.isRunning() && endingActive;
    }

    /**
     * Brings the flags back to their initial values, except scriptRunning, which becomes false
     * here although it starts true; pictureId -2 means no background is drawn.
     */
    public static void resetState()
    {
        scriptRunning = false;
        pictureId = -2;
        cameraFollow = true;
        pendingWait = false;
        fadeHeld = false;
        SceneManager.moveEnabled = true;
        SceneManager.actionEnabled = true;
        SceneManager.scriptMusic = false;
        SceneManager.showDialogBox = false;
        SceneManager.endingActive = false;
        SceneManager.dialogActive = false;
        skipFlag = false;
        SceneManager.transitionFlag = false;
    }

    /**
     * Releases command 115's wait only while the script is blocked and the game is not in state
     * 10; otherwise the flag stays set and a later call tries again.
     */
    public static void resumeIfIdle(GameController game)
    {
        if (game == null)
            return;
        if (!pendingWait)
            return;
        if (!LuaState.getbWait())
            return;
        if (game.state != 10)
        {
            pendingWait = false;
            ScriptHost.resume();
        }
    }

    /**
     * fadeStep starts at -1 so the first tickFade call brings it to 0.
     */
    private static void startFade(boolean fadeIn)
    {
        SceneManager.fadeActive = true;
        SceneManager.fadeStep = -1;
        SceneManager.fadeIn = fadeIn;
    }

    /**
     * A fade-out advances only while the script waits, a fade-in always does; starting from -1 the
     * seventh call takes fadeStep to 6, which ends the fade and resumes the script if it is
     * waiting.
     */
    public static void tickFade()
    {
        if (fadeActive)
        {
            if (!fadeIn && !LuaState.getbWait())
                return;
            if (++fadeStep > 5)
            {
                SceneManager.fadeActive = false;
                if (LuaState.getbWait())
                    ScriptHost.resume();
            }
        }
    }

    /**
     * Outside a script this is always false; during one it follows command 53.
     */
    public static boolean isShowDialogBox()
    {
        return !ScriptHost.isRunning() ? false : showDialogBox;
    }

    private GameController game;
    private PackFile scriptTxt;
    private PackFile scriptData;
    /**
     * Holds the text entries of the loaded script, looked up by index in runCommand.
     */
    private DataStore sceneHelper;
    private ScriptHost sceneController;
    /**
     * Actors made by script command 2, drawn each frame and removed by command 12.
     */
    private Button[] actors;
    private int waitTimer;
    private int waitLimit;
    private int endingTimer;
    private int dialogTimer;
    /**
     * Width of the normal dialog box, 240 with a picture and 640 without, set by startDialog.
     */
    private int dialogWidth;
    public static int[] argSlots;
    private static boolean scriptRunning = true;
    /**
     * -2 draws no background, -1 clears the layer, and 0 or more is a frame of image 7.
     */
    private static int pictureId = -2;
    private static boolean cameraFollow = true;
    private static boolean pendingWait = false;
    private static boolean skipFlag = false;
    private static boolean moveEnabled = true;
    private static boolean actionEnabled = true;
    private static boolean showDialogBox = false;
    private static boolean endingActive = false;
    public static boolean scriptMusic = false;
    private static int portraitId;
    /**
     * First line of the current dialog page, moved forward two lines at a time.
     */
    private static int textOffset;
    private static boolean dialogActive = false;
    private static boolean portraitRight;
    private static DataStore dialogText;
    public static boolean areaTriggered = false;
    private static boolean transitionFlag = false;
    private static boolean fadeActive = false;
    private static boolean fadeIn = true;
    /**
     * Runs from -1 up to 6 during a fade; drawScene turns it into the fade level.
     */
    private static int fadeStep = 0;
    private static boolean fadeHeld = false;
    public static int playerEmote;
    public static int enemyEmote;
    public static boolean pendingScene = false;
    private static final int SM_PLAYING = 1;
    /**
     * Areas and paths of the current scene, replaced in place by loadScene.
     */
    static SceneData sceneData;
    private static PackFile sceneFile;

	/**
	 * Loads once: row 0 is skipped, and each later row is split at '|' with its third field parsed
	 * as a number, so a row "a|b|5" gives 5. Each row replaces the previous content of ds2 before
	 * splitting.
	 */
	public static void initArgSlots() {
		if (SceneManager.argSlots == null) {
			final DataStore ds = new DataStore();
			final DataStore ds2 = new DataStore();
			try {
				ds.load(GameScreen.rawResources.openEntry(7));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// every row after the first holds '|'-separated fields; the third one is the slot
			SceneManager.argSlots = new int[ds.size() - 1];
			for (int i = 0; i < ds.size() - 1; ++i) {
				ds2.add(ds.get(i + 1));
				ds2.tokenize(1000, "|");
				SceneManager.argSlots[i] = Integer.parseInt(ds2.get(2));
			}
		}
	}
}
