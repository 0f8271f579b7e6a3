/*
 * Routes a share request by integer type to the WXShare singleton. SHARE_TYPE_WX passes false and
 * SHARE_TYPE_WX_FRIENDS passes true as the first argument, and any other type is ignored without
 * error.
 */
package com.calberia.juxian.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 分享工具类
 */
public class ShareUtils {
    /**
     * 分享类型
     */
    public static class ShareType {
        /**
         * 微信好友
         */
        public static final int SHARE_TYPE_WX = 0;
        /**
         * 微信朋友圈
         */
        public static final int SHARE_TYPE_WX_FRIENDS = 1;

    }

    /**
     * 分享文本
     *
     * @param type 分享类型
     * @param text 内容
     */
    public static void shareText(int type, Context context, String text) {
        // Example: type 1 calls shareText(true, text); type 5 hits default and shares nothing.
        switch (type) {
            case ShareType.SHARE_TYPE_WX:
                WXShare.getInstance(context).shareText(false, text);
                break;
            case ShareType.SHARE_TYPE_WX_FRIENDS:
                WXShare.getInstance(context).shareText(true, text);
                break;
            default:
                break;
        }
    }

    /**
     * 分享链接
     *
     * @param type 分享类型
     * @param url
     * @param title 标题
     * @param description 描述
     */
    public static void shareWebPage(int type, Context context, Bitmap pBitmap, String url, String title, String description) {
        // Same mapping as shareText; the bitmap, url, title and description go to WXShare
        // unchanged.
        switch (type) {
            case ShareType.SHARE_TYPE_WX:
                WXShare.getInstance(context).shareWebPage(false, pBitmap, url, title, description);
                break;
            case ShareType.SHARE_TYPE_WX_FRIENDS:
                WXShare.getInstance(context).shareWebPage(true,  pBitmap, url, title, description);
                break;
            default:
                break;
        }
    }
}
