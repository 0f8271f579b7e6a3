/*
 * A list row that slides left to reveal a delete menu laid out past its right edge. It does this
 * by scrolling its own content, not by moving the children. onInterceptTouchEvent records the down
 * point and the starting scroll, then claims the gesture once the finger moves mostly sideways
 * beyond the touch slop. onTouchEvent follows the finger, clamps the scroll between 0 and the menu
 * width, and on release snaps open or shut. The shared SwipeLayoutManager records the one open
 * row. A down on any other row while one is open is spent only on closing that row.
 */
package com.calberia.juxian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑删除条目：第一个子控件是内容，第二个子控件是删除菜单（排在内容右边）。
 * 向左滑出删除菜单，同一时间只有一个条目处于打开状态（由SwipeLayoutManager记录）。
 */
public class SwipeLayout extends FrameLayout {

    /**
     * System touch slop in pixels. Sideways motion must pass it before a swipe starts, so taps and
     * small jitters still count as clicks.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Scroll offset at the down event. Drag positions are measured from it, so a swipe that starts
     * on an already open row continues from the open position.
     */
    private int mDownScrollX;
    private boolean mDragging;
    /** 这次按下只用来关闭别的已打开条目. */
    private boolean mClosingOther;
    private OnSwipeLayoutClickListener mOnSwipeLayoutClickListener;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getContentView() {
        return getChildAt(0);
    }

    public View getDeleteView() {
        return getChildAt(1);
    }

    public void setOnSwipeLayoutClickListener(OnSwipeLayoutClickListener listener) {
        mOnSwipeLayoutClickListener = listener;
    }

    /**
     * 关闭删除菜单
     */
    public void closeDeleteMenu() {
        scrollTo(0, 0);
        SwipeLayoutManager manager = SwipeLayoutManager.getInstance();
        // Clears the manager only if this row is the registered one, so closing a row that isn't
        // open never unregisters a different open row.
        if (manager.isOpenInstance(this)) {
            manager.setOpenInstance(null);
        }
    }

    private void openDeleteMenu() {
        scrollTo(getDeleteView().getWidth(), 0);
        SwipeLayoutManager.getInstance().setOpenInstance(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The content fills the row; the delete menu sits just past its right edge and comes into
        // view as the layout scrolls left.
        View content = getContentView();
        View delete = getDeleteView();
        int width = right - left;
        int height = bottom - top;
        content.layout(0, 0, width, height);
        // The menu takes its measured width and the row's full height. It starts exactly at x =
        // width, so a scroll of exactly the menu width shows all of it.
        delete.layout(width, 0, width + delete.getMeasuredWidth(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScrollX = getScrollX();
                mDragging = false;
                // Another row is open: this touch only closes it.
                mClosingOther = !SwipeLayoutManager.getInstance().isCouldSwipe(this);
                // Returning true on the down sends the rest of the gesture to this row's
                // onTouchEvent. There, mClosingOther swallows the moves and the up, so that tap
                // neither clicks nor swipes.
                if (mClosingOther) {
                    SwipeLayoutManager.getInstance().closeOpenInstance();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // A swipe starts only when sideways distance passes the slop and exceeds vertical
                // distance. Mostly vertical motion is left to the scrolling parent.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    // Stops the parent list from taking the gesture back in the middle of a swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point was taken in onInterceptTouchEvent.
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (mClosingOther) {
                    return true;
                }
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                // Repeats the start test here because, when no child consumed the down, later
                // events come straight to onTouchEvent without passing through
                // onInterceptTouchEvent.
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Example with a menu 200 wide, starting closed: a 80 px move to the left
                    // gives dx = -80 and scroll 80. A move to the right would go negative and is
                    // clamped to 0, and a move past 200 is clamped to 200.
                    int scrollX = (int) (mDownScrollX - dx);
                    scrollTo(Math.max(0, Math.min(scrollX, getDeleteView().getWidth())), 0);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (mClosingOther) {
                    mClosingOther = false;
                } else if (mDragging) {
                    // Past half the menu width it snaps open, otherwise it snaps shut.
                    if (getScrollX() > getDeleteView().getWidth() / 2) {
                        openDeleteMenu();
                    } else {
                        closeDeleteMenu();
                    }
                } else if (getScrollX() > 0) {
                    closeDeleteMenu();
                } else {
                    performClick();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel, for example when the parent takes over, snaps to the nearer state the
                // same way a release does, and resets both gesture flags.
                mClosingOther = false;
                if (getScrollX() > getDeleteView().getWidth() / 2) {
                    openDeleteMenu();
                } else {
                    closeDeleteMenu();
                }
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 点击（未滑动的轻触）交给条目点击监听
     */
    @Override
    public boolean performClick() {
        // Calls super so any OnClickListener and accessibility handling still run, then notifies
        // the row listener. The method returns true whether or not a listener is set.
        super.performClick();
        if (mOnSwipeLayoutClickListener != null) {
            mOnSwipeLayoutClickListener.onClick();
        }
        return true;
    }

    public interface OnSwipeLayoutClickListener {
        void onClick();
    }
}
