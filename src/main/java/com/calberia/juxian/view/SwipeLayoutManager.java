/*
 * Tracks at most one open SwipeLayout so that only one delete menu is open at a time. Callers
 * record a newly opened layout with setOpenInstance, ask isCouldSwipe before letting a layout
 * move, and call closeOpenInstance to close it and clear the slot.
 */
package com.calberia.juxian.view;

public class SwipeLayoutManager {

    /** 处于打开状态的SwipeLayout实例. */
    private SwipeLayout openInstance;

    /**
     * Constructor
     */
    private SwipeLayoutManager() {
    }

    public static SwipeLayoutManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * 设置刚刚打开的SwipeLayout实例.
     * 调用该方法时，认为对应的实例已经打开.
     * @param swipeLayout 处于打开状态的SwipeLayout实例
     */
    public void setOpenInstance(SwipeLayout swipeLayout) {
        // Replaces the recorded instance without closing the previous one, so closeOpenInstance
        // should come first.
        openInstance = swipeLayout;
    }

    /**
     * 是否可滑动.
     * 当前没有处于展开状态的SwipeLayout实例，或该实例等于swipeLayout时，允许滑动
     * @param swipeLayout 要检查的SwipeLayout实例
     * @return true=当前可以滑动，false=其他实例已经打开，需要先关闭
     */
    public boolean isCouldSwipe(SwipeLayout swipeLayout) {
        return isOpenInstance(swipeLayout) || openInstance == null;
    }

    /**
     * 指定实例是否处于打开状态.
     * @param swipeLayout 要检查的SwipeLayout实例
     * @return true=指定实例处于打开状态，false=指定实例处于关闭状态
     */
    public boolean isOpenInstance(SwipeLayout swipeLayout) {
        return swipeLayout == openInstance;
    }

    /**
     * 关闭处于打开状态的swipeLayout实例.
     */
    public void closeOpenInstance() {
        if (openInstance != null) {
            openInstance.closeDeleteMenu();
            // Cleared after closing so that isCouldSwipe lets any layout swipe again.
            openInstance = null;
        }
    }

    /** 用于SwipeLayoutManager实例的单元素模板模式，实现延迟加载. */
    private static class LazyHolder {
        /**
         * Built when LazyHolder is first loaded, which happens on the first getInstance call.
         */
        private static final SwipeLayoutManager INSTANCE = new SwipeLayoutManager();
    }
}
