/*
 * Gson-mapped page: objectFromData maps a JSON object string onto page and two MessageBean lists,
 * message and top. Each list is null when its key is absent.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 活动动态列表（dynamic_list.php 的 result）：page 当前页，message 普通动态，top 置顶动态。
 */
public class DynamicBean {

    private int page;
    private List<MessageBean> message;
    private List<MessageBean> top;

    public static DynamicBean objectFromData(String str) {

        return new Gson().fromJson(str, DynamicBean.class);
    }

    public int getPage() {
        return page;
    }

    public List<MessageBean> getMessage() {
        return message;
    }

    public List<MessageBean> getTop() {
        return top;
    }
}
