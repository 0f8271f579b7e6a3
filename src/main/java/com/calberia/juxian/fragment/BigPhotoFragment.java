package com.calberia.juxian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.bean.PhotoBean;
import com.calberia.juxian.util.ImageUtil;

import java.util.List;

/**
 * 图片预览的一页: 显示图片列表中position位置的大图
 */
public class BigPhotoFragment extends BaseFragment {

    private int mPosition;
    private List<PhotoBean> mImages;
    private String mSource;
    private static final String KEY_SOURCE = "big_photo_source";

    public BigPhotoFragment() {
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void setImages(List<PhotoBean> images) {
        this.mImages = images;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_big_photo, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.big_photo_iv);
        if (mImages != null) {
            mSource = mImages.get(mPosition).getSource();
        } else if (savedInstanceState != null) {
            mSource = savedInstanceState.getString(KEY_SOURCE);
        }
        if (mSource != null) {
            ImageLoader.getInstance().displayImage(mSource, imageView,
                    ImageUtil.getNormalImageOptions());
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SOURCE, mSource);
    }
}
