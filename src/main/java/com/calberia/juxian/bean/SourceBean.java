/*
 * Gson-mapped list entry carrying two view-state flags. arraySourceBeanFromData parses a JSON
 * array string into a list, and afterwards only isChecked can change, through setChecked.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的图文列表（my_photo_list.php 的 list）中的一项。isChecked、isCheckBoxVisible 为删除模式下的勾选状态。
 */
public class SourceBean {

    private int sourceid;
    private int id;
    private String title;
    private int state;
    private String photo;
    private boolean isChecked;
    /**
     * Has no setter, so after parsing it keeps whatever the JSON gave, or false when the key is
     * absent.
     */
    private boolean isCheckBoxVisible;

    public static List<SourceBean> arraySourceBeanFromData(String str) {

        // The TypeToken subclass keeps the element type so Gson builds SourceBean objects instead
        // of maps.
        Type listType = new TypeToken<ArrayList<SourceBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getSourceid() {
        return sourceid;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getState() {
        return state;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isCheckBoxVisible() {
        return isCheckBoxVisible;
    }
}
