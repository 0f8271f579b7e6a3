/*
 * Backs an expandable list of live channels: each LiveBean is a group and its placement list
 * supplies the children, each child row showing a name and a checkbox bound to the placement's
 * checked flag. Rows are recycled through holder objects kept in each view's tag.
 */
package com.calberia.juxian.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.bean.LiveBean;

import java.util.ArrayList;

/**
 * 直播通道列表: 组 = 直播频道, 子项 = 频道下的机位(带选中状态)
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Stored as passed in; every count and lookup reads this list live.
     */
    private ArrayList<LiveBean> mList;
    private Activity mActivity;

    public MyExpandableListAdapter(ArrayList<LiveBean> list, Activity activity) {
        this.mList = list;
        this.mActivity = activity;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty placement list gives a group with no children.
        return mList.get(groupPosition).getList().size();
    }

    @Override
    public LiveBean getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public LiveBean.Placement getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids, which is why hasStableIds returns false: an id changes whenever
        // the list order does.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Inflates only when no recycled view is offered; otherwise the holder in the tag spares
        // the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_live_channel_group, parent, false);
            holder = new GroupHolder();
            holder.name = (TextView) convertView.findViewById(R.id.live_channel_name_tv);
            holder.arrow = (TextView) convertView.findViewById(R.id.live_channel_arrow_tv);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.name.setText(getGroup(groupPosition).getName());
        // The arrow follows the isExpanded flag the list passes on each bind.
        holder.arrow.setText(isExpanded ? "︿" : "﹀");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_live_channel_child, parent, false);
            holder = new ChildHolder();
            holder.name = (TextView) convertView.findViewById(R.id.live_placement_name_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.live_placement_cb);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        LiveBean.Placement placement = getChild(groupPosition, childPosition);
        holder.name.setText(placement.getDetail_name());
        // The checked state is set from the model on every bind, so a recycled row never keeps the
        // previous placement's check mark.
        holder.checkBox.setChecked(placement.isChecked());
        return convertView;
    }

    /**
     * 子项可点击, LiveListActivity 在 onChildClick 里切换选中的机位
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the looked-up views of one row.
     */
    static class GroupHolder {
        TextView name;
        TextView arrow;
    }

    static class ChildHolder {
        TextView name;
        CheckBox checkBox;
    }
}
