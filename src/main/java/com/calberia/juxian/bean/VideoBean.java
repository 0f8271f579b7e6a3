/*
 * Read-only pair of pic and url strings; with no setters, only reflection such as Gson can fill
 * it.
 */
package com.calberia.juxian.bean;

/**
 * 动态中的视频：pic 封面地址，url 播放地址。
 */
public class VideoBean {

    private String pic;
    private String url;

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
