/*
 * Runs the game as a MIDlet: the first startApp builds a GameCanvas, shows it and runs it on its
 * own thread, while later startApp calls after a pause only call showNotify. pauseApp calls
 * hideNotify, and destroyApp drops both static references.
 */
package app.scene;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import app.core.GameCanvas;

public class STA extends MIDlet
{
    public static STA instance; // 游戏MIDlet实例
    private static GameCanvas gameCanvas; // 游戏画布

    public STA()
    { System.out.println("STA Constructor"); }

    public void startApp()
    {
        System.out.println("startApp");
        if (gameCanvas != null)
        { gameCanvas.showNotify(); return; }
        instance = this; // 保存游戏实例
        gameCanvas = new GameCanvas(); // 建立游戏画布
        Display.getDisplay(this).setCurrent(gameCanvas); // 设置当前画布
        new Thread(gameCanvas).start(); // 游戏画布线程启动
    }

    public void pauseApp()
    { System.out.println("pauseApp"); if (gameCanvas != null) gameCanvas.hideNotify(); }

    public void destroyApp(boolean unconditional)
    { gameCanvas = null; instance = null; System.out.println("destroyApp"); }
}
