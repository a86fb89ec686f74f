/*
 * Holds the visible map page and its scroll position, and turns the page's entries into game
 * objects. layout releases the previous page, loads a new MapPage and records scroll bounds. It
 * then makes two passes over the entries: the first sets the walk start and the exit and counts
 * buttons and effects, the second builds them into arrays of that size. The scroll offsets are
 * static, so toLocalX/Y, getScrollX/Y and every instance share one position. render draws the page
 * shifted by that scroll.
 */
package app.map;

import app.game.world.actor.Button;
import app.game.world.actor.Effect;
import app.scene.BattleScene;
import app.scene.GameController;
import app.tutorial.SaveManager;

public final class MapView
{
  private int state;
  private static int scrollX;
  private static int scrollY;
  private int viewX;
  private int viewY;
  private int viewHeight;
  private int viewWidth;
  private MapPage page;
  /**
   * Left, right, top and bottom limits set by layout and read through getLimit.
   */
  private int[] bounds = new int[4];
  public boolean useOverrideSize = false;
  private int overrideWidth;
  private int overrideHeight;
  private static final int[] defaultPage = { 0 };

  /**
   * Set when an entry of type 3 appears; isCleared and hasExitScript report it.
   */
  private boolean scrollable = false;

  /**
   * Map ids searched with BattleScene.indexOf; the position found indexes the SaveManager arrays
   * in layout.
   */
  public static int[] groupA = { 2, 5, 5, 15, 19, 27, 31, 32, 37 };
  public static int[] groupB = { 10, 11, 21, 22, 28, 34 };
  public static int[] groupC = { 4, 7, 13, 17, 24, 29 };
  public int walkX;
  public int walkY;
  public int nextMap;
  public Button[] enemies;
  public Effect[] chests;
  public Effect exit;

  public final void setOverrideSize(int width, int height)
  {
    overrideWidth = width;
    overrideHeight = height;
  }

  public MapView() {
    setScroll(0, 0);

    int[] view = { 0, 0, 640, 360 };
    viewX = view[0];
    viewY = view[1];
    viewWidth = view[2];
    viewHeight = view[3];
  }

  /**
   * Loads a page without replacing the current one and without touching scroll, bounds or entries.
   */
  public final MapPage createPage(int id, int index) {
    MapPage created;
    (created = new MapPage(defaultPage[0], index, 110, this)).load();
    return created;
  }

  public final void layout(int id, int index) {
    setScroll(0, 0);

    if (page != null) {
      page.release();
      page = null;
    }

    page = new MapPage(defaultPage[0], index, 110, this);
    page.load();
    // The limits are 5 from the left and 10 short of the right edge; the top is 0 and the bottom
    // is the page height.
    int right = page.getWidth() - 10;
    int bottom = page.getHeight();
    bounds[0] = 5;
    bounds[1] = right;
    bounds[2] = 0;
    bounds[3] = bottom;
    int[][] entries = page.getEntries();
    int buttonCount = 0;
    int effectCount = 0;
    scrollable = false;
    // First pass: the counts must be known before the enemies and chests arrays can be allocated.
    for (int n = 0; n < entries.length; n++) {
      int type = entries[n][2];
      int x = entries[n][0];
      int y = entries[n][1];
      switch (type) {
      case 0:
        walkX = (x + 7);
        walkY = (y + 7);
        break;
      case 1:
        exit = new Effect(14, x, y + 23);
        nextMap = entries[n][3];
        break;
      case 3:
        scrollable = true;
        // falls through: also counted as a button
      case 4:
        buttonCount++;
        break;
      case 5:
        effectCount++;
        break;
      default:
        break;
      }

    }

    enemies = new Button[buttonCount];
    chests = new Effect[effectCount];
    int buttonIndex = 0;
    int effectIndex = 0;

    for (int n = 0; n < entries.length; n++)
    {
      int type = entries[n][2];
      int value = entries[n][3];
      int x = entries[n][0];
      int y = entries[n][1];
      switch (type)
      {
      case 3:
      case 4:
        // Mode 0 faces 2 and any other mode faces 1; type 3 buttons must be killed.
        enemies[buttonIndex] = new Button(value - 2, x, y, this);
        enemies[buttonIndex].setFacing(entries[n][5] == 0 ? 2 : 1);
        enemies[buttonIndex].setMustKill(type == 3);
        buttonIndex++;
        break;
      case 5:
      {
        int found;
        // no effect is placed when its flag or counter is already set
        if (((GameController.skillFlags[1] == 1) && (value - 1 == 6))
            || ((GameController.skillFlags[2] == 1) && (value - 1 == 7))
            || ((GameController.itemFlags[2] == 1) && (value - 1 == 8))
            || ((GameController.itemFlags[1] == 1) && (value - 1 == 9))
            || ((value - 1 == 5)
                ? ((found = BattleScene.indexOf(groupA, GameController.mapId)) >= 0) && (SaveManager.stageFlags[found] != 0)
                : ((value - 1 != 2) && (value - 1 != 102))
                    ? ((value - 1 == 3) || (value - 1 == 103))
                        && ((found = BattleScene.indexOf(groupB, GameController.mapId)) >= 0) && (SaveManager.stageCounts[found] != 0)
                    : ((found = BattleScene.indexOf(groupC, GameController.mapId)) >= 0) && (SaveManager.extraCounts[found] != 0)))
        {
          break;
        }
        chests[effectIndex] = new Effect(value - 1, x, y);

        effectIndex++;
        break;
      }
      default:
        break;
      }
    }
  }

  public final int getLimit(int index)
  {
    return bounds[index];
  }

  public final void render() {
    // With viewX 0 and scrollX 100, the page is drawn at x = -100.
    page.draw(viewX - scrollX, viewY - scrollY);
  }

  public final boolean isReady() {
    // With no enemies loaded it reports ready; otherwise it is false while any enemy is busy.
    if (enemies == null) {
      System.out.println(" np null");
      return true;
    }
    for (int i = 0; i < enemies.length; i++) {
      if ((enemies[i] != null) && (enemies[i].isBusy())) {
        return false;
      }
    }

    return true;
  }

  public final boolean isCleared()
  {
    // Only maps with a type 3 entry wait for the enemies; all others count as cleared at once.
    if (scrollable) {
      return isReady();
    }
    return true;
  }

  public static int toLocalX(int x)
  {
    return x - scrollX;
  }

  public static int toLocalY(int y)
  {
    return y - scrollY;
  }

  public final void scroll(int dx, int dy)
  {
    // Clamps to the map size: width 1000 with viewWidth 640 caps scrollX at 360, so 300 plus 100
    // becomes 360.
    if ((scrollX += dx) < 0) {
      scrollX = 0;
    }
    if (scrollX + viewWidth > getWidth()) {
      scrollX = (getWidth() - viewWidth);
    }
    if ((scrollY += dy) < 0) {
      scrollY = 0;
    }
    if (scrollY + viewHeight > getHeight())
      scrollY = (getHeight() - viewHeight);
  }

  public final int getTile(int row, int col) {
    return page.getCell(row, col);
  }

  public final int getColumns() {
    return page.getCols();
  }

  public final int getRows() {
    return page.getRows();
  }

  public final int getTileWidth() {
    return page.getCellWidth();
  }

  public final int getTileHeight() {
    return page.getCellHeight();
  }

  /** Height of a floor's surface above the bottom of its cell: the whole cell. */
  public final int getFloorHeight() {
    return getTileHeight();
  }

  public final int getWidth()
  {
    // While useOverrideSize, scroll clamping uses the override size.
    if (useOverrideSize) {
      return overrideWidth;
    }
    return page.getWidth();
  }

  public final int getHeight()
  {
    if (useOverrideSize) {
      return overrideHeight;
    }
    return page.getHeight();
  }

  public static int getScrollX() {
    return scrollX;
  }

  public static int getScrollY() {
    return scrollY;
  }

  public final void setScroll(int x, int y) {
    // Writes the static offsets, so this moves the scroll seen by every instance.
    scrollX = x;
    scrollY = y;
  }

  public final int getViewX() {
    return viewX;
  }

  public final int getViewY() {
    return viewY;
  }

  public final int getViewHeight() {
    return viewHeight;
  }

  public final int getViewWidth() {
    return viewWidth;
  }

  public final int getState() {
    return state;
  }

  public final void setState(int value) {
    state = value;
  }

  public final boolean hasExitScript()
  {
    return scrollable;
  }
}
