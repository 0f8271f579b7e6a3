/*
 * Supplies Universal Image Loader display options.
 */
package com.calberia.juxian.util;

import android.graphics.Bitmap;

import com.calberia.juxian.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * 图片加载(UIL)配置
 */
public class ImageUtil {

    /**
     * 一般图片的显示配置: 加载中、地址为空、加载失败都显示默认图, 内存和磁盘都缓存
     */
    public static DisplayImageOptions getNormalImageOptions() {
        // A new options object is built on each call. RGB_565 uses 2 bytes per pixel with no
        // alpha, and considerExifParams lets the loader rotate images by their EXIF orientation.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.nor_pic)
                .showImageForEmptyUri(R.mipmap.nor_pic)
                .showImageOnFail(R.mipmap.nor_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }
}
