/*
 * Mutable holder for one video's details, filled one field at a time through setters and read back
 * by getters; it does no parsing or checking itself. Unlike ActdescBean, its password accessors
 * are named getPassword and setPassword, and state is an int rather than text.
 */
package com.calberia.juxian.bean;

/**
 * 视频详情（video_info 的 result），由 VideoDescActivity 逐项解析后填入。date 为秒，urls 为预览地址。
 */
public class VideoDescBean {

    private String title;
    private int state;
    /**
     * A long, so values beyond the int range fit; an unset date reads as 0.
     */
    private long date;
    private String coverpicture;
    private String summary;
    /**
     * type holds the numeric code and type_desc separate text; nothing keeps them in step, so set
     * both together.
     */
    private int type;
    private String type_desc;
    /**
     * A whole-number int, so a fractional amount cannot be stored.
     */
    private int money;
    private String password;
    private String position;
    /**
     * column_id and column_name are independent fields; change them together to keep them
     * matching.
     */
    private int column_id;
    private String column_name;
    private String tag;
    /**
     * duration and size are Strings stored as given, so any numeric use needs parsing first.
     */
    private String duration;
    private String size;
    private String url;
    /**
     * An int, while CircleBean holds is_publish as a String, so values moved between them need
     * converting.
     */
    private int is_publish;
    /**
     * Unlike ImageTextBean, urls here has a setter, so it can be filled the same way as the other
     * fields.
     */
    private String urls;
    /**
     * interaction and its two description fields are separate strings that nothing here keeps
     * consistent.
     */
    private String interaction;
    private String interaction_desc1;
    private String interaction_desc2;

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

    public String getCoverpicture() {
        return coverpicture;
    }

    public void setCoverpicture(String coverpicture) {
        this.coverpicture = coverpicture;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getType_desc() {
        return type_desc;
    }

    public void setType_desc(String type_desc) {
        this.type_desc = type_desc;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIs_publish() {
        return is_publish;
    }

    public void setIs_publish(int is_publish) {
        this.is_publish = is_publish;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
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
}
