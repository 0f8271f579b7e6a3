/*
 * Sets up the xUtils HTTP and app helpers and the shared image loader singleton once for the whole
 * process, before any screen uses them.
 */
package com.calberia.juxian;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * 应用入口: 初始化 xUtils (x.http()/x.app()) 和 Universal Image Loader
 */
public class JuxianApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        // Built from the default configuration; the loader must be initialized like this before
        // any image is displayed.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
