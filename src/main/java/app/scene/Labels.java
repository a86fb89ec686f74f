/*
 * Holds three static labels copied from UiText when the class loads, plus debug flags that start
 * false.
 */
package app.scene;

import ui.UiText;

public final class Labels {

    public static String labelA = UiText.labelA;
    public static String labelB = UiText.labelB;
    public static String labelC = UiText.labelC;
    
    public static final boolean DEBUG;
    public static boolean debugFlag;

    static {
        DEBUG = false;
        debugFlag = false;
    }
}
