/*
 * Holds the byte type of one event listed in a SceneData entry.
 */
package core.engine.scene;

public final class SceneEvent
{
    public byte type;
}
