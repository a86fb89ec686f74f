package engine.core.util;

import app.core.DataStore;

/**
 * Row steps of stacked text rows.
 */
public final class Wave
{
    private Wave()
    {
    }

    /**
     * Height of one text row, spaced or not, plus the gap below it.
     */
    public static int offset(boolean spaced, int pad)
    {
        return DataStore.lineHeight( spaced ) + pad;
    }
}
