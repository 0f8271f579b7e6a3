/*
 * Stand-in for Android-PullToRefresh (not served in a version with these members);
 * a pull-to-refresh ListView whose list carries the pull hints as one header row and one footer row.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs) {
            @Override
            public void setEmptyView(View emptyView) {
                holdEmptyView(emptyView);
                super.setEmptyView(emptyView);
            }
        };
        listView.setId(android.R.id.list);
        return listView;
    }

    /**
     * 提示放进列表的头、尾行（不可点击），所以数据从position 1开始
     */
    @Override
    protected void addLoadingLayouts(View header, View footer) {
        // A frame keeps the row at zero height while its hint is GONE.
        FrameLayout headerFrame = new FrameLayout(getContext());
        headerFrame.addView(header, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        getRefreshableView().addHeaderView(headerFrame, null, false);
        FrameLayout footerFrame = new FrameLayout(getContext());
        footerFrame.addView(footer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        getRefreshableView().addFooterView(footerFrame, null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
