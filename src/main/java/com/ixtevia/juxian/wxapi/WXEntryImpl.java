/*
 * Singleton that forwards third-party login details to the most recently set listener; a call made
 * with no listener set is dropped. WXEntryActivity passes its unionid as thridId and "weixin" as
 * thirdName.
 */
package com.ixtevia.juxian.wxapi;

import com.calberia.juxian.listener.IThirdLoginListener;

public class WXEntryImpl {
    private static WXEntryImpl instance = null;

    /**
     * Holds one listener only, so each setter call replaces the previous one.
     */
    private IThirdLoginListener thridLoginListener;

    public void setThridLoginListener(
            IThirdLoginListener thridLoginListener) {
        this.thridLoginListener = thridLoginListener;
    }

    private WXEntryImpl() {

    }

    public static WXEntryImpl getInstance() {
        if (instance == null) {
            instance = new WXEntryImpl();
        }
        return instance;
    }

    public void sendWxInfo(String thridId, String openId, String thirdName, String loginName, String avatar) {
        if (thridLoginListener != null) {
            thridLoginListener.onCompleteWX(thridId, openId, thirdName, loginName, avatar);
        }
    }
}
