package engine.core.ui;

import app.core.GameCanvas;

/**
 * A grid of rows and columns with one selected cell; the listener draws the cells.
 */
public final class ListMenu
{
    private final int listId;
    private final int rows;
    private final int cols;
    private ListListener listener;
    private int x;
    private int y;
    private int width;
    private int height;
    private int style = 1;
    private int selected;
    private int top;
    private int highlightColor = -1;

    public ListMenu(int listId, int rows, int cols, ListListener listener)
    {
        this.listId = listId;
        this.rows = rows;
        this.cols = cols;
        this.listener = listener;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Number of rows the bounds hold; each row is height / style pixels high.
     */
    public void setStyle(int style)
    {
        this.style = style;
    }

    /**
     * Colour painted under the selected cell before the listener draws it.
     */
    public void setHighlightColor(int color)
    {
        highlightColor = color;
    }

    /**
     * Selects cell i (row * cols + column) and scrolls so that its row is shown.
     */
    public void select(int i)
    {
        selected = i;
        int row = i / cols;
        if( row < top )
            top = row;
        if( row >= top + getVisibleRows() )
            top = row - getVisibleRows() + 1;
    }

    public int getSelected()
    {
        return selected;
    }

    public int getCount()
    {
        return rows * cols;
    }

    public int getVisibleRows()
    {
        return Math.min( style, rows );
    }

    public int getScrollTop()
    {
        return top;
    }

    public boolean canScrollUp()
    {
        return top > 0;
    }

    public boolean canScrollDown()
    {
        return top + getVisibleRows() < rows;
    }

    /**
     * Arrow keys move the selection by a row or a column and stop at the edges.
     */
    public void handleKey(int code)
    {
        int next = selected;
        switch( code )
        {
        case -1:
        case 50:
            next -= cols;
            break;

        case -2:
        case 56:
            next += cols;
            break;

        case -3:
        case 52:
            if( selected % cols > 0 )
                next--;
            break;

        case -4:
        case 54:
            if( selected % cols < cols - 1 )
                next++;
            break;
        }
        if( next >= 0 && next < getCount() )
            select( next );
    }

    /**
     * Hands each shown cell to the listener, top row first.
     */
    public void paint()
    {
        int cellW = width / cols;
        int cellH = height / style;
        for( int r = top; r < top + getVisibleRows(); r++ )
            for( int c = 0; c < cols; c++ )
            {
                int cx = x + c * cellW;
                int cy = y + ( r - top ) * cellH;
                boolean isSelected = r * cols + c == selected;
                if( isSelected && highlightColor >= 0 )
                {
                    GameCanvas.graphics.setColor( highlightColor );
                    GameCanvas.graphics.fillRect( cx, cy, cellW, cellH );
                }
                listener.drawListItem( cx, cy, cellW, cellH, r, c, isSelected, listId, style );
            }
    }

    public void dispose()
    {
        listener = null;
    }
}
