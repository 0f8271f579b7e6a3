/*
 * Pairs a list of WorkGroupBean rows with one ShareBean, parsed from a JSON object by Gson through
 * objectFromData.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;

import java.util.List;

public class WorkBean {
    private List<WorkGroupBean> list;

    public List<WorkGroupBean> getList() {
        return list;
    }

    public void setList(List<WorkGroupBean> list) {
        this.list = list;
    }

    private ShareBean share;


    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    /**
     * The JSON keys list and share fill the matching fields, and absent keys leave them null.
     */
    public static WorkBean objectFromData(String str) {

        return new Gson().fromJson(str, WorkBean.class);
    }
}
