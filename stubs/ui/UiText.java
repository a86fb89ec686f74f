package ui;

/**
 * Stand-in for the outside community SDK's built-in strings (its soft-key labels), which are not
 * available.
 */
public final class UiText {
	public static String labelA = "确定";
	public static String labelB = "取消";
	public static String labelC = "返回";
}
