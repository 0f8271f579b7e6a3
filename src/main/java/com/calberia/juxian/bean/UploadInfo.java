/*
 * Mutable record of everything describing one upload. It holds text fields, numeric ids and
 * choices, and two separate lists: list holds UploadEntity files and photolist holds PhotoBean
 * entries. Each value is set one at a time through a setter and read back by its getter. Nothing
 * validates or converts values, so date, payNum and code are stored exactly as given, and both
 * lists are kept as the caller's own objects.
 */
package com.calberia.juxian.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布界面交给上传服务的稿件信息：标题、时间（yyyy年MM月dd日 HH:mm）、地点、标签、内容/摘要、栏目、
 * 公开方式 publicId、互动组件 options、类型、付费金额 payNum、验证码 code，以及要上传的图片或视频列表。
 * id 为动态所属的活动 id，sourceid 为编辑时的稿件 id。
 */
public class UploadInfo {

    /**
     * id and sourceid read 0 when never set, so 0 is what a caller sees for an absent id.
     */
    private int id;
    private int sourceid;
    private String title;
    /**
     * Plain text: nothing here parses or checks the format, so whatever string the caller built is
     * what readers get.
     */
    private String date;
    private String position;
    private String tag;
    private String content;
    private String digest;
    private int columnId;
    private String columnName;
    /**
     * publicId, options and type default to 0, so an unset choice cannot be told apart from one
     * set to 0.
     */
    private int publicId;
    private int options;
    private int type;
    /**
     * Held as a String, so an amount must be parsed before any arithmetic; an unparsable value is
     * stored without complaint.
     */
    private String payNum;
    private String code;
    /**
     * Declared as ArrayList while photolist is a List, so setList accepts only an ArrayList.
     */
    private ArrayList<UploadEntity> list;
    /**
     * Null until setPhotolist runs; callers reading it must check for null.
     */
    private List<PhotoBean> photolist;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSourceid() {
        return sourceid;
    }

    public void setSourceid(int sourceid) {
        this.sourceid = sourceid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public int getPublicId() {
        return publicId;
    }

    public void setPublicId(int publicId) {
        this.publicId = publicId;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPayNum() {
        return payNum;
    }

    public void setPayNum(String payNum) {
        this.payNum = payNum;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<UploadEntity> getList() {
        return list;
    }

    public void setList(ArrayList<UploadEntity> list) {
        this.list = list;
    }

    public List<PhotoBean> getPhotolist() {
        return photolist;
    }

    public void setPhotolist(List<PhotoBean> photolist) {
        this.photolist = photolist;
    }
}
