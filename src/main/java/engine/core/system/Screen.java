package engine.core.system;

/**
 * The name under which the save record and loading screen code reach app.core.GameCanvas:
 * every static member (record store, keys, graphics) is GameCanvas's own.
 */
public class Screen extends app.core.GameCanvas {
}
