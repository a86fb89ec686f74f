/*
 * Checks Trig's cosine, sine and atan2 at known angles, including negative angles and angles
 * beyond a full turn, which must give the same results as their equivalents between 0 and 359.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Table trigonometry in whole degrees, values times 1024 scaled to the radius asked for. */
public class TrigTest
{
    @Test
    public void cosineAndSineKeepTheirSignInEveryQuadrant()
    {
        // cos 60 is one half, so a radius of 100 gives 50; 300, -60 and -420 degrees must give the
        // same 50.
        assertEquals(50, Trig.cos(60, 100));
        assertEquals(-1024, Trig.cos(180, 1024));
        assertEquals(50, Trig.cos(300, 100));
        assertEquals(50, Trig.cos(-60, 100));
        assertEquals(500, Trig.sin(30, 1000));
        assertEquals(-500, Trig.sin(210, 1000));
        assertEquals(-1024, Trig.sin(270 + 360, 1024));
        assertEquals(50, Trig.cos(-60 - 360, 100));
        assertEquals(500, Trig.sin(30 - 720, 1000));
    }

    @Test
    public void arcTangentFindsTheQuadrantFromBothSigns()
    {
        // The first argument is the horizontal component: (-1, 1) has negative x and positive y,
        // so it lands in the second quadrant at 135.
        assertEquals(45, Trig.atan2(1, 1));
        assertEquals(135, Trig.atan2(-1, 1));
        assertEquals(225, Trig.atan2(-1, -1));
        assertEquals(315, Trig.atan2(1, -1));
        assertEquals(90, Trig.atan2(0, 5));
        assertEquals(270, Trig.atan2(0, -5));
    }
}
