/*
 * Turns one stream of touch events into drag and fling callbacks on an OnGestureListener. A down
 * event starts a velocity tracker and records the start point. Moves are ignored until the
 * distance from that point reaches the touch slop; after that, each move reports its delta through
 * onDrag. An up event after a drag computes the velocity and may report onFling. lastX, lastY and
 * the tracker carry over between calls, so events must arrive in down, move, then up or cancel
 * order. getActiveX and getActiveY are hooks that subclasses override to read a different pointer.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import logging.LoggerProvider;

public class CupcakeGestureDetector implements GestureDetector {

    /**
     * Set through setOnGestureListener and called directly on every reported drag or fling, so it
     * must be set before any move or up event arrives.
     */
    protected OnGestureListener listener;
    private VelocityTracker velocityTracker;
    private boolean dragging;

    /**
     * Position of the last reported point; package-private so a subclass can reset it when the
     * tracked pointer changes.
     */
    float lastX;
    float lastY;

    final float touchSlop;
    final float minFlingVelocity;

    public CupcakeGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration
                .get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Both thresholds are in pixels scaled for the device density and are read once, at
        // construction.
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                } else {
                    LoggerProvider.getInstance().info("CupcakeGestureDetector", "Velocity tracker is null");
                }

                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - lastX, dy = y - lastY;

                // While not dragging, lastX and lastY stay at the down point, so the slop test
                // uses the total distance. For example, with slop 8, moves of 3,3 and then 6,6
                // give 4.2 and then 8.5, so the drag starts on the second move.
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging && velocityTracker != null) {
                    lastX = getActiveX(ev);
                    lastY = getActiveY(ev);

                    // Compute velocity in pixels per second
                    velocityTracker.addMovement(ev);
                    // The 1000 unit makes getXVelocity and getYVelocity return pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);

                    final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                            .getYVelocity();

                    // If the velocity reaches the minimum fling velocity, call
                    // listener
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        // Velocities are passed negated, so a rightward release at 1200 reaches
                        // the listener as -1200.
                        listener.onFling(lastX, lastY, -vX, -vY);
                    }
                }

                // Recycle Velocity Tracker
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }
        // Every event counts as consumed, whatever its action.
        return true;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean isScaling() {
        return false;
    }

}
