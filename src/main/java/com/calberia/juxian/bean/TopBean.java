package com.calberia.juxian.bean;

/**
 * 置顶的动态（dynamic_list.php 的 top 中的一项）：动态 id 和文字。
 */
public class TopBean {

    private int id;
    private String content;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
