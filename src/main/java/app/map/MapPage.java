package app.map;

import app.core.GameCanvas;

/**
 * One map as loaded from the "mapdata" record base + index, with its nested layers (slots by
 * record number) and the collision grid of "mapattr" record base + index.
 */
public final class MapPage
{
  protected MapLayer[] layers;
  protected int entryCounter;
  protected MapView view;
  private final int base;
  private final int index;
  private MapLayer root;

  public MapPage(int base, int index, int capacity, MapView view) {
    this.base = base;
    this.index = index;
    this.view = view;
    layers = new MapLayer[capacity];
  }

  public void load() {
    root = layers[index] = new MapLayer(index, this);
    root.loadMap(base, index);
    root.loadAttributes(base + index);
  }

  public void release() {
    for (int i = 0; i < layers.length; i++) {
      if (layers[i] != null) {
        layers[i].reset();
        layers[i] = null;
      }
    }
  }

  /** Fills the view with the background colour, then draws the map with its origin at x, y. */
  public void draw(int x, int y) {
    GameCanvas.graphics.setColor(root.color);
    GameCanvas.graphics.fillRect(view.getViewX(), view.getViewY(), view.getViewWidth(), view.getViewHeight());
    root.draw(x, y);
  }

  public void paint(int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
    root.drawRegion(x, y, clipX, clipY, clipWidth, clipHeight);
  }

  /** The background colour. */
  public int getBackgroundColor() {
    return root.color;
  }

  public int getCell(int row, int col) {
    return root.getAttr(row, col);
  }

  public int getCellWidth() {
    return root.getCellWidth();
  }

  public int getCellHeight() {
    return root.getCellHeight();
  }

  public int getCols() {
    return root.getColCount();
  }

  public int getRows() {
    return root.getRowCount();
  }

  public int getWidth() {
    return root.getWidth();
  }

  public int getHeight() {
    return root.getHeight();
  }

  public int[][] getEntries() {
    return root.getEntries();
  }
}
