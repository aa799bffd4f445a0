/*
 * Adapts android.widget.Scroller to the ScrollerBase operations by delegating each call to one
 * wrapped instance. fling animates within the min and max bounds, and the caller polls
 * computeScrollOffset, then reads getCurrX and getCurrY, until computeScrollOffset returns false.
 */
package scroller;

import android.content.Context;
import android.widget.Scroller;

public class DefaultScroller extends ScrollerBase {

    /**
     * Created once per instance with the caller's context, which gives the scroller its display
     * density.
     */
    private final Scroller mScroller;

    public DefaultScroller(Context context) {
        mScroller = new Scroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return mScroller.computeScrollOffset();
    }

    @Override
    public int getCurrX() {
        return mScroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return mScroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return mScroller.isFinished();
    }

    // Scroller has no overscroll, so overX and overY are ignored
    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY, int overX, int overY) {
        mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
                maxY);
    }

    @Override
    public void forceFinished(boolean finished) {
        mScroller.forceFinished(finished);
    }

}
