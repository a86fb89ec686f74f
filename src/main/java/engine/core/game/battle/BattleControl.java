package engine.core.game.battle;

import core.engine.script.ScriptHost;
import se.krka.kahlua.vm.LuaState;

/**
 * Links a beetle battle to the script that started it: state 4 while the battle runs, 1 won, 2 lost.
 */
public final class BattleControl
{
    public static int state;
    public static Object pendingCommand;

    private BattleControl()
    {
    }

    public static void setState(int s)
    {
        state = s;
    }

    /**
     * The battle runs while no script runs or while the script waits for the battle.
     */
    public static boolean isReady()
    {
        return !ScriptHost.isRunning() || LuaState.getbWait();
    }
}
