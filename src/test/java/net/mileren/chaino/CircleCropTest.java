package net.mileren.chaino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import net.mileren.chaino.util.AppStartup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleCropTest {

    /** The profile pictures' Picasso Transformation: a square of the shorter side; the source recycled. */
    @Test
    public void cropIsASquareOfTheShorterSideAndRecyclesTheSource() {
        // A 120 by 80 RGB_565 source. The circle must be 80 square, the shorter side, and
        // ARGB_8888 so its corners can be transparent whatever the source format.
        Bitmap wide = Bitmap.createBitmap(120, 80, Bitmap.Config.RGB_565);
        Bitmap circle = AppStartup.getCircleBitmap(wide);
        assertEquals(80, circle.getWidth());
        assertEquals(80, circle.getHeight());
        assertEquals(Bitmap.Config.ARGB_8888, circle.getConfig());
        assertTrue(wide.isRecycled());
    }
}
