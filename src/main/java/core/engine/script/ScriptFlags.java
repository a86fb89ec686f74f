package core.engine.script;

public final class ScriptFlags
{
    /** While false, every script command is ignored. */
    public static boolean enabled = true;
}
