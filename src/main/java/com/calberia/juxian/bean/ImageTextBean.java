/*
 * Mutable holder for one image-text item's details, filled through setters and read back by
 * getters without any parsing or checking. Numeric codes such as state, column_id and is_publish
 * are ints that read 0 until set. Text and photo data stay exactly as the caller provides them.
 */
package com.calberia.juxian.bean;

import java.util.List;

/**
 * 图文详情（image_text_info 的 result），由 PicTextDescActivity 逐项解析后填入。date 为秒，photos 为各张图片。
 */
public class ImageTextBean {

    private String title;
    private int state;
    /**
     * A long, so values beyond the int range fit; unset it reads as 0.
     */
    private long date;
    private String summary;
    private String position;
    /**
     * column_id and column_name are separate fields; nothing ties them together, so set both when
     * the column changes.
     */
    private int column_id;
    private String column_name;
    private String tag;
    private String url;
    private String urls;
    /**
     * An int here, while CircleBean holds is_publish as a String, so values moved between the two
     * need converting.
     */
    private int is_publish;
    private String interaction;
    private String interaction_desc1;
    private String interaction_desc2;
    /**
     * Null until setPhotos runs; an empty list and a missing list are different states to a
     * caller.
     */
    private List<PhotoBean> photos;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getColumn_id() {
        return column_id;
    }

    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrls() {
        return urls;
    }

    public int getIs_publish() {
        return is_publish;
    }

    public void setIs_publish(int is_publish) {
        this.is_publish = is_publish;
    }

    public String getInteraction() {
        return interaction;
    }

    public void setInteraction(String interaction) {
        this.interaction = interaction;
    }

    public void setInteraction_desc1(String interaction_desc1) {
        this.interaction_desc1 = interaction_desc1;
    }

    public String getInteraction_desc2() {
        return interaction_desc2;
    }

    public void setInteraction_desc2(String interaction_desc2) {
        this.interaction_desc2 = interaction_desc2;
    }

    public List<PhotoBean> getPhotos() {
        return photos;
    }

    /**
     * Keeps the caller's list object itself, so edits to that list after this call show through
     * getPhotos.
     */
    public void setPhotos(List<PhotoBean> photos) {
        this.photos = photos;
    }
}
