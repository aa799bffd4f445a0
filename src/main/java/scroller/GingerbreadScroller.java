/*
 * Adapts android.widget.OverScroller to ScrollerBase, so a fling can run past its bounds by overX
 * and overY pixels and then spring back. Callers start a fling, call computeScrollOffset on each
 * frame, and read getCurrX and getCurrY while it returns true; forceFinished stops the animation.
 */
package scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GingerbreadScroller extends ScrollerBase {

    /**
     * Protected so that the subclass can use the same instance.
     */
    protected final OverScroller scroller;

    public GingerbreadScroller(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public void fling(int startX,
                      int startY,
                      int velocityX,
                      int velocityY,
                      int minX,
                      int maxX,
                      int minY,
                      int maxY,
                      int overX,
                      int overY) {
        // overX and overY are the allowed overscroll distances. For example, maxX 500 with overX
        // 50 lets the position reach 550 before it returns to 500.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
                maxY, overX, overY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

}
