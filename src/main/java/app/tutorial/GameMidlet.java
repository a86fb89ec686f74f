/*
 * Runs a 240x320 game's screen flow as a mode state machine. Callers queue a target mode with
 * requestMode. switchMode applies it: it frees what the old mode used, prepares the new one, picks
 * music, and re-enters the shared controllers. paint draws the current mode each frame and reads
 * Screen.keyCode to queue the next mode, so a key press takes effect at the next switchMode.
 * setupStage builds the shared resources, such as the help text lists, in steps, and other classes
 * read static fields like currentMode, frameCounter and menuController. The purchase flow runs
 * through modes 119 to 125, with Payment reporting back through onPaymentResult and menu events
 * forwarded to CommunityPanel.
 */
package app.tutorial;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.core.gfx.Painter;
import engine.core.res.Graphics2;
import engine.core.res.Palette;
import engine.core.scene.actor.Actor;
import engine.core.scene.actor.Transition;
import engine.core.scene.sprite.SpriteCache;
import engine.core.ui.DialogListener;
import engine.core.ui.Hints;
import engine.core.ui.Payment;
import engine.core.ui.PaymentListener;
import engine.core.ui.Screen;
import engine.core.ui.Sound;
import engine.core.ui.TextList;
import engine.util.log.Log;
import st.menu.CommunityPanel;
import st.menu.MenuListener;
import st.view.TitleView;

public final class GameMidlet implements DialogListener, PaymentListener, MenuListener {

	// 静态变量
	private TitleView menuView; // 标题画面
	/**
	 * Its subScreen Transition drives the intro (mode 1) and the menu background (mode 3).
	 * switchMode resets and re-enters it on every applied switch, and paint updates it every
	 * frame.
	 */
	private LoadingScreen flowController;
	private GameState gameScreen; // 游戏主画面
	public static Graphics2 resourceBundle; // 资源包
	public static int currentMode; // 当前模式
	/**
	 * -1 means no request is waiting. switchMode consumes the value and sets it back to -1, so a
	 * request is applied once.
	 */
	private static int pendingMode = -1; // 待切换的模式
	public static int previousMode = -1; // 上一个模式
	/**
	 * Set to 0 by switchMode whenever a switch is fully applied.
	 */
	public static int transitionTimer; // 模式切换时清零
	public static CommunityPanel menuController;
	private Actor actor;
	private static boolean _isEmulator = false;
	public static TextList imageBank;
	/**
	 * requestMode always sets this to true. If it is false when switchMode runs, the mode numbers
	 * still change but all per-mode setup is skipped and the flag is restored to true.
	 */
	private static boolean modeChanged = true; // 模式切换标志
	/**
	 * Advanced at the end of every paint and masked to 24 bits, so it wraps to 0 instead of
	 * turning negative and breaking the modulo indexing into wobbleOffsets.
	 */
	public static int frameCounter = 0; // 帧计数器
	/**
	 * Eight-step swing indexed by frameCounter/2, so each value lasts two frames and a full cycle
	 * takes 16. For example, frameCounter 6 gives index 3, which is offset 1.
	 */
	public static final int[] wobbleOffsets = { 0, 1, 2, 1, 0, -1, -2, -1 };
	/**
	 * Toggled by left/right in mode 4. Switching tab resets the scroll of both pages.
	 */
	private int helpTab = 0; // 帮助画面当前标签（0=帮助，1=关于）
	/**
	 * In mode 4, key code 1000 sets this. While it is set, the other key handling is skipped until
	 * -7 clears it.
	 */
	private boolean keyHeld = false;
	/**
	 * Started by each volume change in mode 14. It stops by itself once shakeTick passes 7.
	 */
	private boolean shakeActive = false; // 音量调节动画标志
	private int shakeTick = 0; // 音量调节动画计时
	/**
	 * Volume level shown as a bar 18 pixels per step. It is loaded as music gain / 20 and written
	 * back as step * 20.
	 */
	private int soundStep = 0; // 音量档位
	/**
	 * Indexed by the bit positions that keyToIndex returns: 0-9 are the digits, 10 is '*', 11 is
	 * '#', 12-14 are the soft and select keys, and 15-18 are the directions. drawDebugKeys reads
	 * it.
	 */
	private String[] keyLabels = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#", "s1", "s2", "s3",
			"左", "右", "上", "下" };
	/**
	 * Passed to GameState.screen.select during the intro's closing stage. The index is the
	 * transition tick minus one, clamped to the last entry.
	 */
	private final int[] stepPositions = new int[] { 290, 260, 210, 125 };
	private TextList helpPage;
	private TextList aboutPage;
	/**
	 * Page count at 16 per page, rounded up. For example, a size of 35 gives 35/16 = 2, and the
	 * remainder 3 adds a page, giving 3.
	 */
	private int totalPages;
	private int totalHeight;

	/**
	 * Set together with a confirm dialog in mode 3 and read when it is confirmed. 1 exits the app,
	 * 2 queues mode 201, and 3 wipes the save and starts level 0.
	 */
	private int pendingAction = 0; // 确认对话框对应的动作
	/**
	 * alignX, alignY and rotation are indices into the paired value and name arrays below. Mode 8
	 * wraps them at both ends.
	 */
	private int alignX; // 水平对齐方式索引
	private int alignY; // 垂直对齐方式索引
	private int rotation; // 旋转（图片）类型索引
	private int[] alignXValues = new int[] { Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT };
	private int[] alignYValues = new int[] { Graphics.TOP, Graphics.VCENTER, Graphics.BOTTOM };
	private String[] alignXNames = new String[] { "LEFT", "HCENTER", "RIGHT" };
	private String[] alignYNames = new String[] { "TOP", "VCENTER", "BOTTOM" };
	/**
	 * In the same order as rotationNames, these numbers follow the MIDP Sprite TRANS_* constants:
	 * NONE 0, ROT90 5, ROT180 3, ROT270 6, MIRROR 2, and so on.
	 */
	private int[] rotationValues = new int[] { 0, 5, 3, 6, 2, 7, 1, 4 };
	private String[] rotationNames = new String[] { "NONE", "ROT90", "ROT180", "ROT270", "MIRROR", "MIRROR_90", "MIRROR_180",
			"MIRROR_270" };
	public static int fm = 0;
	public static Palette[] palettes = new Palette[] {
			new Palette(new int[] { 0x2a3c, 0x131c }, new int[] { 0x400078, 0x1d0136 }),
			new Palette(new int[] { 0x2a3c, 0x131c }, new int[] { 0x6e0200, 0x200400 }),
			new Palette(new int[] { 0x2a3c, 0x131c }, new int[] { 0x574500, 0x221400 }),
			new Palette(new int[] { 0x2a3c, 0x131c }, new int[] { 0x2a3c, 0x131c }) };
	/**
	 * Built once with the price 12 inserted. Shown on the trial-ended screen, mode 122.
	 */
	private String trialText = new StringBuffer().append(
			"试玩结束。获得《明星拖拉机（升级）2011新版》游戏完整版，只须激活费用").append(12)
			.append("元，一次激活终身使用（需要使用CMWAP 联网，如果您以前成功激活了本游戏，则本次激活不会收费)！")
			.toString();
	/**
	 * Shown on the purchase confirmation screen, mode 119, with the same price 12.
	 */
	private String purchaseText = new StringBuffer().append("尊敬的客户，您即将购买：\n游戏名称：明星拖拉机（升级）2011新版\n服务提供商：示例软件\n\n资费说明：").append(12)
			.append("元\n\n点击“确认”按钮确认购买。\n中国移动").toString();
	private Image logoImage;
	/**
	 * Read only when a payment has succeeded on the result screen. 2 returns to the menu, and any
	 * other value enters the game at phase 1.
	 */
	private static byte buySelection = -1;
	private Payment payment;
	private TextList textView;
	private int animTick = 0;
	/**
	 * Set when mode 123 is confirmed with Config.enabled. openMoreGames then shuts the app down
	 * and sets exitDone, which hides mode 125's prompt.
	 */
	private boolean exitRequested;
	private boolean exitDone;
	/**
	 * Passed to Sound.play after every payment result to bring the audio back.
	 */
	public static int soundGain;
	private Image infoImage = null;
	/**
	 * menuX and menuWidth are computed by showPanel from the panel's line count.
	 */
	public static int menuX;
	private int menuWidth;
	/**
	 * Created in setupStage stage 3. Until then pause and resume do nothing.
	 */
	public GameFlags subScreen;

	static {
		Screen.font.stringWidth("\u6b63");
		String[] levelNames = { "\u62db\u5175\u4e70\u9a6c", "\u5c0f\u805a\u8d22\u5bcc", "\u521d\u9047\u50f5\u5c38",
				"\u6218\u706b\u59cb\u71c3", "\u6765\u52bf\u6c79\u6c79", "\u56db\u9762\u695a\u6b4c",
				"\u5b64\u519b\u594b\u6218", "\u516b\u9762\u57cb\u4f0f", "\u72ec\u6311\u5927\u6881",
				"\u5c0f\u4e11\u6740\u624b", "\u767e\u5e74\u597d\u5408", "\u5929\u964d\u5927\u793c",
				"\u706b\u7206\u73b0\u573a", "\u4e27\u5bb6\u4e4b\u72ac", "\u65b0\u5a18\u6765\u88ad",
				"\u5f3a\u654c\u62a5\u5230", "\u524d\u7ebf\u544a\u6025", "\u5f3a\u654c\u731b\u653b",
				"\u4e00\u592b\u5f53\u5173", "\u65b0\u5a18\u5927\u519b", "\u964d\u5996\u9664\u9b54",
				"\u65b0\u578b\u6b66\u5668", "\u5468\u800c\u590d\u59cb", "\u6b7b\u6d3b\u4e0d\u8bba",
				"\u732a\u5934\u606f\u6012", "\u5f3a\u52bf\u731b\u653b", "\u524d\u4ec6\u540e\u7ee7",
				"\u51f6\u7130\u6ed4\u5929", "\u884c\u4e91\u6d41\u6c34", "\u732a\u5934\u518d\u4e34",
				"\u8282\u65e5\u5e86\u5178", "\u8282\u54c0\u987a\u53d8", "\u86db\u4e1d\u9a6c\u8ff9",
				"\u641c\u5bfb\u8e2a\u8ff9", "\u5c0f\u5fc3\u5934\u9876", "\u5168\u6c11\u52a8\u5458",
				"\u4e00\u5df1\u4e4b\u529b", "\u62fc\u6b7b\u53cd\u6251", "\u72ec\u5584\u5176\u8eab",
				"\u91cd\u83b7\u65b0\u751f" };
	}

	/**
	 * Only queues mode 0 here. The title view is entered when switchMode later applies that
	 * request, after the title view and LoadingScreen below exist.
	 */
	public GameMidlet(Screen mc) {
		new Vector();
		int[] startModes = { 0, 1, 7 };
		String[] menuLabels = { "新的开始", "继续游戏", "qq社区", "设置", "游戏帮助", "QQ游戏中心", "积分榜单", "精品游戏推荐", "退出游戏" };
		int[] rowCounts = { 4, 4, 3 };
		int[] keyDigits = { 2, 5, 8 };
		requestMode(0, true);
		menuView = new TitleView(this);
		flowController = new LoadingScreen(this);
		EventRouter.initMenu();

	}

	/**
	 * Draws n digit by digit from a strip image split into j equal cells, where cell d holds digit
	 * d, with anchor 20 (TOP|LEFT). For example, a 100-pixel-wide strip with j 10 has 10-pixel
	 * cells, so n 42 draws cell 4 at x and cell 2 at x+10. A negative n puts '-' into the string,
	 * which Integer.parseInt rejects with NumberFormatException.
	 */
	public static void drawNumber(Image img, int x, int y, int n, int i, int j) {
		String s = new StringBuffer().append("").append(n).toString();
		int i_width = img.getWidth() / j;
		String s1;
		for (int i1 = 0; i1 < s.length(); i1++) {
			s1 = s.substring(i1, i1 + 1);
			Painter.drawRegion(img, x + i1 * i_width, y, Integer.parseInt(s1) * i_width, 0, i_width, img.getHeight(), 20);

		}
	}

	/**
	 * Same digit-strip drawing as drawNumber, except each digit uses the caller's anchor.
	 */
	public static void drawNumberAlpha(Image img, int x, int y, int n, int anchor, int j) {
		String s = new StringBuffer().append("").append(n).toString();
		int i_width = img.getWidth() / j;
		String s1;
		for (int i1 = 0; i1 < s.length(); i1++) {
			s1 = s.substring(i1, i1 + 1);
			Painter.drawRegion(img, x + i1 * i_width, y, Integer.parseInt(s1) * i_width, 0, i_width, img.getHeight(), anchor);

		}
	}

	/**
	 * Hint callback. Type 0 returns to the menu, and types 1 and 2 echo the selected index or
	 * value in a message, passing 15 through to showMessage. Other types are ignored.
	 */
	public final void onHintResult() {
		switch (Hints.resultType()) {
		case 0:
			requestMode(3, true);
			return;
		case 1:
			Hints.showMessage(new StringBuffer().append("你选择的索引：").append(Hints.selectedIndex()).toString(), 15);
			return;
		case 2:
			Hints.showMessage(new StringBuffer().append("你选择的数值：").append(Hints.selectedValue()).toString(), 15);
			break;
		}
	}

	/**
	 * Only result code 3 has an effect, which is returning to the menu.
	 */
	public final void onHintAction() {
		switch (Hints.resultCode()) {
		case 3:
			requestMode(3, true);
			break;
		}
	}

	/**
	 * Reports true if either of two classes, whose names are built from byte arrays, can be
	 * loaded, or if the runtime's total memory is exactly 8000000 bytes. Class.forName throws
	 * instead of returning null, so a missing class ends in the empty catch and the next check
	 * runs.
	 */
	private static boolean isEmulator() {
		boolean result = false;
		try {
			String className = new String(new byte[] { 0x6a, 0x61, 0x76, 0x61, 0x2e, 0x61, 0x70, 0x70, 0x6c, 0x65, 0x74, 0x2e, 0x41, 0x70,
					0x70, 0x6c, 0x65, 0x74 });
			if (Class.forName(className) != null) {
				result = true;
			}
		} catch (ClassNotFoundException e) {
		}

		// 检查是否存在标准模拟器类
		try {
			if (!result) {
				String className = new String(
						new byte[] { 0x65, 0x6d, 0x75, 0x6c, 0x61, 0x74, 0x6f, 0x72, 0x2e, 0x45, 0x6d, 0x75, 0x6c, 0x61, 0x74, 0x6f, 0x72 });
				if (Class.forName(className) != null) {
					result = true;
				}
			}
		} catch (ClassNotFoundException e) {
		}

		// 检查总内存
		if (!result && Runtime.getRuntime().totalMemory() == 8000000L) {
			result = true;
		}
		return result;
	}

	/**
	 * Runs one loading step selected by goal/10. Goals 0-9 run stage 0, 10-19 stage 1, and 30-39
	 * stage 3, while 20-29 and 40 or more do nothing. Stage 3 wraps the gameScreen that stage 1
	 * creates, so stage 1 has to run first.
	 */
	public final void setupStage(int goal) {
		switch (goal / 10) // 加载阶段/10
		{
		case 0:
			_isEmulator = isEmulator();
			GameMidlet _this = this;
			Log.write("loading.....", (byte) 1);
			Screen.init();
			SaveManager.load();
			_this.payment = new Payment(_this);
			// Everything after this reads entries of this resource pack (11 help, 9 about, 10
			// images, 16 screen image), so it must load before the text lists.
			resourceBundle = Graphics2.load("raw", 0);
			_this.helpPage = new TextList();
			_this.helpPage.setSource(resourceBundle.getData(11));
			_this.aboutPage = new TextList();
			_this.aboutPage.setSource(resourceBundle.getData(9));
			_this.helpPage.setSize(140, 170);
			_this.aboutPage.setSize(140, 170);
			_this.totalHeight = _this.helpPage.size();
			// Rounds up: whole pages from integer division, plus one if a remainder is left.
			_this.totalPages = (_this.helpPage.size() / 16);
			if (_this.totalHeight % 16 != 0) {
				_this.totalPages++;
			}
			imageBank = new TextList();
			imageBank.setSource(resourceBundle.getData(10));
			Screen.setStyle(-1, 1, 0);
			Screen.flush();
			Screen.setImage(resourceBundle.getData(16));
			// Result is only printed to the console.
			int i = Screen.measure(1, 0);
			System.out.println(new StringBuffer().append("i = ").append(i).toString());
			GameFlags.initFlags();
			TaskTracker.loadTasks();
			break;
		case 1:
			actor = new Actor();
			actor.start();
			gameScreen = new GameState(this);
			menuController = new CommunityPanel(this);
			System.out.println(new StringBuffer().append("_loading gmain=").append(gameScreen == null).toString());
			Hints.setListener(this);
			Painter.init();
			break;
		case 2:
			break;
		case 3:
			// Gets gameScreen from stage 1. If stage 1 has not run, this receives null.
			subScreen = new GameFlags(gameScreen);
			break;

		}
	}

	/**
	 * Pausing sound also clears the key mask, so no key counts as held afterwards.
	 */
	public static void resetInput() {
		Sound.pause();
		Screen.keyMask = 0;
	}

	public static void playMusic() {
		Sound.resume();
	}

	/**
	 * Looks up the key's bit in Screen.keyMask. For example, '5' (53) maps to index 5, so this
	 * tests bit 5. Unmapped keys map to -1 and return false without a shift.
	 */
	public static boolean isKeyHeld(int i) {
		int i_key_val = 0;
		if ((i_key_val = keyToIndex(i)) > -1) {
			if ((Screen.keyMask >> keyToIndex(i) & 1) > 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Maps ASCII digits 48-57 to 0-9 and the other codes to the same slots used by keyLabels: -6
	 * to 12, -7 to 13, -5 to 14, -3 to 15, -4 to 16, -1 to 17, -2 to 18, '*' to 10 and '#' to 11.
	 * Any other code gives -1.
	 */
	public static int keyToIndex(int i) {
		if (i >= 48 && i <= 57) {
			return i - 48;
		}
		switch (i) {
		case -7:
			return 13;

		case -6:
			return 12;

		case -5:
			return 14;

		case -4:
			return 16;

		case -3:
			return 15;

		case -2:
			return 18;

		case -1:
			return 17;

		case 35: // '#'
			return 11;

		case 42: // '*'
			return 10;
		}
		return -1;
	}

	/**
	 * Applies the queued mode. The steps run in order: record the previous mode, free the previous
	 * mode's resources, prepare the new mode, pick the music, run the per-mode enter step, then
	 * enter flowController and menuController. Since requestMode only records a target, the mode
	 * requests paint makes are applied here.
	 */
	public final void switchMode() {
		// 如果无模式切换请求，则直接返回
		if (pendingMode < 0) {
			return;
		}
		// 更新前一个模式和当前模式
		previousMode = currentMode;
		currentMode = pendingMode;
		pendingMode = -1; // 重置待切换模式标记
		// 处理模式切换标志
		if (!modeChanged) {
			modeChanged = true;
			return;
		} else {
			transitionTimer = 0;
			flowController.reset();
			// 清理上一个模式的资源
			switch (previousMode) {
			case 3:
				Actor.clearAll();
				SpriteCache.clear();
				Sprites.clear();
				break;
			case 7:
				Session.active = false;
				break;
			default:
				break;
			}

			// 初始化新模式的资源
			GameMidlet _this = this;
			switch (currentMode) {
			case 3:
				_this.exitRequested = false;
				_this.logoImage = null;
				break;
			// The text view is created on first use and reused afterwards. Each purchase-related
			// mode reloads its text, colour, 220x280 size and alignment.
			case 119:
				// 显示购买确认文本
				if (_this.textView == null) {
					_this.textView = new TextList();
				}
				_this.textView.setColor(0); // 黑色文本
				_this.textView.setSource(_this.purchaseText);
				_this.textView.setSize(220, 280);
				_this.textView.setAlign(8);
				break;
			case 120:
				// 显示支付结果文本
				if (_this.textView == null) {
					_this.textView = new TextList();
				}
				_this.textView.setColor(0x00FFFFFF); // 白色文本
				_this.textView.setSource(_this.payment.getText());
				_this.textView.setSize(220, 280);
				_this.textView.setAlign(8);
				break;
			case 121:
				// Builds and sends the activation request, with the key taken from the application
				// property "key". animTick restarts so the waiting dots begin empty.
				_this.payment.reset();
				_this.payment.addParam("sender", "202");
				_this.payment.addParam("cpId", "CP_ID");
				_this.payment.addParam("cpServiceId", "CP_SERVICE_ID");
				_this.payment.addParam("fid", "1000");
				_this.payment.addParam("key", STA.instance.getAppProperty("key"));
				_this.payment.send();
				_this.animTick = 0;
				break;

			case 122:
				Sound.stopAll();
				// 显示试玩结束提示文本
				if (_this.textView == null) {
					_this.textView = new TextList();
				}
				_this.textView.setColor(0x00FFFFFF); // 白色文本
				_this.textView.setSource(_this.trialText);
				_this.textView.setSize(220, 280);
				_this.textView.setAlign(8);
				break;

			case 123:
				// 加载Logo图片
				Sound.stopAll();
				if (_this.logoImage == null) {
					try {
						_this.logoImage = Image.createImage("/logo2/last.png");
					} catch (Exception e) {
						// 加载失败时忽略
					}
				}
				break;

			case 124: // 退出确认
				Sound.stopAll();
				break;

			case 125: // 更多游戏
				Screen.setBusy(false);
				Sound.stopAll();
				_this.openMoreGames();
				break;
			}

			// 根据模式播放或停止音乐
			switch (currentMode) {
			case 1:
			case 3:
				Sound.play(9);
				break;

			case 4:
			case 14:
			case 15:
				Sound.stop();
				break;

			default:
				if (previousMode != 203) {
					Sound.stop();
				}
				break;
			}

			switch (currentMode) {
			case 0:
				_this.menuView.enter();
				break;
			case 1:
				// The Transition is created only here, on first entry to mode 1.
				if (_this.flowController.subScreen == null) {
					_this.flowController.subScreen = new Transition();
				}
				_this.flowController.subScreen.setState(0);
				break;
			case 3:
				// Uses the Transition created when mode 1 was entered, so mode 1 has to have been
				// entered at least once before.
				_this.flowController.subScreen.setState(4);
				GameState.screen.resetScroll();
				break;

			case 4: // 帮助
				// 重置帮助页面滚动
				_this.helpPage.setScroll(0);
				_this.aboutPage.setScroll(0);
				break;

			case 12:
				_this.helpPage.setColor(0x00FFFFFF);
				_this.helpPage.setLayout(220, 320 - (Screen.lineHeight << 1), "\\", "|", false, true);
				_this.helpPage.setAlign(5);
				break;
			case 14:
				// Converts music gain to a step. For example, a gain of 60 gives step 3, which
				// draws a 54-pixel bar.
				_this.soundStep = (Sound.getMusicGain() / 20);
				System.out.println(new StringBuffer().append(" Sound.getMusicGain()=").append(Sound.getMusicGain()).append("  soundStep=")
						.append(_this.soundStep).toString());
				break;
			case 15:
				SaveManager.load();
				break;
			case 125:
				Screen.setBusy(false);
				Sound.stopAll();
				_this.openMoreGames();

				break;
			}
			flowController.enter();
			if (menuController != null) {
				menuController.enter();
			}
		}
	}

	public final void setMode(int nextMode) {
		// 请求切换到新模式
		requestMode(nextMode, true);
	}

	/**
	 * Only records the target, so if several requests happen in one frame, the last one wins when
	 * switchMode runs.
	 */
	public static void requestMode(int nextMode, boolean flag) {
		modeChanged = true;
		pendingMode = nextMode;
	}

	/**
	 * Anchor 20 is TOP|LEFT, placing the soft-key label at the bottom left, at y 301.
	 */
	public static void drawLeftText(String s, int color) {
		Screen.graphics.setColor(color); // 设置文本颜色
		Screen.graphics.drawString(s, 6, 301, 20); // 在底部边缘绘制文本
	}

	/**
	 * Anchor 24 is TOP|RIGHT, so the label ends at x 234 on the same baseline as drawLeftText.
	 */
	private static void drawRightText(String s, int color) {
		Screen.graphics.setColor(color); // 设置文本颜色
		Screen.graphics.drawString(s, 234, 301, 24); // 在底部边缘绘制文本
	}

	/**
	 * Two passes over currentMode. The first draws the purchase, exit and more-games screens
	 * (119-125), and the second draws the main modes. Then the controllers update, hints are drawn
	 * on top, and frameCounter advances. In several modes, key code 0x0fffffff is treated as no
	 * key.
	 */
	public final void paint(Graphics graphics1) {
		if (_isEmulator) {
			int unused = 0;
		}
		Screen.clearScreen(0);

		Graphics g = graphics1;
		GameMidlet _this = this;
		switch (currentMode) {
		case 119: // 购买确认
			g.setColor(0x00E8EEF7);
			g.fillRect(0, 0, 240, 320);
			_this.textView.paint(5, 10, false, 2);
			drawLeftText("确认", 0);
			drawRightText("返回", 0);
			switch (Screen.keyCode) {
			case -6:
				Screen.setBusy(false);
				// The confirm soft key goes to activation (121), which sends the payment, and the
				// back key goes to the trial-ended screen (122).
				_this.requestMode(121, true);
				break;
			case -7:
				_this.requestMode(122, true);
				break;
			}
			break;

		case 120: // 支付结果
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			_this.textView.paint(5, 10, false, 2);

			if (Payment.paid) {
				drawLeftText("继续", 0x00FFFFFF); // 显示继续按钮
			} else {
				drawLeftText("重试", 0x00FFFFFF); // 显示重试按钮
				drawRightText("返回", 0x00FFFFFF); // 显示返回按钮
			}

			// After a successful payment, back is ignored and the confirm keys continue. After a
			// failure, back returns to the menu and confirm goes to 122, from which the purchase
			// screen can be reopened.
			switch (Screen.keyCode) {
			case -7:
				if (Payment.paid)
					break;
				_this.requestMode(3, true);
				break;

			case -5:
			case 53:
			case -6:
				if (Payment.paid) {
					if (buySelection == 2) {
						_this.requestMode(3, true);
					} else {
						_this.requestMode(7, true);
						_this.gameScreen.setPhase(1);
					}
					_this.textView = null;
				} else {
					_this.requestMode(122, true);
					break;
				}
				break;
			}
			break;

		case 121: // 激活中
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);

			g.setColor(0x00ffffff);
			int y = 160 - Screen.lineHeight;
			g.drawString("激活中", 120, y, Graphics.HCENTER | Graphics.TOP);

			// 动画点
			_this.animTick = (_this.animTick + 1) % 30;
			int dots = _this.animTick / 5; // 0-5个点
			for (int i = 0; i < dots; i++) {
				g.fillRect(103 + i * 8, y + Screen.lineHeight + 5, 2, 2);
			}
		}
			break;
		case 122: {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			_this.textView.paint(5, 10, false, 2);
			drawLeftText("确认", 0x00ffffff);
			drawRightText("返回", 0x00ffffff);
			switch (Screen.keyCode) {
			case -6:
				_this.requestMode(119, true);
				break;
			case -7:
				_this.requestMode(3, true);
				break;
			}
		}

			break;
		case 123: // Logo画面
		{
			// 绘制黑色背景
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);

			// 绘制Logo图片（居中顶部）
			if (_this.logoImage != null) {
				g.drawImage(_this.logoImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
			}

			// 绘制下半部分文本
			g.setColor(0x00FFFFFF);
			String line1 = "更多精彩游戏";
			String line2 = "尽在游戏频道";
			String line3 = "wap.games.example";
			g.drawString(line3, 120, 161, Graphics.HCENTER | Graphics.TOP);
			g.drawString(line2, 120, 133, Graphics.HCENTER | Graphics.TOP);
			g.drawString(line1, 120, 115, Graphics.HCENTER | Graphics.TOP);
			// 根据是否启用配置决定是否显示确认键
			if (Config.enabled) {
				drawLeftText("确认", 0x00FFFFFF); // 显示确认按钮
			}

			drawRightText("退出", 0x00FFFFFF); // 显示退出按钮

			// 按键处理
			switch (Screen.keyCode) {
			case -7: // 退出游戏
				Screen.exitApp();
				break;
			case -6: // 更多游戏
				if (Config.enabled) {
					_this.exitRequested = true;
					_this.requestMode(125, true);
				}
				break;
			}

		}
			break;

		case 124: // 退出确认
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0x00ffffff);
			g.drawString("确认退出？", 120, 151, Graphics.HCENTER | Graphics.TOP);
			drawLeftText("是", 0x00ffffff);
			drawRightText("否", 0x00ffffff);

			switch (Screen.keyCode) {
			case -7:
				_this.requestMode(3, true);
				break;
			case -6:
			case -5:
			case 53:
				_this.requestMode(123, true);
				break;
			}
		}
			break;

		case 125:
		{
			// Once openMoreGames has shut the app down after an exit request, this prompt is no
			// longer drawn.
			if (!_this.exitDone) {
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0x00FFFFFF);
				g.drawString("按任意键返回", 120, 160, Graphics.HCENTER | Graphics.TOP);
				if (Screen.keyCode != 0x0fffffff) {
					Screen.setBusy(true);
					_this.requestMode(3, true);
				}
			}
		}
			break;
		}

		switch (currentMode) {
		case 0:
			menuView.paint(graphics1);
			break;

		case 1: {
			GameMidlet gm = _this;
			// 阶段0：动画结束后进入阶段1
			if (gm.flowController.subScreen.getState() == 0 && gm.flowController.subScreen.isDone()) {
				gm.flowController.subScreen.setState(1);
			}
			// 阶段1：等待任意键
			if (gm.flowController.subScreen.getState() == 1) {
				gm.flowController.subScreen.setState(1);

				if (Screen.keyCode != 0x0fffffff) {
					gm.flowController.subScreen.setState(2);
					GameState.screen.resetScroll();
				}
			}
			// 阶段2：动画结束后进入主菜单
			if (gm.flowController.subScreen.getState() == 2 && gm.flowController.subScreen.isDone()) {
				_this.requestMode(3, true);
			}
			if (gm.flowController.subScreen.getState() == 2) {
				Graphics2 titleAnim = Sprites.get(6);
				titleAnim.setFrame(1);
				titleAnim.drawAt(120, 160, Graphics.HCENTER | Graphics.VCENTER);
				Painter.fillAlpha(0, 0, 240, 320, 0x008dfbff, 0x0039);
				titleAnim.setFrame(6);
				titleAnim.drawAt(-28, -23, Graphics.LEFT | Graphics.TOP);
				titleAnim.setFrame(7);
				titleAnim.drawAt(188, -69, Graphics.LEFT | Graphics.TOP);
				// The tick minus one indexes stepPositions, clamped to the last entry. Tick 1
				// selects 290, and tick 5 or later selects 125.
				int levelIndex = gm.flowController.subScreen.getTick();
				if (levelIndex >= 1) {
					if ((levelIndex - 1) < gm.stepPositions.length) {
						GameState.screen.select(gm.stepPositions[levelIndex - 1]);
					} else {
						GameState.screen.select(gm.stepPositions[gm.stepPositions.length - 1]);
					}
				}

			}
			gm.flowController.subScreen.update();
			// 阶段0开始时从黑色淡入
			int fadeProgress = gm.flowController.subScreen.getTick();
			if (gm.flowController.subScreen.getState() == 0 && fadeProgress < 6) {
				int alpha = 100 - (fadeProgress * 100) / 6;
				Painter.fillAlpha(0, 0, 240, 320, 0x00000000, alpha);
			}
			Sprites.get(5).setFrame(5);
			Sprites.get(5).drawAt(120, 317, Graphics.HCENTER | Graphics.BOTTOM);
		}
			break;
		case 3: {
			Screen.clearScreen(0);
			Screen.graphics.setColor(0x00FFFFFF);

			Graphics2 sprite = Sprites.get(6);
			sprite.setFrame(1);
			sprite.drawAt(120, 160, Graphics.HCENTER | Graphics.VCENTER);
			Painter.fillAlpha(0, 0, 240, 320, 0x008dfbff, 0x0039);
			sprite.setFrame(6);
			sprite.drawAt(-28, -23, Graphics.LEFT | Graphics.TOP);
			sprite.setFrame(7);
			sprite.drawAt(188, -69, Graphics.LEFT | Graphics.TOP);

			_this.flowController.subScreen.update();
			GameState.screen.paintMenu();

			menuController.draw(graphics1);
			// While a confirm dialog is up, menu selection is not handled. A confirmation runs the
			// action stored in pendingAction, and the result is cleared every frame the dialog is
			// active.
			if (Hints.isActive()) {
				if (Hints.isConfirmed()) {
					// 按下确认键
					if (_this.pendingAction == 1) {
						Screen.exitApp();
					} else if (_this.pendingAction == 2) {
						_this.requestMode(201, true);
					} else if (_this.pendingAction == 3) {
						// 开始新游戏，清除原有记录
						SaveManager.newGame();
						SaveManager.clearSave();
						_this.requestMode(7, true);
						_this.gameScreen.startLevel(0);
					}
				}
				Hints.clearResult();
			} else {
				// Back (-7) queues mode 202, but a menu selection in the same frame overrides it,
				// because the last request wins.
				if (Screen.keyCode == -7) {
					_this.requestMode(202, true);
				}
				switch (GameState.screen.selectedItem()) {

				case 0: // 新的开始
				{
					// An existing save is only overwritten after confirmation, through
					// pendingAction 3. With no save, the game starts at once.
					if (SaveManager.hasSave()) {
						Hints.showConfirm("开始新游戏？原有记录将被覆盖", "确定", "取消");
						_this.pendingAction = 3;
					} else {
						_this.requestMode(7, true);
						SaveManager.newGame();
						_this.gameScreen.startLevel(0);
					}
				}
					break;
				case 1: // 继续
				{
					// Does nothing without a save. Otherwise it resumes slot 0, sets phase 11 and
					// carries the saved stage into GameState.
					if (SaveManager.hasSave()) {
						_this.requestMode(7, true);
						SaveManager.resumeGame(0);
						_this.gameScreen.setPhase(11);
						GameState.selectedSave = SaveManager.savedStage;
					}
				}
					break;

				case 2:
					System.out.println("你点击了 Q社区");
					menuController.openCommunity(0);
					break;
				case 3: // 设置
				{
					_this.requestMode(14, true);
				}
					break;
				case 4:
					_this.requestMode(4, true);
					break;
				case 5:
					System.out.println("你点击了  游戏中心");
					Hints.showConfirm("连接QQ游戏中心会退出游戏，确定？", "确定", "取消");
					_this.pendingAction = 2;
					break;
				case 6:
					System.out.println("你点击了  Q积分");
					menuController.openScores(0);
					break;

				case 7: // 退出
				{
					Hints.showConfirm("确认退出游戏？", "是", "否");
					_this.pendingAction = 1;
				}
					break;
				case 8:
				{
					menuController.openScores(0);
				}

					break;
				}
			}

			// 绘制底部图标
			Sprites.get(5).setFrame(5);
			Sprites.get(5).drawAt(120, 317, Graphics.HCENTER | Graphics.BOTTOM);
		}
			break;
		case 4: // 帮助
		{
			// 绘制背景图
			Graphics2 sprite = Sprites.get(6);
			sprite.setFrame(1);
			sprite.drawAt(120, 160, Graphics.HCENTER | Graphics.VCENTER);
			Painter.fillAlpha(0, 0, 240, 320, 0x008dfbff, 0x0039);
			Dialog.frame(10, 20, 220, 280);
			Dialog.panel(30, 70, 180, 210);
			Graphics2 cloud = Sprites.get(1);
			cloud.setFrame(40);
			cloud.drawAt(120, 45, Graphics.RIGHT | Graphics.VCENTER);
			cloud.drawTransformed(120, 45, Graphics.LEFT | Graphics.VCENTER, 2);

			cloud.setFrame(41);
			// The left piece moves by +offset while its mirrored twin moves by -offset, so the two
			// swing toward and away from each other.
			cloud.drawAt(72 + wobbleOffsets[frameCounter / 2 % wobbleOffsets.length], 45, Graphics.RIGHT | Graphics.VCENTER);
			cloud.drawTransformed(168 - wobbleOffsets[frameCounter / 2 % wobbleOffsets.length], 45, Graphics.LEFT | Graphics.VCENTER, 2);

			// 绘制标题（"帮助"/"关于"）
			cloud.setFrame(49);
			if (cloud.image == null) {
				TextList.drawOutlined((_this.helpTab == 0) ? "帮助" : "关于", 0x00fbf5c3, 0x0057360b, 120, 54, Graphics.HCENTER | Graphics.BOTTOM);
			} else {
				// Cuts a 51x27 title from the sprite image, at row y (4 or 5)*31+4, which gives
				// 128 for help and 159 for about.
				Painter.drawRegion(cloud.image, 120, 45, 0, (_this.helpTab == 0 ? 4 : 5) * 31 + 4, 51, 27, Graphics.HCENTER | Graphics.VCENTER);
			}
			if (_this.helpTab == 0) {
				_this.helpPage.paintLines(50, 80, 20, false, 2);
			} else {
				_this.aboutPage.paintLines(50, 80, 20, false, 2);
			}

			// 绘制右下角按钮
			cloud.setFrame(15);
			Painter.drawRegion(cloud.image, 235, 315, 30, 0, 30, 30, Graphics.RIGHT | Graphics.BOTTOM);
			// While keyHeld is set, only back is checked, and only to clear the flag. The break
			// leaves mode 4's case without any other key handling.
			if (_this.keyHeld) {
				if (Screen.keyCode == -7) {
					_this.keyHeld = false;
				}
				break;
			} else {
				if (Screen.keyCode == -7) {
					// Returns to whichever mode opened the help screen, not always the menu.
					_this.requestMode(previousMode, true);
				}
				switch (Screen.keyCode) {
				case -4:
				case -3:
				case 52:
				case 54: {
					// 切换帮助/关于标签
					_this.helpTab = Screen.step(_this.helpTab, 2, true);
					_this.helpPage.setScroll(0);
					_this.aboutPage.setScroll(0);
					_this.keyHeld = false;
					break;
				}
				case 1000:
					_this.keyHeld = true;
					break;

				}
			}
		}break;
		case 7: {
			_this.gameScreen.update();
			_this.gameScreen.animate();
			_this.gameScreen.draw(graphics1);
			break;
		}

		case 8: {
			// 对齐测试：绘制十字线并测试锚点与翻转
			Graphics g2 = graphics1;
			GameMidlet _this2 = _this;

			g2.setColor(0);
			g2.fillRect(0, 0, 240, 320);

			// Draw grid lines
			g2.setColor(0x00FFFFFF);
			g2.drawLine(0, 160, 240, 160); // Horizontal
			g2.drawLine(120, 0, 120, 320); // Vertical

			// Combines the chosen horizontal and vertical anchors with the chosen transform,
			// drawing at the crosshair centre so each anchor can be checked by eye.
			Screen.drawSprite(null, 120, 160, _this2.alignXValues[_this2.alignX] | _this2.alignYValues[_this2.alignY], _this2.rotationValues[_this2.rotation]);

			// Draw alignment values
			g2.setColor(0x00FFFF00);
			g2.drawString(
					new StringBuffer().append(_this2.alignXNames[_this2.alignX]).append(" | ").append(_this2.alignYNames[_this2.alignY]).toString(), 240, 0,
					Graphics.RIGHT | Graphics.TOP);
			g2.drawString(_this2.rotationNames[_this2.rotation], 240, Screen.lineHeight, Graphics.RIGHT | Graphics.TOP);

			// Draw instructions
			g2.setColor(0x00FFFF00);
			g2.drawString("1,3翻转", 0, 0, Graphics.LEFT | Graphics.TOP);
			g2.drawString("2,4,6,8锚点", 0, Screen.lineHeight, Graphics.LEFT | Graphics.TOP);
			drawRightText("返回", 0x00FFFFFF);

			// Handle input
			switch (Screen.keyCode) {
			case -4:
			case 54: // Right - next horizontal alignment
				_this2.alignX++;
				if (_this2.alignX > _this2.alignXValues.length - 1) {
					_this2.alignX = 0;
				}
				break;

			case -3: // Left - previous horizontal alignment
			case 52:
				_this2.alignX--;
				if (_this2.alignX < 0) {
					_this2.alignX = _this2.alignXValues.length - 1;
				}
				break;

			case 49: // 1 - previous transform
				_this2.rotation--;
				if (_this2.rotation < 0) {
					_this2.rotation = _this2.rotationValues.length - 1;
				}
				break;

			case 51: // 3 - next transform
				_this2.rotation++;
				if (_this2.rotation > _this2.rotationValues.length - 1) {
					_this2.rotation = 0;
				}
				break;
			case 56:
			case -2: // Down - next vertical alignment
				_this2.alignY++;
				if (_this2.alignY > _this2.alignYValues.length - 1) {
					_this2.alignY = 0;
				}
				break;

			case 50:
			case -1: // Up - previous vertical alignment
				_this2.alignY--;
				if (_this2.alignY < 0) {
					_this2.alignY = _this2.alignYValues.length - 1;
				}
				break;

			case -7: // Back to main menu
				_this2.requestMode(3, true);
				break;
			}
		}
			break;

		case 9:
			// Key test mode - draw key information
			drawDebugKeys(graphics1);
			break;
		case 10: {
			Graphics g6 = graphics1;

			g6.setColor(0);
			g6.fillRect(0, 0, 240, 320);
			g6.setColor(0x00FFFFFF);
			g6.drawString("7,9,*,0,#测试", 120, 160, Graphics.HCENTER | Graphics.TOP);

			drawRightText("返回", 0x00FFFFFF);

			// Back is accepted only when no hint is showing, so closing an open hint comes first.
			Hints.update();
			if (!Hints.isActive()) {
				switch (Screen.keyCode) {
				case -7:
					Hints.reset();
					_this.requestMode(3, true);
					break;
				}
			}
		}
			break;

		case 12: {
			Graphics g10 = graphics1;
			GameMidlet _this10 = _this;

			g10.setColor(0);
			g10.fillRect(0, 0, 240, 320);
			g10.setColor(0x00FFFFFF);
			_this10.helpPage.paintPaged(10, Screen.lineHeight, 20, false, true, 2, null);

			switch (Screen.keyCode) {
			case -7:
				_this.requestMode(3, true);
				break;
			}
		}
			break;

		case 14: {
			GameMidlet _this14 = _this;
			// 绘制背景图
			Graphics2 sprite = Sprites.get(6);
			sprite.setFrame(1);
			sprite.drawAt(120, 160, Graphics.HCENTER | Graphics.VCENTER);
			Painter.fillAlpha(0, 0, 240, 320, 0x008dfbff, 0x0039);
			Dialog.frame(10, 20, 220, 280);

			Dialog.panel(35, 130, 170, 110);

			Graphics2 cloud = Sprites.get(1);
			cloud.setFrame(40);
			cloud.drawAt(120, 45, Graphics.RIGHT | Graphics.VCENTER);
			cloud.drawTransformed(120, 45, Graphics.LEFT | Graphics.VCENTER, 2);

			// 绘制"设置"标题
			cloud.setFrame(49);
			if (cloud.image == null) {
				TextList.drawOutlined("设置", 0x00fbf5c3, 0x0057360b, 120, 54, Graphics.HCENTER | Graphics.BOTTOM);
			} else {
				Painter.drawRegion(cloud.image, 120, 45, 0, 62, 51, 31, Graphics.HCENTER | Graphics.VCENTER);
			}

			// 调节音量后短暂上下抖动
			int effectY = 100;
			// shakeTick rises once per frame, and effectY alternates between 100 and 101 every two
			// ticks (ticks 2-3 give 101). The shake stops after tick 7, so its last frame runs at
			// tick 8.
			if (_this14.shakeActive) {
				_this14.shakeTick++;
				effectY = 100 + _this14.shakeTick / 2 % 2;
				if (_this14.shakeTick > 7) {
					_this14.shakeActive = false;
				}
			}

			int leftHand = 36;
			cloud.setFrame(leftHand);
			cloud.drawAt(120, effectY, Graphics.HCENTER | Graphics.TOP);
			int bodyFrame = 34;
			cloud.setFrame(bodyFrame);
			// On odd half-steps of the shake, the body is drawn with transform 2 and an extra
			// frame 35 is laid over it.
			cloud.drawTransformed(120, effectY, Graphics.HCENTER | Graphics.BOTTOM, _this14.shakeActive && ((_this14.shakeTick / 2) % 2 == 1) ? 2 : 0);
			if (_this14.shakeActive && ((_this14.shakeTick / 2) % 2 == 1)) {
				cloud.setFrame(35);
				cloud.drawAt(120, effectY, Graphics.HCENTER | Graphics.VCENTER);
			}
			int rightHand = 38;
			cloud.setFrame(rightHand);
			cloud.drawAt(75, 185, Graphics.LEFT | Graphics.VCENTER);

			// 音量条
			cloud.setFrame(39);
			// The bar is clipped from frame 39, 18 pixels per step. Step 0 draws a zero-width
			// region.
			Painter.drawRegion(cloud.image, 75, 185, 0, 0, 18 * _this14.soundStep, 54, Graphics.LEFT | Graphics.VCENTER);

			// 左右箭头
			cloud.setFrame(37);
			cloud.drawTransformed(30 + wobbleOffsets[frameCounter / 2 % wobbleOffsets.length], 185, Graphics.RIGHT | Graphics.VCENTER, 2);
			cloud.drawAt(210 - wobbleOffsets[frameCounter / 2 % wobbleOffsets.length], 185, Graphics.LEFT | Graphics.VCENTER);
			// 绘制左下角按钮
			cloud.setFrame(15);
			Painter.drawRegion(cloud.image, 5, 315, 0, 0, 30, 30, Graphics.LEFT | Graphics.BOTTOM);
			switch (Screen.keyCode) {
			// Returns to the mode that opened settings.
			case -6: { // 返回上一个模式
				_this.requestMode(previousMode, true);
			}
				break;
			case -4:
			case 54:
			{
				_this14.shakeActive = true;
				_this14.shakeTick = 0;
				// Right raises the step and left lowers it, both through Screen.step/stepBack with
				// 6 positions. Each change restarts the shake and plays effect 13.
				_this14.soundStep = Screen.step(_this14.soundStep, 6, false);
				Sound.playEffect(13);
			}
				break;
			case -3:
			case 52:
			{
				_this14.shakeActive = true;
				_this14.shakeTick = 0;
				_this14.soundStep = Screen.stepBack(_this14.soundStep, 6, false);
				Sound.playEffect(13);
			}
				break;
			}
			// Volume is pushed every frame while the shake runs, as step * 20. For example, step 4
			// sets 80 for both arguments.
			if (_this14.shakeActive) {
				Sound.setVolume(_this14.soundStep * 20, _this14.soundStep * 20);
			}
		}
			break;
		case 15:
			GameState.screen.draw(graphics1, 0);
			GameState.screen.tick();
			if (Screen.keyCode == -7) {
				_this.requestMode(3, true);
			}
			break;

		case 125:
		{
			System.out.println(" paintGJ 方法中的  case C.MODE_MORE_GAME:");
			System.out.println("gengduo youxi");
			graphics1.setColor(0);
			graphics1.fillRect(0, 0, 240, 320);

			graphics1.setColor(0x00FFFFFF);
			graphics1.drawString("按任意键返回", 120, 160, Graphics.HCENTER | Graphics.TOP);
			if (Screen.keyCode != 0x0fffffff) {
				Screen.setBusy(true);
				_this.requestMode(3, true);
			}
		}
			break;
		}

		flowController.update();
		if (menuController != null) {
			menuController.update();
		}
		Hints.paint(graphics1);
		// 更新帧计数器
		frameCounter = (frameCounter + 1) & 0x00FFFFFF;
	}

	/**
	 * Same offset lookup as used inline by the help and settings screens, for callers in other
	 * classes.
	 */
	public static int CutWobbleOffset() {
		return wobbleOffsets[(frameCounter / 2) % wobbleOffsets.length];
	}

	/**
	 * Shows the raw key value and a comma list of the labels whose keyMask bits are set. The bit
	 * loop runs to 20 but is bounded by keyLabels' 19 entries, and pressing '0' returns to the
	 * menu.
	 */
	private void drawDebugKeys(Graphics g) {
		Screen.clearScreen(0);
		g.setColor(0x00ffffff);

		String s = new StringBuffer().append("键值：").append(Screen.keyValue).toString();
		g.drawString(s, 120, 20, Graphics.HCENTER | Graphics.TOP);
		s = "";
		int i = 0;
		for (i = 0; i < 20; i++) {
			if (((Screen.keyMask >> i) & 1) > 0 && i < keyLabels.length) {
				s = new StringBuffer().append(s).append(keyLabels[i]).append(",").toString();

			}
		}
		g.drawString(s, 120, 160, Graphics.HCENTER | Graphics.TOP);

		switch (Screen.keyCode) {

		case 48:
			requestMode(3, true);
			break;
		}
	}

	/* 在左上角绘制背景图 */
	public static void drawBackdrop() {
		Sprites.get(6).setFrame(1);
		Sprites.get(6).drawAt(0, 0, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Marks the screen busy and queues the payment result screen (120), which reads
	 * payment.getText() when entered.
	 */
	public final void endToResult2() {

		Screen.setBusy(true);
		requestMode(120, true);
		System.out.println("endToResult()");
	}

	/**
	 * Clears exitDone, then asks the platform to open the game channel page, ignoring any failure.
	 * If the player chose exit in mode 123, it then marks exitDone and tells the MIDlet to shut
	 * down.
	 */
	private void openMoreGames() {
		exitDone = false;
		"Nokia".equals("Samsung");
		try {
			STA.instance.platformRequest("http://g.10086.cn/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
		} catch (Exception e) {
		}
		if (exitRequested) {
			exitDone = true;
			STA.instance.notifyDestroyed();
		}
	}

	/**
	 * Both buttons use frame 15's image: the left one takes its first 30x30 cell, and
	 * drawRightButton takes the cell at x 30.
	 */
	public final void drawLeftButton() {
		Graphics2 sc = Sprites.get(1);

		sc.setFrame(15);
		Painter.drawRegion(sc.image, 0, 318, 0, 0, 30, 30, Graphics.LEFT | Graphics.BOTTOM);

	}

	public final void drawRightButton() {
		Graphics2 sc = Sprites.get(1);

		sc.setFrame(15);
		Painter.drawRegion(sc.image, 240, 318, 30, 0, 30, 30, Graphics.RIGHT | Graphics.BOTTOM);
	}

	public final void setSoundEnabled(boolean b) {
		Screen.setBusy(b);
	}

	public final void returnToMenu() {
		requestMode(3, true);
	}

	public final void enterGame() {
		requestMode(7, true);
	}

	/**
	 * flag reports success, and i selects the item. On success, 0 resumes the game, 1 adds 1000
	 * bonus points, 2 restarts, and 3 sets the next phase to 8. On failure every item resumes, and
	 * item 2 also sets phase 16. Both paths save and restore audio with soundGain.
	 */
	public final void onPaymentResult(boolean flag, int i) {
		if (flag) {
			switch (i) {
			case 0:
				requestMode(7, true);
				break;
			case 1:
				GameState.bonusPoints += 1000;
				requestMode(7, true);
				break;
			case 2:
				requestMode(7, true);
				gameScreen.restart();
				break;
			case 3:
				GameState.nextPhase = 8;
				requestMode(7, true);
				break;
			}
		} else {
			switch (i) {
			case 0:
				requestMode(7, true);
				break;
			case 1:
				requestMode(7, true);
				break;
			case 2:
				requestMode(7, true);
				gameScreen.setPhase(16);
				break;
			case 3:
				requestMode(7, true);
				break;
			}
		}

		SaveManager.saveAll(0);
		System.out.println("计费借宿声音回复");
		Sound.play(soundGain);
	}

	public final void showNotice(int i) {
		menuController.showNotice(i);

	}

	public final int getMode() {

		return currentMode;
	}

	public final void showItem(int i, String info) {
		menuController.showItem(i);

	}

	/**
	 * Loads the info image that showPanel needs. If the load fails, infoImage stays null.
	 */
	public final void showInfo(int i, int j, String info) {
		menuController.showInfo(220, 320, info);
		try {
			infoImage = Image.createImage("/info.png");
		} catch (Exception e) {
		}

	}

	/**
	 * Draws the game, then a framed panel sized from the menu's line count. For example, 5 lines
	 * give width 90, menuX (320-90)/2+5 = 120, and a frame width of 120, unless twice the image
	 * width is larger. Uses infoImage from showInfo, so without a successful load getWidth throws.
	 */
	public final void showPanel(int i, int j, String info) {
		int n;
		gameScreen.draw(Screen.graphics);
		menuWidth = menuController.lines.lineCount() * 18;
		menuX = (320 - menuWidth) / 2 + 5;
		n = menuWidth + 30;
		if (n < infoImage.getWidth() << 1) {
			n = infoImage.getWidth() << 1;

		}
		Hints.drawFrame(Screen.graphics, infoImage, 0xffaf68, 100, 0, (320 - menuWidth) / 2, 235, n);
		menuController.showPanel(i);

	}

	public final void selectMenu(int i, String info) {
		menuController.select(i);

	}

	public final void closeMenu(String i) {
		menuController.close();

	}

	public final void openMenuItem(int i, String info) {
		menuController.open(i);

	}

	public final void runMenuItem(int i, String info) {
		menuController.run(i);

	}

	public final void finishMenuItem(int i, String info) {
		menuController.finish(i);

	}

	/**
	 * Forwards pause and resume to the GameFlags screen once setupStage stage 3 has created it.
	 */
	public final void pause() {

		if (subScreen != null) {
			subScreen.pause();
		}
	}

	public final void resume() {

		if (subScreen != null) {
			subScreen.resume();
		}
	}
}
