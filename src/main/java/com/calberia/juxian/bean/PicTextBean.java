/*
 * Gson-mapped list item: arraySourceVideoFromData parses a JSON array string into a list of
 * PicTextBean. state is the only field with a setter, so it alone can change after parsing.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 栏目图文列表（image_text_list）中的一项。state 为 1 表示图片已全部回传，number 为图片张数。
 */
public class PicTextBean {

    private int id;
    private String title;
    /**
     * Kept as text as received, unlike the long date of the detail beans.
     */
    private String date;
    private int state;
    private String desc;
    private int number;
    private String photo;

    public static List<PicTextBean> arraySourceVideoFromData(String str) {

        // The TypeToken subclass keeps the element type so Gson creates PicTextBean objects
        // instead of maps.
        Type listType = new TypeToken<ArrayList<PicTextBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDesc() {
        return desc;
    }

    public int getNumber() {
        return number;
    }

    public String getPhoto() {
        return photo;
    }
}
