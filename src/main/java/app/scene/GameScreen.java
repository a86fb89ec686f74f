/*
 * Runs the game's top-level screen as a state machine keyed by the integer curState, drawing and
 * handling input for each state in one paint pass per frame. Other code calls requestState() to
 * queue a target state, and applyPendingState() later makes it current, tearing down the old state
 * and setting up the new one. paint() then runs two switches on curState: the first covers the
 * purchase, activation and exit screens, the second the intro, main menu, help, settings, gameplay
 * and test screens. loadStep() builds the shared resources in stages, and the static fields let
 * other classes read the current state, frame tick and shared stores.
 */
package app.scene;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.Callback;
import app.core.DataStore;
import app.core.MessageBox;
import app.core.PaymentRequest;
import app.core.SoftKeyListener;
import app.core.SoundManager;
import app.game.world.actor.Actor;
import app.engine.input.KeyHandler;
import app.map.MapLayer;
import app.gfx.ImageDrawer;
import app.res.PackFile;
import app.res.RectEntry;
import app.tutorial.Config;
import app.tutorial.EventRouter;
import app.tutorial.LoadingScreen;
import app.tutorial.SaveManager;
import splash.SplashScreen;
import ui.GameRender;
import ui.ViewCallback;

public final class GameScreen implements SoftKeyListener, Callback, ViewCallback {
	private SplashScreen splash;
	private LoadingScreen scene;
	private app.core.GameCanvas canvas;
	private GameController game;
	/**
	 * Pack of raw data opened in loadStep() stage 0; help, about, store and font bytes are read
	 * from it by entry index.
	 */
	public static PackFile rawResources;
	public static int curState;
	/**
	 * A value of -1 means no state change is waiting; requestState() sets it and
	 * applyPendingState() consumes it and resets it to -1.
	 */
	private static int pendingState = -1;
	public static int prevState = -1;
	public static int exitCounter;
	public static GameRender gameRender;
	private Actor actor;
	private static boolean emulatorFlag = false;
	public static DataStore store;
	/**
	 * Set by requestState() and only ever set to true in this class, so applyPendingState() always
	 * takes its teardown and setup path.
	 */
	private static boolean firstFrame = true;
	/**
	 * Frame counter advanced at the end of each full paint and masked to 24 bits; tick / 2 drives
	 * two-frame blinks and wobble steps.
	 */
	public static int tick = 0;
	/**
	 * One wobble cycle of pixel offsets; indexed by (tick / 2) % 8, so each offset lasts two
	 * frames and a full swing takes 16 frames.
	 */
	public static final int[] WOBBLE_OFFSETS = { 0, 1, 2, 1, 0, -1, -2, -1 };
	private int tabIndex;
	private boolean showingControls;
	private boolean blinking;
	private int blinkTimer;
	private int soundStep;
	/**
	 * Labels for the bit positions of GameCanvas.keyBits in drawKeyTest(); the order matches
	 * keyToIndex(), so index 12 is "s1" for key code -6.
	 */
	private String[] keyNames;
	/**
	 * Panel x positions for the intro slide, indexed by the HUD counter minus one; counters past
	 * the end keep the last value, 165.
	 */
	private final int[] scoreXs;
	private DataStore helpText;
	private DataStore aboutText;
	private int helpPageCount;
	private int helpLineCount;
	private AnimatedSprite spinner;
	private int exitChoice;
	private int selection;
	/**
	 * Selection values for spinner touch keys 1001 and up; 1001 gives 4 (help), 1002 gives 4 and
	 * 1003 gives 3 (settings).
	 */
	private final int[] spinnerSlots;
	private final int[] spinnerCenters;
	private int anchorX;
	private int anchorY;
	private int rotationIndex;
	/**
	 * MIDP Graphics horizontal anchors LEFT, HCENTER and RIGHT, in the same order as anchorXNames.
	 */
	private int[] anchorFlags;
	/**
	 * MIDP Graphics vertical anchors TOP, VCENTER and BOTTOM, in the same order as anchorYNames.
	 */
	private int[] anchorBits;
	private String[] anchorXNames;
	private String[] anchorYNames;
	/**
	 * Sprite transform constants in the order of rotationNames: TRANS_NONE is 0, TRANS_ROT90 is 5,
	 * and so on through TRANS_MIRROR_ROT270 at 4.
	 */
	private int[] rotations;
	private String[] rotationNames;
	public static int rectIndex = 0;
	public static RectEntry[] rectTable = new RectEntry[] {
			new RectEntry(new int[] { 10812, 4892 }, new int[] { 4194424, 1900854 }),
			new RectEntry(new int[] { 10812, 4892 }, new int[] { 7209472, 2098176 }),
			new RectEntry(new int[] { 10812, 4892 }, new int[] { 5719296, 2233344 }),
			new RectEntry(new int[] { 10812, 4892 }, new int[] { 10812, 4892 }) };
	private String purchaseText;
	private String confirmText;
	private Image logoImage;
	/**
	 * Compared with 2 on the payment result screen to choose between the main menu and gameplay;
	 * this class never assigns it after initialisation.
	 */
	private static byte lastKey = -1;
	private PaymentRequest payClient;
	private DataStore dialogText;
	private int animFrame;
	/**
	 * Set when the user confirms on the exit page (state 123); exitGame() reads it in its branches
	 * that shut down only on request.
	 */
	private boolean exitPending;
	/**
	 * While true, state 125 draws nothing and no longer waits for a touch; exitGame() sets it
	 * before notifyDestroyed().
	 */
	private boolean exiting;
	public static int soundGain;
	private Image infoImage;
	public static int infoY;
	private int infoHeight;
	public SceneManager loader;

	static {
		app.core.GameCanvas.font.stringWidth("正");
	}

	/**
	 * Sets up the fixed lookup tables and dialog texts, then queues state 0 before splash and scene
	 * exist; the queued state only applies at the first applyPendingState(), after both are
	 * constructed.
	 */
	public GameScreen(app.core.GameCanvas canvas) {
		new Vector();
		int[] menuIds = new int[] { 0, 1, 7 };
		this.keyNames = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#", "s1", "s2", "s3",
				"左", "右", "上", "下" };
		this.scoreXs = new int[] { 330, 300, 250, 165 };
		String[] menuItems = new String[] { "新的开始", "继续游戏", "qq社区", "设置", "游戏帮助", "QQ游戏中心", "积分榜单", "精品游戏推荐",
				"退出游戏" };
		this.tabIndex = 0;
		this.showingControls = false;
		this.blinking = false;
		this.blinkTimer = 0;
		this.soundStep = 0;
		this.exitChoice = 0;
		this.selection = 0;
		this.spinnerSlots = new int[] { 4, 4, 3 };
		this.spinnerCenters = new int[] { 2, 5, 8 };
		this.anchorFlags = new int[] { 4, 1, 8 };
		this.anchorBits = new int[] { 16, 2, 32 };
		this.anchorXNames = new String[] { "LEFT", "HCENTER", "RIGHT" };
		this.anchorYNames = new String[] { "TOP", "VCENTER", "BOTTOM" };
		this.rotations = new int[] { 0, 5, 3, 6, 2, 7, 1, 4 };
		this.rotationNames = new String[] { "NONE", "ROT90", "ROT180", "ROT270", "MIRROR", "MIRROR_90", "MIRROR_180",
				"MIRROR_270" };
		this.purchaseText = new StringBuffer().append("试玩结束。获得《明星拖拉机（升级）2011新版》游戏完整版，只须激活费用")
				.append(12).append("元，一次激活终身使用（需要使用CMWAP 联网，如果您以前成功激活了本游戏，则本次激活不会收费)！")
				.toString();
		this.confirmText = new StringBuffer()
				.append("尊敬的客户，您即将购买：\n游戏名称：明星拖拉机（升级）2011新版\n服务提供商：示例公司\n\n资费说明：").append(12)
				.append("元\n\n点击“确认”按钮确认购买。\n中国移动").toString();
		this.animFrame = 0;
		this.infoImage = null;
		this.canvas = canvas;
		requestState(0, true);
		this.splash = new SplashScreen(this);
		this.scene = new LoadingScreen(this);
	}

	/**
	 * Draws a non-negative integer as digit images taken from one strip of frameCount equal
	 * frames, one frame per digit. For example, with value 305, a 200-pixel strip and frameCount
	 * 10, each frame is 20 pixels wide and the source x values are 60, 0 and 100, drawn at x, x+20
	 * and x+40. The anchor argument is not used; each digit is drawn with anchor 20, which is
	 * TOP|LEFT.
	 */
	public static void drawScore(Image image, int x, int y, int value, int anchor, int frameCount) {
		String str = new StringBuffer().append("").append(value).toString();
		int width = image.getWidth() / frameCount;
		for (int i = 0; i < str.length(); ++i) {
			String ch = str.substring(i, i + 1);
			int num = Integer.parseInt(ch);
			ImageDrawer.drawImageRegion(image, x + i * width, y, num * width, 0, width, image.getHeight(), 20);
		}
	}

	/**
	 * Like drawScore but always splits the strip into 6 frames and draws at y 337, whatever y and
	 * frameCount are passed.
	 */
	public static void drawBonusScore(Image image, int x, int y, int value, int anchor, int frameCount) {
		String str = new StringBuffer().append("").append(value).toString();
		int width = image.getWidth() / 6;
		for (int i = 0; i < str.length(); ++i) {
			String ch = str.substring(i, i + 1);
			int num = Integer.parseInt(ch);
			ImageDrawer.drawImageRegion(image, x + i * width, 337, num * width, 0, width, image.getHeight(), 20);
		}
	}

	/**
	 * Dialog type 0 returns to the main menu (state 3); types 1 and 2 show an info box with the
	 * chosen index or count.
	 */
	public final void onDialogResult() {
		switch (MessageBox.getDialogType()) {
			case 0 :
				int nextState = 3;
				requestState(nextState, true);
				return;
			case 1 :
				MessageBox.showInfo(new StringBuffer().append("你选择的索引：").append(MessageBox.getSelectedOption()).toString(),
						15);
				return;
			case 2 :
				MessageBox.showInfo(new StringBuffer().append("你选择的数值：").append(MessageBox.getCount()).toString(), 15);
				return;
		}
	}

	public final void onMultiSelect() {
		switch (MessageBox.getMultiSelect()) {
			case 3 :
				int nextState = 3;
				requestState(nextState, true);
		}

	}

	/**
	 * Returns true if either of two classes, whose names are built from byte arrays, can be
	 * loaded, or if the runtime reports exactly 8,000,000 bytes of total memory. A missing class
	 * raises ClassNotFoundException, which is caught so the next check still runs.
	 */
	private static boolean isEmulator() {
		boolean flag = false;
		try {
			if (Class.forName(
					new String(new byte[] { 106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65, 112, 112, 108,
							101, 116 })) != null) {
				flag = true;
			}
		} catch (ClassNotFoundException e) {
		}
		try {
			if ((!flag) && (Class.forName(new String(
					new byte[] { 101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117, 108, 97, 116, 111, 114 })) != null)) {
				flag = true;
			}
		} catch (ClassNotFoundException e) {
		}
		if ((!flag) && (Runtime.getRuntime().totalMemory() == 8000000L)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Runs one loading stage chosen by loadingStep / 10, so steps 0 to 9 run stage 0, 10 to 19
	 * stage 1, and so on. Stage 0 opens the raw pack and builds text stores, input, graphics and
	 * font; stage 1 builds the actor, game controller and renderer; stage 2 does nothing; stage 3
	 * creates the scene manager that updateLoader() and drawLoader() wait for.
	 */
	public final void loadStep(int loadingStep) {
		switch ((loadingStep / 10)) {
			case 0 :
				emulatorFlag = isEmulator();
				RectEntry.log("loading.....", (byte) 1);
				app.core.GameCanvas.prepare();
				SaveManager.loadFromStore();
				this.payClient = new PaymentRequest(this);
				rawResources = PackFile.open("raw", 0);
				this.helpText = new DataStore();
				this.helpText.setData(rawResources.readBytes(11));
				this.aboutText = new DataStore();
				this.aboutText.setData(rawResources.readBytes(9));
				this.helpText.setSize(540, 190);
				this.aboutText.setSize(540, 190);
				this.helpLineCount = this.helpText.lineCount();
				// Pages hold 13 lines, rounded up: 30 lines give 30 / 13 = 2 plus one page for the
				// 4-line remainder, so 3 pages.
				this.helpPageCount = (this.helpText.lineCount() / 13);
				if (this.helpLineCount % 13 != 0) {
					++this.helpPageCount;
				}
				store = new DataStore();
				store.setData(rawResources.readBytes(10));
				app.core.GameCanvas.write(-1, 1, 0);
				app.core.GameCanvas.flush();
				app.core.GameCanvas.loadFont(rawResources.readBytes(16));
				int i = app.core.GameCanvas.read(1, 0);
				System.out.println(new StringBuffer().append("i = ").append(i).toString());
				SceneManager.initArgSlots();
				MissionState.loadTasks();
				EventRouter.initMenu();
				return;
			case 1 :
				this.actor = new Actor();
				this.actor.load();
				this.game = new GameController(this);
				gameRender = new GameRender(this);
				System.out.println(new StringBuffer().append("_loading gmain=").append(this.game == null).toString());
				// The message box reports its results back through onDialogResult() and
				// onMultiSelect() on this object.
				MessageBox.setListener(this);
				ImageDrawer.init();
				return;
			case 2 :
				return;
			case 3 :
				this.loader = new SceneManager(this.game);
		}

	}

	/**
	 * Clears the key state and keyBits so keys held while the screen was hidden do not stay down
	 * afterwards.
	 */
	public static void resetInput() {
		SoundManager.showNotify();
		app.core.GameCanvas.resetKeys();
		app.core.GameCanvas.keyBits = 0;
	}

	public static void pauseAudio() {
		SoundManager.hideNotify();
	}

	/**
	 * Forwards to KeyHandler only while GameCanvas.keyHeld equals NONE; otherwise the event
	 * is dropped.
	 */
	public static void handleKey(int keyCode, int pressed) {
		if (app.core.GameCanvas.keyHeld == app.core.GameCanvas.NONE) {
			KeyHandler.handleKey(keyCode, pressed);
		}
	}

	/**
	 * Maps a key code to the bit index used by keyNames: '0' to '9' (48 to 57) give 0 to 9, '*'
	 * gives 10, '#' 11, soft keys -6, -7 and -5 give 12, 13 and 14, and the arrow codes -3, -4, -1
	 * and -2 give 15, 16, 17 and 18. Any other code gives -1.
	 */
	public static int keyToIndex(int keyCode) {
		if ((keyCode >= 48) && (keyCode <= 57)) {
			return keyCode - 48;
		}
		switch (keyCode) {
			case 35 :
				return 11;
			case 42 :
				return 10;
			case -7 :
				return 13;
			case -6 :
				return 12;
			case -5 :
				return 14;
			case -4 :
				return 16;
			case -3 :
				return 15;
			case -2 :
				return 18;
			case -1 :
				return 17;
		}
		return -1;
	}

	// Switches to the state queued by requestState() and sets it up.
	public final void applyPendingState() {
		if (pendingState < 0) {
			return;
		}
		// Clears keys before the switch so the key that caused it does not also act in the new
		// state's first frame.
		app.core.GameCanvas.resetKeys();
		prevState = curState;
		curState = pendingState;
		pendingState = -1;
		if (!firstFrame) {
			firstFrame = true;
			return;
		} else {
			exitCounter = 0;
			this.scene.reset();
			// Releases what the old state held: leaving gameplay (7) stops the play timer, and
			// leaving the main menu (3) unloads the actor, sprite pool and cached images.
			switch (prevState) {
				case 7 : {
					PlayTimer.running = false;
					break;
				}
				case 3 : {
					Actor.unload();
					MapLayer.releaseAll();
					ImageCache.releaseImages();
					break;
				}
			}
			switch (curState) {
				case 3 : {
					this.exitPending = false;
					this.logoImage = null;
					break;
				}
				// The exit confirm (124) and purchase offer (122) screens pause sound before they
				// are shown.
				case 124 : {
					SoundManager.pauseAll();
					break;
				}
				case 122 : {
					SoundManager.pauseAll();
					if (this.dialogText == null) {
						this.dialogText = new DataStore();
					}
					this.dialogText.setColor(16777215);
					this.dialogText.setText(this.purchaseText);
					this.dialogText.setSize(620, 320);
					this.dialogText.setAlign(8);
					break;
				}
				case 119 : {
					if (this.dialogText == null) {
						this.dialogText = new DataStore();
					}
					this.dialogText.setColor(0);
					this.dialogText.setText(this.confirmText);
					this.dialogText.setSize(620, 320);
					this.dialogText.setAlign(8);
					break;
				}
				case 120 : {
					if (this.dialogText == null) {
						this.dialogText = new DataStore();
					}
					this.dialogText.setColor(16777215);
					this.dialogText.setText(this.payClient.getResult());
					this.dialogText.setSize(620, 320);
					this.dialogText.setAlign(8);
					break;
				}
				// Entering the activating state fills in the payment request and starts it; the
				// result text is later shown by state 120 through getResult().
				case 121 : {
					this.payClient.clearParams();
					this.payClient.addParam("sender", "202");
					this.payClient.addParam("cpId", "YOUR_CP_ID");
					this.payClient.addParam("cpServiceId", "YOUR_CP_SERVICE_ID");
					this.payClient.addParam("fid", "1000");
					this.payClient.addParam("key", STA.instance.getAppProperty("key"));
					this.payClient.start2();
					this.animFrame = 0;
					break;
				}
				// Input is turned off before exitGame(); state 125 turns it back on when it
				// returns to the menu.
				case 125 : {
					app.core.GameCanvas.setInputEnabled(false);
					SoundManager.pauseAll();
					exitGame();
					break;
				}
				case 123 : {
					SoundManager.pauseAll();
					// The logo loads once and is kept; if loading fails it stays null and paint()
					// draws the exit page without it.
					if (this.logoImage == null) {
						try {
							this.logoImage = Image.createImage("/logo2/last.png");
						} catch (Exception e) {
						}
					}
					break;
				}
			}
		}
		System.out.println(new StringBuffer().append("this.mode======").append(curState).toString());
		// Background music: the intro and main menu play loop 9, states 14, 4 and 15 stop it, and
		// every other state stops it unless it came from state 203.
		switch (curState) {
			case 3 :
			case 1 : {
				SoundManager.playLoop(9);
				break;
			}
			case 14 :
			case 4 :
			case 15 : {
				SoundManager.stopLoop();
				break;
			}
			default :
				if (prevState != 203) {
					SoundManager.stopLoop();
				}
				break;
		}
		switch (curState) {
			case 1 : {
				this.scene.hud.setPhase(0);
				break;
			}
			case 3 : {
				this.scene.hud.setPhase(4);
				// Entering the main menu builds a fresh spinner, so its animation starts again
				// each time.
				initSpinner();
				break;
			}
			case 15 : {
				SaveManager.loadFromStore();
				break;
			}
			case 4 : {
				this.helpText.setTop(0);
				this.aboutText.setTop(0);
				break;
			}
			case 0 : {
				this.splash.init();
				break;
			}
			case 12 : {
				this.helpText.setColor(16777215);
				this.helpText.layOut(620, 360 - (app.core.GameCanvas.fontHeight << 1), "\\", "|", false, true);
				this.helpText.setAlign(5);
				break;
			}
			case 14 : {
				// Converts volume to a step of 20 units each, for example 60 gives step 3,
				// matching setVolume(soundStep * 20) in the settings screen.
				this.soundStep = (SoundManager.getSoundVolume() / 20);
				System.out.println(new StringBuffer().append(" Sound.getMusicGain()=")
						.append(SoundManager.getSoundVolume()).append("  soundStep=").append(this.soundStep).toString());
				break;
			}
		}
		this.scene.update();
		if (gameRender != null) {
			gameRender.update();
		}
	}

	public final void changeState(int status) {
		int nextState = status;
		requestState(nextState, true);
	}

	// Queues a state change; it takes effect in applyPendingState().
	public static void requestState(int state, boolean exit) {
		firstFrame = true;
		pendingState = state;
	}

	/**
	 * Draws the label at the bottom-left with anchor TOP|LEFT and adds a touch area that sends key
	 * code -6, so touching the label acts as the left soft key.
	 */
	public static void drawLeftSoftKey(String str, int color) {
		app.core.GameCanvas.graphics.setColor(color);
		app.core.GameCanvas.graphics.drawString(str, 6, 335, 20);
		app.core.GameCanvas.addTouchArea(-6, 0, 335, 80, 25);
	}

	/**
	 * Right-hand counterpart anchored TOP|RIGHT at x 634; its touch area sends key code -7.
	 */
	private static void drawRightSoftKey(String str, int color) {
		app.core.GameCanvas.graphics.setColor(color);
		app.core.GameCanvas.graphics.drawString(str, 634, 335, 24);
		app.core.GameCanvas.addTouchArea(-7, 560, 335, 80, 25);
	}

	/**
	 * Draws and handles input for the current state only on a 640x360 canvas; any other size gets
	 * a notice instead. Key checks read GameCanvas.keyCode and only queue state changes, so a
	 * screen keeps drawing this frame even after it asks to leave.
	 */
	public final void paint(Graphics g) {
		if (emulatorFlag) {
			int unused = 0;
		}
		if ((this.canvas.getWidth() == 640) && (this.canvas.getHeight() == 360)) {
			app.core.GameCanvas.clearScreen(0);
			switch (curState) {
				case 121 : {
					g.setColor(0);
					g.fillRect(0, 0, 640, 360);
					g.setColor(16777215);
					int fontH = app.core.GameCanvas.fontHeight;
					int y = 180 - fontH;
					g.drawString("激活中", 320, y, 17);
					// animFrame counts 0 to 29 and one dot is drawn for every 5 frames, so
					// animFrame 17 draws 3 dots at x 303, 311 and 319.
					++this.animFrame;
					this.animFrame %= 30;
					for (int i = 0; i < this.animFrame / 5; ++i) {
						g.fillRect(303 + (i << 3), y + fontH + 5, 2, 2);
					}
					break;
				}
				case 120 : {
					g.setColor(0);
					g.fillRect(0, 0, 640, 360);
					this.dialogText.drawAt(5, 10, false, 2);
					// When the payment finished, the left key continues; otherwise left retries
					// through the offer screen (122) and right returns to the menu.
					if (PaymentRequest.finished) {
						drawLeftSoftKey("继续", 16777215);
					} else {
						drawLeftSoftKey("重试", 16777215);
						drawRightSoftKey("返回", 16777215);
					}
					switch (app.core.GameCanvas.keyCode) {
						case -7 :
							if (!PaymentRequest.finished) {
								int nextState = 3;
								requestState(nextState, true);
							}
							break;
						case -6 :
						case -5 :
						case 53 :
							if (PaymentRequest.finished) {
								if (lastKey == 2) {
									int nextState = 3;
									requestState(nextState, true);
								} else {
									int nextState = 7;
									requestState(nextState, true);
									this.game.setNextState(1);
								}
								// The store is dropped here; the next dialog state recreates it in
								// applyPendingState().
								this.dialogText = null;
							} else {
								int nextState = 122;
								requestState(nextState, true);
							}
					}
					break;
				}
				case 122 : {
					g.setColor(0);
					g.fillRect(0, 0, 640, 360);
					this.dialogText.drawAt(5, 10, false, 2);
					drawLeftSoftKey("确认", 16777215);
					drawRightSoftKey("返回", 16777215);
					switch (app.core.GameCanvas.keyCode) {
						case -7 :
							int nextState = 3;
							requestState(nextState, true);
							break;
						case -6 :
							nextState = 119;
							requestState(nextState, true);
							break;
					}
					break;
				}
				case 125 : {
					if (!this.exiting) {
						g.setColor(0);
						g.fillRect(0, 0, 640, 360);
						g.setColor(16777215);
						g.drawString("点击屏幕返回", 320, 180, 17);
						app.core.GameCanvas.addTouchArea(48, 0, 0, 640, 360);
						// Any key code other than NONE, such as the full-screen touch area's
						// 48, turns input back on and returns to the menu.
						if (app.core.GameCanvas.keyCode != app.core.GameCanvas.NONE) {
							app.core.GameCanvas.setInputEnabled(true);
							int nextState = 3;
							requestState(nextState, true);
						}
					}
					break;
				}
				case 119 : {
					g.setColor(15265527);
					g.fillRect(0, 0, 640, 360);
					this.dialogText.drawAt(5, 10, false, 2);
					drawLeftSoftKey("确认", 0);
					drawRightSoftKey("返回", 0);
					switch (app.core.GameCanvas.keyCode) {
						case -7 :
							int nextState = 122;
							requestState(nextState, true);
							break;
						case -6 :
							// Input stays off while the activation request runs; endToResult()
							// turns it back on and moves to the result screen.
							app.core.GameCanvas.setInputEnabled(false);
							nextState = 121;
							requestState(nextState, true);
							break;
					}
					break;
				}
				case 124 : {
					g.setColor(0);
					g.fillRect(0, 0, 640, 360);
					g.setColor(16777215);
					g.drawString("确认退出？", 320, 168, 17);
					drawLeftSoftKey("是", 16777215);
					drawRightSoftKey("否", 16777215);
					switch (app.core.GameCanvas.keyCode) {
						case -7 :
							int nextState = 3;
							requestState(nextState, true);
							break;
						case -6 :
						case -5 :
						case 53 :
							nextState = 123;
							requestState(nextState, true);
							break;
					}
					break;
				}
				case 123 : {
					g.setColor(0);
					g.fillRect(0, 0, 640, 360);
					if (this.logoImage != null) {
						g.drawImage(this.logoImage, 320, 0, 17);
					}
					g.setColor(16777215);
					String line2 = "尽在游戏频道";
					String line1 = "更多精彩游戏";
					String url = "games.example";
					g.drawString(url, 320, 178, 17);
					g.drawString(line2, 320, 144, 17);
					g.drawString(line1, 320, 120, 17);
					if (Config.enabled) {
						drawLeftSoftKey("确认", 16777215);
					}
					drawRightSoftKey("退出", 16777215);
					// Right soft key quits at once; left goes to state 125 only when
					// Config.enabled, and exitPending records that the user asked for it.
					switch (app.core.GameCanvas.keyCode) {
						case -7 : {
							app.core.GameCanvas.quit();
							break;
						}
						case -6 : {
							if (Config.enabled) {
								this.exitPending = true;
								int nextState = 125;
								requestState(nextState, true);
							}
							break;
						}
					}
					break;
				}
			}
			switch (curState) {
				case 0 : {
					this.splash.draw(g);
					break;
				}
				case 1 : {
					// The intro moves through HUD phases: 0 fades in until done, 1 waits for any
					// key, 2 plays the panel slide and then opens the main menu.
					if ((this.scene.hud.getPhase() == 0) && (this.scene.hud.isDone())) {
						this.scene.hud.setPhase(1);
					}
					app.core.GameCanvas.addTouchArea(53, 0, 0, 640, 360);
					if (this.scene.hud.getPhase() == 1) {
						this.scene.hud.setPhase(1);
						if (app.core.GameCanvas.keyCode != app.core.GameCanvas.NONE) {
							this.scene.hud.setPhase(2);
							initSpinner();
						}
					}
					if ((this.scene.hud.getPhase() == 2) && (this.scene.hud.isDone())) {
						int nextState = 3;
						requestState(nextState, true);
					}
					if (this.scene.hud.getPhase() == 2) {
						PackFile act1 = ImageCache.getImage(6);
						act1.getImage(1);
						act1.drawFrame(320, 180, 3);
						ImageDrawer.fillRect(0, 0, 640, 360, 9305087, 57);
						act1.getImage(6);
						act1.drawFrame(-28, -23, 20);
						act1.getImage(7);
						act1.drawFrame(588, -69, 20);
						// During the slide the counter picks the panel x from scoreXs: counter 1
						// gives 330, and counters of 4 or more give 165.
						if (this.scene.hud.getCounter() >= 1) {
							if (this.scene.hud.getCounter() - 1 < this.scoreXs.length) {
								GameController.mapPanel.setPanelX(this.scoreXs[(this.scene.hud.getCounter() - 1)]);
							} else {
								GameController.mapPanel.setPanelX(this.scoreXs[(this.scoreXs.length - 1)]);
							}
						}
					}
					this.scene.hud.tick();
					// While the counter is under 6, a black overlay fades out: counter 3 gives
					// alpha 100 - 300 / 6 = 50.
					if ((this.scene.hud.getPhase() == 0) && (this.scene.hud.getCounter() < 6)) {
						ImageDrawer.fillRect(0, 0, 640, 360, 0, 100 - this.scene.hud.getCounter() * 100 / 6);
					}
					ImageCache.getImage(5).getImage(5);
					ImageCache.getImage(5).drawFrame(320, 357, 33);
					break;
				}
				case 3 : {
					app.core.GameCanvas.clearScreen(0);
					app.core.GameCanvas.graphics.setColor(16777215);
					PackFile act1 = ImageCache.getImage(6);
					act1.getImage(1);
					act1.drawFrame(320, 180, 3);
					ImageDrawer.fillRect(0, 0, 640, 360, 9305087, 57);
					act1.getImage(6);
					act1.drawFrame(-28, -23, 20);
					act1.getImage(7);
					act1.drawFrame(588, -69, 20);
					this.scene.hud.tick();
					// Reset each frame so an action runs only in the frame its key or touch
					// arrives; -1 matches no case below.
					this.selection = -1;
					act1 = ImageCache.getImage(11);
					act1.getImage(2);
					act1.drawFrame(320, 180, 17);
					app.core.GameCanvas.addTouchArea(53, 320 - act1.frameSize(2) / 2, 180, act1.frameSize(2),
							act1.frameSize(2));
					act1.getImage(22 + ((tick / 2) % 2));
					act1.drawFrame(380, 280, 3);
					act1.getImage(15);
					act1.drawFrame(640, 0, 24);
					app.core.GameCanvas.addTouchArea(1020, 585, 0, 55, 55);
					act1.getImage(28);
					act1.drawFrame(75, 370, 36);
					app.core.GameCanvas.addTouchArea(1021, 75, 295, 65, 65);
					act1.selectWithAlpha(16, (byte) -1, 60);
					if (this.spinner != null) {
						if (this.spinner.getState() == 2) {
							act1.drawFrame(this.spinner.getX(), 333, 33);
							// Adds one touch area per spinner frame, each stacked a frame height
							// above the last, sending codes 1001 and up.
							for (int i = 1; i < this.spinner.getFrameCount(); ++i) {
								app.core.GameCanvas.addTouchArea(1000 + i,
										this.spinner.getX() - this.spinner.getFrameWidth() / 2,
										this.spinner.getY() - this.spinner.getFrameHeight() / 2
												- this.spinner.getFrameHeight() * i,
										this.spinner.getFrameWidth(), this.spinner.getFrameHeight());
							}
							if (app.core.GameCanvas.isInRange(app.core.GameCanvas.keyCode, 1001, 1010)) {
								this.selection = this.spinnerSlots[(app.core.GameCanvas.keyCode - 1001)];
							}
						}
						this.spinner.update();
						this.spinner.draw();
						app.core.GameCanvas.addTouchArea(-6, this.spinner.getX() - this.spinner.getFrameWidth() / 2,
								this.spinner.getY() - this.spinner.getFrameHeight() / 2, this.spinner.getFrameWidth(),
								this.spinner.getFrameHeight());
					}
					// The top-right touch area (1020) chooses exit, the bottom-left one (1021)
					// chooses the option confirmed with exitChoice 2, and key '5' chooses continue
					// when a save slot is selected, otherwise new game.
					if (app.core.GameCanvas.keyCode == 1020) {
						this.selection = 7;
					} else if (app.core.GameCanvas.keyCode == 1021) {
						this.selection = 5;
					} else if (app.core.GameCanvas.keyCode == 53) {
						this.selection = ((SaveManager.savedStage > 0) ? 1 : 0);
					}
					gameRender.render(g);
					app.core.GameCanvas.addTouchArea(-7, 535, 335, 120, 30);
					// While a confirm box is open the menu ignores its own keys; a confirmed
					// result acts on exitChoice, and the result is cleared every frame the box is
					// open.
					if (MessageBox.isOpen()) {
						if (MessageBox.isConfirmed()) {
							if (this.exitChoice == 1) {
								app.core.GameCanvas.quit();
							} else if (this.exitChoice == 2) {
								int nextState = 201;
								requestState(nextState, true);
							} else if (this.exitChoice == 3) {
								SaveManager.newGame();
								SaveManager.clearSave();
								int nextState = 7;
								requestState(nextState, true);
								this.game.enterLevel(0);
							}
						}
						MessageBox.resetResult();
					} else {
						if ((app.core.GameCanvas.keyCode == -6) && (this.spinner != null)) {
							this.spinner.start();
							this.spinner.beginExit();
						}
						if (app.core.GameCanvas.keyCode == -7) {
							int nextState = 202;
							requestState(nextState, true);
						}
						// Choices 0 and 1 resume from save slot 0 when one exists; choice 0
						// otherwise starts level 0, while choice 1 does nothing without a save.
						switch (this.selection) {
							case 0 : {
								if (SaveManager.hasSave()) {
									int nextState = 7;
									requestState(nextState, true);
									SaveManager.resumeGame(0);
									this.game.setNextState(11);
									GameController.levelIndex = SaveManager.savedStage;
								} else {
									int nextState = 7;
									requestState(nextState, true);
									SaveManager.newGame();
									this.game.enterLevel(0);
								}
								break;
							}
							case 1 : {
								if (SaveManager.hasSave()) {
									int nextState = 7;
									requestState(nextState, true);
									SaveManager.resumeGame(0);
									this.game.setNextState(11);
									GameController.levelIndex = SaveManager.savedStage;
								}
								break;
							}
							case 3 : {
								int nextState = 14;
								requestState(nextState, true);
								break;
							}
							case 4 : {
								int nextState = 4;
								requestState(nextState, true);
								break;
							}
							case 8 : {
								gameRender.setNextMode(0);
								break;
							}
							case 7 : {
								MessageBox.showConfirm("确认退出游戏？", "是", "否");
								this.exitChoice = 1;
								break;
							}
							case 5 : {
								MessageBox.showConfirm("连接QQ游戏中心会退出游戏，确定？", "确定", "取消");
								this.exitChoice = 2;
								break;
							}
						}
					}
					ImageCache.getImage(5).getImage(5);
					ImageCache.getImage(5).drawFrame(320, 357, 33);
					break;
				}
				case 4 : {
					PackFile act1 = ImageCache.getImage(6);
					act1.getImage(1);
					act1.drawFrame(320, 180, 3);
					ImageDrawer.fillRect(0, 0, 640, 360, 9305087, 57);
					BattleScene.drawWoodFrame(10, 20, 620, 320);
					// showingControls is set by touching the prompt (code 1000) and shows one full
					// image in place of the help page; the right soft key leaves it.
					if (this.showingControls) {
						ImageCache.getImage(11).getImage(24);
						ImageCache.getImage(11).drawFrame(320, 180, 3);
					} else {
						BattleScene.drawInsetBox(30, 70, 580, 250);
						PackFile spriteSheet = ImageCache.getImage(1);
						spriteSheet.getImage(40);
						spriteSheet.drawFrame(320, 45, 10);
						spriteSheet.drawFrameTransformed(320, 45, 6, 2);
						ImageCache.getImage(11).getImage(21);
						ImageCache.getImage(11).drawFrame(
								272 + WOBBLE_OFFSETS[((tick / 2) % WOBBLE_OFFSETS.length)], 45, 10);
						ImageCache.getImage(11).drawFrameTransformed(
								368 - WOBBLE_OFFSETS[((tick / 2) % WOBBLE_OFFSETS.length)], 45, 6, 2);
						app.core.GameCanvas.addTouchArea(52, 220, 15, 100, 60);
						app.core.GameCanvas.addTouchArea(54, 320, 15, 100, 60);
						spriteSheet.getImage(49);
						if (spriteSheet.image == null) {
							DataStore.drawTitle((this.tabIndex == 0) ? "帮助" : "关于", 16512451, 5715467, 320,
									57, 33);
						} else {
							ImageDrawer.drawImageRegion(spriteSheet.image, 320, 45, 0,
									4 + ((this.tabIndex == 0) ? 4 : 5) * 31, 51, 27, 3);
						}
						if (this.tabIndex == 0) {
							if (!this.showingControls) {
								String label = "点击查看操作说明";
								int textW = DataStore.textWidth(label);
								BattleScene.drawOutlinedSubtitle(label, 320, 295, 17, 7930113, 16759074,
										16777215);
								app.core.GameCanvas.graphics.setColor(((tick / 2) % 2 == 1) ? 0 : 16777215);
								app.core.GameCanvas.graphics.drawRect(320 - textW / 2 - 5, 290, textW + 10,
										10 + app.core.GameCanvas.fontHeight);
								app.core.GameCanvas.addTouchArea(1000, 320 - textW / 2 - 5, 290, textW + 10,
										10 + app.core.GameCanvas.fontHeight);
							}
							DataStore store = this.helpText;
							int x = 50;
							int y = 80;
							// Number of visible lines is the text box height divided by the line
							// height; for example 190 pixels at 19 per line shows 10 lines
							// starting at getTop().
							int lineH = store.getPixelHeight() / DataStore.lineHeight(false);
							app.core.GameCanvas.graphics.setColor(0);
							for (int i = store.getTop(); i < lineH + store.getTop(); ++i) {
								app.core.GameCanvas.graphics.drawString(store.getLine(i), x, y
										+ DataStore.lineHeight(false) * (i - store.getTop()), 20);
							}
							DataStore.drawScrollBar(x + store.getPixelWidth(), y, 10, store.getPixelHeight(),
									store.getTop(), lineH, store.lineCount(), 16777215);
							// Down or '8' scrolls while a line remains below the window; up or '2'
							// scrolls while top is above 0, so top stays in range.
							if (((-2 == app.core.GameCanvas.keyHeld)
									|| (56 == app.core.GameCanvas.keyHeld))
									&& (store.getTop() + lineH < store.lineCount())) {
								store.setTop(store.getTop() + 1);
							}
							if (((50 == app.core.GameCanvas.keyHeld)
									|| (-1 == app.core.GameCanvas.keyHeld))
									&& (store.getTop() > 0)) {
								store.setTop(store.getTop() - 1);
							}
						} else {
							this.aboutText.drawPage(50, 80, 20, false, 2);
						}
					}
					LoadingScreen.drawRightSoftIcon();
					if (this.showingControls) {
						if (app.core.GameCanvas.keyCode == -7) {
							this.showingControls = false;
						}
					} else {
						// Leaving help returns to prevState, so the screen goes back to wherever
						// it was opened from.
						if (app.core.GameCanvas.keyCode == -7) {
							int nextState = prevState;
							requestState(nextState, true);
						}
						switch (app.core.GameCanvas.keyCode) {
							case -3 :
							case -4 :
							case 52 :
							case 54 :
								// Left, right, '4' and '6' toggle between the two tabs and reset
								// both scroll positions to the top.
								this.tabIndex = app.core.GameCanvas.cycleIndex(this.tabIndex, 2, true);
								this.helpText.setTop(0);
								this.aboutText.setTop(0);
								this.showingControls = false;
								break;
							case 1000 :
								this.showingControls = true;
								break;
						}
					}
					break;
				}
				case 12 : {
					g.setColor(0);
					g.fillRect(0, 0, 640, 360);
					g.setColor(16777215);
					this.helpText.drawText(10, app.core.GameCanvas.fontHeight, 20, false, true, 2, null);
					switch (app.core.GameCanvas.keyCode) {
						case -7 :
							int nextState = 3;
							requestState(nextState, true);
					}
					break;
				}
				case 7 : {
					this.game.handleInput();
					this.game.update();
					this.game.render(g);
					break;
				}
				case 10 : {
					g.setColor(0);
					g.fillRect(0, 0, 640, 360);
					g.setColor(16777215);
					g.drawString("7,9,*,0,#测试", 320, 180, 17);
					drawRightSoftKey("返回", 16777215);
					MessageBox.handleInput();
					if (!MessageBox.isOpen()) {
						switch (app.core.GameCanvas.keyCode) {
							case -7 :
								MessageBox.closeDialog();
								int nextState = 3;
								requestState(nextState, true);
						}
					}
					break;
				}
				case 9 : {
					drawKeyTest(g);
					break;
				}
				case 15 : {
					GameController.mapPanel.drawSaveInfo(g, 0);
					GameController.mapPanel.updateLoadMenu();
					if (app.core.GameCanvas.keyCode == -7) {
						int nextState = 3;
						requestState(nextState, true);
					}
					break;
				}
				case 14 : {
					PackFile act1 = ImageCache.getImage(6);
					act1.getImage(1);
					act1.drawFrame(320, 180, 3);
					ImageDrawer.fillRect(0, 0, 640, 360, 9305087, 57);
					BattleScene.drawWoodFrame(210, 40, 220, 280);
					BattleScene.drawInsetBox(235, 150, 170, 110);
					PackFile spriteSheet = ImageCache.getImage(1);
					spriteSheet.getImage(40);
					spriteSheet.drawFrame(320, 65, 10);
					spriteSheet.drawFrameTransformed(320, 65, 6, 2);
					spriteSheet.getImage(49);
					if (spriteSheet.image == null) {
						DataStore.drawTitle("设置", 16512451, 5715467, 320, 77, 33);
					} else {
						ImageDrawer.drawImageRegion(spriteSheet.image, 320, 65, 0, 62, 51, 31, 3);
					}
					int titleY = 120;
					// After a volume change the title moves 1 pixel every two frames, and the
					// blink ends once blinkTimer passes 7, about eight frames.
					if (this.blinking) {
						++this.blinkTimer;
						titleY = 120 + this.blinkTimer / 2 % 2;
						if (this.blinkTimer > 7) {
							this.blinking = false;
						}
					}
					spriteSheet.getImage(36);
					spriteSheet.drawFrame(320, titleY, 17);
					spriteSheet.getImage(34);
					spriteSheet.drawFrameTransformed(320, titleY, 33,
							(this.blinking && (this.blinkTimer / 2 % 2 == 1)) ? 2 : 0);
					if ((this.blinking) && (this.blinkTimer / 2 % 2 == 1)) {
						spriteSheet.getImage(35);
						spriteSheet.drawFrame(320, titleY, 3);
					}
					spriteSheet.getImage(38);
					spriteSheet.drawFrame(275, 205, 6);
					spriteSheet.getImage(39);
					// The volume bar shows 18 pixels per step, so step 3 draws a 54-pixel slice.
					ImageDrawer.drawImageRegion(spriteSheet.image, 275, 205, 0, 0, 18 * this.soundStep, 54,
							6);
					ImageCache.getImage(11).getImage(26);
					ImageCache.getImage(11).drawFrame(180, 205, 3);
					ImageCache.getImage(11).getImage(27);
					ImageCache.getImage(11).drawFrame(460, 205, 3);
					app.core.GameCanvas.addTouchArea(52, 153, 178, 54, 54);
					app.core.GameCanvas.addTouchArea(54, 433, 178, 54, 54);
					LoadingScreen.drawLeftSoftIcon();
					switch (app.core.GameCanvas.keyCode) {
						case -6 :
							int nextState = prevState;
							requestState(nextState, true);
							break;
						case -4 :
						case 54 :
							this.blinking = true;
							this.blinkTimer = 0;
							// Right and '6' move one step up and left and '4' one step down within
							// 6 steps, with the wrap rule set by the false argument.
							this.soundStep = app.core.GameCanvas.cycleIndex(this.soundStep, 6, false);
							SoundManager.playEffect(13);
							break;
						case -3 :
						case 52 :
							this.blinking = true;
							this.blinkTimer = 0;
							this.soundStep = app.core.GameCanvas.cycleIndexBack(this.soundStep, 6, false);
							SoundManager.playEffect(13);
					}

					// Volume is applied only while blinking, that is for the frames after a
					// change, rather than every frame.
					if (this.blinking) {
						SoundManager.setVolume(this.soundStep * 20, this.soundStep * 20);
					}
					break;
				}
				case 8 : {
					g.setColor(0);
					g.fillRect(0, 0, 640, 360);
					g.setColor(16777215);
					g.drawLine(0, 180, 640, 180);
					g.drawLine(320, 0, 320, 360);
					// Anchor test: the anchor value is the horizontal flag OR the vertical flag,
					// so HCENTER with VCENTER gives 1 | 2 = 3.
					app.core.GameCanvas.drawAnchorImage(null, 320, 180,
							this.anchorFlags[this.anchorX] | this.anchorBits[this.anchorY],
							this.rotations[this.rotationIndex]);
					g.setColor(16776960);
					g.drawString(new StringBuffer().append(this.anchorXNames[this.anchorX]).append(" | ")
							.append(this.anchorYNames[this.anchorY]).toString(), 640, 0, 24);
					g.drawString(this.rotationNames[this.rotationIndex], 640, app.core.GameCanvas.fontHeight,
							24);
					g.setColor(16776960);
					g.drawString("1,3翻转", 0, 0, 20);
					g.drawString("2,4,6,8锚点", 0, app.core.GameCanvas.fontHeight, 20);
					drawRightSoftKey("返回", 16777215);
					switch (app.core.GameCanvas.keyCode) {
						case -7 :
							int nextState = 3;
							requestState(nextState, true);
							break;
						case -2 :
						case 56 :
							++this.anchorY;
							if (this.anchorY > this.anchorBits.length - 1) {
								this.anchorY = 0;
							}
							break;
						case -1 :
						case 50 :
							--this.anchorY;
							if (this.anchorY < 0) {
								this.anchorY = this.anchorBits.length - 1;
							}
							break;
						case -4 :
						case 54 :
							++this.anchorX;
							if (this.anchorX > this.anchorFlags.length - 1) {
								this.anchorX = 0;
							}
							break;
						case -3 :
						case 52 :
							--this.anchorX;
							if (this.anchorX < 0) {
								this.anchorX = this.anchorFlags.length - 1;
							}
							break;
						case 49 :
							--this.rotationIndex;
							if (this.rotationIndex < 0) {
								this.rotationIndex = this.rotations.length - 1;
							}
							break;
						case 51 :
							++this.rotationIndex;
							if (this.rotationIndex > this.rotations.length - 1) {
								this.rotationIndex = 0;
							}
					}
					break;
				}
			}
			this.scene.draw();
			if (gameRender != null) {
				gameRender.draw();
			}
			MessageBox.drawFrame(g);
			// Masking to 24 bits keeps tick non-negative, so tick / 2 % 8 always stays a valid
			// index into WOBBLE_OFFSETS.
			tick = ++tick & 0xFFFFFF;
		} else {
			g.setColor(0);
			g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
			g.setColor(16777215);
			g.drawString("该游戏仅支持640X360横屏！", this.canvas.getWidth() / 2, this.canvas.getHeight() / 2, 17);
		}
	}

	public static int getWobble() {
		return WOBBLE_OFFSETS[((tick / 2) % WOBBLE_OFFSETS.length)];
	}

	private void drawKeyTest(Graphics g) {
		app.core.GameCanvas.clearScreen(0);
		g.setColor(16777215);
		g.drawString(new StringBuffer().append("键值：").append(app.core.GameCanvas.keyHeld).toString(), 320, 20, 17);
		String keyName = "";
		// Lists the name of every set bit in keyBits among bits 0 to 19; bit 19 has no name and is
		// skipped.
		for (int i = 0; i < 20; ++i) {
			if ((app.core.GameCanvas.keyBits >> i & 0x1) > 0) {
				if (i < this.keyNames.length) {
					keyName = new StringBuffer().append(keyName).append(this.keyNames[i]).append(",").toString();
				}
			}
		}
		g.drawString(keyName, 320, 180, 17);
		switch (app.core.GameCanvas.keyCode) {
			case 48 :
				int nextState = 3;
				requestState(nextState, true);
		}
		g.setColor(16777215);
		g.drawString("0", 320, 336, 17);
		app.core.GameCanvas.addTouchArea(48, 290, 336, 60, 24);
	}

	public static void drawBackground() {
		PackFile act = ImageCache.getImage(6);
		act.getImage(1);
		act.drawFrame(0, 0, 20);
	}

	/**
	 * Builds a 4-frame spinner from menu images 10 down to 7 at the bottom-left; the main menu
	 * uses its state, position and frame size to lay out touch areas.
	 */
	private void initSpinner() {
		PackFile act = ImageCache.getImage(11);
		this.spinner = new AnimatedSprite(4, new Image[] { act.getImage(10), act.getImage(9), act.getImage(8),
				act.getImage(7) }, 2);
		this.spinner.setPosition(27, 333);
	}

	public final void endToResult() {
		app.core.GameCanvas.setInputEnabled(true);
		int nextState = 120;
		requestState(nextState, true);
		System.out.println("endToResult()");
	}

	/**
	 * The brand is a constant, so only the last branch runs: it tries to open the web page,
	 * ignores any failure, and then destroys the midlet.
	 */
	private void exitGame() {
		this.exiting = false;
		String brand = "Nokia";
		if ("Samsung".equals(brand)) {
			try {
				openWebsite();
			} catch (Exception e) {
			}

			if (this.exitPending) {
				this.exiting = true;
				STA.instance.notifyDestroyed();
			}
		} else if ("sonyericsson".equals(brand)) {
			try {
				openWebsite();
			} catch (Exception e) {
				if (this.exitPending) {
					this.exiting = true;
					STA.instance.notifyDestroyed();
				}
				return;
			}
			this.exiting = true;
			STA.instance.notifyDestroyed();
		} else {
			try {
				openWebsite();
			} catch (Exception e) {
			}

			this.exiting = true;
			STA.instance.notifyDestroyed();
		}
	}

	private static void openWebsite() throws Exception {
		String url = "http://portal.example/go";
		STA.instance.platformRequest(url);
	}

	public final void drawLeftSoftIcon() {
		PackFile act1 = ImageCache.getImage(1);
		act1.getImage(15);
		ImageDrawer.drawImageRegion(act1.image, 0, 358, 0, 0, 30, 30, 36);
		app.core.GameCanvas.addTouchArea(-6, 0, 330, 30, 30);
	}

	public final void drawRightSoftIcon() {
		PackFile act1 = ImageCache.getImage(1);
		act1.getImage(15);
		ImageDrawer.drawImageRegion(act1.image, 640, 358, 30, 0, 30, 30, 40);
		app.core.GameCanvas.addTouchArea(-7, 610, 330, 30, 30);
	}

	public final void returnToMenu() {
		int nextState = 3;
		requestState(nextState, true);
	}

	/**
	 * Applies a dialog choice and returns to gameplay. When flag is true, index 1 adds 1000 to the
	 * score, 2 resets the player's position and 3 sets difficulty to 8; when flag is false, index
	 * 2 asks the game for its state 16. Every path saves to slot 0 and restarts the soundGain
	 * loop.
	 */
	public final void onResult(boolean flag, int index) {
		int nextState;
		if (flag) {
			switch (index) {
				case 0 : {
					nextState = 7;
					requestState(nextState, true);
					break;
				}
				case 2 : {
					nextState = 7;
					requestState(nextState, true);
					this.game.resetPlayerPosition();
					break;
				}
				case 1 : {
					GameController.score += 1000;
					nextState = 7;
					requestState(nextState, true);
					break;
				}
				case 3 : {
					GameController.difficulty = 8;
					nextState = 7;
					requestState(nextState, true);
					break;
				}
			}
		} else {
			switch (index) {
				case 0 : {
					nextState = 7;
					requestState(nextState, true);
					break;
				}
				case 2 : {
					nextState = 7;
					requestState(nextState, true);
					this.game.setNextState(16);
					break;
				}
				case 1 : {
					nextState = 7;
					requestState(nextState, true);
					break;
				}
				case 3 : {
					nextState = 7;
					requestState(nextState, true);
					break;
				}
			}
		}
		SaveManager.saveAll(0);
		SoundManager.playLoop(soundGain);
	}

	public final int getState() {
		return curState;
	}

	// ViewCallback: the community and billing SDK reports purchases, asks for screens and shows
	// info panels through these.
	public final void setActive(boolean paid, int item) {
		onResult(paid, item);
	}

	public final void setMode(int state) {
		changeState(state);
	}

	public final int getMode() {
		return getState();
	}

	public final void showText(int msgCount, int startIdx, String title) {
		openInfo(msgCount, startIdx, title);
	}

	public final void showBubble(int startIdx, int limit, String msg) {
		drawInfo(startIdx, limit, msg);
	}

	public final void clearText() {
		returnToMenu();
	}

	public final void start() {
		drawLeftSoftIcon();
	}

	public final void stop() {
		drawRightSoftIcon();
	}

	/**
	 * Lays out the title text and loads the panel image that drawInfo() needs; if loading fails,
	 * infoImage keeps its old value.
	 */
	public final void openInfo(int msgCount, int startIdx, String title) {
		gameRender.layoutText(620, 360, title);
		try {
			this.infoImage = Image.createImage("/info.png");
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the game, then a panel centred on 24-pixel text lines. For example, 5 lines give
	 * infoHeight 120, infoY (360 - 120) / 2 + 5 = 125 and panel height 150, raised to twice the
	 * image width if that is larger. It needs openInfo() to have loaded infoImage first.
	 */
	public final void drawInfo(int startIdx, int limit, String msg) {
		this.game.render(app.core.GameCanvas.graphics);
		this.infoHeight = (gameRender.textStore.lineCount() * 24);
		infoY = (360 - this.infoHeight) / 2 + 5;
		int h = this.infoHeight + 30;
		if (h < this.infoImage.getWidth() << 1) {
			h = this.infoImage.getWidth() << 1;
		}
		MessageBox.drawPanel(app.core.GameCanvas.graphics, this.infoImage, 16756584, 100, 0,
				(360 - this.infoHeight) / 2, 635, h);
		gameRender.setMode(startIdx);
	}

	/**
	 * Does nothing until loadStep() stage 3 has created the loader.
	 */
	public final void updateLoader() {
		if (this.loader != null) {
			this.loader.updateFrame();
		}
	}

	public final void drawLoader() {
		if (this.loader != null)
			this.loader.drawScene();
	}
}
