package core.engine.script;

import java.io.InputStream;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

import app.core.MessageBox;
import se.krka.kahlua.vm.LuaState;

/**
 * Runs one script at a time on the shared Lua VM. A script calls back through cmd(code, a1..a6),
 * which hands the code to the listener; var(id) reads a script variable; wait() parks the script
 * until the command it follows calls resume(). A resume takes effect in the next update(), so no
 * script code runs while a frame is drawn.
 */
public final class ScriptHost
{
    /** Position of argument k among cmd's values; position 0 is the code. */
    public static int[] argIndex = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
    /** True while a script runs. */
    public static boolean busy;

    private static LuaState vm;
    private static FrameListener listener;
    private static Varargs args = LuaValue.NONE;
    private static boolean running;
    private static boolean resumePending;
    private static boolean inCommand;
    // A resume() during a command (command 83) lets the next wait() fall through.
    private static boolean latch;

    public ScriptHost(FrameListener frameListener)
    {
        listener = frameListener;
        if (vm != null)
            return;
        vm = new LuaState();
        vm.setGlobal("cmd", new VarArgFunction()
        {
            public Varargs invoke(Varargs a)
            {
                args = a;
                inCommand = true;
                try
                {
                    listener.runCommand(a.arg1().toint());
                }
                finally
                {
                    inCommand = false;
                }
                vm.checkCurrent();
                return NONE;
            }
        });
        vm.setGlobal("wait", new ZeroArgFunction()
        {
            public LuaValue call()
            {
                if (latch)
                    latch = false;
                else
                    vm.pause();
                return NONE;
            }
        });
        vm.setGlobal("var", new OneArgFunction()
        {
            public LuaValue call(LuaValue id)
            {
                return valueOf(ScriptEvents.get(id.toint()));
            }
        });
    }

    /** Runs a chunk of script source, which defines its scene_NN() and area_N() functions. */
    public static void load(InputStream in)
    {
        vm.load(in);
    }

    /** Starts a call such as "area_3()" as the script, in place of any that runs. */
    public static void execute(String call)
    {
        vm.start(call);
        running = true;
        busy = true;
        latch = false;
        resumePending = false;
        step();
    }

    private static void step()
    {
        if (!vm.run() && running)
            stop();
    }

    /** Goes on with a resumed script until its next wait or its end. */
    public void update()
    {
        // A message box opened by command 11 or 44 resumes the script once it is answered or
        // closed; variable 1 holds the answer.
        if (MessageBox.busy && (MessageBox.isConfirmed() || MessageBox.isCancelled() || !MessageBox.isOpen()))
        {
            ScriptEvents.set(1, -1, MessageBox.isConfirmed() ? 1 : 0);
            MessageBox.clearResult();
            MessageBox.busy = false;
            resume();
        }
        if (running && resumePending)
        {
            resumePending = false;
            step();
        }
    }

    /** Ends the wait the script is parked in. */
    public static void resume()
    {
        if (inCommand)
            latch = true;
        else if (running && LuaState.getbWait())
            resumePending = true;
    }

    public static boolean isRunning()
    {
        return running;
    }

    public static boolean isActive()
    {
        return running;
    }

    public static int readArg(int position)
    {
        return args.arg(position + 1).toint();
    }

    /** Ends the script, whether it has finished or is aborted, and tells the listener. */
    public static void stop()
    {
        vm.stop();
        latch = false;
        resumePending = false;
        if (!running)
            return;
        running = false;
        busy = false;
        listener.onScriptEnd();
    }
}
