/*
 * Loads one map layer from the "mapdata" pack. A layer holds a list of placed blocks, each either
 * a frame from a numbered tile pack or a reference to another layer of the same page, plus an
 * optional grid of background cells. loadMap reads the record and then loads each referenced layer
 * into page.layers, so it must run before drawRegion, getEntries or countEntries reach nested
 * layers. drawRegion paints visible cells first, then blocks, recursing into nested layers.
 * getEntries flattens marked blocks of this and nested layers, and loadAttributes fills the
 * attribute grid behind getAttr and the cell-size getters.
 */
package app.map;

import app.res.PackFile;

import java.io.DataInputStream;

public final class MapLayer
{
  private MapPage page;
  protected int color;
  /**
   * Per block, the tile pack index handed to getBin when the block is drawn as a frame.
   */
  private int[] kinds;
  private int[] offsetX;
  private int[] offsetY;
  private int[] indices;
  /**
   * Per block, the extra byte read only when the block's type is not -1, otherwise -1; getEntries
   * later replaces it with the page's entry counter.
   */
  private int[] ids;
  /**
   * Per block, an unsigned 16-bit word: bit 15 marks a nested layer, bits 12 to 14 hold the draw
   * mode, and the low 10 bits hold the frame or the nested layer index.
   */
  private int[] flags;
  private int[] counts;
  /**
   * Per block, a signed byte; -1 marks a plain drawn block, and any other value makes the block an
   * entry.
   */
  private int[] types;
  private int[] attrs;
  private int attrCols;
  private int attrRows;
  private int attrCount;
  /**
   * Counts blocks whose type is not -1; it sizes indices and seeds countEntries.
   */
  private int extraCount = 0;
  private int width;
  private int height;
  private int cols;
  private int rows;
  private int cellWidth;
  private int cellHeight;
  protected int blockCount;
  /**
   * Per grid cell in row-major order, the frame to draw or -1 for an empty cell.
   */
  private int[] cellFrames;
  private int[] cellModes;
  private int[] cellBins;
  private int cellCount;
  /**
   * Tile packs opened on first use and shared by every layer until releaseAll.
   */
  private static PackFile[] bins;

  protected MapLayer(int index, MapPage page) {
    this.page = page;
  }

  protected final void reset() { blockCount = 0;
    width = 0;
    height = 0;
    color = 0;
    flags = null;
    kinds = null;
    offsetX = null;
    offsetY = null;
    page = null;
    types = null;
    attrs = null;
    extraCount = 0;
    indices = null;
    counts = null;
    rows = 0;
    cols = 0;
    cellCount = 0; }

  protected final int getWidth() {
    return width;
  }

  protected final int getHeight() {
    return height;
  }

  protected final void draw(int x, int y)
  {
    drawRegion(x, y, page.view.getViewX(), page.view.getViewY(), page.view.getViewWidth(), page.view.getViewHeight());
  }

  protected final void drawRegion(int x, int y, int clipX, int clipY, int clipWidth, int clipHeight)
  {
    int firstRow;
    int lastRow;
    int firstCol;
    int lastCol;
    if (cellCount != 0) {
      firstRow = (clipY - y) / cellHeight;
      // Rounds the far edge up to the cell that holds it: with clipY - y = 0 and cellHeight 20, a
      // clip height of 360 gives lastRow 17, while 365 leaves remainder 5 and gives 18.
      lastRow = (clipY + clipHeight - y) / cellHeight + (((clipY + clipHeight - y) % cellHeight > 0) ? 0 : -1);
      firstCol = (clipX - x) / cellWidth;
      lastCol = (clipX + clipWidth - x) / cellWidth + (((clipX + clipWidth - x) % cellWidth > 0) ? 0 : -1);
      if (firstRow < 0) {
        firstRow = 0;
      }
      if (lastRow >= height / cellHeight) {
        lastRow = height / cellHeight - 1;
      }
      if (firstCol < 0) {
        firstCol = 0;
      }
      if (lastCol >= width / cellWidth) {
        lastCol = width / cellWidth - 1;
      }

      for (int row = firstRow; row <= lastRow; row++)
        for (int col = firstCol; col <= lastCol; col++)
          if (cellFrames[(row * cols + col)] >= 0)
          {
            PackFile bin;
            if ((bin = getBin(cellBins[(row * cols + col)])) == null) {
              System.out.println("bin is null  " + cellBins[(row * cols + col)]);
            } else {
              bin.select(cellFrames[(row * cols + col)]);
              bin.drawFrame(x + cellWidth * col, y + row * cellHeight, 20, cellModes[(row * cols + col)]);
            }
          }
    }
    // Blocks are drawn from the last index down to 0, so block 0 ends up on top.
    for (int block = blockCount - 1; block >= 0; block--)
    {
      int frame = flags[block] & 0x3FF;
      if (kinds[block] < 7)
      {
        // bit 15 marks a nested layer, otherwise the block is a single frame
        if ((flags[block] >> 15 & 0x1) > 0) {
          // Type 99 hides a nested layer; the nested layer's own width and height decide whether
          // it is visible.
          if ((types[block] != 99) && (intersects(clipX, clipY, clipWidth, clipHeight, x + offsetX[block], y + offsetY[block], page.layers[frame].width, page.layers[frame].height))) {
            page.layers[frame].drawRegion(x + offsetX[block], y + offsetY[block], clipX, clipY, clipWidth, clipHeight);
          }
        } else
        {
          PackFile bin;
          // Only blocks with type -1 are drawn here; blocks with other types are handed out
          // through getEntries instead.
          if ((types[block] == -1) && ((bin = getBin(kinds[block])) != null)) {
            bin.select(frame);
            int blockX = x + offsetX[block];
            int blockY = y + offsetY[block];
            int mode;
            int frameWidth;
            int frameHeight;

            // Modes 0 to 3 swap the frame's width and height for the visibility test and modes 4
            // to 7 keep them; flags 0x2005 give mode 2 and frame 5, tested with the sizes swapped.
            if (((mode = flags[block] >> 12 & 0x7) != 0) && (mode != 2) && (mode != 3) && (mode != 1))
            {
              frameWidth = bin.getFrameWidth(frame);
              frameHeight = bin.getFrameHeight(frame);
            } else {
              frameWidth = bin.getFrameHeight(frame);
              frameHeight = bin.getFrameWidth(frame);
            }
            if (intersects(clipX, clipY, clipWidth, clipHeight, blockX, blockY, frameWidth, frameHeight)) {
              bin.drawFrame(blockX, blockY, 20, mode);
            }
          }
        }
      }
    }
  }

  /**
   * Half-open overlap test, so edges that only touch don't count: a at (0,0,10,10) and b at
   * (10,0,5,5) fail on 10 < 10. A size of zero or less in either rectangle gives false.
   */
  private static boolean intersects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) { if ((aw > 0) && (ah > 0) && (bw > 0) && (bh > 0)) {
      return (ax < bx + bw) && (bx < ax + aw) && (ay < by + bh) && (by < ay + ah);
    }
    return false;
  }

  /**
   * Reads record id + start; nested layers are later read from record id plus their own layer
   * index.
   */
  protected final void loadMap(int id, int start)
  {
    DataInputStream stream = null;
    try {
      PackFile pack = PackFile.open("mapdata", -1);

      System.out.println(" offset + index=" + (id + start));
      stream = pack.openStream(id + start);
      blockCount = stream.readUnsignedByte();
      width = stream.readUnsignedShort();
      height = stream.readUnsignedShort();
      // Only the low 24 bits of the colour word are kept.
      color = (stream.readInt() & 0xFFFFFF);
      flags = new int[blockCount];
      kinds = new int[blockCount];
      types = new int[blockCount];
      counts = new int[blockCount];
      offsetX = new int[blockCount];
      offsetY = new int[blockCount];
      ids = new int[blockCount];

      for (int i = 0; i < blockCount; i++) {
        flags[i] = stream.readUnsignedShort();
        kinds[i] = stream.readUnsignedByte();
        types[i] = stream.readByte();
        ids[i] = -1;
        // The id byte is present only for entry blocks, so block records vary in length.
        if (types[i] != -1) {
          ids[i] = stream.readByte();
          extraCount += 1;
        }
        offsetX[i] = stream.readShort();
        offsetY[i] = stream.readShort();
        counts[i] = 0;
      }

      int cellTotal = stream.readUnsignedShort();
      System.out.println("当前子组合地图块的个数:" + cellTotal + " id=" + id + "  start=" + start);

      cellWidth = 0;
      cellHeight = 0;
      cols = 0;
      rows = 0;
      byte loadType = 0;
      // With no cells listed, cols and rows stay 0, so cellCount is 0 and drawRegion skips the
      // grid; the cell size still defaults to 20.
      if (cellTotal > 0) {
        loadType = stream.readByte();

        cellWidth = stream.readUnsignedByte();
        cellHeight = stream.readUnsignedByte();
        System.out.println("load type:" + loadType + " CellW:" + cellWidth + " CellH:" + cellHeight);
        // Rounds up so a partial cell gets a column: width 650 with cellWidth 20 gives 32,
        // remainder 10, so 33.
        cols = (width / cellWidth);
        if (width % cellWidth != 0) {
          cols += 1;
        }
        rows = (height / cellHeight);
        if (height % cellHeight != 0) {
          rows += 1;
        }
      } else {
        cellWidth = 20;
        cellHeight = 20;
      }
      cellCount = (cols * rows);
      cellFrames = new int[cellCount];
      cellBins = new int[cellCount];
      cellModes = new int[cellCount];

      for (int i = 0; i < cellCount; i++) {
        cellFrames[i] = -1;
      }

      // type 0 lists only the used cells, otherwise every cell is stored
      if (loadType == 0) {
        for (int i = 0; i < cellTotal; i++) {
          int cell = stream.readUnsignedShort();
          // Bits 12 to 14 hold the mode and the low 12 bits the frame: 0x3005 gives mode 3, frame 5. A
          // bin byte follows that picks the pack file.
          cellFrames[cell] = stream.readUnsignedShort();
          cellModes[cell] = (cellFrames[cell] >> 12 & 0x7);
          cellFrames[cell] &= 4095;
          cellBins[cell] = stream.readUnsignedByte();
        }
      }
      else {
        for (int i = 0; i < cellCount; i++) {
          cellFrames[i] = stream.readUnsignedShort();
          // 65535 marks an empty cell, and no bin byte follows it.
          if (cellFrames[i] == 65535) {
            cellFrames[i] = -1;
          } else {
            cellModes[i] = (cellFrames[i] >> 12 & 0x7);
            cellFrames[i] &= 4095;
            cellBins[i] = stream.readUnsignedByte();
          }
        }
      }
      stream.close();
      int next = 0;
      // Collects the positions of entry blocks in block order.
      indices = new int[extraCount];
      for (int i = 0; i < blockCount; i++)
        if (types[i] != -1) {
          indices[next] = i;
          next++;
        }
    }
    catch (Exception e) {
      // A read error is only printed; the layer keeps what was read and the nested-layer pass
      // below still runs.
      e.printStackTrace();
      System.out.println(e.getMessage() + " index:" + start);
      close(stream);
    }

    // Nested layers load only when their slot in page.layers is empty, so a layer used by several
    // blocks loads once and the recursion stops at layers already loaded.
    for (int i = 0; i < blockCount; i++) {
      int flag;
      if ((flag = flags[i]) >> 15 == 1)
      {
        System.out.println(" picTmp & 0x3ff=" + (flag & 0x3FF) + "  i=" + i);
        if (page.layers[(flag & 0x3FF)] == null) {
          page.layers[(flag & 0x3FF)] = new MapLayer(flag & 0x3FF, page);
          page.layers[(flag & 0x3FF)].loadMap(id, flag & 0x3FF);
        }
      }
    }
  }

  /**
   * Layout: a byte (>0 when present), u16 rows, u16 cols,
   * u16 count, then that many (u16 cell, byte value) pairs. Unlisted cells read -1.
   */
  protected final void loadAttributes(int index) {
    DataInputStream stream = null;
    try {
      PackFile pack = PackFile.open("mapattr", -1);
      stream = pack.openStream(index);
      // A first byte of zero or less means the layer has no attributes and leaves attrs unset.
      if (stream.readByte() > 0) {
        attrRows = stream.readUnsignedShort();
        attrCols = stream.readUnsignedShort();
        attrCount = (attrRows * attrCols);
        attrs = new int[attrCount];

        for (int i = 0; i < attrs.length; i++) {
          attrs[i] = -1;
        }
        int total = stream.readUnsignedShort();
        for (int i = 0; i < total; i++) {
          int cell = stream.readUnsignedShort();
          // The value is a signed byte, so stored values above 127 read back negative.
          attrs[cell] = stream.readByte();
        }
      }
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(e.getMessage() + " index:" + index);
      close(stream);
    }
  }

  /** Closes a stream that a read error left open. */
  private static void close(DataInputStream stream) {
    try {
      if (stream != null) {
        stream.close();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Each entry is {x, y, type, id, frame bits, mode}. A nested layer's entries are inserted where
   * its block falls, as the child returns them, with the child's own coordinates.
   */
  protected final int[][] getEntries() {
    int[][] entries = new int[countEntries()][];
    int count = 0;
    for (int block = blockCount - 1; block >= 0; block--) {
      if ((flags[block] >> 15 & 0x1) > 0)
      {
        int[][] childEntries = page.layers[(flags[block] & 0x3FF)].getEntries();
        for (int i = 0; i < childEntries.length; i++) {
          entries[count] = childEntries[i];
          count++;
        }
      }
      if (types[block] != -1) {
        entries[count] = new int[] {
          offsetX[block], offsetY[block], types[block], ids[block], flags[block] & 0x3FF, flags[block] >> 12 & 0x7 };

        // After copying, the id is replaced by the page's counter cut to a byte, so a second call
        // returns those numbers rather than the loaded ids.
        ids[block] = (byte)page.entryCounter;
        page.entryCounter += 1;
        count++;
      }
    }

    return entries;
  }

  /**
   * Must match getEntries' count so its array fills exactly; it recurses through nested layers the
   * same way.
   */
  private int countEntries() {
    int count = extraCount;
    for (int i = 0; i < blockCount; i++) {
      if (flags[i] >> 15 == 1) {
        count += page.layers[(flags[i] & 0x3FF)].countEntries();
      }
    }

    return count;
  }

  /**
   * Returns -1 when there is no attribute grid or the cell lies outside it.
   */
  protected final int getAttr(int row, int col) {
    if ((attrs == null) || (attrs.length <= 0)) {
      return -1;
    }
    if ((row < 0) || (row >= attrRows)) {
      return -1;
    }
    if ((col < 0) || (col >= attrCols)) {
      return -1;
    }
    // Row-major: with attrCols 10, row 2 col 3 is index 23.
    return attrs[(row * attrCols + col)];
  }

  protected final int getRowCount() {
    // Uses the attribute grid's cell size: height 360 with 18 attribute rows gives a cell height
    // of 20 and 18 rows.
    return height / getCellHeight();
  }

  protected final int getColCount() {
    return width / getCellWidth();
  }

  protected final int getCellWidth() {
    // Falls back to 20 when no attribute grid was loaded.
    if (attrCols == 0) {
      return 20;
    }
    return width / attrCols;
  }

  protected final int getCellHeight() {
    if (attrRows == 0) {
      return 20;
    }
    return height / attrRows;
  }

  /**
   * Releases and clears each cached pack; getBin reopens them on the next draw.
   */
  public static void releaseAll() {
    if (bins == null) {
      return;
    }
    for (int i = 0; i < bins.length; i++)
      if (bins[i] != null) {
        bins[i].release(true);
        bins[i] = null;
      }
  }

  private static PackFile getBin(int index)
  {
    // Indices above 7 return null, so blocks and cells with a higher pack index draw nothing.
    if (index > 7) {
      return null;
    }
    if (bins == null) {
      bins = new PackFile[8];
    }
    if (bins[index] == null) {
      if (index < 10) {
        bins[index] = PackFile.open("map0" + index, -1);
      }
      else
        bins[index] = PackFile.open("map" + index, -1);
    }
    return bins[index];
  }
}
