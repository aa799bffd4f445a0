/*
 * A WebView that takes part in nested scrolling as a child, so that a scrolling parent can react
 * to vertical drags inside web content. Every NestedScrollingChild method delegates to one
 * NestedScrollingChildHelper created in the constructor. onTouchEvent drives them: it starts a
 * vertical nested scroll on down, offers each move to the parent before and after the WebView
 * handles it, and stops on up or cancel. lastTouchY and nestedScrollOffsetY carry state between
 * the events of one gesture.
 */
package net.mileren.chaino.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    /**
     * Reused output arrays for the helper; index 1 holds the vertical consumed distance or window
     * offset after each dispatch.
     */
    private final int[] nestedScrollConsumed = new int[2];
    private final int[] nestedScrollOffsetInWindow = new int[2];
    private NestedScrollingChildHelper nestedHelper;
    /**
     * Total distance the view has moved in the window during the current gesture. It is added to
     * each event's location so the WebView sees steady coordinates while the view itself shifts,
     * and it is reset on every ACTION_DOWN.
     */
    private int nestedScrollOffsetY;
    private int lastTouchY;
    /**
     * Stays true until this view has seen its first ACTION_DOWN.
     */
    private boolean firstMove = true;

    public NestedScrollWebView(Context context) {
        this(context, null);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        nestedHelper = new NestedScrollingChildHelper(this);

        // Enabled from construction, so the helper dispatches to a parent without callers
        // switching it on.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    // Nested scroll
    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    // Forwards vertical touch movement to the nested scrolling parent.

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The copy is edited, which leaves the caller's event unchanged.
        MotionEvent vtev = MotionEvent.obtain(event);
        int action = MotionEventCompat.getActionMasked(vtev);

        boolean result = false;

        if (action == MotionEvent.ACTION_DOWN) {
            nestedScrollOffsetY = 0;
        }
        // y is read before the offset is applied, so it is the raw position within the view.
        int y = (int) vtev.getY();
        vtev.offsetLocation(0, nestedScrollOffsetY);

        switch (action) {
            case MotionEvent.ACTION_MOVE:

                // A positive deltaY means the finger moved up; with lastTouchY 500 and y 470,
                // deltaY is 30.
                int deltaY = lastTouchY - y;
                // The parent gets the first chance. If it consumes 20 of 30, deltaY drops to 10.
                // The event and lastTouchY are then shifted by how far the view moved in the
                // window, so the next delta is measured from the view's new position.
                if (dispatchNestedPreScroll(0, deltaY, nestedScrollConsumed, nestedScrollOffsetInWindow)) {
                    deltaY -= nestedScrollConsumed[1];
                    lastTouchY = y - nestedScrollOffsetInWindow[1];
                    vtev.offsetLocation(0, -nestedScrollOffsetInWindow[1]);
                    nestedScrollOffsetY += nestedScrollOffsetInWindow[1];
                }
                result = super.onTouchEvent(vtev);

                // After the WebView has handled the event, the remaining deltaY is offered to the
                // parent as unconsumed scroll. Any resulting window movement is folded into the
                // event, nestedScrollOffsetY and lastTouchY the same way.
                if (dispatchNestedScroll(0, nestedScrollOffsetInWindow[1], 0, deltaY, nestedScrollOffsetInWindow)) {
                    vtev.offsetLocation(0, nestedScrollOffsetInWindow[1]);
                    nestedScrollOffsetY += nestedScrollOffsetInWindow[1];
                    lastTouchY -= nestedScrollOffsetInWindow[1];
                }
                break;
            case MotionEvent.ACTION_DOWN:

                result = super.onTouchEvent(vtev);
                // the very first touch starts 5px above the touch point
                if (firstMove) {
                    lastTouchY = y - 5;
                    firstMove = false;
                } else {
                    lastTouchY = y;
                }
                // Starts a vertical nested scroll, so that the dispatch calls on later moves reach
                // a parent that accepted it.
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                result = super.onTouchEvent(vtev);
                // Cancel and up both end the nested scroll after the WebView has seen the event.
                stopNestedScroll();
                break;
            default:
                // Other actions, such as a second finger's down and up, reach the WebView as they
                // are, so pinch-zoom works.
                result = super.onTouchEvent(vtev);
        }

        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll();
    }
}
