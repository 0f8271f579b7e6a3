/*
 * Mutable holder for one live activity's details, filled one field at a time through setters and
 * read back by getters. Nothing here parses or checks a value, so each field keeps its Java
 * default (0 or null) until its setter runs. Pairs such as type and type_desc, or lid and
 * lid_desc, are stored independently. Nothing keeps a code and its text in step, so a caller that
 * changes one should set the other too.
 */
package com.calberia.juxian.bean;

import java.util.List;

/**
 * 直播活动详情（activity_info.php 的 result），由 ActDescActivity 逐项解析后填入。
 * state 为文字（"未直播"/"直播中"/"已结束"），date 为秒，list 为机位列表（JSON 中的 seat），
 * password 的读写方法沿用 getPassward/setPassward 的写法。
 */
public class ActdescBean {

    private int id;
    private String title;
    /**
     * Held as display text, unlike the int state of ImageTextBean and VideoDescBean, so compare it
     * with equals rather than numerically.
     */
    private String state;
    /**
     * A long, so values beyond the int range fit; a date that was never set reads as 0.
     */
    private long date;
    private String coverpicture;
    private String summary;
    /**
     * Null until setList runs, so a caller that iterates the seats must check for null first.
     */
    private List<SeatBean> list;
    private int type;
    private String type_desc;
    /**
     * Stored as a whole int, so a fractional amount cannot be held here.
     */
    private int money;
    private String password;
    private String interaction;
    private String interaction_desc1;
    private String interaction_desc2;
    private int display;
    private int subscribe;
    private int lid;
    private String lid_desc;
    private String url;
    private int quality;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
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

    public List<SeatBean> getList() {
        return list;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through getList.
     */
    public void setList(List<SeatBean> list) {
        this.list = list;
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

    /**
     * Reads the password field; this class has no getPassword, so callers must use this spelling,
     * and setPassward writes the same field.
     */
    public String getPassward() {
        return password;
    }

    public void setPassward(String password) {
        this.password = password;
    }

    public String getInteraction() {
        return interaction;
    }

    public void setInteraction(String interaction) {
        this.interaction = interaction;
    }

    public String getInteraction_desc1() {
        return interaction_desc1;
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

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public String getLid_desc() {
        return lid_desc;
    }

    public void setLid_desc(String lid_desc) {
        this.lid_desc = lid_desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
