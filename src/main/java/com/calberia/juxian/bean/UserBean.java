/*
 * Read-only user record built by objectFromData from a JSON object string through Gson. The nested
 * share object is mapped onto a ShareBean in the same pass. With no setters, a changed user can
 * only be represented by parsing a fresh record.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;

/**
 * 登录、注册、验证登录和用户信息接口返回的用户数据（login.php、login_verify.php、user_info.php 的 result），由 Gson 按字段名填充。
 * isWeixinBind 为 1 表示已绑定微信；share 为个人中心分享用的数据。
 */
public class UserBean {

    /**
     * A String while companyid is an int: Gson accepts a JSON number here as text, but a
     * non-numeric value for companyid makes parsing throw.
     */
    private String userid;
    private String nickname;
    private String username;
    private String sessionid;
    private String phone;
    private String token;
    private String avatar;
    private String email;
    private String company;
    private int companyid;
    /**
     * A missing key leaves 0, which is not the value 1 that marks a bound account.
     */
    private int isWeixinBind;
    /**
     * Null when the JSON has no share object, so check it before reading its fields.
     */
    private ShareBean share;

    public static UserBean objectFromData(String str) {

        return new Gson().fromJson(str, UserBean.class);
    }

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public int getCompanyid() {
        return companyid;
    }

    public int getIsWeixinBind() {
        return isWeixinBind;
    }

    public ShareBean getShare() {
        return share;
    }
}
