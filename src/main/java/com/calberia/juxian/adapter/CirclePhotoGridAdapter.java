/*
 * Lays out the photo thumbnails of one CircleBean post in a grid, showing at most the first nine
 * paths. Each cell loads a remote URL or a local path through Universal Image Loader, and tapping
 * any cell opens DymicImageActivity with the post's source id. initImageData is a second route to
 * a preview: it asks the server for the image's details, hands the JSON to processData to build an
 * ImageTextBean, then opens ImagePreviewActivity with the photos and the given position. The user
 * token and session are read once at construction and kept in fields.
 */
package com.calberia.juxian.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.DymicImageActivity;
import com.calberia.juxian.activity.dynamic.ImagePreviewActivity;
import com.calberia.juxian.bean.CircleBean;
import com.calberia.juxian.bean.ImageTextBean;
import com.calberia.juxian.bean.PhotoBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CirclePhotoGridAdapter extends BaseAdapter {
    private static final String TAG = "CirclePhotoGridAdapter";
    private Context mContext;
    private LayoutInflater mInflater;
    private ImageTextBean imageTextBean;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private final List<String> mThumbPhotos;
    /**
     * Only getSourceid and getType are read from it, when a cell is bound.
     */
    private final CircleBean mCircleBean;
    /**
     * Read from LoginUtils once in the constructor; initImageData reads the session and token
     * again instead of using these fields.
     */
    private final String userToken;
    private final String session;
    private int id;

    public CirclePhotoGridAdapter(Context context, List<String> mThumbPhotos, CircleBean mCircleBean) {
        this.mThumbPhotos = mThumbPhotos;
        this.mContext = context;
        this.mCircleBean = mCircleBean;
        userToken = LoginUtils.getUserToken(mContext);
        session = LoginUtils.getUserSession(mContext);

        mInflater = LayoutInflater.from(mContext);
        mImageLoader = ImageLoader.getInstance();
        // Disk caching lets later scrolls reuse fetched images, and the 500 ms fade-in plays each
        // time a bitmap is shown.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.nor_pic)
                .showImageOnLoading(R.mipmap.nor_pic)
                // 加载图片时会在磁盘中加载缓存
                .showImageOnFail(R.mipmap.nor_pic).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500)).build();
    }

    @Override
    public int getCount() {
        if (mThumbPhotos == null) {
            return 0;
        }
        int size;
        // Caps the grid at nine cells: 12 thumbnails give 9 and 4 give 4, so getView is never
        // asked for a position past the cap.
        if (mThumbPhotos.size() > 9) {
            size = 9;
        } else {
            size = mThumbPhotos.size();
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        return mThumbPhotos == null ? null : mThumbPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Turns away positions the list cannot serve, so getItem below cannot be asked for an
        // index past the end.
        if (mThumbPhotos == null || mThumbPhotos.size() <= 0 || mThumbPhotos.size() <= position) {
            return null;
        }
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout_* attributes on the item's root are not
            // applied from the grid.
            convertView = mInflater.inflate(R.layout.circle_photos_grid_item, null);
            holder.photoImg = (ImageView) convertView.findViewById(R.id.photo_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String photoUrl = (String) getItem(position);
        if (!photoUrl.startsWith("http")) {
            photoUrl = "file://" + photoUrl;
        }
        // The ImageView's tag holds the URL it last loaded, so rebinding a recycled cell to the
        // same URL skips a second load and its fade-in.
        if (!photoUrl.equals(holder.photoImg.getTag())) {
            if (!CommonUtils.isNull(photoUrl)) {
                mImageLoader.displayImage(photoUrl, holder.photoImg, mOptions);
                holder.photoImg.setTag(photoUrl);
            } else {
                holder.photoImg.setVisibility(View.GONE);
            }
        }

        // Captured as finals for the click listener; every cell of one post opens the same id,
        // whatever its position.
        final int sourceid = mCircleBean.getSourceid();
        final int type = mCircleBean.getType();
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "点击");
                Intent intent = new Intent(mContext, DymicImageActivity.class);
                intent.putExtra("id", sourceid);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView photoImg;
    }

    ;

    /**
     * Needs a logged-in user; otherwise it only shows a toast and sends nothing. The request goes
     * out as a GET with a 10-second connect timeout carrying sessionid and id, and the callback
     * runs once the response arrives, so the preview opens after this method has returned.
     */
    private void initImageData(int imageId, final int position) {
        RequestParams params = new RequestParams(Constants.URL_PIC_IMAGE_DESC);
        params.setConnectTimeout(10000);

        if (!LoginUtils.isLogin(mContext)) {
            ToastUtils.displayToast(mContext, "您尚未登录");

        } else {
            String session = LoginUtils.getUserSession(mContext);
            String token = LoginUtils.getUserToken(mContext);
            params.addBodyParameter("sessionid", session);
            params.addBodyParameter("id", imageId + "");

            CommonUtils.getRequestParameters(params, "CirclePhotoGridAdapter活动列表");

            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, "请求地址:" + Constants.URL_PIC_IMAGE_DESC + "\n" + "请求结果:" + result.toString());

                    try {
                        JSONObject root = new JSONObject(result);
                        // getString throws when message is missing, which lands in the catch below
                        // and opens nothing.
                        String endmessage = root.getString("message");
                        int endstatus = root.optInt("code");
                        if (endstatus == 200) {
                            JSONObject endresult = root.getJSONObject("result");
                            // processData parses the same response text again from the top rather
                            // than reusing endresult.
                            imageTextBean = processData(result);// 详情页详情页
                            List<PhotoBean> photos = imageTextBean.getPhotos();
                            Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                            // Passed as Serializable; processData builds the list as an ArrayList,
                            // which implements Serializable.
                            intent.putExtra("selected_path_extra", (Serializable) photos);
                            intent.putExtra("id", mCircleBean.getSourceid());
                            // position_extra carries the cell index that was passed to
                            // initImageData.
                            intent.putExtra("position_extra", position);
                            mContext.startActivity(intent);


                        } else {
                            ToastUtils.displayToast(mContext, endmessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.e(TAG, "onError:" + ex.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }


    /**
     * Returns a filled ImageTextBean only when code is 200 and every field read below is present
     * with the expected type. A non-200 code shows the server's message as a toast and returns
     * null; a response without code gives optInt 0 and takes that same path. Any missing or
     * mistyped field throws a JSONException, which is caught and also gives null.
     */
    private ImageTextBean processData(String result) {
        try {
            JSONObject root = new JSONObject(result);
            String message = root.getString("message");
            int status = root.optInt("code");
            if (status == 200) {
                JSONObject jsonResult = root.getJSONObject("result");

                String titleStr = jsonResult.getString("title");
                int stateStr = jsonResult.getInt("state");
                long dateLong =  jsonResult.getLong("date");
                String sumStr = jsonResult.getString("summary");
                String positionStr = jsonResult.getString("position");
                int column_idInt = jsonResult.getInt("column_id");
                String column_nameStr = jsonResult.getString("column_name");
                String tagStr = jsonResult.getString("tag");
                String urlStr = jsonResult.getString("url");
                int publish = jsonResult.getInt("is_publish");
                String interaction = jsonResult.getString("interaction");
                String interactiondesc1 = jsonResult.getString("interaction_desc1");
                String interactiondesc2 = jsonResult.getString("interaction_desc2");
                JSONArray jsonArray = jsonResult.getJSONArray("photos");
                List<PhotoBean> list = new ArrayList<>();

                // Photos keep the server's order; an empty photos array yields an empty list, not
                // null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject photoJson = jsonArray.getJSONObject(i);
                    int id = photoJson.getInt("id");
                    String photo = photoJson.getString("source");
                    String content = photoJson.getString("content");
                    String title = photoJson.getString("title");
                    PhotoBean bean = new PhotoBean();
                    bean.setId(id);
                    bean.setContent(content);
                    bean.setSource(photo);
                    bean.setTitle(title);
                    list.add(bean);
                }


                ImageTextBean bean = new ImageTextBean();
                bean.setTitle(titleStr);
                bean.setState(stateStr);
                bean.setDate(dateLong);
                bean.setSummary(sumStr);
                bean.setPosition(positionStr);
                bean.setColumn_id(column_idInt);
                bean.setColumn_name(column_nameStr);
                bean.setTag(tagStr);
                bean.setUrl(urlStr);
                bean.setIs_publish(publish);
                bean.setInteraction_desc1(interactiondesc1);
                bean.setInteraction(interaction);
                bean.setInteraction_desc2(interactiondesc2);
                bean.setPhotos(list);

                LogUtils.e("详情内容：——————》",  titleStr +"  "+stateStr+" "+dateLong+"   "+ sumStr + "         " + positionStr + "");
                return bean;

            } else {
                ToastUtils.displayToast(mContext, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


}
