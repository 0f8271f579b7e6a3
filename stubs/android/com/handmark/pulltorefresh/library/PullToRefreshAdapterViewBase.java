/*
 * Stand-in for Android-PullToRefresh (not served in a version with these members);
 * the list kinds: pull is allowed when the list shows its first or last row in full, and the last row becoming visible is reported.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;
    /** The empty view this control holds (see holdEmptyView). */
    private View mHeldEmptyView;

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean lastItemVisible = totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
                // Reported once each time the end comes into view.
                if (lastItemVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
                mLastItemVisible = lastItemVisible;
            }
        });
    }

    /**
     * As in the library, where the list hands its empty view to this control: an empty view that has no parent yet
     * is put into this control, in the list's place, and shows while the list has no rows (replacing the one set
     * before).
     */
    void holdEmptyView(View emptyView) {
        if (mHeldEmptyView != null) {
            removeView(mHeldEmptyView);
            mHeldEmptyView = null;
        }
        if (emptyView != null && emptyView.getParent() == null) {
            addView(emptyView, indexOfChild(getRefreshableView()) + 1,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            mHeldEmptyView = emptyView;
        }
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    @Override
    protected boolean isReadyForPullStart() {
        T list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // The last data row must show in full; a footer row holding the hidden pull hint has no height and
        // finds no room after a divider.
        int lastRow = list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
        View last = list.getChildAt(lastRow - list.getFirstVisiblePosition());
        return list.getLastVisiblePosition() >= lastRow && last != null
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
