package com.calberia.juxian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.util.LoginUtils;

import java.util.List;

public class DynamicPhotoGridAdapter extends BaseAdapter{


    private  final String userToken;
    private  final String session;
    private LayoutInflater mInflater;
    private static final String TAG = "CirclePhotoGridAdapter";

    private ImageLoader mImageLoader;
    private Context mContext;
    private DisplayImageOptions mOptions;
    private final List<String> mThumbPhotos;
    /**
     * Keeps the caller's list reference; a null list leads to zero cells.
     */
    public DynamicPhotoGridAdapter(Context mContext, List<String> thumbPhotos) {
        this.mThumbPhotos = thumbPhotos;
        this.mContext = mContext;

        userToken = LoginUtils.getUserToken(mContext);
        session = LoginUtils.getUserSession(mContext);
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.nor_pic)
                .showImageOnLoading(R.mipmap.nor_pic)
                .showImageOnFail(R.mipmap.nor_pic)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }



    @Override
    public int getCount() {
        // Example: 12 URLs give 9 cells, so entries 9 to 11 are never shown; 4 URLs give 4 cells.
        if (mThumbPhotos == null) {
            return 0;
        }
        int ret = mThumbPhotos.size();
        if (ret > 9) {
            ret = 9;
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this is not capped at nine; it indexes the full list.
        return mThumbPhotos == null ? null : mThumbPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Returns no view when the list is null, empty or shorter than the position.
        if (this.mThumbPhotos == null || this.mThumbPhotos.size() <= 0 || this.mThumbPhotos.size() <= position) {
            return view;
        }
        ViewHolder holder = null;
        // The holder is created once per cell view and reused when the grid recycles that view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.dynamic_photos_grid_item, null);
            holder.photoImg = (ImageView) convertView.findViewById(R.id.photo_img);


            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        String photoUrl = mThumbPhotos.get(position);
        if (!photoUrl.startsWith("http")) {
            photoUrl = "file://" + photoUrl;
        }

        mImageLoader.displayImage(photoUrl, holder.photoImg, mOptions);

        view = convertView;
        return view;
    }

    private class ViewHolder {
        ImageView photoImg;
    }
}
