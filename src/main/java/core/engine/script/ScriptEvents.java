package core.engine.script;

/**
 * Script variables, read by scripts through var(id). Ids in use: 0 battle result, 1 answer of the
 * last script message box (1 yes, 0 no), 3 difficulty, 21 current task, 22 task done.
 */
public final class ScriptEvents
{
    private static final int[] values = new int[32];

    /** Index -1 writes the variable itself, the only form the game uses. */
    public static void set(int id, int index, int value)
    {
        values[id] = value;
    }

    public static void trigger(int id, int index, int value)
    {
        set(id, index, value);
    }

    public static int get(int id)
    {
        return values[id];
    }
}
