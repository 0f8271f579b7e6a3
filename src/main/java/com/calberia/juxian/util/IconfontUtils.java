/*
 * Loads the icon fonts stored in assets and resolves colour resources.
 */
package com.calberia.juxian.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

/**
 * 图标字体工具类, 字体文件放在 assets 下
 */
public class IconfontUtils {

    /**
     * 普通界面(返回键、标题栏等)用的图标字体
     */
    public static Typeface getTypeface(Context context) {
        // A new Typeface is read from the asset file on each call; nothing is cached here.
        return Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
    }

    /**
     * 首页(动态、点赞、置顶等)用的图标字体
     */
    public static Typeface getTypefaceHome(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "iconfont_home.ttf");
    }

    /**
     * Same lookup as CommonUtils.getColor.
     */
    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
