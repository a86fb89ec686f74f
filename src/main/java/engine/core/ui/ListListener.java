package engine.core.ui;

/**
 * Draws the cells of a {@link ListMenu}.
 */
public interface ListListener
{
    void drawListItem(int x, int y, int width, int height, int row, int column, boolean selected, int listId, int style);
}
