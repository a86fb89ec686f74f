package engine.core.world.scene;

import javax.microedition.lcdui.Graphics;

import app.core.GameCanvas;
import app.res.PackFile;
import app.scene.ImageCache;

/**
 * Phases of the title and menu screens, counted in frames: 0 title fading in, 1 title waiting for a
 * key, 2 menu panel sliding in, 3 sound prompt, 4 main menu. The screens draw their own artwork; the
 * phase draws the title picture and the prompts.
 */
public final class Scene {
	private int phase;
	private int counter;

	/** Enters a phase; the frame count restarts only when the phase changes. */
	public void setPhase(int phase) {
		if (this.phase != phase) {
			this.phase = phase;
			this.counter = 0;
		}
	}

	public int getPhase() {
		return phase;
	}

	/** Frames counted in this phase. */
	public int getCounter() {
		return counter;
	}

	/** The fade-in (phase 0) takes 6 frames, the other phases' animations 5. */
	public boolean isDone() {
		return counter >= (phase == 0 ? 6 : 5);
	}

	/** Counts one frame and draws the phase. */
	public void tick() {
		++counter;
		Graphics g = GameCanvas.graphics;
		switch (phase) {
			case 0 :
			case 1 : {
				PackFile pack = ImageCache.getImage(6);
				pack.setFrame(1);
				pack.draw(320, 180, 3);
				if (phase == 1 && counter / 5 % 2 == 0) {
					g.setColor(16777215);
					g.drawString("点击屏幕开始游戏", 320, 290, 17);
				}
				break;
			}
			case 3 : {
				g.setColor(16777215);
				g.drawString("是否开启声音？", 320, 180 - GameCanvas.fontHeight, 17);
				g.drawString("开启", 4, 326, 36);
				g.drawString("关闭", 636, 326, 40);
				break;
			}
		}
	}
}
