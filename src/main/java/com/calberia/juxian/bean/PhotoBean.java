/*
 * Mutable photo entry that is also Serializable, so whole lists of it can be put into an Intent or
 * Bundle. Each field is a primitive or a String, so default Java serialization covers all of them.
 */
package com.calberia.juxian.bean;

import java.io.Serializable;

/**
 * 图文中的一张图片：id（新加的图片为 0）、source 图片地址或本地路径、content 图片说明、宽高。
 * 图片列表放进 Intent 传给编辑和预览界面，所以可序列化。
 */
public class PhotoBean implements Serializable {

    /**
     * Defaults to 0 when setId never runs.
     */
    private int id;
    private String source;
    private String content;
    private String title;
    /**
     * width and height default to 0 until their setters run, so a caller sizing a view must allow
     * for zero.
     */
    private int width;
    private int height;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
