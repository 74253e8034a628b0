/*
 * Fakes a vertical finger drag on a pull-to-refresh view: down scrolls the inner scroll view to
 * its top and drags 400 px downward, up scrolls to its end and drags 400 px upward, and both send
 * the same four-event gesture through drag, then wait for replies.
 */
package com.quanotra.property.testutil;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;

/** A finger drag on a pull-to-refresh list, then Settle.idle(). */
public final class Pull {
    private Pull() {
    }

    /** Scrolls to the top and pulls down there: the refresh. */
    public static void down(View pullToRefresh) {
        if (pullToRefresh instanceof PullToRefreshScrollView) {
            ((PullToRefreshScrollView) pullToRefresh).getRefreshableView().scrollTo(0, 0);
        }
        drag((PullToRefreshBase<?>) pullToRefresh, 400);
    }

    /** Scrolls to the end and pulls up there: load more. */
    public static void up(View pullToRefresh) {
        // Only a PullToRefreshScrollView is accepted here; any other view fails this cast.
        PullToRefreshScrollView holder = (PullToRefreshScrollView) pullToRefresh;
        // ScrollView clamps the offset, so this large value lands at the bottom edge.
        holder.getRefreshableView().scrollTo(0, 100000);
        drag(holder, -400);
    }

    private static void drag(PullToRefreshBase<?> holder, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = 500;
        // All events share downTime t; for dy = 400 the finger goes 500, 700, 900 and lifts at
        // 900.
        holder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y + dy / 2, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y + dy, 0));
        Settle.idle();
    }
}
