/*
 * Read-only share data parsed by objectFromData from a JSON object string. Keys must match
 * share_url, share_summary and share_photo exactly, and any missing key leaves its getter
 * returning null.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;

/**
 * 直播的分享信息（share.php 的 result），由 Gson 填充。
 */
public class ShareInfo {

    private String share_url;
    private String share_summary;
    private String share_photo;

    public static ShareInfo objectFromData(String str) {

        return new Gson().fromJson(str, ShareInfo.class);
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_summary() {
        return share_summary;
    }

    public String getShare_photo() {
        return share_photo;
    }
}
