package net.mileren.chaino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gesture.GestureDetector;
import gesture.GestureDetectorFactory;
import gesture.OnGestureListener;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    private final List<float[]> drags = new ArrayList<>();
    private final List<float[]> flings = new ArrayList<>();
    private final List<float[]> scales = new ArrayList<>();
    private GestureDetector detector;
    private int slop;
    private int minFling;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Taken from ViewConfiguration, so the assertions follow the scaled slop and fling
        // thresholds of the test configuration.
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        detector = GestureDetectorFactory.create(context, new OnGestureListener() {
            @Override
            public void onDrag(float dx, float dy) {
                drags.add(new float[]{dx, dy});
            }

            @Override
            public void onFling(float startX, float startY, float velocityX, float velocityY) {
                flings.add(new float[]{startX, startY, velocityX, velocityY});
            }

            @Override
            public void onScale(float scaleFactor, float focusX, float focusY) {
                scales.add(new float[]{scaleFactor, focusX, focusY});
            }
        });
    }

    private void touch(long time, int action, float x, float y) {
        // Recycled right after dispatch, since MotionEvent.obtain takes events from a shared pool.
        MotionEvent ev = MotionEvent.obtain(0, time, action, x, y, 0);
        detector.onTouchEvent(ev);
        ev.recycle();
    }

    /** Two fingers, ids 0 and 1; action carries the pointer index for POINTER_DOWN / POINTER_UP. */
    private void touch2(long time, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] at = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
        }
        // Pointer count 2, then meta state 0, button state 0, precision 1 by 1, device 0, edge
        // flags 0, source 0, flags 0.
        MotionEvent ev = MotionEvent.obtain(0, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        detector.onTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void dragStartsPastSlopAndAFastReleaseFlings() {
        touch(0, MotionEvent.ACTION_DOWN, 100, 100);
        // Half the slop from the down point: no drag yet.
        touch(10, MotionEvent.ACTION_MOVE, 100 + slop / 2f, 100);
        assertTrue(drags.isEmpty());
        assertFalse(detector.isDragging());

        // The movement made below slop is part of the first delta.
        touch(20, MotionEvent.ACTION_MOVE, 100 + slop, 100);
        assertTrue(detector.isDragging());
        // The first delta is the full slop measured from the down point, not just the half-slop
        // step.
        assertEquals(slop, drags.get(0)[0], 0.01);
        assertEquals(0, drags.get(0)[1], 0.01);

        touch(30, MotionEvent.ACTION_MOVE, 150, 100);
        // Later deltas are measured from the previous move: 150 minus (100 + slop).
        assertEquals(150 - 100 - slop, drags.get(1)[0], 0.01);

        touch(40, MotionEvent.ACTION_UP, 200, 100);
        assertEquals(1, flings.size());
        float[] fling = flings.get(0);
        // The fling starts at the release point, (200, 100).
        assertEquals(200, fling[0], 0.01);
        assertEquals(100, fling[1], 0.01);
        // Moving right gives a negated, i.e. negative, x velocity past the minimum.
        assertTrue(fling[2] < -minFling);
        assertEquals(0, fling[3], 0.01);
    }

    @Test
    public void releaseBelowMinimumVelocityDoesNotFling() {
        touch(0, MotionEvent.ACTION_DOWN, 100, 100);
        // Twice the slop passes it. Moves a second apart keep the release velocity well under the
        // minimum fling speed.
        touch(1000, MotionEvent.ACTION_MOVE, 100 + 2 * slop, 100);
        touch(2000, MotionEvent.ACTION_MOVE, 100 + 2 * slop + 1, 100);
        touch(3000, MotionEvent.ACTION_UP, 100 + 2 * slop + 1, 100);
        // One drag for crossing the slop and one for the 1 px step. The release adds no movement.
        assertEquals(2, drags.size());
        assertTrue(flings.isEmpty());
    }

    @Test
    public void pinchScalesAroundTheFocus() {
        touch(0, MotionEvent.ACTION_DOWN, 100, 100);
        // POINTER_DOWN with index 1 packed in: the second finger joins at (200, 200).
        touch2(10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200);
        touch2(20, MotionEvent.ACTION_MOVE, 50, 50, 250, 250);
        // The span along the diagonal grows from about 141 to 283 to 424, while the midpoint stays
        // at (150, 150).
        touch2(30, MotionEvent.ACTION_MOVE, 0, 0, 300, 300);
        // Fingers move apart around (150, 150).
        assertTrue(detector.isScaling());
        float[] scale = scales.get(scales.size() - 1);
        assertTrue(scale[0] > 1);
        assertEquals(150, scale[1], 0.01);
        assertEquals(150, scale[2], 0.01);
    }

    @Test
    public void liftingTheActiveFingerHandsTheDragToTheOther() {
        touch(0, MotionEvent.ACTION_DOWN, 100, 100);
        touch(10, MotionEvent.ACTION_MOVE, 150, 100);
        touch2(20, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 100, 300, 300);
        // POINTER_UP without shifted bits is index 0. Finger 0 lifts, and finger 1 stays at (300,
        // 300).
        touch2(30, MotionEvent.ACTION_POINTER_UP, 150, 100, 300, 300);
        // Drops the deltas from before the hand-over, so only the next move is checked.
        drags.clear();

        // Finger 1 alone moves 20 to the right: a 20 px drag, not a jump from finger 0's place.
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.id = 1;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = 320;
        coords.y = 300;
        MotionEvent move = MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{props}, new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0);
        detector.onTouchEvent(move);
        assertEquals(1, drags.size());
        assertEquals(20, drags.get(0)[0], 0.01);
        assertEquals(0, drags.get(0)[1], 0.01);
    }
}
