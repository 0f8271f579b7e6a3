/*
 * Stand-in for Android-PullToRefresh (not served in a version with these members);
 * a vertical LinearLayout holding the refreshable view: a pull at its top or bottom (or setRefreshing) calls the listener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A pull of at least 64 dp of finger travel at the top or bottom, or setRefreshing, shows a
 * one-line text hint and calls the listener, whereas the library scrolls animated indicator
 * layouts into view and measures the pull against the header's size.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 可拉动的方向. */
    public enum Mode {
        /**
         * The library's Mode also has DISABLED and MANUAL_REFRESH_ONLY; this stub has only these
         * three.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    /** 拉过这个距离后松手才刷新. */
    private final float mReleaseDistance;

    /**
     * Fixed at BOTH here, while the library defaults to pulling from the start only and reads the
     * mode from the XML attribute ptrMode.
     */
    private Mode mMode = Mode.BOTH;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    /** 正在拉动的方向，没有拉动时为null. */
    private Mode mPullMode;
    private boolean mRefreshing;
    private float mDownY;
    private OnRefreshListener<T> mOnRefreshListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mReleaseDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                getResources().getDisplayMetrics());
        mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        mFooterLayout = new LoadingLayout(context, "上拉加载", "松开加载", "正在加载...");
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addLoadingLayouts(mHeaderLayout, mFooterLayout);
    }

    /** 生成被包住的可刷新控件（XML里的属性也交给它）. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容已在最顶部，可以下拉. */
    protected abstract boolean isReadyForPullStart();

    /** 内容已在最底部，可以上拉. */
    protected abstract boolean isReadyForPullEnd();

    /**
     * 放置上、下两个提示；默认放在可刷新控件的上面和下面
     */
    protected void addLoadingLayouts(View header, View footer) {
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * (includeStart, includeEnd) 选出要设置文字的提示：顶部的下拉刷新、底部的上拉加载
     */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) {
                    mHeaderLayout.mPullLabel = pullLabel;
                }
                if (includeEnd) {
                    mFooterLayout.mPullLabel = pullLabel;
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) {
                    mHeaderLayout.mRefreshingLabel = refreshingLabel;
                }
                if (includeEnd) {
                    mFooterLayout.mRefreshingLabel = refreshingLabel;
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) {
                    mHeaderLayout.mReleaseLabel = releaseLabel;
                }
                if (includeEnd) {
                    mFooterLayout.mReleaseLabel = releaseLabel;
                }
            }
        };
    }

    /**
     * 从顶部刷新，和下拉松手一样调用监听。doScroll 在这里没有动画可做。
     */
    public final void setRefreshing(boolean doScroll) {
        if (!mRefreshing) {
            startRefreshing(mMode.permitsPullFromStart() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
        }
    }

    /**
     * 刷新结束，收起提示，可以再次拉动
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeaderLayout.setVisibility(View.GONE);
        mFooterLayout.setVisibility(View.GONE);
    }

    private void startRefreshing(Mode mode) {
        mRefreshing = true;
        mCurrentMode = mode;
        LoadingLayout layout = mode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
        layout.setText(layout.mRefreshingLabel);
        layout.setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /**
     * 按移动方向和内容位置判断是否开始拉动
     */
    private Mode findPullMode(float dy) {
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            return Mode.PULL_FROM_START;
        }
        if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            return Mode.PULL_FROM_END;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullMode = null;
                break;
            case MotionEvent.ACTION_MOVE:
                mPullMode = findPullMode(ev.getY() - mDownY);
                return mPullMode != null;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. the list is hidden for its
                // empty view; the pull is still followed.
                mDownY = event.getY();
                mPullMode = null;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getY() - mDownY;
                if (mPullMode == null) {
                    mPullMode = findPullMode(dy);
                }
                if (mPullMode != null) {
                    LoadingLayout layout = mPullMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
                    layout.setText(Math.abs(dy) >= mReleaseDistance ? layout.mReleaseLabel : layout.mPullLabel);
                    layout.setVisibility(View.VISIBLE);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullMode != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && Math.abs(event.getY() - mDownY) >= mReleaseDistance) {
                        startRefreshing(mPullMode);
                    } else {
                        onRefreshComplete();
                    }
                }
                mPullMode = null;
                return true;
        }
        return true;
    }

    /**
     * 拉动提示：一行居中的文字
     */
    private static class LoadingLayout extends TextView {
        CharSequence mPullLabel;
        CharSequence mReleaseLabel;
        CharSequence mRefreshingLabel;

        LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
                      CharSequence refreshingLabel) {
            super(context);
            mPullLabel = pullLabel;
            mReleaseLabel = releaseLabel;
            mRefreshingLabel = refreshingLabel;
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            setPadding(padding, padding, padding, padding);
            setGravity(Gravity.CENTER);
            setVisibility(View.GONE);
        }
    }
}
