package net.mileren.chaino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import scroller.DefaultScroller;
import scroller.GingerbreadScroller;
import scroller.IceCreamSandwichScroller;
import scroller.ScrollerBase;

@RunWith(RobolectricTestRunner.class)
public class ScrollerTest {

    /** Runs the fling frame by frame until it settles; returns the furthest y it reached. */
    private int settle(ScrollerBase scroller) {
        int furthest = scroller.getCurrY();
        for (int frame = 0; frame < 1000 && scroller.computeScrollOffset(); frame++) {
            furthest = Math.max(furthest, scroller.getCurrY());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return furthest;
    }

    @Test
    public void flingsRunAndSettleAtTheBound() {
        Context context = RuntimeEnvironment.getApplication();
        for (ScrollerBase scroller : new ScrollerBase[]{new DefaultScroller(context),
                new GingerbreadScroller(context), new IceCreamSandwichScroller(context)}) {
            scroller.fling(0, 100, 0, 8000, 0, 0, 0, 500, 0, 0);
            assertFalse(scroller.isFinished());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertTrue(scroller.computeScrollOffset());
            assertTrue(scroller.getCurrY() > 100);
            int furthest = settle(scroller);
            assertTrue(scroller.isFinished());
            assertEquals(0, scroller.getCurrX());
            assertEquals(500, scroller.getCurrY());
            assertTrue(furthest <= 500);
        }
    }

    @Test
    public void overScrollerRunsPastTheBoundAndSpringsBack() {
        ScrollerBase scroller = new IceCreamSandwichScroller(RuntimeEnvironment.getApplication());
        scroller.fling(0, 100, 0, 8000, 0, 0, 0, 500, 0, 40);
        int furthest = settle(scroller);
        assertTrue(furthest > 500 && furthest <= 540);
        assertEquals(500, scroller.getCurrY());
    }

    @Test
    public void forceFinishedStopsWhereItIs() {
        ScrollerBase scroller = new DefaultScroller(RuntimeEnvironment.getApplication());
        scroller.fling(0, 0, 0, 2000, 0, 0, 0, 5000, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        scroller.computeScrollOffset();
        int y = scroller.getCurrY();
        scroller.forceFinished(true);
        assertTrue(scroller.isFinished());
        assertFalse(scroller.computeScrollOffset());
        assertEquals(y, scroller.getCurrY());
    }
}
