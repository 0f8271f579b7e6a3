/*
 * Lists the columns for ColumnActivity, each row showing a name and an icon-font check mark whose
 * colour tells whether its ColumnBean is checked. The adapter reads straight from the list it was
 * given or last received through setChecks, so that list must not be null, and changes to it show
 * on the next bind.
 */
package com.calberia.juxian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemsg.ColumnActivity;
import com.calberia.juxian.bean.ColumnBean;
import com.calberia.juxian.util.IconfontUtils;

import java.util.List;

/**
 * 类描述：栏目列表适配器
 */

public class ColumnListAdapter extends BaseAdapter {

    private ColumnActivity mActivity;
    private List<ColumnBean> list;

    public ColumnListAdapter(ColumnActivity activity, List<ColumnBean> list) {
        this.mActivity = activity;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps the reference only; the rows change on the next getView call, such as after
     * notifyDataSetChanged.
     */
    public void setChecks(List<ColumnBean> list) {
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated against parent without attaching, so the row keeps its layout_* attributes.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.column_item, parent, false);

            viewHolder.cbColumn = (CheckBox) convertView.findViewById(R.id.item_public_column_cb);
            viewHolder.tvColumn = (TextView) convertView.findViewById(R.id.item_public_column);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ColumnBean columnBean = list.get(position);
        if (columnBean == null) {
            return null;
        } else {
            String columnName = columnBean.getColumnName();
            viewHolder.tvColumn.setText(columnName);
            // Both states set the same checked_live_ic glyph; only the colour differs, theme_color
            // when checked and app_bg when not.
            if (list.get(position).isChecked()) {
                viewHolder.cbColumn.setText(R.string.checked_live_ic);
                viewHolder.cbColumn.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
            } else {
                viewHolder.cbColumn.setText(R.string.checked_live_ic);
                viewHolder.cbColumn.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
            }
            // Set on every bind so the checked_live_ic text is drawn from the icon font.
            viewHolder.cbColumn.setTypeface(IconfontUtils.getTypeface(mActivity));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvColumn;
        CheckBox cbColumn;
    }
}
