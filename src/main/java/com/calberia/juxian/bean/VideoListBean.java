package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 栏目视频列表（column_video_list）中的一项。state 为 1 表示已回传完成，trunk 为各分片的上传状态。
 */
public class VideoListBean {

    private int id;
    private String title;
    private String date;
    private int state;
    private String desc;
    private String duration;
    private String size;
    private String photo;
    private String path;
    private List<Truck> trunk;

    public static List<VideoListBean> arraySourceVideoFromData(String str) {

        Type listType = new TypeToken<ArrayList<VideoListBean>>() {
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

    public String getDesc() {
        return desc;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPath() {
        return path;
    }

    public List<Truck> getTrunk() {
        return trunk;
    }
}
