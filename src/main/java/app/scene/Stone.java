package app.scene;

/**
 * One slate of the 3 x 3 slate puzzle: its kind (0..8, -1 none yet) and its rotation (0..3).
 */
public final class Stone
{
    private int kind = -1;
    private int color;

    public int getKind()
    {
        return kind;
    }

    public void setKind(int kind)
    {
        this.kind = kind;
    }

    /**
     * Rotation in quarter turns.
     */
    public int getColor()
    {
        return color;
    }

    public void setColor(int color)
    {
        this.color = color;
    }
}
