package widget.zoom.touch.view;

import android.view.MotionEvent;

public final class MotionEventCompat {

    /**
     * The pointer index packed into a POINTER_DOWN or POINTER_UP action.
     */
    public static int getPointerIndex(int action) {
        // Other actions carry no index bits, so they give 0.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
