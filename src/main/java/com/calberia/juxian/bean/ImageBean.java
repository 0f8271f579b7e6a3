/*
 * Read-only image entry; only reflection, such as Gson, can fill small.
 */
package com.calberia.juxian.bean;

/**
 * 动态中的一张图片，small 为缩略图地址。
 */
public class ImageBean {

    private String small;

    public String getSmall() {
        return small;
    }
}
