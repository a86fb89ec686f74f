/*
 * Checks where AnimatedSprite draws its frames once started. Four 10x10 frames, each filled with a
 * different solid colour, are given to a sprite placed at 100,50; after five updates, one draw
 * onto a blank screen must show frame i at x 100 + 10i on row 50.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.core.GameCanvas;
import app.core.TestDevice;

public class AnimatedSpriteTest
{
    /** A sprite opened rightwards (direction 0) at 100,50 rests with frame i centred i frame widths right of it. */
    @Test
    public void presentFramesLieAlongTheGivenDirectionFromThePosition()
    {
        TestDevice.init();
        Image[] frames = new Image[4];
        for (int i = 0; i < frames.length; i++)
        {
            frames[i] = Image.createImage(10, 10);
            Graphics g = frames[i].getGraphics();
            // Colours 0x100000 to 0x400000, one per index, let each sampled pixel be matched to
            // exactly one frame.
            g.setColor(0x100000 * (i + 1));
            g.fillRect(0, 0, 10, 10);
        }
        AnimatedSprite sprite = new AnimatedSprite(4, frames, 0);
        sprite.setPosition(100, 50);
        sprite.start();
        for (int i = 0; i < 5; i++)
            sprite.update();
        Image screen = Image.createImage(640, 360);
        GameCanvas.graphics = screen.getGraphics();
        sprite.draw();
        int[] pixel = new int[1];
        for (int i = 0; i < frames.length; i++)
        {
            // Samples x 100, 110, 120 and 130, one frame width apart, expecting frames 0 to 3 in
            // that order.
            screen.getRGB(pixel, 0, 1, 100 + i * 10, 50, 1, 1);
            assertEquals(0x100000 * (i + 1), pixel[0] & 0xFFFFFF);
        }
    }
}
