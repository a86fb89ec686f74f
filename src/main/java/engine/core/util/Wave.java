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
     * Height of one text row of the given font plus the gap below it.
     */
    public static int offset(boolean font, int pad)
    {
        return DataStore.lineHeight( font ) + pad;
    }
}
