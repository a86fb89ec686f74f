package core.engine.scene;

/** One entry of the "scene" pack: paths, events and the interactive areas of a map. */
public final class SceneData
{
    public int count;
    public int eventCount;
    public int areaCount;
    public short[] ids;
    public short[][] paths;
    public SceneEvent[] events;
    public SceneArea[] areas;
}
