/*
 * Read-only row of name, position, date and photo strings; with no setters, only reflection such
 * as Gson can fill it.
 */
package com.calberia.juxian.bean;

/**
 * 最新动态列表中的一行：名称、地点、日期和图片，由 NewDynamicAdapter 显示。
 */
public class NewDynamic {

    private String name;
    private String position;
    private String date;
    private String photo;

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getDate() {
        return date;
    }

    public String getPhoto() {
        return photo;
    }
}
