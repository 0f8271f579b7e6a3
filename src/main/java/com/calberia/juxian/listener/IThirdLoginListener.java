package com.calberia.juxian.listener;

/**
 * 第三方登录完成回调
 */
public interface IThirdLoginListener {

    void onComplete(String thirdId, String thirdName, String name, String url);

    /**
     * 微信登录完成: openid, 昵称和头像地址
     */
    void onCompleteWX(String thirdId, String openid, String thirdName, String name, String url);
}
