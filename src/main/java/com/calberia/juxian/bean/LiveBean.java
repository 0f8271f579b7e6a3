/*
 * Gson-mapped live channel. arrayLiveBeanFromData turns a JSON array string into a list of
 * channels, and each channel's nested list of Placement entries is parsed in the same pass.
 * Placement is a static nested class, so each one is built without needing an outer LiveBean
 * instance.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播频道（live_channel.php 的一项），由 Gson 填充：频道 id、名称、分享数据，以及频道下的机位 list。
 * LiveBeanOld 是它的旧形式。
 */
public class LiveBean {

    private int id;
    private String name;
    private String share_photo;
    private String share_url;
    private String share_summary;
    private List<Placement> list;

    public static List<LiveBean> arrayLiveBeanFromData(String str) {

        // The TypeToken subclass carries the generic element type; without it Gson would produce
        // maps rather than LiveBean objects.
        Type listType = new TypeToken<ArrayList<LiveBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShare_photo() {
        return share_photo;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_summary() {
        return share_summary;
    }

    public List<Placement> getList() {
        return list;
    }

    /**
     * 频道下的一个机位：推流地址 stream_url 和名称 detail_name；isChecked 为列表中的选中状态（不来自服务器）。
     */
    public static class Placement {

        private String stream_url;
        private String detail_name;
        /**
         * Gson leaves this false when the JSON has no such key; it changes afterwards only through
         * setChecked.
         */
        private boolean isChecked;

        public String getStream_url() {
            return stream_url;
        }

        public String getDetail_name() {
            return detail_name;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
}
