/*
 * Runs the loading flow for a GameScreen owner, keyed on GameScreen.curState. update prepares
 * states 6 and 5, and reset frees the loading image after state 6. draw renders a shrinking-cell
 * wipe in state 2, an intro animation then a progress bar in state 6, and a sound prompt in state
 * 5. updateLoading moves progress in steps of 5, starting a LoadTask thread on even values and
 * waiting on odd ones until stopLoadThread marks the loader idle. onLoadComplete passes the
 * recorded step to the owner. The owner, progress and thread fields are static, so all instances
 * share them.
 */
package app.tutorial;

import app.res.PackFile;
import app.gfx.ImageDrawer;
import app.core.SoundManager;
import engine.core.system.LoadTask;
import app.core.GameCanvas;
import engine.core.world.scene.Scene;
import app.res.RectEntry;
import javax.microedition.lcdui.Graphics;

import app.scene.GameScreen;
import app.scene.ImageCache;

public final class LoadingScreen {
	private static PackFile loadingImage;
	private int frame;
	private int phase;
	private static GameScreen owner;
	private static int stopCode;
	public Scene hud;
	/**
	 * gridA, gridB and gridD pack positions: the low 16 bits add to x 58 and the high 16 bits add
	 * to y 82.
	 */
	private int[] gridA;
	private int[] gridB;
	/**
	 * One word per three intro frames: bits 0-3 enable each of four sprites, bits 4-7 give their
	 * setShade first argument, and bits 8-11 choose gridA or gridB. Bit pairs from bit 12 pick
	 * which nibble of gridSeed is the shade.
	 */
	private int[] gridC;
	private int[] gridD;
	private int gridSeed;
	/**
	 * After class load, loadStep and idle are written only by startLoadThread and stopLoadThread.
	 */
	private static int loadStep;
	private static boolean idle;
	private static LoadTask loadTask;
	private static int progress;
	public LoadingScreen(final GameScreen owner) {
		this.frame = 0;
		this.phase = 0;
		this.gridA = new int[] { 5898289, 2293861, 1835040, 4259920 };
		this.gridB = new int[] { 5374004, 2424927, 2293796, 4259913 };
		this.gridC = new int[] { 360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575 };
		this.gridD = new int[] { 3801145, 3932220, 5111869, 2752585, 2490440 };
		this.gridSeed = 12816;
		LoadingScreen.owner = owner;
		LoadingScreen.stopCode = 0;
		this.hud = new Scene();
	}
	public final void update() {
		switch (GameScreen.curState) {
		case 6: {
			RectEntry.log("Change to loading.", (byte)1);
			this.frame = 0;
			this.phase = 1;
			try {
				// A failed open is swallowed, leaving loadingImage as it was.
				LoadingScreen.loadingImage = PackFile.open("load", 5);
				ImageDrawer.init();
			}
			catch (Exception ex2) {}
			// frame -2 gives two blank frames first. -1 is odd (-1 % 2 is -1 in Java), so the
			// first updateLoading call starts no thread and, once idle, moves progress to 4, the
			// first even step.
			this.frame = -2;
			LoadingScreen.progress = -1;
			break;
		}
		case 5: {
			this.hud = new Scene();
			this.hud.setPhase(3);
			break;
		}
		}
	}
	public final void draw() {
		switch (GameScreen.curState) {
		case 2: {
			GameCanvas.clear(16777215);
			GameCanvas.graphics.setColor(0);
			// the cells shrink every frame; once none is drawn the mode changes
			int noneDrawn = 1;
			for (int i = 0; i < 9; ++i) {
				for (int j = 0; j < 11; ++j) {
					// Cells further right and down shrink later: cell (8,10) has width 51 - phase,
					// so at phase 52 every cell is skipped.
					int cellW = 33 + i + j - this.phase;
					int cellH = 35 + i + j - this.phase;
					if (cellW < 0 || cellH < 0) {
						continue;
					}
					if (cellW > 30) {
						cellW = 30;
					}
					if (cellH > 32) {
						cellH = 32;
					}
					// Each cell is centred in a 30x32 slot; a width of 20 sits (30 - 20) >> 1 = 5
					// pixels in.
					GameCanvas.graphics.fillRect(i * 30 + (30 - cellW >> 1), (j << 5) + (32 - cellH >> 1), cellW, cellH);
					noneDrawn = 0;
				}
			}
			++this.phase;
			// noneDrawn stays 1 only when every cell was skipped, which ends the transition.
			if (noneDrawn != 0) {
				LoadingScreen.owner.setMode(1);
				break;
			}
			break;
		}
		case 6: {
			final LoadingScreen loadingScreen2 = this;
			GameCanvas.clear(0);
			Graphics gr = GameCanvas.graphics;
			if (loadingScreen2.frame < 0) {
				GameCanvas.clear(0);
				++loadingScreen2.frame;
				break;
			}
			if (loadingScreen2.phase == 0) {
				GameCanvas.clear(0);
				// Frames 0-21 read gridC[frame / 3], which covers words 0 to 7.
				if (loadingScreen2.frame < 22) {
					for (int k = 0; k < 4; ++k) {
						if ((loadingScreen2.gridC[loadingScreen2.frame / 3] >> k & 0x1) != 0x0) {
							LoadingScreen.loadingImage.setShade(loadingScreen2.gridC[loadingScreen2.frame / 3] >> k + 4 & 0x1, (byte)(loadingScreen2.gridSeed >> ((loadingScreen2.gridC[loadingScreen2.frame / 3] >> 12 + (k << 1) & 0x3) << 2) & 0xF));
							final int[] array2 = (loadingScreen2.gridC[loadingScreen2.frame / 3] >> k + 8 & 0x1) == 0x0 ? loadingScreen2.gridA : loadingScreen2.gridB;
							// Anchor 3 is HCENTER | VCENTER, so the packed positions are image
							// centres.
							gr.drawImage(LoadingScreen.loadingImage.image, 58 + (array2[k] & 0xFFFF), 82 + (array2[k] >> 16) & 0xFFFF, 3);
						}
					}
				}
				else {
					LoadingScreen.loadingImage.setFrame(2);
					gr.drawImage(LoadingScreen.loadingImage.image, 58 + (loadingScreen2.gridD[0] & 0xFFFF), 82 + (loadingScreen2.gridD[0] >> 16 & 0xFFFF), 3);
					// At frame 22 the white clear covers what was just drawn.
					if (loadingScreen2.frame <= 22) {
						GameCanvas.clear(16777215);
					}
					if (loadingScreen2.frame > 22) {
						// Every three frames the sprite toggles between frames 5 and 6, taking its
						// position from gridD[3] or gridD[4].
						LoadingScreen.loadingImage.setFrame((loadingScreen2.frame / 3 % 2 == 0) ? 5 : 6);
						gr.drawImage(LoadingScreen.loadingImage.image, 58 + (loadingScreen2.gridD[((loadingScreen2.frame / 3 % 2 == 0) ? 5 : 6) - 2] & 0xFFFF), 82 + (loadingScreen2.gridD[((loadingScreen2.frame / 3 % 2 == 0) ? 5 : 6) - 2] >> 16 & 0xFFFF), 3);
						LoadingScreen.loadingImage.setFrame(3);
						gr.drawImage(LoadingScreen.loadingImage.image, 58 + (loadingScreen2.gridD[1] & 0xFFFF), 82 + (loadingScreen2.gridD[1] >> 16 & 0xFFFF), 3);
						LoadingScreen.loadingImage.setFrame(4);
						gr.drawImage(LoadingScreen.loadingImage.image, 58 + (loadingScreen2.gridD[2] & 0xFFFF), 82 + (loadingScreen2.gridD[2] >> 16 & 0xFFFF), 3);
					}
				}
				++loadingScreen2.frame;
				// Frame 37 ends the intro and hands over to the progress bar.
				if (loadingScreen2.frame > 36) {
					loadingScreen2.frame = 0;
					loadingScreen2.phase = 1;
					break;
				}
				break;
			}
			else {
				drawProgressBar(LoadingScreen.progress);
				updateLoading();
				break;
			}
		}
		case 5: {
			GameCanvas.clear(0);
			// Key -7 mutes and keys -5, -6 and 53 set volume 20; both return the owner to mode 1.
			// The icons drawn below register touch areas that send -7 and -6.
			switch (GameCanvas.keyCode) {
			case -7: {
				LoadingScreen.owner.setMode(1);
				SoundManager.setVolume(0, 0);
				break;
			}
			case -5:
			case -6:
			case 53: {
				LoadingScreen.owner.setMode(1);
				System.out.println("\u58f0\u97f3\u5f00\u542f");
				SoundManager.setVolume(20, 20);
				break;
			}
			}
			this.hud.tick();
			drawRightSoftIcon();
			drawLeftSoftIcon();
			break;
		}
		}
	}
	public final void reset() {
		// Runs on leaving state 6; the null check lets repeated calls pass without a second
		// release.
		switch (GameScreen.prevState) {
		case 6: {
			if (LoadingScreen.loadingImage != null) {
				LoadingScreen.loadingImage.release();
				LoadingScreen.loadingImage = null;
				System.gc();
				break;
			}
			break;
		}
		}
	}
	public static void drawProgressBar(int n) {
		// Clamping to 0-100 keeps the marker between x 240 and 401.
		if (n < 0) {
			n = 0;
		}
		if (n > 100) {
			n = 100;
		}
		final PackFile sprite;
		(sprite = ImageCache.getImage(6)).setFrame(1);
		sprite.draw(320, 180, 3);
		ImageDrawer.fillAlpha(0, 0, 640, 360, 4808500, 57);
		sprite.setFrame(6);
		sprite.draw(-28, -23, 20);
		sprite.setFrame(7);
		sprite.draw(588, -69, 20);
		final PackFile sprite2;
		(sprite2 = ImageCache.getImage(6)).setFrame(9);
		// The bar fill spans 161 pixels, so n = 50 puts the marker at 240 + 80 = 320.
		sprite2.draw(240 + n * 161 / 100, 180, 33);
		sprite2.setFrame(8);
		sprite2.draw(240, 160, 20);
		final PackFile sprite3;
		(sprite3 = ImageCache.getImage(5)).setFrame(2);
		GameScreen.drawScore(sprite3.image, 372, 160, n, 20, 11);
		// The region's x is 412 at 100 and 399 for 99 or less.
		ImageDrawer.drawRegion(sprite3.image, 412 + ((n <= 99) ? -13 : 0), 160, 130, 0, 13, 24, 20);
	}
	/** Back icon (right half of the soft-key strip) at the bottom-right corner; a tap sends -7. */
	public static void drawRightSoftIcon() {
		app.res.PackFile pack = ImageCache.getImage(1);
		pack.setFrame(15);
		app.gfx.ImageDrawer.drawRegion(pack.image, 640, 358, 30, 0, 30, 30, 40);
		app.core.GameCanvas.addTouchArea(-7, 610, 330, 30, 30);
	}
	/** OK icon (left half of the soft-key strip) at the bottom-left corner; a tap sends -6. */
	public static void drawLeftSoftIcon() {
		app.res.PackFile pack = ImageCache.getImage(1);
		pack.setFrame(15);
		app.gfx.ImageDrawer.drawRegion(pack.image, 0, 358, 0, 0, 30, 30, 36);
		app.core.GameCanvas.addTouchArea(-6, 0, 330, 30, 30);
	}
	public static void drawPausedScreen() {
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(0, 0, 640, 360);
		GameCanvas.graphics.setColor(16777215);
		// Anchor 17 is HCENTER | TOP, so the text centres on x 320.
		GameCanvas.graphics.drawString("\u6e38\u620f\u6682\u505c\u4e2d...", 320, 171, 17);
		GameScreen.drawLeftSoftKey("\u7ee7\u7eed\u6e38\u620f", 1048575);
	}
	private static synchronized void startLoadThread(final int loadStep) {
		// The step is recorded and the loader marked busy before the thread starts, so an odd
		// updateLoading step waits for it.
		LoadingScreen.loadStep = loadStep;
		LoadingScreen.idle = false;
		new Thread(LoadingScreen.loadTask = new LoadTask()).start();
	}
	public static synchronized void stopLoadThread() {
		LoadingScreen.idle = true;
		LoadingScreen.loadStep = -1;
		LoadingScreen.loadTask = null;
	}
	public static final synchronized void onLoadComplete() {
		// Once updateLoading sets stopCode to -100, completions are ignored until a new
		// LoadingScreen resets it to 0.
		if (LoadingScreen.stopCode < -1) {
			return;
		}
		try {
			LoadingScreen.owner.loadStep(LoadingScreen.loadStep);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private static void updateLoading() {
		try {
			// Sequence: -1, 4 (starts a thread), 9 (waits while busy), 14, and so on to 99. Then
			// 104 starts one more thread, switches the owner to mode 5 and sets stopCode.
			if (LoadingScreen.progress % 2 == 0) {
				startLoadThread(LoadingScreen.progress);
			}
			else if (!LoadingScreen.idle) {
				return;
			}
		}
		catch (Exception ex) {
			// A failing start is logged and the step still advances.
			RectEntry.log("loading err:" + ex.getMessage(), (byte)3);
		}
		if (LoadingScreen.progress >= 100) {
			LoadingScreen.owner.setMode(5);
			LoadingScreen.stopCode = -100;
		}
		LoadingScreen.progress += 5;
	}
	static {
		LoadingScreen.loadingImage = null;
		LoadingScreen.stopCode = 0;
		LoadingScreen.loadStep = 0;
		LoadingScreen.idle = true;
		LoadingScreen.progress = 0;
	}
}
