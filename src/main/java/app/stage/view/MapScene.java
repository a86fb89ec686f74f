/*
 * Runs two modes on one shared MapView: a stage-selection screen, and tile physics with camera
 * scrolling inside a level. openResult loads the stage table and the selection art. After that,
 * updateResult moves a cursor each frame, snaps it to nearby stage markers and enters a level on
 * confirm, and drawMap paints markers, cursor and hints while active is set. In a level, loadMap
 * builds the view and loadLevel reads start settings; movePlayer sets velocity from direction and
 * state, applyGravity and updateCamera resolve vertical and horizontal contact against tile ids,
 * and scrollTo, updateScroll and clampPlayer move the view to follow. Tile lookups, scrolling and
 * drawing all go through camera, so loadMap or openResult must run before any physics or drawing
 * call.
 */
package app.stage.view;

import app.res.PackFile;
import app.gfx.ImageDrawer;
import app.game.world.actor.Actor;
import app.map.MapView;
import app.game.world.actor.Player;
import app.map.MapPage;
import app.core.MessageBox;
import app.core.GameCanvas;
import app.core.DataStore;
import app.scene.BattleScene;
import app.scene.SceneManager;
import app.scene.GameScreen;
import app.scene.GameController;
import app.scene.Rect;
import app.tutorial.SaveManager;
import app.scene.ImageCache;
import app.scene.StageHints;
import app.scene.Trig;

public final class MapScene {

   /**
    * The view used for tile lookups, scrolling and drawing; loadMap and openResult each replace it
    * with a new MapView and store the same object in mapWidth.
    */
   public MapView       camera;
   /** The same view under the name the controller uses. */
   public MapView       mapWidth;
   /**
    * Cursor position in map pixels on the selection screen; static, so it is shared by every
    * instance and kept between calls until openResult resets it to the current stage.
    */
   private static int   playerX;
   private static int   playerY;
   /**
    * Index into stageTable of the marker under the cursor, or -1 when none is within reach; static
    * like the cursor position.
    */
   private static int   selectedStage = -1;
   /**
    * Position of the last snapped stage marker, where the frame-1 sprite is drawn; it only changes
    * when the cursor reaches a marker, so it stays put after the cursor moves away.
    */
   private int          lastX;
   private int          lastY;
   /**
    * One row per stage holding the marker's x and y in map pixels, read from resource entry 14 by
    * loadStageTable.
    */
   private int[][]      stageTable;
   private String[]     stageNames;
   /**
    * Cursor speed in pixels per frame while a key is held, and also the margin kept between the
    * cursor and the map edges.
    */
   private int          scrollStep = 5;
   /**
    * Set by openResult and cleared by loadMap; drawMap paints the selection screen while it is
    * true and renders the level otherwise.
    */
   private boolean      active     = false;
   /**
    * Per-stage values that loadLevel compares with entry + mapOffset; for stage 0, 65 minus the
    * default offset 64 gives entry 1.
    */
   public static final int[] STAGE_OFFSETS = {65, 69, 73, 64, 78, 82, 86, 90, 93, 96, 99, 102};
   /**
    * Filled by loadLevel from the level row: startForm from field 6, startRole from the prefix of
    * field 1.
    */
   public byte startForm = 0;
   public byte startRole  = 0;
   /**
    * True when field 2 of the level row is 1, unless loadLevel's STAGE_OFFSETS check clears it.
    */
   public boolean locked    = false;
   /**
    * Three values from fields 3 to 5 of the level row, allocated on the first loadLevel call and
    * reused after.
    */
   public int[] roleUnlocked;
   /**
    * Added to loadMap's argument before layout, and subtracted from STAGE_OFFSETS in loadLevel.
    */
   public int mapOffset = 64;
   /**
    * Created at the view's size on the first drawMap and moved to the current scroll position
    * every frame after.
    */
   public Rect viewRect;
   /**
    * Selection-screen sprite pack, opened once and reused by later openResult calls; drawMap uses
    * frame 0 for the backdrop, 2 for markers, 3 for the cursor and 1 at the snapped marker.
    */
   private PackFile painter;

   /**
    * Builds a fresh view for level play, laid out with mapOffset + y as its second argument (64 +
    * y by default), and clears active so drawMap renders the level instead of the selection
    * screen.
    */
   public final void loadMap(int y) {
      this.mapWidth = this.camera = new MapView();
      this.camera.layout(0, this.mapOffset + y);
      this.camera.setState(1);
      this.active = false;
   }

   /**
    * Needs a current camera from loadMap or openResult, since the page is created by that view.
    */
   public final MapPage loadLayer(int i) {
      return this.camera.createPage(0, 103);
   }

   /**
    * Loads the table once; later calls return at once while both arrays exist. If reading entry 14
    * throws, the trace is printed and the arrays are sized from whatever lines then holds.
    */
   public final void loadStageTable() {
      if(this.stageTable != null && this.stageNames != null) {
         return;
      }
      DataStore lines = new DataStore();
      DataStore fields = new DataStore();

      try {
         lines.load(GameScreen.rawResources.loadEntry(14));
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.stageTable = new int[lines.size()][2];
      this.stageNames = new String[lines.size()];

      // Each line splits on "|" into x, y and name; a non-numeric coordinate makes
      // Integer.parseInt throw NumberFormatException, which is not caught here.
      for(int i = 0; i < lines.size(); ++i) {
         fields.load(lines.get(i));
         fields.split(640, "|");
         this.stageTable[i][0] = Integer.parseInt(fields.get(0));
         this.stageTable[i][1] = Integer.parseInt(fields.get(1));
         this.stageNames[i] = fields.get(2);
      }

   }

   /**
    * Enters the selection screen: a new view sized to the backdrop frame, the stage table, then a
    * scroll that centres the current stage as far as the map allows.
    */
   public final void openResult(GameController s) {
      this.mapWidth = this.camera = new MapView();
      this.camera.useOverrideSize = true;
      this.active = true;
      if(this.painter == null) {
         this.painter = PackFile.open("seletmap", -1);
      }

      // Sizes the view to frame 0 of the pack before the scroll clamps below read the view's width
      // and height.
      this.camera.setOverrideSize(this.painter.getFrameWidth(0), this.painter.getFrameHeight(0));
      this.loadStageTable();
      // Caps the shared level index at 11, matching the stage limit that drawMap and updateResult
      // apply.
      if(GameController.levelIndex > 11) {
         GameController.levelIndex = 11;
      }

      // Centres the stage in a 640 by 360 view, then clamps into the map. Example on a 1000 by 720
      // map: a stage at (100, 500) gives -220, raised to 0, and 320, which stays; a stage at x 900
      // gives 580, lowered to 1000 - 640 = 360. The upper clamp runs after the lower one, so a map
      // narrower than 640 ends with a negative scrollX.
      int scrollX = this.stageTable[GameController.levelIndex][0] - 320;
      int scrollY;
      if((scrollY = this.stageTable[GameController.levelIndex][1] - 180) < 0) {
         scrollY = 0;
      }

      if(scrollY > this.camera.getHeight() - 360) {
         scrollY = this.camera.getHeight() - 360;
      }

      if(scrollX < 0) {
         scrollX = 0;
      }

      if(scrollX > this.camera.getWidth() - 640) {
         scrollX = this.camera.getWidth() - 640;
      }

      this.camera.setScroll(scrollX, scrollY);
      // Cursor and snapped marker both start exactly on the current stage, so findStageAt selects
      // it, or an earlier table row within 8 pixels of it.
      this.lastX = this.stageTable[GameController.levelIndex][0];
      this.lastY = this.stageTable[GameController.levelIndex][1];
      playerX = this.lastX;
      playerY = this.lastY;
      this.findStageAt();
      StageHints.showIntro();
      // After a cleared level, posts a message naming the stage at index savedStage; a savedStage
      // of 11 or more gets no message.
      if(GameController.levelCleared && SaveManager.savedStage < 11) {
         BattleScene.postMessage("新关卡：“" + this.stageNames[SaveManager.savedStage] + "”已开启！");
      }

   }

   // Snaps the cursor to a stage marker within 8 pixels, or clears the selection.
   private void findStageAt() {
      for(int i = 0; i < stageTable.length; ++i) {
         if(Math.abs(playerX - stageTable[i][0]) <= 8 && Math.abs(playerY - stageTable[i][1]) <= 8) {
            this.lastX = stageTable[i][0];
            this.lastY = stageTable[i][1];
            selectedStage = i;
            return;
         }
      }

      selectedStage = -1;
   }

   public final void updateResult(GameController s) {
      // Input is ignored while a message box is open, so the cursor stays still and the confirm
      // keys cannot enter a stage behind the dialog.
      if(MessageBox.isOpen()) {
         return;
      }
      boolean moved = false;
      // Horizontal travel is measured against this value after clamping, to decide whether the
      // view scrolls.
      int oldX = playerX;
      // Each direction accepts either of two key codes; all four checks run, so opposite keys held
      // together cancel out.
      if(GameController.isKeyPressed(-2) || GameController.isKeyPressed(56)) {
         playerY += this.scrollStep;
         moved = true;
      }

      if(GameController.isKeyPressed(-3) || GameController.isKeyPressed(52)) {
         playerX -= this.scrollStep;
         moved = true;
      }

      if(GameController.isKeyPressed(-4) || GameController.isKeyPressed(54)) {
         playerX += this.scrollStep;
         moved = true;
      }

      if(GameController.isKeyPressed(-1) || GameController.isKeyPressed(50)) {
         playerY -= this.scrollStep;
         moved = true;
      }

      // Keeps the cursor at least scrollStep from each edge. Example with scrollStep 5 on a
      // 1000-pixel-wide map: x 998 becomes 995 and x 2 becomes 5.
      if(playerX < this.scrollStep) {
         playerX = this.scrollStep;
      }

      if(playerX >= this.camera.getWidth() - this.scrollStep) {
         playerX = this.camera.getWidth() - this.scrollStep;
      }

      if(playerY < this.scrollStep) {
         playerY = this.scrollStep;
      }

      if(playerY >= this.camera.getHeight() - this.scrollStep) {
         playerY = this.camera.getHeight() - this.scrollStep;
      }

      // The view scrolls only once the cursor passes the horizontal centre, 320 pixels into a
      // 640-wide view, in its direction of travel. Vertical view scrolling is not done here.
      if(playerX - oldX > 0 && playerX - MapView.getScrollX() > 320) {
         // Example: at scroll 0, a cursor moving right from 318 to 323 is past 320, so the view
         // shifts 5 along with it.
         this.camera.scroll(playerX - oldX, 0);
      } else if(playerX - oldX < 0 && playerX - MapView.getScrollX() < 320) {
         this.camera.scroll(playerX - oldX, 0);
      }

      // Selection is only recomputed after movement, so an idle cursor keeps its earlier selection
      // along with lastX and lastY.
      if(moved) {
         this.findStageAt();
      }

      // Any of three key codes confirms. Entry needs a selected marker whose index is at most
      // savedStage and at most 11; otherwise an info box is shown instead.
      if((GameCanvas.keyCode == 53 || GameCanvas.keyCode == -5 || GameCanvas.keyCode == -6) && selectedStage >= 0) {
         if(selectedStage <= SaveManager.savedStage && selectedStage <= 11) {
            s.enterLevel(selectedStage);
         } else {
            MessageBox.showInfo("关卡未开启", -1);
         }
      }

      // Two independent checks on the same key code: with savedStage 3 or more, enterLevel(3) and
      // requestState(3, true) both run in the same frame; otherwise only the state request runs.
      if(GameCanvas.keyCode == -7 && SaveManager.savedStage >= 3) {
         s.enterLevel(3);
      }

      if(GameCanvas.keyCode == -7) {
         GameScreen.requestState(3, true);
      }

   }

   /**
    * Reads the start settings for one level: i is the stage index, and entry picks row entry + 1
    * of the level table, so entry 0 reads the second row.
    */
   public final void loadLevel(int i, int entry) {
      if(this.roleUnlocked == null) {
         this.roleUnlocked = new int[3];
      }

      DataStore table = new DataStore();
      DataStore fields = new DataStore();

      try {
         // Resource 1 is used only when i is below savedStage and savedStage is above 4; otherwise
         // resource 0. Example: savedStage 6 and i 2 read resource 1, while savedStage 4 and i 2
         // read resource 0.
         if(i < SaveManager.savedStage && SaveManager.savedStage > 4) {
            table.load(GameScreen.rawResources.loadEntry(1));
         } else {
            table.load(GameScreen.rawResources.loadEntry(0));
         }

         System.out.println(" " + table.get(entry + 1));
         fields.load(table.get(entry + 1));
         fields.split(10000, "|");
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The prefix of field 1 picks the role: one prefix gives 0, another gives 29, and anything
      // else gives 1.
      this.startRole = fields.get(1).startsWith("多啦") ? (byte) 0 : (fields.get(1).startsWith("大助") ? (byte) 29 : (byte) 1);
      this.locked = Integer.parseInt(fields.get(2)) == 1;
      // Must run before the loop below, which reuses i as its counter. Example: stage 1 has offset
      // 69, so with mapOffset 64 entry 5 is never left locked.
      if(STAGE_OFFSETS[i] - this.mapOffset == entry) {
         this.locked = false;
      }

      // roleUnlocked receives fields 3, 4 and 5, parsed as integers.
      for(i = 0; i < 3; ++i) {
         this.roleUnlocked[i] = Integer.parseInt(fields.get(i + 3));
      }

      // The narrowing cast keeps only the low 8 bits of the parsed value.
      this.startForm = (byte)Integer.parseInt(fields.get(6));
   }

   /**
    * Draws map objects offset by the view's scroll minus its origin, passing flag to each draw.
    * Enemies show when present and either the map is cleared or the enemy is not hidden; the exit
    * shows only once cleared; chests show only while SceneManager allows movement.
    */
   private void renderSprites(boolean flag) {
      int idx;
      if(this.camera.enemies != null) {
         for(idx = 0; idx < this.camera.enemies.length; ++idx) {
            if(this.camera.enemies[idx] != null && (this.camera.isCleared() || !this.camera.enemies[idx].isHidden())) {
               this.camera.enemies[idx].draw(MapView.getScrollX() - this.camera.getViewX(), MapView.getScrollY() - this.camera.getViewY(), flag);
            }
         }
      }

      if(this.camera.exit != null && this.camera.isCleared()) {
         this.camera.exit.draw(MapView.getScrollX() - this.camera.getViewX(), MapView.getScrollY() - this.camera.getViewY(), flag);
      }

      if(this.camera.chests != null && SceneManager.isMoveEnabled()) {
         for(idx = 0; idx < this.camera.chests.length; ++idx) {
            if(this.camera.chests[idx] != null) {
               this.camera.chests[idx].draw(MapView.getScrollX() - this.camera.getViewX(), MapView.getScrollY() - this.camera.getViewY(), flag);
            }
         }
      }

   }

   public final void drawMap() {
      // Nothing is drawn unless SceneManager reports camera follow and a view exists.
      if(!SceneManager.isCameraFollow() || this.camera == null) {
         return;
      }
      if(this.viewRect == null) {
         this.viewRect = new Rect(0, 0, this.camera.getViewWidth(), this.camera.getViewHeight());
      }
      this.viewRect.moveTo(MapView.getScrollX(), MapView.getScrollY());

      // Selection screen: backdrop, unlocked markers with names, cursor, pointer and hints, each
      // placed by subtracting the scroll from its map coordinates.
      if(this.active) {
         this.painter.setFrame(0);
         this.painter.draw(-MapView.getScrollX(), -MapView.getScrollY(), 20);
         this.painter.setFrame(2);

         // Markers are drawn for stages 0 through savedStage, skipping indices above 11; only the
         // savedStage marker gets the extra Actor marker underneath.
         for(int stage = 0; stage <= SaveManager.savedStage; ++stage) {
            if(stage <= 11) {
               if(stage == SaveManager.savedStage) {
                  Actor.drawMarker(this.stageTable[stage][0] - MapView.getScrollX(), this.stageTable[stage][1] - MapView.getScrollY());
               }

               this.painter.draw(this.stageTable[stage][0] - MapView.getScrollX(), this.stageTable[stage][1] - MapView.getScrollY(), 3);
               // Stage names are drawn 7 pixels above the marker point.
               DataStore.drawOutlined(this.stageNames[stage], 16777079, 6697728, this.stageTable[stage][0] - MapView.getScrollX(), this.stageTable[stage][1] - MapView.getScrollY() - 7, 33);
            }
         }

         this.painter.setFrame(3);
         // The cursor frame sits 4 pixels up and left of playerX, playerY; the frame-1 sprite sits
         // on lastX, lastY, shifted vertically by getWobble.
         this.painter.draw(playerX - MapView.getScrollX() - 4, playerY - MapView.getScrollY() - 4, 20);
         this.painter.setFrame(1);
         this.painter.draw(this.lastX - MapView.getScrollX() + 1, this.lastY - MapView.getScrollY() - 4 + GameScreen.getWobble(), 33);
         PackFile icons;
         (icons = ImageCache.getImage(1)).setFrame(15);
         // One of two hint texts, chosen by whether a stage is selected; hidden while a message
         // box is open.
         if(!MessageBox.isOpen()) {
            DataStore.drawOutlined(selectedStage > -1 ? "按5键进入关卡" : "方向键控制光标，选择关卡。", 16711680, 16777215, 320, 350, 33);
         }

         // Icons from image 1 are drawn unless the screen state is 203, and the second icon only
         // when a stage is selected.
         if(GameScreen.curState != 203) {
            ImageDrawer.drawRegion(icons.image, 640, 358, 30, 0, 30, 30, 40);
            if(selectedStage > -1) {
               ImageDrawer.drawRegion(icons.image, 0, 358, 0, 0, 30, 30, 36);
            }
         }

      } else {
         // Level mode: the view renders itself.
         this.camera.render();
      }
   }

   /**
    * Sets an actor's velocity from a direction code. Codes 1 and 2 give dx of -speed and +speed, 0
    * stops horizontal motion, and 3 and 4 move the actor vertically only while it is in state 7.
    */
   public final void movePlayer(Actor actor, int direction) {
      int speed = actor.getSpeed();
      switch(direction) {
      // Codes 1 and 2 first lift state 0 to state 1, then fall through into the default handling
      // shared with code 0.
      case 1:
      case 2:
         if(actor.isState(0)) {
            actor.setState(1);
         }
      default:
         // Facing changes only for nonzero codes, so stopping keeps the last facing.
         if(direction != 0) {
            actor.setFacing(direction);
         }

         actor.setMoveDirection(direction);
         // Only states 1, 6 and 7 go on to set dx; any other state returns with dx unchanged.
         switch(actor.getState()) {
         case 1: {
            int tile;
            // In state 1 on a slope tile, the actor is deflected along the slope; the two
            // components are speed times Trig.cos and Trig.sin of a random angle, each divided by
            // 1000.
            if(this.isSolid(tile = this.tileIdAt(actor, 0, 0))) {
               if(this.isSlope(tile)) {
                  this.deflect(actor, actor.getSpeed() * Trig.cos(GameCanvas.randomAngle(20, 20), 1000) / 1000, actor.getSpeed() * Trig.sin(GameCanvas.randomAngle(20, 20), 1000) / 1000);
                  return;
               }

               boolean ladder;
               switch(tile) {
               case 41:
               case 42:
               case 43:
                  ladder = true;
                  break;
               default:
                  ladder = false;
                  break;
               }

               // Tiles 41 to 43 skip the edge check below and go straight on to setting dx.
               if(ladder) {
                  System.out.println(" 123131");
                  break;
               }

               // Looks one speed step ahead in the moving direction; an empty tile (-1) there puts
               // the actor in state 6 with dy 0, one pixel lower.
               if(this.tileIdAt(actor, actor.isMoving(2) ? speed : -speed, 0) == -1) {
                  actor.setState(6);
                  actor.setDy(0);
                  actor.setY(actor.getY() + 1);
               }
            }
            break;
         }
         case 6:
         case 7:
            break;
         default:
            return;
         }

         // Codes 1 and 2 return right after setting dx; code 0 zeroes it.
         switch(actor.getMoveDirection()) {
         case 0:
            actor.setDx(0);
            break;
         case 1:
            actor.setDx(-speed);
            return;
         case 2:
            actor.setDx(speed);
            return;
         default:
            break;
         }
         break;
      // Code 3 in state 7 probes up to 4 pixels above the actor's top, y minus hitHeight. Tile 99
      // moves it up only by the clear steps found so far; tiles 2 and 3 snap y to floorHeight
      // above that row's bottom and set state 0. Example with tile height 24 and floor height 4: a
      // hit in row 5 gives y = 6 * 24 - 4 = 140.
      case 3:
         if(actor.getState() == 7) {
            for(int step = 0; step < 4; ++step) {
               int tile;
               if((tile = this.tileIdAt(actor, 0, -step - actor.hitHeight)) == 99) {
                  actor.setY(actor.getY() - step);
                  return;
               }

               if(tile == 2) {
                  actor.setY((this.rowOf(actor.getY() - step - actor.hitHeight) + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight());
                  actor.setState(0);
                  return;
               }

               if(tile == 3) {
                  actor.setY((this.rowOf(actor.getY() - step - actor.hitHeight) + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight());
                  actor.setState(0);
                  return;
               }
            }

            // No stop within 4 pixels: rise 4 and scroll the view with the actor.
            actor.setY(actor.getY() - 4);
            this.moveCamera(0, -4);
         }
         return;
      // Code 4 in state 7 probes 0 to 3 pixels below y. An empty tile starts a fall in state 6
      // with velocity zeroed. Tile 99 shifts the actor one tile toward lower x when facing 2
      // (higher x otherwise) and grounds it at row * tileHeight - 1, one pixel above that row's
      // top.
      case 4:
         if(actor.getState() == 7) {
            boolean stopped = false;
            for(int step = 0; step < 4; ++step) {
               int tile;
               if((tile = this.tileIdAt(actor, 0, step)) == -1) {
                  actor.setY(actor.getY() + step);
                  actor.setState(6);
                  actor.setGrounded(false);
                  actor.setDx(0);
                  actor.setDy(0);
                  stopped = true;
                  break;
               }

               if(tile == 99) {
                  actor.setX(actor.getX() + (actor.isFacing(2) ? -this.camera.getTileWidth() : this.camera.getTileWidth()));
                  actor.setY(this.rowOf(actor.getY() + step) * this.camera.getTileHeight() - 1);
                  actor.setState(0);
                  actor.setGrounded(true);
                  stopped = true;
                  break;
               }
            }

            // Descends 4 pixels and scrolls only when neither stop was found.
            if(!stopped) {
               actor.setY(actor.getY() + 4);
               this.moveCamera(0, 4);
            }
         }
         return;
      }
   }

   /**
    * Resolves vertical contact for this frame's dy before the move is applied, trimming dy so the
    * actor lands or bumps exactly, then handles ledge jumps, grounded slides and diagonal tiles.
    * The starting dx and dy are saved here because later branches overwrite the actor's values and
    * the final slide needs the originals.
    */
   public final void applyGravity(Actor object) {
      int dx = object.getDx();
      int dy = object.getDy();
      int leftCol;
      int rightCol;
      // When facing 1 or 2 the span covers hitHalfWidth on either side of x; any other facing
      // checks only the centre column.
      if(object.isFacing(2)) {
         leftCol = (object.getX() - object.hitHalfWidth) / this.camera.getTileWidth();
         rightCol = (object.getX() + object.hitHalfWidth) / this.camera.getTileWidth();
      } else if(object.isFacing(1)) {
         leftCol = (object.getX() - object.hitHalfWidth) / this.camera.getTileWidth();
         rightCol = (object.getX() + object.hitHalfWidth) / this.camera.getTileWidth();
      } else {
         leftCol = rightCol = object.getX() / this.camera.getTileWidth();
      }

      // The scan walks from topRow back to bottomRow. Example with tile height 24: y 100 and dy
      // -30 give rows 4, 3 and 2; y 100 and dy 10 give row 4 only; y 110 and dy 10 give topRow 4
      // below bottomRow 5, so nothing is scanned.
      int topRow = object.getY() / this.camera.getTileHeight();
      int bottomRow = (object.getY() + object.getDy()) / this.camera.getTileHeight();
      int row = topRow;
      boolean jumped;

      // Character 29 jumps off ledge tiles 41 (right) and 42 (left).
      scan:
      while(true) {
         if(row < bottomRow) {
            jumped = false;
            break;
         }

         for(int col = leftCol; col <= rightCol; ++col) {
            int tile;
            // The cast requires the object to be a Player whenever tile 41 or 42 lies in the span;
            // a jump places x 12 pixels into that tile's column.
            if(((tile = this.tileId(row, col)) == 41 || tile == 42) && ((Player)object).getCharacterId() == 29) {
               if(tile == 41 && object.isMoving(2)) {
                  object.setState(7);
                  object.setX(col * this.camera.getTileWidth() + 12);
                  System.out.println(" jump right " + object.getX());
                  System.out.println(" x1=" + leftCol + " x2=" + rightCol + " " + this.columnOf(object.getX()));
                  jumped = true;
                  break scan;
               }

               if(tile == 42 && object.isFacing(1)) {
                  System.out.println(" jump left " + object.getX() + "  " + col);
                  System.out.println(" x1=" + leftCol + " x2=" + rightCol + " " + this.columnOf(object.getX()));
                  object.setState(7);
                  object.setX(col * this.camera.getTileWidth() + 12);
                  jumped = true;
                  break scan;
               }
            }
         }

         --row;
      }

      // A ledge jump ends this frame's collision work.
      if(jumped) {
         return;
      }

      // Rising: the head, y minus hitHeight, is swept through the rows dy will cross. Tiles 97 to
      // 99 stop it just below the tile; with tile height 24 and hitHeight 20, a hit in row 3 gives
      // y 117 and a head at 97.
      if(object.getDy() < 0) {
         int fromCol;
         int toCol;
         if(object.isFacing(2)) {
            fromCol = (object.getX() - object.hitHalfWidth) / this.camera.getTileWidth();
            toCol = (object.getX() + object.hitHalfWidth) / this.camera.getTileWidth();
         } else if(object.isFacing(1)) {
            fromCol = (object.getX() - object.hitHalfWidth) / this.camera.getTileWidth();
            toCol = (object.getX() + object.hitHalfWidth) / this.camera.getTileWidth();
         } else {
            fromCol = toCol = object.getX() / this.camera.getTileWidth();
         }

         int startRow = (object.getY() - object.hitHeight) / this.camera.getTileHeight();
         int endRow = (object.getY() - object.hitHeight + object.getDy()) / this.camera.getTileHeight();

         for(int r = startRow; r >= endRow; --r) {
            for(int c = fromCol; c <= toCol; ++c) {
               int tile;
               if((tile = this.tileId(r, c)) == 99 || tile == 98 || tile == 97) {
                  object.setY((r + 1) * this.camera.getTileHeight() + object.hitHeight + 1);
                  object.setDy(0);
                  // This break leaves only the column loop, so rows further up are still checked
                  // and a later hit overwrites y again.
                  break;
               }

               boolean offLadder = this.tileIdAt(object, 0, 0) != 42 && this.tileIdAt(object, 0, 0) != 41;
               // Tiles 41 and 42 act as ceilings for every character except 29. For character 29
               // they block only when it stands off those tiles, its side probe is also off them,
               // and the tile at its probe point is empty.
               if(tile == 41 || tile == 42) {
                  if(((Player)object).getCharacterId() != 29) {
                     object.setY((r + 1) * this.camera.getTileHeight() + object.hitHeight + 1);
                     object.setDy(0);
                     break;
                  }

                  if(offLadder) {
                     if(this.tileIdAt(object, object.isFacing(1) ? object.hitHalfWidth : -object.hitHalfWidth, 0) != 42 && this.tileIdAt(object, object.isFacing(1) ? object.hitHalfWidth : -object.hitHalfWidth, 0) != 41 && this.tileId(this.rowOf(((Player)object).getProbeY()), this.columnOf(((Player)object).getProbeX())) == -1) {
                        object.setY((r + 1) * this.camera.getTileHeight() + object.hitHeight + 1);
                        object.setDy(0);
                     }
                     break;
                  }
               }
            }
         }
      } else {
         // Downward collisions sample only the single column under the actor's centre.
         int col = this.columnOf(object.getX());
         // Rows from the feet at y down to y + dy are checked in order. Only tiles isSolid accepts
         // take part, so ledge ids other than 101, 102, 103, 108, 112, 119 and 120 are passed
         // through.
         int startRow = object.getY() / this.camera.getTileHeight();
         int endRow = (object.getY() + object.getDy()) / this.camera.getTileHeight();

         for(int r = startRow; r <= endRow; ++r) {
            int tile;
            if(this.isSolid(tile = this.tileId(r, col))) {
               // For slopes, each case finds the slope run's edge slopeX and uses the actor's x
               // distance from it as the surface height. A landing happens only when this frame's
               // move crosses that line, and dy is then trimmed to end exactly on it.
               if(this.isSlope(tile)) {
                  switch(tile) {
                  case 21: {
                     // Tile 21 rises with x: beyond floorHeight into the run, the surface is x -
                     // slopeX above the row's bottom. Example: tile height 24, floor height 4,
                     // slopeX 48 and x 58 give a surface of 10, so the landing line is (r + 1) *
                     // 24 - 10.
                     int slopeX = (col - this.slopeOffsetAt(r, col)) * this.camera.getTileWidth();
                     int limit = this.camera.getFloorHeight();
                     if(object.getX() - slopeX > limit) {
                        int surface = object.getX() - slopeX;
                        if(object.getY() + object.getDy() >= (r + 1) * this.camera.getTileHeight() - surface && object.getY() <= (r + 1) * this.camera.getTileHeight() - surface) {
                           object.setDy((r + 1) * this.camera.getTileHeight() - surface - object.getY());
                           // A zero surface lands one pixel higher, keeping the actor above the
                           // row boundary.
                           if(surface == 0) {
                              object.setDy(object.getDy() - 1);
                           }
                           stopActor(object);
                        }
                        break;
                     }

                     // Before that point the tile acts as flat ground at floorHeight.
                     if(object.getY() + object.getDy() >= (r + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight() && object.getY() <= (r + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight()) {
                        object.setDy((r + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight() - object.getY());
                        stopActor(object);
                     }
                     break;
                  }
                  case 22: {
                     int slopeX = (col - this.slopeOffsetAt(r, col)) * this.camera.getTileWidth();
                     int limit = this.camera.getTileHeight() - this.camera.getFloorHeight();
                     if(object.getX() - slopeX < this.camera.getTileWidth() - limit) {
                        int surface = object.getX() - slopeX;
                        if(object.getY() + object.getDy() >= (r + 1) * this.camera.getTileHeight() - surface && object.getY() <= (r + 1) * this.camera.getTileHeight() - surface) {
                           object.setDy((r + 1) * this.camera.getTileHeight() - surface - object.getY());
                           if(surface == 0) {
                              object.setDy(object.getDy() - 1);
                           }
                           stopActor(object);
                        }
                        break;
                     }

                     if(object.getY() + object.getDy() >= (r + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight() && object.getY() <= (r + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight()) {
                        object.setDy((r + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight() - object.getY());
                        stopActor(object);
                     }
                     break;
                  }
                  case 24: {
                     // Tiles 24, 25 and 36 to 38 measure the surface down from the row's top, r *
                     // tileHeight + surface, so the ground gets lower as x grows.
                     int slopeX = (col - this.slopeOffsetAt(r, col)) * this.camera.getTileWidth();
                     int limit = this.camera.getTileHeight() - this.camera.getFloorHeight();
                     if(object.getX() - slopeX > limit) {
                        int surface = object.getX() - slopeX;
                        if(object.getY() + object.getDy() >= r * this.camera.getTileHeight() + surface && object.getY() <= r * this.camera.getTileHeight() + surface) {
                           object.setDy(r * this.camera.getTileHeight() + surface - object.getY());
                           stopActor(object);
                        }
                        break;
                     }

                     if(object.getY() + object.getDy() >= (r + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight() && object.getY() <= (r + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight()) {
                        object.setDy((r + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight() - object.getY());
                        stopActor(object);
                     }
                     break;
                  }
                  case 25: {
                     int slopeX = (col - this.slopeOffsetAt(r, col)) * this.camera.getTileWidth();
                     int limit = this.camera.getFloorHeight();
                     if(object.getX() - slopeX < this.camera.getTileWidth() - limit) {
                        int surface = object.getX() - slopeX;
                        if(object.getY() + object.getDy() >= r * this.camera.getTileHeight() + surface && object.getY() <= r * this.camera.getTileHeight() + surface) {
                           object.setDy(r * this.camera.getTileHeight() + surface - object.getY());
                           stopActor(object);
                        }
                        break;
                     }

                     if(object.getY() + object.getDy() >= (r + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight() && object.getY() <= (r + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight()) {
                        object.setDy((r + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight() - object.getY());
                        stopActor(object);
                     }
                     break;
                  }
                  case 31:
                  case 32:
                  case 33: {
                     // Tiles 31 to 33 have no flat part; the line is always surface pixels above
                     // the row's bottom.
                     int surface = object.getX() - (col - this.slopeOffsetAt(r, col)) * this.camera.getTileWidth();
                     if(object.getY() + object.getDy() >= (r + 1) * this.camera.getTileHeight() - surface && object.getY() <= (r + 1) * this.camera.getTileHeight() - surface) {
                        object.setDy((r + 1) * this.camera.getTileHeight() - surface - object.getY());
                        if(surface == 0) {
                           object.setDy(object.getDy() - 1);
                        }
                        stopActor(object);
                     }
                     break;
                  }
                  case 36:
                  case 37:
                  case 38: {
                     int surface = object.getX() - (col - this.slopeOffsetAt(r, col)) * this.camera.getTileWidth();
                     if(object.getY() + object.getDy() >= r * this.camera.getTileHeight() + surface && object.getY() <= r * this.camera.getTileHeight() + surface) {
                        object.setDy(r * this.camera.getTileHeight() + surface - object.getY());
                        stopActor(object);
                     }
                     break;
                  }
                  default:
                     break;
                  }
               } else {
                  int x = object.getX();
                  int top = r * this.camera.getTileHeight();
                  int tileRow = this.rowOf(top);
                  int tileCol = this.columnOf(x);
                  int groundTile;
                  int surface;
                  // Tiles 101..120 are flat ledges whose height is encoded in the tile id.
                  if((groundTile = this.tileId(tileRow, tileCol)) >= 101 && groundTile <= 120) {
                     // Ledge tiles carry their height in the id: tile 101 gives 1 pixel and tile
                     // 112 gives 12 pixels above the row's bottom.
                     surface = groundTile - 101 + 1;
                  } else {
                     int slopeX = (tileCol - this.slopeOffsetAt(tileRow, tileCol)) * this.camera.getTileWidth();
                     // Any other tile falls back to floorHeight.
                     int height = this.camera.getFloorHeight();
                     switch(groundTile) {
                     case 21:
                        if(x - slopeX > this.camera.getFloorHeight()) {
                           height = x - slopeX;
                        }
                        break;
                     case 22: {
                        int limit = this.camera.getTileHeight() - this.camera.getFloorHeight();
                        if(x - slopeX < this.camera.getTileWidth() - limit) {
                           height = x - slopeX;
                        }
                        break;
                     }
                     case 24:
                        if(x - slopeX > this.camera.getTileHeight() - this.camera.getFloorHeight()) {
                           height = this.camera.getTileHeight() - (x - slopeX);
                        }
                        break;
                     case 25: {
                        int limit = this.camera.getFloorHeight();
                        if(x - slopeX < this.camera.getTileWidth() - limit) {
                           height = this.camera.getTileHeight() - (x - slopeX);
                        }
                        break;
                     }
                     case 31:
                     case 32:
                     case 33:
                        height = x - slopeX;
                        break;
                     case 36:
                     case 37:
                     case 38:
                        height = this.camera.getTileHeight() - (x - slopeX);
                        break;
                     default:
                        break;
                     }

                     surface = height;
                  }

                  // Same crossing test as the slopes, with the line at surface pixels above the
                  // row's bottom.
                  if(object.getY() + object.getDy() >= (r + 1) * this.camera.getTileHeight() - surface && object.getY() <= (r + 1) * this.camera.getTileHeight() - surface) {
                     object.setDy((r + 1) * this.camera.getTileHeight() - surface - object.getY());
                     stopActor(object);
                  }
               }
            }
         }
      }

      // Grounded with horizontal motion and not over a slope: dx is rescaled by the trimmed dy
      // over the original dy. Example: dx 6, dy 10 and a new dy of 5 give 3; a zero dy counts as 1
      // so the division cannot fail. The new dx is kept only if that spot is solid, non-slope
      // ground.
      if(object.isGrounded()) {
         if(dx == 0) {
            return;
         }

         if(this.isSlope(this.tileIdAt(object, 0, object.getDy()))) {
            return;
         }

         if(dy == 0) {
            dy = 1;
         }

         int slideDx = object.getDy() * dx / dy;
         int tile;
         if(this.isSolid(tile = this.tileIdAt(object, slideDx, object.getDy())) && !this.isSlope(tile)) {
            object.setDx(slideDx);
         }
         return;
      }

      // Airborne: checks the tile at the next position for diagonal faces. An actor crossing a
      // 45-degree face, where its horizontal distance from the edge equals its vertical distance
      // from the floor, is placed on the face and grounded.
      int nextX = object.getX() + object.getDx();
      int nextY = object.getY() + object.getDy();
      int cellCol = nextX / this.camera.getTileWidth();
      int cellRow = nextY / this.camera.getTileHeight();
      int cellX = cellCol * this.camera.getTileWidth();
      int cellY = cellRow * this.camera.getTileHeight();
      switch(this.tileId(cellRow, cellCol)) {
      case 21:
      case 31:
      case 32:
      case 33: {
         // Right-rising faces: edgeX is the run's left end, found by stepping back slopeOffsetAt
         // tiles. Example: tile 33 in column 7 with tile width 24 steps back 2 tiles from 168 to x
         // 120.
         int edgeX = cellX - this.camera.getTileWidth() * this.slopeOffsetAt(cellRow, cellCol);
         int floorY = cellY + this.camera.getTileHeight();
         if(nextX - edgeX >= Math.abs(nextY - floorY) && object.getX() - edgeX < Math.abs(nextY - floorY)) {
            object.setX(edgeX + Math.abs(nextY - floorY));
            stopActor(object);
            return;
         }
         break;
      }
      case 22: {
         int edgeX = cellX - this.camera.getTileWidth() * this.slopeOffsetAt(cellRow, cellCol);
         int floorY = cellY + this.camera.getTileHeight();
         // Tiles 22 and 24 also require the point to be within floorHeight of the cell's bottom.
         if(Math.abs(nextY - floorY) < this.camera.getFloorHeight() && nextX - edgeX >= Math.abs(nextY - floorY) && object.getX() - edgeX < Math.abs(nextY - floorY)) {
            object.setX(edgeX + Math.abs(nextY - floorY));
            stopActor(object);
            return;
         }
         break;
      }
      // Tiles 23 and 26 are corners: crossing one puts the actor at the cell's edge and top and
      // zeroes dy.
      case 23:
         if(object.getX() < cellCol * this.camera.getTileWidth() && cellX - object.getX() > Math.abs(nextY - cellY)) {
            object.setX(cellCol * this.camera.getTileWidth() + 1);
            object.setY(cellRow * this.camera.getTileHeight() - 1);
            object.setDy(0);
            stopActor(object);
            return;
         }
         break;
      case 24: {
         int edgeX = cellX + this.camera.getTileWidth() * (1 - this.slopeOffsetAt(cellRow, cellCol));
         int floorY = cellY + this.camera.getTileHeight();
         if(Math.abs(nextY - floorY) < this.camera.getFloorHeight() && edgeX - nextX >= Math.abs(nextY - floorY) && edgeX - object.getX() < Math.abs(nextY - floorY)) {
            object.setX(edgeX - Math.abs(nextY - floorY));
            stopActor(object);
            return;
         }
         break;
      }
      case 25:
      case 36:
      case 37:
      case 38: {
         // Left-rising faces: edgeX is the run's right end.
         int edgeX = cellX + this.camera.getTileWidth() * (1 - this.slopeOffsetAt(cellRow, cellCol));
         int floorY = cellY + this.camera.getTileHeight();
         if(edgeX - nextX >= Math.abs(nextY - floorY) && edgeX - object.getX() < Math.abs(nextY - floorY)) {
            object.setX(edgeX - Math.abs(nextY - floorY));
            stopActor(object);
            return;
         }
         break;
      }
      case 26: {
         int rightX = cellX + this.camera.getTileWidth();
         if(object.getX() > cellCol * this.camera.getTileWidth() && object.getX() - rightX > Math.abs(nextY - cellY)) {
            object.setX((cellCol + 1) * this.camera.getTileWidth());
            object.setY(cellRow * this.camera.getTileHeight());
            object.setDy(0);
            stopActor(object);
         }
         break;
      }
      default:
         break;
      }
   }

   /**
    * This converts a y pixel to a row index, clamped to the map.
    */
   public final int rowOf(int pos) {
      // Java division truncates toward zero, so with tile height 24, -5 gives 0 and -30 gives -1,
      // which this check raises to 0.
      if((pos = pos / this.camera.getTileHeight()) < 0) {
         pos = 0;
      }

      if(pos >= this.camera.getRows()) {
         pos = this.camera.getRows() - 1;
      }

      return pos;
   }

   /**
    * Pixel x divided by tile width, clamped to 0 through getColumns() - 1.
    */
   public final int columnOf(int pos) {
      if((pos = pos / this.camera.getTileWidth()) < 0) {
         pos = 0;
      }

      if(pos >= this.camera.getColumns()) {
         pos = this.camera.getColumns() - 1;
      }

      return pos;
   }

   /**
    * Steers an actor along the slope under it. It picks a shape from the tile and whether the
    * actor faces 1, then sets dx and dy from the requested values so the move follows the
    * 45-degree face, or the flat part for shapes 5 and 6.
    */
   private void deflect(Actor actor, int dx, int dy) {
      int shape = -1;
      int row = this.rowAt(actor, 0);
      int col = this.columnAt(actor, 0);
      switch(this.tileId(row, col)) {
      case 21:
         if(actor.isFacing(1)) {
            shape = 6;
         } else {
            shape = 1;
         }
         break;
      case 22:
         if(actor.isFacing(1)) {
            shape = 2;
         } else {
            shape = 5;
         }
         break;
      case 24:
         if(actor.isFacing(1)) {
            shape = 5;
         } else {
            shape = 3;
         }
         break;
      case 25:
         if(actor.isFacing(1)) {
            shape = 4;
         } else {
            shape = 6;
         }
         break;
      case 31:
      case 32:
      case 33:
         if(actor.isFacing(1)) {
            shape = 2;
         } else {
            shape = 1;
         }
         break;
      case 36:
      case 37:
      case 38:
         if(actor.isFacing(1)) {
            shape = 4;
         } else {
            shape = 3;
         }
         break;
      default:
         break;
      }

      // Units digit selects the slope shape, tens digit the segment within the slope.
      shape += this.slopeOffsetAt(row, col) * 10;
      int cellCol = actor.getX() / this.camera.getTileWidth();
      int cellRow = actor.getY() / this.camera.getTileHeight();
      int cellX = cellCol * this.camera.getTileWidth();
      int cellY = cellRow * this.camera.getTileHeight();
      switch(shape % 10) {
      case 1: {
         int edgeX = cellX - this.camera.getTileWidth() * (shape / 10);
         int edgeY = cellY + this.camera.getTileHeight();
         // Shape 1: when the distances from the corner at the run's bottom-left match, the actor
         // is on the face. Ahead of the face, dx is shortened by the difference; behind it, dy
         // closes the gap, or stays 0 if one dx step cannot reach the face.
         if(Math.abs(actor.getX() - edgeX) == Math.abs(actor.getY() - edgeY)) {
            actor.setDx(dx);
            actor.setDy(-dy);
         } else if(Math.abs(actor.getX() - edgeX) > Math.abs(actor.getY() - edgeY)) {
            actor.setDx(dx - (Math.abs(actor.getX() - edgeX) - Math.abs(actor.getY() - edgeY)));
            actor.setDy(-dy);
         } else {
            actor.setDx(dx);
            if(Math.abs(actor.getX() - edgeX) + dx < Math.abs(actor.getY() - edgeY)) {
               actor.setDy(0);
            } else {
               actor.setDy(Math.abs(actor.getY() - edgeY) - Math.abs(actor.getX() - edgeX) - dy);
            }
         }

         // A move ending exactly on a tile corner is shifted one pixel along each axis, off the
         // corner.
         if((actor.getX() + actor.getDx()) % this.camera.getTileWidth() == 0 && (actor.getY() + actor.getDy()) % this.camera.getTileHeight() == 0) {
            actor.setDx(actor.getDx() + 1);
            actor.setDy(actor.getDy() - 1);
            return;
         }
         break;
      }
      // Shape 2 mirrors shape 1, with the corner at the run's right end and the row's top.
      case 2: {
         int edgeX = cellX + this.camera.getTileWidth() * (1 - shape / 10);
         if(Math.abs(actor.getX() - edgeX) == Math.abs(actor.getY() - cellY)) {
            actor.setDx(-dx);
            actor.setDy(dy);
         } else if(Math.abs(actor.getX() - edgeX) > Math.abs(actor.getY() - cellY)) {
            actor.setDx(Math.abs(actor.getX() - edgeX) - Math.abs(actor.getY() - cellY) - dx);
            actor.setDy(dy);
         } else {
            actor.setDx(-dx);
            if(Math.abs(actor.getX() - edgeX) + dx < Math.abs(actor.getY() - cellY)) {
               actor.setDy(0);
            } else {
               actor.setDy(dy - (Math.abs(actor.getY() - cellY) - Math.abs(actor.getX() - edgeX)));
            }
         }

         if((actor.getX() + actor.getDx()) % this.camera.getTileWidth() == 0 && (actor.getY() + actor.getDy()) % this.camera.getTileHeight() == 0) {
            actor.setDx(actor.getDx() - 1);
            actor.setDy(actor.getDy() + 1);
            return;
         }
         break;
      }
      // Shapes 3 and 4 repeat the pattern for the two remaining corners, returning right after
      // each branch.
      case 3: {
         int edgeX = cellX - this.camera.getTileWidth() * (shape / 10);
         if(Math.abs(actor.getX() - edgeX) == Math.abs(actor.getY() - cellY)) {
            actor.setDx(dx);
            actor.setDy(dy);
            return;
         }

         if(Math.abs(actor.getX() - edgeX) > Math.abs(actor.getY() - cellY)) {
            actor.setDx(dx - (Math.abs(actor.getX() - edgeX) - Math.abs(actor.getY() - cellY)));
            actor.setDy(dy);
            return;
         }

         actor.setDx(dx);
         if(Math.abs(actor.getX() - edgeX) + dx < Math.abs(actor.getY() - cellY)) {
            actor.setDy(0);
            return;
         }

         actor.setDy(dy - (Math.abs(actor.getY() - cellY) - Math.abs(actor.getX() - edgeX)));
         return;
      }
      case 4: {
         int edgeX = cellX + this.camera.getTileWidth() * (1 - shape / 10);
         int edgeY = cellY + this.camera.getTileHeight();
         if(Math.abs(actor.getX() - edgeX) == Math.abs(actor.getY() - edgeY)) {
            actor.setDx(-dx);
            actor.setDy(-dy);
            return;
         }

         if(Math.abs(actor.getX() - edgeX) > Math.abs(actor.getY() - edgeY)) {
            actor.setDx(Math.abs(actor.getX() - edgeX) - Math.abs(actor.getY() - edgeY) - dx);
            actor.setDy(-dy);
            return;
         }

         actor.setDx(-dx);
         if(Math.abs(actor.getX() - edgeX) + dx < Math.abs(actor.getY() - edgeY)) {
            actor.setDy(0);
            return;
         }

         actor.setDy(Math.abs(actor.getY() - edgeY) - Math.abs(actor.getX() - edgeX) - dy);
         return;
      }
      // Shapes 5 and 6 move horizontally away from facing 1 and limit dy: shape 5 against
      // floorHeight measured from the cell's bottom, shape 6 against tileHeight - floorHeight
      // measured from its top.
      case 5: {
         int floorY = cellY + this.camera.getTileHeight();
         actor.setDx(actor.isFacing(1) ? -dx : dx);
         if(Math.abs(actor.getY() - floorY) + dy < this.camera.getFloorHeight()) {
            actor.setDy(-dy);
            return;
         }

         actor.setDy(Math.abs(actor.getY() - floorY) - this.camera.getFloorHeight());
         return;
      }
      case 6:
         actor.setDx(actor.isFacing(1) ? -dx : dx);
         if(Math.abs(actor.getY() - cellY) + dy < this.camera.getTileHeight() - this.camera.getFloorHeight()) {
            actor.setDy(dy);
            return;
         }

         actor.setDy(this.camera.getTileHeight() - this.camera.getFloorHeight() - Math.abs(actor.getY() - cellY));
         break;
      default:
         break;
      }

   }

   // Index of a slope tile within its run of slope tiles.
   private int slopeOffsetAt(int row, int col) {
      int offset = 0;
      int tile;
      switch(tile = this.tileId(row, col)) {
      case 21: {
         int next;
         int segment;
         if((next = this.tileId(row, col + 1)) > 31 && next < 32) {
            segment = next - 1;
         } else {
            segment = 31;
         }

         offset = segment - 31;
         break;
      }
      case 22: {
         int next;
         int segment;
         if((next = this.tileId(row, col - 1)) >= 31 && next < 31) {
            segment = next + 1;
         } else {
            segment = 31;
         }

         offset = segment - 31;
         break;
      }
      case 24: {
         int next;
         int segment;
         if((next = this.tileId(row, col + 1)) > 36 && next < 37) {
            segment = next - 1;
         } else {
            segment = 36;
         }

         offset = segment - 36;
         break;
      }
      case 25: {
         int next;
         int segment;
         if((next = this.tileId(row, col - 1)) >= 36 && next < 36) {
            segment = next + 1;
         } else {
            segment = 36;
         }

         offset = segment - 36;
         break;
      }
      case 31:
      case 32:
      case 33:
         // Numbered slope tiles give the index directly: 31 to 33 and 36 to 38 map to 0, 1 and 2,
         // and a non-slope tile gives 0.
         offset = tile - 31;
         break;
      case 36:
      case 37:
      case 38:
         offset = tile - 36;
         break;
      default:
         break;
      }

      return offset;
   }

   /**
    * Every landing in applyGravity calls this, which ends horizontal motion and marks the actor
    * grounded.
    */
   private static void stopActor(Actor actor) {
      actor.setDx(0);
      actor.setGrounded(true);
   }

   /**
    * Ground tiles: every id that isSlope accepts, plus plain ids 1 to 4, tiles 41 and 42, and
    * seven of the 101 to 120 ledge ids.
    */
   private static boolean isSolid(int tile) {
      switch(tile) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 21:
      case 22:
      case 24:
      case 25:
      case 31:
      case 32:
      case 33:
      case 36:
      case 37:
      case 38:
      case 41:
      case 42:
      case 101:
      case 102:
      case 103:
      case 108:
      case 112:
      case 119:
      case 120:
         return true;
      default:
         return false;
      }
   }

   private static boolean isSlope(int tile) {
      switch(tile) {
      case 21:
      case 22:
      case 24:
      case 25:
      case 31:
      case 32:
      case 33:
      case 36:
      case 37:
      case 38:
         return true;
      default:
         return false;
      }
   }

   /**
    * Row at the actor's y plus offset, clamped to the map; used with tileIdAt to probe above
    * (negative offset) or below (positive offset) the actor.
    */
   public final int rowAt(Actor actor, int offset) {
      offset = (actor.getY() + offset) / this.camera.getTileHeight();
      if(offset < 0) {
         offset = 0;
      }

      if(offset >= this.camera.getRows()) {
         offset = this.camera.getRows() - 1;
      }

      return offset;
   }

   private int columnAt(Actor actor, int offset) {
      offset = (actor.getX() + offset) / this.camera.getTileWidth();
      if(offset < 0) {
         offset = 0;
      }

      if(offset >= this.camera.getColumns()) {
         offset = this.camera.getColumns() - 1;
      }

      return offset;
   }

   /**
    * x offsets the column and y the row, while getTile takes the row first.
    */
   public final int tileIdAt(Actor actor, int x, int y) {
      return this.camera.getTile(this.rowAt(actor, y), this.columnAt(actor, x));
   }

   private int tileId(int row, int col) {
      return this.camera.getTile(row, col);
   }

   /**
    * Keeps a Player between the view's limits 0 and 1, then pushes any actor out of walls in its
    * move direction. Non-Player actors skip the clamp but still reach the wall scan, where tiles
    * 97 and 42, or 98 and 41, cast them to Player.
    */
   public final void updateCamera(Actor actor) {
      if(actor == null) {
         return;
      }

      if (actor instanceof Player) {
         int leftEdge  = actor.getX() - (actor.width >> 1);
         if (leftEdge < this.camera.getLimit(0)) {
            // On sloped ground the correction goes through deflect so the actor moves back along
            // the slope; elsewhere x is simply set so its half width touches the limit. Example:
            // limit 0, width 20 and x 6 give a left edge of -4, so x becomes 10.
            if (actor.isGrounded() && this.isSlope(this.tileIdAt(actor, 0, 0))) {
               actor.setDx(this.camera.getLimit(0) + (actor.width >> 1) - actor.getX());
               this.deflect(actor, Math.abs(actor.getDx()), Math.abs(actor.getDx()));
               actor.setX(actor.getX() + actor.getDx());
               actor.setY(actor.getY() + actor.getDy());
            } else {
               actor.setX(this.camera.getLimit(0) + (actor.width >> 1));
            }
         }

         int rightEdge = actor.getX() + (actor.width >> 1);
         if (rightEdge > this.camera.getLimit(1)) {
            if (actor.isGrounded() && this.isSlope(this.tileIdAt(actor, 0, 0))) {
               actor.setDx(this.camera.getLimit(1) - (actor.width >> 1) - actor.getX());
               this.deflect(actor, Math.abs(actor.getDx()), Math.abs(actor.getDx()));
               actor.setX(actor.getX() + actor.getDx());
               actor.setY(actor.getY() + actor.getDy());
            } else {
               actor.setX(this.camera.getLimit(1) - (actor.width >> 1));
            }
         }
      }

      // Rows run from the feet at y up to the head at y - hitHeight; columns run between the edge
      // now and where it was before dx.
      int currentRow   = actor.getY() / this.camera.getTileHeight();
      int previousRow  = (actor.getY() - actor.hitHeight) / this.camera.getTileHeight();

      switch(actor.getMoveDirection()) {
      case 1:
         int currentCol = actor.isFacing(2)
            ? (actor.getX() - actor.hitHalfWidth) / this.camera.getTileWidth()
            : (actor.getX() + actor.hitHalfWidth - actor.width) / this.camera.getTileWidth();

         int currentState = actor.isFacing(2)
            ? (actor.getX() - actor.getDx() - actor.hitHalfWidth) / this.camera.getTileWidth()
            : (actor.getX() - actor.getDx() + actor.hitHalfWidth - actor.width) / this.camera.getTileWidth();

         for (int row = currentRow; row >= previousRow; --row) {
            for (int col = currentCol; col <= currentState; ++col) {
               int tile = this.tileId(row, col);
               // Tiles 97 and 42 are walls on this side. The actor is placed one pixel clear of
               // the column's right edge, offset by hitHalfWidth or by width - hitHalfWidth
               // depending on facing.
               if(tile == 97 || tile == 42) {
                  // Character 29 facing 1 at tile 42 is centred in that column instead, then
                  // either grounded on a tile 3 one tile-height up in state 0, or put in state 7
                  // with an immediate return.
                  if (((Player) actor).getCharacterId() == 29 && tile == 42) {
                     if (actor.isFacing(1)) {
                        actor.setX(col * this.camera.getTileWidth() + (this.camera.getTileWidth() / 2));

                        if (this.tileIdAt(actor, 0, -this.camera.getTileHeight()) == 3) {
                           actor.setState(0);
                           actor.setY((row) * this.camera.getTileWidth() - this.camera.getFloorHeight());
                        } else {
                           actor.setState(7);
                           return;
                        }
                     } else {
                        actor.setX((col + 1) * this.camera.getTileWidth() + actor.hitHalfWidth + 1);
                     }
                  } else if (actor.isFacing(2)) {
                     actor.setX((col + 1) * this.camera.getTileWidth() + actor.hitHalfWidth + 1);
                  } else {
                     actor.setX((col + 1) * this.camera.getTileWidth() + actor.width - actor.hitHalfWidth + 1);
                  }
                  // These breaks leave only the column loop; the next row up is still scanned with
                  // the corrected x.
                  break;
               }

               // Tile 3 blocks only when y is below that row's floor line, (row + 1) * tileHeight
               // - floorHeight; an actor above that line passes over it.
               if (tile != 3 || actor.getY() <= (row + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight()) {
                  continue;
               }

               if (actor.isFacing(2)) {
                  actor.setX((col + 1) * this.camera.getTileWidth() + actor.hitHalfWidth + 1);
               } else if (!actor.isState(7)) {
                  actor.setX((col + 1) * this.camera.getTileWidth() + actor.width - actor.hitHalfWidth + 1);
               }
               break;
            }
         }
         break;

      // Direction 2 mirrors direction 1 with tiles 98, 41 and 2, scanning columns from the new
      // edge back and placing the actor one pixel left of the blocking column.
      case 2:
         int startCol = actor.isFacing(2)
            ? (actor.getX() - actor.getDx() - actor.hitHalfWidth + actor.width) / this.camera.getTileWidth()
            : (actor.getX() - actor.getDx() + actor.hitHalfWidth) / this.camera.getTileWidth();

         int startState = actor.isFacing(2)
            ? (actor.getX() - actor.hitHalfWidth + actor.width) / this.camera.getTileWidth()
            : (actor.getX() + actor.hitHalfWidth) / this.camera.getTileWidth();

         for (int row = currentRow; row >= previousRow; --row) {
            for (int col = startState; col >= startCol; --col) {
               int tile = this.tileId(row, col);
               if(tile == 98 || tile == 41) {
                  if (((Player) actor).getCharacterId() == 29 && tile == 41) {
                     actor.setX(col * this.camera.getTileWidth() + (this.camera.getTileWidth() / 2));
                     if (actor.isFacing(2)) {

                        if (this.tileIdAt(actor, 0, -this.camera.getTileHeight()) == 2) {
                           actor.setState(0);
                           actor.setY((row) * this.camera.getTileWidth() - this.camera.getFloorHeight());
                        } else {
                           actor.setState(7);
                           return;
                        }
                     } else {
                        actor.setX(col * this.camera.getTileWidth() - actor.width + actor.hitHalfWidth - 1);
                     }
                  } else if (actor.isFacing(2)) {
                     actor.setX(col * this.camera.getTileWidth() - actor.width + actor.hitHalfWidth - 1);
                  } else {
                     actor.setX(col * this.camera.getTileWidth() - actor.hitHalfWidth - 1);
                  }
                  break;
               }

               if (tile != 2 || actor.getY() <= (row + 1) * this.camera.getTileHeight() - this.camera.getFloorHeight()) {
                  continue;
               }

               if (actor.isFacing(2)) {
                  actor.setX(col * this.camera.getTileWidth() - actor.width + actor.hitHalfWidth - 1);
               } else {
                  actor.setX(col * this.camera.getTileWidth() - actor.hitHalfWidth - 1);
               }
               break;
            }
         }
         return;
      default:
         break;
      }
   }

   /**
    * Eases the view horizontally toward a fixed spot relative to the actor, chosen by facing; for
    * any other facing the view does not move.
    */
   public final void updateScroll(Actor actor, boolean smooth) {
      int distance;
      switch (actor.getFacing()) {
      case 1:
         distance = this.camera.getViewWidth() + MapView.getScrollX() - actor.getX();
         // The camera eases so an actor facing direction 1 stays 213 pixels left of the view's
         // right edge, moving at most 5 pixels a frame. Example: a gap of 216 scrolls -3.
         if (distance != 213) {
            int delta = (this.camera.getViewWidth() + MapView.getScrollX()) - (actor.getX() + 213);
            if (distance < 213) {

               if (Math.abs(delta) < 5) {
                  this.camera.scroll(Math.abs(delta), 0);
               } else {
                  this.camera.scroll(5, 0);
               }
            } else if (Math.abs(delta) < 5) {
               this.camera.scroll(-Math.abs(delta), 0);
            } else {
               this.camera.scroll(-5, 0);
            }
         }
         break;
      case 2:
         distance = actor.getX();
         // For direction 2 the target is 213 pixels right of the view's left edge, with the same
         // 5-pixel cap.
         if (distance - MapView.getScrollX() != 213) {
            // Example: actor x 300 with scroll 80 gives 300 - 213 = 87, which is 7 past the
            // scroll, so the view scrolls +5; at scroll 84 the remaining gap of 3 scrolls +3.
            distance -= 213;
            if (distance - MapView.getScrollX() < 0) {
               if (Math.abs(distance - MapView.getScrollX()) < 5) {
                  this.camera.scroll(-Math.abs(distance - MapView.getScrollX()), 0);
               } else {
                  this.camera.scroll(-5, 0);
               }
            } else if (Math.abs(distance - MapView.getScrollX()) < 5) {
               this.camera.scroll(Math.abs(distance - MapView.getScrollX()), 0);
            } else {
               this.camera.scroll(5, 0);
            }
         }
         break;
      default:
         break;
      }
   }

   public final void scrollTo(Actor actor) {
      // Positions are taken from before this frame's move, so the check sees where the actor
      // crossed the 213-pixel band. Only the part of dx beyond the band scrolls the view.
      int newY = actor.getY() - actor.getDy();
      int newX = actor.getX() - actor.getDx();
      switch (actor.getFacing()) {
      // Facing 1 keeps the band 213 from the view's right edge and facing 2 keeps it 213 from the
      // left edge. Crossing the band in the moving direction scrolls only the overshoot; for
      // facing 2, newX - scroll of 210 with dx +6 overshoots by 3, so the view scrolls 3. A move
      // that does not reach the band does not scroll; any other case, including sitting exactly on
      // the band, scrolls the full dx.
      case 1:
         if (actor.getDx() != 0) {
            if (this.camera.getViewWidth() + MapView.getScrollX() - newX < 213) {
               if (actor.isMoving(1)) {
                  if (Math.abs(actor.getDx()) > Math
                        .abs(this.camera.getViewWidth() + MapView.getScrollX() - newX - 213)) {
                     this.camera.scroll(
                           (actor.getDx() / Math.abs(actor.getDx()))
                                 * Math
                                       .abs(Math.abs(actor.getDx())
                                             - Math
                                                   .abs(this.camera.getViewWidth()
                                                         + MapView.getScrollX()
                                                         - newX - 213)), 0);
                  }
                  break;
               }
            } else if (this.camera.getViewWidth() + MapView.getScrollX() - newX > 213 && actor.isMoving(2)) {
               if (Math.abs(actor.getDx()) > Math
                     .abs(this.camera.getViewWidth() + MapView.getScrollX() - newX - 213)) {
                  this.camera.scroll((actor.getDx() / Math.abs(actor.getDx()))
                        * Math
                              .abs(Math.abs(actor.getDx())
                                    - Math
                                          .abs(this.camera.getViewWidth()
                                                + MapView.getScrollX() - newX - 213)), 0);
               }
               break;
            }
            this.camera.scroll(actor.getDx(), 0);
         }
         break;
      case 2:
         if (actor.getDx() != 0) {
            if (newX - MapView.getScrollX() < 213) {
               if (actor.isMoving(2)) {
                  if (Math.abs(actor.getDx()) > Math.abs(newX - MapView.getScrollX() - 213)) {
                     this.camera.scroll((actor.getDx() / Math.abs(actor.getDx()))
                           * Math.abs(Math.abs(actor.getDx())
                                 - Math.abs(newX - MapView.getScrollX() - 213)), 0);
                  }
                  break;
               }
            } else if (newX - MapView.getScrollX() > 213 && actor.isMoving(1)) {
               if (Math.abs(actor.getDx()) > Math.abs(newX - MapView.getScrollX() - 213)) {
                  this.camera.scroll((actor.getDx() / Math.abs(actor.getDx()))
                        * Math.abs(Math.abs(actor.getDx())
                              - Math.abs(newX - MapView.getScrollX() - 213)), 0);
               }
               break;
            }
            this.camera.scroll(actor.getDx(), 0);
         }
         break;
      default:
         break;
      }

      // Vertically the view follows the actor's centre, y minus half its height, around the view's
      // middle. Rising while below the middle, or falling while above it, scrolls only the part of
      // dy past the middle; otherwise the full dy scrolls.
      if (actor.getDy() == 0) {
         return;
      } else if (actor.getDy() < 0) {
         if ((newY - (actor.height >> 1)) - MapView.getScrollY() > this.camera.getViewHeight() >> 1) {
            if (Math.abs(actor.getDy()) > Math
                  .abs((newY - (actor.height >> 1)) - MapView.getScrollY()
                        - (this.camera.getViewHeight() >> 1))) {
               this.camera.scroll(0, (actor.getDy() / Math.abs(actor.getDy()))
                     * Math.abs(Math.abs(actor.getDy())
                           - Math
                                 .abs((newY - (actor.height >> 1)) - MapView.getScrollY()
                                       - (this.camera.getViewHeight() >> 1))));
            }
            return;
         }

      } else if ((newY - (actor.height >> 1) - MapView.getScrollY()) < (this.camera.getViewHeight() >> 1)) {
         if (Math.abs(actor.getDy()) > Math
               .abs((newY - (actor.height >> 1)) - MapView.getScrollY()
                     - (this.camera.getViewHeight() >> 1))) {
            this.camera.scroll(0, (actor.getDy() / Math.abs(actor.getDy()))
                  * Math.abs(Math.abs(actor.getDy())
                        - Math
                              .abs((newY - (actor.height >> 1)) - MapView.getScrollY()
                                    - (this.camera.getViewHeight() >> 1))));
         }

         return;
      }

      this.camera.scroll(0, actor.getDy());
   }

   /**
    * Draws the level's moving layer with flag true: map objects, the active effect, the player's
    * effects when actions are enabled, and shots last, over the rest.
    */
   public final void drawWorld(Actor actor) {
      this.renderSprites(true);
      if(GameController.activeEffect != null) {
         GameController.activeEffect.draw(MapView.getScrollX() - this.camera.getViewX(), MapView.getScrollY() - this.camera.getViewY(), true);
      }

      if(actor instanceof Player && SceneManager.isActionEnabled()) {
         ((Player)actor).drawEffects(MapView.getScrollX() - this.camera.getViewX(), MapView.getScrollY() - this.camera.getViewY());
      }

      Player.drawShots(MapView.getScrollX() - this.camera.getViewX(), MapView.getScrollY() - this.camera.getViewY());
   }

   /**
    * Like drawWorld, but passes flag through and draws the player itself instead of its effects.
    */
   public final void drawStill(Actor actor, boolean flag) {
      this.renderSprites(flag);
      if(GameController.activeEffect != null) {
         GameController.activeEffect.draw(MapView.getScrollX() - this.camera.getViewX(), MapView.getScrollY() - this.camera.getViewY(), flag);
      }

      if(actor instanceof Player) {
         ((Player)actor).draw(MapView.getScrollX() - this.camera.getViewX(), MapView.getScrollY() - this.camera.getViewY(), flag);
      }

      Player.drawShots(MapView.getScrollX() - this.camera.getViewX(), MapView.getScrollY() - this.camera.getViewY());
   }

   /**
    * Passes the offset straight to the view, with no clamping or easing here.
    */
   public final void moveCamera(int x, int y) {
      this.camera.scroll(x, y);
   }

   /**
    * Vertical-only follow for a player, using the same rule as the end of scrollTo with the
    * position from before this frame's dy. Example: view height 360, player height 40, previous y
    * 205, scroll 0 and dy -10 put the centre 5 past the middle at 185, so the view scrolls -5.
    */
   public final void clampPlayer(Player player) {
      if(player.getDy() == 0) {
         return;
      } else {
         int prevY = player.getY() - player.getDy();
         if(player.getDy() < 0) {
            if(prevY - (player.height >> 1) - MapView.getScrollY() > this.camera.getViewHeight() >> 1) {
               if(Math.abs(player.getDy()) > Math.abs(prevY - (player.height >> 1) - MapView.getScrollY() - (this.camera.getViewHeight() >> 1))) {
                  this.camera.scroll(0, player.getDy() / Math.abs(player.getDy()) * Math.abs(Math.abs(player.getDy()) - Math.abs(prevY - (player.height >> 1) - MapView.getScrollY() - (this.camera.getViewHeight() >> 1))));
               }

               return;
            }
         } else if(prevY - (player.height >> 1) - MapView.getScrollY() < this.camera.getViewHeight() >> 1) {
            if(Math.abs(player.getDy()) > Math.abs(prevY - (player.height >> 1) - MapView.getScrollY() - (this.camera.getViewHeight() >> 1))) {
               this.camera.scroll(0, player.getDy() / Math.abs(player.getDy()) * Math.abs(Math.abs(player.getDy()) - Math.abs(prevY - (player.height >> 1) - MapView.getScrollY() - (this.camera.getViewHeight() >> 1))));
            }

            return;
         }

         this.camera.scroll(0, player.getDy());
         return;
      }
   }
}
