/*
 * Gson-mapped entry of a circle list. arrayCircleBeanFromData turns a JSON array string into an
 * ArrayList of these, matching JSON keys to field names exactly, so names such as is_publish and
 * interaction_desc2 must keep their underscores. Only enjoy and number have setters, so they are
 * the only fields that can change after parsing without reflection.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页圈子列表（home.php）中的一条：type 1 图文、2 视频、3 直播。photo 为图片地址列表（视频、直播取第一张作封面），
 * enjoy 为 1 表示当前用户已点赞，number 为点赞数，点赞后由 CircleAdapter 更新。
 */
public class CircleBean {

    private int type;
    private int sourceid;
    /**
     * Null when the JSON has no photo key, so check it before reading the first element.
     */
    private List<String> photo;
    private int enjoy;
    private int number;
    private String nickname;
    private String avatar;
    private String position;
    private String date;
    private String title;
    private String content;
    private String url;
    private String is_publish;
    private String is_public;
    private int seat;
    private String interaction_desc2;

    public static List<CircleBean> arrayCircleBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the element type at runtime; with a raw list
        // type, Gson would fill the list with maps instead of CircleBean objects.
        Type listType = new TypeToken<ArrayList<CircleBean>>() {
        }.getType();

        // Returns null for null input and throws JsonSyntaxException on malformed JSON, so callers
        // must handle both.
        return new Gson().fromJson(str, listType);
    }

    public int getType() {
        return type;
    }

    public int getSourceid() {
        return sourceid;
    }

    public List<String> getPhoto() {
        return photo;
    }

    public int getEnjoy() {
        return enjoy;
    }

    public void setEnjoy(int enjoy) {
        this.enjoy = enjoy;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPosition() {
        return position;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getIs_publish() {
        return is_publish;
    }

    public String getIs_public() {
        return is_public;
    }

    public int getSeat() {
        return seat;
    }

    public String getInteraction_desc2() {
        return interaction_desc2;
    }
}
