/*
 * Data holder for one live activity, filled by Gson: arrayActLiveBeanFromData parses a JSON array
 * string into a list, matching JSON keys to these fields by name.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 栏目下的直播活动（activity_list.php 的一项），state 0 未直播、1 直播中、2 已结束。
 */
public class ActLiveBean {

    private int id;
    private String name;
    private String coverpicture;
    private int state;
    private String desc;
    private String date;

    public static List<ActLiveBean> arrayActLiveBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic element type Gson needs; without it
        // the list would hold maps instead of beans.
        Type listType = new TypeToken<ArrayList<ActLiveBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverpicture() {
        return coverpicture;
    }

    public int getState() {
        return state;
    }

    public String getDesc() {
        return desc;
    }

    public String getDate() {
        return date;
    }
}
