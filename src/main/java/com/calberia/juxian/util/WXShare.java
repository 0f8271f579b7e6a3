/*
 * Sends web-page or text shares to WeChat through one lazily created IWXAPI, registered with the
 * app id when the instance is built. Each share method fills a WXMediaMessage and passes it to
 * sendReq, which stamps a transaction id and picks the friend or timeline scene.
 */
package com.calberia.juxian.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享: 好友(WXSceneSession) 或 朋友圈(WXSceneTimeline)
 */
public class WXShare {
    private static final int THUMB_SIZE = 150;
    private static WXShare instance;
    private IWXAPI api;

    private WXShare(Context context) {
        api = WXAPIFactory.createWXAPI(context, ConstantValues.WX_APP_ID);
        api.registerApp(ConstantValues.WX_APP_ID);
    }

    public static synchronized WXShare getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's, so the singleton does not
            // keep an activity alive; later calls ignore their context.
            instance = new WXShare(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 分享链接, bitmap 为缩略图, 为 null 时不带缩略图
     *
     * @param isTimeline true 朋友圈, false 好友
     */
    public void shareWebPage(boolean isTimeline, Bitmap bitmap, String url, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (bitmap != null) {
            // The thumbnail is forced to 150x150, so a non-square bitmap is stretched; the
            // caller's bitmap is not recycled.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            msg.setThumbImage(thumb);
        }
        sendReq("webpage", msg, isTimeline);
    }

    /**
     * 分享文本
     *
     * @param isTimeline true 朋友圈, false 好友
     */
    public void shareText(boolean isTimeline, String text) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.description = text;
        sendReq("text", msg, isTimeline);
    }

    private void sendReq(String type, WXMediaMessage msg, boolean isTimeline) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type followed by the current milliseconds, which tells requests
        // apart unless two of the same type share a millisecond.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
