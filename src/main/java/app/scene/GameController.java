/*
 * Runs the in-game screens as a numbered state machine: handleInput reads keys for the current
 * state, update applies any pending state change and then steps that state's logic, and render
 * draws the state. The pause menu tabs, chest popups, clear animation and restart prompt also read
 * keys inside render. A change is requested through setNextState and takes effect at the start of
 * the next update, which clears the keys and runs the new state's entry action, so the player
 * object exists only after the first change. Entering a map goes through state 10, which loads it
 * in timed steps and then switches to play state 1. Player stats, unlock flags and the current map
 * and level sit in static fields shared with the battle, save and hint code.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.DataStore;
import app.core.GameCanvas;
import app.core.MessageBox;
import app.core.SoundManager;
import app.gfx.ImageDrawer;
import app.res.PackFile;
import core.engine.script.ScriptHost;
import app.game.world.actor.Actor;
import app.game.world.actor.Button;
import app.game.world.actor.Effect;
import app.game.world.actor.Player;
import app.stage.view.MapScene;
import app.map.MapLayer;
import app.map.MapView;
import app.tutorial.EventRouter;
import app.tutorial.LoadingScreen;
import app.tutorial.SaveManager;

public final class GameController {
   /**
    * Current state number, which picks the branch in handleInput, update and render; the code here
    * changes it only in update, by moving nextState into it.
    */
   public int state;
   /**
    * State before the last applied change; update reads it to tear down the battle after leaving
    * state 12, and getPreviousState exposes it.
    */
   private int previousState = -1;
   /**
    * Pending state, with -1 meaning none; update consumes it on the next tick, and a second
    * setNextState in the same tick overwrites the first.
    */
   private int nextState = -1;
   /**
    * Slot in mapWidth.chests of the chest whose popup state 13 is showing.
    */
   private int chestIndex;
   /**
    * Item of that chest, copied by render in state 13 while the slot is still filled, because
    * updateChests nulls the slot before the popup ends and the item then decides the follow-up
    * stage.
    */
   private int chestItem = 0;
   public static GameScreen gameScreen;
   public static BattleScene mapPanel;
   /**
    * When false, the next applied change skips leave and entry actions once and sets it back;
    * setNextState sets it true on each request.
    */
   private boolean runTransition = true;
   /**
    * Fade counter of state 14; the overlay alpha is introFrame * 10 and the next map is requested
    * once it passes 10.
    */
   private int introFrame = 0;
   /**
    * Phase of the clear screen in state 15: 0 while the clear animation plays, 1 while the tap
    * prompt waits.
    */
   private int stepPhase;
   /**
    * Frame count within the current stepPhase, passed to Actor.drawClearAnimation and reset when
    * the phase changes.
    */
   private int frameCounter;
   /**
    * Map to load or being played; onLevelResult sets it and the load steps of state 10 read it.
    */
   public static int mapId = 0;
   /**
    * Progress of the map load in state 10; onLevelResult resets it to 0, and the loading bar is
    * drawn from it.
    */
   private static int mapLoadStep;
   /**
    * Level being played; it indexes MapScene.STAGE_OFFSETS and the level title strip.
    */
   public static int levelIndex;
   /**
    * True only when the level just finished raised SaveManager.savedStage, so a replayed level
    * leaves it false.
    */
   public static boolean levelCleared = false;
   /**
    * 1 on maps 23, 24 and 25, where updatePlaying scrolls the camera and pushes the player by 6
    * pixels each tick; 0 elsewhere.
    */
   private int bannerFrame = 0;
   public MapScene gameLogic;
   Player player;
   /**
    * Latch set by the tile look-ahead in render state 1 and cleared when a map finishes loading,
    * so the scan stops after the first hit on a map.
    */
   private static boolean dialogShown = false;
   /**
    * Last position where the player stood or walked on tile 1; falling off the map and
    * resetPlayerPosition put the player back here, except in flying form.
    */
   private int spawnX;
   private int spawnY;
   /**
    * Reward box opened by a search that found no chest; updatePlaying ticks it and drops it once
    * collected.
    */
   public static Effect activeEffect;
   /**
    * Set when the current search opened a chest, so the random reward box is not rolled as well.
    */
   private boolean foundChest = false;
   /**
    * Unlock values per slot, tested against 1 by the attack keys and the HUD icons; resetGame
    * unlocks only slot 0 of each.
    */
   public static int[] skillFlags = new int[3];
   public static int[] itemFlags = new int[3];
   public static final int[] cooldownSteps = new int[]{8, 10, 7};
   public static final int[] speedLevels = new int[]{4, 16, 1};
   /**
    * Health counts half hearts: the HUD draws one heart half per point, and clampStats caps
    * maxHealth at 12 and health at maxHealth.
    */
   public static int maxHealth = 6;
   /**
    * Energy is shown in cells of 10, so 20 gives two cells on the role-1 HUD.
    */
   public static int maxEnergy = 20;
   public static int health = 6;
   public static int energy = 20;
   /**
    * Role 0 can fire only while coins is above 0; clampStats caps it at 99.
    */
   public static int coins = 0;
   public static int score = 10000;
   public static int difficulty = 1;
   public static int killCount;
   public static int deathCount;
   public static int pickCount;
   /**
    * Index 7 is read by hasShield and index 2 by hasBoost.
    */
   public static int[] flags = new int[8];
   /** Beetle experience 0..99; 100 is a level up. */
   public static int beetleExp;
   /** Extra beetle hit points of the next battle, set by item 0 and used up by it. */
   public static int lifeCount;
   /** micon frames of the role-0 abilities and the role-1 tools. */
   public static int[] skillIcons = new int[]{8, 3, 7};
   public static int[] itemIcons = new int[]{4, 16, 5};
   /**
    * Top of the HUD, moving in steps of 10 between 5 (shown) and -55 (slid off the top).
    */
   private int hudY = 5;
   /**
    * Slide progress of the menu tabs in state 3, going up by 2 per frame from 0.
    */
   private int tabSlideStep = 0;
   /**
    * Set when -7 starts sliding the open tabs back out; the slide-out ends in state 1.
    */
   private boolean tabsClosing = false;
   /**
    * Set when the slide-in finishes; until then -7 does not close the tabs and the highlight frame
    * is not drawn.
    */
   private boolean tabsOpen = false;
   /**
    * Highlighted tab, 0 to 4 into menuNames; selecting tab 0 to 4 enters states 8, 7, 6, 5 and 4
    * in that order.
    */
   private int menuIndex = 4;
   private final String[] menuNames = new String[]{"石板", "任务", "甲虫", "道具", "角色"};
   /**
    * Role index shown in each of the three HUD slots, rotated by applySlotOrder so that the active
    * role sits in slot 0.
    */
   private int[] slotOrder = new int[]{0, 1, 2};
   /**
    * Icon frame for each role index, looked up through slotOrder.
    */
   private int[] slotIcons = new int[]{7, 5, 6};
   /**
    * Slot 0 sits at (13, 0) and slots 1 and 2 at (3, -15) and (23, -15), relative to the HUD row.
    */
   private final int[] slotOffsetY = new int[]{0, -15, -15};
   private final int[] slotOffsetX = new int[]{13, 3, 23};
   /**
    * Frames played of the role swap animation, compared with animLength.
    */
   private int animStep = 0;
   private int animLength = 3;
   private boolean animating = false;
   /**
    * Index of the active role, 0 to 2, into playerTypeIds; it chooses the HUD resources and
    * advances only when the swap animation ends.
    */
   private int playerType = 0;
   /**
    * Player type value for each role index; after a map loads, the player's type is looked up here
    * to get playerType.
    */
   private byte[] playerTypeIds = new byte[]{0, 1, 29};
   /**
    * How many role indexes playerType advances when the swap ends, 1 or 2 depending on how many
    * locked roles were skipped.
    */
   private int typeStep = 0;

   public static void setScore(int value) {
      score = value;
   }

   /**
    * Every construction sets the static gameScreen and mapPanel, so the latest controller's values
    * are the shared ones.
    */
   public GameController(GameScreen screen) {
      gameScreen = screen;
      this.gameLogic = new MapScene();
      mapPanel = new BattleScene(this);
   }

   /**
    * The battle starts at once, but state 12 is entered only on the next update; the blocked hint
    * input is released at the same time.
    */
   public final void startLevel(int level) {
      this.setNextState(12);
      mapPanel.startBattle(level);
      StageHints.blockInput = false;
   }

   /**
    * For a level above 0 while render feature 0 is off, only screen 0 of gameRender is shown and
    * nothing loads; otherwise the save is resumed or a new game made, and the level's first map,
    * taken from STAGE_OFFSETS less mapOffset, is requested through onLevelResult.
    */
   public final void enterLevel(int level) {
      if(level > 0 && !GameScreen.gameRender.isEnabled(0)) {
         GameScreen.gameRender.show(0);
      } else {
         levelIndex = level;
         if(SaveManager.hasSave()) {
            SaveManager.resumeGame(0);
         } else {
            SaveManager.newGame();
         }

         this.onLevelResult(MapScene.STAGE_OFFSETS[level] - this.gameLogic.mapOffset);
         StageHints.resetState();
      }
   }

   /**
    * Target 100 ends the level; any other value is a map id, loaded through state 10. Levels 3 and
    * 11 go straight to the result state 11, and the others first show the clear animation of state
    * 15. For example, clearing level 4 with savedStage 4 raises it to 5, reloads the stage table
    * and sets levelCleared, while replaying level 2 leaves savedStage as it is.
    */
   public final void onLevelResult(int target) {
      if(target == 100) {
         levelCleared = false;
         int resultState;
         if(levelIndex != 3 && levelIndex != 11) {
            resultState = 15;
         } else {
            resultState = 11;
         }

         this.setNextState(resultState);
         if(SaveManager.savedStage < levelIndex + 1) {
            SaveManager.savedStage = levelIndex + 1;
            this.gameLogic.loadStageTable();
            levelCleared = true;
         }

         // The save is written on each finish, even when savedStage did not rise.
         SaveManager.saveAll(0);
         if(levelIndex == 9) {
            MissionState.incrementCounter(6);
         }
      } else {
         mapId = target;
         mapLoadStep = 0;
         this.setNextState(10);
      }

   }

   /**
    * Only records the request; leave and entry actions run when update applies it.
    */
   public final void setNextState(int newState) {
      this.runTransition = true;
      this.nextState = newState;
   }

   /**
    * Wraps to min whatever the last argument is; with min 4 and max 8, state 8 goes to 4 and state
    * 7 to 8.
    */
   private static int cycleUp(int value, int min, int max, boolean wrap) {
      int result = value + 1;
      if(result > max) {
         result = min;
      }

      return result;
   }

   /**
    * Wraps to max below min; with min 0 and max 3, color 0 goes to 3.
    */
   private static int cycleDown(int value, int min, int max, boolean wrap) {
      int result = value - 1;
      if(result < min) {
         result = max;
      }

      return result;
   }

   /**
    * Only states 1, 4 to 7 and 8 react here; the menu, chest, clear and restart states take their
    * keys in render. Keys 48 to 57 are the MIDP keypad digits 0 to 9 and 42 is the star key; each
    * negative code is handled together with a keypad digit, such as -1 with 2, -3 with 4 and -4
    * with 6.
    */
   public final void handleInput() {
      switch(this.state) {
      case 1:
         if(!MessageBox.isShowing()) {
            // While a script runs, the only effect is to stop a walking player.
            if(ScriptHost.isActive()) {
               if(this.player.isState(1)) {
                  this.player.setState(0);
               }
               break;
            }

            if(this.player.getForm() == 1) {
               // flying form: free movement inside the visible area
               if(health > 0) {
                  if(isKeyPressed(-1) || isKeyPressed(50)) {
                     this.player.setY(this.player.getY() - 6);
                  }

                  if(isKeyPressed(-2) || isKeyPressed(56)) {
                     this.player.setY(this.player.getY() + 6);
                  }

                  // Left moves 8 pixels and right 6, matching the 6 pixels the auto-scroll maps
                  // add each tick.
                  if(isKeyPressed(-3) || isKeyPressed(52)) {
                     this.player.setX(this.player.getX() - 8);
                  }

                  if(isKeyPressed(-4) || isKeyPressed(54)) {
                     this.player.setX(this.player.getX() + 6);
                  }

                  if(this.player.getX() < MapView.getScrollX() + 20) {
                     this.player.setX(MapView.getScrollX() + 20);
                  }

                  if(this.player.getX() > MapView.getScrollX() + this.gameLogic.mapWidth.getViewWidth() - 20) {
                     this.player.setX(MapView.getScrollX() + this.gameLogic.mapWidth.getViewWidth() - 20);
                  }

                  if(this.player.getY() > MapView.getScrollY() + this.gameLogic.mapWidth.getViewHeight()) {
                     this.player.setY(MapView.getScrollY() + this.gameLogic.mapWidth.getViewHeight());
                  }

                  if(this.player.getY() < MapView.getScrollY() + 80) {
                     this.player.setY(MapView.getScrollY() + 80);
                  }
               }
            } else {
               // Directions passed to movePlayer follow the facing values: 1 is left and 2 is
               // right, as the 4 and 6 keys show.
               actionSwitch:
               switch(this.player.getAction()) {
               case 0:
                  // Holding the star key blocks all movement while the player is idle.
                  if(!isKeyPressed(42)) {
                     // In form 2 the fire key starts a jump in the facing direction instead of the
                     // walk keys below.
                     if(!isKeyPressed(53) && !isKeyPressed(-5) || this.player.getForm() != 2) {
                        if(isKeyPressed(-1) || isKeyPressed(50) || isKeyPressed(49) || isKeyPressed(51)) {
                           this.player.setState(6);
                           this.player.setVelocityY(-24);
                           // When both 1 and 3 are held, the key pressed this frame chooses the
                           // side, and a pressed up key gives a straight jump.
                           if(isKeyPressed(51)) {
                              if(isKeyPressed(49)) {
                                 if(GameCanvas.keyPressed == 51) {
                                    this.gameLogic.movePlayer(this.player, 2);
                                 } else if(GameCanvas.keyPressed == 49) {
                                    this.gameLogic.movePlayer(this.player, 1);
                                 } else if(GameCanvas.keyPressed != -1 && GameCanvas.keyPressed != 50) {
                                    this.gameLogic.movePlayer(this.player, this.player.getFacing());
                                 }
                              } else if(GameCanvas.keyPressed != -1 && GameCanvas.keyPressed != 50) {
                                 this.gameLogic.movePlayer(this.player, 2);
                              }
                           } else if(isKeyPressed(49) && GameCanvas.keyPressed != -1 && GameCanvas.keyPressed != 50) {
                              this.gameLogic.movePlayer(this.player, 1);
                           }
                        } else if(this.player.isFacing(2) && (isKeyPressed(-3) || isKeyPressed(52))) {
                           this.player.setFacing(1);
                        } else if(this.player.isFacing(1) && (isKeyPressed(-4) || isKeyPressed(54))) {
                           this.player.setFacing(2);
                        } else if(isKeyPressed(-4) || isKeyPressed(54) || isKeyPressed(-3) || isKeyPressed(52)) {
                           if(!isKeyPressed(-4) && !isKeyPressed(54)) {
                              this.gameLogic.movePlayer(this.player, 1);
                           } else if(!isKeyPressed(-3) && !isKeyPressed(52)) {
                              this.gameLogic.movePlayer(this.player, 2);
                           }
                        }
                     } else {
                        this.player.setState(6);
                        this.player.setVelocityY(-24);
                        this.gameLogic.movePlayer(this.player, this.player.getFacing());
                     }
                  }
                  break;
               case 1:
                  // Walking runs like idle, except that the jump with up also takes the left or
                  // right key into account, and that releasing both directions or holding both
                  // stops the player.
                  if(!isKeyPressed(53) && !isKeyPressed(-5) || this.player.getForm() != 2) {
                     if(isKeyPressed(-1) || isKeyPressed(50) || isKeyPressed(49) || isKeyPressed(51)) {
                        this.player.setState(6);
                        this.player.setVelocityY(-24);
                        if(isKeyPressed(51)) {
                           if(isKeyPressed(49)) {
                              if(GameCanvas.keyPressed == 51) {
                                 this.gameLogic.movePlayer(this.player, 2);
                              } else if(GameCanvas.keyPressed == 49) {
                                 this.gameLogic.movePlayer(this.player, 1);
                              } else if(GameCanvas.keyPressed != -1 && GameCanvas.keyPressed != 50) {
                                 this.gameLogic.movePlayer(this.player, this.player.getFacing());
                              }
                           } else if(GameCanvas.keyPressed != -1 && GameCanvas.keyPressed != 50) {
                              this.gameLogic.movePlayer(this.player, 2);
                           }
                        } else if(isKeyPressed(49)) {
                           if(GameCanvas.keyPressed != -1 && GameCanvas.keyPressed != 50) {
                              this.gameLogic.movePlayer(this.player, 1);
                           }
                        } else if(GameCanvas.keyPressed == -1 || GameCanvas.keyPressed == 50) {
                           if(GameCanvas.keyPressed != -3 && GameCanvas.keyPressed != 52) {
                              if(GameCanvas.keyPressed == -4 || GameCanvas.keyPressed == 54) {
                                 this.player.setFacing(2);
                              }
                           } else {
                              this.player.setFacing(1);
                           }

                           this.gameLogic.movePlayer(this.player, this.player.getFacing());
                        }
                     } else if(!isKeyPressed(-4) && !isKeyPressed(54) && !isKeyPressed(-3) && !isKeyPressed(52)) {
                        this.player.setState(0);
                     } else if(!isKeyPressed(-4) && !isKeyPressed(54)) {
                        this.gameLogic.movePlayer(this.player, 1);
                     } else if(!isKeyPressed(-3) && !isKeyPressed(52)) {
                        this.gameLogic.movePlayer(this.player, 2);
                     } else {
                        this.player.setState(0);
                     }
                  } else {
                     this.player.setState(6);
                     this.player.setVelocityY(-24);
                     this.gameLogic.movePlayer(this.player, this.player.getFacing());
                  }
                  break;
               // In the air the pressed key steers; up, 1 or 3 jump again only while canJump
               // allows.
               case 6:
                  switch(GameCanvas.keyPressed) {
                  case -4:
                  case 54:
                     this.gameLogic.movePlayer(this.player, 2);
                     break actionSwitch;
                  case -3:
                  case 52:
                     this.gameLogic.movePlayer(this.player, 1);
                     break actionSwitch;
                  case -1:
                  case 50:
                     if(this.player.canJump()) {
                        this.player.setState(6);
                        this.player.setVelocityY(-24);
                        if(GameCanvas.keyPressed != -3 && GameCanvas.keyPressed != 52) {
                           if(GameCanvas.keyPressed != -4 && GameCanvas.keyPressed != 54) {
                              this.gameLogic.movePlayer(this.player, 0);
                              break actionSwitch;
                           }

                           this.player.setFacing(2);
                           break;
                        }

                        this.player.setFacing(1);
                        this.gameLogic.movePlayer(this.player, 1);
                     }
                     break actionSwitch;
                  case 49:
                     if(this.player.canJump()) {
                        this.player.setState(6);
                        this.player.setVelocityY(-24);
                        this.gameLogic.movePlayer(this.player, 1);
                     }
                     break actionSwitch;
                  case 51:
                     if(this.player.canJump()) {
                        this.player.setState(6);
                        this.player.setVelocityY(-24);
                        if(GameCanvas.keyPressed != -3 && GameCanvas.keyPressed != 52) {
                           if(GameCanvas.keyPressed == -4 || GameCanvas.keyPressed == 54) {
                              this.player.setFacing(2);
                           }
                           // This plain break leaves only the key switch, so the jump falls
                           // through to the right move below.
                           break;
                        }

                        this.player.setFacing(1);
                        break;
                     }
                     break actionSwitch;
                  default:
                     break actionSwitch;
                  }

                  // Reached when a key case ends with a plain break instead of break actionSwitch,
                  // as a jump with 3 does.
                  this.gameLogic.movePlayer(this.player, 2);
                  break;
               case 7:
                  // Action 7 climbs: up and down move with directions 3 and 4, and 1 or 3 jump off
                  // to the side unless the tile there blocks it.
                  if(!isKeyPressed(-2) && !isKeyPressed(56)) {
                     if(isKeyPressed(-1) || isKeyPressed(50)) {
                        this.gameLogic.movePlayer(this.player, 3);
                     } else if(GameCanvas.keyPressed == 51) {
                        // 98 and 97 are the tile codes that block leaving the ladder sideways
                        if(this.gameLogic.tileIdAt(this.player, this.gameLogic.mapWidth.getTileWidth() / 2, 0) != 98) {
                           this.player.setState(6);
                           this.player.setVelocityY(-24);
                           if(this.player.isFacing(2)) {
                              // The hop to the right starts 20 pixels over when facing right and
                              // 12 otherwise, so the player clears the climb tile.
                              this.player.setX(this.player.getX() + 20);
                           } else {
                              this.player.setX(this.player.getX() + 12);
                           }

                           this.gameLogic.movePlayer(this.player, 2);
                        }
                     } else if(GameCanvas.keyPressed == 49 && this.gameLogic.tileIdAt(this.player, -this.gameLogic.mapWidth.getTileWidth(), 0) != 97) {
                        this.player.setState(6);
                        this.player.setVelocityY(-24);
                        if(this.player.isFacing(1)) {
                           this.player.setX(this.player.getX() - 13 - this.player.width);
                        } else {
                           this.player.setX(this.player.getX() - 12);
                        }

                        this.gameLogic.movePlayer(this.player, 1);
                     }
                  } else {
                     this.gameLogic.movePlayer(this.player, 4);
                  }
                  break;
               default:
                  break;
               }

               // Attacks run after movement and only on maps other than 0, with the shot cooldown
               // over and canAttack true.
               switch(this.player.getAction()) {
               case 0:
               case 1:
               case 6:
                  if(mapId != 0 && Player.attackCooldown <= 0 && this.player.canAttack()) {
                     if(GameCanvas.keyPressed == 53 || GameCanvas.keyPressed == -5) {
                        if(this.player.getType() == 0) {
                           // Role 0 pays with coins: with none, the break leaves the switch and no
                           // attack of any key happens.
                           if(coins <= 0) {
                              break;
                           }

                           ++StageHints.type0Attacks;
                        }

                        if(this.player.getType() == 1) {
                           ++StageHints.type1Attacks;
                        }

                        this.player.attack(GameCanvas.keyPressed);
                     }

                     // Keys 9 and 7 use role 1's tools from itemFlags slots 1 and 2; the 7 tool
                     // needs the player standing in state 0.
                     if(GameCanvas.keyPressed == 57 && itemFlags[1] == 1 && this.player.getType() == 1) {
                        this.player.attack(GameCanvas.keyPressed);
                     }

                     if(GameCanvas.keyPressed == 55 && itemFlags[2] == 1 && this.player.isState(0) && this.player.getType() == 1) {
                        this.player.attack(GameCanvas.keyPressed);
                     }
                  }
                  break;
               default:
                  break;
               }
            }
         }
         return;
      case 4:
      case 5:
      case 6:
      case 7:
         // Keys 1 and 3 page through states 4 to 8 with wrap, and -7 goes back to play.
         if(!MessageBox.isShowing()) {
            if(GameCanvas.keyPressed == 49) {
               this.setNextState(cycleDown(this.state, 4, 8, true));
            }

            if(GameCanvas.keyPressed == 51) {
               this.setNextState(cycleUp(this.state, 4, 8, true));
            }

            if(GameCanvas.keyPressed == -7) {
               this.setNextState(1);
            }

            // Only the beetle page, state 6, opens screen 3 of gameRender with -6.
            if(GameCanvas.keyPressed == -6 && this.state == 6) {
               GameScreen.gameRender.show(3);
            }
         }
         break;
      case 8:
         // While editing, the cursor walks a 3 by 3 grid of stone slots: left and right step by 1,
         // up and down by 3, then it is clamped to 0..8, so moving right from slot 2 lands on slot
         // 3.
         if(mapPanel.editing) {
            switch(GameCanvas.keyPressed) {
            case -7:
               mapPanel.editing = false;
               break;
            case -6:
            case -5:
            case 53:
               // The first select picks up the stone under the cursor; the next select swaps it
               // with the cursor slot, or drops it when still on the same slot.
               if(mapPanel.heldSlot == -1 && BattleScene.stoneSlots[mapPanel.cursor] != null) {
                  mapPanel.heldSlot = mapPanel.cursor;
                  break;
               }

               if(mapPanel.heldSlot != mapPanel.cursor) {
                  BattleScene.swapStones(mapPanel.heldSlot, mapPanel.cursor);
               }

               mapPanel.heldSlot = -1;
               break;
            case -4:
            case 54:
               ++mapPanel.cursor;
               break;
            case -3:
            case 52:
               --mapPanel.cursor;
               break;
            case -2:
            case 56:
               mapPanel.cursor += 3;
               break;
            case -1:
            case 50:
               mapPanel.cursor -= 3;
               break;
            case 49:
               // Keys 1 and 3 cycle the held stone's color through 0..3, and only while the cursor
               // is on the held slot.
               if(BattleScene.stoneSlots[mapPanel.cursor] != null && mapPanel.heldSlot == mapPanel.cursor) {
                  BattleScene.stoneSlots[mapPanel.cursor].setColor(cycleDown(BattleScene.stoneSlots[mapPanel.cursor].getColor(), 0, 3, true));
               }
               break;
            case 51:
               if(BattleScene.stoneSlots[mapPanel.cursor] != null && mapPanel.heldSlot == mapPanel.cursor) {
                  BattleScene.stoneSlots[mapPanel.cursor].setColor(cycleUp(BattleScene.stoneSlots[mapPanel.cursor].getColor(), 0, 3, true));
               }
               break;
            default:
               // touch zones 1000..1020 stand for the slots
               if(GameCanvas.inRange(GameCanvas.keyPressed, 1000, 1020)) {
                  // A touch with nothing held picks up the cursor slot, not the touched one; with
                  // a stone held, touching another slot moves the cursor there, and touching the
                  // cursor slot swaps and releases.
                  if(mapPanel.heldSlot == -1 && BattleScene.stoneSlots[mapPanel.cursor] != null) {
                     mapPanel.heldSlot = mapPanel.cursor;
                     break;
                  }

                  if(mapPanel.heldSlot != mapPanel.cursor) {
                     if(mapPanel.cursor != GameCanvas.keyPressed - 1000) {
                        mapPanel.cursor = GameCanvas.keyPressed - 1000;
                        break;
                     }

                     BattleScene.swapStones(mapPanel.heldSlot, mapPanel.cursor);
                  }

                  mapPanel.heldSlot = -1;
               }
               break;
            }

            if(mapPanel.cursor > 8) {
               mapPanel.cursor = 8;
            }

            if(mapPanel.cursor < 0) {
               mapPanel.cursor = 0;
            }
            break;
         }

         // Outside editing, select enters editing, and a touch first moves the cursor and enters
         // editing when it hits the slot already under the cursor.
         if(GameCanvas.keyPressed == 53 || GameCanvas.keyPressed == -6 || GameCanvas.keyPressed == -5) {
            mapPanel.editing = true;
         }

         if(GameCanvas.inRange(GameCanvas.keyPressed, 1000, 1020)) {
            if(mapPanel.cursor != GameCanvas.keyPressed - 1000) {
               mapPanel.cursor = GameCanvas.keyPressed - 1000;
            } else {
               mapPanel.editing = true;
            }
         }

         // Paging and leaving are checked only when editing is still off after the keys above; -7
         // returns to the tab menu, state 3.
         if(!MessageBox.isShowing() && !mapPanel.editing) {
            if(GameCanvas.keyPressed == 49) {
               this.setNextState(cycleDown(this.state, 4, 8, true));
            }

            if(GameCanvas.keyPressed == 51) {
               this.setNextState(cycleUp(this.state, 4, 8, true));
            }

            if(GameCanvas.keyPressed == -7) {
               this.setNextState(3);
               return;
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Runs each tick before render; a change requested during render or input is applied at the
    * start of the next call.
    */
   public final void update() {
      if(this.nextState >= 0) {
         // Clearing the keys stops the press that caused the change from being read again by the
         // new state.
         GameCanvas.clearKeys();
         this.previousState = this.state;
         this.state = this.nextState;
         this.nextState = -1;
         if(this.nextState < 0) {
            if(!this.runTransition) {
               this.runTransition = true;
            } else {
               switch(this.previousState) {
               // Leaving the battle drops both beetles and stops the script host.
               case 12:
                  mapPanel.playerBeetle = null;
                  mapPanel.enemyBeetle = null;
                  ScriptHost.stop();
                  break;
               default:
                  break;
               }

               // The player is created lazily on the first applied change, so play code must not
               // run before a change has gone through.
               if(this.player == null) {
                  this.player = new Player();
               }

               // The timer starts on any change while it is stopped, and entering state 1 or 12
               // stops it and adds the span; so it counts the time spent between leaving and
               // re-entering play or battle.
               if(!PlayTimer.running) {
                  PlayTimer.running = true;
                  PlayTimer.startTime = System.currentTimeMillis();
               }

               // The event router sees the new state before the entry action below runs.
               EventRouter.onStateChanged(this);
               switch(this.state) {
               case 1:
               case 12:
                  if(PlayTimer.running) {
                     PlayTimer.running = false;
                     PlayTimer.elapsed += System.currentTimeMillis() - PlayTimer.startTime;
                  }
                  break;
               case 2:
                  mapPanel.disposeMenus();
                  mapPanel.createPauseMenu();
                  break;
               case 3:
                  this.tabSlideStep = 0;
                  this.tabsClosing = false;
                  this.tabsOpen = false;
                  break;
               case 4:
                  mapPanel.initSkillPanel();
                  break;
               case 5:
               case 9:
                  mapPanel.initItemPanel();
                  break;
               case 6:
                  mapPanel.createPreviewBeetle();
                  break;
               case 7:
                  mapPanel.loadQuestText();
                  break;
               case 8:
                  mapPanel.closeStonePanel();
                  break;
               case 10:
                  SceneManager.areaTriggered = false;
                  break;
               case 11:
                  this.gameLogic.openResult(this);
                  SaveManager.saveCounter();
                  break;
               case 14:
                  this.introFrame = 0;
                  break;
               case 15:
                  this.stepPhase = 0;
                  this.frameCounter = 0;
                  break;
               case 16:
                  Effect.prepare(3);
                  break;
               case 18:
                  SaveManager.loadFromStore();
                  break;
               default:
                  break;
               }
            }
         }
      }

      // The ending check returns before the state logic and before SceneManager.onExit.
      SceneManager.resumeIfIdle(this);
      gameScreen.updateLoader();
      if(SceneManager.isEndingActive()) {
         return;
      }

      switch(this.state) {
      case 1:
         this.updatePlaying();
         SceneManager.tickFade();
         // slide the HUD out of the way when the player is near the top of the screen
         if(MapView.toLocalY(this.player.getY()) < 100) {
            if(this.hudY > -55) {
               this.hudY -= 10;
               if(this.hudY < -55) {
                  this.hudY = -55;
               }
            }
         } else {
            if(this.hudY < 5) {
               this.hudY += 10;
            }

            if(this.hudY > 5) {
               this.hudY = 5;
            }
         }

         MissionState.checkTaskComplete();
         BattleScene.showNextMessage();
         break;
      case 10:
         // the map is loaded in steps, one step every few frames
         switch(mapLoadStep) {
         // mapLoadStep grows by 5 per unblocked frame from 0, so these cases fire on the 7th, 9th,
         // 11th, 12th and 21st frame. Old shots and caches go first, then loadLevel, then loadMap,
         // then the player is placed; the scene script starts only after that.
         case 30:
            // Player shots, enemy bullets, actor and layer caches and the scene data from the
            // previous map are released before the new map loads.
            Player.clearShots();
            if(Button.bullets != null) {
               for(int i = 0; i < Button.bullets.length; ++i) {
                  if(Button.bullets[i] != null) {
                     Button.bullets[i] = null;
                  }
               }
            }

            Actor.clearCache();
            MapLayer.releaseAll();
            ImageCache.releaseImages();
            SceneManager.sceneData = null;
            break;
         case 40:
            this.gameLogic.loadLevel(levelIndex, mapId);
            break;
         case 50: {
            this.gameLogic.loadMap(mapId);
            // The player is first placed at the map's walk point, and the type taken from
            // startRole applies only when the map does not keep the last role.
            this.player.setPosition(this.gameLogic.mapWidth.walkX, this.gameLogic.mapWidth.walkY);
            if(!this.gameLogic.locked) {
               this.player.setType(this.gameLogic.startRole);
            }

            System.out.println(" gamelogic.startRole=" + this.gameLogic.startRole + "  gamelogic.useLastGuankaRole=" + this.gameLogic.locked);

            // Maps the player's type back to a role index; a type not in playerTypeIds leaves
            // playerType as it was.
            for(int i = 0; i < this.playerTypeIds.length; ++i) {
               if(this.playerTypeIds[i] == this.player.getType()) {
                  this.playerType = i;
                  break;
               }
            }

            this.applySlotOrder(this.playerType);
            System.out.println(" playerType=" + this.playerType + "  " + this.player.getType());
            this.player.setForm(this.gameLogic.startForm);
            // The player is set on the floor of the walk point's tile row: with walkY in row 3 and
            // tiles 20 high the bottom is 80, less the floor height.
            int bottom = (this.gameLogic.rowOf(this.gameLogic.mapWidth.walkY) + 1) * this.gameLogic.mapWidth.getTileHeight();
            this.player.setY(bottom - this.gameLogic.mapWidth.getFloorHeight());
            this.player.setVelocityX(0);
            this.player.setVelocityY(0);
            // The camera is given the player position less half of the 640 by 360 screen, so the
            // player starts mid-screen.
            this.gameLogic.moveCamera(this.player.getX() - 320, this.player.getY() - 180);
            this.player.setState(0);
            this.player.setActive(true);
            break;
         }
         case 55: {
            // On map 1 the scene script is skipped once SaveManager.script01Shown is set.
            if(mapId == 1) {
               System.out.println(" Record.script01_havebshow=" + SaveManager.script01Shown);
               if(SaveManager.script01Shown) {
                  break;
               }
            }

            int scriptIndex = -1;

            // The map's script index is its position in SceneManager.argSlots; with no match it
            // stays -1 and no script loads.
            for(int i = 0; i < SceneManager.argSlots.length; ++i) {
               if(SceneManager.argSlots[i] == mapId) {
                  scriptIndex = i;
                  break;
               }
            }

            System.out.println("脚本  mapid=" + mapId + "  temp=" + scriptIndex);
            if(scriptIndex > -1 && gameScreen.loader.loadScript(scriptIndex)) {
               // The scene_NN() function runs only while the level has not been cleared,
               // savedStage not above levelIndex; the scene itself loads either way.
               if(SaveManager.savedStage <= levelIndex) {
                  System.out.println("执行脚本 " + "scene_" + SceneManager.formatTwoDigits(scriptIndex) + "()");
                  SceneManager.runScript("scene_" + SceneManager.formatTwoDigits(scriptIndex) + "()");
               }

               SceneManager.loadScene(scriptIndex);
            }
            break;
         }
         case 100:
            // Play is requested at the last step; the next update applies it, so the step after
            // 100 is never reached.
            this.setNextState(1);
            this.bannerFrame = 0;
            // maps 23-25 scroll on their own
            if(mapId == 23 || mapId == 24 || mapId == 25) {
               this.player.setForm(1);
               this.bannerFrame = 1;
               // The enemy array is replaced with two slots, and only the first is filled.
               this.gameLogic.mapWidth.enemies = new Button[2];
               this.gameLogic.mapWidth.enemies[0] = new Button(8, -150, 20, this.gameLogic.mapWidth);
               this.gameLogic.mapWidth.enemies[0].setFacing(2);
            }

            if(mapId == 1) {
               StageHints.setStage(0);
            }

            if(levelIndex == 11) {
               MissionState.incrementCounter(7);
            }

            dialogShown = false;
            break;
         default:
            break;
         }

         // The step grows on each tick in state 10, whether or not a case ran.
         mapLoadStep += 5;
         break;
      case 11:
         // State 11 is the result screen, run by MapScene.updateResult.
         this.gameLogic.updateResult(this);
         BattleScene.showNextMessage();
         break;
      case 12:
         SceneManager.tickFade();
         break;
      case 13:
         // State 13 ticks only the chests, so the world stays still while a chest popup shows and
         // the opened chest is removed after its timer.
         this.updateChests();
         break;
      case 19:
         // State 19 runs play until the player reaches state 0, then freezes the world while
         // render shows the hints.
         if(!this.player.isState(0)) {
            this.updatePlaying();
         }
         break;
      default:
         break;
      }

      // Runs after every state's logic, except when the ending check returned early.
      SceneManager.onExit(this);
   }

   /**
    * Draws a 640 by 360 screen on white; several states also read keys and request changes here.
    */
   public final void render(Graphics graphics) {
      GameCanvas.clearScreen(16777215);
      switch(this.state) {
      case 1:
         this.gameLogic.drawMap();
         this.gameLogic.drawWorld(this.player);
         // The on-screen pad and action buttons are drawn here for touch input.
         BattleScene.drawDirectionPad(80, 280);
         mapPanel.drawActionButtons(560, 300);
         if(!SceneManager.isShowDialogBox()) {
            this.drawHud(maxHealth, health, maxEnergy);
         }

         StageHints.updateHints(this.player.getX(), this.player.getY(), this);
         // The soft keys open the tab menu (-7) or the pause menu (-6) only while no script runs.
         if(!ScriptHost.isActive()) {
            if(GameCanvas.keyPressed == -7) {
               this.setNextState(3);
            }

            if(GameCanvas.keyPressed == -6) {
               this.setNextState(2);
            }
         }

         // look ahead of the player for tiles 41 and 42
         if(!MessageBox.isShowing() && !ScriptHost.busy && !dialogShown) {
            // Up to six probes 20 pixels apart go out in the facing direction, 10 pixels above the
            // player's y. The scan stops when a probe leaves the screen; for example, facing right
            // from screen x 600, the probes at 600, 620 and 640 are tested and the one at 660 ends
            // it.
            int step = 0;
            int screenX;
            while(step < 6 && (screenX = MapView.toLocalX(this.player.getX() + (this.player.isFacing(1) ? -step * 20 : step * 20))) <= 640
                  && screenX >= 0) {
               int tile;
               if((tile = this.gameLogic.tileIdAt(this.player, this.player.isFacing(1) ? -step * 20 : step * 20, -10)) != 42 && tile != 41) {
                  ++step;
                  continue;
               }

               if(!dialogShown) {
                  dialogShown = true;
               }
               break;
            }
         }

         // State 1 returns here, so the drawing of other states is skipped.
         gameScreen.drawLoader();
         return;
      case 2:
         // The pause menu is updated before the map is drawn and painted on top of it.
         mapPanel.updatePauseMenu();
         this.gameLogic.drawMap();
         mapPanel.paintMenus();
         return;
      case 3: {
         // The tab menu draws the world still behind it; its tabs themselves are drawn by drawHud
         // while the state is 3.
         this.gameLogic.drawMap();
         this.gameLogic.drawWorld(this.player);
         this.drawHud(maxHealth, health, maxEnergy);
         int selected = -1;
         switch(GameCanvas.keyPressed) {
         case -7:
            if(this.tabsOpen) {
               this.tabsClosing = true;
               this.tabSlideStep = 0;
               this.tabsOpen = false;
               SoundManager.playEffect(14);
            }
            break;
         case -5:
         case 53:
            selected = this.menuIndex;
            SoundManager.playEffect(14);
            break;
         case -4:
         case 54:
            // Tab i sits at x 625 less i * 64, so the index rises toward the left: the right key
            // takes the previous index and the left key the next.
            this.menuIndex = GameCanvas.wrapPrev(this.menuIndex, 5, true);
            SoundManager.playEffect(13);
            break;
         case -3:
         case 52:
            this.menuIndex = GameCanvas.wrapNext(this.menuIndex, 5, true);
            SoundManager.playEffect(13);
            break;
         default:
            // Touch zones 1000 to 1004 are the tabs; the first touch highlights a tab and the
            // second opens it.
            if(GameCanvas.inRange(GameCanvas.keyPressed, 1000, 1020)) {
               if(this.menuIndex != GameCanvas.keyPressed - 1000) {
                  this.menuIndex = GameCanvas.keyPressed - 1000;
                  break;
               }

               selected = this.menuIndex;
            }
            break;
         }

         switch(selected) {
         case 0:
            this.setNextState(8);
            return;
         case 1:
            this.setNextState(7);
            return;
         case 2:
            this.setNextState(6);
            return;
         case 3:
            this.setNextState(5);
            return;
         case 4:
            this.setNextState(4);
            return;
         default:
            return;
         }
      }
      case 4:
         this.gameLogic.drawMap();
         // The skill panel gets 2 as a fixed argument and the energy in cells of 10.
         mapPanel.drawSkillPanel(graphics, maxHealth, health, 2, maxEnergy / 10);
         return;
      case 5:
         this.gameLogic.drawMap();
         mapPanel.drawItemPage(graphics);
         return;
      case 6:
         this.gameLogic.drawMap();
         mapPanel.drawBeetleInfo();
         return;
      case 7:
         this.gameLogic.drawMap();
         mapPanel.drawQuestPanel(graphics);
         return;
      case 8:
         this.gameLogic.drawMap();
         mapPanel.drawStonePanel(graphics);
         return;
      case 9:
         this.gameLogic.drawMap();
         mapPanel.drawItemPage(graphics);
         break;
      case 10: {
         // The loading bar takes mapLoadStep, which runs from 0 to 100 by 5.
         LoadingScreen.drawProgressBar(mapLoadStep);
         PackFile pack;
         (pack = ImageCache.getImage(5)).setFrame(3);
         // The level title strip is cut from rows 22 pixels high at levelIndex * 22, and level 7
         // is drawn 10 pixels further left.
         ImageDrawer.drawRegion(pack.image, 315 + (levelIndex == 7 ? -10 : 0), 357, 0, levelIndex * 22, 105, 22, 36);
         // The map number within the level is mapId less the level's first map plus mapOffset,
         // floored at 0; with mapId 12, STAGE_OFFSETS of 10 and mapOffset 0 it shows 2. Levels 3
         // and 11 show none.
         if(levelIndex != 3 && levelIndex != 11) {
            pack.setFrame(4);
            GameScreen.drawBonusScore(pack.image, 412, 337, 5, 20, 6);
            GameScreen.drawBonusScore(pack.image, 425, 337, mapId - MapScene.STAGE_OFFSETS[levelIndex] + this.gameLogic.mapOffset > 0 ? mapId - MapScene.STAGE_OFFSETS[levelIndex] + this.gameLogic.mapOffset : 0, 20, 6);
         }

         BattleScene.drawOutlinedCaption("正在前往：", 330, 335, 36, 7930113, 16759074, 16777215);
         return;
      }
      case 11:
         this.gameLogic.drawMap();
         return;
      case 12:
         // The battle is updated and drawn here in render, while update only ticks the fade for
         // state 12.
         mapPanel.updateBattle();
         gameScreen.drawLoader();
         return;
      case 13:
         this.gameLogic.drawMap();
         ImageDrawer.fillAlpha(0, 0, 640, 360, 0, 50);
         this.gameLogic.drawStill(this.player, false);
         this.drawHud(maxHealth, health, maxEnergy);
         // Once updateChests has nulled the chest slot and the item popup has finished, the state
         // ends: item 6 sets hint stage 6 and goes back to play, items 8 and 9 hand over to
         // StageHints.enterStage without a state change here, and other items go back to play.
         if(this.gameLogic.mapWidth.chests[this.chestIndex] == null) {
            if(Effect.itemPopup.isFinished()) {
               if(this.chestItem == 6) {
                  StageHints.setStage(6);
               } else {
                  if(this.chestItem == 8) {
                     StageHints.enterStage(8, this);
                     return;
                  }

                  if(this.chestItem == 9) {
                     StageHints.enterStage(9, this);
                     return;
                  }
               }

               this.setNextState(1);
               return;
            }
            break;
         }

         // While the chest is still in the array, its item is copied so it is known after the slot
         // is cleared.
         this.chestItem = this.gameLogic.mapWidth.chests[this.chestIndex].getItem();
         return;
      case 14:
         this.gameLogic.drawMap();
         this.gameLogic.drawStill(this.player, false);
         this.drawHud(maxHealth, health, maxEnergy);
         // The dim grows by 10 alpha per frame; at introFrame 11, the twelfth frame, the map's
         // next map is requested.
         ImageDrawer.fillAlpha(0, 0, 640, 360, 0, this.introFrame * 10);
         if(this.introFrame > 10) {
            this.onLevelResult(this.gameLogic.mapWidth.nextMap);
         }

         ++this.introFrame;
         return;
      case 15: {
         this.gameLogic.drawMap();
         this.gameLogic.drawStill(this.player, false);
         this.drawHud(maxHealth, health, maxEnergy);
         ImageDrawer.fillAlpha(0, 0, 640, 360, 0, 50);
         // The whole screen becomes a touch zone sending 53, so a tap acts like the 5 key.
         boolean finished = Actor.drawClearAnimation(this.stepPhase, this.frameCounter);
         GameCanvas.addTouchZone(53, 0, 0, 640, 360);
         // In phase 1 the tap prompt shows, and 5, -5 or a tap moves on to the result state 11.
         if(this.stepPhase == 1) {
            DataStore.drawText("点击屏幕继续", 16773120, 16777215, 320, 330, 33);
            if(53 == GameCanvas.keyPressed || GameCanvas.keyPressed == -5) {
               this.setNextState(11);
            }

            ++this.frameCounter;
            break;
         }

         // Phase 0 lasts until the clear animation reports it has finished; then the frame count
         // restarts for phase 1.
         if(this.stepPhase == 0 && finished) {
            this.stepPhase = 1;
            this.frameCounter = 0;
         }

         ++this.frameCounter;
         return;
      }
      case 16:
         this.gameLogic.drawMap();
         this.gameLogic.drawStill(this.player, false);
         this.drawHud(maxHealth, health, maxEnergy);
         ImageDrawer.fillAlpha(0, 0, 640, 360, 0, 50);
         // After the popup prepared on entry is done, a yes or no box asks to restart: yes reloads
         // the level through enterLevel, and no goes to the result state 11. Both reset and close
         // the box.
         if(Effect.isPopupDone()) {
            if(MessageBox.isShowing()) {
               if(MessageBox.isYes()) {
                  this.enterLevel(levelIndex);
                  MessageBox.reset();
                  MessageBox.close();
                  return;
               }

               if(MessageBox.isNo()) {
                  this.setNextState(11);
                  MessageBox.reset();
                  MessageBox.close();
                  return;
               }
               break;
            }

            MessageBox.show("是否重新开始？", "是", "否");
            return;
         }
         break;
      case 17:
         return;
      case 18:
         return;
      case 19:
         this.gameLogic.drawMap();
         // While the player still moves, the world is drawn plainly; once the player stands in
         // state 0 the screen is dimmed and the hints are updated.
         if(!this.player.isState(0)) {
            this.gameLogic.drawStill(this.player, true);
            this.drawHud(maxHealth, health, maxEnergy);
            return;
         }

         this.gameLogic.drawStill(this.player, false);
         this.drawHud(maxHealth, health, maxEnergy);
         ImageDrawer.fillAlpha(0, 0, 640, 360, 0, 50);
         StageHints.updateHints(this.player.getX(), this.player.getY(), this);
         return;
      default:
         break;
      }

   }

   /**
    * Tests each live, unused player shot against the target. Returns true after the first hit on
    * an enemy Button, or after opening a box that holds an item; a shot that opens an empty box is
    * used up and the loop goes on.
    */
   private boolean tryHitMonster(Actor target) {
      if(Player.shots == null) {
         return false;
      }

      for(int i = 0; i < Player.shots.length; ++i) {
         if(Player.shots[i] != null && !Player.shotUsed[i] && Rect.intersects(Player.shots[i], target.bounds)) {
            // Shot type 0 deals 5 to an armored enemy and 1000 otherwise; other shot types deal 1;
            // a powered shot passes 2 as the second damage argument instead of 1.
            if(target instanceof Button) {
               ((Button)target).damage(Player.shotTypes[i] == 0 ? (((Button)target).isArmored() ? 5 : 1000) : 1, Player.shotPowered[i] ? 2 : 1);
               // Only kills by shot type 0 count toward mission counter 2.
               if(((Button)target).getHealth() <= 0 && Player.shotTypes[i] == 0) {
                  MissionState.incrementCounter(2);
               }

               Player.consumeShot(i, 1);
               return true;
            }

            // Only shot type 101 opens a box, and only while the box is visible.
            if(target instanceof Effect && Player.shotTypes[i] == 101 && ((Effect)target).isVisible()) {
               ((Effect)target).open(target.getX() - MapView.getScrollX(), target.getY() - MapView.getScrollY());
               Player.consumeShot(i, 2);
               if(((Effect)target).getItem() != 0) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * A chest takes part when the map is cleared or the chest is not locked. Touching a closed
    * chest opens it; a shot hit opens it too, through tryHitMonster. Once an opened chest's timer
    * reaches 10, it is collected, its item flag saved and its slot nulled.
    */
   private void updateChests() {
      if(this.gameLogic.mapWidth.chests != null) {
         for(int i = 0; i < this.gameLogic.mapWidth.chests.length; ++i) {
            if(this.gameLogic.mapWidth.chests[i] != null && (this.gameLogic.mapWidth.isCleared() || !this.gameLogic.mapWidth.chests[i].isLocked())) {
               this.gameLogic.mapWidth.chests[i].update();
               if(this.gameLogic.mapWidth.chests[i].isVisible()) {
                  if(!this.gameLogic.mapWidth.chests[i].isOpen()) {
                     if(Rect.intersects(this.player.bounds, this.gameLogic.mapWidth.chests[i].bounds)) {
                        this.gameLogic.mapWidth.chests[i].open(this.player.getX() - MapView.getScrollX(), this.player.getY() - MapView.getScrollY() - 30);
                        // A chest with an item freezes play in state 13 and shows a notice, items
                        // 6 to 9 also counting toward mission counter 4; an empty chest only plays
                        // sound 16.
                        if(this.gameLogic.mapWidth.chests[i].getItem() != 0) {
                           this.setNextState(13);
                           this.chestIndex = i;
                           this.player.stop();
                           StageHints.showItemNotice(this.gameLogic.mapWidth.chests[i].getItem());
                           switch(this.gameLogic.mapWidth.chests[i].getItem()) {
                           case 6:
                           case 7:
                           case 8:
                           case 9:
                              MissionState.incrementCounter(4);
                              break;
                           default:
                              break;
                           }
                        } else {
                           SoundManager.playEffect(16);
                        }
                     } else if(this.tryHitMonster(this.gameLogic.mapWidth.chests[i])) {
                        this.setNextState(13);
                        this.chestIndex = i;
                        this.player.stop();
                     }
                  } else if(this.gameLogic.mapWidth.chests[i].getOpenTimer() >= 10) {
                     this.gameLogic.mapWidth.chests[i].collect();
                     SaveManager.setFlag(this.gameLogic.mapWidth.chests[i].getItem());
                     this.gameLogic.mapWidth.chests[i] = null;
                  }
               }
            }
         }
      }

   }

   /**
    * Restores full health and puts the player back: in flying form at the right of the view, 60
    * pixels from its edge at height 180, otherwise at the last spawn.
    */
   public final void resetPlayerPosition() {
      health = maxHealth;
      if(this.player.getForm() == 1) {
         this.player.setPosition(MapView.getScrollX() + 640 - 60, MapView.getScrollY() + 180);
      } else {
         this.player.setPosition(this.spawnX, this.spawnY);
      }

      this.player.setState(0);
      this.player.setFlash(25);
      this.player.setVelocityY(0);
      this.player.setVelocityX(0);
      this.player.setFlash(0);
      // The view is scrolled so the player sits 213 pixels from the edge behind them: facing right
      // the left edge lands at x - 213, facing left the right edge lands at x + 213; vertically
      // the player ends up 240 pixels below the top.
      this.gameLogic.mapWidth.scroll(this.player.getX() + (this.player.getFacing() == 2 ? -213 : 213 - this.gameLogic.mapWidth.getViewWidth()) - MapView.getScrollX(), this.player.getY() - 240 - MapView.getScrollY());
      // Every enemy is reset, so the retry starts the map's enemies over.
      if(this.gameLogic.mapWidth.enemies != null) {
         for(int i = 0; i < this.gameLogic.mapWidth.enemies.length; ++i) {
            if(this.gameLogic.mapWidth.enemies[i] != null) {
               this.gameLogic.mapWidth.enemies[i].reset();
            }
         }
      }

   }

   /**
    * One tick of play, in this order: spawn tracking, falling out, searching, gravity, player,
    * bullets, shots, chests, enemies and platforms, exit, then camera. Play state 1 runs it each
    * tick, and state 19 runs it until the player stands still.
    */
   private void updatePlaying() {
      // remember the last safe standing position
      if(this.gameLogic.tileIdAt(this.player, 0, 0) == 1 && (this.player.isState(0) || this.player.isState(1))) {
         this.spawnX = this.player.getX();
         this.spawnY = this.player.getY();
      }

      // Below the map's bottom, screen 2 of gameRender is shown when feature 0 is on; otherwise
      // the player respawns the same way resetPlayerPosition does.
      if(this.player.getY() > this.gameLogic.mapWidth.getHeight()) {
         if(GameScreen.gameRender.isEnabled(0)) {
            GameScreen.gameRender.show(2);
         } else {
            health = maxHealth;
            if(this.player.getForm() == 1) {
               this.player.setPosition(MapView.getScrollX() + 640 - 60, MapView.getScrollY() + 180);
            } else {
               this.player.setPosition(this.spawnX, this.spawnY);
            }

            this.player.setState(0);
            this.player.setFlash(25);
            this.player.setVelocityY(0);
            this.player.setVelocityX(0);
            this.player.setFlash(0);
            this.gameLogic.mapWidth.scroll(this.player.getX() + (this.player.getFacing() == 2 ? -213 : 213 - this.gameLogic.mapWidth.getViewWidth()) - MapView.getScrollX(),
                  this.player.getY() - 240 - MapView.getScrollY());
            if(this.gameLogic.mapWidth.enemies != null) {
               for(int i = 0; i < this.gameLogic.mapWidth.enemies.length; ++i) {
                  if(this.gameLogic.mapWidth.enemies[i] != null) {
                     this.gameLogic.mapWidth.enemies[i].reset();
                  }
               }
            }
         }
      }

      // While a reward box is open, no new search is checked; the box is collected 10 timer ticks
      // after it opened.
      if(activeEffect != null) {
         activeEffect.update();
         if(activeEffect.isOpen() && activeEffect.getOpenTimer() >= 10) {
            activeEffect.collect();
            SaveManager.setFlag(activeEffect.getItem());
            activeEffect = null;
         }
      } else {
         this.foundChest = false;
         // A search, action 8, looks once its animation is done, at a point 17 pixels ahead when
         // facing right or 27 pixels back otherwise; a chest with an item counts when it is within
         // 20 pixels of that point and 0 to 50 pixels below the player's y.
         if(this.player.getAction() == 8) {
            int reachX = this.player.getX() + (this.player.isFacing(2) ? 17 : -27);
            if(this.player.isAnimationDone()) {
               if(this.gameLogic.mapWidth.chests != null) {
                  for(int i = 0; i < this.gameLogic.mapWidth.chests.length; ++i) {
                     if(this.gameLogic.mapWidth.chests[i] != null && this.gameLogic.mapWidth.chests[i].getItem() != 0 && this.gameLogic.mapWidth.chests[i].isVisible()
                           && Math.abs(this.gameLogic.mapWidth.chests[i].getX() - reachX) < 20
                           && GameCanvas.inRange(this.gameLogic.mapWidth.chests[i].getY() - this.player.getY(), 0, 50)) {
                        this.gameLogic.mapWidth.chests[i].open(this.player.getX() - MapView.getScrollX(), this.player.getY() - MapView.getScrollY() - 30);
                        this.foundChest = true;
                        this.setNextState(13);
                        this.chestIndex = i;
                        this.player.stop();
                        MissionState.incrementCounter(3);
                        break;
                     }
                  }
               }

               // Without a chest, a reward box appears when GameCanvas.random(0, 99) returns less
               // than 30; either outcome counts toward mission counter 3.
               if(!this.foundChest && GameCanvas.random(0, 99) < 30) {
                  (activeEffect = new Effect(0, 0, 0)).open(this.player.getX() - MapView.getScrollX(), this.player.getY() - MapView.getScrollY() - 30);
                  MissionState.incrementCounter(3);
               }
            }
         }
      }

      switch(this.player.getAction()) {
      // Action 5 in flying form ends at once while health remains and otherwise lets the player
      // fall; on the ground it ends on landing, and gravity is applied only while alive.
      case 5:
         if(this.player.getForm() == 1) {
            if(health > 0) {
               this.player.setState(0);
               break;
            }

            this.player.setVelocityY(this.player.getVelocityY() + 4);
            break;
         }

         if(this.player.isLanded()) {
            this.player.setState(0);
            break;
         }

         this.player.setVelocityY(this.player.getVelocityY() + 4);
         if(health > 0) {
            this.gameLogic.applyGravity(this.player);
         }
         break;
      case 6:
         // From a jump's -24, adding 4 per tick brings the vertical speed to 0 after six ticks,
         // before player.update takes it further.
         if(this.player.isLanded()) {
            this.player.setState(0);
            break;
         }

         this.player.setVelocityY(this.player.getVelocityY() + 4);
         this.gameLogic.applyGravity(this.player);
         break;
      default:
         break;
      }

      this.player.update();
      if(Button.bullets != null) {
         for(int i = 0; i < Button.bullets.length; ++i) {
            if(Button.bullets[i] != null) {
               Button.bullets[i].update(this.gameLogic, this.player);
               // An enemy bullet is dropped only when it is expired and has gone past the range of
               // its kind.
               if(Button.bullets[i].isExpired() && Button.bullets[i].getDistance() > Player.getShotRange(Button.bullets[i].getKind())) {
                  Button.bullets[i] = null;
               }
            }
         }
      }

      Player.updateShots();
      this.updateChests();
      // Becomes 6 when the player is on some platform this tick; a ride state of 6 with no
      // platform found ends the ride below.
      int rideState = 0;
      if(this.gameLogic.mapWidth.enemies != null) {
         for(int i = 0; i < this.gameLogic.mapWidth.enemies.length; ++i) {
            if(this.gameLogic.mapWidth.enemies[i] != null && this.gameLogic.mapWidth.enemies[i].isActive()) {
               this.gameLogic.mapWidth.enemies[i].update(this.gameLogic, this.player);
               switch(this.gameLogic.mapWidth.enemies[i].getKind()) {
               case 25:
               case 39:
                  // kinds 25 and 39 carry the player on top
                  if(Rect.intersects(this.player.bounds, this.gameLogic.mapWidth.enemies[i].platformBounds)) {
                     // A riding player is carried by the platform's speed in the platform's facing
                     // direction.
                     if(this.player.getRideState() == 6) {
                        rideState = 6;
                        this.player.setX(this.player.getX() + (this.gameLogic.mapWidth.enemies[i].isFacing(2) ? this.gameLogic.mapWidth.enemies[i].speed : -this.gameLogic.mapWidth.enemies[i].speed));
                        break;
                     }

                     // The player lands on a platform only when falling in the jump state with the
                     // feet at or above its top; the player is then put 2 pixels below that top
                     // and the platform set to state 1.
                     if(this.player.getBottom() <= this.gameLogic.mapWidth.enemies[i].platformBounds.y && this.player.isState(6) && this.player.getVelocityY() > 0) {
                        this.player.setState(0);
                        this.player.setY(this.gameLogic.mapWidth.enemies[i].platformBounds.y + 2);
                        this.player.setVelocityX(0);
                        this.player.setRideState(6);
                        rideState = 6;
                        this.gameLogic.mapWidth.enemies[i].setState(1);
                     }
                  }
                  break;
               default:
                  // Against a live enemy: shots can hit it when it allows, a jump in form 2 deals
                  // 1 damage, and touching its platform area or, outside form 2, its body hurts
                  // the player with its attack power.
                  if(this.gameLogic.mapWidth.enemies[i].isAlive()) {
                     if(this.gameLogic.mapWidth.enemies[i].canBeHit()) {
                        this.tryHitMonster(this.gameLogic.mapWidth.enemies[i]);
                     }

                     if(this.gameLogic.mapWidth.enemies[i].getHealth() > 0) {
                        if(this.player.isState(6) && this.player.getForm() == 2 && Rect.intersects(this.player.attackBounds, this.gameLogic.mapWidth.enemies[i].bounds)) {
                           this.gameLogic.mapWidth.enemies[i].damage(1, 1);
                        }

                        if(this.gameLogic.mapWidth.enemies[i].platformBounds != null && Rect.intersects(this.player.bounds, this.gameLogic.mapWidth.enemies[i].platformBounds)) {
                           this.player.hurt(this.gameLogic.mapWidth.enemies[i].attackPower, this.gameLogic.mapWidth.enemies[i].getFacing());
                        }

                        if(this.player.getForm() != 2 && Rect.intersects(this.player.bounds, this.gameLogic.mapWidth.enemies[i].bounds)) {
                           this.player.hurt(this.gameLogic.mapWidth.enemies[i].attackPower, this.gameLogic.mapWidth.enemies[i].getFacing());
                        }
                     }
                  }
                  break;
               }
            }
         }
      }

      // Riding ended with no platform under the player, so the player falls from a standstill.
      if(this.player.getRideState() == 6 && rideState == 0) {
         this.player.setState(6);
         this.player.setVelocityY(0);
      }

      Player.checkWorld(this.gameLogic);
      // The exit works only on a cleared map with no script running; a triggered area returns
      // early and skips the camera update for this tick.
      if(this.gameLogic.mapWidth.exit != null && this.gameLogic.mapWidth.isCleared() && !ScriptHost.isActive()) {
         if(this.gameLogic.mapWidth.hasExitScript() && SceneManager.findTriggeredArea()) {
            return;
         }

         if(Rect.intersects(this.player.bounds, this.gameLogic.mapWidth.exit.bounds)) {
            if(SceneManager.findTriggeredArea()) {
               return;
            }

            this.onLevelResult(this.gameLogic.mapWidth.nextMap);
         }

         // On maps 23 to 25, reaching the last screen width of the map starts the fade of state 14
         // instead.
         if((mapId == 23 || mapId == 24 || mapId == 25) && this.player.getX() > this.gameLogic.mapWidth.getWidth() - 640) {
            if(SceneManager.findTriggeredArea()) {
               return;
            }

            this.setNextState(14);
         }
      }

      this.gameLogic.updateCamera(this.player);
      // With auto-scroll, the camera and the player both move 6 pixels right each tick outside
      // scripts; otherwise the view follows the player, except while climbing in state 7.
      if(this.bannerFrame == 1) {
         if(!ScriptHost.isActive()) {
            this.gameLogic.moveCamera(6, 0);
            this.gameLogic.clampPlayer(this.player);
            this.player.setX(this.player.getX() + 6);
         }
      } else if(!this.player.isState(7) && !ScriptHost.isActive()) {
         this.gameLogic.scrollTo(this.player);
         this.gameLogic.updateScroll(this.player, false);
      }

      this.player.postUpdate();
   }

   /**
    * Starts a new game: only the first skill and the first tool are unlocked, score starts at 0
    * instead of the field's initial 10000, and the nine stone slots used by the stone panel's 0..8
    * cursor are emptied.
    */
   public static void resetGame() {
      (skillFlags = new int[3])[0] = 1;
      (itemFlags = new int[3])[0] = 1;
      flags = new int[8];
      maxHealth = 6;
      health = 6;
      maxEnergy = 20;
      energy = 20;
      coins = 0;
      score = 0;
      difficulty = 1;
      killCount = 0;
      deathCount = 0;
      pickCount = 0;
      BattleScene.stoneSlots = new Stone[9];
      BattleScene.stoneCount = 0;
   }

   public static boolean hasShield() {
      return flags[7] >= 1;
   }

   public static boolean hasBoost() {
      return flags[2] >= 1;
   }

   /**
    * Caps from above only: maxHealth at 12, health at maxHealth, energy at maxEnergy and coins at
    * 99; maxEnergy and low values are left alone.
    */
   public static void clampStats() {
      if(maxHealth > 12) {
         maxHealth = 12;
      }

      if(health > maxHealth) {
         health = maxHealth;
      }

      if(energy > maxEnergy) {
         energy = maxEnergy;
      }

      if(coins > 99) {
         coins = 99;
      }

   }

   public static boolean isKeyPressed(int key) {
      // When keyPressed holds NONE, this test reads keyHeld instead. The direct keyPressed
      // comparisons elsewhere do not get this fallback.
      return GameCanvas.keyPressed != GameCanvas.NONE ? GameCanvas.keyPressed == key : GameCanvas.keyHeld == key;
   }

   /**
    * Draws the HUD at hudY and also handles the role switch key and the state 3 tab slide, so
    * these advance once per drawn frame.
    */
   private void drawHud(int maxHp, int hp, int maxEp) {
      PackFile pack = ImageCache.getImage(0);
      GameCanvas.addTouchZone(48, 0, 0, 70, 70);
      int top = this.hudY;
      pack.setFrameStyle(34, (byte)-1, 55);
      pack.draw(0, top, 20);
      pack.setFrame(30);
      pack.draw(33, top, 20);
      pack.setFrame(20);
      int offset = 0;

      // Each health point draws half a heart, 8 then 9 pixels wide, cut from x 0 or 8 of the
      // frame; for maxHp 6 the halves start at 0, 8, 17, 25, 34 and 42, and the end cap follows 9
      // pixels after the last.
      for(int i = 0; i < maxHp; ++i) {
         if(i > 0) {
            offset += i % 2 == 0 ? 9 : 8;
         }

         ImageDrawer.drawRegion(pack.image, offset + 71, top + 3, (i % 2 == 0 ? 0 : 8), 0, i % 2 == 0 ? 8 : 9, 17, 20);
      }

      pack.setFrame(32);
      pack.draw(offset + 71 + ((maxHp - 1) % 2 == 0 ? 8 : 9), top + 2, 20);
      int hpOffset = 0;
      pack.setFrame(19);

      // Current health is drawn over the empty hearts with the same spacing.
      for(int i = 0; i < hp; ++i) {
         if(i > 0) {
            hpOffset += i % 2 == 0 ? 9 : 8;
         }

         ImageDrawer.drawRegion(pack.image, hpOffset + 71, top + 3, (i % 2 == 0 ? 0 : 8), 0, i % 2 == 0 ? 8 : 9, 17, 20);
      }

      // At 2 or less, the first heart blinks, shown on every other pair of ticks.
      if(hp <= 2 && GameScreen.tick / 2 % 2 == 1) {
         pack.setFrame(22);
         pack.draw(71, top + 3, 20);
      }

      PackFile energyPack = ImageCache.getImage(1);
      if(this.playerType == 1) {
         // Only role 1 shows energy: one cell per 10 maxEp and filled per 10 energy, so 15 of 20
         // shows two cells with one filled.
         for(int i = 0; i < maxEp / 10; ++i) {
            energyPack.setFrame(43);
            energyPack.draw(68 + i * 13, top + 20, 20);
            if(i < energy / 10) {
               energyPack.setFrame(44);
               energyPack.draw(68 + i * 13, top + 20, 20);
            }
         }

         energyPack.setFrame(54);
         energyPack.drawTransformed(65, top + 20, 20, 2);
         energyPack.draw(68 + maxEp / 10 * 13, top + 20, 20);
      }

      int current = this.playerType;
      boolean swapping = this.animating;
      int slotY = top + 5;
      PackFile slotPack = ImageCache.getImage(0);

      // Slots are drawn from 2 down to 0, so slot 0, the active role, is drawn on top.
      for(int i = 2; i >= 0; --i) {
         int slot = i;
         if(swapping && this.animStep > 2) {
            slot = GameCanvas.wrapNext(slot, 3, true);
         }

         if(this.gameLogic.roleUnlocked[this.slotOrder[slot]] != 0) {
            slotPack.setFrame(this.slotIcons[this.slotOrder[slot]]);
            Image icon = slotPack.image;
            int baseX = this.slotOffsetX[slot];
            int shiftX;
            if(swapping) {
               int diffX;
               switch(slot) {
               case 0:
                  diffX = this.slotOffsetX[2] - this.slotOffsetX[0];
                  break;
               case 1:
                  diffX = this.slotOffsetX[0] - this.slotOffsetX[1];
                  break;
               case 2:
                  diffX = this.slotOffsetX[1] - this.slotOffsetX[2];
                  break;
               default:
                  diffX = 0;
                  break;
               }

               // During a swap each slot moves toward the place of the slot before it (0 toward 2,
               // 1 toward 0, 2 toward 1); for slot 1, with a 10 pixel gap and animLength 3, x goes
               // 3, 6, 9.
               shiftX = diffX * this.animStep / this.animLength;
            } else {
               shiftX = 0;
            }

            int x = baseX + shiftX;
            int y = slotY + 27 + this.slotOffsetY[slot];
            int shiftY;
            if(swapping) {
               int diffY;
               switch(slot) {
               case 0:
                  diffY = this.slotOffsetY[2] - this.slotOffsetY[0];
                  break;
               case 1:
                  diffY = this.slotOffsetY[0] - this.slotOffsetY[1];
                  break;
               case 2:
                  diffY = this.slotOffsetY[1] - this.slotOffsetY[2];
                  break;
               default:
                  diffY = 0;
                  break;
               }

               shiftY = diffY * this.animStep / this.animLength;
            } else {
               shiftY = 0;
            }

            // the active role shows the left half of its icon, the others the right half
            ImageDrawer.drawRegion(icon, x, y + shiftY, this.slotOrder[slot] == current ? 0 : slotPack.frameWidth(this.slotIcons[this.slotOrder[slot]]) / 2, 0,
                  slotPack.frameWidth(this.slotIcons[this.slotOrder[slot]]) / 2, slotPack.frameHeight(this.slotIcons[this.slotOrder[slot]]), 6);
         }
      }

      // When the animation ends, playerType advances by typeStep with wrap and the slots are
      // rotated, so the icons snap to their new places.
      if(swapping) {
         ++this.animStep;
         if(this.animStep >= this.animLength) {
            this.animating = false;
            this.playerType += this.typeStep;
            if(this.playerType > 2) {
               this.playerType -= 3;
            }

            this.applySlotOrder(this.playerType);
         }
      }

      roleSwitch: {
         // The 0 key switches role only while standing in state 0 in form 0 and with no swap
         // running; the player's type changes at once, and the HUD catches up after the animation.
         if(GameCanvas.keyPressed == 48 && !this.animating && this.player.isState(0) && this.player.getForm() == 0) {
            this.animStep = 0;
            this.animating = true;
            this.typeStep = 1;
            int nextType = GameCanvas.wrapNext(this.playerType, 3, true);

            // Tries the next role index and then the one after it; typeStep counts the steps, and
            // when both are locked the swap is cancelled.
            do {
               if(this.gameLogic.roleUnlocked[nextType] != 0) {
                  this.player.setType(this.playerTypeIds[nextType]);
                  break roleSwitch;
               }

               nextType = GameCanvas.wrapNext(nextType, 3, true);
               ++this.typeStep;
            } while(this.typeStep <= 2);

            this.animating = false;
            System.out.println("不能切换角色！！！");
         }
      }

      pack.setFrame(18);
      // The pause touch zone at the bottom left exists only in play state 1; the -7 zone at the
      // bottom right is added in every state that draws the HUD.
      if(this.state == 1) {
         pack.draw(5, 355, 36);
         GameCanvas.addTouchZone(-6, 0, 320, 40, 40);
      }

      if(this.state == 3) {
         PackFile menuPack = ImageCache.getImage(0);
         if(this.tabsClosing) {
            // menu tabs slide back out
            menuPack.setFrameStyle(2, (byte)-1, 50);
            menuPack.setFrame(3);
            if(this.tabSlideStep < 9) {
               for(int i = 0; i < 5; ++i) {
                  // The tab offset is i * tabSlideStep * 64 / 10 + 10; in the slide-in it is
                  // capped at i << 6. For example, tab 4 at tabSlideStep 10 gives 266, capped to
                  // 256.
                  int shift = (i << 6) - (i * this.tabSlideStep << 6) / 10 + 10;
                  menuPack.setFrame(3);
                  menuPack.draw(625 - shift, 360, 40);
                  menuPack.setFrame(17 - (i << 1));
                  menuPack.draw(625 - shift - 18 + 2, 346, 3);
               }
            }

            // tabSlideStep rises by 2 per frame (0, 2, ... 10) and then once more to 11. The
            // slide-in ends by setting tabsOpen; the slide-out ends by returning to play.
            ++this.tabSlideStep;
            if(this.tabSlideStep < 10) {
               ++this.tabSlideStep;
            } else {
               this.setNextState(1);
            }
         } else {
            menuPack.setFrameStyle(2, (byte)-1, 50);

            for(int i = 0; i < 5; ++i) {
               int shift;
               // Example: with tabSlideStep 4, tab 2 gets 2 * 4 * 64 / 10 + 10 = 61, below its cap
               // of 128.
               if((shift = (i * this.tabSlideStep << 6) / 10 + 10) > i << 6) {
                  shift = i << 6;
               }

               menuPack.setFrame(i == this.menuIndex && this.tabsOpen ? 4 : 3);
               menuPack.draw(625 - shift, 360, 40);
               menuPack.setFrame(17 - (i << 1) + (i == this.menuIndex ? -1 : 0));
               menuPack.draw(625 - shift - 18 + 2, 346, 3);
               DataStore.drawOutlined(this.menuNames[i], 16512451, 5715467, 625 - shift - 18 + 2, 330, 33);
               if(i == 0 && GameScreen.tick / 4 % 2 == 1 && StageHints.newStone) {
                  DataStore.drawOutlined("新", 16711680, 16777215, 625 - shift - 18 + 2, 356, 33);
               }

               // Each tab's touch zone sends 1000 plus its index, as read by render in state 3.
               GameCanvas.addTouchZone(i + 1000, 625 - shift - 64, 296, 64, 64);
            }

            ++this.tabSlideStep;
            if(this.tabSlideStep < 10) {
               ++this.tabSlideStep;
            } else {
               this.tabsOpen = true;
            }
         }
      }

      pack.setFrame(18);
      pack.drawTransformed(640, 355, 40, 4);
      GameCanvas.addTouchZone(-7, 610, 330, 30, 30);
      PackFile scorePack;
      (scorePack = ImageCache.getImage(1)).setFrame(4);
      scorePack.draw(590, 10, 20);
      scorePack.setFrame(32);
      GameScreen.drawScore(scorePack.image, 613, 15, score, 20, 10);
      PackFile skillPack = ImageCache.getImage(2);
      // Role 0 shows ability 2 when unlocked and the attack icon, dimmed to alpha 100 when coins
      // run out or the cooldown runs; the coin count moves 5 pixels left at two digits.
      int iconY = top + 24 + 21;
      if(this.playerType == 0) {
         skillPack.setFrame(7);
         if(skillFlags[2] == 1) {
            skillPack.draw(106, iconY, 3);
         }

         skillPack.setFrameAlpha(8, coins > 0 && Player.attackCooldown <= 0 ? (byte)-1 : (byte)100);
         skillPack.draw(77, iconY, 3);
         (skillPack = ImageCache.getImage(1)).setFrame(32);
         GameScreen.drawScore(skillPack.image, coins < 10 ? 80 : 75, iconY, coins, 20, 10);
      }

      // Role 1 shows tool icons 0 and 1 when their itemFlags are 1.
      if(this.playerType == 1) {
         skillPack.setFrame(4);
         if(itemFlags[0] == 1) {
            skillPack.draw(77, iconY, 3);
         }

         skillPack.setFrame(16);
         if(itemFlags[1] == 1) {
            skillPack.draw(106, iconY, 3);
         }
      }

      // The heart effect sits over the last filled heart: two points per heart, rounded up, 17
      // pixels each, so hp 5 gives 3 hearts at x 99 + 51 - 25 = 125.
      if(Player.heartEffect != null && !Player.heartEffect.isFinished()) {
         Player.heartEffect.draw(99 + 17 * (hp / 2 + (hp % 2 == 1 ? 1 : 0)) - 25, top + 6, 20, 0, -1);
         Player.heartEffect.update();
      }

      if(Effect.itemPopup != null && !Effect.itemPopup.isFinished()) {
         Effect.itemPopup.draw(Effect.popupX, Effect.popupY, 20, 0, -1);
         Effect.itemPopup.update();
      }

   }

   /**
    * Rotates the role order so slot 0 holds the given role: type 1 gives {1, 2, 0}, and values
    * outside 0..2 keep the old order.
    */
   private void applySlotOrder(int type) {
      switch(type) {
      case 0:
         this.slotOrder = new int[]{0, 1, 2};
         break;
      case 1:
         this.slotOrder = new int[]{1, 2, 0};
         break;
      case 2:
         this.slotOrder = new int[]{2, 0, 1};
         break;
      default:
         break;
      }

   }

   public final int getPreviousState() {
      return this.previousState;
   }
}
