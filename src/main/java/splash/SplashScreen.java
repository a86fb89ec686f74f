/*
 * Shows a two-phase logo splash, then hands control to the game. init must run before draw: it
 * loads both logos and samples the back logo's top-left pixel as the second phase's background
 * colour. Each draw call advances one frame: 25 frames of the front logo on white, then 25 of the
 * back logo, then the images are dropped and the game changes to state 6.
 */
package splash;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
{
	private static final int FRAME_MAX = 50;
	private static final int HALF_FRAME = 25;
	
	private Image logoFront;
	private Image logoBack;
	private int frame; 
	private int backColor;
	private app.scene.GameScreen game;
	
	public SplashScreen(app.scene.GameScreen game)
	{
		this.game = game;
	}
	
	private static Image loadLogo(String name)
	{
		try
		{
			return Image.createImage("/logores/" + name + ".png");
		}
		catch (IOException e)
		{
			e.printStackTrace();	
		}
		return null;
	}
	
	public final void init()
	{
		frame = 0;
		logoFront = loadLogo("0");
		logoBack = loadLogo("1");
		int []dst = new int[1];
		logoBack.getRGB(dst, 0, 1, 0, 0, 1, 1);
	    // Masking drops the alpha byte and keeps 0xRRGGBB for clearScreen.
	    backColor = dst[0] & 0xFFFFFF;
		System.out.println("spBackColor = " + backColor);
	}
	
	public final void draw(Graphics g)
	{
		app.core.GameCanvas.graphics.setClip(0, 0, 640, 360);
		
		if (frame < HALF_FRAME)
		{
			app.core.GameCanvas.clearScreen(0xFFFFFF);
			// Anchor 3 is HCENTER | VCENTER, which centres the logo on the 640x360 clip.
			app.core.GameCanvas.graphics.drawImage(logoFront , 320, 180, 3);
		}
		else if (frame < FRAME_MAX)
		{
		
			app.core.GameCanvas.graphics.setClip(0, 0, 640, 360);
			app.core.GameCanvas.clearScreen(backColor);
			app.core.GameCanvas.graphics.drawImage(logoBack, 320, 180, 3);
		}
		
		frame++;
		
		if (frame >= FRAME_MAX)
		{
			logoFront = null;
			logoBack = null;
			System.gc();
			game.changeState(6);
		}
	}
}
