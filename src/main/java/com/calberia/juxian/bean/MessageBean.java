/*
 * Read-only dynamic entry filled by reflection such as Gson. setTop is the one field with a
 * setter, so it alone can be changed after parsing.
 */
package com.calberia.juxian.bean;

import java.util.List;

/**
 * 一条活动动态：主播昵称、头衔、头像、文字，以及图片列表或视频（都可能为空）。
 * setTop 不来自服务器，由 DynamicManActivity 标出置顶的动态。
 */
public class MessageBean {

    private int id;
    private String nick;
    private String honor;
    private String content;
    private String avatar;
    /**
     * Null when the JSON has no images key; an empty JSON array gives an empty list instead.
     */
    private List<ImageBean> images;
    /**
     * A nested JSON object mapped onto VideoBean; null when the key is absent or holds JSON null.
     */
    private VideoBean video;
    private boolean setTop;

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getHonor() {
        return honor;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public VideoBean getVideo() {
        return video;
    }

    public boolean isSetTop() {
        return setTop;
    }

    public void setSetTop(boolean setTop) {
        this.setTop = setTop;
    }
}
