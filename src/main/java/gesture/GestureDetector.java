/*
 * Contract shared by the detectors: feed touch events in, read the drag and scale state, and set
 * the listener that receives the results.
 */
package gesture;

import android.view.MotionEvent;

public interface GestureDetector {

    public abstract boolean onTouchEvent(MotionEvent ev);

    public abstract boolean isScaling();

    public abstract boolean isDragging();

    public abstract void setOnGestureListener(OnGestureListener listener);

}
