package core.engine.scene;

import app.scene.Rect;

/** A map area in 20-pixel tiles; bounds holds the same area in world pixels. */
public final class SceneArea
{
    public byte id;
    public byte y1;
    public byte y2;
    public byte x1;
    public byte x2;
    public byte flag;
    public Rect bounds;
}
