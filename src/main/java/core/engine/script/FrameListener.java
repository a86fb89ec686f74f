package core.engine.script;

/**
 * Receives the commands a script issues through cmd(code, ...); the arguments are read back with
 * ScriptHost.readArg.
 */
public interface FrameListener
{
    void runCommand(int code);

    /** Called when a script has ended or was stopped. */
    void onScriptEnd();
}
