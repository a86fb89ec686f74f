/*
 * Runs a one-shot tutorial. Item pickups show fixed hint messages. A numbered tutorial stage is
 * started through setStage, advanced each frame by render, and drawn as blinking sprites or text
 * boxes. All state is static and shared, so callers start stages through setStage or updateStage
 * and call render once per frame, which first checks the current stage's exit condition and then
 * draws it. seenStages lets each non-negative stage start at most once, and reset leaves it
 * untouched.
 */
package app.tutorial;

import game.engine.input.Pad;
import game.engine.display.view.Camera;
import game.engine.gfx.Graphics2;
import game.engine.ui.Hints;
import game.engine.ui.Keys;
import game.engine.ui.TextList;

// 教程提示管理类
public final class TutorialHints {
   /**
    * Set to 1 only by item 4 in showItemHint; nothing here clears it.
    */
   public static int bonusFlag;
   /**
    * The next non-pad render call reads this, draws a bubble at x 236 facing left, and clears it.
    */
   public static boolean pendingSpecial;
   /**
    * Handled once like pendingSpecial, but the bubble is drawn at x 4 facing the other way.
    */
   public static boolean pendingAlert;
   /**
    * -1 means no stage is active, and render then looks for a new stage to start.
    */
   private static int currentStage = -1;
   /**
    * Indexed by stage number, so setStage with a stage of 15 or more throws
    * ArrayIndexOutOfBoundsException; 1 marks a stage that has already started.
    */
   public static int[] seenStages = new int[15];
   /**
    * Counts intro dialogs shown; showIntro shows the dialog only while this is below 1.
    */
   public static int introShown;
   public static boolean hintShown = false;
   /**
    * With lives at 0 or less and no active stage, reaching 3 lets render start stage 2.
    */
   public static int failCount = 0;
   /**
    * With lives at 0 or less and failCount under 3, reaching 3 lets render start stage 4.
    */
   public static int retryCount;
   /**
    * Set by updateStage when stage 10 is current.
    */
   public static boolean endFlag = false;
   /**
    * Frames since the current stage started; render increments it after each exit check, and
    * stages 8 and 9 restart it when they trigger.
    */
   private static int stageTimer;
   /**
    * Five flags for stage 0, one per key slot; allocated only when stage 0 first starts, which is
    * the only way currentStage can become 0.
    */
   private static boolean[] collected;
   /**
    * 0 while stage 8 or 9 waits for the item count to reach 1, and 1 after that.
    */
   private static int stageTriggered;

   /**
    * Item codes 1 to 9 each show one message with -1 as the second argument; 10 and any other code
    * show nothing.
    */
   public static void showItemHint(int item) {
      switch(item) {
      case 1:
         Hints.show("获得“小铜锣烧”，回复了部分生命值！", -1);
         break;
      case 2:
         Hints.show("获得“大铜锣烧”，大家的最大生命值提高了！", -1);
         break;
      case 3:
         Hints.show("大雄的体力槽提高了！", -1);
         break;
      case 4:
         Hints.show("哆啦A梦 获得 “桃太郎牌驯服丸子*5”！", -1);
         // The only item that changes state besides showing its hint.
         bonusFlag = 1;
         break;
      case 5:
         Hints.show("获得 1个“神秘石板”！可在菜单的石板界面查看。", -1);
         break;
      case 6:
         Hints.show("获得 “空中靴子”！哆啦A梦 可以进行2段跳了！", -1);
         break;
      case 10:
      default:
         break;
      case 7:
         Hints.show("获得了“操虫杆”，可以在草原地带乘坐蜻蜓了！", -1);
         break;
      case 8:
         Hints.show("获得了大雄专用的“土中钓鱼竿”！", -1);
         break;
      case 9:
         Hints.show("获得了大雄专用的“魔术手”！", -1);
      }

   }

   /**
    * The first call shows the map dialog and clears Keys; later calls do nothing because
    * introShown is no longer below 1.
    */
   public static void showIntro() {
      if(introShown < 1) {
         ++introShown;
         Dialog.show("这里可以看到奇迹之岛的全貌。用方向键控制光标，选择关卡进行挑战吧！");
         Keys.clear();
      }

   }

   /**
    * Clears the counters and the active stage and sets GameFlags.ended to false; seenStages is not
    * cleared, so stages already shown cannot start again.
    */
   public static void reset() {
      failCount = 0;
      retryCount = 0;
      currentStage = -1;
      stageTriggered = 0;
      stageTimer = 0;
      GameFlags.ended = false;
   }

   /**
    * A negative stage simply becomes current, which is how stages end. A non-negative stage
    * already marked in seenStages is ignored, and the current stage stays as it was.
    */
   public static void setStage(int stage) {
      if(stage < 0) {
         currentStage = stage;
      } else {
         if(seenStages[stage] == 1) {
            return;
         }

         currentStage = stage;
         // Each new stage starts untriggered with its timer at 0.
         stageTriggered = 0;
         stageTimer = 0;
         if(stage == 0) {
            // A fresh array each time stage 0 starts, so all five slots begin unpressed.
            collected = new boolean[5];
         }

         seenStages[stage] = 1;
      }

   }

   /**
    * Acts on currentStage after setStage. That is the given stage only if it had not been seen;
    * otherwise the earlier current stage is used.
    */
   public static void updateStage(int stage, GameState state) {
      setStage(stage);
      switch(currentStage) {
      case 8:
      case 9:
         // Stage 8 or 9 triggers here only when exactly one item is held. With 2 items, animation
         // 19 plays and the stage stays untriggered; with 1 item, animation 1 plays and
         // stageTriggered becomes 1.
         if(state.items.count() != 1) {
            state.playAnim(19);
            return;
         }

         state.playAnim(1);
         // Falls through to the break.
         stageTriggered = 1;
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      default:
         break;
      case 10:
         endFlag = true;
      }

   }

   /**
    * While Pad.isOpen() is true, only stage 10 draws anything and no timer advances. Otherwise the
    * method runs the exit check for the current stage, then draws it.
    */
   public static void render(int x, int y, GameState state) {
      Graphics2 sprite;
      if(Pad.isOpen()) {
         switch(currentStage) {
         case 10:
            (sprite = Sprites.get(10)).setFrame(20);
            // Without the sprite image a text prompt is drawn instead; both paths then fall into
            // the default return.
            if(sprite.image != null) {
               sprite.draw(x + 18, y, 6);
            } else {
               TextList.drawText("按下数字键", 16759282, 7930113, x + 18, y - 9, 20);
            }
         default:
            return;
         }
      } else {
         if(pendingSpecial) {
            drawSpeechBubble(236, 160, true);
         }

         if(pendingAlert) {
            drawSpeechBubble(4, 160, false);
         }

         // Cleared after drawing, so each flag shows its bubble for one frame unless it is set
         // again.
         pendingSpecial = false;
         pendingAlert = false;
         GameState current = state;
         if(currentStage < 0) {
            // Order matters here. While lives are above 0 this asks for stage 1 every frame, and
            // once stage 1 is seen setStage ignores it, so stages 2 and 4 can start only when
            // lives are 0 or less.
            if(GameState.lives > 0) {
               setStage(1);
            } else if(failCount >= 3) {
               setStage(2);
            } else if(retryCount >= 3) {
               setStage(4);
            }
         } else {
            switch(currentStage) {
            case 0:
               // Each key slot has its own codes; slots 0, 1 and 3 accept two codes each.
               if(Keys.code == -4 || Keys.code == 54) {
                  collected[0] = true;
               }

               if(Keys.code == -3 || Keys.code == 52) {
                  collected[1] = true;
               }

               if(Keys.code == 51) {
                  collected[2] = true;
               }

               if(Keys.code == -1 || Keys.code == 50) {
                  collected[3] = true;
               }

               if(Keys.code == 49) {
                  collected[4] = true;
               }

               boolean allPressed = true;

               for(int idx = 0; idx < collected.length; ++idx) {
                  if(!collected[idx]) {
                     allPressed = false;
                     break;
                  }
               }

               // Ends when every slot is pressed or once the timer passes 60.
               if(allPressed || stageTimer > 60) {
                  setStage(-1);
               }
               break;
            case 1:
               // Ends on either of two key codes or when the timer passes 55. The first check sees
               // 0, so the 57th call sees 56 and ends the stage.
               if(53 == Keys.code || Keys.code == -5 || stageTimer > 55) {
                  setStage(-1);
               }
               break;
            case 2:
            case 4:
            case 6:
               if(stageTimer > 55) {
                  setStage(-1);
               }
               break;
            case 3:
               if(stageTimer > 55 || 48 == Keys.code) {
                  setStage(-1);
               }
               break;
            case 7:
               // Stage 7 also ends when the game state reaches stage 3.
               if(stageTimer > 55 || current.stage == 3) {
                  setStage(-1);
               }
               break;
            case 8:
               // Before triggering, stages 8 and 9 have no time limit; triggering restarts the
               // timer so the 60-frame limit counts from then.
               if(stageTriggered == 0) {
                  if(current.items.count() == 1) {
                     stageTriggered = 1;
                     current.playAnim(1);
                     stageTimer = 0;
                  }
                  break;
               }

               // Stage 8 ends when item 8 is held; stage 9 below ends when item 4 is held.
               if(stageTimer > 60 || current.items.has(8)) {
                  setStage(-1);
               }
               break;
            case 9:
               if(stageTriggered == 0) {
                  if(current.items.count() == 1) {
                     stageTriggered = 1;
                     current.playAnim(1);
                     stageTimer = 0;
                  }
                  break;
               }

               if(stageTimer > 60 || current.items.has(4)) {
                  setStage(-1);
               }
            }

            // Runs for every stage, including those this switch never ends, and also on the frame
            // a stage ends.
            ++stageTimer;
         }

         switch(currentStage) {
         case 0:
            Graphics2 hintSprite = Sprites.get(10);

            // Draws a marker, frame key+9, only for slots not yet pressed: slot 0 right, 1 left, 2
            // upper right, 3 straight above, 4 upper left. The wobble pushes each marker further
            // out.
            for(int key = 0; key < 5; ++key) {
               if(!collected[key]) {
                  hintSprite.setFrame(key + 9);
                  if(key == 0) {
                     hintSprite.draw(Camera.toScreenX(x) + 30 + GameMidlet.getWobble(), Camera.toScreenY(y) - 20, 6);
                  }

                  if(key == 1) {
                     hintSprite.draw(Camera.toScreenX(x) - 30 - GameMidlet.getWobble(), Camera.toScreenY(y) - 20, 10);
                  }

                  if(key == 2) {
                     hintSprite.draw(Camera.toScreenX(x) + 30 + GameMidlet.getWobble(), Camera.toScreenY(y) - 50 - GameMidlet.getWobble(), 36);
                  }

                  if(key == 3) {
                     hintSprite.draw(Camera.toScreenX(x), Camera.toScreenY(y) - 50 - GameMidlet.getWobble(), 33);
                  }

                  if(key == 4) {
                     hintSprite.draw(Camera.toScreenX(x) - 30 - GameMidlet.getWobble(), Camera.toScreenY(y) - 50 - GameMidlet.getWobble(), 40);
                  }
               }
            }
            break;
         case 1:
            (sprite = Sprites.get(10)).setFrame(6);
            sprite.draw(Camera.toScreenX(x), Camera.toScreenY(y) - 40, 33);
            int arrowX = Camera.toScreenX(x) - 64;
            int arrowY = Camera.toScreenY(y) - 40 - 17;
            (sprite = Sprites.get(10)).setFrame(2 + GameMidlet.frameCounter / 2 % 2);
            sprite.draw(arrowX, arrowY, 33);
            // Frames 0 and 1 are drawn only on the even phase, so they blink.
            if(GameMidlet.frameCounter / 2 % 2 == 0) {
               sprite.setFrame(0);
               sprite.draw(arrowX, arrowY - 14, 33);
               sprite.setFrame(1);
               sprite.draw(arrowX, arrowY - 2, 33);
            }

            sprite.setFrame(4);
            sprite.draw(arrowX, arrowY - (GameMidlet.frameCounter / 2 % 2 == 0?7:9), 33);
            break;
         case 2:
            // The box is drawn only on alternate two-frame phases, so it blinks.
            if(GameMidlet.frameCounter / 2 % 2 == 0) {
               TextList.drawBox("丸子威力大，但数量有限！", 3349513, 16771775, 75, 64, 17);
            }
            break;
         case 3:
            (sprite = Sprites.get(10)).setFrame(7);
            sprite.draw(Camera.toScreenX(x) + 4, Camera.toScreenY(y) - 50, 33);
            // Same arrow animation as stage 1, but 50 pixels above instead of 57.
            arrowX = Camera.toScreenX(x) - 64;
            arrowY = Camera.toScreenY(y) - 50;
            (sprite = Sprites.get(10)).setFrame(2 + GameMidlet.frameCounter / 2 % 2);
            sprite.draw(arrowX, arrowY, 33);
            if(GameMidlet.frameCounter / 2 % 2 == 0) {
               sprite.setFrame(0);
               sprite.draw(arrowX, arrowY - 14, 33);
               sprite.setFrame(1);
               sprite.draw(arrowX, arrowY - 2, 33);
            }

            sprite.setFrame(5);
            sprite.draw(arrowX, arrowY - (GameMidlet.frameCounter / 2 % 2 == 0?7:9), 33);
            break;
         case 4:
            if(GameMidlet.frameCounter / 2 % 2 == 0) {
               TextList.drawBox("大雄的攻击,会消耗体力！", 3349513, 16771775, 75, 64, 17);
            }
            break;
         case 6:
            (sprite = Sprites.get(10)).setFrame(8);
            sprite.draw(Camera.toScreenX(x) + 4, Camera.toScreenY(y) - 50, 33);
            // Here the arrow sits 15 pixels to the right of the point.
            arrowX = Camera.toScreenX(x) + 15;
            arrowY = Camera.toScreenY(y) - 50;
            (sprite = Sprites.get(10)).setFrame(2 + GameMidlet.frameCounter / 2 % 2);
            sprite.draw(arrowX, arrowY, 33);
            if(GameMidlet.frameCounter / 2 % 2 == 0) {
               sprite.setFrame(0);
               sprite.draw(arrowX, arrowY - 14, 33);
               sprite.setFrame(1);
               sprite.draw(arrowX, arrowY - 2, 33);
            }

            sprite.setFrame(16);
            sprite.draw(arrowX, arrowY - (GameMidlet.frameCounter / 2 % 2 == 0?7:9), 33);
            break;
         case 7:
            if(GameMidlet.frameCounter / 2 % 2 == 0) {
               TextList.drawBox("右软键打开菜单", 16512451, 5715467, 230, 317, 40);
            }
            break;
         case 8:
         case 9:
            Graphics2 markSprite = Sprites.get(10);
            // Frame 17 before the trigger; afterwards frame 18 for stage 8 and 19 for stage 9,
            // always at screen x 120.
            if(stageTriggered == 0) {
               markSprite.setFrame(17);
               markSprite.draw(120, Camera.toScreenY(y) - 50, 33);
            } else {
               markSprite.setFrame(currentStage == 8?18:19);
               markSprite.draw(120, Camera.toScreenY(y) - 50, 33);
            }
         }

      }
   }

   /**
    * Always draws at y 160 plus a one-pixel bob. The body shifts right by the same phase, and the
    * tail sits 16 pixels toward the facing side.
    */
   private static void drawSpeechBubble(int x, int y, boolean facingLeft) {
      Graphics2 sprite = Sprites.get(10);
      int bubbleY;
      int tailX;
      if(facingLeft) {
         sprite.setFrame(14);
         sprite.draw(x + GameMidlet.frameCounter / 2 % 2, 160, 10);
         bubbleY = 160 + GameMidlet.frameCounter / 2 % 2;
         tailX = x - 16;
         sprite.setFrame(15);
         sprite.draw(tailX, bubbleY, 10);
         sprite.setFrame(0);
         // Frame 0 appears only on the odd phase, above and beyond the tail.
         if(GameMidlet.frameCounter / 2 % 2 == 1) {
            sprite.draw(tailX - 4, bubbleY - 16, 33);
         }
      } else {
         sprite.setFrame(14);
         // This side uses the four-argument draw.
         sprite.draw(x + GameMidlet.frameCounter / 2 % 2, 160, 6, 2);
         bubbleY = 160 + GameMidlet.frameCounter / 2 % 2;
         tailX = x + 16;
         sprite.setFrame(15);
         sprite.draw(tailX, bubbleY, 6);
         sprite.setFrame(0);
         if(GameMidlet.frameCounter / 2 % 2 == 1) {
            sprite.draw(tailX + 4, bubbleY - 16, 33);
         }
      }

   }
}
