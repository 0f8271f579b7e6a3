package com.calberia.juxian.bean;

/**
 * 分享数据 {url, title, summary, logo}，作为 UserBean、WorkBean 的 share 字段由 Gson 填充。
 */
public class ShareBean {

    private String url;
    private String title;
    private String summary;
    private String logo;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getLogo() {
        return logo;
    }
}
