/*
 * Stand-in for Android-PullToRefresh (not served in a version with these members);
 * a pull-to-refresh ExpandableListView whose list has the id android.R.id.list, as ExpandableListActivity looks for,
 * and whose empty view is held as the ListView's is.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView listView = new ExpandableListView(context, attrs) {
            @Override
            public void setEmptyView(View emptyView) {
                holdEmptyView(emptyView);
                super.setEmptyView(emptyView);
            }
        };
        listView.setId(android.R.id.list);
        return listView;
    }
}
