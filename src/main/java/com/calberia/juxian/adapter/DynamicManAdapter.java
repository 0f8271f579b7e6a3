/*
 * Shows a list of posts in three row layouts: text only, a photo grid, or a video cover with a
 * play handler. The layout is chosen by whether each MessageBean carries images, a video, or
 * neither. Each row view keeps one OnClick listener in its tags, and every bind points it at the
 * current position and post id. Pin taps send action 1 to the server and notify the
 * MySetTopInterface; unpin taps only notify it. Delete taps open a confirm dialog that removes the
 * item from mData and sends action 3. getDataFromServer swaps mDialog for a new progress dialog on
 * each request and closes it when the request finishes.
 */
package com.calberia.juxian.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.bean.ImageBean;
import com.calberia.juxian.bean.MessageBean;
import com.calberia.juxian.bean.VideoBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.ManagerExitDialog;
import com.calberia.juxian.view.PhotoGridView;
import com.calberia.juxian.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DynamicManAdapter extends BaseAdapter {

    /**
     * Used as the log prefix and as the label when request parameters are logged.
     */
    private String TAG = "DynamicManActivity-->";

    private final LayoutInflater mInflater;

    private ImageLoader mImageLoader;
    private Context mContext;
    private final DisplayImageOptions mAvatarOptions;
    private List<MessageBean> mData;
    private DisplayImageOptions mOptions;

    /**
     * Starts as the dialog passed to the constructor, but getDataFromServer replaces it with a new
     * dialog on every request, so dismissDialog always acts on the latest one.
     */
    private ProgressDialog mDialog;
    /**
     * When this is null, taps on the pin button do nothing at all: no server call, no callback and
     * no toast.
     */
    MySetTopInterface mySetTopInterface;
    /**
     * Holds the delete confirmation built most recently; each delete tap builds a new one.
     */
    private ManagerExitDialog managerExitDialog;


    /**
     * Both option sets are built once here and shared by every row, so binding a row only has to
     * issue load calls.
     */
    public DynamicManAdapter(List<MessageBean> data, Context context, ProgressDialog dialog) {
        this.mContext = context;
        mDialog = dialog;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = ImageLoader.getInstance();
        // Avatars show the norhead image while empty, loading or failed; RGB_565 uses two bytes
        // per pixel instead of four, which keeps the cache smaller.
        this.mAvatarOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.norhead)
                .showImageOnLoading(R.mipmap.norhead)
                .showImageOnFail(R.mipmap.norhead)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Options for the video cover image, with nor_pic as the placeholder in every state.
        this.mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.nor_pic)
                .showImageOnLoading(R.mipmap.nor_pic)
                .showImageOnFail(R.mipmap.nor_pic)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        setData(data);
    }

    /**
     * Keeps the caller's list reference, so deletions made by this adapter also change the
     * caller's list. A null list becomes an empty one, which means mData is never null after
     * construction.
     */
    private void setData(final List<MessageBean> data) {
        if (data != null) {
            this.mData = data;
        } else {
            this.mData = new ArrayList<MessageBean>();
        }
    }


    @Override
    public int getCount() {
        // After the constructor mData is never null, so this returns the list size.
        return mData == null ? 0 : mData.size();
    }

    public void setMySetTopInterface(MySetTopInterface mySetTopInterface) {
        this.mySetTopInterface = mySetTopInterface;
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list throws from List.get; the null branch is never taken after
        // construction.
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row kinds returned by getItemViewType; the value 0 is never produced.
     */
    private class Type {
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;

    }

    /**
     * Example: images null and video set gives TYPE_3; images set and video null gives TYPE_2.
     * When both are set, no branch matches and the initial TYPE_1 stays. An empty but non-null
     * image list still counts as TYPE_2.
     */
    @Override
    public int getItemViewType(int position) {
        int type = Type.TYPE_1;
        MessageBean bean = mData.get(position);
        List<ImageBean> pictures = bean.getImages();
        VideoBean video = bean.getVideo();
        if (pictures == null && video == null) {
            type = Type.TYPE_1;
        } else if (pictures != null && video == null) {
            type = Type.TYPE_2;
        } else if (pictures == null && video != null) {
            type = Type.TYPE_3;
        }
        return type;
    }

    /**
     * ListView needs every type to fall in 0 to count-1, so 4 makes room for the values 1 to 3.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ListView only hands back a recycled view of the same type, so the holder casts in
        // getView1 to getView3 match the layout that was inflated.
        switch (getItemViewType(position)) {
            case Type.TYPE_1:
                convertView = getView1(position, convertView, parent);
                break;
            case Type.TYPE_2:
                convertView = getView2(position, convertView, parent);
                break;
            case Type.TYPE_3:
                convertView = getView3(position, convertView, parent);
                break;
        }
        return convertView;
    }

    /**
     * Text-only rows reuse the photo row layout with the grid hidden. The grid is hidden only when
     * the view is created, which holds because recycled views keep their type.
     */
    private View getView1(int position, View convertView, ViewGroup parent) {
        OnClick onClick;
        ViewHolder1 holder = null;
        if (convertView == null) {
            holder = new ViewHolder1();
            onClick = new OnClick();
            // Inflating with a null parent skips the parent's layout params; the view is created
            // only once per recycled row.
            convertView = mInflater.inflate(R.layout.item_pic_dynamic, null);
            holder.mAvatar = (RoundImageView) convertView.findViewById(R.id.dynamic_photo_avatar_rv);
            holder.mNickname = (TextView) convertView.findViewById(R.id.tv_dynamic_name);
            holder.mContent = (TextView) convertView.findViewById(R.id.tv_dynamic_content);
            holder.mHornor = (TextView) convertView.findViewById(R.id.tv_dynamic_formal);

            holder.mPhotoGridView = (PhotoGridView) convertView.findViewById(R.id.dynamic_photo_grid_view);
            holder.mPhotoGridView.setVisibility(View.GONE);
            holder.recycle = (TextView) convertView.findViewById(R.id.tv_delete_item);
            holder.toTop = (TextView) convertView.findViewById(R.id.iv_dynamic_totop);
            holder.topView = (TextView) convertView.findViewById(R.id.tv_dynamic_top);
            holder.recycle = (TextView) convertView.findViewById(R.id.tv_delete_item);
            holder.toTop = (TextView) convertView.findViewById(R.id.iv_dynamic_totop);
            holder.toTop.setOnClickListener(onClick);
            holder.recycle.setOnClickListener(onClick);
            convertView.setTag(holder);
            // The listener is also stored under a resource-id key, so both the holder and the
            // listener come back when the view is reused.
            convertView.setTag(R.id.iv_dynamic_totop, onClick);

        } else {
            holder = (ViewHolder1) convertView.getTag();
            onClick = (OnClick) convertView.getTag(R.id.iv_dynamic_totop);
        }
        // A recycled row can show a different post, so the listener's position, id and views must
        // be reset on every bind before any tap.
        onClick.setPosition(position);
        holder.recycle.setTypeface(IconfontUtils.getTypefaceHome(mContext));

        MessageBean data = mData.get(position);
        onClick.setId(data.getId());
        onClick.setView(holder.topView, holder.toTop);
        holder.recycle.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        holder.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));

        holder.mNickname.setText(data.getNick());
        holder.mHornor.setText(data.getHonor());
        holder.mContent.setText(data.getContent());

        // Pin state controls both the pinned badge and the button label, which switches between
        // pin and cancel.
        if (data.isSetTop()) {
            holder.topView.setVisibility(View.VISIBLE);
            holder.toTop.setText(mContext.getResources().getText(R.string.to_top_cancle));
            holder.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        } else {
            holder.topView.setVisibility(View.GONE);
            holder.toTop.setText(mContext.getResources().getText(R.string.to_top));
            holder.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));


        }


        mImageLoader.displayImage(data.getAvatar(), holder.mAvatar, mAvatarOptions);


        return convertView;
    }

    /**
     * Photo rows use the same layout as text rows but keep the grid visible.
     */
    private View getView2(int position, View convertView, ViewGroup parent) {
        OnClick onClick;
        ViewHolder2 holder = null;
        if (convertView == null) {
            holder = new ViewHolder2();
            onClick = new OnClick();
            convertView = mInflater.inflate(R.layout.item_pic_dynamic, null);
            holder.mAvatar = (RoundImageView) convertView.findViewById(R.id.dynamic_photo_avatar_rv);
            holder.mNickname = (TextView) convertView.findViewById(R.id.tv_dynamic_name);
            holder.mContent = (TextView) convertView.findViewById(R.id.tv_dynamic_content);
            holder.mHornor = (TextView) convertView.findViewById(R.id.tv_dynamic_formal);
            holder.topView = (TextView) convertView.findViewById(R.id.tv_dynamic_top);
            holder.mPhotoGridView = (PhotoGridView) convertView.findViewById(R.id.dynamic_photo_grid_view);
            holder.mPhotoGridView.setVisibility(View.VISIBLE);
            holder.recycle = (TextView) convertView.findViewById(R.id.tv_delete_item);
            holder.toTop = (TextView) convertView.findViewById(R.id.iv_dynamic_totop);
            holder.toTop.setOnClickListener(onClick);
            holder.recycle.setOnClickListener(onClick);
            convertView.setTag(holder);
            convertView.setTag(R.id.iv_dynamic_totop, onClick);

        } else {
            holder = (ViewHolder2) convertView.getTag();
            onClick = (OnClick) convertView.getTag(R.id.iv_dynamic_totop);
        }
        onClick.setPosition(position);
        holder.recycle.setTypeface(IconfontUtils.getTypefaceHome(mContext));

        MessageBean data = mData.get(position);
        onClick.setId(data.getId());
        onClick.setView(holder.topView, holder.toTop);
        holder.mNickname.setText(data.getNick());
        holder.mHornor.setText(data.getHonor());

        //判断文字内容
        String con = data.getContent();
        // Hides the text line when CommonUtils.isNull reports no content, so image-only posts
        // leave no empty gap.
        if (CommonUtils.isNull(con)) {
            holder.mContent.setVisibility(View.GONE);
        } else {
            holder.mContent.setVisibility(View.VISIBLE);
        }
        holder.mContent.setText(data.getContent());


        if (data.isSetTop()) {
            holder.topView.setVisibility(View.VISIBLE);
            holder.toTop.setText(mContext.getResources().getText(R.string.to_top_cancle));
            holder.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        } else {
            holder.topView.setVisibility(View.GONE);
            holder.toTop.setText(mContext.getResources().getText(R.string.to_top));
            holder.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        }

        mImageLoader.displayImage(data.getAvatar(), holder.mAvatar, mAvatarOptions);

        // Rows of this type always have a non-null image list. The small URL of each image is
        // collected in order, and a new grid adapter is attached on every bind.
        List<ImageBean> picurls = data.getImages();
        List<String> imgList = new ArrayList<>();
        for (int i = 0; i < picurls.size(); i++) {
            ImageBean bean = picurls.get(i);
            String url = bean.getSmall();
            imgList.add(url);
        }
        final DynamicPhotoGridAdapter mPhotoAdapter = new DynamicPhotoGridAdapter(mContext, imgList);
        holder.mPhotoGridView.setAdapter(mPhotoAdapter);
        return convertView;
    }

    /**
     * Video rows use their own layout, with a cover image and a play icon.
     */
    private View getView3(int position, View convertView, ViewGroup parent) {

        OnClick onClick;
        ViewHolder3 holder = null;
        if (convertView == null) {
            holder = new ViewHolder3();
            onClick = new OnClick();
            convertView = mInflater.inflate(R.layout.item_video_dynamic, null);
            holder.mAvatar = (RoundImageView) convertView.findViewById(R.id.dynamic_photo_avatar_rv);
            holder.mNickname = (TextView) convertView.findViewById(R.id.tv_dynamic_name);
            holder.mContent = (TextView) convertView.findViewById(R.id.tv_dynamic_text);
            holder.mHornor = (TextView) convertView.findViewById(R.id.tv_dynamic_formal);
            holder.phptoVideo = (ImageView) convertView.findViewById(R.id.iv_center_default);
            holder.play = (ImageView) convertView.findViewById(R.id.iv_photo_open);
            holder.recycle = (TextView) convertView.findViewById(R.id.tv_delete_item);
            holder.toTop = (TextView) convertView.findViewById(R.id.iv_dynamic_totop);
            holder.topView = (TextView) convertView.findViewById(R.id.tv_dynamic_top);
            holder.toTop.setOnClickListener(onClick);
            holder.recycle.setOnClickListener(onClick);
            convertView.setTag(holder);
            convertView.setTag(R.id.iv_dynamic_totop, onClick);
        } else {
            holder = (ViewHolder3) convertView.getTag();
            onClick = (OnClick) convertView.getTag(R.id.iv_dynamic_totop);
        }

        holder.recycle.setTypeface(IconfontUtils.getTypefaceHome(mContext));

        onClick.setPosition(position);

        MessageBean data = mData.get(position);
        onClick.setId(data.getId());

        onClick.setView(holder.topView, holder.toTop);


        holder.mNickname.setText(data.getNick());
        holder.mHornor.setText(data.getHonor());
        //判断文字内容
        String con = data.getContent();
        if (CommonUtils.isNull(con)) {
            holder.mContent.setVisibility(View.GONE);
        } else {
            holder.mContent.setVisibility(View.VISIBLE);
        }
        holder.mContent.setText(data.getContent());


        if (data.isSetTop()) {
            holder.topView.setVisibility(View.VISIBLE);
            holder.toTop.setText(mContext.getResources().getText(R.string.to_top_cancle));
            holder.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        } else {
            holder.topView.setVisibility(View.GONE);
            holder.toTop.setText(mContext.getResources().getText(R.string.to_top));
            holder.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        }


        // TYPE_3 means video is non-null, so getPic and getUrl can be called directly.
        final VideoBean video = data.getVideo();

        String imageurl = video.getPic();
        final String videoUrl = video.getUrl();

        mImageLoader.displayImage(data.getAvatar(), holder.mAvatar, mAvatarOptions);
        mImageLoader.displayImage(imageurl, holder.phptoVideo, mOptions);


        // The listener is replaced on each bind so that it captures the video URL of the post
        // currently shown in this row.
        holder.phptoVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "点击");
                Uri uri = Uri.parse(videoUrl);
                // ACTION_VIEW with the video/mp4 type asks the system for any installed video
                // player; the extra requests portrait orientation.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(uri, "video/mp4");
                i.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // startActivity throws when no app can handle the intent; the catch turns that
                // into a toast instead of a crash.
                try {
                    mContext.startActivity(i);

                } catch (Exception e) {
                    ToastUtils.displayToast(mContext, "没有默认的播放器");
                    e.printStackTrace();
                }
            }
        });


        return convertView;
    }


    /**
     * The three holder classes match the three row types, so the casts in getView1 to getView3
     * stay paired with their layouts.
     */
    private class ViewHolder1 {
        RoundImageView mAvatar;
        TextView mNickname, mHornor, mContent;
        TextView recycle, toTop, topView;
        PhotoGridView mPhotoGridView;
    }

    private class ViewHolder2 {
        RoundImageView mAvatar;
        TextView mNickname, mHornor, mContent;
        TextView recycle, toTop, topView;
        PhotoGridView mPhotoGridView;
    }

    private class ViewHolder3 {
        RoundImageView mAvatar;
        TextView mNickname, mHornor, mContent;
        ImageView play;
        ImageView phptoVideo;
        TextView recycle, toTop, topView;
    }

    /**
     * Callbacks to the host: onClickSetTop gets the tapped view and position after the pin request
     * has been sent. onClickCancleTop gets the post id and position, and no server call is made
     * for it here.
     */
    public interface MySetTopInterface {
        void onClickSetTop(View view, int position);

        void onClickCancleTop(int id, int position);

    }

    /**
     * One instance is attached to both buttons of a row view; its fields are overwritten on every
     * bind, so a tap acts on the post bound last.
     */
    class OnClick implements View.OnClickListener {
        TextView topView, setTopView;
        int position;
        int id;
        int action;

        public void setPosition(int position) {
            this.position = position;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setView(TextView topView, TextView setTopView) {
            this.topView = topView;
            this.setTopView = setTopView;
        }

        @Override
        public void onClick(View v) {
            // The same listener serves the pin and delete buttons, so the clicked view's id picks
            // the action.
            switch (v.getId()) {
                case R.id.iv_dynamic_totop: {
                    if (mySetTopInterface != null) {
                        // Pin state is read from mData at tap time, not from the value seen at
                        // bind time.
                        if (!mData.get(position).isSetTop()) {
                            // The toast follows right after the request is sent; the pin flag in
                            // mData is not changed here.
                            getDataFromServer(id, 1);
                            mySetTopInterface.onClickSetTop(v, position);
                            ToastUtils.displayToast(mContext, "已置顶");
                        } else if (mData.get(position).isSetTop()) {
                            mySetTopInterface.onClickCancleTop(id, position);
                        }
                    }
                }
                break;
                // The position and id captured at tap time go into the dialog, which uses them
                // once the user confirms.
                case R.id.tv_delete_item:
                    exitDialog(position, id).show();
                    break;
            }
        }

    }

    /**
     * Sends a GET to URL_TOTOP with the session id, the post id and an action code (1 to pin, 3 to
     * delete). The request shows a new progress dialog while it runs.
     */
    private void getDataFromServer(int id, int anction) {
        //创建对话框
        mDialog = ProgressDialogUtils.creatUpdateProgressDialog(mContext,true);
        RequestParams params = new RequestParams(Constants.URL_TOTOP);
        String now_session = LoginUtils.getUserSession(mContext);
        params.addBodyParameter("sessionid",now_session);
        params.addBodyParameter("id", "" + id);
        params.addBodyParameter("action", "" + anction);
        CommonUtils.getRequestParameters(params, TAG + "请求参数：");
        // The request runs asynchronously, so callers go on to update the UI before the server
        // replies.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址：" + Constants.URL_TOTOP + "\n请求结果：" + result.toString());
                try {
                    // The response does not change adapter state; text that is not JSON is only
                    // printed through the caught exception.
                    JSONObject jsonobj = new JSONObject(result);
                    jsonobj.getString("message");
                    jsonobj.optInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i(TAG, "请求失败：" + ex);
                ToastUtils.displayToast(mContext, "操作失败，请刷新后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });

    }

//隐藏对话框
    public void dismissDialog(){
        // Safe to call when no dialog exists or it is already hidden; it is public so the host can
        // close the dialog too.
        if (mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }


    /**
     * Confirming removes the item locally first, then sends action 3 with the post id and
     * refreshes. Example: deleting position 2 of 5 moves the later posts up one place, and
     * notifyDataSetChanged rebinds the rows so their listeners get the new positions.
     */
    private ManagerExitDialog exitDialog(final int position, final int id) {
        ManagerExitDialog.Builder builder = new ManagerExitDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.dynamic_dialog_delete));

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mData.remove(position);
                getDataFromServer(id, 3);
                notifyDataSetChanged();
                ToastUtils.displayToast(mContext, "已删除");
            }
        });

        // Cancel and the exit button both only close the dialog, leaving the data unchanged.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
        managerExitDialog = builder.create(false);
        return managerExitDialog;
    }
}
