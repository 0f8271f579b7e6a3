/*
 * Binds a list of WorkGroupBean rows to views for a BaseAdapter. Each row shows a title, a number,
 * an avatar, an optional tv_admin label and a call icon, and inflated rows are reused through a
 * ViewHolder1 kept as the view tag. Tapping the call icon opens a ManagerExitDialog whose positive
 * button dials the row's phone with ACTION_CALL. Only the last row shows an invite strip. Clicking
 * it loads a logo image, then passes title, url, bitmap and summary to ShareUtils.shareWebPage,
 * and a progress dialog is dismissed whatever the load outcome. The share fields are reread from
 * LoginUtils on every bind, so all rows share them.
 */
package com.calberia.juxian.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.bean.WorkGroupBean;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ShareUtils;
import com.calberia.juxian.view.ManagerExitDialog;
import com.calberia.juxian.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作组列表适配器
 */
public class WorkGroupAdapter extends BaseAdapter {

    private static final String TAG = "WorkGroupAdapter";
    private List<WorkGroupBean> mData;
    private Context mContext;
    private final LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    private final DisplayImageOptions mAvatarOptions;
    private ManagerExitDialog managerExitDialog;
    private ProgressDialog mDialog;
    /**
     * title, summary, logo and url are overwritten from LoginUtils on every getView1 call and read
     * only when an invite click fires, so a click uses whatever the most recent bind stored.
     */
    private String title;
    private String summary;
    private String logo;
    private String url;
    private int screen_width = 0;
    private final String userToken;
    private final String session;

    /**
     * mContext must be an Activity, because the cast used to reach its WindowManager throws
     * ClassCastException for any other Context. Token and session are read once here, so a later
     * login change is not reflected in these fields.
     */
    public WorkGroupAdapter(List<WorkGroupBean> data, Context mContext) {
        this.mContext = mContext;
        userToken = LoginUtils.getUserToken(mContext);
        session = LoginUtils.getUserSession(mContext);
        WindowManager wm = (WindowManager) ((Activity) mContext).getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screen_width = metrics.widthPixels;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = ImageLoader.getInstance();
        // Avatar options show ic_login_default for an empty URI, while loading and on failure.
        // RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory.
        mAvatarOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_login_default)
                .showImageOnLoading(R.mipmap.ic_login_default).showImageOnFail(R.mipmap.ic_login_default)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Same caching, EXIF and pixel settings as the avatar options, but nor_pic is the
        // placeholder for all three cases.
        mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.nor_pic).showImageOnLoading(R.mipmap.nor_pic)
                .showImageOnFail(R.mipmap.nor_pic).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        setData(data);
    }

    /**
     * A null list becomes a new empty ArrayList, so getCount returns 0 and getView1 never sees a
     * null list. A non-null list is kept by reference, so later changes the caller makes to it are
     * what the adapter shows.
     */
    private void setData(List<WorkGroupBean> data) {
        if (data != null) {
            this.mData = data;
        } else {
            mData = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public WorkGroupBean getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed before an
        // item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        getItemViewType(position);
        // Every position is rendered by getView1.
        return getView1(position, convertView, parent);
    }

    private View getView1(int position, View convertView, ViewGroup parent) {
        // position must lie within mData, or mData.get throws IndexOutOfBoundsException.
        final WorkGroupBean circleBean = mData.get(position);
        ViewHolder1 viewHolder1;
        // First use inflates the layout and caches its child views in a ViewHolder1 set as the
        // tag. A recycled view skips the findViewById lookups by reading that tag back.
        if (convertView == null) {
            viewHolder1 = new ViewHolder1();
            // Inflating with a null parent means the row root's own layout_width and layout_height
            // are not turned into layout params.
            convertView = mInflater.inflate(R.layout.view_workgroup_common, null);
            viewHolder1.mAvatar = convertView.findViewById(R.id.circle_photo_avatar_rv);
            viewHolder1.mNickname = convertView.findViewById(R.id.circle_photo_nickname_tv);
            viewHolder1.mPosition = convertView.findViewById(R.id.circle_photo_position_tv);
            viewHolder1.type1_location_iv = convertView.findViewById(R.id.type1_location_iv);
            viewHolder1.view_invite = convertView.findViewById(R.id.view_invite);
            viewHolder1.view = convertView.findViewById(R.id.view);
            viewHolder1.tv_admin = convertView.findViewById(R.id.tv_admin);
            viewHolder1.iv_call = convertView.findViewById(R.id.iv_call);
            convertView.setTag(viewHolder1);
        } else {
            viewHolder1 = (ViewHolder1) convertView.getTag();
        }
        viewHolder1.mNickname.setText(circleBean.getTitle());
        String userPosition = circleBean.getNumber() + "";
        // Both branches set visibility because a recycled row may still carry the previous row's
        // state. An identity of 2 shows tv_admin and any other value hides it.
        if (circleBean.getIdentity() == 2) {
            viewHolder1.tv_admin.setVisibility(View.VISIBLE);
        } else {
            viewHolder1.tv_admin.setVisibility(View.GONE);
        }
        // userPosition comes from string concatenation, so it is never a Java null. The 0 fallback
        // applies only when CommonUtils.isNull flags that text.
        if (CommonUtils.isNull(userPosition)) {
            viewHolder1.mPosition.setText("0");
        } else {
            viewHolder1.mPosition.setText(userPosition + "");
        }
        // These four values come from LoginUtils, not from circleBean, so every row writes the
        // same user-level share data into the shared fields.
        url = LoginUtils.getUserurl(mContext);
        summary = LoginUtils.getUserSummary(mContext);
        logo = LoginUtils.getUserLogo(mContext);
        title = LoginUtils.getUserTitle(mContext);
        // Loads the row's photo into the avatar using mAvatarOptions, so an empty or failing URI
        // shows ic_login_default.
        mImageLoader.displayImage(circleBean.getPhoto(), viewHolder1.mAvatar, mAvatarOptions);
        // A fresh listener is set on every bind so the click captures this row's circleBean rather
        // than the bean the recycled view was first built for.
        viewHolder1.iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "点击");
                callDialog(circleBean.getPhone()).show();
            }
        });
        // Only the last row shows view_invite and view. With 5 items, position 4 equals getCount()
        // - 1 and shows them, while positions 0 to 3 hide them.
        if (position == getCount() - 1) {
            viewHolder1.view_invite.setVisibility(View.VISIBLE);
            viewHolder1.view.setVisibility(View.VISIBLE);
        } else {
            viewHolder1.view_invite.setVisibility(View.GONE);
            viewHolder1.view.setVisibility(View.GONE);
        }
        // The listener is set on every row but can only fire where view_invite is visible, which
        // is the last row.
        viewHolder1.view_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWx(mContext, title, url, logo, summary);
            }
        });

        return convertView;
    }

    /**
     * 分享
     */
    private void shareToWx(final Context context, final String title, final String url, String logo, final String summary) {
        // 弹出加载框
        mDialog = ProgressDialogUtils.creatProgressDialog(context, "正在跳转...", true);
        // Whichever of the failed, complete or cancelled callbacks fires, the progress dialog is
        // dismissed and the page is shared. The bitmap is passed only on success and null
        // otherwise.
        ImageLoader.getInstance().loadImage(logo, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissDialog();
                // Sharing still goes ahead without a thumbnail, so a bad logo URL does not stop
                // the invite.
                ShareUtils.shareWebPage(0, context, null, url, title, summary);
                LogUtils.e(TAG + "微信分享", "地址--->" + url +
                        ",标题--->" + title + ",内容--->" + summary
                );
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dismissDialog();
                ShareUtils.shareWebPage(0, context, loadedImage, url, title, summary);
                LogUtils.e(TAG + "微信分享", "地址--->" + url +
                        ",标题--->" + title + ",内容--->" + summary
                );
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissDialog();
                ShareUtils.shareWebPage(0, context, null, url, title, summary);
                LogUtils.e(TAG + "微信分享", "地址--->" + url +
                        ",标题--->" + title + ",内容--->" + summary
                );
            }
        });
    }

    /**
     * 关闭加载框
     */
    private void dismissDialog() {
        // Checking for null and for showing makes a repeated or early call do nothing instead of
        // failing.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }
    //拨打电话

    private void call(String phone) {
        // ACTION_CALL places the call directly rather than opening the dialer, which on Android
        // needs the CALL_PHONE permission. A null phone becomes the text tel:null.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        // FLAG_ACTIVITY_NEW_TASK starts the call screen in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private View getView2(int position, View convertView, ViewGroup parent) {


        ViewHolder2 viewHolder2;
        if (convertView == null) {
            viewHolder2 = new ViewHolder2();
            convertView = mInflater.inflate(R.layout.view_workgroup_invite, null);
            viewHolder2.view_invite = convertView.findViewById(R.id.view_invite);
            convertView.setTag(viewHolder2);
        } else {
            viewHolder2 = (ViewHolder2) convertView.getTag();
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "点击");
            }
        });

        return convertView;
    }

    private class Type {
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
    }

    /**
     * Caches the row's child views so rebinding a recycled row avoids repeated findViewById
     * lookups.
     */
    private class ViewHolder1 {
        RoundImageView mAvatar;
        TextView mNickname;
        TextView mPosition;
        ImageView type1_location_iv;
        LinearLayout view_invite;
        View view;
        TextView tv_admin;
        ImageView iv_call;
    }

    private class ViewHolder2 {
        LinearLayout view_invite;
    }

    //弹窗
    private ManagerExitDialog callDialog(final String call) {
        // A new dialog is built on every call and replaces the reference in managerExitDialog.
        // Only the positive button dials, after dismissing; the negative and exit buttons only
        // dismiss.
        ManagerExitDialog.Builder builder = new ManagerExitDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.call_phone));
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                call(call);
            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setExitButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        managerExitDialog = builder.create(true);
        return managerExitDialog;
    }
}
