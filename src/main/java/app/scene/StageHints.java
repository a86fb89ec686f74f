/*
 * Runs one-time tutorial hints as a small state machine over static fields. setStage starts a hint
 * only if stageSeen does not already mark it, and any negative stage clears the active one.
 * updateHints is called each frame: it picks a new hint when none is active, or advances the
 * active one and ends it on a key, a game condition or a timeout. It then draws the hint that is
 * still active. enterStage and the attack counters feed the state from outside, and showItemNotice
 * shows item messages with a few side effects.
 */
package app.scene;

import app.core.DataStore;
import app.core.MessageBox;
import core.engine.script.ScriptHost;
import app.res.PackFile;

public final class StageHints {

    /**
     * -1 means no hint is active.
     */
    private static int currentStage = -1;
    /**
     * Sub-step for stages 8 and 9: 0 while waiting for player mode 1, then 1.
     */
    private static int stageStep;
    /**
     * Counts updates of the active hint and is reset by setStage. A check of > 55 ends the hint on
     * the 57th update, because the first check sees 0.
     */
    private static int stageTimer;
    /**
     * Allocated only when stage 0 starts, with one flag for each of five key groups.
     */
    private static boolean[] stepDone;

    /**
     * An entry of 1 marks a hint as already shown. Valid stages are 0 to 14.
     */
    public static int[] stageSeen = new int[15];
    public static int hasSkill = 0;
    public static int introCount = 0;
    public static boolean newStone = false;
    /**
     * These counters start hints 2 and 4 once they reach 3. resetState zeroes them.
     */
    public static int type0Attacks = 0;
    public static int type1Attacks = 0;
    
    public static boolean blockInput = false;
    
    /**
     * Each flag draws its bubble for one update and is then cleared, so it must be set again every
     * frame to stay visible.
     */
    public static boolean bubbleA = false;
    public static boolean bubbleB = false;

    /**
     * Ids 1 to 9 each show one message. Id 4 also sets hasSkill, id 5 also adds a stone to the map
     * panel, and other ids do nothing.
     */
    public static void showItemNotice(int itemId) {
        switch (itemId) {
            case 1:
                MessageBox.showInfo("获得“小铜锣烧”，回复了部分生命值！", -1);
                break;
            case 2:
                MessageBox.showInfo("获得“大铜锣烧”，大家的最大生命值提高了！", -1);
                break;
            case 3:
                MessageBox.showInfo("大雄的体力槽提高了！", -1);
                break;
            case 4:
                MessageBox.showInfo("哆啦A梦 获得 “桃太郎牌驯服丸子*5”！", -1);
                hasSkill = 1;
                break;
            case 5:
                MessageBox.showInfo("获得 1个“神秘石板”！可在菜单的石板界面查看。", -1);
                GameController.mapPanel.addStone();
                break;
            case 6:
                MessageBox.showInfo("获得 “空中靴子”！哆啦A梦 可以进行2段跳了！", -1);
                break;
            case 7:
                MessageBox.showInfo("获得了“操虫杆”，可以在草原地带乘坐蜻蜓了！", -1);
                break;
            case 8:
                MessageBox.showInfo("获得了大雄专用的“土中钓鱼竿”！", -1);
                break;
            case 9:
                MessageBox.showInfo("获得了大雄专用的“魔术手”！", -1);
                break;
        }
    }

    /**
     * The message is shown only once, while introCount goes from 0 to 1.
     */
    public static void showIntro() {
        if (introCount < 1) {
            introCount++;
            BattleScene.postMessage("这里可以看到奇迹之岛的全貌。用方向键控制光标，选择关卡进行挑战吧！");
            app.core.GameCanvas.resetKeys();
        }
    }

    /**
     * stageSeen is not cleared, so hints that were already shown stay suppressed after a reset.
     */
    public static void resetState() {
        type0Attacks = 0;
        type1Attacks = 0;
        currentStage = -1;
        stageStep = 0;
        stageTimer = 0;
        SceneManager.areaTriggered = false;
    }

    /**
     * A stage that was already seen returns early and leaves currentStage unchanged. For example,
     * setStage(1) with stageSeen[1] == 1 keeps currentStage at -1.
     */
    public static void setStage(int stage) {
        if (stage < 0) {
            currentStage = stage;
            return;
        }
        if (stageSeen[stage] == 1) {
            return;
        }
        currentStage = stage;
        stageStep = 0;
        stageTimer = 0;
        if (stage == 0) {
            stepDone = new boolean[5];
        }
        stageSeen[stage] = 1;
    }

    /**
     * The switch reads currentStage, not stage, so it acts only if the hint just started or that
     * stage was already active. In stages 8 and 9 with the player not in mode 1, the controller
     * goes to state 19 and the step stays at 0. Otherwise it jumps straight to step 1.
     */
    public static void enterStage(int stage, GameController controller) {
        setStage(stage);
        switch (currentStage) {
            case 8:
            case 9:
                if (controller.player.getMode() != 1) {
                    controller.setNextState(19);
                    return;
                }
                controller.setNextState(1);
                stageStep = 1;
                break;
            case 10:
                blockInput = true;
                break;
        }
    }

    /**
     * While a script runs, only stage 10 draws its hint near the cursor, and nothing advances or
     * ticks. Otherwise requested bubbles are drawn, the state is advanced, and the active hint is
     * drawn.
     */
    public static void updateHints(int cursorX, int cursorY, GameController controller) {
        PackFile image;

        if (ScriptHost.isRunning()) {
            switch (currentStage) {
                case 10:
                    image = ImageCache.getImage(10);
                    image.setFrame(20);

                    // When the image has no data, plain text is drawn 12 px higher instead.
                    if (image.data != null) {
                        image.draw(cursorX + 18, cursorY, 6);
                    } else {
                        DataStore.drawText(" 点击气泡", 0xFFB9F2, 0x790101, cursorX + 18, cursorY - 12, 20);
                    }
                    break;
            }
            return;
        }

        // bubbleA is drawn near the right edge (x 636) pointing left, and bubbleB near the left
        // edge (x 4).
        if (bubbleA) {
            drawBubble(636, 180, true);
        }
        if (bubbleB) {
            drawBubble(4, 180, false);
        }
        bubbleA = false;
        bubbleB = false;

        GameController ctrl = controller; // shortcut

        // The checks are exclusive else-ifs. While coins > 0, setStage(1) is called every update,
        // so the attack hints cannot start even after stage 1 has been seen.
        if (currentStage < 0) {
            if (GameController.coins > 0) {
                setStage(1);
            } else if (type0Attacks >= 3) {
                setStage(2);
            } else if (type1Attacks >= 3) {
                setStage(4);
            }
        } else {
            switch (currentStage) {

                case 0:
                    // Each key group sets its own flag, and a group may accept either of two key
                    // codes.
                    if (app.core.GameCanvas.keyCode == -4 || app.core.GameCanvas.keyCode == 54) {
                        stepDone[0] = true;
                    }
                    if (app.core.GameCanvas.keyCode == -3 || app.core.GameCanvas.keyCode == 52) {
                        stepDone[1] = true;
                    }
                    if (app.core.GameCanvas.keyCode == 51) {
                        stepDone[2] = true;
                    }
                    if (app.core.GameCanvas.keyCode == -1 || app.core.GameCanvas.keyCode == 50) {
                        stepDone[3] = true;
                    }
                    if (app.core.GameCanvas.keyCode == 49) {
                        stepDone[4] = true;
                    }

                    // A single unset flag keeps the hint going.
                    boolean allDone = true;
                    for (int idx = 0; idx < stepDone.length; idx++) {
                        if (!stepDone[idx]) {
                            allDone = false;
                            break;
                        }
                    }

                    // The timeout of > 60 ends the hint on the 62nd update even if not every key
                    // was pressed.
                    if (allDone || stageTimer > 60) {
                        setStage(-1);
                    }
                    break;

                case 1:
                    if (53 == app.core.GameCanvas.keyCode || app.core.GameCanvas.keyCode == -5 || stageTimer > 55) {
                        setStage(-1);
                    }
                    break;

                case 2:
                case 4:
                case 6:
                    if (stageTimer > 55) {
                        setStage(-1);
                    }
                    break;

                case 3:
                    if (stageTimer > 55 || 48 == app.core.GameCanvas.keyCode) {
                        setStage(-1);
                    }
                    break;

                case 7:
                    // Stage 7 also ends as soon as the controller is in state 3.
                    if (stageTimer > 55 || ctrl.state == 3) {
                        setStage(-1);
                    }
                    break;

                case 8:
                    // Step 1 restarts the timer, so the 60-update limit counts from the mode
                    // switch. Stage 8 then ends on player flag 8, and stage 9 ends on flag 4.
                    if (stageStep == 0) {
                        if (ctrl.player.getMode() == 1) {
                            stageStep = 1;
                            ctrl.setNextState(1);
                            stageTimer = 0;
                        }
                    } else {
                        if (stageTimer > 60 || ctrl.player.hasFlag(8)) {
                            setStage(-1);
                        }
                    }
                    break;

                case 9:
                    if (stageStep == 0) {
                        if (ctrl.player.getMode() == 1) {
                            stageStep = 1;
                            ctrl.setNextState(1);
                            stageTimer = 0;
                        }
                    } else {
                        if (stageTimer > 60 || ctrl.player.hasFlag(4)) {
                            setStage(-1);
                        }
                    }
                    break;
            }
            // This runs even on the update that ends a hint; the next setStage resets it.
            stageTimer++;
        }

        // The hint is drawn after the update, so a hint that ended this frame draws nothing and a
        // new one draws at once.
        switch (currentStage) {
            case 1:
                image = ImageCache.getImage(10);
                image.setFrame(6);
                image.draw(480, 300, 10);
                break;

            case 2:
                // (tick / 2) % 2 gives a two-tick blink: ticks 0 and 1 show the text, ticks 2 and
                // 3 hide it.
                if (((GameScreen.tick / 2) % 2) == 0) {
                    DataStore.drawHint("丸子威力大，但数量有限！", 0x331C09, 0xFFEABF, 75, 64, 17);
                }
                break;

            case 3:
                image = ImageCache.getImage(10);
                image.setFrame(7);
                // The stage 3 arrow blinks on the opposite phase, ticks 2 and 3 of every 4.
                if (((GameScreen.tick / 2) % 2) == 1) {
                    image.draw(0, 80, 6);
                }
                break;

            case 4:
                if (((GameScreen.tick / 2) % 2) == 0) {
                    DataStore.drawHint("大雄的攻击,会消耗体力！", 0x331C09, 0xFFEABF, 75, 64, 17);
                }
                break;

            case 6:
                image = ImageCache.getImage(10);
                image.setFrame(8);
                image.draw(510, 290, 10);
                break;

            case 7:
                if (((GameScreen.tick / 2) % 2) == 0) {
                    DataStore.drawHint("右软键打开菜单", 0xFBF5C3, 0x57360B, 630, 357, 40);
                }
                break;

            case 8:
            case 9:
                image = ImageCache.getImage(10);
                if (stageStep == 0) {
                    image.setFrame(7);
                    image.draw(320, 90, 33);
                } else {
                    // In step 1, stage 8 uses frame 18 and stage 9 uses frame 19.
                    image.setFrame(currentStage == 8 ? 18 : 19);
                    image.draw(624, 180, 10);
                }
                break;
        }
    }

    /**
     * Frame 14 is the body, which bobs by 0 or 1 px. Frame 15 sits 16 px toward the pointing side,
     * moved down by the same bob. Frame 0 blinks 4 px further out and 16 px higher on odd phases.
     */
    private static void drawBubble(int x, int y, boolean pointLeft) {
        PackFile image = ImageCache.getImage(10);
        if (pointLeft) {
            image.setFrame(14);
            image.draw(x + (GameScreen.tick / 2) % 2, 180, 10);
            int offsetY = 180 + (GameScreen.tick / 2) % 2;
            image.setFrame(15);
            image.draw(x - 16, offsetY, 10);
            image.setFrame(0);
            if (((GameScreen.tick / 2) % 2) == 1) {
                image.draw(x - 16 - 4, offsetY - 16, 33);
            }
        } else {
            image.setFrame(14);
            image.draw(x + (GameScreen.tick / 2) % 2, 180, 6, 2);
            int offsetY = 180 + (GameScreen.tick / 2) % 2;
            image.setFrame(15);
            image.draw(x + 16, offsetY, 6);
            image.setFrame(0);
            if (((GameScreen.tick / 2) % 2) == 1) {
                image.draw(x + 16 + 4, offsetY - 16, 33);
            }
        }
    }

    /**
     * Returns -1 when no hint is active.
     */
    public static int getStage() {
        return currentStage;
    }
}
