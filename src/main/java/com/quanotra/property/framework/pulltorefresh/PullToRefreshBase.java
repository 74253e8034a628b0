/*
 * A vertical LinearLayout that holds one refreshable view (a ListView or a ScrollView) between a
 * header and a footer. Dragging down while the refreshable view is at its top, or up while it is
 * at its end, grows the header or footer; letting go past the threshold starts a refresh and calls
 * the listener. The caller ends the refresh with onRefreshComplete. No animations are used.
 */
package com.quanotra.property.framework.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 允许的拉动方向
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * One callback for both directions.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Separate callbacks for pulling down at the top and pulling up at the end.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Called when the user scrolls a list so that its last row is shown.
     */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * Gives access to the header's "last updated" line.
     */
    public class LoadingLayoutProxy {
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedView.setText(label);
            mLastUpdatedView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        }
    }

    /** Finger distance is divided by this to get the pull distance. */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LinearLayout mHeaderView;
    private final TextView mHeaderLabel;
    private final TextView mLastUpdatedView;
    private final TextView mFooterView;
    private final LoadingLayoutProxy mProxy = new LoadingLayoutProxy();
    private final int mTouchSlop;
    /** Pull distance (px) needed to start a refresh. */
    private final int mThreshold;
    /** Set once the header, refreshable view and footer are in place. */
    private final boolean mViewsAdded;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mPullFromStart;
    private float mInitialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (56 * density);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderLabel = new TextView(context);
        mHeaderLabel.setGravity(Gravity.CENTER);
        mHeaderLabel.setTextSize(14);
        mHeaderLabel.setTextColor(0xFF666666);
        mLastUpdatedView = new TextView(context);
        mLastUpdatedView.setGravity(Gravity.CENTER);
        mLastUpdatedView.setTextSize(11);
        mLastUpdatedView.setTextColor(0xFF999999);
        mLastUpdatedView.setVisibility(View.GONE);
        mHeaderView.addView(mHeaderLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHeaderView.addView(mLastUpdatedView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHeaderView.setVisibility(View.GONE);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setTextSize(14);
        mFooterView.setTextColor(0xFF666666);
        mFooterView.setVisibility(View.GONE);

        mRefreshableView = createRefreshableView(context, attrs);
        attachHeader(mHeaderView);
        super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooterView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mThreshold));
        mViewsAdded = true;
    }

    /**
     * Builds the view that scrolls inside this layout.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its very top.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the refreshable view shows its very end.
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Puts the pull-down header in place; by default it is the first child of this layout.
     */
    protected void attachHeader(View header) {
        super.addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mThreshold));
    }

    /**
     * Children added after construction (for example XML children) go into the refreshable view
     * when it can hold children; otherwise they are added to this layout.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mViewsAdded && mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode == null ? Mode.PULL_FROM_START : mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return mProxy;
    }

    /**
     * Ends the current refresh and hides the header and footer; safe to call at any time.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mBeingDragged = false;
        hidePullViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkStartDrag(ev.getY() - mInitialY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        float dy = ev.getY() - mInitialY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                // Keep the gesture only if a pull is possible from here.
                return (mMode.allowsStart() && isReadyForPullStart()) || (mMode.allowsEnd() && isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkStartDrag(dy);
                }
                if (mBeingDragged) {
                    float distance = (mPullFromStart ? dy : -dy) / FRICTION;
                    showPull((int) Math.max(0, distance));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    float distance = (mPullFromStart ? dy : -dy) / FRICTION;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= mThreshold) {
                        startRefresh(mPullFromStart);
                    } else {
                        hidePullViews();
                    }
                    return true;
                }
                return false;
            default:
                return mBeingDragged;
        }
    }

    private void checkStartDrag(float dy) {
        if (Math.abs(dy) <= mTouchSlop) {
            return;
        }
        if (dy > 0 && mMode.allowsStart() && isReadyForPullStart()) {
            mBeingDragged = true;
            mPullFromStart = true;
        } else if (dy < 0 && mMode.allowsEnd() && isReadyForPullEnd()) {
            mBeingDragged = true;
            mPullFromStart = false;
        }
    }

    /**
     * Shows the header or footer at the given height while the finger is down.
     */
    private void showPull(int distance) {
        if (mPullFromStart) {
            mHeaderLabel.setText(distance >= mThreshold ? "松开刷新" : "下拉刷新");
            setPullViewHeight(mHeaderView, distance);
        } else {
            mFooterView.setText(distance >= mThreshold ? "松开加载更多" : "上拉加载更多");
            setPullViewHeight(mFooterView, distance);
        }
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        if (fromStart) {
            mHeaderLabel.setText("正在刷新...");
            setPullViewHeight(mHeaderView, mThreshold);
        } else {
            mFooterView.setText("正在加载...");
            setPullViewHeight(mFooterView, mThreshold);
        }
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void hidePullViews() {
        mHeaderView.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);
    }

    private static void setPullViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
        view.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }
}
