/*
 * Holds a two-color table, pure red then pure green, and an on/off flag that starts off.
 */
package app.scene;

public final class Palette
{
    /** 颜色表 */
    public final static int colors[] = {
            0xff0000, 0x00ff00
    };

    public static boolean enabled = false;
}
