/*
 * Feeds the activity-list screen: each row shows an ActLiveBean's cover picture, name, live-state
 * label, description and date. The constructor stores the same list in both mData and list.
 * getCount and getItem read mData, while getView reads list, and setChecks replaces only list, so
 * the caller must keep list at least as long as mData. Row views are recycled through a ViewHolder
 * kept in each view's tag.
 */
package com.calberia.juxian.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemanager.ActListActivity;
import com.calberia.juxian.bean.ActLiveBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：活动列表适配器
 */

public class ActListAdapter extends BaseAdapter {

    private ActListActivity mActivity;
    private final LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * Backing list for getCount and getItem; it is never null after construction, because setData
     * swaps a null argument for an empty list.
     */
    private List<ActLiveBean> mData;
    /**
     * Backing list that getView reads; it stays null when the constructor gets null, which causes
     * no call here only because getCount then returns 0.
     */
    private  List<ActLiveBean> list;

    public ActListAdapter(ActListActivity activity, List<ActLiveBean> data) {
        this.mActivity = activity;
        this.list = data;
        mInflater = LayoutInflater.from(activity);
        mImageLoader = ImageLoader.getInstance();
        // Options shared by every row: the nor_pic placeholder shows for an empty URI, while
        // loading and after a failure, and RGB_565 stores 2 bytes per pixel instead of the 4 of
        // ARGB_8888.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.nor_pic)
                .showImageOnLoading(R.mipmap.nor_pic)
                .showImageOnFail(R.mipmap.nor_pic)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        setData(data);
    }

    private void setData(List<ActLiveBean> data) {
        if (data != null) {
            this.mData = data;
        } else {
            this.mData = new ArrayList<ActLiveBean>();
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces only the list getView reads; mData, and with it the row count, stays as it was.
     */
    public void setChecks(List<ActLiveBean> list) {
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_act_list, parent, false);
            viewHolder.actLogo = (ImageView) convertView.findViewById(R.id.iv_column_photo);
            viewHolder.actDate = (TextView) convertView.findViewById(R.id.tv_column_date);
            viewHolder.actifLive = (TextView) convertView.findViewById(R.id.tv_if_column_live);
            viewHolder.actDec = (TextView) convertView.findViewById(R.id.tv_column_state);
            viewHolder.actName = (TextView) convertView.findViewById(R.id.tv_column_name);
            // The holder rides on the view's tag so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // position runs from 0 to getCount() - 1, which is sized by mData, so list needs at least
        // as many entries.
        ActLiveBean actLiveBean = list.get(position);
        if (actLiveBean == null) {
            return convertView;
        } else {
            String actNameStr = actLiveBean.getName();
            viewHolder.actName.setText(actNameStr);
            String actPhotourl = actLiveBean.getCoverpicture();
            // Loads asynchronously into the recycled ImageView; a null or empty cover URL shows
            // the placeholder.
            mImageLoader.displayImage(actPhotourl, viewHolder.actLogo , mOptions);
            int actState = actLiveBean.getState();
            // A state other than 0, 1 or 2 matches no case, so a recycled row keeps the label and
            // colour it showed before.
            switch (actState){
                case 0:
                    viewHolder.actifLive.setText("未直播");
                    viewHolder.actifLive.setTextColor(mActivity.getResources().getColor(R.color.manager_live_no));
                    break;
                case 1:
                    viewHolder.actifLive.setText("直播中");
                    viewHolder.actifLive.setTextColor(mActivity.getResources().getColor(R.color.manager_live_yes));
                    break;
                case 2:
                    viewHolder.actifLive.setText("已结束");
                    viewHolder.actifLive.setTextColor(mActivity.getResources().getColor(R.color.manager_live_end));
                    break;
            }
            String actStateDec = actLiveBean.getDesc();
            viewHolder.actDec.setText(actStateDec);
            String actDate = actLiveBean.getDate();
            viewHolder.actDate.setText(actDate);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView actLogo;
        TextView actifLive, actName, actDate, actDec;
    }
}
