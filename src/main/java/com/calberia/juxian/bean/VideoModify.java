package com.calberia.juxian.bean;

import com.google.gson.Gson;

/**
 * 修改视频详情后服务器返回的数据（modify_video_detail.php 的 result）。
 */
public class VideoModify {

    private String title;
    private double price;
    private String content;
    private String share_url;

    public static VideoModify objectFromData(String str) {

        return new Gson().fromJson(str, VideoModify.class);
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public String getContent() {
        return content;
    }

    public String getShare_url() {
        return share_url;
    }
}
