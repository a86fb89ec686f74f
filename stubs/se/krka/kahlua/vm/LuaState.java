package se.krka.kahlua.vm;

import java.io.InputStream;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaThread;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * Stand-in for the Kahlua Lua VM (se.krka.kahlua) that the game's scripts were written for, which
 * is not served. It holds getbWait() and what core.engine.script.ScriptHost calls, and hands the
 * work on to LuaJ 3.0.1. Scripts are Lua source. The current script runs as a coroutine that parks
 * in pause() and goes on when run() is called again.
 */
public final class LuaState
{
    private static boolean bWait;
    private final Globals globals = JsePlatform.standardGlobals();
    private LuaThread thread;

    /** True while the current script is parked in a wait. */
    public static boolean getbWait()
    {
        return bWait;
    }

    public void setGlobal(String name, LuaValue value)
    {
        globals.set(name, value);
    }

    /** Runs a chunk of Lua source; it defines the script's functions. */
    public void load(InputStream in)
    {
        globals.load(in, "script", "bt", globals).call();
    }

    /** Makes a call such as "area_3()" the current script; run() starts it. */
    public void start(String call)
    {
        thread = new LuaThread(globals, globals.load(call, "=" + call));
        bWait = false;
    }

    /** Runs the current script until it waits or ends. Returns false once it has ended. */
    public boolean run()
    {
        LuaThread t = thread;
        bWait = false;
        Varargs result = t.resume(LuaValue.NONE);
        if (t != thread)
            return thread != null;
        if (!result.arg1().toboolean())
            System.out.println(" script error: " + result.arg(2));
        return "suspended".equals(t.getStatus());
    }

    /** Called from inside the script: parks it until the next run(). */
    public void pause()
    {
        bWait = true;
        globals.yield(LuaValue.NONE);
    }

    /** Called from inside the script: ends a script that was stopped or replaced meanwhile. */
    public void checkCurrent()
    {
        if (globals.running != thread)
            throw new LuaError("script stopped");
    }

    public void stop()
    {
        thread = null;
        bWait = false;
    }
}
