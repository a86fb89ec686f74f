package app.scene;

/**
 * A box on the map: x, y is the top-left corner, w, h the size.
 */
public final class Rect {
    public int x;
    public int y;
    public int w;
    public int h;

    public Rect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** True when the boxes overlap; touching edges do not count. */
    public static boolean intersects(Rect a, Rect b) {
        return a.x < b.x + b.w && b.x < a.x + a.w && a.y < b.y + b.h && b.y < a.y + a.h;
    }
}
